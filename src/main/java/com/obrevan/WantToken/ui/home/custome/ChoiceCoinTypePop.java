/*
 * Popup that lets the user pick a currency and reports CNY or USD through a callback before it
 * closes. Showing it dims the host activity's background to half. The dismiss listener restores
 * full brightness, so every way of closing it (a choice, cancel, or touching outside) undoes the
 * dim.
 */
package com.obrevan.WantToken.ui.home.custome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.utils.AppUtils;

public class ChoiceCoinTypePop extends PopupWindow implements View.OnClickListener {

    private Context context;

    /**
     * The listener may be null. In that case the currency rows only dismiss the popup.
     */
    public ChoiceCoinTypePop(Activity context, OnChoiceListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choice_coin_type, null);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background drawable, so only the inflated layout is visible while
        // the popup still has a background for outside touches.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(view);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, which pairs each dim done in showAtLocation with this
                // restore.
                AppUtils.getInstance().changeBg(context, 1f);
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_cny).setOnClickListener(this);
        view.findViewById(R.id.tv_usd).setOnClickListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // This cast holds because the constructor only accepts an Activity. Other show methods
        // such as showAsDropDown are not overridden and do not dim.
        AppUtils.getInstance().changeBg(((Activity) context), 0.5f);
    }

    private OnChoiceListener listener;

    public interface OnChoiceListener {
        void onChoice(String cur);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_cny:
                // The callback runs before dismiss, so the listener fires while the popup is still
                // showing and the background is still dimmed.
                if (listener != null) listener.onChoice("CNY");
                dismiss();
                break;
            case R.id.tv_usd:
                if (listener != null) listener.onChoice("USD");
                dismiss();
                break;
        }
    }
}
