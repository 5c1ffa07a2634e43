/*
 * Wraps one Google Mobile Ads interstitial behind AdProvider. init creates the ad with the given
 * unit id, keeps the context only weakly and attaches the listener. requestAd starts a load, and
 * showAd displays the ad only once it is loaded. The listener reports failures and openings as
 * analytics events and forwards open and close to the AdCallback. On close it loads the next ad,
 * so a later showAd has one ready.
 */
package app.alvanor.avatarmore.ad.googlead;

import android.content.Context;
import android.util.Log;

import app.alvanor.ad.core.AdCallback;
import app.alvanor.ad.core.AdProvider;
import app.alvanor.foundation.analytics.UmengAnalytics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GoogleInterstitialAd implements AdProvider {
    public static String testUnitId = "ca-app-pub-3940256099942544/1033173712";
    private InterstitialAd interstitialAd;
    /**
     * Held weakly so the listener does not keep the context alive; analytics events are skipped
     * once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Read when each event fires, so setCallback may be called before or after init.
     */
    private AdCallback callback;

    public static void initSdk(Context context, String id) {
        MobileAds.initialize(context, id);
    }

    @Override
    public void init(Context context, String id) {

        // Each call replaces the previous ad object and its listener.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        contextRef=new WeakReference<>(context);
        addAdCallback();
    }

    @Override
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    private Context getContext(){
        return contextRef.get();
    }
    /**
     * Needs init first, because interstitialAd is null until then.
     */
    public void requestAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        // An ad that has not finished loading is not shown; the call only logs.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * 添加广告监听
     */

    private void addAdCallback() {

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // The map is rebuilt on each failure; codes outside the four known ones log
                // without a message.
                final Map<Integer, String> errorCodeMessage = new HashMap<>();
                //内部出现问题；例如，收到广告服务器的无效响应
                errorCodeMessage.put(AdRequest.ERROR_CODE_INTERNAL_ERROR, "内部出现问题；例如，收到广告服务器的无效响应。");
                errorCodeMessage.put(AdRequest.ERROR_CODE_INVALID_REQUEST, " 广告请求无效；例如，广告单元 ID 不正确。");
                //由于网络连接问题，广告请求失败
                errorCodeMessage.put(AdRequest.ERROR_CODE_NETWORK_ERROR, "由于网络连接问题，广告请求失败。");
                errorCodeMessage.put(AdRequest.ERROR_CODE_NO_FILL, " 广告请求成功，但由于缺少广告资源，未返回广告。");
                if (errorCodeMessage.containsKey(errorCode)) {
                    Log.d("TAG", "onAdFailedToLoad:" + errorCodeMessage.get(errorCode));
                } else {
                    Log.d("TAG", "onAdFailedToLoad");
                }
                if(getContext()!=null){
                    UmengAnalytics.onEvent(getContext(), "google_interstitial_ad_failed_load");
                }

            }

            @Override
            public void onAdOpened() {
                Log.d("TAG", "onAdOpened");

                if(getContext()!=null){
                    UmengAnalytics.onEvent(getContext(), "google_interstitial_ad_opened");
                }
                if(callback!=null){
                    callback.onOpened();
                }

            }

            @Override
            public void onAdLeftApplication() {
                Log.d("TAG", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("TAG", "onAdClosed");
                if (interstitialAd != null) {
                    // Preloads the next ad right after this one closes, before notifying the
                    // callback.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                if(callback!=null){
                    callback.onClosed();
                }

            }
        });

    }


}
