// Stand-in for the Google Mobile Ads SDK's MobileAds: initialize does nothing, as there is no
// ad service to reach.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
