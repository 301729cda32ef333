/*
 * Queries the MediaStore on a background thread for jpeg and png paths, newest added first. Each
 * path goes into the all-photos folder and into a folder keyed by its parent directory's absolute
 * path. Folders after the first follow the order in which their newest photo appears. The result
 * reaches the Callback through BGAAsyncTask; cancelling stops the scan early.
 */
package com.obrevan.WantToken.third.chociepic.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obrevan.WantToken.third.chociepic.model.BGAPhotoFolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the jpeg/png images of the MediaStore, newest first: element 0 is the folder of all
 * photos, the others group them by their parent directory.
 */
public class BGALoadPhotoTask extends BGAAsyncTask<Void, ArrayList<BGAPhotoFolderModel>> {
    private Context mContext;
    private boolean mTakePhotoEnabled;

    public BGALoadPhotoTask(Callback<ArrayList<BGAPhotoFolderModel>> callback, Context context, boolean takePhotoEnabled) {
        super(callback);
        // Only the application context is held, so a running task does not keep an Activity alive.
        mContext = context.getApplicationContext();
        mTakePhotoEnabled = takePhotoEnabled;
    }

    /**
     * Returns this so the caller can keep the task and later call cancelTask.
     */
    public BGALoadPhotoTask perform() {
        execute();
        return this;
    }

    @Override
    protected ArrayList<BGAPhotoFolderModel> doInBackground(Void... voids) {
        ArrayList<BGAPhotoFolderModel> folders = new ArrayList<>();
        // Always element 0, even when the query finds no photos.
        BGAPhotoFolderModel all = new BGAPhotoFolderModel(mTakePhotoEnabled);
        all.name = "所有图片";
        folders.add(all);
        HashMap<String, BGAPhotoFolderModel> byDir = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A cancelled task stops at the next row; the folders built so far are returned.
            while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                // Rows come newest first, so the cover is the newest photo.
                if (all.coverPath == null) {
                    all.coverPath = path;
                }
                all.addLastPhoto(path);
                // Grouped by full path, so two directories with the same name stay separate
                // folders. Example: .../DCIM/Camera/a.jpg lands in a folder named Camera.
                File dir = new File(path).getParentFile();
                String dirPath = dir.getAbsolutePath();
                BGAPhotoFolderModel folder = byDir.get(dirPath);
                if (folder == null) {
                    // The first path seen in a directory, its newest, becomes the cover.
                    folder = new BGAPhotoFolderModel(dir.getName(), path);
                    byDir.put(dirPath, folder);
                    folders.add(folder);
                }
                folder.addLastPhoto(path);
            }
        } catch (SecurityException e) {
            // READ_EXTERNAL_STORAGE was denied: the picker shows no photos
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On a SecurityException this is just the empty all-photos folder.
        return folders;
    }
}
