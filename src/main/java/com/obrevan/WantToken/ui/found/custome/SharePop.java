/*
 * Shows a bottom popup for sharing a link to WeChat, WeChat moments or QQ. The title, url, image
 * and description given at construction go unchanged to ShareUtils for whichever target is tapped.
 * Showing it through showAtLocation dims the activity to 0.5 via AppUtils.changeBg, and the
 * dismiss listener restores 1. Each share tap reports 0, 1 or 2 to the listener, when one is set,
 * and then closes the popup.
 */
package com.obrevan.WantToken.ui.found.custome;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.third.share.ShareUtils;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.utils.AppUtils;

public class SharePop extends PopupWindow implements View.OnClickListener {


    private Activity context;
    private String url;
    private String title;
    private String image;
    private String desc;

    public SharePop(final Activity context, String title, String url, String image, String desc) {
        super(context);
        this.context = context;
        this.title = title;
        this.url = url;
        this.image = image;
        this.desc = desc;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        // Focusable and outside-touchable, so a tap outside the popup closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // Fully transparent, so only the pop_share layout is visible.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(view);

        // Runs on every dismissal, whether from cancel, a share tap or an outside tap, so the dim
        // applied by showAtLocation is undone each time.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.getInstance().changeBg(context, 1f);
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_share_wx).setOnClickListener(this);
        view.findViewById(R.id.iv_share_wx_circle).setOnClickListener(this);
        view.findViewById(R.id.iv_share_qq).setOnClickListener(this);
    }

    /**
     * Only this show path dims the activity, and the dim is applied after the popup is shown.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        AppUtils.getInstance().changeBg(context, 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_share_wx:
                new ShareUtils().shareWX(false, url, title, desc, image);
                if (listener != null)
                    listener.onChoice(0);
                dismiss();
                break;
            case R.id.iv_share_wx_circle:
                new ShareUtils().shareWX(true, url, title, desc, image);
                if (listener != null)
                    listener.onChoice(1);
                dismiss();
                break;
            case R.id.iv_share_qq:
                // QQ sharing also needs the activity and the application's mUiListener.
                new ShareUtils().shareQQ(context, url, title, desc, image, WTApplication.getApp().mUiListener);
                if (listener != null)
                    listener.onChoice(2);
                dismiss();
                break;
        }
    }

    /**
     * Null unless assigned; each share branch checks it before reporting.
     */
    private OnChoiceListener listener;

    public interface OnChoiceListener {
        void onChoice(int choice);// 0  微信 1 朋友圈 2 QQ
    }
}
