/*
 * A custom Android view that shows one wallet card: its logo, name and total value (masked when
 * hidden), plus a nested list with one row per coin holding. Tapping refresh posts a sync request,
 * keeps the returned task id in `taskId`, and polls the task every 3 seconds through `handler`
 * until it reports 100% or status 1. On completion it shows a success GIF, refetches the wallet
 * through `initData()`, and redraws the card through `initData(WalletBean)`. The menu icon opens
 * one of two screens, chosen by the wallet's source. `walletBean` must be set by a non-null bind
 * before either icon uses it.
 */
package com.obrevan.WantToken.ui.home.custome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseView;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.InnerListView;
import com.obrevan.WantToken.ui.home.EditWalletActivity;
import com.obrevan.WantToken.ui.home.HandAddWalletListActivity;
import com.obrevan.WantToken.ui.home.bean.InputPrcentBean;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class WalletView extends BaseView<WalletBean> implements View.OnClickListener {
    private LinearLayout layout_loading;
    private TextView tv_progress;
    private ImageView iv_loading;
    private ImageView iv_icon;
    private TextView tv_wallet_name;
    private TextView tv_money;
    private InnerListView lv_wallet;
    private ImageView iv_menu;
    private ImageView iv_refresh;
    /**
     * Last non-null bean passed to `initData(WalletBean)`. `onClick` and `initData()` read its
     * address and source. It stays null until the first bind.
     */
    private WalletBean walletBean;

    public WalletView(Context context) {
        super(context);
    }

    public WalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaced on every bind, so the nested list always shows the latest bean's coin list.
     */
    private WalletChildAdapter adapter;

    @Override
    public void initView() {
        // Inflates the layout with this view as its parent, so every later `findViewById`
        // resolves. The fields set here must exist before `initData(WalletBean)`, which
        // dereferences them.
        inflate(getContext(), R.layout.view_home_wallet, this);
        layout_loading = findViewById(R.id.layout_loading);
        tv_progress = findViewById(R.id.tv_progress);
        iv_loading = findViewById(R.id.iv_loading);
        iv_icon = findViewById(R.id.iv_icon);
        tv_wallet_name = findViewById(R.id.tv_wallet_name);
        tv_money = findViewById(R.id.tv_money);
        lv_wallet = findViewById(R.id.lv_wallet);
        iv_menu = findViewById(R.id.iv_menu);
        iv_refresh = findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
    }

    @Override
    public void initData(WalletBean walletBean) {
        // A null bean is ignored and the card keeps its previous content.
        if (walletBean != null) {
            this.walletBean = walletBean;
            // The refresh icon stays hidden while a sync is in progress, because the overlay's
            // delayed runnable shows it again. When no sync is running, the icon appears only for
            // sources other than 0.
            if (layout_loading.getVisibility() == View.VISIBLE) {
                iv_refresh.setVisibility(View.GONE);
            } else {
                iv_refresh.setVisibility(walletBean.getSource() != 0 ? View.VISIBLE : View.GONE);
            }
            ImageLoadUtil.loadImage(walletBean.getLogo_url(), R.color.transparent, iv_icon);
            // Source 0 gets a fixed label in place of the wallet's own name.
            tv_wallet_name.setText(walletBean.getSource() == 0 ? "手动添加钱包" : walletBean.getWallet_name());
            // `getCoinType()` 0 selects `wallet_worth`, and any other value selects
            // `wallet_worth_usdt`. The symbol comes from the same global setting.
            tv_money.setText(walletBean.isHide ? "******" :
                    AppUtils.getInstance().getCoinSymbol() +
                            AppUtils.getInstance().formatBigDicmal(AppUtils.getInstance().getCoinType() == 0 ? walletBean.getWallet_worth() :
                                    walletBean.getWallet_worth_usdt(), "#"));
            adapter = new WalletChildAdapter(getContext(), walletBean.getUser_coin_list());
            lv_wallet.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The sync request is only enqueued here, so its callback always runs after the
            // loading overlay below is shown and its text reset to 0%.
            case R.id.iv_refresh:
                input(walletBean.getWallet_addr());
                iv_refresh.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
                tv_progress.setText("0%");
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_loading.getLayoutParams();
                // Moves the progress GIF up by 2 dp. The success GIF later uses -6 dp, so each
                // refresh must set the margin again.
                layoutParams.topMargin = AppUtils.getInstance().dp2px(getContext(), -2);
                iv_loading.setLayoutParams(layoutParams);
                Glide.with(getContext()).asGif().load(R.drawable.loading).into(iv_loading);
                break;
            case R.id.iv_menu:
                // The menu does nothing until a wallet is bound and while the app-level refresh
                // flag is false.
                if (walletBean == null || !WTApplication.getApp().isRefreshSuccess) {
                    return;
                }
                // Source 1 opens the edit screen; every other source opens the hand-added wallet
                // list.
                if (walletBean.getSource() == 1)
                    EditWalletActivity.start(getContext(), walletBean.getSource(), walletBean.getWallet_addr());
                else
                    HandAddWalletListActivity.start(getContext(), walletBean.getSource(), walletBean.getWallet_addr());
                break;
        }
    }

    /**
     * Posts the address with `_refresh` set to 1. It reads `task_id` from the JSON text of the
     * response data and stores it in `taskId` before starting the first poll. A missing key gives
     * 0 through `optInt`.
     */
    private void input(String address) {
        Map<String, Object> map = new HashMap<>();
        map.put("wallet_addr", address);
        map.put("_refresh", 1);
        RetrofitUtil.create().sync_wallet(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                if (response.body().data != null) {
                    String json = response.body().data.toString();
                    try {
                        JSONObject object = new JSONObject(json);
                        taskId = object.optInt("task_id");
                        getProgress(taskId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response without data goes through `onFail`, which hides the overlay and
                    // brings back the refresh icon.
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                layout_loading.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shared by `input`'s callback and `handler`. Each poll reads this field, not anything carried
     * in the message.
     */
    int taskId;

    // Polls the sync task progress again when a delayed message arrives
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each delivered message triggers exactly one poll; the message's contents are
            // ignored.
            getProgress(taskId);
            // Returning false lets the Handler also run its own `handleMessage`, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * Sends the task id and the app's user id to `poll_task`. It either schedules the next poll or
     * finishes the sync.
     */
    private void getProgress(int task_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("user_id", WTApplication.getApp().getUserId_2());
        RetrofitUtil.create().poll_task(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase<InputPrcentBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<InputPrcentBean>> call, Response<ResponseBase<InputPrcentBean>> response) {
                if (response.body().data != null) {
                    tv_progress.setText(response.body().data.percentage + "%");
                    // Polling continues only while both conditions hold. For example, 40% with
                    // status 0 schedules message 1 for 3000 ms later, which calls this method
                    // again. 100%, or status 1 at any percentage, stops polling.
                    if (response.body().data.percentage < 100 && response.body().data.status != 1) {
                        handler.sendEmptyMessageDelayed(1, 3000);
                    } else {
                        // Drops any poll still queued so that no extra request follows completion.
                        handler.removeMessages(1);
                        // Overrides the reported percentage, so a task that ends through status 1
                        // below 100 still reads 100%.
                        tv_progress.setText("100%");
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_loading.getLayoutParams();
                        layoutParams.topMargin = AppUtils.getInstance().dp2px(getContext(), -6);
                        iv_loading.setLayoutParams(layoutParams);
                        Glide.with(getContext()).asGif().load(R.drawable.refresh_success).into(iv_loading);
                        // The success GIF stays visible for 3 seconds before the overlay hides and
                        // refresh returns. Meanwhile the rebind from `initData()` sees the overlay
                        // visible and keeps the refresh icon hidden.
                        tv_progress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout_loading.setVisibility(View.GONE);
                                iv_refresh.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                        // Refetches the wallet so the card shows the synced balances.
                        initData();
                    }
                } else {
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<InputPrcentBean>> call, Throwable t, ResponseBase<InputPrcentBean> data) {
                super.onFail(call, t, data);
                layout_loading.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the current wallet by source and address and redraws the card with the result. It
     * needs `walletBean` to be non-null. Both paths close the shared loading dialog; on empty data
     * it is cancelled once inside `onFail` and again on the next line.
     */
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("source", walletBean.getSource());
        map.put("wallet_addr", walletBean.getWallet_addr());
        RetrofitUtil.create().get_wallet(RetrofitUtil.buildBody(map))
                .enqueue(new BaseCallback<ResponseBase<WalletBean>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<WalletBean>> call, Response<ResponseBase<WalletBean>> response) {
                        if (response.body().data != null) {
                            initData(response.body().data);
                        } else {
                            onFail(call, null, response.body());
                        }
                        LoadUtil.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<WalletBean>> call, Throwable t, ResponseBase<WalletBean> data) {
                        super.onFail(call, t, data);
                        LoadUtil.getInstance().cancelDialog();
                    }
                });
    }

    /**
     * Formats one row per coin holding, with amounts, worth, price, cost and the 24h change.
     */
    class WalletChildAdapter extends WTBaseAdapter<WalletBean.UserCoinListBean> {

        public WalletChildAdapter(Context context, List<WalletBean.UserCoinListBean> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its `Holder`
            // travels in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletView.this.getContext()).inflate(R.layout.item_home_wallet_child, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_coin_name.setText(getItem(position).getSymbol());
            // `compareTo == 1` means strictly greater. So 250000 is shown divided by 10^4 with the
            // 万 suffix, while exactly 10000 falls through to the plain format. Dividing by 10^8 or
            // 10^4 always terminates, so `divide` without a rounding mode does not throw.
            if (getItem(position).getAmount().compareTo(new BigDecimal(100000000)) == 1) {
                holder.tv_coin_num.setText(AppUtils.getInstance().formatBigDicmal(getItem(position).getAmount().divide(new BigDecimal(100000000)), "#0.00") + "亿");
            } else if (getItem(position).getAmount().compareTo(new BigDecimal(10000)) == 1) {
                holder.tv_coin_num.setText(AppUtils.getInstance().formatBigDicmal(getItem(position).getAmount().divide(new BigDecimal(10000)), "#0.00") + "万");
            } else {
                holder.tv_coin_num.setText(AppUtils.getInstance().formatBigDicmal(getItem(position).getAmount(), "#0.######"));
            }
            // The same global coin type used for the header chooses between the two worth fields
            // here.
            BigDecimal worth = AppUtils.getInstance().getCoinType() == 0 ? getItem(position).getWorth() : getItem(position).getWorth_usdt();
            if (worth.compareTo(new BigDecimal(100000000)) == 1) {
                holder.tv_coin_price.setText(AppUtils.getInstance().getCoinSymbol() + AppUtils.getInstance().formatBigDicmal(worth.divide(new BigDecimal(100000000)), "#0.00") + "亿");
            } else if (worth.compareTo(new BigDecimal(10000)) == 1) {
                holder.tv_coin_price.setText(AppUtils.getInstance().getCoinSymbol() + AppUtils.getInstance().formatBigDicmal(worth.divide(new BigDecimal(10000)), "#0.00") + "万");
            } else {
                holder.tv_coin_price.setText(AppUtils.getInstance().getCoinSymbol() + AppUtils.getInstance().formatBigDicmal(worth, "#0.00"));
            }
            // A null price in the selected currency is shown as "0.00" after the symbol.
            String currentPrice = AppUtils.getInstance().getCoinSymbol() + (AppUtils.getInstance().getCoinType() == 0
                    ? (getItem(position).getCurrent_price() == null ? "0.00" : getItem(position).getCurrent_price())
                    : (getItem(position).getCurrent_price_usdt() == null ? "0.00" : getItem(position).getCurrent_price_usdt()));
            holder.tv_current_price.setText(currentPrice);
            // A null cost counts as zero. The cost's symbol comes from the item's `cost_currency`,
            // not from the global coin type.
            BigDecimal cost = getItem(position).getCost() == null ? new BigDecimal(0) : getItem(position).getCost();
            String costText = AppUtils.getInstance().formatBigDicmal(cost, "#0.00");
            if (cost.compareTo(new BigDecimal(100000000)) == 1) {
                costText = AppUtils.getInstance().formatBigDicmal(cost.divide(new BigDecimal(100000000)), "#0.00") + "亿";
            } else if (cost.compareTo(new BigDecimal(10000)) == 1) {
                costText = AppUtils.getInstance().formatBigDicmal(cost.divide(new BigDecimal(10000)), "#0.00") + "万";
            }
            holder.tv_init_price.setText(AppUtils.getInstance().getCoinSymbol(getItem(position).cost_currency) + costText);


            // When the 24h rate is null, both 24h views are cleared; a reused row would otherwise
            // keep another coin's.
            if (getItem(position).getEarnings_rate_24h() != null) {
                // A null 24h earning in the selected currency counts as zero.
                BigDecimal earnings = AppUtils.getInstance().getCoinType() == 0 ? getItem(position).getEarnings_24h() == null ? new BigDecimal(0) : getItem(position).getEarnings_24h() : getItem(position).getEarnings_usdt_24h() == null ? new BigDecimal(0) : getItem(position).getEarnings_usdt_24h();
                String money = AppUtils.getInstance().formatBigDicmal(earnings, "#0.00");
                // Unlike the other values, earnings also check negative bounds, so a large loss
                // such as -25000 is shown divided by 10^4 with 万.
                if (earnings.compareTo(new BigDecimal(100000000)) == 1 || earnings.compareTo(new BigDecimal(-100000000)) == -1) {
                    money = AppUtils.getInstance().formatBigDicmal(earnings.divide(new BigDecimal(100000000)), "#0.00") + "亿";
                } else if (earnings.compareTo(new BigDecimal(10000)) == 1 || earnings.compareTo(new BigDecimal(-10000)) == -1) {
                    money = AppUtils.getInstance().formatBigDicmal(earnings.divide(new BigDecimal(10000)), "#0.00") + "万";
                }
                // The sign of the 24h rate, not of the earnings, picks the color and arrow.
                // Positive gets a "+" prefix and green, negative gets red, and zero gets white
                // with no arrow.
                if (getItem(position).getEarnings_rate_24h().compareTo(BigDecimal.ZERO) == 1) {
                    holder.tv_day_money.setText("+  " + money);
                    holder.tv_day_money.setTextColor(getResources().getColor(R.color.green));
                    holder.tv_day_percent.setTextColor(getResources().getColor(R.color.green));
                    holder.tv_day_percent.setText("↑" + AppUtils.getInstance().formatBigDicmal(getItem(position).getEarnings_rate_24h(), "#0.00") + "%");
                } else if (getItem(position).getEarnings_rate_24h().compareTo(BigDecimal.ZERO) == -1) {
                    holder.tv_day_money.setText("  " + money);
                    holder.tv_day_money.setTextColor(getResources().getColor(R.color.red));
                    holder.tv_day_percent.setTextColor(getResources().getColor(R.color.red));
                    holder.tv_day_percent.setText("↓" + AppUtils.getInstance().formatBigDicmal(getItem(position).getEarnings_rate_24h(), "#0.00") + "%");
                } else {
                    holder.tv_day_money.setText(money);
                    holder.tv_day_money.setTextColor(getResources().getColor(R.color.white));
                    holder.tv_day_percent.setTextColor(getResources().getColor(R.color.white));
                    holder.tv_day_percent.setText(AppUtils.getInstance().formatBigDicmal(getItem(position).getEarnings_rate_24h(), "#0.00") + "%");
                }
            } else {
                holder.tv_day_money.setText("");
                holder.tv_day_percent.setText("");
            }
            return convertView;
        }

        /**
         * Caches the row's seven TextViews so that recycled rows skip `findViewById`.
         */
        class Holder {

            private TextView tv_coin_name;
            private TextView tv_coin_num;
            private TextView tv_coin_price;
            private TextView tv_current_price;
            private TextView tv_init_price;
            private TextView tv_day_money;
            private TextView tv_day_percent;

            public Holder(View view) {
                tv_coin_name = view.findViewById(R.id.tv_coin_name);
                tv_coin_num = view.findViewById(R.id.tv_coin_num);
                tv_coin_price = view.findViewById(R.id.tv_coin_price);
                tv_current_price = view.findViewById(R.id.tv_current_price);
                tv_init_price = view.findViewById(R.id.tv_init_price);
                tv_day_money = view.findViewById(R.id.tv_day_money);
                tv_day_percent = view.findViewById(R.id.tv_day_percent);
            }
        }
    }
}
