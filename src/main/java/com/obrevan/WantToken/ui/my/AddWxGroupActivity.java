/*
 * Chat-group screen with a titled bar and two buttons: one copies a fixed string to the clipboard
 * and confirms with a toast, and the other asks AppUtils to open WeChat.
 */
package com.obrevan.WantToken.ui.my;

import android.os.Bundle;
import android.view.View;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;

public class AddWxGroupActivity extends BaseActivity implements View.OnClickListener {

    private CustomeTitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_wx_group;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.init("微信群");
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                // The copied text is the literal "support_example", not read from any view, so
                // changing what users copy means editing this argument.
                AppUtils.getInstance().copyToClip(getSelf(), "support_example");
                ToastUtils.showToast("复制成功");
                break;
            case R.id.tv_open:
                AppUtils.getInstance().openWechatApi(getSelf());
                break;
        }
    }

}
