/*
 * Refresh header for PtrFrameLayout that inflates R.layout.refresh_head. As a PtrUIHandler, the
 * frame calls it through each refresh. Prepare loads the loading drawable as a still image, begin
 * shows the tip and plays it as a GIF, and complete hides the tip again. Position changes are
 * passed on to an optional OnUIPositionChange listener.
 */
package com.obrevan.WantToken.ui.custome;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrevan.WantToken.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class ParallaxHeader extends FrameLayout implements PtrUIHandler {

    private ImageView imageView;
    private TextView tv_tip;

    private String tip;

    /**
     * Writes straight to the view, which exists from construction on.
     */
    public void setTip(String tip) {
        tv_tip.setText(tip);
    }

    public ParallaxHeader(@NonNull Context context) {
        super(context);
        init();
    }

    public ParallaxHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this);
        imageView = findViewById(R.id.iv_loading);
        tv_tip = findViewById(R.id.tv_tip);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Loaded as a still image while the user is pulling; the animation starts only once
        // refreshing begins.
        Glide.with(getContext()).load(R.drawable.loading).into(imageView);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        tv_tip.setVisibility(VISIBLE);
        // asGif makes Glide play the same drawable as an animation for as long as the refresh
        // runs.
        Glide.with(getContext()).asGif().load(R.drawable.loading).into(imageView);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        tv_tip.setVisibility(GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The listener is optional and is called on every position change the frame reports, while
        // a pull is under touch as well as during release.
        if(null != uiPositionChange){
            uiPositionChange.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        }
    }

    OnUIPositionChange uiPositionChange;

    public void setUiPositionChange(OnUIPositionChange uiPositionChange) {
        this.uiPositionChange = uiPositionChange;
    }

    public interface OnUIPositionChange{
        void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
    }
}
