/*
 * Fetches batches of icons for one category key and hands them to an IconListView. reload resets
 * the offset and clears the view, and loadNextPage requests from the current offset. Each GET
 * built by IconRequestBuilder goes through the RequestSender given to setRequestQueue, so
 * setQueryKey and setRequestQueue must both be called before loading. A parsed result is accepted
 * only if it matches the current offset, which then advances by the number of items received.
 */
package app.alvanor.avatarmore.modules.category;

import android.text.TextUtils;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.category.IconParser;
import app.alvanor.avatarmore.components.category.IconRequestBuilder;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.callback.RequestSender;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class AvatarListPresenter {

    private RequestSender requestQueue;

    private IconListView view ;
    /**
     * Passed as the page of the next request and advanced by the item count received, for example
     * from 0 to 60 after a full batch of 60.
     */
    private int currentPage = 0;
    private String queryKey;

    private ContextHolder host;

    public RequestSender getRequestQueue(){
        return requestQueue;
    }

    public void setRequestQueue(RequestSender queue){
        requestQueue = queue;
    }

    public AvatarListPresenter(ContextHolder holder, IconListView view){
        this.view = view;
        host = holder;
    }

    public void reload() {
        if (queryKey == null){
            return ;
        }
        currentPage = 0;
        view.clearIcons();
        loadNextPage();
    }

    public void loadNextPage() {
        if(host == null){
            return;
        }
        if(queryKey == null){
            return;
        }
        // Fires look_more_pages only once the offset has moved past 1, so the first load is never
        // counted.
        if (currentPage > 1) {
            UmengAnalytics.onEvent(host.getContext(),"look_more_pages");
        }
        loadPage(currentPage);
    }

    public void loadPage(final int page) {
        if (queryKey == null){
            return;
        }
        final int pageSize = 60;
        String targetURL = IconRequestBuilder.create()
            .setCategory(queryKey)
            .setPage(page)
            .setPageSize(pageSize)
            .build();
        getRequestQueue().addRequest(new StringRequest(Request.Method.GET,
            targetURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty response is ignored without telling the view, and the offset stays
                // where it was.
                if (!TextUtils.isEmpty(response)) {
                    List<IconDescBean> items = IconParser.parseIcons(response);

                    onPageLoaded(page, items);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows a message but leaves currentPage unchanged, so the next
                // loadNextPage asks for the same offset again.
                view.showMessage(R.string.loading_failure);
            }
        }));
    }

    private void onPageLoaded(final int page, List<IconDescBean> items) {
        // responses for an offset that is no longer current are dropped
        if (currentPage != page) {
            return;
        }
        // A null parse result is dropped without advancing the offset.
        if (items == null) {
            return;
        }
        view.showIcons(items);
        // For page 60 and 45 items, the next request uses 105.
        currentPage = page + items.size();
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }
}
