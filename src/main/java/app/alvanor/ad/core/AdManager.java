/*
 * Forwards ad calls to an AdProvider, and every call does nothing when the provider is null;
 * loadAd must run first because it performs the provider's init.
 */
package app.alvanor.ad.core;

import android.content.Context;

public class AdManager {


    private AdProvider provider;
    public static String adUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static boolean testMode = true;

    public AdManager(AdProvider provider) {
        this.provider = provider;
    }

    public void loadAd(Context context,String id) {
        if (provider == null) return;

        String unitId = id;
        // In test mode, which is the default, the caller's id is ignored and the static adUnitId
        // is used instead.
        if (testMode) {
            unitId = AdManager.adUnitId;

        }

        provider.init(context, unitId);
    }

    public void requestAd() {
        if (provider == null) return;
        provider.requestAd();
    }

    public void showAd() {
        if (provider == null) return;
        provider.showAd();
    }

    public void setCallback(AdCallback callback) {
        if (provider == null) return;
        provider.setCallback(callback);
    }


}
