package com.obrevan.WantToken.ui.custome.stickylistheaders;

import android.content.Context;

import com.obrevan.WantToken.ui.custome.LoadMoreListView;

/**
 * The list inside StickyListHeadersListView. It has LoadMoreListView's load-more footer and API
 * (OnLoadListener, setListener, rest, onFirtNoMore, onLoadEnd, onLoadFail).
 */
public class WrapperViewList extends LoadMoreListView {

    public WrapperViewList(Context context) {
        super(context);
    }
}
