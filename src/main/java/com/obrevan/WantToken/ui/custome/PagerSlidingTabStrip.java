/*
 * Keeps a row of TextView tabs in sync with a ViewPager. setViewPager registers a page listener
 * and builds one tab per adapter page; scroll callbacks move the indicator and the strip's scroll
 * position, while selection callbacks restyle the tabs. The indicator is painted in onDraw from
 * currentPosition and currentOffset, the state shared between the listener and drawing. The strip
 * does not watch the adapter, so tabs change only when buildTabs runs again.
 */
package com.obrevan.WantToken.ui.custome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

/**
 * Tab strip for a ViewPager: one tab per page title, an indicator under the current tab that
 * follows swipes, and a tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds only the tabs, in page order, so a child index equals a page index throughout.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private boolean shouldExpand;

    /** Page the indicator starts from and how far (0..1) it has moved toward the next one. */
    private int currentPosition;
    private float currentOffset;
    /**
     * Can differ from currentPosition during a swipe: styling follows the selected page, while the
     * indicator follows the scroll.
     */
    private int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe and positionOffset how far the next
            // one has come in, so halfway from page 1 to page 2 gives 1 and 0.5.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the container fill the width when the tabs are few, which the weighted tabs of
        // expand mode need.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Needed for onDraw to run, since a view group may otherwise skip its own drawing and the
        // indicator would never appear.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(16);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
    }

    /** Tabs share the strip's width equally instead of wrapping their titles. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            buildTabs();
        }
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from any earlier pager so that pager no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0;
        buildTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter leaves the strip empty; scrollToTab and onDraw then find no
        // tab and do nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
        // Scroll once the new tabs have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                // Tab positions and widths are only known after layout, so reading them right
                // after adding the tabs would give zeros.
                scrollToTab(currentPosition, currentOffset);
                invalidate();
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.main_color : R.color.black_text));
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Keeps the current tab in view, offset by the swipe progress. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Moves the scroll position with the swipe: tab left 200, width 120 and offset 0.5 give
        // 260, then 52 dp is subtracted so the area before the tab stays in view.
        int x = tab.getLeft() + (int) (tab.getWidth() * offset);
        // At rest on the first tab nothing is subtracted and the strip sits at its start.
        if (position > 0 || offset > 0) {
            x -= dp(52);
        }
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab: left 0, next left 100 and offset 0.25 put the
        // left edge at 25. On the last tab there is no next one, so the indicator stays under it.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
