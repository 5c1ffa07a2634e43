/*
 * Builds a live banner ad for an activity: each call switches test mode off, initializes the ad
 * library with the app id, then creates the banner inside the given container.
 */
package alvanor.loversicon.core;

import android.app.Activity;
import android.view.ViewGroup;
import app.alvanor.ad.core.AdBanner;
import app.alvanor.avatarmore.ad.googlead.GoogleBannerAd;

public class AdConfig {
    public static String appId = "ca-app-pub-0000000000000000~0000000000";
    public static String bannerUnitId = "ca-app-pub-0000000000000000/0000000000";

    public static AdBanner createBanner(Activity activity, ViewGroup layoutContainer) {
        GoogleBannerAd.testMode = false;
        // Uses the application context so initialization does not keep a reference to the
        // activity.
        GoogleBannerAd.initializeAds(activity.getApplicationContext(), appId);
        return new GoogleBannerAd(activity, layoutContainer, bannerUnitId);
    }
}
