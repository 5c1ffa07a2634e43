/*
 * Launches through AppTestSupport, which starts the stub content server and passes through the
 * splash screen. It then polls the main looper until the grid has items and no visible cell still
 * shows the placeholder. It renders the window's decor view into a bitmap saved as PNG and prints
 * the checked tab, the item counts and the latest toast. The server is stopped in finally, so a
 * failure does not leave it running.
 */
package app.alvanor.avatarmore;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.alvanor.avatarmore.modules.common.MainActivity2;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app from its launcher under Robolectric against the
 * content server from stubs/, waits for the featured grid's icons, writes the main window to
 * target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            MainActivity2 main = AppTestSupport.launch().get();
            final GridView grid = AppTestSupport.grid(main);
            // This relies on drawables loaded from the same resource sharing one ConstantState, so
            // identity tells the placeholder apart from a downloaded picture.
            final Drawable.ConstantState placeholder = main.getDrawable(R.drawable.ic_action_picture).getConstantState();
            // Both checks are needed: the adapter can have items while the cells still show
            // placeholders during download.
            AppTestSupport.waitFor(() -> grid.getCount() > 0 && picturesShown(grid, placeholder));
            View window = main.getWindow().getDecorView();
            // The qualifiers give a 360x640 dp screen at xhdpi (twice the base density), which is
            // 720x1280 pixels.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing yields real pixels because GraphicsMode NATIVE renders rather than recording
            // no-op drawing.
            window.draw(new Canvas(screen));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            RadioGroup tabBar = main.findViewById(R.id.tabBar1);
            // getCheckedRadioButtonId is -1 when no button is checked, in which case tab is null
            // and the next line throws.
            RadioButton tab = main.findViewById(tabBar.getCheckedRadioButtonId());
            System.out.println("Tab: " + tab.getText());
            // getCount is the adapter's total; getChildCount is only the cells laid out on screen.
            System.out.println("Icons in the grid: " + grid.getCount() + " (" + grid.getChildCount() + " on screen)");
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Screen written to target/screen.png");
        } finally {
            // server() starts the server if it was never started, so this also works after an
            // early failure.
            AppTestSupport.server().stop();
        }
    }

    /** True once every cell on screen shows a picture from the server, not the placeholder. */
    private static boolean picturesShown(GridView grid, Drawable.ConstantState placeholder) {
        // Each poll advances the paused main looper by 20 ms of virtual time, so image responses
        // posted to it get delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // No laid-out cells means the grid has not drawn yet, so it cannot be finished.
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView_item)).getDrawable();
            // A null drawable means nothing has been set yet; the placeholder's ConstantState
            // means the download is still pending.
            if (d == null || d.getConstantState() == placeholder) {
                return false;
            }
        }
        return true;
    }
}
