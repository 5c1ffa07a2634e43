/*
 * Sends plain text through an ACTION_SEND intent wrapped in a chooser, so the user always picks
 * the receiving app, with the subject and text as extras.
 */
package app.alvanor.foundation.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    /**
     * Opens a chooser for sending the text to another app.
     */
    public static void share(Activity activity, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
