// Small replacement for the pull-to-refresh library's PullToRefreshGridView: a GridView under a
// pull-down-to-refresh gesture. The grid is built from the layout's attributes (numColumns,
// spacing, ...), so they apply to it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs, new GridView(context, attrs));
    }

    /**
     * The grid shows the empty view in its place while its adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    /**
     * Reports once each time the grid's last item comes on screen; it is reported again only
     * after the last item has been off screen (scrolled away, or a new page added below it).
     */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                boolean wasVisible = lastItemVisible;
                lastItemVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastItemVisible && !wasVisible) {
                    listener.onLastItemVisible();
                }
            }
        });
    }
}
