package com.obrevan.WantToken.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrevan.WantToken.utils.loading.LoadUtil;

/**
 * Base of every screen. onCreate runs setContentView(getLayoutId()), then init, initView and
 * initData, in that order. The status bar is transparent and the content draws under it: layouts
 * either pad themselves by the status-bar height or set fitsSystemWindows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(getLayoutId());
        init(savedInstanceState);
        initView();
        initData();
    }

    public abstract int getLayoutId();

    /**
     * Reads the intent and prepares state; the views exist but initView has not run yet.
     */
    public abstract void init(Bundle savedInstanceState);

    public abstract void initView();

    /**
     * Loads the screen's data once the views are set up; screens may call it again to reload.
     */
    public void initData() {
    }

    public BaseActivity getSelf() {
        return this;
    }

    public void showLoading() {
        LoadUtil.getInstance().showDialog(getSupportFragmentManager());
    }

    public void cancelLoading() {
        LoadUtil.getInstance().cancelDialog();
    }

    /**
     * true: light status-bar text for dark headers; false: dark text for white title bars
     * (API 23 and up).
     */
    public void changeStatusTextColor(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
