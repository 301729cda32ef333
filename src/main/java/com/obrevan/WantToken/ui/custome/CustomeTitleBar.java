/*
 * Title bar compound view that inflates R.layout.title_bar into itself. Both constructors bind the
 * title, back, right-text and right-icon views, so the setters work right after construction. The
 * configuring init overloads all pass through the four-argument init, which sets the title, shows
 * or hides the right-hand controls and wires the back button. The back button does nothing until
 * one of those overloads has been called.
 */
package com.obrevan.WantToken.ui.custome;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

public class CustomeTitleBar extends LinearLayout {

    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_right;
    private ImageView iv_right;

    public CustomeTitleBar(Context context) {
        super(context);
        init();
    }

    /**
     * Works before any init(...) overload, since the views are bound in the constructor.
     */
    public void setTitleTxt(String titleTxt){
        tv_title.setText(titleTxt);
    }

    private void init() {
        inflate(getContext(), R.layout.title_bar, this);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        tv_right = findViewById(R.id.tv_right);
        iv_right = findViewById(R.id.iv_right);
    }

    public CustomeTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The color is applied after the shared init, so it overrides the layout's title color.
     */
    public void initBlack(String title) {
        init(title, "", 0, null);
        tv_title.setTextColor(getResources().getColor(R.color.black_text));
    }

    public void init(String title) {
        init(title, "", 0, null);
    }

    public void init(String title, int rightRes, OnClickListener listener) {
        init(title, "", rightRes, listener);
    }

    public void init(String title, String right, OnClickListener listener) {
        init(title, right, 0, listener);
    }

    public TextView getTv_right() {
        return tv_right;
    }

    /**
     * The green right text and black title are set after init, so they override the layout colors.
     */
    public void initRightGreen(String title, String right, OnClickListener listener) {
        init(title, right, 0, listener);
        tv_right.setTextColor(getResources().getColor(R.color.main_color));
        tv_title.setTextColor(getResources().getColor(R.color.black_text));
    }

    public void setRightText(String text){
        tv_right.setText(text);
    }


    /**
     * A null or empty right string hides the text, and rightRes 0 hides the icon; text and icon
     * share one listener. The icon always receives rvListener, even when it is null, but the text
     * gets it only when it is non-null, so a listener set earlier stays on it. Back finishes the
     * screen only when the view's context is itself an Activity; otherwise the click does nothing.
     */
    public void init(String title, String right, int rightRes, OnClickListener rvListener) {
        tv_title.setText(title);
        if (TextUtils.isEmpty(right)) {
            tv_right.setVisibility(GONE);
        } else {
            tv_right.setVisibility(VISIBLE);
            tv_right.setText(right);
            if (rvListener != null) {
                tv_right.setOnClickListener(rvListener);
            }
        }

        if (rightRes != 0) {
            iv_right.setImageResource(rightRes);
            iv_right.setVisibility(VISIBLE);
            iv_right.setOnClickListener(rvListener);
        } else {
            iv_right.setVisibility(GONE);
        }
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public TextView getTv_title() {
        return tv_title;
    }
}
