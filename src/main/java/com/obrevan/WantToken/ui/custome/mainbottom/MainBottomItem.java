/*
 * A single bottom-bar cell that inflates its own layout holding an icon, a label and a count
 * badge, which the owning bar then drives by swapping the icon and label, recolouring the label
 * and showing or hiding the badge. Both constructors run init, so the child views exist before any
 * setter is called.
 */
package com.obrevan.WantToken.ui.custome.mainbottom;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

public class MainBottomItem extends LinearLayout {

    private ImageView imageView;
    private TextView textView;
    private TextView  tv_num;

    public MainBottomItem(Context context) {
        super(context);
        init();
    }

    public MainBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_main_bottom, this);
        imageView = findViewById(R.id.iv1);
        textView = findViewById(R.id.tv1);
        tv_num = findViewById(R.id.tv_num);
    }

    public void setData(int resId, String text) {
        imageView.setImageResource(resId);
        textView.setText(text);
    }

    public void setTextColor(@ColorRes int color) {
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * Takes a colour string such as "#5c6784" and parses it with Color.parseColor, which throws
     * IllegalArgumentException on an unrecognised format.
     */
    public void setTextColor(String color) {
        textView.setTextColor(Color.parseColor(color));
    }

    /**
     * Zero or negative hides the badge entirely; e.g. 0 gives GONE, while 7 shows the text "7".
     */
    public void setNum(int num){
        if (num<=0){
            tv_num.setVisibility(GONE);
        }else {
            tv_num.setVisibility(VISIBLE);
            tv_num.setText(""+num);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }
}
