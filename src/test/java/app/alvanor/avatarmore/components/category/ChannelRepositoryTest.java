/*
 * Saves channel lists as text through ChannelRepository and reads them back with fetchChannels,
 * checking which channels come out and under what names. The assertions straight after
 * fetchChannels show that the callback has already run when it returns.
 */
package app.alvanor.avatarmore.components.category;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.alvanor.avatarmore.components.model.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelRepositoryTest {

    @Test
    public void savedListDropsAdjacentDisabledChannelsAndLocalizesNamesElseKeepsChineseName() {
        Context context = RuntimeEnvironment.getApplication();
        // Two disabled entries in a row are both absent from the result; only the enabled ones
        // remain.
        ChannelRepository.create().saveChannels(context, "[{\"chinese_name\":\"海贼王\",\"globalization_name\":\"one_piece\",\"isEnable\":false},"
                + "{\"chinese_name\":\"卡通\",\"globalization_name\":\"animation\",\"isEnable\":false},"
                + "{\"chinese_name\":\"火影\",\"globalization_name\":\"naruto\",\"isEnable\":true},"
                + "{\"chinese_name\":\"歪脖子\",\"globalization_name\":\"no_such_name\",\"isEnable\":true}]");
        List<String> names = new ArrayList<>();
        ChannelRepository.create().fetchChannels(context, channels -> {
            for (Channel channel : channels) {
                names.add(channel.getName());
            }
        });
        // naruto has a localized name, Naruto; no_such_name has none, so the Chinese name is kept.
        assertEquals(Arrays.asList("Naruto", "歪脖子"), names);
    }

    @Test
    public void savedTextThatIsNotJsonGivesTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Text that does not parse as JSON still gets saved; the fallback happens when it is read.
        ChannelRepository.create().saveChannels(context, "<html><body>Service unavailable</body></html>");
        List<Channel> channels = new ArrayList<>();
        ChannelRepository.create().fetchChannels(context, channels::addAll);
        // 14 is the number of default channels, the same count the category tab shows before the
        // host's list loads.
        assertEquals(14, channels.size());
    }
}
