/*
 * Takes a wallet address, either typed or filled in from a scan screen, and checks its format. It
 * then asks the server to sync that wallet. The watcher keeps the confirm button, clear button and
 * character counter in step with the field. A good reply has its task_id passed on to
 * InputLoadingActivity, which tracks the sync.
 */
package com.obrevan.WantToken.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.home.custome.InputAddressEditText;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class InputFromWalletActivity extends BaseActivity implements View.OnClickListener {
    private InputAddressEditText et_url;
    private TextView tv_clear, tv_word_num, tv_sure;
    private CustomeTitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_from_wallet;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        WTApplication.getApp().operator_bury("add_auto");
    }

    @Override
    public void initView() {
        tv_sure = findViewById(R.id.tv_sure);
        tv_word_num = findViewById(R.id.tv_word_num);
        tv_clear = findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        et_url = findViewById(R.id.et_url);
        et_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables confirm and hides clear. Any text enables and shows
                // them.
                tv_sure.setEnabled(s.toString().length() > 0);
                tv_clear.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                // The counter shows the current length out of 100; for example, a 42-character
                // address gives "42/100".
                tv_word_num.setText("" + s.toString().length() + "/" + 100);
            }
        });
        titleBar = findViewById(R.id.title_bar);
        // The scan icon opens ScanActivity with request code 0x01, the same code onActivityResult
        // checks.
        titleBar.init("从钱包导入资产", R.mipmap.scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getSelf(), ScanActivity.class), 0X01);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0X01) {
            // setText fires the watcher, so a scanned address updates the button and counter just
            // like typing.
            et_url.setText(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                et_url.setText("");
                break;
            case R.id.tv_sure:
                input();
                break;
        }
    }

    private void input() {
        Map<String, Object> map = new HashMap<>();
        // Trimming lets pasted addresses with surrounding spaces still pass the checks below.
        String url = et_url.getText().toString().trim();
        // accept Bitcoin-style or Ethereum-style addresses only
        if (!url.matches("^[13][a-km-zA-HJ-NP-Z1-9]{25,34}$") && !url.matches("^0x[A-Fa-f0-9]{40}$")) {
            ToastUtils.showToast("请输入正确的钱包地址");
        } else {
            map.put("wallet_addr", url);
            // _refresh is always sent as 0.
            map.put("_refresh", 0);
            RetrofitUtil.create().sync_wallet(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>() {
                @Override
                public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                    if (response.body().data != null) {
                        // data is converted to a string and parsed again as JSON to read task_id.
                        String jsonStr = response.body().data.toString();
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            // optInt gives 0 when task_id is missing, and the loading screen is
                            // still opened with that 0.
                            int task_id = object.optInt("task_id");
                            InputLoadingActivity.start(getSelf(), task_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply with null data is passed to the inherited onFail along with the
                        // body.
                        onFail(call, null, response.body());
                    }
                }
            });
        }
    }
}
