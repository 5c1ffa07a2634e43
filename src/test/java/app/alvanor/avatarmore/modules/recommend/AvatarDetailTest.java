/*
 * Exercises the avatar detail page opened from the featured grid, a search result list and the
 * favourites list. It covers picture display and paging, leaving by button, swipe or back key,
 * load failure, saving and sharing. The save and share tests register the test object itself on
 * the EventBus, so its on methods collect the classes of the events that are posted, and tearDown
 * unregisters it and destroys whatever activity was launched. grid launches the activity only if
 * the test has not already done so. open and tap drive the page and wait for the progress bar to
 * hide, while colour and shown compare decoded server pixels with the ones on screen.
 */
package app.alvanor.avatarmore.modules.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.events.FeatureClickEvent;
import app.alvanor.avatarmore.components.events.ShareClickEvent;
import app.alvanor.avatarmore.components.imagesave.ImageSaver;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.category.CategoryDetailViewFragment;
import app.alvanor.avatarmore.modules.common.MainActivity2;
import app.alvanor.avatarmore.modules.favorite.FavoriteManager;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarDetailTest {
    /**
     * Set either by grid or by the test body, and tearDown uses it unconditionally, so every test
     * must launch the activity through one of them.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 main;
    /**
     * Holds the classes of the events received while registered, in arrival order, so tests can
     * check both which events arrived and how many.
     */
    private final List<Class<?>> events = new ArrayList<>();

    @Subscribe
    public void on(FeatureClickEvent e) {
        events.add(e.getClass());
    }

    @Subscribe
    public void on(ShareClickEvent e) {
        events.add(e.getClass());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private GridView grid(int count) throws Exception {
        // Reuses a controller the test has already launched, for example after switching to the
        // search tab, so the grid read is the one in whatever page now fills the tab container.
        controller = controller == null ? AppTestSupport.launch() : controller;
        main = controller.get();
        // The page holds a pull-to-refresh wrapper, and the GridView inside it carries the items.
        GridView g = ((PullToRefreshGridView) page().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Waits for at least count items rather than exactly count, so it works for both the
        // featured feed and shorter result lists.
        AppTestSupport.waitFor(() -> g.getCount() >= count);
        return g;
    }

    private View page() {
        return main.getFragmentManager().findFragmentById(R.id.tabContainer1).getView();
    }

    /** The image loader delivers after a delay: move the clock on. */
    private static void until(BooleanSupplier c) throws Exception {
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    private View open(GridView g, int p) throws Exception {
        // Passes the child view at p, so p must be a position that is currently laid out.
        g.performItemClick(g.getChildAt(p), p, p);
        AppTestSupport.idle();
        View root = page();
        // The detail page keeps its progress bar visible until the picture has been delivered.
        until(() -> root.findViewById(R.id.prgressbar1).getVisibility() != View.VISIBLE);
        return root;
    }

    private void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // One second lets the slide to the next picture finish before polling for the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> root.findViewById(R.id.prgressbar1).getVisibility() != View.VISIBLE);
    }

    /** As the image loader decodes it. */
    private static int colour(GridView g, int p) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream in = new URL(((IconDescBean) g.getItemAtPosition(p)).thumbURL).openStream()) {
            return BitmapFactory.decodeStream(in, null, o).getPixel(1, 1);
        }
    }

    private static int shown(View root) {
        // The cast holds only once a loaded bitmap has replaced whatever the ImageView held
        // before.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void featuredIconOpensOverBlurredCopyHidesTabBarMovesAndGoesBack() throws Exception {
        GridView g = grid(60);
        View tabBar = main.findViewById(R.id.tabBar1);
        View root = open(g, 0);
        assertEquals(colour(g, 0), shown(root));
        // The page background is also a bitmap, and its corner pixel must match the picture's
        // colour.
        assertEquals(colour(g, 0), ((BitmapDrawable) root.getBackground()).getBitmap().getPixel(0, 0));
        // The tab bar stays hidden while the detail page is up.
        assertEquals(View.GONE, tabBar.getVisibility());

        // btn_up on item 0 stays put, btn_down then shows item 1, and btn_up returns to item 0.
        tap(root, R.id.btn_up);
        assertEquals(colour(g, 0), shown(root));
        tap(root, R.id.btn_down);
        assertEquals(colour(g, 1), shown(root));
        tap(root, R.id.btn_up);
        assertEquals(colour(g, 0), shown(root));

        // The back button returns to the home fragment and shows the tab bar again.
        root.findViewById(R.id.btnBack).performClick();
        AppTestSupport.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabContainer1) instanceof HomeViewFragment);
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        open(g, 2);
        View c = main.findViewById(R.id.tabContainer1);
        // Sends a three-event gesture at mid-height, 10 ms apart: down at x=10, move to x=110, up
        // at x=210. This 200 px rightward swipe must close the page just as the back button does.
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            c.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, acts[i], 10 + 100 * i, c.getHeight() / 2, 0));
        }
        AppTestSupport.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabContainer1) instanceof HomeViewFragment);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }

    @Test
    public void iconListIconStopsAtTheEndAndMovesBack() throws Exception {
        controller = AppTestSupport.launch();
        main = controller.get();
        main.findViewById(R.id.tab_search).performClick();
        AppTestSupport.idle();
        EditText input = main.findViewById(R.id.etSearch);
        // The search must yield at least six results, and item 5 acts as the last one: btn_down
        // leaves it in place, while btn_up moves to item 4.
        input.setText("头像 歪脖子");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();
        GridView g = grid(6);
        View root = open(g, 5);
        assertEquals(colour(g, 5), shown(root));
        tap(root, R.id.btn_down);
        assertEquals(colour(g, 5), shown(root));
        tap(root, R.id.btn_up);
        assertEquals(colour(g, 4), shown(root));
        // The back key leaves the detail page for the search result list, not for home.
        main.onBackPressed();
        AppTestSupport.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabContainer1) instanceof CategoryDetailViewFragment);
    }

    @Test
    public void pictureThatWillNotLoadKeepsProgressUntilRetryFailsThenToasts() throws Exception {
        // Stores icon 999 as a favourite, so the detail page opens a picture that the test expects
        // never to load.
        new FavoriteManager().addFavorite(new IconDescBean(AppTestSupport.server().baseUrl() + "/avatarmore/icon/999.png"));
        controller = AppTestSupport.launch();
        main = controller.get();
        main.findViewById(R.id.tab_favorite).performClick();
        AppTestSupport.idle();
        ((GridView) main.findViewById(R.id.gridview1)).performItemClick(null, 0, 0);
        // Runs the transaction at once, so the progress bar can be checked before any looper time
        // passes.
        main.getFragmentManager().executePendingTransactions();
        View bar = page().findViewById(R.id.prgressbar1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar stays visible while the load is retried, and once it hides exactly one failure
        // toast must have been shown.
        until(() -> bar.getVisibility() != View.VISIBLE);
        assertEquals(main.getString(R.string.load_image_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void saveWritesPngToastsMarksFavoriteAndPostsEventOrToastsWhy() throws Exception {
        EventBus.getDefault().register(this);
        GridView g = grid(60);
        View root = open(g, 0);
        // With storage reported as removed, saving must toast a failure carrying the fixed reason
        // between save_failure and please_retry, and it must post no event.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        root.findViewById(R.id.btnDownloadNow).performClick();
        String failed = main.getString(R.string.save_failure) + ",无法找到存储卡," + main.getString(R.string.please_retry);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root.findViewById(R.id.btnDownloadNow).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a save with storage mounted, the Avatar_Gallery folder under external storage
        // holds exactly one file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Avatar_Gallery").listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // Bytes 1 to 3 of the PNG signature read "PNG", which confirms the format, and decoding
        // the file must give item 0's colour.
        assertEquals("PNG", new String(png, 1, 3, "UTF-8"));
        assertEquals(colour(g, 0), BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1));
        // Saving also makes the picture a favourite, which flips the button label, and posts
        // exactly one FeatureClickEvent.
        assertEquals(main.getString(R.string.do_dislike), ((TextView) root.findViewById(R.id.btnFavorite)).getText());
        assertTrue(new FavoriteManager().isFavorite((IconDescBean) g.getItemAtPosition(0)));
        assertEquals(Arrays.asList(FeatureClickEvent.class), events);
    }

    @Test
    public void shareStartsSendChooserWithDescAndUrlAndPostsEvent() throws Exception {
        EventBus.getDefault().register(this);
        GridView g = grid(60);
        // Opens item 3 and taps send, and the activity that starts must be a chooser wrapping an
        // ACTION_SEND intent.
        open(g, 3).findViewById(R.id.btnSend).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is share_desc followed directly by the picture's thumbnail URL.
        assertEquals(main.getString(R.string.share_desc) + ((IconDescBean) g.getItemAtPosition(3)).thumbURL,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(ShareClickEvent.class), events);
    }

    @Test
    public void saveFailsWithoutReasonWhenNoBitmapCanBeHad() throws Exception {
        open(grid(60), 0);
        AvatarDetailFragment detail = (AvatarDetailFragment) main.getFragmentManager().findFragmentById(R.id.tabContainer1);
        // Runs the save task directly, with null as its second argument and a URL under the test
        // server. The expected toast has no reason part, only save_failure and please_retry joined
        // by a comma.
        new SaveAvatarTask(detail, null, AppTestSupport.server().baseUrl() + "/none.png").execute();
        String failed = main.getString(R.string.save_failure) + "," + main.getString(R.string.please_retry);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageSaver.SaveResult result = new ImageSaver.SaveResult();
        // With a null bitmap, saveBitmap returns false, leaves result.path null and creates no
        // folder.
        assertFalse(ImageSaver.saveBitmap(main, null, result));
        assertNull(result.path);
        File folder = new File(Environment.getExternalStorageDirectory(), "Avatar_Gallery");
        assertFalse(folder.exists());

        // A folder that takes no file, and no gallery to fall back on.
        Files.createSymbolicLink(folder.toPath(), Paths.get("/proc/self/fdinfo"));
        // With the folder path replaced by that link, saving a real 4x4 bitmap must still return
        // false.
        assertFalse(ImageSaver.saveBitmap(main, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), result));
    }
}
