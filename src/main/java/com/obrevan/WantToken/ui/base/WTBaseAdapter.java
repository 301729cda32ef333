package com.obrevan.WantToken.ui.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's own list: it is kept, not copied, so changing the list and calling
 * notifyDataSetChanged updates the rows.
 */
public abstract class WTBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list;

    public WTBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void addAllItem(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }
}
