/*
 * Feeds a ViewPager one zoomable page per entry of the given list. Each page is inflated, wired to
 * a PhotoViewAttacher that sends taps to the shared listener, and filled by Glide from the entry.
 * The page view itself is the key object the pager keeps, which is why destroyItem and
 * isViewFromObject work on it directly.
 */
package com.obrevan.WantToken.third.chociepic.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obrevan.WantToken.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of the photo preview: one image (local path or URL) per page, taps go to the listener.
 */
public class BGAPhotoPageAdapter extends PagerAdapter {
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
    /**
     * The caller's list is kept by reference; getCount reads its current size.
     */
    private ArrayList<String> mPreviewPhotos;

    public BGAPhotoPageAdapter(PhotoViewAttacher.OnViewTapListener onViewTapListener, ArrayList<String> previewPhotos) {
        mOnViewTapListener = onViewTapListener;
        mPreviewPhotos = previewPhotos;
    }

    @Override
    public int getCount() {
        return mPreviewPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached and added by hand below, as a PagerAdapter must add its own pages.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.bga_pp_item_photo_preview, container, false);
        ImageView imageView = view.findViewById(R.id.iv_item_photo_preview);
        // One attacher per page, giving that ImageView pinch zoom and tap callbacks.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setOnViewTapListener(mOnViewTapListener);
        Glide.with(container.getContext()).load(getItem(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The attacher is updated on load so its zoom state follows the newly loaded
                // image; returning false lets Glide still put the drawable into the view.
                attacher.update();
                return false;
            }
        }).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view, so identity is enough.
        return view == object;
    }

    public String getItem(int position) {
        return mPreviewPhotos.get(position);
    }
}
