// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener.
package com.tencent.tauth;

/**
 * Outcome of a QQ operation such as a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
