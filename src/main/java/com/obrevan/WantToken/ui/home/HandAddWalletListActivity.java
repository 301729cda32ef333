/*
 * Lists the coins entered by hand for one wallet and opens InputFromHandActivity to add a new one
 * or edit an existing one. initView builds an anonymous adapter over coins. initData fetches the
 * wallet by source and address and refills that same list in place, so the adapter always sees the
 * current rows. onResume reloads only when the application-wide isNeedRefreshList flag is set.
 */
package com.obrevan.WantToken.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class HandAddWalletListActivity extends BaseActivity implements View.OnClickListener {
    private CustomeTitleBar title_bar;
    private ListView lv_wallet;
    private WTBaseAdapter<WalletBean.UserCoinListBean> adapter;
    /**
     * Created once and never replaced, only cleared and refilled, because the adapter keeps a
     * reference to this list.
     */
    private List<WalletBean.UserCoinListBean> coins = new ArrayList<>();
    private String address;
    /**
     * Holds -1 when the intent carried no source; init then finishes the screen.
     */
    private int source;

    public static void start(Context context, int source, String address) {
        Intent intent = new Intent(context, HandAddWalletListActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hand_add_wallet_list;
    }

    @Override
    public void init(Bundle bundle) {
        address = getIntent().getStringExtra("address");
        source = getIntent().getIntExtra("source", -1);
        if (source == -1) {
            ToastUtils.showToast("参数错误");
            finish();
        }
    }

    @Override
    public void initData() {
        // Success with null data empties the list instead of keeping stale rows.
        super.initData();
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("wallet_addr", address);
        RetrofitUtil.create().get_wallet(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<WalletBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<WalletBean>> call, Response<ResponseBase<WalletBean>> response) {
                if (response.body().data != null) {
                    coins.clear();
                    coins.addAll(response.body().data.getUser_coin_list());
                    adapter.notifyDataSetChanged();
                } else {
                    coins.clear();
                    adapter.notifyDataSetChanged();
                }
                cancelLoading();
            }

            @Override
            public void onFail(Call<ResponseBase<WalletBean>> call, Throwable t, ResponseBase<WalletBean> data) {
                super.onFail(call, t, data);
                cancelLoading();
                // Only a failure with code -6 also empties the list. Any other failure keeps the
                // rows already shown.
                if (data.code == -6) {
                    coins.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_add).setOnClickListener(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.init("手动添加");
        lv_wallet = findViewById(R.id.lv_wallet);
        adapter = new WTBaseAdapter<WalletBean.UserCoinListBean>(getSelf(), coins) {
            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                ViewHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(getSelf()).inflate(R.layout.item_hand_wallet, viewGroup, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The title is the amount with six decimals, then the symbol, then "≈", the
                // display currency's symbol and the worth. getCoinType() 0 picks worth, and any other value
                // picks worth_usdt. For example, an amount of 1.5 with symbol X starts as
                // "1.500000X ≈ ".
                holder.tv_hand_wallet_title.setText(AppUtils.getInstance().formatBigDicmal(getItem(i).getAmount(), "#0.000000") + getItem(i).getSymbol() + " ≈ " + AppUtils.getInstance().getCoinSymbol() + (AppUtils.getInstance().getCoinType() == 0 ? getItem(i).getWorth() : getItem(i).getWorth_usdt()));
                // Shows the symbol of the item's own cost currency, then the cost with two
                // decimals. For example, a cost of 3 shows as that symbol followed by "3.00".
                holder.tv_price.setText(AppUtils.getInstance().getCoinSymbol(getItem(i).cost_currency) + AppUtils.getInstance().formatBigDicmal(getItem(i).getCost(), "#0.00"));
                // cost_type 0 is labelled as unit price and any other value as total price.
                holder.tv_single.setText(getItem(i).cost_type == 0 ? "单价" : "总价");
                holder.tv_desc.setText(getItem(i).tips);
                // Editing passes the row's item and true. The add button passes null and false
                // instead.
                holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputFromHandActivity.start(getSelf(), getItem(i),true);
                    }
                });
                return view;
            }

            class ViewHolder {
                private TextView tv_desc;
                private TextView tv_hand_wallet_title;
                private TextView tv_price;
                private TextView tv_single;
                private TextView tv_edit;

                public ViewHolder(View view) {
                    tv_desc = view.findViewById(R.id.tv_desc);
                    tv_hand_wallet_title = view.findViewById(R.id.tv_hand_wallet_title);
                    tv_price = view.findViewById(R.id.tv_price);
                    tv_single = view.findViewById(R.id.tv_single);
                    tv_edit = view.findViewById(R.id.tv_edit);
                }
            }
        };
        lv_wallet.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                InputFromHandActivity.start(getSelf(),null,false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one set flag causes only one reload.
        if (WTApplication.getApp().isNeedRefreshList) {
            WTApplication.getApp().isNeedRefreshList = false;
            initData();
        }
    }
}
