/*
 * Shows the user's wallets as a list under a summary header of total worth, BTC value and 24-hour
 * earnings, loads that list from the server, and lets a pull-down gesture fetch it again. initView
 * wires up the pull-to-refresh layout, the list and the click targets. setFistVisibleHint does the
 * first load under a loading dialog, and onResume reloads while the page is visible or empties it
 * when logged out. Each successful response refills the shared wallets list handed to the adapter,
 * then initHeadData redraws the header from the first entry. The isHide flag masks every amount in
 * the header and, copied onto each bean, in the cards.
 */
package com.obrevan.WantToken.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseViewAdapter;
import com.obrevan.WantToken.ui.custome.ParallaxHeader;
import com.obrevan.WantToken.ui.custome.WTPtrFrameLayout;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.ui.home.custome.WalletView;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Passes an empty argument Bundle, since the fragment builds everything from the layout and
     * the network.
     */
    public static HomeFragment newInstance()
    {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_home;
    }

    /**
     * Each load path shows one of these two layouts and hides the other, depending on whether any
     * wallet data is available.
     */
    private View       layoutEmpty, layoutData;
    /**
     * The four decorative images that startAnim shifts as the header is pulled down.
     */
    private ImageView  iv_1, iv_2, iv_3, iv_4;
    private WTPtrFrameLayout ptr_layout;
    private ListView              lv_home;
    private WTBaseViewAdapter<WalletBean, WalletView> viewAdapter;
    private ImageView iv_day_result, iv_eye;
    private TextView  tv_day_result, tv_btc, tv_money, tv_rmb;

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        initDataLayout();
        initEmptyLayout();
    }

    /**
     * Started by the pull-to-refresh handler. isRefreshSuccess is cleared before the request and
     * set true in both callbacks, so from here it reads false until a response or failure arrives.
     */
    private void refreshData()
    {
        WTApplication.getApp().isRefreshSuccess = false;
        RetrofitUtil.create()
                .refresh_wallets(RetrofitUtil.buildBaseBody())
                .enqueue(new BaseCallback<ResponseBase<List<WalletBean>>>()
                {
                    @Override
                    public void onSuccess(Call<ResponseBase<List<WalletBean>>> call, Response<ResponseBase<List<WalletBean>>> response)
                    {
                        WTApplication.getApp().isRefreshSuccess = true;
                        LoadUtil.getInstance().cancelDialog();
                        ptr_layout.refreshComplete();
                        // A null or empty result keeps the old list and layout on screen, unlike
                        // getWallets, which switches to the empty layout.
                        if (response.body().data != null && response.body().data.size() > 0)
                        {
                            // Cleared and refilled in place because the adapter was built over
                            // this same list object; replacing the field would leave the adapter
                            // showing stale rows.
                            wallets.clear();
                            wallets.addAll(response.body().data);
                            initHeadData();
                            viewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(Call<ResponseBase<List<WalletBean>>> call, Throwable t, ResponseBase<List<WalletBean>> data)
                    {
                        super.onFail(call, t, data);
                        WTApplication.getApp().isRefreshSuccess = true;
                        // Only a 401 code clears the list and shows the empty layout; any other
                        // failure leaves the current data visible.
                        if (data != null && data.code == 401)
                        {
                            if (wallets != null)
                            {
                                wallets.clear();
                            }
                            layoutData.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        }
                        LoadUtil.getInstance().cancelDialog();
                        ptr_layout.refreshComplete();
                    }
                });
    }

    /**
     * Shared with the adapter; the header totals are always read from index 0.
     */
    private List<WalletBean> wallets = new ArrayList<>();

    /**
     * Unlike refreshData, passes false to BaseCallback and leaves isRefreshSuccess alone; both a
     * failure and an empty list end on the empty layout.
     */
    private void getWallets()
    {
        RetrofitUtil.create()
                .get_wallets(RetrofitUtil.buildBaseBody())
                .enqueue(new BaseCallback<ResponseBase<List<WalletBean>>>(false)
                {
                    @Override
                    public void onSuccess(Call<ResponseBase<List<WalletBean>>> call, Response<ResponseBase<List<WalletBean>>> response)
                    {
                        LoadUtil.getInstance().cancelDialog();
                        ptr_layout.refreshComplete();
                        if (response.body().data != null && response.body().data.size() > 0)
                        {
                            wallets.clear();
                            wallets.addAll(response.body().data);
                            initHeadData();
                            viewAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            layoutData.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(Call<ResponseBase<List<WalletBean>>> call, Throwable t, ResponseBase<List<WalletBean>> data)
                    {
                        super.onFail(call, t, data);
                        LoadUtil.getInstance().cancelDialog();
                        ptr_layout.refreshComplete();
                        layoutData.setVisibility(View.GONE);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // isNeedRefreshHome is a one-shot flag, cleared before redrawing, and the header and
            // cards are rebuilt from the list already held, with no network call.
            if (WTApplication.getApp().isNeedRefreshHome)
            {
                WTApplication.getApp().isNeedRefreshHome = false;
                // This can run before initView, when the views and the adapter do not exist yet;
                // the first load then draws them.
                if (viewAdapter != null)
                {
                    initHeadData();
                    viewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setFistVisibleHint()
    {
        super.setFistVisibleHint();
        // The dialog shown here is cancelled by whichever getWallets callback runs.
        LoadUtil.getInstance().showDialog(getChildFragmentManager());
        getWallets();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only the page the user is looking at reacts. When logged out, the list is cleared and
        // the empty layout shown without a request, and any loading dialog is dismissed; when
        // logged in, the wallets are fetched again.
        if (getUserVisibleHint())
        {
            if (!WTApplication.getApp().isLogin())
            {
                if (wallets != null)
                {
                    wallets.clear();
                }
                layoutData.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
                LoadUtil.getInstance().cancelDialog();
            }
            else
            {
                getWallets();
            }
        }
    }

    /**
     * Moves the four images left and down in proportion to the pull distance, each at its own
     * rate; at 100, iv_1 shifts by -30 on X and +30 on Y, and iv_3 by -25 and +50. Above 200 it
     * returns early, so the images keep their last offsets.
     */
    private void startAnim(float scale)
    {
        if (scale > 200f)
            return;
        Log.d("scale", "" + scale);
        iv_1.setTranslationX((float) (-scale * 0.5 * 0.6));
        iv_1.setTranslationY((float) (scale * 0.5 * 0.6));
        iv_2.setTranslationX((float) (-scale * 0.5 * 0.4));
        iv_2.setTranslationY((float) (scale * 0.5 * 0.6));
        iv_3.setTranslationX((float) (-scale * 0.5 * 0.5));
        iv_3.setTranslationY((float) (scale * 0.5));
        iv_4.setTranslationX((float) (-scale * 0.5 * 0.3));
        iv_4.setTranslationY((float) (scale * 0.5 * 0.6));

    }

    private void initDataLayout()
    {
        iv_1 = rootView.findViewById(R.id.iv_1);
        iv_2 = rootView.findViewById(R.id.iv_2);
        iv_3 = rootView.findViewById(R.id.iv_3);
        iv_4 = rootView.findViewById(R.id.iv_4);

        layoutData = rootView.findViewById(R.id.view_stub_data);
        ptr_layout = rootView.findViewById(R.id.layout_content);

        // The cast requires the layout to give ptr_layout a ParallaxHeader; its position callback
        // feeds the current Y offset into startAnim on each call.
        ParallaxHeader header = (ParallaxHeader) ptr_layout.getHeaderView();
        header.setUiPositionChange(new ParallaxHeader.OnUIPositionChange()
        {
            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator)
            {

                int mOffsetToRefresh = frame.getOffsetToRefresh();
                int currentPos = ptrIndicator.getCurrentPosY();
                int lastPos = ptrIndicator.getLastPosY();
                startAnim(ptrIndicator.getCurrentPosY());
                if (lastPos < mOffsetToRefresh && isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE)
                {
                    float scale = lastPos / Float.valueOf(mOffsetToRefresh);
                }

            }
        });

        ptr_layout.setTip("收益计算中...");
        // A pull starts refreshData only when checkContentCanBePulledDown finds that the content
        // cannot scroll further up.
        ptr_layout.setPtrHandler(new PtrDefaultHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        lv_home = rootView.findViewById(R.id.lv_home);
        // Header and footer are added before setAdapter, since older Android versions reject
        // addHeaderView on a ListView that already has an adapter.
        lv_home.addHeaderView(LayoutInflater.from(getContext())
                .inflate(R.layout.home_header, null));
        lv_home.addFooterView(LayoutInflater.from(getContext())
                .inflate(R.layout.home_footer, null));


        iv_day_result = rootView.findViewById(R.id.iv_day_result);
        tv_day_result = rootView.findViewById(R.id.tv_day_result);
        tv_btc = rootView.findViewById(R.id.tv_btc);
        tv_money = rootView.findViewById(R.id.tv_money);
        tv_rmb = rootView.findViewById(R.id.tv_rmb);

        rootView.findViewById(R.id.layout_add_wallet)
                .setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_wallet)
                .setOnClickListener(this);

        iv_eye = rootView.findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);

        // Built over the wallets list itself, with item_home_wallet as each row's layout; the
        // trailing braces create an anonymous subclass.
        viewAdapter = new WTBaseViewAdapter<WalletBean, WalletView>(getContext(), wallets, R.layout.item_home_wallet) {};

        lv_home.setAdapter(viewAdapter);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The add-wallet row and its icon share one handler and both open AddWalletActivity.
            case R.id.layout_add_wallet:
            case R.id.iv_add_wallet:
                startActivity(new Intent(getActivity(), AddWalletActivity.class));
                break;
            case R.id.iv_eye:
                toggleEye();
                break;
        }
    }

    private void initEmptyLayout()
    {
        layoutEmpty = rootView.findViewById(R.id.view_stub_empty);
        // The empty layout carries its own iv_back, which this page keeps hidden.
        layoutEmpty.findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    /**
     * Survives reloads, because initHeadData reads it again and copies it to every bean.
     */
    private boolean isHide = false;

    /**
     * Rewrites the header text directly instead of calling initHeadData, so the colour and arrow
     * set by the last load stay as they are. It reads wallets.get(0), so at least one wallet must
     * be loaded first. While hidden, tv_rmb and the arrow are gone and every amount turns into
     * asterisks.
     */
    private void toggleEye()
    {
        isHide = !isHide;
        tv_rmb.setVisibility(isHide ? View.GONE : View.VISIBLE);

        // A getCoinType of 0 selects total_worth; any other value selects total_worth_usdt. Both
        // are formatted with thousands grouping and no decimals.
        tv_money.setText(isHide ? "******" : AppUtils.getInstance().getCoinType() == 0 ? AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_worth(), "#,###,###,###,##0") : AppUtils.getInstance().formatBigDicmal
                (wallets.get(0).getTotal_worth_usdt(), "#,###,###,###,##0"));
        tv_btc.setText(isHide ? "******BTC" : AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_worth_btc(), "#0.000000") + "BTC");
        iv_day_result.setVisibility(isHide ? View.GONE : View.VISIBLE);
        // The percentage multiplies the 24h rate by 100 before formatting with two decimals; a
        // rate of 0.0512 becomes 5.12 and is shown after the earnings as (5.12%).
        tv_day_result.setText(isHide ? "******" : AppUtils.getInstance().getCoinType() == 0 ? AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_24h(), "0")
                + "(" + AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_rate_24h() .multiply(new BigDecimal(100)), "#0.00") + "%)" : AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_usdt_24h(), "0")
                + "(" +AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_rate_24h() .multiply(new BigDecimal(100)), "#0.00")+ "%)");

        for (WalletBean bean : wallets)
        {
            bean.isHide = isHide;
        }
        // The cards are redrawn once every bean carries the new flag.
        viewAdapter.notifyDataSetChanged();
    }

    private void initHeadData()
    {
        if (wallets != null && wallets.size() > 0)
        {
            layoutData.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            // The currency symbol is set even while amounts are hidden, so toggleEye only has to
            // make tv_rmb visible again.
            tv_rmb.setText(AppUtils.getInstance().getCoinSymbol());
            tv_btc.setText(isHide ? "******BTC" : AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_worth_btc(), "#0.000000") + "BTC");
            tv_money.setText(isHide ? "******" : AppUtils.getInstance().getCoinType() == 0 ? AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_worth(), "#,###,###,###,##0") : AppUtils.getInstance().formatBigDicmal
                    (wallets.get(0).getTotal_worth_usdt(), "#,###,###,###,##0"));
            // BigDecimal.compareTo returns -1, 0 or 1, so the three branches cover every sign: a
            // gain is green with the up arrow, a loss red with the down arrow, and zero white with
            // the image cleared by resource 0.
            int result = wallets.get(0).getTotal_earnings_24h().compareTo(BigDecimal.ZERO);
            if (result == 1)
            {
                tv_day_result.setTextColor(getResources().getColor(R.color.green));
                iv_day_result.setImageResource(R.mipmap.up);
            }
            else if (result == -1)
            {
                tv_day_result.setTextColor(getResources().getColor(R.color.red));
                iv_day_result.setImageResource(R.mipmap.down);
            }
            else
            {
                tv_day_result.setTextColor(getResources().getColor(R.color.white));
                iv_day_result.setImageResource(0);
            }
            // Uses the same 24h rate for both coin types; only the earnings amount switches
            // between the plain and the usdt field.
            tv_day_result.setText(isHide ? "******" :
                    (AppUtils.getInstance().getCoinType() == 0 ? AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_24h(), "0") :
                            AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_usdt_24h(), "0") )
                    + "(" + AppUtils.getInstance().formatBigDicmal(wallets.get(0).getTotal_earnings_rate_24h().multiply(new BigDecimal(100)), "#0.00") + "%)");
            // Fresh beans from the server carry isHide false, so the cards are masked again here.
            for (WalletBean bean : wallets)
            {
                bean.isHide = isHide;
            }
        }
        else
        {
            // Reached when the list is null or empty.
            layoutData.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }
}
