/*
 * Edits the nickname. The field starts with the cached nick_name. The title bar's green save
 * action sends the trimmed text to update_nick. On success the cached userInfoBean is changed in
 * place before the screen closes, so no extra fetch is needed to show the new name.
 */
package com.obrevan.WantToken.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Edits the nickname. On success the app-wide userInfoBean is updated and the screen closes, so
 * PersonalInfoActivity shows the new name in its onResume.
 */
public class UpdateNickActivity extends BaseActivity {
    private EditText et_nick;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_nick;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        CustomeTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.initRightGreen("修改昵称", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        et_nick = findViewById(R.id.et_nick);
        // With no cached profile, the field starts empty.
        if (WTApplication.getApp().userInfoBean != null) {
            et_nick.setText(WTApplication.getApp().userInfoBean.nick_name);
            // The cursor is placed after the existing text so typing continues it.
            et_nick.setSelection(et_nick.getText().length());
        }
    }

    private void save() {
        // Trimmed, so leading and trailing spaces are not sent; an empty result is still sent as
        // it is.
        final String nick = et_nick.getText().toString().trim();
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("nick_name", nick);
        RetrofitUtil.create().update_nick(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                cancelLoading();
                // Only the cached copy is changed; when none is cached, nothing local is updated
                // and the name arrives with the next getInfo.
                if (WTApplication.getApp().userInfoBean != null) {
                    WTApplication.getApp().userInfoBean.nick_name = nick;
                }
                ToastUtils.showToast("修改成功");
                // Closing returns to the previous screen, which reads the updated cache.
                finish();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                // On failure the screen stays open with the typed text, so the user can save
                // again.
                cancelLoading();
            }
        });
    }
}
