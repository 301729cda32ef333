/*
 * Shows short toasts through one shared Toast built from the context given to init.
 */
package com.obrevan.WantToken.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 *
 */
public class ToastUtils{
    private static Toast mToast;
    private static ToastUtils toastUtils;
    private static Context mContext;

    private ToastUtils() {}

    public static ToastUtils getInstance(){
        if (toastUtils==null){
            toastUtils = new ToastUtils();
        }
        return toastUtils;
    }

    /**
     * init must run before the first showToast with text, because the Toast is created from this
     * stored context.
     */
    public void init(Context context){
        mContext=context;
    }

    public static void showToast(String str) {
        if (str != null && !"".equals(str)) {
           // Reusing the one Toast and swapping its text makes a new message replace the one on
           // screen rather than queue behind it.
           if (mToast==null){
               mToast=Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
           }else {
               mToast.setText(str);
           }
            mToast.show();
        }

    }

    public static void stopToast(){
        if(mToast!=null){
            mToast.cancel();
        }
    }


}
