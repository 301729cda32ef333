// Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.holder.CBViewHolderCreator.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/**
 * Builds the holder of one banner page from the view inflated from getLayoutId().
 */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
