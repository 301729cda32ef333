/*
 * Base for pluggable image loaders. Subclasses display or download images, pause or resume loading
 * for an activity, and report through the two delegate interfaces. Two helpers are shared: one
 * turns bare paths into file URIs and one finds the activity that hosts a view.
 */
package com.obrevan.WantToken.third.chociepic.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

public abstract class BGAImageLoader {


    public interface DisplayDelegate {
        void onSuccess(View view, String path);
    }


    public interface DownloadDelegate {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }


    public abstract void display(ImageView imageView, String url, @DrawableRes int loadingResId, @DrawableRes int failResId, int width, int height, DisplayDelegate delegate);


    public abstract void download(String path, DownloadDelegate delegate);


    public abstract void pause(Activity activity);


    public abstract void resume(Activity activity);


    protected String getPath(String path) {
        if (path == null) {
            path = "";
        }
        return path.startsWith("http") || path.startsWith("file") ? path : "file://" + path;
    }


    protected Activity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps nested ContextWrapper layers until it finds an Activity. It returns null when
        // the chain ends without one, as with an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
