/*
 * Turns JSON text with a top-level "data" array into a list of IconDescBean, one bean per element,
 * built from that element's thumbURL.
 */
package app.alvanor.avatarmore.components.category;

import app.alvanor.avatarmore.components.model.IconDescBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconParser {
    public static List<IconDescBean> parseIcons(String jsonContent) {
        // Stays null when the text is not a JSON object or has no "data" array. A bad element
        // later on returns the beans built so far.
        List<IconDescBean> list = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing thumbURL yields an empty string, not null.
                String imageUrl = jsonArray.getJSONObject(i).optString("thumbURL");
                IconDescBean bean = new IconDescBean(imageUrl);
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
