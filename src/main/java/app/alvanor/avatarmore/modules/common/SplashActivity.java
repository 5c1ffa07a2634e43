/*
 * Shows a full-screen, untitled splash, starts analytics, then after two seconds opens
 * MainActivity2 and finishes itself.
 */
package app.alvanor.avatarmore.modules.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import app.alvanor.avatarmore.R;
import app.alvanor.foundation.analytics.UmengAnalytics;

public class SplashActivity extends Activity {
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * delayed task runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate and setContentView, because requestWindowFeature must be
        // called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        UmengAnalytics.initUmeng(this);
        // Show the splash for two seconds, then open the main screen
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getSelf(), MainActivity2.class));
                getSelf().finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its two seconds opens no main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Lets the anonymous Runnable refer to the activity, since `this` inside it is the Runnable.
     */
    public Activity getSelf() {
        return this;
    }
}
