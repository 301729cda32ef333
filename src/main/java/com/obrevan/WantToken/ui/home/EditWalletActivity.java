/*
 * Loads one wallet from the server, shows its details and coin list, lets the user edit each
 * coin's cost, cost type and cost currency, and then saves or deletes the wallet. start() puts the
 * source and address into the intent. init reads them back, and initData posts them to get_wallet.
 * Returned data goes to initWallet, which fills the header views and builds an ItemAdapter over
 * the wallets list. The cost watcher writes edits straight into wallets, and the save button sends
 * that same list as coin_list through edit_wallet. Deleting asks for confirmation first, then
 * posts the intent's address to del_wallet_or_coin. Save and delete each close the screen when
 * they succeed.
 */
package com.obrevan.WantToken.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.custome.InnerListView;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.ui.home.custome.ChoiceCoinTypePop;
import com.obrevan.WantToken.ui.home.custome.InputNumEditText;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.ToastUtils;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class EditWalletActivity extends BaseActivity implements View.OnClickListener {
    private CustomeTitleBar titleBar;
    /**
     * Set only in initWallet, so it stays null until get_wallet returns data. updateWallet sends
     * it exactly as the rows have edited it.
     */
    private List<WalletBean.UserCoinListBean> wallets;
    private ItemAdapter adapter;
    private TextView tv_time;
    private TextView tv_address;
    private ImageView iv_icon;
    private TextView tv_wallet_name;
    private InnerListView lv_wallet;
    /**
     * Wallet address from the intent. It is used both to load the wallet and to delete it.
     */
    private String address;
    /**
     * Holds -1 when the intent carried no source; init treats that as an error.
     */
    private int source;

    /**
     * Both extras are read back in init. Leaving out source makes the screen show an error toast
     * and finish.
     */
    public static void start(Context context,int source, String address) {
        Intent intent = new Intent(context, EditWalletActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_wallet;
    }

    @Override
    public void init(Bundle bundle) {
        address = getIntent().getStringExtra("address");
        source = getIntent().getIntExtra("source", -1);
        if(source == -1){
            ToastUtils.showToast("参数错误");
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        LoadUtil.getInstance().showDialog(getSupportFragmentManager());
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("wallet_addr", address);
        RetrofitUtil.create().get_wallet(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<WalletBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<WalletBean>> call, Response<ResponseBase<WalletBean>> response) {
                // A body with null data is passed to onFail with no throwable, so the base failure
                // handling runs and the dialog is cancelled there. It is then cancelled again just
                // below.
                if (response.body().data != null) {
                    initWallet(response.body().data);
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

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        tv_time = findViewById(R.id.tv_time);
        tv_address = findViewById(R.id.tv_address);
        iv_icon = findViewById(R.id.iv_icon);
        tv_wallet_name = findViewById(R.id.tv_wallet_name);
        lv_wallet = findViewById(R.id.lv_wallet);
        // The save button goes to this activity's onClick, which sends the edited coin list.
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    private void initWallet(WalletBean walletBean) {
        // A null bean leaves every view unbound and wallets null.
        if (walletBean != null) {
            wallets = walletBean.getUser_coin_list();
            adapter = new ItemAdapter(getSelf(), wallets);
            lv_wallet.setAdapter(adapter);
            // The title shows the wallet name and a delete action. The action opens a confirm
            // dialog, and only its positive button calls deleteWallet.
            titleBar.init(walletBean.getWallet_name(),"删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getSelf()).setTitle("提示").setMessage("您确定要删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteWallet();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
            tv_wallet_name.setText(walletBean.getWallet_name());
            tv_time.setText("添加时间：" + walletBean.getCreate_time());
            ImageLoadUtil.loadImage(walletBean.getLogo_url(), R.color.transparent, iv_icon);
            // Addresses over 20 characters are shortened to their first and last 10 characters.
            // For example, a 42-character address is shown as 10 + "..." + 10 = 23 characters.
            // Shorter ones are shown whole.
            if (walletBean.getWallet_addr().length() > 20)
                tv_address.setText(walletBean.getWallet_addr().substring(0, 10) + "..." + walletBean.getWallet_addr().substring(walletBean.getWallet_addr().length() - 10));
            else
                tv_address.setText(walletBean.getWallet_addr());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                updateWallet();
                break;
        }
    }

    private void updateWallet() {
        // Sends the whole edited coin list. On success it shows a toast and finishes. On failure
        // the base handling runs first, then the loading indicator is hidden.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("coin_list", wallets);
        RetrofitUtil.create().edit_wallet(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                cancelLoading();
                ToastUtils.showToast("保存成功");
                finish();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                cancelLoading();
            }
        });
    }

    private void deleteWallet() {
        // Deletes by the address that came in the intent, not by the one in the loaded bean. It
        // finishes the screen only on success.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("wallet_addr", address);
        RetrofitUtil.create().del_wallet_or_coin(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                LoadUtil.getInstance().cancelDialog();
                ToastUtils.showToast("删除成功");
                finish();
            }

            @Override
            public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                super.onFail(call, t, data);
                LoadUtil.getInstance().cancelDialog();
            }
        });
    }

    /**
     * Binds one row per coin. A row's state lives on its item: cost_type from the two labels,
     * cost_currency from the popup, and cost from the text field. Changes to type and currency
     * call notifyDataSetChanged so every row redraws from the items.
     */
    class ItemAdapter extends WTBaseAdapter<WalletBean.UserCoinListBean> implements View.OnClickListener {
        /**
         * Holds the most recent popup; each tap on a row's currency area builds a new one.
         */
        ChoiceCoinTypePop choiceCoinTypePop;

        public ItemAdapter(Context context, List<WalletBean.UserCoinListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            Holder holder = null;
            // Inflates a row and its Holder only when no recycled view is offered. Otherwise it
            // reuses the Holder stored in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(getSelf()).inflate(R.layout.item_edit_wallet, viewGroup, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // A final copy so the listeners created below can reach this row's views.
            final Holder currentHolder = holder;
            // The position is stored in the tag so the click reads whichever position the row
            // shows at click time.
            holder.layout_choice_coin_type.setTag(i);
            holder.layout_choice_coin_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.getInstance().hideSoft(getSelf(),currentHolder.et_money);
                    // Hides the keyboard from the row's cost field before the currency popup opens
                    // over the window.
                    showChoiceCoinPop((int) view.getTag());
                }
            });
            holder.tv_coin_name.setText(getItem(i).getSymbol());
            holder.tv_coin_num.setText(AppUtils.getInstance().formatBigDicmal(getItem(i).getAmount(), "#0.000000"));
            holder.tv_coin_type.setText(AppUtils.getInstance().getCoinTypeName(getItem(i).cost_currency));
            // cost_type 0 highlights the single label and anything else highlights total. The two
            // labels always take opposite shapes and text colors.
            holder.tv_single.setBackgroundResource(getItem(i).cost_type == 0 ? R.drawable.lable_shape : R.drawable.lable_shape1);
            holder.tv_single.setTextColor(getItem(i).cost_type == 0 ? Color.parseColor("#005848") : getResources().getColor(R.color.main_color));
            holder.tv_total.setBackgroundResource(getItem(i).cost_type == 0 ? R.drawable.lable_shape1 : R.drawable.lable_shape);
            holder.tv_total.setTextColor(getItem(i).cost_type != 0 ? Color.parseColor("#005848") : getResources().getColor(R.color.main_color));
            holder.tv_single.setOnClickListener(this);
            holder.tv_single.setTag(i);
            holder.tv_total.setTag(i);
            holder.tv_total.setOnClickListener(this);
            holder.et_money.setTag(i);
            // A zero cost shows an empty field. Any other cost shows two decimals, for example
            // 12.5 shows as "12.50".
            holder.et_money.setText(getItem(i).getCost().compareTo(BigDecimal.ZERO) == 0 ? "" : AppUtils.getInstance().formatBigDicmal(getItem(i).getCost(), "#0.00"));
            holder.et_money.setNumFormat(8, 2);
            holder.et_money.addTextChangedListener(new InputNumEditText.NumTextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text that does not parse as a number, including an empty field, leaves the
                    // item's cost unchanged. The value passes through a double, so it carries only
                    // double precision. The row is read from the tag, as the row may be rebound to
                    // another position and keeps the watchers of its earlier binds.
                    try {
                    wallets.get((int) currentHolder.et_money.getTag()).setCost(BigDecimal.valueOf(Double.valueOf(editable.toString())));
                    } catch (Exception e) {
                    }
                }
            });
            return view;
        }


        /**
         * Caches a row's views so each inflated row looks them up only once.
         */
        class Holder {
            LinearLayout layout_choice_coin_type;
            InputNumEditText et_money;
            TextView tv_total;
            TextView tv_single;
            TextView tv_coin_type;
            TextView tv_coin_num;
            TextView tv_coin_name;

            public Holder(View view) {
                layout_choice_coin_type = view.findViewById(R.id.layout_choice_coin_type);
                tv_total = view.findViewById(R.id.tv_total);
                tv_single = view.findViewById(R.id.tv_single);
                et_money = view.findViewById(R.id.et_money);
                tv_coin_type = view.findViewById(R.id.tv_coin_type);
                tv_coin_num = view.findViewById(R.id.tv_coin_num);
                tv_coin_name = view.findViewById(R.id.tv_coin_name);
            }
        }

        /**
         * The chosen name is turned into a currency code by getCoinType and stored on the item at
         * the given position. The list is then redrawn so the row shows the new currency.
         */
        private void showChoiceCoinPop(final int position) {
            choiceCoinTypePop = new ChoiceCoinTypePop(getSelf(), new ChoiceCoinTypePop.OnChoiceListener() {
                @Override
                public void onChoice(String name) {
                    getItem(position).cost_currency = AppUtils.getInstance().getCoinType(name);
                    notifyDataSetChanged();
                }
            });
            choiceCoinTypePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            switch (view.getId()) {
                case R.id.tv_single:
                    getItem(position).cost_type = 0;
                    break;
                case R.id.tv_total:
                    getItem(position).cost_type = 1;
                    break;
            }
            notifyDataSetChanged();
        }
    }
}
