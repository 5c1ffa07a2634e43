/*
 * Accepts a Volley request to send; RecommendPageLoader posts its page requests here.
 */
package app.alvanor.foundation.callback;

import com.android.volley.Request;

public interface RequestSender {
    void addRequest(Request<?> request);
}
