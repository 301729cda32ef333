package com.obrevan.WantToken.ui.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows are BaseViews: the item layout's root is a V, inflated once per row and bound with
 * initData(item) on every getView.
 */
public abstract class WTBaseViewAdapter<T, V extends BaseView<T>> extends WTBaseAdapter<T> {
    private final int itemLayoutId;

    public WTBaseViewAdapter(Context context, List<T> list, @LayoutRes int itemLayoutId) {
        super(context, list);
        this.itemLayoutId = itemLayoutId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        }
        ((V) convertView).initData(getItem(position));
        return convertView;
    }
}
