/*
 * Builds a one-field JSON string of the form {"device_id":"<id>"} from the secure settings'
 * Android id.
 */
package app.alvanor.foundation.analytics;

import android.content.Context;
import android.provider.Settings;

public class UmengDeviceInfo {

    /**
     * Names this device by its Android id, as the analytics console's test-device list wants it.
     */
    public static String getTestDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If the setting is null, string concatenation puts the text null in place of the id.
        return "{\"device_id\":\"" + androidId + "\"}";
    }
}
