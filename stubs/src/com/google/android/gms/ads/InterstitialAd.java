// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no network and nothing shown.
// loadAd marks the ad loaded at once; show() reports it opened and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Accepted and ignored: every load succeeds.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * When loaded: unloads, then reports onAdOpened and onAdClosed. The unload comes first, so a
     * loadAd made from onAdClosed leaves the ad loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdListener listener = adListener;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
