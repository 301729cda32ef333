/*
 * Lets the user pick a coin symbol, either by typing and choosing from server search results or by
 * tapping a recent search, and returns it to the caller as the "coinName" extra with RESULT_OK.
 * Recent searches are read from ACache as JSON in init and shown as tags in flow_layout by
 * initView. They are kept with the latest pick first and written back, cut to ten entries, in
 * onDestroy. Every text change calls search_coins. A reply with data swaps the tag area for the
 * result list, while an empty field, a reply without data, or a failure shows the tags again.
 */
package com.obrevan.WantToken.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.home.bean.SearchCoinBean;
import com.obrevan.WantToken.utils.ACache;
import com.obrevan.WantToken.utils.AppUtils;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SearchCoinActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_search_result;
    private WTBaseAdapter<SearchCoinBean> adapter;
    /**
     * Backing list handed to the adapter; new results replace its contents through
     * adapter.getList.
     */
    private List<SearchCoinBean> coinBeans = new ArrayList<>();
    private FlowLayout flow_layout;
    private EditText et_search;
    private ImageView iv_clear;
    /**
     * Recent symbols with the latest pick at index 0; the same list feeds the tags and is saved in
     * onDestroy.
     */
    private List<String> historySearch;
    /**
     * Holds only the last tag built; each tag's click handler reads the symbol from the clicked
     * view's tag instead of this field.
     */
    private TextView tvTab;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_coin;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Starts empty, so a first launch with nothing cached shows no tags and picks can still be
        // added.
        historySearch = new ArrayList<>();
        String info = ACache.get(getSelf()).getAsString("history_search");
        if (!TextUtils.isEmpty(info)) {
            // The cached value is a JSON array of strings in the form onDestroy writes.
            historySearch = new Gson().fromJson(info, new TypeToken<List<String>>() {
            }.getType());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is written for an empty list, so whatever was cached before stays.
        if (historySearch != null && historySearch.size() > 0) {
            if (historySearch.size() > 10) {
                // subList keeps the first ten, which are the newest because picks go in at index
                // 0: with 12 entries, entries 0 to 9 are saved and the two oldest are dropped.
                historySearch = historySearch.subList(0, 10);
            }
            ACache.get(getSelf()).put("history_search", new Gson().toJson(historySearch));
        }

    }

    @Override
    public void initView() {
        iv_clear = findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        flow_layout = findViewById(R.id.flow_layout);
        et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the field has text.
                iv_clear.setVisibility(editable.toString().length() > 0 ? View.VISIBLE : View.GONE);
                if (editable.toString().length() > 0) {
                    // A request goes out on every edit, so several can be in flight at once;
                    // onSuccess and onFail ignore answers for text that is no longer in the field.
                    searchCoinList(editable.toString());
                } else {
                    // An empty field hides the results and shows the tip and history tags again.
                    lv_search_result.setVisibility(View.GONE);
                    findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                    flow_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        lv_search_result = findViewById(R.id.lv_search_result);
        lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Removing before inserting keeps each symbol once: with history [BTC, ETH, EOS],
                // picking ETH gives [ETH, BTC, EOS].
                if (historySearch.contains(adapter.getItem(i).symbol)) {
                    historySearch.remove(adapter.getItem(i).symbol);
                }
                historySearch.add(0, adapter.getItem(i).symbol);
                // The launching intent is reused as the result, so any extras it already carried
                // go back along with coinName.
                Intent intent = getIntent();
                intent.putExtra("coinName", adapter.getItem(i).symbol);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter = new WTBaseAdapter<SearchCoinBean>(getSelf(), coinBeans) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder vh;
                if (view == null) {
                    view = LayoutInflater.from(getSelf()).inflate(R.layout.item_search_result, viewGroup, false);
                    vh = new ViewHolder(view);
                    view.setTag(vh);
                } else {
                    vh = (ViewHolder) view.getTag();
                }

                // Row text is the symbol and the English name joined by a dash.
                vh.textView.setText(adapter.getItem(i).symbol + "—" + adapter.getItem(i).name_en);
                return view;
            }

            class ViewHolder {
                TextView textView;

                public ViewHolder(View v) {
                    textView = v.findViewById(R.id.tv_search_result);
                }
            }
        };
        lv_search_result.setAdapter(adapter);

        initFlowLayout();

    }

    private void initFlowLayout() {
        // One layout params object is shared by every tag, giving each a 10 dp right margin and a
        // 5 dp top margin.
        ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.rightMargin = AppUtils.getInstance().dp2px(getSelf(), 10);
        lps.topMargin = AppUtils.getInstance().dp2px(getSelf(), 5);
        // Tags are built once, in history order, so picks made while the screen is open do not
        // reorder them on screen.
        for (int i = 0; i < historySearch.size(); i++) {
            tvTab = new TextView(getSelf());
            tvTab.setText(historySearch.get(i));
            tvTab.setTag(historySearch.get(i));
            tvTab.setTextColor(getResources().getColor(R.color.gray_text1));
            tvTab.setBackgroundResource(R.drawable.search_item_bg);
            tvTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same move-to-front as picking a search result.
                    if (historySearch.contains(view.getTag().toString())) {
                        historySearch.remove(view.getTag().toString());
                    }
                    historySearch.add(0, view.getTag().toString());
                    Intent intent = getIntent();
                    intent.putExtra("coinName", view.getTag().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            tvTab.setLayoutParams(lps);
            flow_layout.addView(tvTab);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged with an empty value, which brings back
                // the tags.
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;

        }
    }

    private void searchCoinList(String coinName) {
        Map<String, Object> params = new HashMap<>();
        // The symbol is sent exactly as typed, with no trimming or change of case.
        params.put("symbol", coinName);
        RetrofitUtil.create().search_coins(RetrofitUtil.buildBody(params))
                .enqueue(new BaseCallback<ResponseBase<List<SearchCoinBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<List<SearchCoinBean>>> call, Response<ResponseBase<List<SearchCoinBean>>> response) {
                        // An answer for text no longer in the field is dropped: a later search or
                        // the cleared field has replaced it.
                        if (!coinName.equals(et_search.getText().toString())) return;
                        if (response.body().data != null) {
                            // Clearing before adding replaces the earlier results instead of
                            // appending to them; an empty list still hides the tip and the tags.
                            adapter.getList().clear();
                            adapter.addAllItem(response.body().data);
                            lv_search_result.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_tip).setVisibility(View.GONE);
                            flow_layout.setVisibility(View.GONE);

                        } else {
                            // A reply without data falls back to the tip and history view.
                            lv_search_result.setVisibility(View.GONE);
                            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                            flow_layout.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onFail(Call<ResponseBase<List<SearchCoinBean>>> call, Throwable t, ResponseBase<List<SearchCoinBean>> data) {
                        super.onFail(call, t, data);
                        // Same check as in onSuccess, made after super.onFail has already run for
                        // every failure.
                        if (!coinName.equals(et_search.getText().toString())) return;
                        lv_search_result.setVisibility(View.GONE);
                        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                        flow_layout.setVisibility(View.VISIBLE);
                    }
                });
    }

}
