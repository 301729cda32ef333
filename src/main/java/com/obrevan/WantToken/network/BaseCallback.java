package com.obrevan.WantToken.network;

import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits an answer into onSuccess (a body with code 0) and onFail (anything else).
 */
public abstract class BaseCallback<T extends ResponseBase> implements Callback<T> {
    /**
     * Whether onFail tells the user what went wrong. Background calls pass false.
     */
    private boolean showError = true;

    public BaseCallback() {
    }

    public BaseCallback(boolean showError) {
        this.showError = showError;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body != null && body.code == 0) {
            onSuccess(call, response);
        } else {
            onFail(call, null, body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(call, t, null);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * data is the server's answer, or null when none came (no connection, HTTP error). A 401 means
     * the server has no session for us, so the local login state is dropped. Cancelled calls show
     * nothing.
     */
    public void onFail(Call<T> call, Throwable t, T data) {
        if (data != null && data.code == 401) {
            WTApplication.getApp().clearLoginState();
        }
        if (!showError || (call != null && call.isCanceled())) {
            return;
        }
        if (data == null) {
            ToastUtils.showToast("网络连接失败，请稍后重试");
        } else if (data.code != 0) {
            ToastUtils.showToast(data.msg);
        }
    }
}
