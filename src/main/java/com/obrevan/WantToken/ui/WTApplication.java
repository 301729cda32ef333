/*
 * Sets up the app process and holds app-wide state, including crash reporting, push registration,
 * a Qiniu upload manager, QQ and WeChat share handles and analytics, all created once in onCreate.
 * Login state lives in ACache under "user_id", and clearLoginState/loginOut empty it. The activity
 * lifecycle callbacks also meter a daily usage budget of 300000 ms. The first activity start while
 * logged in loads today's remaining time and starts UseTimeDown, and the stop that leaves no
 * started activity cancels it and saves what was left to "app_use_time". When the budget runs out,
 * onFinish stores 0 and reports it to the server once.
 */
package com.obrevan.WantToken.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.login.LoginActivity;
import com.obrevan.WantToken.ui.my.bean.WTUserInfoBean;
import com.obrevan.WantToken.utils.ACache;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WTApplication extends Application  implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and returned by getApp, so getApp returns null until the Application has
     * been created.
     */
    private static WTApplication context;

    public UploadManager uploadManager;
    public int fondIndex = 1;
    public boolean isNeedRefreshList = false;
    public boolean isNeedRefreshHome = false;

    public boolean isRefreshSuccess = true;
    public WTUserInfoBean userInfoBean;
    public Tencent mTencent;
    public IWXAPI iwxapi;

    /**
     * Remaining milliseconds of today's budget: loaded from "app_use_time" on start, updated on
     * each tick and written back on the last stop.
     */
    private long unFinishTime;
    /**
     * Non-null only between a start that began a countdown and the next stop that leaves no
     * started activity; the null check in onActivityStarted relies on this so that a second timer
     * is never started.
     */
    UseTimeDown useTimeDown;

    @Override
    public void onCreate() {
        super.onCreate();
        WTApplication.context = this;

        // Registered before any activity can start, so activityNum counts every start and stop
        // from the beginning.
        registerActivityLifecycleCallbacks(this);
        ToastUtils.getInstance().init(this.getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initPush();
        initQiniu();
        initShare();
        initTalkData();

    }

    public static WTApplication getApp() {
        return context;
    }

    private void initTalkData() {
        TCAgent.LOG_ON=false;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", AppUtils.getInstance().getAppMetaData(this));
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void initShare() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", WTApplication.this.getApplicationContext());
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
    }

    private void initPush() {
        XGPushConfig.enableDebug(this, false);
        // 注册接口
        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }

                });
    }

    private void initQiniu() {
        // Files larger than 1024*1024 bytes are uploaded in 512 KiB chunks, so a 3 MiB file goes
        // up as 6 chunks; with a null recorder, no record of uploaded chunks is kept between
        // attempts.
        Configuration config = new Configuration.Builder().
                chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .recorder(null)               // recorder分片上传时，已上传片记录器
                .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .urlConverter(url -> com.obrevan.WantToken.network.Constans.BASE_URL + "upload") // 上传发往服务器设置的地址
                .build();
        // 重用 uploadManager 一般地，只需要创建一个 uploadManager 对象
        uploadManager = new UploadManager(config);
    }


    /**
     * Returns true when logged in. Otherwise it opens the login screen with request code
     * LoginActivity.LOGIN_RESULT, so the caller's onActivityResult can react, and returns false.
     */
    public boolean checkJumpLogin(Activity context) {
        if (isLogin()) {
            return true;
        } else {
            context.startActivityForResult(new Intent(context, LoginActivity.class), LoginActivity.LOGIN_RESULT);
        }
        return false;
    }

    /**
     * With a plain Context the login screen is started without a request code, so no result comes
     * back to the caller.
     */
    public boolean checkJumpLogin(Context context) {
        if (isLogin()) {
            return true;
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return false;
    }

    /**
     * A null or empty cached "user_id" both count as logged out.
     */
    public boolean isLogin() {
        String user_id = ACache.get(getApp()).getAsString("user_id");
        return !TextUtils.isEmpty(user_id) ? true : false;
    }

    public String getUserId_2() {
        // Returns the raw cached value, which may be null or empty when logged out.
        return ACache.get(getApp()).getAsString("user_id");
    }

    /**
     * Emptying app_use_time makes the next start on the same day fall back to a full 300000 ms
     * budget; the running countdown is stopped and its remaining time reset, since it would
     * otherwise write what it had left back at the next stop.
     */
    public void clearLoginState() {
        ACache.get(getApp()).put("user_id", "");
        ACache.get(getApp()).put("app_use_time", "");
        ACache.get(getApp()).put("cookie", "");
        if (useTimeDown != null) useTimeDown.cancel();
        useTimeDown = null;
        unFinishTime = 5 * 60 * 1000;
    }

    /**
     * Clears login and usage state before opening MainActivity, so the next screen already sees a
     * logged-out state.
     */
    public void loginOut(Context context) {
        clearLoginState();
        MainActivity.start(context, 2);
    }


    /**
     * 发送token
     */
    public void sendToken() {
        // Fire-and-forget call: the success body is ignored.
        RetrofitUtil.create().send_token(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase>(false) {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
            }
        });

    }

    public void operator_bury(String key) {
        // Passing -1 means the request carries no period field.
        operator_bury(key, -1);
    }

    /**
     * 埋点上报，period 为 -1 时不上传 period
     */
    public void operator_bury(String key, int period) {
        // For example, operator_bury("share", 3) sends funnel_type=share and period=3, while
        // operator_bury("share") sends only funnel_type.
        Map<String, Object> map = new HashMap<>();
        map.put("funnel_type", key);
        if (period != -1) {
            map.put("period", period);
        }
        RetrofitUtil.create().operator_bury(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>(false) {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
            }
        });
    }


    /**
     * Only a completed QQ share is reported, through shareSuccess; errors and cancellations are
     * ignored.
     */
    public IUiListener mUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            shareSuccess();
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

    };
    /**
     * Number of started activities minus stopped ones; the budget timer runs only while it is
     * above zero.
     */
    private int activityNum;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityNum++;
        // Requiring useTimeDown to be null keeps a switch between two activities, where the new
        // one starts before the old one stops, from restarting the countdown.
        if(activityNum>=1&&isLogin()&&useTimeDown==null){
            String lastRecordAppUseTime=    ACache.get(this).getAsString("last_record_app_use_date");
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            // The stored day is the year and the day of the year. When it is missing or differs
            // from today, the remaining budget is reset to 5*60*1000 = 300000 ms.
            if(TextUtils.isEmpty(lastRecordAppUseTime)||!lastRecordAppUseTime.equals(calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.DAY_OF_YEAR))){
                //新的一天，重置剩余使用时长
                ACache.get(this).put("last_record_app_use_date",calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.DAY_OF_YEAR));
                ACache.get(this).put("app_use_time",""+5*60*1000);
            }
            // An empty value, such as after clearLoginState, falls back to the full budget; a
            // stored "120000" gives a 120 s countdown.
            String initTime= ACache.get(this).getAsString("app_use_time");
            if(!TextUtils.isEmpty(initTime)){
                unFinishTime=Long.parseLong(initTime);
            }else {
                unFinishTime=5*60*1000;
            }
            Log.e("app_time","start----->"+unFinishTime);
            // A stored "0" means today's budget is used up, so no timer starts and useTimeDown
            // stays null.
            if(unFinishTime>0){

                useTimeDown=new UseTimeDown(unFinishTime,1000);
                useTimeDown.start();
            }
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaching zero means no activity of the app is started any more, so this is where the
        // remaining time is saved.
        activityNum--;
        if(activityNum<=0){
            // Only a running countdown has time left to save: with none (logged out, or today's
            // budget used up) the stored value stays as it is.
            if(useTimeDown!=null){
                // Cancelling before saving means no later tick can change unFinishTime after it
                // has been written.
                useTimeDown.cancel();
                ACache.get(this).put("app_use_time",""+unFinishTime);
            }
            useTimeDown=null;
            Log.e("app_time","stop----->"+unFinishTime);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {


    }

    /**
     * Reports a completed share to the server; the response is ignored.
     */
    public void shareSuccess() {

        RetrofitUtil.create().share_doc( RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {

            }
        });
    }

    /**
     * Inner, non-static class, so onTick and onFinish write straight into the enclosing
     * unFinishTime.
     */
    class UseTimeDown extends CountDownTimer{

        /**
         * 参数 millisInFuture 表示以毫秒为单位 倒计时的总数
         * 例如 millisInFuture=1000 表示1秒
         * <p>
         * 参数 countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         * 例如: countDownInterval =1000 ; 表示每 1000 毫秒调用一次 onTick()
         */
        public UseTimeDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
           // Updated only once per 1000 ms tick, so the value saved on stop can be up to about a
           // second more than what was really left.
           unFinishTime=millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // Storing "0" makes any later start on the same day skip the timer. useTimeDown is not
            // cleared here, so no new countdown starts until the last activity stops.
            unFinishTime=0;
            ACache.get(getApp()).put("app_use_time","0");
            RetrofitUtil.create().used_for_5_minutes(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase>() {
                @Override
                public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                }
            });
        }
    }
}
