/*
 * On startup the application stores itself in a static field for global access, then initializes
 * the HTTP request helper.
 */
package alvanor.loversicon.core;

import android.app.Application;
import app.alvanor.foundation.httplib.RequestHelper;

public class MyApp extends Application {

    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initHttpLib();
    }

    private void initHttpLib() {
        RequestHelper.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }
}
