/*
 * Lists the user's exchange records in a LoadMoreListView, one server page at a time. initData
 * shows the loading view and requests page 1, and onLoadMore advances page before requesting
 * again. A successful reply appends its water list to records, which the adapter shows in place,
 * and tells the list whether more pages exist. A reply that fails or has no data steps page back
 * and reports the failure to the list. checkEmpty swaps the list for the empty layout whenever
 * records is empty.
 */
package com.obrevan.WantToken.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.custome.LoadMoreListView;
import com.obrevan.WantToken.ui.my.bean.ExChangeRecordsBase;
import com.obrevan.WantToken.ui.my.bean.ExchangeRecordsBean;
import com.obrevan.WantToken.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * "兑换记录": the user's candy-to-coin exchanges, a page at a time (get_exchange_records).
 */
public class ExchangeRecordsActivity extends BaseActivity implements LoadMoreListView.OnLoadListener {
    private LoadMoreListView lv_records;
    private View layout_empty;
    private WTBaseAdapter<ExchangeRecordsBean> adapter;
    /**
     * Backing list shared with the adapter; it is cleared only when page 1 arrives and appended to
     * otherwise.
     */
    private List<ExchangeRecordsBean> records = new ArrayList<>();
    /**
     * 1-based number of the page last requested, sent as _page_num.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_records;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        CustomeTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.init("兑换记录");
        layout_empty = findViewById(R.id.layout_empty);
        lv_records = findViewById(R.id.lv_records);
        adapter = new WTBaseAdapter<ExchangeRecordsBean>(getSelf(), records) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_exchange_record, viewGroup, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                ExchangeRecordsBean bean = getItem(i);
                // The coin amount is formatted with the #0.###### pattern, and the coin symbol
                // follows it.
                holder.tv_coin_num.setText(AppUtils.getInstance().formatBigDicmal(bean.symbol_count, "#0.######") + bean.symbol);
                // The candy is shown with a minus sign, as a deduction.
                holder.tv_candy_num.setText("-" + bean.candy + "WT糖果");
                holder.tv_address.setText(bean.addr);
                holder.tv_time.setText(bean.create_time);
                holder.tv_status.setText(getStatusText(bean.status));
                return view;
            }

            class ViewHolder {
                private TextView tv_coin_num, tv_candy_num, tv_address, tv_time, tv_status;

                ViewHolder(View v) {
                    tv_coin_num = v.findViewById(R.id.tv_coin_num);
                    tv_candy_num = v.findViewById(R.id.tv_candy_num);
                    tv_address = v.findViewById(R.id.tv_address);
                    tv_time = v.findViewById(R.id.tv_time);
                    tv_status = v.findViewById(R.id.tv_status);
                }
            }
        };
        lv_records.setAdapter(adapter);
        lv_records.setListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        showLoading();
        getRecords();
    }

    /**
     * 0 waits for the payout, 1 is paid out, anything else failed.
     */
    private String getStatusText(int status) {
        switch (status) {
            case 0:
                return "处理中";
            case 1:
                return "已完成";
            default:
                return "失败";
        }
    }

    private void getRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("_page_num", page);
        RetrofitUtil.create().get_exchange_records(RetrofitUtil.buildBody(params))
                .enqueue(new BaseCallback<ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>>> call, Response<ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>>> response) {
                        cancelLoading();
                        ExChangeRecordsBase<ExchangeRecordsBean> data = response.body().data;
                        // A reply without data or without a water list takes the failure path, so
                        // page is stepped back as well.
                        if (data == null || data.water == null) {
                            onFail(call, null, response.body());
                            return;
                        }
                        // Page 1 replaces the list. If it is also the last page, onFirtNoMore is
                        // used; a later last page is reported with onLoadEnd instead.
                        if (page == 1) {
                            records.clear();
                            if (!data.has_next_page) lv_records.onFirtNoMore();
                        } else if (!data.has_next_page) {
                            lv_records.onLoadEnd();
                        }
                        // Appended after any clear, so page 1 holds exactly the first page's
                        // records.
                        records.addAll(data.water);
                        adapter.notifyDataSetChanged();
                        checkEmpty();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>>> call, Throwable t, ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>> data) {
                        super.onFail(call, t, data);
                        cancelLoading();
                        // The page was not loaded, so a retry asks for it again.
                        if (page > 1) page--;
                        // Reports the failed load to the list's load-more footer.
                        lv_records.onLoadFail();
                        // Also checked on failure, so a first page that fails leaves the empty
                        // layout showing instead of a blank list.
                        checkEmpty();
                    }
                });
    }

    private void checkEmpty() {
        // The empty layout and the list always take opposite visibilities.
        layout_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        lv_records.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request. The failure path steps it back: if page 3 fails, page
        // returns to 2, so the next load asks for 3 again.
        page++;
        getRecords();
    }
}
