// Stand-in for the Umeng common SDK's UMConfigure: nothing is set up or sent; each call is logged
// with Log.i under the tag "UMConfigure" as the method name, a space, then its arguments.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i(TAG, "init " + deviceType + " " + pushSecret);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }
}
