/*
 * Supplies the channel list. saveChannels stores a JSON string under a fixed SettingsStore key,
 * and fetchChannels reads it back, falling back to a built-in list when nothing usable is saved.
 * Before the list reaches the callback, fetchChannels drops disabled channels and replaces each
 * globalization name with the string resource of that name. Everything runs synchronously, and the
 * delivered list is also kept in the channels field.
 */
package app.alvanor.avatarmore.components.category;

import android.content.Context;
import android.text.TextUtils;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.model.Channel;
import app.alvanor.avatarmore.util.SettingsStore;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChannelRepository {

    /**
     * Invoked at most once per fetchChannels call, on the caller's thread, before fetchChannels
     * returns.
     */
    public interface ChannelCallback {
        void onChannels(List<Channel> channels);
    }

    /**
     * Instances come only from create(), and each keeps its own channels list.
     */
    private ChannelRepository() { }
    public static ChannelRepository create() {
        return new ChannelRepository();
    }

    /**
     * Set by fetchChannels and passed to the callback as the same list object.
     */
    private List<Channel> channels;

    public void saveChannels(Context ctx, String jsonString) {
        // A null or empty string is ignored, so any list saved earlier stays in place.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        SettingsStore settings = SettingsStore.getInstance(ctx);
        // Must match the key that loadSavedChannels reads.
        settings.putString("KEY_FOR_CATEGORY_LIST_JSON", jsonString);
    }

    private List<Channel> loadSavedChannels(Context ctx) {
        SettingsStore settings = SettingsStore.getInstance(ctx);
        String saved = settings.getString("KEY_FOR_CATEGORY_LIST_JSON", null);
        // The null default makes "never saved" and "saved empty" both come back as an empty list.
        if (TextUtils.isEmpty(saved)) {
            return new ArrayList<Channel>();
        }
        Type type = new TypeToken<List<Channel>>() {}.getType();
        // The saved text must be a JSON array of Channel; other text, such as an error page the
        // host answered with, counts as nothing saved.
        try {
            return new Gson().fromJson(saved, type);
        } catch (JsonSyntaxException e) {
            return new ArrayList<Channel>();
        }
    }

    public void fetchChannels(final Context ctx, final ChannelCallback callback) {
        // A saved list that parses to at least one element wins. An empty result, whether nothing
        // was saved, the text was unparseable or the array was empty, falls through to the
        // defaults. If every saved channel is disabled, the callback gets an empty list, because
        // the defaults are not used then.
        channels = loadSavedChannels(ctx);
        if (!channels.isEmpty()) {
            localizeChannels(ctx, channels);
            if (callback != null) {
                callback.onChannels(channels);
            }
        } else {
            channels = defaultChannels(ctx);
            localizeChannels(ctx, channels);
            if (callback != null) {
                callback.onChannels(channels);
            }
        }
    }

    /**
     * Builds fourteen channels numbered 2 to 15. Each takes its display name from a string
     * resource, a null third argument and a Chinese keyword string; three of them pass an extra
     * true.
     */
    private static ArrayList<Channel> defaultChannels(Context ctx) {
        ArrayList<Channel> ret = new ArrayList<Channel>();
        ResourceHelper r = new ResourceHelper(ctx);
        ret.add(new Channel(2,r.getStringById(R.string.couple), null, "情侣头像"));
        ret.add(new Channel(3,r.getStringById(R.string.lovely), null, "头像 不同风格 可爱 萌萌"));
        ret.add(new Channel(4,r.getStringById(R.string.animation), null, "头像 卡通"));
        ret.add(new Channel(5,r.getStringById(R.string.girls), null, "头像 女生", true));
        ret.add(new Channel(6,r.getStringById(R.string.boys), null, "头像 男生"));
        ret.add(new Channel(7,r.getStringById(R.string.cartoon), null, "头像 漫画"));
        ret.add(new Channel(8,r.getStringById(R.string.celebrity), null, "头像 明星头像"));
        ret.add(new Channel(9,r.getStringById(R.string.child), null, "头像 小孩", true));
        ret.add(new Channel(10,r.getStringById(R.string.animal), null, "头像 动物 个性"));
        ret.add(new Channel(11,r.getStringById(R.string.one_piece), null, "头像 海贼王"));
        ret.add(new Channel(12,r.getStringById(R.string.naruto), null, "头像 火影"));
        ret.add(new Channel(13,r.getStringById(R.string.crooked_neck), null, "头像 歪脖子"));
        ret.add(new Channel(14,r.getStringById(R.string.television), null, "头像 影视"));
        ret.add(new Channel(15,r.getStringById(R.string.network_red), null, "头像 网络红人", true));
        // Clears the helper's context, so the helper must not be used after this.
        r.release();
        return ret;
    }

    /**
     * Edits the given list in place. It removes disabled channels and resolves names by resource
     * name, falling back to the Chinese name.
     */
    private static void localizeChannels(Context ctx,List<Channel> channels) {
        ResourceHelper r = new ResourceHelper(ctx);
        for (int i = 0; i < channels.size(); i++) {
            Channel ch = channels.get(i);
            // Example: for [disabled A, B], A is removed at i=0 and B moves to index 0. The
            // decrement and the loop step bring i back to 0, so B is still checked.
            if(!ch.isEnable()){
                channels.remove(i);
                // the next element has moved into index i
                i--;
                continue;
            }
            // Channels without a globalization name keep their current name unchanged.
            if (!TextUtils.isEmpty(ch.getGlobalization_name())) {
                // A name with no matching string resource gives null, so the Chinese name is used
                // instead.
                String globalization_name = r.getStringByName(ch.getGlobalization_name());
                if (!TextUtils.isEmpty(globalization_name)) {
                    ch.changeGlobalization_name(globalization_name);
                } else {
                    ch.changeGlobalization_name(ch.getChinese_name());
                }
            }
        }
        r.release();
    }

    private static class ResourceHelper {
        private Context context;
        public ResourceHelper(Context ctx) { context = ctx; }
        public String getStringById(int stringId) {
            return context.getResources().getString(stringId);
        }
        public String getStringByName(String name) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name.
            if (id == 0) return null;
            return getStringById(id);
        }
        public void release() { context = null; }
    }

}
