/*
 * Checks the order of analytics calls the app makes as a user moves around: activity resume and
 * pause, fragment page start and end, and named events for tab entry, favorites and downloads. The
 * calls show up as log messages under tag MobclickAgent. Each read clears the log, so every step
 * sees only its own calls.
 */
package app.alvanor.avatarmore;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import app.alvanor.avatarmore.modules.common.MainActivity2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** What reached the analytics stand-in since the last call, in order. */
    private static List<String> reported() {
        // Ad events are filtered out so banner loads and failures, which depend on timing, do not
        // mix into the expected lists.
        List<String> calls = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg)
                .filter(m -> !m.startsWith("onEvent on_ad_")).collect(Collectors.toList());
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void pagesActivitiesAndNamedEventsReachTheAnalytics() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        GridView grid = AppTestSupport.grid(main);
        // 60 is the page size, so the home grid's first page has arrived.
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
        List<String> calls = reported();
        // Only the last two calls are compared, because the launch logs other calls before them.
        assertEquals(Arrays.asList("onResume MainActivity2", "onPageStart HomeViewFragment"),
                calls.subList(calls.size() - 2, calls.size()));

        main.findViewById(R.id.tab_favorite).performClick();
        AppTestSupport.idle();
        // Switching tabs logs the entry event and the new page's start before the old page's end,
        // and the assertion depends on that order.
        assertEquals(Arrays.asList("onEvent entry_favorites", "onPageStart FavoriteFragment",
                "onPageEnd HomeViewFragment"), reported());

        main.findViewById(R.id.tab_recommend).performClick();
        AppTestSupport.idle();
        // Clicking the first icon opens its detail page; the calls this produces are discarded by
        // the next reported().
        grid.performItemClick(null, 0, 0);
        AppTestSupport.idle();
        reported();
        // Two taps toggle the favorite on and then off, giving one event of each kind.
        main.findViewById(R.id.btnFavorite).performClick();
        main.findViewById(R.id.btnFavorite).performClick();
        assertEquals(Arrays.asList("onEvent favorite", "onEvent unfavorite"), reported());
        main.findViewById(R.id.btnDownloadNow).performClick();
        // The event carries the first icon's full URL on the content server.
        assertEquals("onEvent download_icon {img=" + AppTestSupport.server().baseUrl() + "/avatarmore/icon/1.png}",
                reported().get(0));
        // the save ends with a toast either way
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Discards whatever the save logged before its closing toast.
        reported();

        controller.pause();
        // Pausing ends the detail page before the activity's own pause is reported.
        assertEquals(Arrays.asList("onPageEnd AvatarDetailFragment", "onPause MainActivity2"), reported());
        controller.stop().destroy();
    }
}
