/*
 * Loads the recommended list in pages over HTTP and fills a RecommendView with them. refresh
 * clears the view and counters, requests the first page and starts a 5-second check. loadPage
 * sends a GET through the RequestSender and parses the body with Gson, and appendItems adds the
 * items only if the request's position still equals loadedItemCount. The check calls loadNextPage
 * every 5 seconds until the view holds items. setRequestSender must be called before any load,
 * because loadPage uses the sender without checking it.
 */
package app.alvanor.avatarmore.modules.recommend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.category.ApiUrls;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.components.model.IconDescBeanBundle;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.callback.RequestSender;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class RecommendPageLoader {

    private static final String TAG = "RecommendPageLoader";

    private RecommendView view;
    private ContextHolder contextHolder;
    /**
     * Offset of the next item to request; a response is accepted only if it was requested at this
     * offset.
     */
    private int loadedItemCount = 0;
    /**
     * Item total reported by the server, 0 until the first page arrives.
     */
    private int totalCount;
    private static final Gson gson = new Gson();

    private RefreshHandler refreshHandler;
    private RequestSender requestSender;


    public RecommendPageLoader(ContextHolder contextHolder, RecommendView view) {
        this.view = view;
        this.contextHolder = contextHolder;
        // Handler() binds to the calling thread's Looper, so the loader must be built on a thread
        // that has one, such as the main thread.
        this.refreshHandler = new RefreshHandler(this);
    }

    public RequestSender getRequestSender() {
        return requestSender;
    }

    public void setRequestSender(RequestSender requestSender) {
        this.requestSender = requestSender;
    }

    /**
     * Stops the 5-second checks, so a destroyed page is not kept and no more requests go out;
     * resumeChecks starts them again.
     */
    public void stopChecks() {
        refreshHandler.removeMessages(1);
    }

    public void resumeChecks() {
        refreshHandler.scheduleCheck();
    }

    private boolean isListEmpty() {
        return view.getItemCount() == 0;
    }

    public void refresh() {
        this.loadedItemCount = 0;
        this.totalCount = 0;
        view.clear();
        loadNextPage();
        // Each call queues another delayed check, so a second refresh while a check is pending
        // runs two chains until the list fills.
        refreshHandler.scheduleCheck();
    }

    public void loadNextPage() {
        // The event is recorded only once at least two items have been loaded, so the first page
        // is not counted.
        if (this.loadedItemCount > 1) {
            UmengAnalytics.onEvent(contextHolder.getContext(), "look_more_pages");
        }
        loadPage(this.loadedItemCount);
    }

    private void appendItems(int position, List<IconDescBean> items) {
        // Drops stale and duplicate responses: if two requests for position 0 both return 60
        // items, the first moves loadedItemCount to 60 and the second is ignored.
        if (this.loadedItemCount != position) return;

        view.addItems(items);
        this.loadedItemCount = position + items.size();
    }

    public void loadPage(final int position) {
        Log.d(TAG, "## [加载精选页], position = " + position);

        // The empty check lets the first request through after refresh, while totalCount is still
        // 0.
        if (view.getItemCount() == 0 || view.getItemCount() < this.totalCount) {
            // Pages hold 60 items and are numbered from 1: position 0 gives page 1, 60 gives page
            // 2, and 119 is still page 2.
            int pageIndex = position / 60 + 1;
            // Only a position of -60 or below makes the index 0 or less.
            if (pageIndex <= 0) {
                pageIndex = 1;
            }
            String url = ApiUrls.pageUrl(pageIndex);
            getRequestSender().addRequest(new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "[加载精选页][收到响应] position = " + position);
                    IconDescBeanBundle bundle;
                    try {
                        bundle = gson.fromJson(response, IconDescBeanBundle.class);
                    } catch (JsonSyntaxException e) {
                        // A body that is not the page's JSON, such as an error page, is a failure.
                        view.showMessage(R.string.loading_failure);
                        return;
                    }
                    if (bundle != null) {
                        // Updated even when the page has no items, so later loadPage calls compare
                        // against the new total.
                        totalCount = bundle.totalCount;
                    }
                    if (bundle == null || bundle.data == null || bundle.data.size() == 0) {
                        return;
                    }
                    appendItems(position, bundle.data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "[加载精选页][失败] position = " + position);
                    view.showMessage(R.string.loading_failure);
                }
            }));
        }
    }

    // Retries loading every 5 seconds while the list is still empty.
    private static class RefreshHandler extends Handler {
        private RecommendPageLoader loader;

        public  RefreshHandler(RecommendPageLoader loader) {
            this.loader = loader;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d(TAG, "## check data list empty once");
                    if (this.loader.isListEmpty()) {
                        this.loader.loadNextPage();
                        // Reschedules only while the list stays empty; once it has items, the else
                        // branch clears any queued checks and the chain ends.
                        sendMessageDelayed(obtainMessage(1), 5000);
                    } else {
                        removeMessages(1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        public void scheduleCheck() {
            sendMessageDelayed(obtainMessage(1), 5000);
        }
    }
}
