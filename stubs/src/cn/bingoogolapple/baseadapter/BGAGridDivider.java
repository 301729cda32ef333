/*
 * Stand-in for BGAGridDivider of bingoogolapple's BGABaseAdapter library: equal spacing around
 * and between the cells of a grid.
 */
package cn.bingoogolapple.baseadapter;

import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BGAGridDivider extends RecyclerView.ItemDecoration {
    private final int mSpaceRes;

    private BGAGridDivider(int spaceRes) {
        mSpaceRes = spaceRes;
    }

    public static BGAGridDivider newInstanceWithSpaceRes(@DimenRes int spaceRes) {
        return new BGAGridDivider(spaceRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = parent.getResources().getDimensionPixelSize(mSpaceRes);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // every cell gets the same total width of insets, so the columns stay equal
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
