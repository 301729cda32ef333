package com.obrevan.WantToken.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that builds its content in initView (from both constructors) and shows
 * a bean through initData.
 */
public abstract class BaseView<T> extends LinearLayout {

    public BaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initView();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initView();
    }

    public abstract void initView();

    public abstract void initData(T data);
}
