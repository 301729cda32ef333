/*
 * Lets the user pick a local image from a four-column grid and hands the choice back to the
 * caller. Each start launches a background scan for photo folders, and its callback shows the
 * first folder in the adapter. Tapping a grid item opens BGAPhotoPreviewActivity on that one path
 * with request code 1. A confirmed preview result is passed through unchanged as this activity's
 * own result, so the caller receives the "url" extra. The title-bar action instead returns the
 * adapter's selected paths under EXTRA_SELECTED_PHOTOS. Selected paths survive recreation through
 * the saved-state bundle.
 */
package com.obrevan.WantToken.third.chociepic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.baseadapter.BGAGridDivider;
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.third.chociepic.adapter.BGAPhotoPickerAdapter;
import com.obrevan.WantToken.third.chociepic.model.BGAPhotoFolderModel;
import com.obrevan.WantToken.third.chociepic.util.BGAAsyncTask;
import com.obrevan.WantToken.third.chociepic.util.BGALoadPhotoTask;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;

import java.util.ArrayList;

public class ChoicePicActivity extends BaseActivity implements BGAOnItemChildClickListener, BGAAsyncTask.Callback<ArrayList<BGAPhotoFolderModel>> {

    private static final String STATE_SELECTED_PHOTOS = "STATE_SELECTED_PHOTOS";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    private BGAPhotoPickerAdapter mPicAdapter;

    /**
     * Folders from the last scan; null until onPostExecute runs, so reloadPhotos must not run
     * before then.
     */
    private ArrayList<BGAPhotoFolderModel> mPhotoFolderModels;

    /**
     * The running scan, kept so onDestroy can cancel it; set to null once it is cancelled.
     */
    private BGALoadPhotoTask mLoadPhotoTask;

    private RecyclerView mContentRv;

    private BGAPhotoFolderModel mCurrentPhotoFolderModel;
    private CustomeTitleBar title_bar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_pic;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_choice_pic);
        title_bar = findViewById(R.id.title_bar);
        title_bar.init("从钱包导入资产", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with RESULT_OK and the adapter's current selection, not with a cancel
                // result.
                returnSelectedPhotos(mPicAdapter.getSelectedPhotos());
            }
        });
        mContentRv = findViewById(R.id.rv_photo_picker_content);
        mPicAdapter = new BGAPhotoPickerAdapter(mContentRv);
        // 设置item子控件的点击事件
        mPicAdapter.setOnItemChildClickListener(this);

        // Four equal columns that scroll vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);

        mContentRv.setLayoutManager(layoutManager);
        mContentRv.addItemDecoration(BGAGridDivider.newInstanceWithSpaceRes(R.dimen.bga_pp_size_photo_divider));
        mContentRv.setAdapter(mPicAdapter);
        // Starts with no selection; onRestoreInstanceState replaces it when there is saved state.
        mPicAdapter.setSelectedPhotos(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the preview rescans and shows the first folder
        // again.
        mLoadPhotoTask = new BGALoadPhotoTask(this, this, false).perform();
    }

    private void returnSelectedPhotos(ArrayList<String> selectedPhotos) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // position is the adapter index of the tapped item and picks the path to preview.
        changeToPreview(position);
    }

    @Override
    public void onPostExecute(ArrayList<BGAPhotoFolderModel> data) {
        mPhotoFolderModels = data;
        // Always shows folder 0; reloadPhotos ignores an empty result.
        reloadPhotos(0);
    }

    /**
     * 重新加载选中目录的相片
     *
     * @param position
     */
    private void reloadPhotos(int position) {
        // With an empty scan result, position 0 fails this check and the adapter keeps its old
        // data.
        if (position < mPhotoFolderModels.size()) {
            mCurrentPhotoFolderModel = mPhotoFolderModels.get(position);
            mPicAdapter.setPhotoFolderModel(mCurrentPhotoFolderModel);
        }
    }

    @Override
    public void onTaskCancelled() {
        mLoadPhotoTask = null;
    }

    /**
     * 取消扫描本地图片任务
     */
    private void cancelLoadPhotoTask() {
        if (mLoadPhotoTask != null) {
            mLoadPhotoTask.cancelTask();
            mLoadPhotoTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so the scan cannot deliver results into a destroyed screen.
        cancelLoadPhotoTask();
        super.onDestroy();
    }


    private void changeToPreview(int index) {
        ArrayList<String> photos=new ArrayList<>();
        // Only the tapped path goes into the list, so the preview has exactly one page.
        photos.add(mPicAdapter.getData().get(index));
        startActivityForResult(new Intent(getSelf(), BGAPhotoPreviewActivity.class)
                .putExtra(BGAPhotoPreviewActivity.EXTRA_PREVIEW_PHOTOS, photos),1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed preview (RESULT_OK with request 1) ends this screen; backing out of the
        // preview leaves the grid open.
        if(resultCode==RESULT_OK)
        {
            if(requestCode==1)
            {
                // Reuses the preview's returned intent as it is, so the caller sees its extras,
                // including "url".
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's selection under STATE_SELECTED_PHOTOS for onRestoreInstanceState to
        // read back.
        outState.putStringArrayList(STATE_SELECTED_PHOTOS, mPicAdapter.getSelectedPhotos());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPicAdapter.setSelectedPhotos(savedInstanceState.getStringArrayList(STATE_SELECTED_PHOTOS));
    }
}
