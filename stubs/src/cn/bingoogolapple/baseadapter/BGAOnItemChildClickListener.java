/*
 * Stand-in for BGAOnItemChildClickListener of bingoogolapple's BGABaseAdapter library.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
