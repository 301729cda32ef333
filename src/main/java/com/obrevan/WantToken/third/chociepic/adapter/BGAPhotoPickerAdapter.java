/*
 * Shows the photo paths of one BGAPhotoFolderModel as square cells in a RecyclerView grid. Each
 * cell's height is the grid's width divided by the layout manager's span count, measured when the
 * holder is created. Taps are reported with the adapter position, which indexes getData(). The
 * selected-photo list is held here for callers to set and read back.
 */
package com.obrevan.WantToken.third.chociepic.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.third.chociepic.model.BGAPhotoFolderModel;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;

/**
 * Grid of the photos of one folder. A tap on a photo goes to the item-child click listener with
 * the photo's index in getData().
 */
public class BGAPhotoPickerAdapter extends RecyclerView.Adapter<BGAPhotoPickerAdapter.PhotoHolder> {
    /**
     * Used for the span count and passed to the click listener as the parent view.
     */
    private RecyclerView mRecyclerView;
    /**
     * Empty until a folder is set, so the grid shows no cells before then.
     */
    private List<String> mData = new ArrayList<>();
    private ArrayList<String> mSelectedPhotos = new ArrayList<>();
    private BGAOnItemChildClickListener mOnItemChildClickListener;

    public BGAPhotoPickerAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setPhotoFolderModel(BGAPhotoFolderModel photoFolderModel) {
        // The folder's own list is kept, not a copy.
        mData = photoFolderModel.getPhotos();
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return mData;
    }

    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        // Null becomes an empty list, so getSelectedPhotos never returns null.
        mSelectedPhotos = selectedPhotos == null ? new ArrayList<String>() : selectedPhotos;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bga_pp_item_photo_picker, parent, false);
        // square cells: the grid's width shared by its columns
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // A layout manager that is not a grid counts as one column.
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        // Before layout the parent's width is 0, and the cell keeps the layout's own height.
        // Example: width 1080 and 4 spans give 270.
        if (parent.getWidth() > 0) {
            view.getLayoutParams().height = parent.getWidth() / spanCount;
        }
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        ImageLoadUtil.loadImage(mData.get(position), R.color.gray_bg, holder.photoIv);
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoIv;

        PhotoHolder(View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.iv_item_photo_picker_photo);
            photoIv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION during a pending data change is filtered out below, so the listener
            // always gets a valid index.
            int position = getAdapterPosition();
            if (mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemChildClickListener.onItemChildClick(mRecyclerView, v, position);
            }
        }
    }
}
