/*
 * PtrFrameLayout that every constructor configures with the same pull behavior and a
 * ParallaxHeader. The header is registered both as the header view and as a UI handler, so it
 * receives the refresh state callbacks. setTip passes text through to that header.
 */
package com.obrevan.WantToken.ui.custome;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class WTPtrFrameLayout extends PtrFrameLayout {

    private ParallaxHeader parallaxHeader;

    public WTPtrFrameLayout(Context context) {
        super(context);
        init();
    }

    public void setTip(String tip){
        parallaxHeader.setTip(tip);
    }

    public WTPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WTPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Refresh fires at 0.8 of the header height and only on release, since pull-to-refresh is
        // off. The header stays shown while refreshing, and the two close animations take 200 ms
        // and 1000 ms.
        setResistance(2.0f);
        setRatioOfHeaderHeightToRefresh(0.8f);
        setDurationToClose(200);
        setDurationToCloseHeader(1000);
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        parallaxHeader = new ParallaxHeader(getContext());
        setHeaderView(parallaxHeader);
        // Without this registration the header would be laid out but would get none of the
        // prepare, begin or complete calls.
        addPtrUIHandler(parallaxHeader);
    }

}
