/*
 * Keeps at most one loading dialog tracked at a time: showing one first dismisses the previously
 * tracked dialog, then adds a new fragment under the "loading" tag.
 */
package com.obrevan.WantToken.utils.loading;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 对LoadDialogFragment操作的简单处理
 *
 */
public class LoadUtil {
    private static LoadUtil instance;
    private static LoadDialogFragment loadDialogFragment;// 加载dialog
    private LoadUtil() {
    }

    public synchronized static LoadUtil getInstance(){
        if(instance == null){
            instance = new LoadUtil();
        }
        return instance;
    }

    /**
     * 取消等待Dialog
     */
    public void cancelDialog() {
        if(loadDialogFragment!=null){
            loadDialogFragment.cancelLoadDialog();
        }

    }

    /**
     * 显示一个等待Dialog
     */
    public void showDialog(FragmentManager fragmentManager) {
        if(loadDialogFragment!=null){
                loadDialogFragment.cancelLoadDialog();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        loadDialogFragment= LoadDialogFragment.newInstance();
        fragmentTransaction.add(
                loadDialogFragment, "loading");
        // Committing with state loss allowed lets the dialog be added even after the host has
        // saved its state, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }



}
