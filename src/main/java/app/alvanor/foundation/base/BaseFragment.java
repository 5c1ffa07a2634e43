/*
 * Base for the app's fragments. It holds the inflated root view, routes loader messages to toasts,
 * and sends requests through the host activity, which must be a BaseActivity. It marks analytics
 * page start and end on resume and pause.
 */
package app.alvanor.foundation.base;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.callback.PositionCallback;

import com.android.volley.Request;

/**
 * Keeps the root view it inflates, toasts the messages its loaders report, sends requests through
 * the host activity and reports its page to analytics.
 */
public class BaseFragment extends Fragment implements PositionCallback {
    /**
     * Set only by createRootView and null until then.
     */
    private View rootView;

    public View createRootView(LayoutInflater inflater, int layoutId) {
        // A null parent means the root element's layout_* attributes are not applied against any
        // container.
        rootView = inflater.inflate(layoutId, null);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public BaseActivity getHostActivity() {
        // This cast is unchecked: a host that is not a BaseActivity throws ClassCastException, and
        // a detached fragment gets null.
        return (BaseActivity) getActivity();
    }

    @Override
    public void showMessage(int resId) {
        // A detached fragment has no context for getString or the toast, so the message is
        // dropped.
        if (getActivity() == null) {
            return;
        }

        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void addRequest(Request<?> request) {
        // Goes through getHostActivity, so the fragment must be attached to a BaseActivity.
        getHostActivity().addRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end pair with resume and pause, so analytics timing follows the time the
        // fragment is in the foreground.
        UmengAnalytics.onPageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.onPageEnd(this);
    }
}
