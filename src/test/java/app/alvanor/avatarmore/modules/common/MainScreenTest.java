/*
 * Drives MainActivity2 under Robolectric through its tab bar, options menu, back key and window
 * setup. Each test launches its own activity through AppTestSupport and tears it down with the
 * controller's pause, stop and destroy chain. The shown and tap helpers read whatever fragment
 * fills tabContainer1, or click a view and then run pending main-looper work, so every assertion
 * sees the state after the transaction has run. The back-key test moves the looper's fake clock to
 * step across the exit window.
 */
package app.alvanor.avatarmore.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.modules.category.CategoryDetailViewFragment;
import app.alvanor.avatarmore.modules.category.CategoryListFragment;
import app.alvanor.avatarmore.modules.favorite.FavoriteFragment;
import app.alvanor.avatarmore.modules.recommend.HomeViewFragment;
import app.alvanor.avatarmore.modules.search.SearchEntryFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// System.currentTimeMillis() follows the looper's fake clock only in instrumented classes
@Config(instrumentedPackages = "app.alvanor.avatarmore.modules.common")
public class MainScreenTest {

    /**
     * Returns the fragment that currently fills the tab container, so callers can compare
     * instances across tab switches.
     */
    private static Fragment shown(MainActivity2 main) {
        return main.getFragmentManager().findFragmentById(R.id.tabContainer1);
    }

    /**
     * A click only queues the fragment transaction, and idling the main looper afterwards is what
     * lets the next shown() see the new fragment.
     */
    private static void tap(MainActivity2 main, int id) {
        main.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void tabButtonsSwitchFragmentsAndKeepEachInstanceWithItsItems() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        Fragment home = shown(main);
        GridView grid = AppTestSupport.grid(main);
        // Waits for the home grid to hold 60 items, so the final check proves the same data
        // survived the round trip through the other tabs instead of being reloaded.
        AppTestSupport.waitFor(() -> grid.getCount() == 60);

        int[] tabs = {R.id.tab_category, R.id.tab_favorite, R.id.tab_search};
        Class<?>[] types = {CategoryListFragment.class, FavoriteFragment.class, SearchEntryFragment.class};
        Fragment[] seen = new Fragment[3];
        // In round 0 the loop records the fragment each tab shows, and in round 1 the same tab
        // must bring back that exact instance; for example, seen[1] from round 0 must be the
        // FavoriteFragment shown in round 1.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                tap(main, tabs[i]);
                assertTrue(types[i].isInstance(shown(main)));
                if (round == 1) {
                    assertSame(seen[i], shown(main));
                }
                seen[i] = shown(main);
            }
        }
        // Going back to the recommend tab must reuse the original home fragment and its grid view,
        // still holding 60 items.
        tap(main, R.id.tab_recommend);
        assertTrue(home instanceof HomeViewFragment);
        assertSame(home, shown(main));
        assertSame(grid, AppTestSupport.grid(main));
        assertEquals(60, grid.getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void menuItemOpensDisclaimerScreen() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        // Fires the options-menu item straight on the window, and true means some handler consumed
        // it.
        assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_mianzeshengming, 0));

        // Builds the disclaimer screen from the intent the menu item started, which checks both
        // that an activity was started and what it displays.
        MianzeshengmingActivity screen = Robolectric.buildActivity(MianzeshengmingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The first child of the content frame must be a TextView that carries the disclaimer
        // string.
        assertEquals(main.getString(R.string.disclaimer), ((TextView) content.getChildAt(0)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void backPopsPushedPageThenExitsOnlyOnSecondBackWithinTwoSeconds() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        tap(main, R.id.tab_search);
        EditText input = main.findViewById(R.id.etSearch);
        // Submitting a search from the search tab pushes a category detail page, which gives back
        // one entry to pop.
        input.setText("头像");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();
        assertTrue(shown(main) instanceof CategoryDetailViewFragment);

        // The first back press pops the pushed page and must not show a toast.
        main.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shown(main) instanceof SearchEntryFragment);
        assertEquals(0, ShadowToast.shownToastCount());

        // With no page left to pop, a back press only toasts the exit alert.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        // After 2100 ms the earlier press has expired, so this press counts as a first press
        // again: it shows a second toast and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // The next press comes 1900 ms after the previous one, inside the two-second window, so it
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void statusBarIsTranslucentAndTinted() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        boolean tinted = false;
        // Scans only the decor's direct children for a visible one painted with a solid 0xFF505050
        // ColorDrawable, and a single match is enough.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            tinted |= child.getVisibility() == View.VISIBLE && child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == 0xFF505050;
        }
        assertTrue(tinted);
        controller.pause().stop().destroy();
    }
}
