/*
 * Tests favourite storage and the favourites tab against the local content server from
 * AppTestSupport, with native graphics so that decoded bitmaps have real pixels. icon builds an
 * IconDescBean for a numbered server icon, and colour decodes that same file. shown steps the
 * detail page and reads back the displayed pixel, so comparing the two values tells which icon the
 * page is showing. FavoriteManager is created anew for each read, so the lists read back do not
 * depend on the instance that wrote them.
 */
package app.alvanor.avatarmore.modules.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.common.MainActivity2;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

    private static IconDescBean icon(int id) throws Exception {
        // Builds the URL from the icon number; for example, id 7 gives baseUrl +
        // "/avatarmore/icon/7.png". The list assertions rely on two beans built from the same id
        // being equal.
        return new IconDescBean(AppTestSupport.server().baseUrl() + "/avatarmore/icon/" + id + ".png");
    }

    /** As the image loader decodes it. */
    private static int colour(IconDescBean icon) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding as RGB_565 gives the same colour rounding as the displayed bitmap, so pixel
        // (1,1) can be compared exactly.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream in = new URL(icon.thumbURL).openStream()) {
            return BitmapFactory.decodeStream(in, null, o).getPixel(1, 1);
        }
    }

    /** Taps the button (0 for none), lets the slide run and returns the colour shown once loaded. */
    private static int shown(View root, int button) throws Exception {
        // A button value of 0 reads the current page without pressing any navigation button.
        if (button != 0) {
            root.findViewById(button).performClick();
        }
        // One second of fake time lets the slide finish before the wait on the load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each poll moves the looper on 100 ms so that delayed loader deliveries run, and loading
        // counts as done once the progress bar is no longer visible.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return root.findViewById(R.id.prgressbar1).getVisibility() != View.VISIBLE;
        });
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void favoritesTabShowsStoredOnesOrEmptyViewAndOpensThemInOrder() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        MainActivity2 main = controller.get();
        main.findViewById(R.id.tab_favorite).performClick();
        AppTestSupport.idle();
        GridView grid = main.findViewById(R.id.gridview1);
        // With nothing stored, the grid is empty and the empty view is visible.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());

        // Stores favourites outside the fragment, then switches tabs away and back so the
        // favourites tab reloads and picks them up.
        new FavoriteManager().addFavorite(icon(7));
        new FavoriteManager().addFavorite(icon(8));
        main.findViewById(R.id.tab_recommend).performClick();
        AppTestSupport.idle();
        main.findViewById(R.id.tab_favorite).performClick();
        AppTestSupport.idle();
        // The stored order is kept, with icon 7 before icon 8.
        assertEquals(Arrays.asList(icon(7), icon(8)), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());

        // Opens position 1, which is icon 8. btn_down on the last item stays on icon 8, and btn_up
        // then moves to icon 7.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppTestSupport.idle();
        View root = main.getFragmentManager().findFragmentById(R.id.tabContainer1).getView();
        assertEquals(colour(icon(8)), shown(root, 0));
        assertEquals(colour(icon(8)), shown(root, R.id.btn_down));
        assertEquals(colour(icon(7)), shown(root, R.id.btn_up));
        controller.pause().stop().destroy();
    }

    /**
     * Opens the first item of the featured grid, which is icon 1, and returns the detail page's
     * favourite button.
     */
    private static Button openFirstFeatured(MainActivity2 main) throws Exception {
        GridView g = AppTestSupport.grid(main);
        AppTestSupport.waitFor(() -> g.getCount() > 0);
        g.performItemClick(g.getChildAt(0), 0, 0);
        AppTestSupport.idle();
        return main.findViewById(R.id.btnFavorite);
    }

    @Test
    public void favoriteButtonTogglesAndTheChoiceSurvivesARestart() throws Exception {
        ActivityController<MainActivity2> controller = AppTestSupport.launch();
        Button button = openFirstFeatured(controller.get());
        // A do_like label means the item is not a favourite yet; one click flips the label to
        // do_dislike and stores icon 1.
        assertEquals(controller.get().getString(R.string.do_like), button.getText());
        button.performClick();
        assertEquals(controller.get().getString(R.string.do_dislike), button.getText());
        assertEquals(Arrays.asList(icon(1)), new FavoriteManager().loadFavorites());
        controller.pause().stop().destroy();

        // A fresh launch must read the stored favourite, so the label starts as do_dislike, and
        // clicking again removes the favourite.
        controller = AppTestSupport.launch();
        button = openFirstFeatured(controller.get());
        assertEquals(controller.get().getString(R.string.do_dislike), button.getText());
        button.performClick();
        assertEquals(controller.get().getString(R.string.do_like), button.getText());
        assertTrue(new FavoriteManager().loadFavorites().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void managerTogglesRemovesAndStoresEachPictureOnce() throws Exception {
        FavoriteManager manager = new FavoriteManager();
        // Toggling an absent item adds it, and adding icon 2 twice keeps a single entry, so the
        // stored list is 1, 2, 3 in insertion order.
        manager.toggleFavorite(icon(1));
        manager.addFavorite(icon(2));
        manager.addFavorite(icon(2));
        manager.addFavorite(icon(3));
        assertEquals(Arrays.asList(icon(1), icon(2), icon(3)), new FavoriteManager().loadFavorites());
        // Toggling icon 1 again removes it and removeFavorite drops icon 3, which leaves only icon
        // 2.
        manager.toggleFavorite(icon(1));
        manager.removeFavorite(icon(3));
        assertFalse(manager.isFavorite(icon(1)));
        assertEquals(Arrays.asList(icon(2)), new FavoriteManager().loadFavorites());
    }
}
