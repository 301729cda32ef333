/*
 * Custom layout that inflates an add-wallet panel with two entry points and a looping animation.
 * Each entry click first goes through the application's login check and opens its import screen
 * only when that check returns true. The manual-entry screen is started with null and false as its
 * extra arguments. The animation is set up and started during construction, so each instance
 * begins playing as soon as it is built.
 */
package com.obrevan.WantToken.ui.home.custome;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.home.InputFromHandActivity;
import com.obrevan.WantToken.ui.home.InputFromWalletActivity;

public class AddWalletView extends RelativeLayout {

    public AddWalletView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflates with this view as the root, so the ids looked up below must exist in that
        // layout.
        inflate(getContext(), R.layout.view_add_wallet, this);
        findViewById(R.id.layout_input_from_wallet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTApplication.getApp().checkJumpLogin(getContext()))
                    getContext().startActivity(new Intent(getContext(), InputFromWalletActivity.class));
            }
        });

        findViewById(R.id.layout_input_from_hand).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTApplication.getApp().checkJumpLogin(getContext()))
                    InputFromHandActivity.start(getContext(), null, false);
            }
        });

        LottieAnimationView animationView = findViewById(R.id.animation_view);
        // Images referenced by the animation JSON are resolved under the anim/ folder in assets.
        animationView.setImageAssetsFolder("anim/");
        animationView.setAnimation("data.json");
        animationView.loop(true);
        animationView.playAnimation();

        // Translation and scale are drawing transforms, so the animation is drawn 250 pixels lower
        // at 80% size while its layout bounds stay unchanged.
        animationView.setTranslationY(250.0f);
        animationView.setScaleX(0.8f);
        animationView.setScaleY(0.8f);
    }

    public AddWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


}
