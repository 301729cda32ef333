package com.obrevan.WantToken.ui.custome.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that also supplies a header view and a header id for each row position.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * 获取指定位置的头部视图
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Remember that these have to be static, postion=1 should always return
     * the same Id that is.
     */
    public long getHeaderId(int position);
}
