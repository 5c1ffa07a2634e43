/*
 * Checks how IconParser handles bad input. Truncated JSON and an object without a data array both
 * give null, not an empty list, so callers must check for null. An item without thumbURL gets an
 * empty string rather than null.
 */
package app.alvanor.avatarmore.components.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.alvanor.avatarmore.components.model.IconDescBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconParserTest {

    @Test
    public void malformedJsonOrNoDataArrayGivesNullAndMissingThumbUrlGivesEmptyUrl() {
        assertNull(IconParser.parseIcons("{\"data\":["));
        assertNull(IconParser.parseIcons("{\"items\":[]}"));
        List<IconDescBean> icons = IconParser.parseIcons("{\"data\":[{\"thumbURL\":\"a.png\"},{}]}");
        assertEquals(2, icons.size());
        assertEquals("a.png", icons.get(0).thumbURL);
        assertEquals("", icons.get(1).thumbURL);
    }
}
