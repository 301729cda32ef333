/*
 * Phone-number login screen: the user enters an 11-digit number starting with 1, requests an SMS
 * code, then submits the number, the code and the invite code field's text. Text watchers on the
 * phone and code fields re-run checkInput, so the login button is enabled only while both look
 * valid. A successful code request starts a 60-second countdown that disables the send button, and
 * onDestroy cancels that timer. A successful login notifies the application object, opens
 * MainActivity, returns RESULT_OK and closes this screen. Tapping the agreement tip fetches an
 * address and opens it in WebActivity.
 */
package com.obrevan.WantToken.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.WebActivity;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final int LOGIN_RESULT = 0X111;
    EditText et_code;
    EditText et_phone;
    EditText et_invite_code;
    TextView tv_login;
    TextView tv_send_code;
    TextView tv_tip;
    ImageView iv_clear;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    /**
     * Every clickable view is routed to the shared onClick; tv_tip renders the HTML snippet so
     * only the bracketed agreement title appears coloured.
     */
    @Override
    public void initView() {
        et_invite_code = findViewById(R.id.et_invite_code);
        tv_tip = findViewById(R.id.tv_tip);
        tv_tip.setOnClickListener(this);
        String html = "登录即表示同意Want Token的<font color='#07dfd7'>《用户协议》</font>";
        tv_tip.setText(Html.fromHtml(html));
        findViewById(R.id.iv_close).setOnClickListener(this);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        et_code = findViewById(R.id.et_code);
        et_phone = findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the phone field has text; tapping iv_clear sets
                // the text to "", which fires this watcher again and hides the icon.
                iv_clear.setVisibility(et_phone.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
                checkInput();
            }
        });
        // The code field only re-checks the login button; it has no clear icon.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
    }

    /**
     * Login is enabled when the phone is exactly 11 characters starting with "1" and the code is
     * non-empty; for example "1" followed by ten digits plus code "1234" enables it, while a
     * 10-digit number or one starting with "2" keeps it disabled.
     */
    private void checkInput() {
        tv_login.setEnabled(et_phone.getText().toString().startsWith("1") && et_phone.getText().toString().length() == 11
                && et_phone.getText().toString().length() > 0 && et_code.getText().toString().length() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_tip:
                getAgreenMent();
                break;
            case R.id.tv_send_code:
                // This is the same phone rule as checkInput without the code check, so a code can
                // be requested before one is typed.
                if (et_phone.getText().toString().startsWith("1") && et_phone.getText().toString().length() == 11
                        && et_phone.getText().toString().length() > 0) {
                    sendCode();
                } else {
                    ToastUtils.showToast("请输入正确的手机号");
                }
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.iv_clear:
                et_phone.setText("");
                break;
        }
    }

    /**
     * Requests an SMS code of type 0 for the trimmed phone number; on success, focus moves to the
     * code field and the countdown starts, and on failure the base callback's handling runs before
     * the loading view is hidden.
     */
    private void sendCode() {
        showLoading();
        Map<String, Object> body = new HashMap<>();
        body.put("sms_code_type", 0);
        body.put("phone", et_phone.getText().toString().trim());
        RetrofitUtil.create().get_sms(RetrofitUtil.buildBody(body)).enqueue(new BaseCallback<ResponseBase>(true) {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                cancelLoading();
                ToastUtils.showToast("发送成功");
                et_code.requestFocus();
                startTimeDown();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                cancelLoading();
            }
        });
    }

    /**
     * tv_login is made unclickable while the request is in flight so repeated taps do not send
     * duplicate logins; both callbacks make it clickable again.
     */
    private void login() {
        showLoading();
        tv_login.setClickable(false);
        Map<String, Object> body = new HashMap<>();
        body.put("sms_code", et_code.getText().toString());
        body.put("phone", et_phone.getText().toString());
        body.put("invite_code", et_invite_code.getText().toString());
        // source_type comes from the app metadata value that AppUtils reads for this activity.
        body.put("source_type", AppUtils.getInstance().getAppMetaData(getSelf()));
        RetrofitUtil.create().login(RetrofitUtil.buildBody(body)).enqueue(new BaseCallback<ResponseBase>(true) {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                cancelLoading();
                // The token and the "login" event are sent before MainActivity starts; setResult
                // comes before finish so the caller receives RESULT_OK.
                WTApplication.getApp().sendToken();
                WTApplication.getApp().operator_bury("login");
                tv_login.setClickable(true);
                MainActivity.start(getSelf(), 0);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                cancelLoading();
                tv_login.setClickable(true);
            }
        });
    }

    /**
     * 开始一个1分钟倒计时
     */
    private void startTimeDown() {
        tv_send_code.setEnabled(false);
        // The timer runs 60000 ms in total and ticks every 1000 ms; onTick shows whole seconds
        // left, so 59400 ms remaining displays "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_send_code.setText("重新发送");
                tv_send_code.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * This field is kept so onDestroy can cancel the timer; it stays null until the first
     * successful code request.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen has no button to count down on.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Fetches the agreement with the base request body; when the response data is present, its url
     * opens in WebActivity with an empty first string, otherwise nothing opens, and loading is
     * hidden either way.
     */
    private void getAgreenMent() {
        showLoading();
        RetrofitUtil.create().get_agreement(RetrofitUtil.buildBaseBody())
                .enqueue(new BaseCallback<ResponseBase<AgreeMentBean>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<AgreeMentBean>> call, Response<ResponseBase<AgreeMentBean>> response) {
                        if (response.body().data != null) {
                            WebActivity.start(getSelf(), "", response.body().data.url);
                        }
                        cancelLoading();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<AgreeMentBean>> call, Throwable t, ResponseBase<AgreeMentBean> data) {
                        super.onFail(call, t, data);
                        cancelLoading();
                    }
                });
    }
}
