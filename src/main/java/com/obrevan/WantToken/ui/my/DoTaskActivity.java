/*
 * Shows the candy task screen: a balance, a fixed set of task rows, a list of coin exchange rules
 * and a paged list of candy records, all filled from network calls. On start it asks for the task
 * status and the exchange rules at the same time. It fetches the first page of records only once
 * the rules come back with data, so the record list depends on that call. Task rows and the more
 * row all go through one onClick. Sign-in and exchange end by reloading the records or the user
 * info, so the balance and lists follow the server. The callbacks share the page counter and
 * statusResponse.
 */
package com.obrevan.WantToken.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.MissionStatusResponse;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.custome.InnerListView;
import com.obrevan.WantToken.ui.found.custome.SharePop;
import com.obrevan.WantToken.ui.home.InputFromWalletActivity;
import com.obrevan.WantToken.ui.my.bean.GetCandyBean;
import com.obrevan.WantToken.ui.my.bean.TaskRuleBean;
import com.obrevan.WantToken.ui.my.bean.WTUserInfoBean;
import com.obrevan.WantToken.ui.my.custome.ExchangeCoinDialog;
import com.obrevan.WantToken.ui.my.custome.TaskItemView;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DoTaskActivity extends BaseActivity implements View.OnClickListener {
    private CustomeTitleBar titleBar;
    /**
     * Each view is one fixed task row, filled by initTask from the status response.
     */
    private TaskItemView task_3, task_4, task_5, task_6, task_7, task_8, task_9, task_10;
    private TextView tv_candy_num;
    private InnerListView lv_records;
    private TaskAdapter adapter;
    /**
     * Backing list handed to TaskAdapter; initRecords clears it for page 1 and appends to it for
     * later pages.
     */
    private List<GetCandyBean> records = new ArrayList<>();
    private LinearLayout layout_more;
    /**
     * One-based page of records to request next; the more row raises it, and a failed fetch lowers
     * it back.
     */
    private int page = 1;
    private ExchangeAdapter exchangeAdapter;
    private InnerListView lv_exchange;
    /**
     * Rule list shown by the ExchangeAdapter, filled by initExchange from the rules response.
     */
    private List<TaskRuleBean> exchanges = new ArrayList<>();
    private ExchangeCoinDialog dialog;
    /**
     * Last task status from the server, kept so the invite row can read its share data and sign-in
     * can mark itself done and redraw without a new request.
     */
    private MissionStatusResponse statusResponse;
    private SharePop sharePop;

    @Override
    public int getLayoutId() {
        return R.layout.activity_do_task;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Both requests go out together; neither waits for the other.
        WTApplication.getApp().operator_bury("do_task");
        initStatus();
        getRules();

    }

    @Override
    public void initView() {
        tv_candy_num = findViewById(R.id.tv_candy_num);
        tv_candy_num.requestFocus();
        // Shows the cached balance at once; getWTUserInfo replaces it after a sign-in or an
        // exchange.
        if (WTApplication.getApp().userInfoBean != null)
            tv_candy_num.setText("" + WTApplication.getApp().userInfoBean.candy);
        lv_exchange = findViewById(R.id.lv_exchange);
        layout_more = findViewById(R.id.layout_more);
        layout_more.setOnClickListener(this);

        lv_records = findViewById(R.id.lv_records);
        titleBar = findViewById(R.id.title_bar);
        titleBar.init("做任务领糖果", "兑换记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSelf(), ExchangeRecordsActivity.class));
            }
        });

        task_3 = findViewById(R.id.task_3);
        task_4 = findViewById(R.id.task_4);
        task_5 = findViewById(R.id.task_5);
        task_6 = findViewById(R.id.task_6);
        task_7 = findViewById(R.id.task_7);
        task_8 = findViewById(R.id.task_8);
        task_9 = findViewById(R.id.task_9);
        task_10 = findViewById(R.id.task_10);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more:
                // The page is raised before fetching, so getWater asks for the next one (for
                // example 1 becomes 2), and initRecords then appends because page is no longer 1.
                page++;
                getWater();
                break;
            case R.id.tv_menu:
                // The cases use the same numbers as the first argument of each row's init call in
                // initTask, so the tag tells which task row was tapped.
                int type = (int) v.getTag();
                switch (type) {
                    case 2:

                        signIn();

                        break;
                    case 3:
                        WTApplication.getApp().operator_bury("to_share");
                        WTApplication.getApp().fondIndex = 1;
                        MainActivity.start(getSelf(), 1);
                        break;
                    case 4:
                        WTApplication.getApp().operator_bury("to_refresh");
                        MainActivity.start(getSelf(), 0);
                        break;

                    case 6:
                        WTApplication.getApp().operator_bury("to_invite");
                        // The share popup opens only when the status response carried invite share
                        // data; otherwise the tap only records the tracking event.
                        if (statusResponse.getInvite_share() != null) {
                            sharePop = new SharePop(getSelf(), statusResponse.getInvite_share().getTitle(),
                                    statusResponse.getInvite_share().getH5_url(), statusResponse.getInvite_share().getImage_url(),
                                    statusResponse.getInvite_share().getContent());
                            sharePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        }
                        break;

                    case 7:
                        WTApplication.getApp().operator_bury("to_import");
                        startActivity(new Intent(getSelf(), InputFromWalletActivity.class));
                        break;
                    case 9:
                        WTApplication.getApp().operator_bury("to_watch_new");
                        WTApplication.getApp().fondIndex = 0;
                        MainActivity.start(getSelf(), 1);
                        break;
                }

                break;
        }
    }

    /**
     * Finished rows get the finished shape; getTextColor pairs gray text with finished rows and
     * black text with unfinished ones.
     */
    private int getBg(boolean finish) {
        return finish ? R.drawable.task_finish_shape : R.drawable.task_unfinish_shape;
    }

    private int getTextColor(boolean finish) {
        return finish ? R.color.gray_text : R.color.black_text;
    }

    /**
     * The status is stored even when null, but only a non-null status fills the rows and shows the
     * task section.
     */
    private void initTask(MissionStatusResponse data) {
        statusResponse = data;
        if (data != null) {

            findViewById(R.id.layout_task).setVisibility(View.VISIBLE);


            // A done task gets a null listener, so its row stops reacting to taps; sign-in, wallet
            // refresh and course rows work this way, while share, invite and import always keep
            // the listener.
            task_3.init(2, R.mipmap.task_sign_in, "每日签到", "+" + data.candy_daily_sign + "WT糖果", data.today_has_sign_in ? "已签到" : "签到", getBg(data.today_has_sign_in), getTextColor(data.today_has_sign_in), data.today_has_sign_in ? null : this);
            task_4.init(3, R.mipmap.task_share, "每日首次分享", "+" + data.candy_daily_share + "WT糖果(包括头条、智选、快讯)", "去分享", getBg(false), R.color.black_text, this);
            task_5.init(4, R.mipmap.task_first_update_wallet, "每日首次更新钱包", "+" + data.candy_refresh_wallet_first_daily + "WT糖果", data.today_has_refreshed_wallet ? "已完成" : "去更新", getBg(data.today_has_refreshed_wallet), getTextColor(data.today_has_refreshed_wallet), data.today_has_refreshed_wallet ? null : this);
            // This row gets no listener and 0 as its background, so it only reports status, shown
            // in main_color while pending.
            task_6.init(5, R.mipmap.task_five_min, "连续使用时长达5分钟", "+" + data.candy_daily_use_more_than_5_min + "WT糖果", data.today_has_run_5_minutes ? "已完成" : "待完成", 0, data.today_has_run_5_minutes ? R.color.gray_text : R.color.main_color, null);

            task_7.init(6, R.mipmap.task_new_friend, "邀请一位新用户", "+" + data.candy_invite + "WT糖果(已邀请" + data.invite_count + "人)", "去邀请", getBg(false), R.color.black_text, this);
            task_8.init(7, R.mipmap.task_input_wallet, "钱包导入资产", "+" + data.candy_sync_wallet + "WT糖果(每日累计前5次)", "去导入", R.drawable.task_unfinish_shape, R.color.black_text, this);

            task_9.init(8, R.mipmap.task_register, "注册Want Token", "+" + data.candy_register + "WT糖果", "已完成", 0, R.color.gray_text, data.has_registere ? null : this);
            task_10.init(9, R.mipmap.task_newer, "完成任意课程", "+" + data.candy_finish_course + "WT糖果(仅限一次)", data.has_finished_course ? "已完成" : "去学习", getBg(data.has_finished_course), getTextColor(data.has_finished_course), data.has_finished_course ? null : this);

        }

    }

    /**
     * A null or empty rule list does nothing, and the exchange section stays hidden.
     */
    private void initExchange(List<TaskRuleBean> data) {
        if (data != null && data.size() != 0) {
            exchangeAdapter = new ExchangeAdapter(getSelf(), exchanges, new ExchangeAdapter.OnExchangeCoinListener() {
                @Override
                public void onExchangeCoin(int position, int rule_id) {
                    // The rule is read from data by row position, which lines up with the
                    // adapter's rows because exchanges was filled from this same list; the rule id
                    // comes from the tapped row itself.
                    dialog = new ExchangeCoinDialog(getSelf(), data.get(position).candy + "WT糖果兑换" + AppUtils.getInstance().formatBigDicmal(data.get(position).symbol_count, "#.####") + data.get(position).symbol + "币", new ExchangeCoinDialog.OnExchangeListener() {
                        @Override
                        public void onSure(String address) {
                            exchangeCoin(rule_id, address);
                        }
                    });
                    dialog.show();
                }
            });
            exchanges.addAll(data);
            lv_exchange.setAdapter(exchangeAdapter);
            findViewById(R.id.layout_exchange).setVisibility(View.VISIBLE);
        }
    }

    private void initRecords(List<GetCandyBean> data) {
        if (data != null) {
            // Page 1 replaces the list, so a reload after sign-in shows fresh records instead of
            // appending them to the old ones.
            if (page == 1)
                records.clear();
            records.addAll(data);
            // The adapter is built on the first load; later loads only notify it.
            if (adapter == null) {
                adapter = new TaskAdapter(getSelf(), records);
                lv_records.setAdapter(adapter);
            } else adapter.notifyDataSetChanged();

            findViewById(R.id.layout_records).setVisibility(View.VISIBLE);
        }
    }

    private void initStatus() {
        LoadUtil.getInstance().showDialog(getSupportFragmentManager());
        // The loading dialog stays up until one of the two callbacks closes it.
        RetrofitUtil.create().mission_status(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<MissionStatusResponse>>() {
            @Override
            public void onSuccess(Call<ResponseBase<MissionStatusResponse>> call, Response<ResponseBase<MissionStatusResponse>> response) {
                LoadUtil.getInstance().cancelDialog();
                // A body with null data is passed to onFail, so both paths close the dialog and
                // share BaseCallback's failure handling.
                if (response.body().data != null)
                    initTask(response.body().data);
                else onFail(call, null, response.body());
            }

            @Override
            public void onFail(Call<ResponseBase<MissionStatusResponse>> call, Throwable t, ResponseBase<MissionStatusResponse> data) {
                super.onFail(call, t, data);
                LoadUtil.getInstance().cancelDialog();
            }
        });
    }


    private void getRules() {
        RetrofitUtil.create().get_rules(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<List<TaskRuleBean>>>() {
            @Override
            public void onSuccess(Call<ResponseBase<List<TaskRuleBean>>> call, Response<ResponseBase<List<TaskRuleBean>>> response) {
                // Records load only after the rules arrive with data, so a failed rules call
                // leaves the record list unloaded too.
                if (response.body().data != null) {
                    initExchange(response.body().data);
                    getWater();
                }
            }
        });
    }

    private void getWater() {
        Map<String, Object> params = new HashMap<>();
        params.put("_page_num", page);
        RetrofitUtil.create().get_water(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<GetCandyBean>>>(false) {
            @Override
            public void onSuccess(Call<ResponseBase<ResponseListBase<GetCandyBean>>> call, Response<ResponseBase<ResponseListBase<GetCandyBean>>> response) {
                if (response.body().data != null) {
                    initRecords(response.body().data.list);
                    // The more row shows only while the server reports a next page.
                    layout_more.setVisibility(response.body().data.has_next_page ? View.VISIBLE : View.GONE);

                } else {
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<ResponseListBase<GetCandyBean>>> call, Throwable t, ResponseBase<ResponseListBase<GetCandyBean>> data) {
                super.onFail(call, t, data);
                // The more row asks for this page again on its next tap.
                if (page > 1) page--;
            }
        });
    }

    private void signIn() {
        RetrofitUtil.create().sign_in(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                WTApplication.getApp().operator_bury("sign");
                // Sign-in is marked done locally instead of fetching the status again. Page is
                // then reset to 1 so the reloaded records replace the list, the rows are redrawn
                // and the balance is refreshed.
                statusResponse.today_has_sign_in = true;
                page = 1;
                getWater();
                initTask(statusResponse);
                getWTUserInfo();
            }
        });
    }

    public void getWTUserInfo() {

        // Logged-out users skip the request, and the balance shown stays as it is.
        if (WTApplication.getApp().isLogin()) {
            RetrofitUtil.create().getInfo(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<WTUserInfoBean>>() {
                @Override
                public void onSuccess(Call<ResponseBase<WTUserInfoBean>> call, Response<ResponseBase<WTUserInfoBean>> response) {
                    if (response.body().data != null) {
                        // Updates the app-wide user info as well as the balance shown here.
                        WTApplication.getApp().userInfoBean = response.body().data;
                        tv_candy_num.setText("" + response.body().data.candy);


                    } else onFail(call, null, response.body());
                }
            });
        }

    }

    private void exchangeCoin(int rule_id, String address) {
        // Both callbacks close the loading indicator.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("exchange_rule_id", rule_id);
        params.put("addr", address);
        RetrofitUtil.create().exchange_submit(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                WTApplication.getApp().operator_bury("conversion_confirm");
                cancelLoading();
                // The dialog field holds the dialog from the last exchange tap; on success the
                // balance is refreshed and that dialog is told the exchange went through.
                if (dialog != null) {
                    getWTUserInfo();
                    dialog.commitSuccess();
                }

            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                cancelLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the SDK with the app-wide listener, so results of flows
        // started from this screen reach that shared listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, WTApplication.getApp().mUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, WTApplication.getApp().mUiListener);
            }
        }
    }
}
