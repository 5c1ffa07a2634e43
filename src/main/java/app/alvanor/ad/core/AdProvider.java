/*
 * Contract for an ad source: init first, then request, then show.
 */
package app.alvanor.ad.core;

import android.content.Context;

public interface AdProvider {


    void init(Context context, String id);

    void setCallback(AdCallback callback);

    void requestAd();

    void showAd() ;
}
