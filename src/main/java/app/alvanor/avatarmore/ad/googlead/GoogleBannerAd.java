/*
 * Shows a banner AdView inside a given container and keeps retrying until one loads. initialize
 * builds the failure counter, the retry handler and the view, adds the view to the container,
 * registers the listener and calls checkAd. checkAd requests an ad and queues message 1 for 3
 * seconds later, and RetryHandler runs checkAd again when that message arrives. The listener's
 * adLoaded flag ends the loop on success, and more than 10 failures in a row also end it. pause
 * and destroyAd cancel the queued check, and resume starts it again.
 */
package app.alvanor.avatarmore.ad.googlead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import app.alvanor.ad.core.AdBanner;
import app.alvanor.foundation.analytics.UmengAnalytics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class GoogleBannerAd implements AdBanner {

    private final Activity activity;
    private final ViewGroup container;
    private final String adUnitId;

    private AdView adView;


    //广告提供商,测试单元ID
    public static boolean testMode = true;
    /**
     * Used as the unit id instead of adUnitId whenever testMode is true at initialize time.
     */
    private static String testUnitId = "ca-app-pub-3940256099942544/6300978111";
    private static final String TAG = "GoogleBannerAd";

    private FailureCounter failureCounter;
    /**
     * Set by the listener on each load result; checkAd reads it to decide whether to keep
     * retrying.
     */
    private boolean adLoaded;

    /**
     * Created in initialize, so every method that touches it needs initialize to have run first.
     */
    private Handler handler;

    public GoogleBannerAd(Activity activity, ViewGroup container, String adUnitId) {
        this.activity = activity;
        this.container = container;
        this.adUnitId = adUnitId;
    }

    public static void initializeAds(Context context, String id) {
        MobileAds.initialize(context, id);
    }

    private class FailureCounter {
        private int count = 0;

        public void reset() {
            this.count = 0;
        }

        public void resetAndLog() {
            this.count = 0;
            Log.i(TAG, "ContinueFailureCount: clear");
        }

        public void increment() {
            count++;
            Log.i(TAG, "ContinueFailureCount: 失败累加到" + count);
        }

        public boolean isExceeded() {
            // Strictly greater than 10, so the 11th consecutive failure is the first to exceed the
            // limit.
            return count > 10;
        }
    }

    //广告，重复消息
    private static class RetryHandler extends Handler {
        private GoogleBannerAd owner;

        public RetryHandler(GoogleBannerAd owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Clears any other pending check first so at most one copy stays queued; checkAd then
            // queues a fresh one if it is still needed.
            if (1 == msg.what) {
                removeMessages(1);
                owner.checkAd();
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private void scheduleCheck() {
        handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
    }

    /**
     * loadAd is asynchronous, so adLoaded here reflects the last finished request; while it is
     * false a new request is sent and another check is queued, giving one attempt about every 3
     * seconds.
     */
    private void checkAd() {
        if (adLoaded) {
            stopCheckAd();
        } else {
            Log.i(TAG, "current AD not suceess, request AD now !");
            loadAd();
            scheduleCheck();
        }
    }

    private void stopCheckAd() {
        Log.i(TAG, "AD stopCheckAd !");
        handler.removeMessages(1);
    }


    //清除广告
    public void destroyAd() {
        // Without this, a queued check would keep re-queuing itself after the view is gone,
        // because loadAd returns early on a null adView.
        stopCheckAd();
        if (this.adView != null) {
            adView.destroy();
            this.adView = null;
            if (getContainer() != null) {
                getContainer().removeAllViews();
            }
            Log.i(TAG, "AD closeAD");

        }
    }

    public void registerListener() {
        Log.i(TAG, "AD register event");
        if (this.adView == null) {
            return;
        }
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                Log.i(TAG, "onAdLoaded");
                if (failureCounter != null) {
                    failureCounter.resetAndLog();
                }
                UmengAnalytics.onEvent(getActivity(), "on_ad_loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoaded = false;
                if (failureCounter != null) {
                    failureCounter.increment();
                    if (failureCounter.isExceeded()) {
                        Log.i(TAG, "ContinueFailureCount: bomb !!!");
                        // Only the queued check is removed and the counter is not cleared, so a
                        // later resume restarts retrying and the next failure, at count 12, stops
                        // the loop again at once.
                        stopCheckAd();
                    }
                }

                String errorMessage = null;

                 // Only these four codes get a message; any other code logs null.
                 if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    //内部出现问题；例如，收到广告服务器的无效响应
                    errorMessage = " Something happened internally; for instance, an invalid response was received from the ad server.";
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    // 广告请求无效；例如，广告单元 ID 不正确
                    errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    // 由于网络连接问题，广告请求失败。
                    errorMessage = "The ad request was unsuccessful due to network connectivity.";
                } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    // 广告请求成功，但由于缺少广告资源，未返回广告
                    errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                }
                Log.i(TAG, String.format("onAdFailedToLoad: (%s), %s", errorCode, errorMessage));

                UmengAnalytics.onEvent(getActivity(), "on_ad_failure");
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "onAdOpened");
                UmengAnalytics.onEvent(getActivity(), "on_ad_clicked");

            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "onAdLeftApplication");
            }
        });
    }

    public void loadAd() {
        Log.i(TAG, "AD loadAD");
        if (adView == null) {
            return;
        }

        //广告视图不在容器中时，不加载广告
        int index = getContainer().indexOfChild(adView);
        if (index < 0) {
            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        if (testMode) {
            Log.i(TAG, "addTestDevice");

            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        }

        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

    }



    @Override
    public void initialize() {
        failureCounter = new FailureCounter();
        Log.i(TAG, "AD initialize");
        // testMode is read here once for the unit id, so changing it later does not affect an
        // existing view.
        String realAdUnitId=adUnitId;
        if (testMode) {
            realAdUnitId = testUnitId;
        }
        // A new handler is made on each call; a default Handler binds to the calling thread's
        // Looper, so this must be called on a thread that has one, such as the main thread.
        handler = new RetryHandler(this);
        // The view is created and added only once, so a repeated initialize reuses it and only
        // restarts the check.
        if (adView == null) {
            this.adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            this.adView.setAdUnitId(realAdUnitId);
            getContainer().addView(adView);

            this.registerListener();
        }
        checkAd();

    }

    private ViewGroup getContainer() {
        return container;
    }


    private Context getActivity() {
        return activity;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "AD onActivityDestroy");
        // Requires initialize to have run, since failureCounter is created there.
        failureCounter.reset();
        destroyAd();
    }

    @Override
    public void pause() {
        Log.i(TAG, "AD onActivityStart");
        stopCheckAd();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "AD onActivityStop");
        // Restarts the retry loop if no ad has loaded yet; otherwise it only clears any pending
        // check.
        checkAd();

        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    public void onStart() {
        Log.i(TAG, "AD onActivityStart");

    }


    @Override
    public void onStop() {
        Log.i(TAG, "AD onActivityStop");
    }


}
