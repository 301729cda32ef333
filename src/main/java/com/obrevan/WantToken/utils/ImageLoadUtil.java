/*
 * Wraps Glide loads into an ImageView, all bound to the application context rather than a screen,
 * so requests follow the app's lifetime.
 */
package com.obrevan.WantToken.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrevan.WantToken.ui.WTApplication;

/**
 * 图片加载管理类
 */
public class ImageLoadUtil {

    /**
     * The placeholder resource stays shown until the image at the url has loaded.
     */
    public static void loadImage(String url,int resId,ImageView imageView){
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(resId);
        Glide.with(WTApplication.getApp())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadCircleImage(String url,int placeholder,ImageView imageView){
        RequestOptions requestOptions = new RequestOptions();
        // circleCrop crops the loaded image to a circle before it is shown.
        requestOptions.circleCrop();
        requestOptions.placeholder(placeholder);
        Glide.with(WTApplication.getApp())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }


    /**
     * Loads a local drawable resource with no placeholder or transformation.
     */
    public static void loadImage(int resId,ImageView imageView){
        Glide.with(WTApplication.getApp())
                .load(resId)
                .into(imageView);
    }

}
