/*
 * Decides when the shared interstitial AdManager shows an ad, using two static counters that every
 * caller in the process shares. Feature clicks show an ad on every third click. Share clicks,
 * activity stops and activity starts each add one to shareCount, and a start with the count above
 * 6 shows an ad. Closing an ad resets that count to zero. Call initAds before createInterstitial,
 * whose returned manager is then passed to the event methods.
 */
package app.alvanor.avatarmore.components.ad;

import android.app.Activity;
import android.util.Log;

import app.alvanor.ad.core.AdCallback;
import app.alvanor.ad.core.AdManager;
import app.alvanor.avatarmore.ad.googlead.GoogleInterstitialAd;
import app.alvanor.avatarmore.components.events.FeatureClickEvent;
import app.alvanor.avatarmore.components.events.ShareClickEvent;
import app.alvanor.avatarmore.modules.common.MainActivity2;
import alvanor.loversicon.core.AdConfig;

public class InterstitialController {

    /**
     * Counts share clicks, activity stops and activity starts together, and is reset to 0 only
     * when an ad closes.
     */
    static int shareCount = 0;
    /**
     * Counts feature clicks and is never reset, so only the modulus below spaces out these ads.
     */
    static int adShowCount = 0;

    /*
     * 点击高频功能时
     */
    public static void onFeatureClick(MainActivity2 activity, AdManager adManager, FeatureClickEvent event){
        adShowCount += 1;
        // With the count at 1 or 2 nothing is shown; the 3rd, 6th, 9th and later multiples of 3
        // show the ad.
        if (adShowCount % 3 == 0) {
            adManager.showAd();
        }
    }

    /*
     * 点击分享时
     */
    public static void onShareClick(MainActivity2 activity, AdManager adManager, ShareClickEvent event){
        shareCount +=1;
        Log.d("TAG", "onShareClick: shareNumber=" + shareCount);
    }

    /*
     * 当前页面被暂停的时候，说明用户可能退出app时
     */
    public static void onActivityStop(MainActivity2 activity, AdManager adManager){
        shareCount +=1;
        Log.d("TAG", "onActivityStop: shareNumber=" + shareCount);
    }

    /*
     *当前页面被激活的时候。
     */
    public static void onActivityStart(MainActivity2 activity, AdManager adManager){
        shareCount +=1;
        Log.d("TAG", "onActivityStart: shareNumber=" + shareCount);
        // After a close resets the count, the first start that brings it to 7 or more shows the
        // ad, and each later start shows it again until the next close.
        if (shareCount > 6) {
            adManager.showAd();
        }
    }

    public static void prepare() {
    }

    //主页中注册广告
    public static AdManager createInterstitial(MainActivity2 activity) {
        // Set before the manager is built, so it runs with live ads rather than test ads.
        AdManager.testMode = false;
        AdManager adManager = new AdManager(new GoogleInterstitialAd());

        adManager.loadAd(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adManager.requestAd();
        adManager.setCallback(new AdCallback() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {
                // Restarts the count that the start trigger compares against 6.
                shareCount = 0;
            }
        });
        return adManager;
    }

    //在应用启动时，初始化SDK
    public static void initAds(Activity activity) {
        // Uses the application context, so the SDK does not hold on to this activity.
        GoogleInterstitialAd.initSdk(activity.getApplicationContext(), AdConfig.appId);

    }
}
