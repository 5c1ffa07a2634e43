/*
 * Builds one banner through AdConfig for an activity and its container, then passes the activity's
 * lifecycle callbacks on to it. The onResume and onPause names map onto the banner's resume and
 * pause.
 */
package app.alvanor.avatarmore.components.ad;

import android.app.Activity;
import android.view.ViewGroup;

import app.alvanor.ad.core.AdBanner;
import alvanor.loversicon.core.AdConfig;

/**
 * Forwards lifecycle calls to one banner; every method does nothing until load has run.
 */
public class AdManager {
    private AdBanner adInstance;

    public AdManager() { }

    /**
     * Only creates the banner; initialize must still be called for it to start loading.
     */
    public void load(Activity activity, final ViewGroup adContainer) {
        adInstance = AdConfig.createBanner(activity, adContainer);
    }

    public void onStart() {
        if (adInstance != null) adInstance.onStart();
    }

    public void onResume() {
        if (adInstance != null) adInstance.resume();
    }

    public void onPause() {
        if (adInstance != null) adInstance.pause();
    }

    public void onStop() {
        if (adInstance != null) adInstance.onStop();
    }

    public void onDestroy() {
        if (adInstance != null) adInstance.onDestroy();
    }

    public void initialize() {
        if (adInstance != null) adInstance.initialize();
    }

}
