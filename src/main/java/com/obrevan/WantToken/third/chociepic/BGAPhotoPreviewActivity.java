/*
 * Shows the image paths passed in the starting intent as swipeable pages, beginning with the
 * first. Its title-bar action returns the path of the page in view to the caller under the extra
 * "url" and then closes. ChoicePicActivity starts it with a single path and forwards that result
 * on.
 */
package com.obrevan.WantToken.third.chociepic;

import android.os.Bundle;
import android.view.View;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.third.chociepic.adapter.BGAPhotoPageAdapter;
import com.obrevan.WantToken.third.chociepic.widget.BGAHackyViewPager;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BGAPhotoPreviewActivity extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {
    /**
     * Intent extra key for the ArrayList<String> of paths to page through.
     */
    public static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";

    private BGAHackyViewPager mContentHvp;
    private BGAPhotoPageAdapter mPhotoPageAdapter;
    CustomeTitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.bga_pp_activity_photo_preview;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        // The right action reads "完成" unless the caller sets the boolean extra "no_right", in
        // which case its text is empty.
        titleBar.init("", getIntent().getBooleanExtra("no_right", false)?"":"完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes onto the starting intent itself, so the caller gets back every
                // extra it sent plus "url".
                setResult(RESULT_OK,getIntent().putExtra("url",mPhotoPageAdapter.getItem(mContentHvp.getCurrentItem())));
                finish();
            }
        });
        mContentHvp = findViewById(R.id.hvp_photo_preview_content);
        ArrayList<String> previewPhotos = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        mPhotoPageAdapter = new BGAPhotoPageAdapter(this, previewPhotos);
        mContentHvp.setAdapter(mPhotoPageAdapter);
        mContentHvp.setCurrentItem(0);
    }

    @Override
    public void onViewTap(View view, float x, float y) {

    }
}
