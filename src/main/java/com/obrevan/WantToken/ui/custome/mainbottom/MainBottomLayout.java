/*
 * Builds a bottom navigation bar of equally weighted MainBottomItem cells from parallel arrays of
 * normal icons, selected icons and labels. A tap records its index in the static checkPosition and
 * repaints every cell so only the tapped one shows its selected icon and highlight colour. It then
 * either hands the tap to the registered listener or starts MainActivity with that index.
 * registerMenu must run first, because checkStatusPosition and checkPosition read the arrays it
 * stores and the children it creates.
 */
package com.obrevan.WantToken.ui.custome.mainbottom;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrevan.WantToken.ui.MainActivity;

public class MainBottomLayout extends LinearLayout {
    /**
     * Static, so the last tapped index is shared by every bar instance; within this class only the
     * click handler writes it.
     */
    public static int checkPosition = 0;
    int[] resIds;
    int[] resSelectIds;
    String[] menus;

    public MainBottomLayout(Context context) {
        super(context);
    }

    public MainBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three arrays must have equal length; e.g. 4 icons, 4 selected icons and 3 labels throws.
     * Clearing old children first keeps child index i aligned with array index i, which both
     * repaint loops rely on.
     */
    public void registerMenu(@DrawableRes int[] resIds, int[] resSelectIds, String[] menus, final MainBottomClickListener listener) {
        if (resIds == null || resIds.length == 0 || menus == null || menus.length == 0) {
            throw new IllegalArgumentException("数据集不能为空");
        }
        if (resIds.length != resSelectIds.length) {
            throw new IllegalArgumentException("两个图片集合大小不同");
        }
        if (resIds.length != menus.length) {
            throw new IllegalArgumentException("图片文字数组大小不同");
        }
        removeAllViews();
        this.resIds = resIds;
        this.menus = menus;
        this.resSelectIds = resSelectIds;
        for (int i = 0; i < resIds.length; i++) {
            MainBottomItem bottomItem = new MainBottomItem(getContext());
            // Zero width with weight 1 gives each cell an equal share of a horizontal bar.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            bottomItem.setLayoutParams(params);
            bottomItem.setData(resIds[i], menus[i]);
            final int finalI = i;
            bottomItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPosition = finalI;
                    for (int i = 0; i < getChildCount(); i++) {
                        if (checkPosition == i) {
                            ((MainBottomItem) getChildAt(i)).setTextColor("#07dfd7");
                            ((MainBottomItem) getChildAt(i)).setData(resSelectIds[i], menus[i]);
                        } else {
                            ((MainBottomItem) getChildAt(i)).setTextColor("#5c6784");
                            ((MainBottomItem) getChildAt(i)).setData(resIds[i], menus[i]);
                        }
                    }
                    if (listener != null) {
                        listener.onClick(v, finalI);
                    } else {
                        getContext().startActivity(new Intent(getContext(), MainActivity.class).putExtra("index", checkPosition));
                    }

                }
            });
            addView(bottomItem);
        }
    }

    /**
     * Repaints the cells for the given index without touching the static checkPosition or
     * notifying anyone; the parameter shadows the static field.
     */
    public void checkStatusPosition(int checkPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            if (checkPosition == i) {
                ((MainBottomItem) getChildAt(i)).setTextColor("#07dfd7");
                ((MainBottomItem) getChildAt(i)).setData(resSelectIds[i], menus[i]);
            } else {
                ((MainBottomItem) getChildAt(i)).setTextColor("#5c6784");
                ((MainBottomItem) getChildAt(i)).setData(resIds[i], menus[i]);
            }
        }
    }

    /**
     * Simulates a tap on child i, so unlike checkStatusPosition it updates checkPosition and then
     * fires the listener or starts MainActivity.
     */
    public void checkPosition(int i) {
        getChildAt(i).performClick();
    }
}
