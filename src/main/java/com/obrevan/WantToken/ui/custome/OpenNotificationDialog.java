/*
 * Builds its layout in code: a rounded white card with a bold title, a message and two equal-width
 * buttons. Cancel only dismisses; the open button launches the system settings screen for this app
 * and then dismisses. dp and text are small helpers used while building the views.
 */
package com.obrevan.WantToken.ui.custome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

/**
 * Asks the user to turn notifications on; "去开启" opens this app's notification settings.
 */
public class OpenNotificationDialog extends Dialog {

    public OpenNotificationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, and setContentView comes last
        // in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The card draws its own rounded corners, which the transparent window background set
        // further down leaves visible.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        root.setPadding(dp(20), dp(20), dp(20), dp(12));

        TextView title = text("开启通知", 17, ContextCompat.getColor(context, R.color.black_text));
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = text("开启通知后，可以及时收到快讯和重要资讯推送", 14, Color.parseColor("#666666"));
        message.setPadding(0, dp(14), 0, dp(14));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = text("暂不开启", 15, Color.parseColor("#999999"));
        TextView open = text("去开启", 15, ContextCompat.getColor(context, R.color.main_color));
        for (TextView button : new TextView[]{cancel, open}) {
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, dp(10), 0, dp(10));
            // Zero width with weight 1 splits the row in half, whatever the lengths of the two
            // button texts.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Without a transparent window background the default dialog frame would show square
            // corners around the rounded card.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Four fifths of the screen width: a 1080-pixel-wide screen gives 864 pixels.
            int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The app's notification page on API 26+, else the app's details page. */
    private void openSettings() {
        String pkg = getContext().getPackageName();
        Intent intent;
        // The per-app notification settings action exists from API 26; older versions get the app
        // details page, found through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        }
        // Needed when the context is not an Activity, since starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    /**
     * Converts dp to pixels and truncates: at a density of 2.625, dp(20) is 52.5 and becomes 52.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
