/*
 * Tests banner and interstitial behaviour by launching the app and advancing the main looper in
 * virtual seconds. It counts the analytics events the ad code logs under tag MobclickAgent. The
 * banner tests cover retries after success and after failure, and removal on destroy. The
 * interstitial test posts click events on the default EventBus and checks when ads open. Static
 * counters and the unit id are reset or restored so the tests do not depend on one another.
 */
package app.alvanor.avatarmore.components.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import alvanor.loversicon.core.AdConfig;
import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.events.FeatureClickEvent;
import app.alvanor.avatarmore.components.events.ShareClickEvent;
import app.alvanor.avatarmore.modules.common.MainActivity2;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Analytics events of this name logged so far by the analytics stand-in. */
    private static long events(String name) {
        // The log is not cleared here, so counts add up over a whole test.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().filter(l -> l.msg.equals("onEvent " + name)).count();
    }

    private static void idleFor(int seconds) {
        // Virtual time: delayed retries posted to the main looper run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerSitsInItsContainerStopsRetryingOnceLoadedAndLeavesOnDestroy() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        ViewGroup container = controller.get().findViewById(R.id.adViewContainer1);
        assertTrue(container.getChildAt(0) instanceof AdView);
        long loads = events("on_ad_loaded");
        assertTrue(loads > 0);
        // Thirty seconds would allow ten retries at the three-second interval, so an unchanged
        // count shows that none were scheduled after the load.
        idleFor(30);
        assertEquals(loads, events("on_ad_loaded"));
        assertEquals(0, events("on_ad_failure"));
        controller.pause().stop().destroy();
        // Destroy takes the AdView out of its container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failingBannerRetriesEveryThreeSecondsWhileResumedAndStopsAfterMoreThanTenFailures() throws Exception {
        String unitId = AdConfig.bannerUnitId;
        // A null unit id makes every banner load fail, so the failure count is predictable.
        AdConfig.bannerUnitId = null;
        try {
            ActivityController<MainActivity2> controller = AppTestSupport.launch();
            // one load from initialize, one from resume
            assertEquals(2, events("on_ad_failure"));
            idleFor(3);
            // One more failure after three seconds, the retry interval.
            assertEquals(3, events("on_ad_failure"));
            controller.pause();
            // Nine paused seconds bring no attempts, so retries stop while paused and are not
            // queued up for later.
            idleFor(9);
            assertEquals(3, events("on_ad_failure"));
            controller.resume();
            AppTestSupport.idle();
            // Resuming tries again at once.
            assertEquals(4, events("on_ad_failure"));
            idleFor(3);
            assertEquals(5, events("on_ad_failure"));
            idleFor(60);
            // Sixty seconds would allow twenty retries, but only six more happen; retrying stops
            // at eleven failures in all.
            assertEquals(11, events("on_ad_failure"));
            controller.pause().stop().destroy();
        } finally {
            // Restores the static unit id so later tests load normally.
            AdConfig.bannerUnitId = unitId;
        }
    }

    @Test
    public void interstitialShowsOnEveryThirdFeatureClickAndAtStartOnceCountPassesSix() throws Exception {
        // The counters are static, so they are zeroed to make the result independent of earlier
        // tests.
        InterstitialController.shareCount = 0;
        InterstitialController.adShowCount = 0;
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        // The opened count expected after each of the six clicks, with shows on the third and
        // sixth.
        int[] shown = {0, 0, 1, 1, 1, 2};
        for (int i = 0; i < 6; i++) {
            EventBus.getDefault().post(new FeatureClickEvent());
            // Checking right after post relies on the ad opening within the post call.
            assertEquals(shown[i], events("google_interstitial_ad_opened"));
        }
        // the last show was closed, so the count starts again from 0
        for (int i = 0; i < 4; i++) {
            // Share clicks add to the count that is checked when the activity starts again.
            EventBus.getDefault().post(new ShareClickEvent());
        }
        controller.pause().stop().restart().resume();
        // The first restart after the shares opens an ad.
        assertEquals(2, events("google_interstitial_ad_opened"));
        controller.pause().stop().restart().resume();
        assertEquals(3, events("google_interstitial_ad_opened"));
        controller.pause().stop().restart().resume();
        // The counts 2, 3, 3 show that the first two restarts open an ad and the third does not.
        assertEquals(3, events("google_interstitial_ad_opened"));
        controller.pause().stop().destroy();
    }
}
