/*
 * Builds search URLs on the content host, URL-encoding the category so spaces and non-ASCII text
 * survive; for example "a b", page 60 and size 60 give .../avatarmore/search?word=a+b&pn=60&rn=60.
 */
package app.alvanor.avatarmore.components.category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IconFetcher {

    /**
     * The search URL on the content host for pageSize icons of the category from item offset page.
     */
    public static String buildUrl(String category, int page, int pageSize) {
        try {
            return ApiUrls.host() + "/avatarmore/search?word=" + URLEncoder.encode(category, "UTF-8")
                    + "&pn=" + page + "&rn=" + pageSize;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
