/*
 * Wraps one Context set at construction; RecommendPageLoader reads it to report analytics events.
 */
package app.alvanor.foundation.callback;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
