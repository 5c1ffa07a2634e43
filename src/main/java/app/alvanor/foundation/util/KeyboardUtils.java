/*
 * Shows or hides the soft keyboard through InputMethodManager; hiding uses the window token of the
 * given view.
 */
package app.alvanor.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            setSoftInputVisible(activity, view, false);
        }
    }

    public static void setSoftInputVisible(Activity activity, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // SHOW_IMPLICIT marks the request as not made by the user, so the system may decline
            // it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
