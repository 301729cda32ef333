package com.obrevan.WantToken.ui.custome;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a load-more footer. Reaching the end calls OnLoadListener.onLoadMore() once per
 * load; the caller then reports the outcome with rest(), onFirtNoMore(), onLoadEnd() or
 * onLoadFail(), or simply changes the adapter's data.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnLoadListener listener;
    private OnScrollListener scrollListener;
    private ListAdapter dataAdapter;
    private final TextView footerText;

    /** False once the last page has arrived. */
    private boolean hasMore = true;
    /** True from onLoadMore() until the data changes or the outcome is reported. */
    private boolean isLoading;
    private boolean failed;
    /** The first page was also the last: no footer at all. */
    private boolean hideFooter;
    /**
     * Data count when the last load started. The end does not trigger again at the same count
     * (e.g. a failed or empty page) until the user scrolls or taps the footer.
     */
    private int loadedAt = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            isLoading = false;
            updateFooter();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setTextColor(Color.parseColor("#999999"));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        footerText.setPadding(0, pad, 0, pad);
        footer.addView(footerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer retries a failed or stalled load.
                if (hasMore && !isLoading) {
                    loadedAt = -1;
                    checkLoad();
                }
            }
        });
        // Not selectable, so item clicks never get the footer's position.
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
        updateFooter();
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(observer);
        }
        dataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    /** Keeps the load-more check working when someone else listens to scrolling too. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** Page 1 was reloaded and more pages exist. */
    public void rest() {
        hasMore = true;
        isLoading = false;
        failed = false;
        hideFooter = false;
        loadedAt = -1;
        updateFooter();
    }

    /** The first page is the only one: the footer is hidden. */
    public void onFirtNoMore() {
        hasMore = false;
        isLoading = false;
        failed = false;
        hideFooter = true;
        updateFooter();
    }

    /** A later page was the last one. */
    public void onLoadEnd() {
        hasMore = false;
        isLoading = false;
        failed = false;
        hideFooter = false;
        updateFooter();
    }

    /** The load failed; the footer offers a retry. */
    public void onLoadFail() {
        isLoading = false;
        failed = true;
        updateFooter();
    }

    private int dataCount() {
        return dataAdapter == null ? 0 : dataAdapter.getCount();
    }

    private void checkLoad() {
        int count = dataCount();
        if (listener == null || !hasMore || isLoading || count == 0 || count == loadedAt) {
            return;
        }
        isLoading = true;
        failed = false;
        loadedAt = count;
        updateFooter();
        listener.onLoadMore();
    }

    private void updateFooter() {
        String text;
        if (dataCount() == 0 || (!hasMore && hideFooter)) {
            text = null;
        } else if (isLoading) {
            text = "正在加载...";
        } else if (!hasMore) {
            text = "没有更多了";
        } else if (failed) {
            text = "加载失败，点击重试";
        } else {
            text = "上拉加载更多";
        }
        footerText.setText(text);
        footerText.setVisibility(text == null ? GONE : VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // A new gesture may retry at the same data count.
            loadedAt = -1;
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last row, so the end is reached when it is on screen.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            checkLoad();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
