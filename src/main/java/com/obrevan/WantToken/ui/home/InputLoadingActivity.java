/*
 * Tracks a wallet sync task by polling the server. It asks for progress right away, then again 5
 * seconds after each unfinished reply, and shows the percentage each time. The handler and
 * getProgress form the loop: each poll reply schedules message 1, and handling that message starts
 * the next poll. The screen closes when the task fails, finishes, or a request fails. onDestroy
 * stops the loop so nothing runs after the screen is closed.
 */
package com.obrevan.WantToken.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.home.bean.InputPrcentBean;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class InputLoadingActivity extends BaseActivity {

    public static void start(Context context, int task_id) {
        Intent intent = new Intent(context, InputLoadingActivity.class);
        // The id is stored as a string, for example 123 becomes "123", and it is sent to the
        // server in that form.
        intent.putExtra("taskId", task_id + "");
        context.startActivity(intent);
    }

    private TextView tv_process;
    /**
     * Holds only the most recent poll request, so onDestroy can cancel the one still in flight.
     */
    private Call call;
    private String taskId;
    /**
     * Every message starts a new poll of the current taskId. Polls are sent only with what = 1,
     * the code onDestroy removes.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            getProgress(taskId);
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_loading;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        taskId = getIntent().getStringExtra("taskId");
    }

    @Override
    public void initView() {
        tv_process = findViewById(R.id.tv_process);
        LottieAnimationView animationView = findViewById(R.id.animation_view);
        animationView.setImageAssetsFolder("anim_input/");
        animationView.setAnimation("input_data.json");
        animationView.loop(true);
        animationView.playAnimation();
        animationView.setScaleX(1.2f);
        animationView.setScaleY(1.2f);
        // The first poll runs at once. Later polls wait for the 5-second message.
        getProgress(taskId);
    }


    private void getProgress(String task_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("user_id", WTApplication.getApp().getUserId_2());
        // Each poll replaces call, so the earlier request is no longer tracked.
        call = RetrofitUtil.create().poll_task(RetrofitUtil.buildBody(map));
        call.enqueue(new BaseCallback<ResponseBase<InputPrcentBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<InputPrcentBean>> call, Response<ResponseBase<InputPrcentBean>> response) {
                if (response.body().data != null) {
                    tv_process.setText(response.body().data.percentage + "%");
                    // Status -1 means failure: the server's message is shown and the screen closes
                    // without going to the main screen.
                    if (response.body().data.status == -1) {
                        ToastUtils.showToast(response.body().data.msg);
                        finish();
                    } else {
                        // Either condition counts as done. For example, 100% with status 0 or
                        // status 1 at 80% both lead to the main screen. A reply of 40% with status
                        // 0 shows "40%" and schedules the next poll.
                        if (response.body().data.percentage >= 100 || response.body().data.status == 1) {
                            WTApplication.getApp().operator_bury("scan_succ");
                            handler.removeMessages(1);
                            MainActivity.start(getSelf(), 0);
                            finish();
                        } else {
                            // poll again in 5 seconds
                            handler.sendEmptyMessageDelayed(1, 5000);
                        }
                    }
                } else {
                    // Null data is handled as a failure, so the screen closes.
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<InputPrcentBean>> call, Throwable t, ResponseBase<InputPrcentBean> body) {
                super.onFail(call, t, body);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message stops a poll from starting after the activity is gone, and
        // the cancel stops the callback of a request already under way.
        handler.removeMessages(1);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
