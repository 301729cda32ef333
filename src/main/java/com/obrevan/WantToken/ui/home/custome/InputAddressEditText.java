/*
 * Text field for entering an address. One filter drops any input chunk equal to a single space,
 * and a length filter caps the content at 100 characters. Paste is intercepted so that the
 * clipboard text is trimmed and replaces the whole field.
 */
package com.obrevan.WantToken.ui.home.custome;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputAddressEditText extends EditText {

    public InputAddressEditText(Context context) {
        super(context);
        init();
    }

    public InputAddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string discards the change, and returning null keeps it
                // unchanged. Only a chunk equal to one space is dropped, so a chunk such as "a b"
                // passes with its space.
                if (source.equals(" ")) return "";
                return null;
            }
        };

        // setFilters replaces any filters set from XML, so these two are the ones in force.
        setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        if (id == android.R.id.paste) {

            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Non-text clips fall back to the default paste handling
            ClipData clipData = clip.getPrimaryClip();
            if (clipData == null || clipData.getItemAt(0).getText() == null) {
                return super.onTextContextMenuItem(id);
            }
            String clipText = clipData.getItemAt(0).getText().toString();

            // This replaces all existing text instead of inserting at the cursor, and trims only
            // the ends. The filters still run on setText, so a clip longer than 100 characters is
            // cut.
            setText(clipText.trim());
            setSelection(getText().toString().length());

            // Returning true marks the paste as handled, which skips the default insertion.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
