/*
 * Lays a WrapperViewList over a FrameLayout and gives it a WrapperAdapter. The WrapperAdapter puts
 * a group's header view above the first item of each group, found by comparing getHeaderId of
 * neighbouring positions. A second header view is added as a later child so it is drawn over the
 * top of the list. Every scroll callback runs updateHeader, which rebinds that pinned header when
 * the top group changes or the data set observer has marked it dirty. It then slides the header up
 * by its overlap with the next visible group row. Adapters must be changed through setAdapter so
 * the observer moves with them.
 */
package com.obrevan.WantToken.ui.custome.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * List whose rows are grouped by StickyListHeadersAdapter.getHeaderId(): the first row of each
 * group shows the group's header above it, and the header of the group at the top stays pinned
 * until the next group pushes it up. List positions equal adapter positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final WrapperViewList list;
    private StickyListHeadersAdapter adapter;
    /** The pinned header, a child drawn above the list. */
    private View header;
    /**
     * Group id the pinned header was last bound for; updateHeader compares it with the top row's
     * id to decide whether to rebind.
     */
    private long headerId;
    /**
     * Starts true so the first updateHeader binds a header; setAdapter and the observer set it
     * again so a data change rebinds even when the top id is unchanged.
     */
    private boolean headerDirty = true;

    /**
     * Registered on the current adapter; it only marks the pinned header stale, and the next
     * scroll pass rebinds it.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            headerDirty = true;
        }

        @Override
        public void onInvalidated() {
            headerDirty = true;
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        list = new WrapperViewList(context);
        // Added first, so the pinned header added later is drawn above the list.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned header is refreshed only from here, so it follows the list only as
                // often as the list reports scrolling.
                updateHeader();
            }
        });
    }

    public WrapperViewList getWrappedList() {
        return list;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The observer leaves the old adapter before joining the new one; otherwise both would
        // keep marking the header dirty.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        headerDirty = true;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The list sees a WrapperAdapter that hands counts, ids and observers to the given
        // adapter, so list positions match adapter positions.
        list.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void smoothScrollToPosition(int position) {
        list.smoothScrollToPosition(position);
    }

    /** Pull-to-refresh parents ask this; the answer is the list's. */
    @Override
    public boolean canScrollVertically(int direction) {
        return list.canScrollVertically(direction);
    }

    private void updateHeader() {
        int first = list.getFirstVisiblePosition();
        if (adapter == null || list.getChildCount() == 0 || first >= adapter.getCount()) {
            if (header != null) {
                header.setVisibility(GONE);
            }
            return;
        }
        long id = adapter.getHeaderId(first);
        // getHeaderView receives the current header as convertView, so an adapter that reuses it
        // returns the same view and no swap happens.
        if (header == null || headerDirty || id != headerId) {
            View view = adapter.getHeaderView(first, header, this);
            if (view != header) {
                if (header != null) {
                    removeView(header);
                }
                // The returned view may still sit in another parent, such as a row's WrapperView,
                // and addView throws for a view that already has a parent.
                detach(view);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // FrameLayout params set by the adapter are kept; any other params become full
                // width and wrapped height, which places the header at the top.
                addView(view, lp instanceof LayoutParams ? lp
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                header = view;
            }
            headerId = id;
            headerDirty = false;
        }
        header.setVisibility(VISIBLE);

        // The next group's first row pushes the pinned header up; the top row hides its own copy.
        int offset = 0;
        // Only the first group row below the top row sets the offset; group rows further down must
        // not move the header.
        boolean pushed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (!(child instanceof WrapperView)) {
                continue;
            }
            WrapperView row = (WrapperView) child;
            if (!row.hasHeader) {
                continue;
            }
            // The top row's own header would show under the pinned copy, so it is made INVISIBLE,
            // still taking space so the row keeps its height. Other group rows are set VISIBLE,
            // which undoes a hide left over from when a recycled row was on top.
            row.header.setVisibility(i == 0 ? INVISIBLE : VISIBLE);
            if (i > 0 && !pushed) {
                pushed = true;
                // Example: a header 48px high with the next group row's top at 30 gives offset
                // -18, so the header moves up 18px; with the top at 60, min gives 0 and the header
                // stays.
                offset = Math.min(0, child.getTop() - header.getHeight());
            }
        }
        // The offset stays 0 when no later group row is visible, so an earlier push does not
        // linger.
        header.setTranslationY(offset);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** One list row: the group header (only on a group's first row) above the item view. */
    private static class WrapperView extends LinearLayout {
        /**
         * The bound header and item views are kept so the next getView can pass them back to the
         * inner adapter as convertView.
         */
        View header;
        View item;
        /** True when this row starts a group and shows its header. */
        boolean hasHeader;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    /** Wraps each item view in a WrapperView and adds the header where a group starts. */
    private static class WrapperAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter inner;

        WrapperAdapter(StickyListHeadersAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a WrapperView; its header and item are then
            // offered back to the inner adapter.
            WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(parent.getContext());
            // A row starts a group at position 0 or when its id differs from the previous
            // position's; for example, ids 5, 5, 7 put headers on positions 0 and 2.
            row.hasHeader = position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1);
            if (row.hasHeader) {
                View h = inner.getHeaderView(position, row.header, row);
                if (h != row.header) {
                    if (row.header != null) {
                        row.removeView(row.header);
                    }
                    detach(h);
                    // Index 0 keeps the header above the item in the vertical layout.
                    row.addView(h, 0);
                    row.header = h;
                }
                h.setVisibility(VISIBLE);
            } else if (row.header != null) {
                row.header.setVisibility(GONE);
            }
            View item = inner.getView(position, row.item, row);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                detach(item);
                // Appended after any header, so the item sits below it.
                row.addView(item);
                row.item = item;
            }
            return row;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so a recycled row's item view came from the same inner type
            // and suits the inner adapter as convertView.
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The list's own observer lands on the inner adapter, so the inner adapter's change
            // notifications reach the list directly.
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }
    }
}
