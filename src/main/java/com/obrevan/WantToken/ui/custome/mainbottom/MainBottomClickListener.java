/*
 * Callback contract the bottom bar invokes with the tapped item view and its zero-based index.
 */
package com.obrevan.WantToken.ui.custome.mainbottom;

import android.view.View;

public interface MainBottomClickListener {
    void onClick(View v, int index);
}
