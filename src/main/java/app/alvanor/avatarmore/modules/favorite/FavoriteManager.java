/*
 * Keeps the favorite avatars as one JSON array in SettingsStore under the key "FavoriteManager1",
 * mirrored by an in-memory list. The constructor loads that list. Add, remove and toggle change
 * the list and then rewrite the whole array. Matching uses IconDescBean.equals.
 */
package app.alvanor.avatarmore.modules.favorite;

import android.text.TextUtils;

import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.util.SettingsStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import alvanor.loversicon.core.MyApp;

public class FavoriteManager {
    private SettingsStore store;
    private Gson gson = new Gson();
    private List<IconDescBean> favorites;

    public FavoriteManager() {
        this.store = SettingsStore.getInstance(MyApp.getInstance());
        this.favorites = loadFavorites();
    }

    /**
     * Missing or empty JSON returns a new empty list without assigning the field; in the
     * constructor that return value becomes the field.
     */
    public List<IconDescBean> loadFavorites() {
        String json = this.store.getString("FavoriteManager1", null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<IconDescBean>>() {
        }.getType();
        this.favorites = this.gson.fromJson(json, type);
        return favorites;
    }

    public void addFavorite(IconDescBean bean) {
        // Duplicates are ignored, so a bean already present leaves the list and storage untouched.
        if (isFavorite(bean)) {
            return;
        }
        this.favorites.add(bean);
        saveFavorites(this.favorites);
    }

    public void removeFavorite(IconDescBean bean) {
        for (int i = 0; i < favorites.size(); i++) {
            IconDescBean favorite = favorites.get(i);
            if (favorite.equals(bean)) {
                favorites.remove(i);
            }
        }
        // The list is saved even when no element matched.
        saveFavorites(this.favorites);
    }

    public boolean isFavorite(IconDescBean bean) {
        boolean have = false;
        for (int i = 0; i < favorites.size(); i++) {
            IconDescBean favorite = favorites.get(i);
            if (favorite.equals(bean)) {
                have = true;
                break;
            }
        }
        return have;
    }


    private void saveFavorites(List<IconDescBean> list) {
        String data = gson.toJson(list);
        this.store.putString("FavoriteManager1", data);
    }


    /**
     * Example: toggling a bean that is absent adds it, and toggling it again removes it, with each
     * call persisting the list.
     */
    public void toggleFavorite(IconDescBean bean) {
        if (isFavorite(bean)) {
            removeFavorite(bean);
        } else {
            addFavorite(bean);
        }
    }
}
