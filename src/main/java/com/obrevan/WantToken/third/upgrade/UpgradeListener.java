/*
 * Callbacks through which DownLoadUtil reports progress and failure, and which it polls to stop
 * early.
 */
package com.obrevan.WantToken.third.upgrade;

public interface UpgradeListener {
    void onProgress(int progress);
    void onFail(String msg);
    boolean isStop();
}
