// Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.listener.OnItemClickListener.
package com.bigkoo.convenientbanner.listener;

/**
 * A click on a banner page; position is the index in the data list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
