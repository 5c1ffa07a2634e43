/*
 * Tests the featured feed on the recommend tab: paging as the grid is scrolled to its end,
 * pull-to-refresh, and failure when the content host is unreachable or replies with something
 * other than JSON. Every test starts from a launched activity whose grid already holds the first
 * 60 items. A request-queue listener records the file name of every featured page that is queued
 * and counts the ones that finish, and tests compare the two to show whether requests were sent.
 * pullDown and toEnd imitate user gestures, and idleFor moves the fake main-looper clock that
 * drives timed retries and delayed image delivery.
 */
package app.alvanor.avatarmore.modules.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.common.MainActivity2;
import app.alvanor.foundation.httplib.RequestHelper;

import com.android.volley.RequestQueue.RequestEvent;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Featured feed on the recommend tab, against the content server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FeaturedFeedTest {
    /**
     * Holds the last path segment of each queued featured URL; for example, ".../2.json" is kept
     * as "2.json".
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * Counts finished featured requests, and it equals pages.size() once nothing is in flight.
     */
    private int done;
    private ActivityController<MainActivity2> app;
    private PullToRefreshGridView pull;
    private GridView grid;

    @Before
    public void launch() throws Exception {
        // Real draws end the refresh spinner's animation, which is when the gesture reports a refresh.
        ShadowView.setUseRealDrawTraversals(true);
        app = AppTestSupport.launch();
        // Notes the featured pages asked for from now on, and how many of them were answered.
        RequestHelper.getRequestQueue().addRequestEventListener((r, e) -> {
            if (r.getUrl().contains("jingxuan") && e == RequestEvent.REQUEST_QUEUED) {
                pages.add(r.getUrl().replaceAll(".*/", ""));
            } else if (r.getUrl().contains("jingxuan") && e == RequestEvent.REQUEST_FINISHED) {
                done++;
            }
        });
        pull = app.get().findViewById(R.id.pull_refresh_grid);
        grid = pull.getRefreshableView();
        // Setup returns only once page one has filled the grid.
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
    }

    @After
    public void close() {
        app.pause().stop().destroy();
        // Resets the static draw setting so it does not carry over into later tests.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void pageOneFillsTheGridTheEndBringsPageTwoAndPullReloads() throws Exception {
        assertIcon(0, 1);
        ImageView first = grid.getChildAt(0).findViewById(R.id.imageView_item);
        // The image loader hands its replies over 100 ms after they arrive.
        AppTestSupport.waitFor(() -> idleFor(100) && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 96);
        // Scrolling to the end loads page two, which takes the grid from 60 to 120 items and
        // starts at icon 91. Pulling down then replaces everything with page one's 60 items.
        toEnd(120);
        assertIcon(60, 91);
        pullDown();
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
        assertIcon(0, 1);
    }

    @Test
    public void nextPageFollowsItemCountAndStopsAtTotalCount() throws Exception {
        // Page two brings the grid to 120 items and page three to 134. Scrolling to the end again
        // after returning to the top requests nothing more, so only 2.json and 3.json are
        // recorded.
        toEnd(120);
        toEnd(134);
        grid.setSelection(0);
        AppTestSupport.idle();
        toEnd(134);
        assertEquals(Arrays.asList("2.json", "3.json"), pages);
    }

    @Test
    public void hostDownToastsAndRetriesEvery5sWhileEmpty() throws Exception {
        pullWithHostDown();
        int sent = pages.size();
        // After a failed pull, another request is queued within 5 s while the grid stays empty,
        // and once the server is up again a later retry fills the grid.
        idleFor(5000);
        assertTrue(pages.size() > sent);
        AppTestSupport.server();
        idleFor(5000);
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
    }

    @Test
    public void leavingTheTabStopsTheRetriesDropsTheFailureInFlightAndComingBackRetriesAgain() throws Exception {
        pullWithHostDown();
        // Taps the empty view, then switches to the favourites tab before that request is
        // answered, and executing pending transactions makes the switch take effect at once.
        app.get().findViewById(R.id.empty).performClick();
        app.get().findViewById(R.id.tab_favorite).performClick();
        app.get().getFragmentManager().executePendingTransactions();
        int sent = pages.size();
        // Six seconds covers more than one 5 s period. Once every in-flight request has finished,
        // no new page has been queued, which shows the retries stopped while the tab was away.
        idleFor(6000);
        AppTestSupport.waitFor(() -> done == pages.size());
        assertEquals(sent, pages.size());
        app.get().findViewById(R.id.tab_recommend).performClick();
        // Coming back to the tab must start the retries again within the same span.
        idleFor(6000);
        assertTrue(pages.size() > sent);
    }

    @Test
    public void aReplyThatIsNotJsonToastsLikeAFailure() throws Exception {
        // The error-page host answers with status 200 and HTML, and this must give the same
        // failure toast and empty grid as an unreachable host.
        pullFailingFrom(errorPageHost());
    }

    @Test
    public void emptyViewTapReloadsAndARepeatReplyForOffset0IsDropped() throws Exception {
        pullWithHostDown();
        AppTestSupport.server();
        View empty = app.get().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Two taps can queue two requests for the first page, and after both finish the grid holds
        // 60 items rather than 120.
        empty.performClick();
        empty.performClick();
        AppTestSupport.waitFor(() -> done == pages.size());
        assertEquals(60, grid.getCount());
    }

    private void pullWithHostDown() throws Exception {
        pullFailingFrom("http://127.0.0.1:1");
    }

    private void pullFailingFrom(String host) throws Exception {
        // Sets the host property before the pull, which must then toast loading_failure and leave
        // the grid empty.
        System.setProperty("avatarmore.host", host);
        pullDown();
        AppTestSupport.waitFor(() -> app.get().getString(R.string.loading_failure)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getCount());
    }

    /** A host that answers every request with an HTML error page and status 200. */
    private static String errorPageHost() throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reads back for the returned
        // URL.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", ex -> {
            byte[] body = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
        return "http://127.0.0.1:" + host.getAddress().getPort();
    }

    /** Scrolls the grid to its end, the way a user would, and waits for the given item count. */
    private void toEnd(int count) throws Exception {
        // Selecting the last item scrolls the grid to its end, and the wait then requires the
        // count the next page should bring.
        grid.setSelection(grid.getCount() - 1);
        AppTestSupport.idle();
        AppTestSupport.waitFor(() -> grid.getCount() == count);
    }

    /** From the top of the grid, a finger drags down 400 px and lifts. */
    private void pullDown() {
        grid.setSelection(0);
        AppTestSupport.idle();
        // All events share one timestamp, and y steps 10, 30, … 410, so the first event is DOWN,
        // the last is UP and the 19 in between are MOVE.
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 410; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 410 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // One second of fake time lets the release run to its end, so the refresh gets reported.
        idleFor(1000);
    }

    /**
     * Always returns true, so it can sit inside a waitFor condition ahead of the real check.
     */
    private static boolean idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    private void assertIcon(int position, int id) {
        // Matches on the URL ending; for example, id 91 requires the URL to end in "/icon/91.png".
        assertTrue(((IconDescBean) grid.getItemAtPosition(position)).thumbURL.endsWith("/icon/" + id + ".png"));
    }
}
