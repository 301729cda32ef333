/*
 * Bottom popup with cancel and logout rows. It dims the host window to 0.5 through
 * AppUtils.changeBg while shown and restores it to 1.0 on any dismiss. The logout row does not log
 * out by itself: it calls OnLoginOutListener.onLoginOut and then closes; PersonalInfoActivity's
 * listener opens a confirmation dialog.
 */
package com.obrevan.WantToken.ui.my.custome;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.utils.AppUtils;

public class LoginOutPop extends PopupWindow implements View.OnClickListener {
    private OnLoginOutListener listener;
    private Activity context;

    public interface OnLoginOutListener {
        void onLoginOut();
    }

    public LoginOutPop(final Activity context, OnLoginOutListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_login_out, null);
        // Focusable and outside-touchable, so the back key or a tap outside closes the popup and
        // triggers the dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(view);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                AppUtils.getInstance().changeBg(context, 1.0f);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_login_out).setOnClickListener(this);
    }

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
            case R.id.tv_login_out:
                // The listener runs before dismiss, so a dialog it opens appears while the popup
                // is still closing.
                listener.onLoginOut();
                dismiss();
                break;
        }
    }
}
