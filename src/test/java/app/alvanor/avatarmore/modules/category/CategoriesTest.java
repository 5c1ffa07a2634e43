/*
 * Runs the category tab and the icon list it opens end to end against the content server. Failures
 * are forced by pointing the avatarmore.host property at a dead address, and
 * AppTestSupport.server() points it back. The first test follows the channel list from the
 * built-in defaults to the host's list, then its reuse at the next launch. The second pages
 * through icons, pulls to refresh, retries from the empty view and goes back. Failures are
 * detected from the latest toast, which is reset after each check.
 */
package app.alvanor.avatarmore.modules.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.common.MainActivity2;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    /**
     * The channel names the server's list gives, in display order; they tell it apart from the 14
     * defaults.
     */
    private static final List<String> HOST_LIST =
            Arrays.asList("Couples", "Lovely", "Animation", "Girls", "Boys", "Animals", "Naruto", "歪脖子");

    private static void unreachableHost() {
        // Set after launch, so only requests made from then on fail.
        System.setProperty("avatarmore.host", "http://127.0.0.1:1");
    }

    private static RecyclerView openCategories(MainActivity2 main) {
        // Clicking the tab button and idling makes the category fragment build its list.
        main.findViewById(R.id.tab_category).performClick();
        AppTestSupport.idle();
        return main.findViewById(R.id.listview1);
    }

    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out rows are read, so this gives the visible names, not the whole adapter.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static String title(MainActivity2 main) {
        return ((TextView) main.findViewById(R.id.titleview_text)).getText().toString();
    }

    private static void failureToasted(MainActivity2 main) throws Exception {
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.loading_failure), ShadowToast.getTextOfLatestToast());
        // The reset makes the next check wait for a new toast instead of seeing this one.
        ShadowToast.reset();
    }

    @Test
    public void categoryTabShowsDefaultsThenHostListSavedForNextStartAndTapOpensIconList() throws Exception {
        ActivityController<MainActivity2> c = AppTestSupport.launch();
        unreachableHost();
        RecyclerView list = openCategories(c.get());
        // The defaults appear at once, before any reply from the host.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Couples", "Lovely", "Animation"), shown(list).subList(0, 3));
        failureToasted(c.get());
        // After the failure the defaults stay in place.
        assertEquals(14, list.getAdapter().getItemCount());

        AppTestSupport.server();
        // Leaving for another tab and coming back makes the category tab load again, this time
        // from the server.
        c.get().findViewById(R.id.tab_search).performClick();
        AppTestSupport.idle();
        openCategories(c.get());
        // Eight channels from the server replace the fourteen defaults.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(HOST_LIST, shown(list));
        c.pause().stop().destroy();

        // A new launch with the host unreachable still shows the server's list, because the
        // previous run saved it.
        c = AppTestSupport.launch();
        MainActivity2 main = c.get();
        unreachableHost();
        RecyclerView next = openCategories(main);
        assertEquals(HOST_LIST, shown(next));
        failureToasted(main);
        assertEquals(HOST_LIST, shown(next));

        AppTestSupport.server();
        // Row 7 is the last channel, the one without a localized name.
        next.getChildAt(7).performClick();
        AppTestSupport.idle();
        // The list screen is titled with the channel's name.
        assertEquals("歪脖子", title(main));
        GridView grid = AppTestSupport.grid(main);
        // This channel's search gives six icons.
        AppTestSupport.waitFor(() -> grid.getCount() == 6);
        c.pause().stop().destroy();
    }

    /** A pull down the grid; Robolectric does not end the spinner's view animation, so the test does. */
    private static void pullDown(ViewGroup refresh) throws Exception {
        // All events share one down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        for (int y = 0; y <= 1000; y += 50) {
            // Down at y 0, a move every 50 px and up at y 1000: a 1000 px downward drag.
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // onAnimationEnd is protected on View, so reflection is needed to call it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // This depends on child 1 of the refresh view being the animated spinner; a change to that
        // layout would break the call.
        end.invoke(refresh.getChildAt(1));
    }

    private static String thumb(GridView grid, int position) {
        // The grid's adapter holds IconDescBean items, which the cast relies on.
        return ((IconDescBean) grid.getItemAtPosition(position)).thumbURL;
    }

    @Test
    public void iconListPagesByOffsetRefreshesRetriesFromEmptyViewAndGoesBack() throws Exception {
        ActivityController<MainActivity2> c = AppTestSupport.launch();
        MainActivity2 main = c.get();
        openCategories(main).getChildAt(2).performClick();
        AppTestSupport.idle();
        assertEquals("Animation", title(main));
        GridView grid = AppTestSupport.grid(main);
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
        assertTrue(thumb(grid, 0).endsWith("/icon/1.png"));

        // Scrolling to the last item makes the list ask for the next page, whose 15 icons bring
        // the total to 75.
        grid.setSelection(59);
        // 100 ms of looper time lets the scroll settle and the next-page request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTestSupport.waitFor(() -> grid.getCount() == 75);
        assertTrue(thumb(grid, 74).endsWith("/icon/75.png"));

        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The host is changed only after scrolling back to the top, so only the refresh fails.
        unreachableHost();
        pullDown(main.findViewById(R.id.pull_refresh_grid));
        failureToasted(main);
        View empty = main.findViewById(R.id.empty);
        // A failed refresh leaves the grid empty and shows the empty view.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        AppTestSupport.server();
        // Clicking the empty view retries the load from offset 0.
        empty.performClick();
        AppTestSupport.waitFor(() -> grid.getCount() == 60);
        assertTrue(thumb(grid, 0).endsWith("/icon/1.png"));

        main.findViewById(R.id.btnBack).performClick();
        AppTestSupport.idle();
        // Back returns to the category list in the same container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabContainer1) instanceof CategoryListFragment);
        c.pause().stop().destroy();
    }
}
