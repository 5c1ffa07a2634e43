// Small replacement for the adapter helper library's ItemViewHelper: holds one row view of a
// BaseItemAdapter and finds its child views by id, remembering each one found.
package com.adapter.helper;

import android.util.SparseArray;
import android.view.View;

public class ItemViewHelper {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<View>();

    ItemViewHelper(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
