/*
 * Gives tests one content server, kept in a static field, and sets the avatarmore.host property on
 * every call so a test that redirected the host can reset it. launch drives SplashActivity,
 * advances the main looper two seconds so its delayed start fires, and checks that it started
 * MainActivity2 and is finishing. It then builds MainActivity2 from that same intent. waitFor
 * alternates running due main-looper tasks with short real sleeps, because network replies come
 * from other threads.
 */
package app.alvanor.avatarmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import app.alvanor.avatarmore.modules.common.MainActivity2;
import app.alvanor.avatarmore.modules.common.SplashActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import contentserver.ContentServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests: the content server from stubs/ with the host setting pointed at it, a
 * launch from the splash screen, and waiting for replies from the network threads.
 */
public final class AppTestSupport {
    /**
     * Started lazily by server() and reused after that.
     */
    private static ContentServer server;

    private AppTestSupport() {
    }

    /** Starts the content server once and points the app's host setting at it. */
    public static ContentServer server() throws IOException {
        if (server == null) {
            server = ContentServer.start();
        }
        // Set on every call, not only the first, so tests that point the host elsewhere can
        // restore it by calling server() again.
        System.setProperty("avatarmore.host", server.baseUrl());
        return server;
    }

    /** Launches the app the way the launcher does: the splash, then the main screen it starts. */
    public static ActivityController<MainActivity2> launch() throws IOException {
        server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash runs on virtual time, and two seconds of it must reach its start of the main
        // screen, or the next line gets null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This is the intent the splash passed to startActivity; it is null when nothing was
        // started, which fails at getComponent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Building from the splash's own intent gives MainActivity2 whatever extras the splash
        // set.
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class, next).setup();
        // Runs tasks posted during setup before the test sees the activity.
        idle();
        return main;
    }

    /** The grid of the pull-to-refresh view that the activity shows. */
    public static GridView grid(Activity activity) {
        return ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is in wall-clock time, because replies come from real network threads that
        // virtual looper time does not speed up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The time check comes after the condition, so one last try always happens before the
            // failure.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives worker threads time to post their responses to the looper.
            Thread.sleep(10);
        }
    }
}
