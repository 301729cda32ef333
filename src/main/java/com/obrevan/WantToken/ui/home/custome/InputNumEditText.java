/*
 * Numeric text field that limits how many digits may appear before and after a decimal point while
 * it has focus. Call setNumFormat first: both limits start at 0, so otherwise any typed digit
 * exceeds the integer-part limit and is removed. The caller's watcher is wrapped so its before and
 * on callbacks always run. A rejected edit deletes the character before the cursor, resets the
 * text, and returns early, which skips the caller's afterTextChanged for that text. The setText
 * call then fires the watchers again with the corrected text.
 */
package com.obrevan.WantToken.ui.home.custome;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputNumEditText extends EditText {

    /**
     * These are the maximum digit counts for the integer part and the fraction part.
     */
    int beforeDigit;
    int afterDigit;

    public InputNumEditText(Context context) {
        super(context);
    }

    public InputNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumFormat(int beforeDigit, int afterDigit) {
        this.beforeDigit = beforeDigit;
        this.afterDigit = afterDigit;
    }

    public interface NumTextWatcher extends TextWatcher {
    }

    private int selectionStart;
    private int selectionEnd;

    /**
     * This overload applies only when the argument's static type is NumTextWatcher. A plain
     * TextWatcher goes to the inherited method and gets no digit checks.
     */
    public void addTextChangedListener(NumTextWatcher numTextWatcher) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                numTextWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numTextWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Captured before any deletion so the character just before the cursor, assumed to
                // be the one just typed, can be removed.
                selectionStart = getSelectionStart();
                selectionEnd = getSelectionEnd();
                if (hasFocus()) {
                    // Trailing empty pieces are dropped: "12." splits into one part, ".5" into
                    // two, a lone "." into none. Text set while the field is unfocused is not
                    // checked.
                    String[] num = editable.toString().split("\\.");

                    // Example: with beforeDigit 8 and afterDigit 2, typing 4 at the end of "1.23"
                    // gives ["1","234"]. The fraction length 3 is greater than 2, so delete(4,5)
                    // turns the text back into "1.23".
                    if (num.length == 2 && (num[1].length() > afterDigit || num[0].length() > beforeDigit)) {
                        editable.delete(selectionStart - 1, selectionEnd);

                        int tempSelection = selectionEnd;
                        setText(editable);
                        setSelection(tempSelection);
                        return;

                    } else if (num.length > 0 && num[0].length() > beforeDigit) {
                        editable.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        setText(editable);
                        setSelection(tempSelection);
                        return;
                    }
                }

                // Reached only for text that passed the check or was changed while the field had
                // no focus.
                numTextWatcher.afterTextChanged(editable);
            }
        });
    }
}
