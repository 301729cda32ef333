/*
 * Counts the lines the current text would wrap to by laying it out in a new StaticLayout. The
 * width is AppUtils' screen width minus 45dp rather than the view's own width, so the count does
 * not depend on whether the view has been measured.
 */
package com.obrevan.WantToken.ui.found.custome;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrevan.WantToken.utils.AppUtils;

public class QuickTextView extends TextView {
    public QuickTextView(Context context) {
        super(context);
    }

    public QuickTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLineNum() {
        // toString drops any spans, so the count is for plain text in the view's paint.
        Layout layout = createWorkingLayout(getText().toString());
        return layout.getLineCount();
    }

    private Layout createWorkingLayout(String workingText) {
        // The line spacing getters exist only from API 16, so older versions lay out with a 1.0
        // multiplier and no extra spacing; includepad is off on both paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                new StaticLayout(workingText, getPaint(), AppUtils.getInstance().getWidth(getContext()) - AppUtils.getInstance().dp2px(getContext(), 45.0F),
                        Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false) :
                new StaticLayout(workingText, getPaint(), AppUtils.getInstance().getWidth(getContext()) - AppUtils.getInstance().dp2px(getContext(), 45.0F),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }
}
