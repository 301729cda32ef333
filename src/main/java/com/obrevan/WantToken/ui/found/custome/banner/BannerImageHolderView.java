package com.obrevan.WantToken.ui.found.custome.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.found.bean.BannerBean;
import com.obrevan.WantToken.utils.ImageLoadUtil;

/**
 * One banner page (R.layout.view_banner): shows the banner's image.
 */
public class BannerImageHolderView extends Holder<BannerBean> {

    // No initializer: initView() sets it from the super constructor.
    private ImageView imageView;

    public BannerImageHolderView(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = findImage(itemView);
    }

    @Override
    public void updateUI(BannerBean data) {
        ImageLoadUtil.loadImage(data.getBanner_img(), R.color.gray_bg, imageView);
    }

    /** The page's image: the root itself or the first ImageView inside it. */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
