/*
 * Lets the user add a coin holding by hand, or edit or delete an existing one, and sends each
 * action to the server. The static start method passes an edit flag and the holding. init reads
 * them, and initView then either prefills the form from that holding or leaves it blank for a new
 * entry. Every input edit runs afterTextChanged, which enables the confirm button only when an
 * amount and a coin name are present. Confirming calls addCoin or editCoin. The title bar's delete
 * action calls deleteWallet. Each request shows loading before it is queued and cancels loading in
 * its callbacks.
 */
package com.obrevan.WantToken.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.ui.home.custome.ChoiceCoinTypePop;
import com.obrevan.WantToken.ui.home.custome.InputNumEditText;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class InputFromHandActivity extends BaseActivity implements View.OnClickListener, InputNumEditText.NumTextWatcher {

    /**
     * In edit mode item must be non-null, because initView reads its fields without a check. item
     * is read back with getSerializableExtra, so its type has to travel as a Serializable extra.
     */
    public static void start(Context context, WalletBean.UserCoinListBean item, boolean isEdit) {
        Intent intent = new Intent(context, InputFromHandActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    private CustomeTitleBar title_bar;
    private TextView tv_choice_coin, tv_total, tv_single, tv_sure;
    private InputNumEditText et_input_num, et_cost;
    /**
     * True means the cost is per unit and is sent as cost_type 0. False means a total cost and is
     * sent as 1. The field starts false, so a new entry defaults to total.
     */
    public boolean isSingle;
    /**
     * Request code for the coin search screen, checked again in onActivityResult.
     */
    private static final int CHOICE_COIN_TYPE = 0X11;
    private TextView tv_coin_type;
    private TextView et_desc;
    private boolean isEdit;
    private WalletBean.UserCoinListBean item;

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_from_hand;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // isEdit and item are set here, and initView reads both, so this must run before initView.
        WTApplication.getApp().operator_bury("add_hand");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        item = (WalletBean.UserCoinListBean) getIntent().getSerializableExtra("item");
    }

    @Override
    public void initView() {
        et_cost = findViewById(R.id.et_cost);
        // This activity is the watcher for the cost field as well, but afterTextChanged never
        // reads the cost. Typing a cost only re-runs the check on amount and coin.
        et_cost.addTextChangedListener(this);
        // The second argument matches the decimal places used when prefilling: 2 for cost
        // ("#0.00") and 6 for amount ("#0.000000").
        et_cost.setNumFormat(8, 2);
        et_input_num = findViewById(R.id.et_input_num);
        et_input_num.addTextChangedListener(this);
        et_input_num.setNumFormat(11, 6);
        tv_choice_coin = findViewById(R.id.tv_choice_coin);
        // Watching the coin label means a coin picked on the search screen re-runs the button
        // check.
        tv_choice_coin.addTextChangedListener(this);
        tv_total = findViewById(R.id.tv_total);
        tv_single = findViewById(R.id.tv_single);
        tv_single.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        tv_sure = findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        findViewById(R.id.layout_choice_coin_type).setOnClickListener(this);
        et_desc = findViewById(R.id.et_desc);
        title_bar = findViewById(R.id.title_bar);
        tv_coin_type = findViewById(R.id.tv_coin_type);
        tv_coin_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChoiceCoinTypePop(getSelf(), new ChoiceCoinTypePop.OnChoiceListener() {
                    @Override
                    public void onChoice(String coinType) {
                        // Only the label text is stored. On confirm it is turned back into a
                        // currency code through getCoinType.
                        tv_coin_type.setText(coinType);
                    }
                }).showAtLocation((View) findViewById(R.id.layout_content), Gravity.BOTTOM, 0, 0);
            }
        });
        // Each prefill setText also fires afterTextChanged. The enabled state is still forced
        // further down so the saved values can always be resubmitted.
        if (isEdit) {
            tv_choice_coin.setText(item.getSymbol());
            et_input_num.setText(AppUtils.getInstance().formatBigDicmal(item.getAmount(), "#0.000000"));
            // getCoinTypeName turns the stored code into a label, and getCoinType reverses it on
            // confirm. Both must agree for a save to keep the same currency.
            tv_coin_type.setText(AppUtils.getInstance().getCoinTypeName(item.cost_currency));
            // cost_type 0 selects per unit, and any other value selects total. changeSelected also
            // sets isSingle, so the value sent on save matches.
            changeSelected(item.cost_type == 0);
            et_cost.setText(AppUtils.getInstance().formatBigDicmal(item.getCost(), "#0.00"));
            et_desc.setText(item.tips);
            title_bar.init("手动添加资产", "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getSelf())
                            .setTitle("提示")//设置对话框标题
                            .setMessage("您确定要删除吗？")//设置显示的内容
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    deleteWallet();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
            // The coin cannot be changed while editing. The arrow is hidden and the row stops
            // opening the search screen, because editCoin always sends the original item's symbol.
            findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.layout_choice_coin_type).setClickable(false);
            tv_sure.setEnabled(true);
        } else {
            title_bar.init("手动添加资产");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_total:
                // The assignment sets the field before the call, and changeSelected sets it again,
                // so both paths leave isSingle equal to the tab tapped.
                changeSelected(isSingle = false);
                break;
            case R.id.tv_single:
                changeSelected(isSingle = true);
                break;
            case R.id.layout_choice_coin_type:
                startActivityForResult(new Intent(getSelf(), SearchCoinActivity.class), CHOICE_COIN_TYPE);
                break;
            case R.id.tv_sure:
                if (isEdit) {
                    // In edit mode wallet_addr, symbol and source come from the original item, not
                    // the form. Note that the argument order differs from addCoin.
                    editCoin(item.getWallet_addr(), item.getSymbol(), item.getSource(), et_cost.getText().toString(),
                            isSingle ? 0 : 1, AppUtils.getInstance().getCoinType(tv_coin_type.getText().toString()),
                            et_desc.getText().toString(), et_input_num.getText().toString());
                } else {
                    // The symbol is the coin label text, filled only from the search screen's
                    // "coinName" result.
                    addCoin(tv_choice_coin.getText().toString(), et_input_num.getText().toString(),
                            AppUtils.getInstance().getCoinType(tv_coin_type.getText().toString()), isSingle ? 0 : 1,
                            et_cost.getText().toString(), et_desc.getText().toString());
                }
                break;
        }
    }

    /**
     * Styles the two tabs as mirror images: the selected one gets lable_shape and a fixed dark
     * green text, the other gets lable_shape1 and main_color.
     */
    private void changeSelected(boolean isSingle) {
        this.isSingle = isSingle;
        tv_single.setBackgroundResource(isSingle ? R.drawable.lable_shape : R.drawable.lable_shape1);
        tv_single.setTextColor(isSingle ? Color.parseColor("#005848") :
                getResources().getColor(R.color.main_color));
        tv_total.setBackgroundResource(isSingle ? R.drawable.lable_shape1 : R.drawable.lable_shape);
        tv_total.setTextColor(isSingle ? getResources().getColor(R.color.main_color) :
                Color.parseColor("#005848"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is only read when the result is RESULT_OK, so a cancelled search leaves the coin
        // label unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOICE_COIN_TYPE) {
            tv_choice_coin.setText(data.getStringExtra("coinName"));
            // The request is posted with a 100 ms delay rather than made directly, so the keyboard
            // is asked for after the returning activity has resumed, and the user can type the
            // amount at once.
            et_input_num.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) et_input_num.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_input_num, 0);
                }
            }, 100);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty or unparsable amount text leaves amount at 0, which disables the button. Only the
        // amount and the coin name gate saving; the cost is not checked.
        float amount = 0;
        // Example: "0.5" with coin "BTC" enables the button, while "abc" or "0" leaves it
        // disabled.
        try {
            amount = Float.parseFloat(et_input_num.getText().toString());
        } catch (Exception e) {

        }

        tv_sure.setEnabled(amount > 0 && tv_choice_coin.getText().toString().length() > 0);
    }

    private void addCoin(String symbol, String amount, int cost_currency, int cost_type, String cost, String tips) {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("symbol", symbol);
        map.put("amount", amount);
        // The currency, single/total choice and cost are sent only as a group, and only when a
        // cost was typed. With no cost, the currency picker and tabs have no effect.
        if (!TextUtils.isEmpty(cost)) {
            map.put("cost_currency", cost_currency);
            map.put("cost_type", cost_type);
            map.put("cost", cost);
        }
        // An empty note is left out of the request, unlike editCoin, which always sends tips.
        if (!TextUtils.isEmpty(tips)) {
            map.put("tips", tips);
        }
        RetrofitUtil.create().manual_add_coin(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                WTApplication.getApp().operator_bury("add_hand_confirm");
                cancelLoading();
                // Success moves on to the main screen with argument 0 and fires the
                // "add_hand_confirm" event.
                MainActivity.start(getSelf(), 0);
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase body) {
                super.onFail(call, t, body);
                cancelLoading();
            }
        });

    }

    /**
     * Cost, cost type, currency and tips are always sent, even as empty strings, so clearing a
     * field in the form clears it on the server.
     */
    private void editCoin(String wallet_addr, String symbol, int source, String cost, int cost_type, int cost_currency, String tips, String amount) {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("wallet_addr", wallet_addr);
        map.put("symbol", symbol);
        map.put("source", source);
        // amount is only sent for manually added coins
        if (source == 0) {
            map.put("amount", amount);
        }
        map.put("cost_currency", cost_currency);
        map.put("cost_type", cost_type);
        map.put("cost", cost);
        map.put("tips", tips);

        RetrofitUtil.create().edit_coin(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                ToastUtils.showToast("编辑成功");
                WTApplication.getApp().operator_bury("asset_edit_save");
                // Sets the app-wide isNeedRefreshList flag before closing, so code reading it can
                // tell the holdings changed.
                WTApplication.getApp().isNeedRefreshList = true;
                finish();
                cancelLoading();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase body) {
                super.onFail(call, t, body);
                cancelLoading();
            }
        });
    }

    /**
     * Only the wallet address identifies what is deleted. The symbol is not sent.
     */
    private void deleteWallet() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("wallet_addr", item.getWallet_addr());
        RetrofitUtil.create().del_wallet_or_coin(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                // Loading is closed through LoadUtil directly here, while the other requests use
                // cancelLoading.
                LoadUtil.getInstance().cancelDialog();
                WTApplication.getApp().isNeedRefreshList = true;
                ToastUtils.showToast("删除成功");
                finish();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase body) {
                super.onFail(call, t, body);
                LoadUtil.getInstance().cancelDialog();
            }
        });
    }
}
