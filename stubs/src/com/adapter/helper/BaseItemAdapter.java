// Small replacement for the adapter helper library's BaseItemAdapter: a BaseAdapter over a list of
// items, each row inflated from one layout and filled by the subclass's convert().
package com.adapter.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private final List<T> items = new ArrayList<T>();

    public BaseItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ItemViewHelper helper, T item);

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            view.setTag(new ItemViewHelper(view));
        }
        convert((ItemViewHelper) view.getTag(), items.get(position));
        return view;
    }
}
