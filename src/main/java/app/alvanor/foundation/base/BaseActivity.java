/*
 * Base screen that sends Volley requests to the shared queue and reports its resume and pause to
 * analytics, so every subclass is counted without extra code.
 */
package app.alvanor.foundation.base;

import android.app.Activity;

import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.callback.RequestSender;
import app.alvanor.foundation.httplib.RequestHelper;

import com.android.volley.Request;

/**
 * Queues requests on the app's Volley queue and reports its resume and pause to analytics.
 */
public class BaseActivity extends Activity implements RequestSender {

    @Override
    public void addRequest(Request<?> request) {
        // The queue comes from RequestHelper, so RequestHelper.init must have run first, or this
        // throws NullPointerException.
        RequestHelper.getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAnalytics.onPause(this);
    }
}
