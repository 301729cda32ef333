/*
 * Draws the profile tab. Each refresh redraws the currency labels, then shows either the
 * logged-out placeholder, or the cached userInfoBean followed by a fresh getInfo result that also
 * replaces the cache. Refresh runs from onResume when the tab is visible, and from
 * setUserVisibleHint when the tab becomes visible while already resumed, so it runs whichever
 * comes last. Clicks open the profile and task screens behind a login check and the group screen
 * without one. The currency labels store the coin type and set isNeedRefreshHome.
 */
package com.obrevan.WantToken.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.my.bean.WTUserInfoBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab 2 "我": the profile summary from getInfo (kept in WTApplication.userInfoBean), a login entry
 * when logged out, the entries to the "me" screens and the CNY/USD display currency.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_head;
    private TextView tv_nick, tv_phone, tv_candy_num, tv_cny, tv_usd;

    public static MyFragment newInstance() {
        Bundle args = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The dark header runs under the status bar, so its content is pushed below it.
        rootView.findViewById(R.id.layout_top).setPadding(0, AppUtils.getInstance().getStatusHeight(getContext()), 0, 0);
        iv_head = rootView.findViewById(R.id.iv_head);
        tv_nick = rootView.findViewById(R.id.tv_nick);
        tv_phone = rootView.findViewById(R.id.tv_phone);
        tv_candy_num = rootView.findViewById(R.id.tv_candy_num);
        tv_cny = rootView.findViewById(R.id.tv_cny);
        tv_usd = rootView.findViewById(R.id.tv_usd);
        // The whole header block, not just the avatar, opens the profile.
        rootView.findViewById(R.id.layout_head).setOnClickListener(this);
        rootView.findViewById(R.id.layout_task).setOnClickListener(this);
        rootView.findViewById(R.id.layout_wx_group).setOnClickListener(this);
        tv_cny.setOnClickListener(this);
        tv_usd.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when returning from login, the profile (nickname, avatar) or a logout, which
        // lands on this tab.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that comes before the first resume is served by onResume.
        if (isVisibleToUser && isResumed()) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head:
                // checkJumpLogin gates the profile and task screens; when it returns false,
                // nothing opens from here.
                if (WTApplication.getApp().checkJumpLogin(getContext())) {
                    startActivity(new Intent(getContext(), PersonalInfoActivity.class));
                }
                break;
            case R.id.layout_task:
                if (WTApplication.getApp().checkJumpLogin(getContext())) {
                    startActivity(new Intent(getContext(), DoTaskActivity.class));
                }
                break;
            case R.id.layout_wx_group:
                // The group screen opens without a login check.
                startActivity(new Intent(getContext(), AddWxGroupActivity.class));
                break;
            case R.id.tv_cny:
                // 0 selects CNY and 1 selects USD, matching showCoinType, which treats any nonzero
                // type as USD.
                changeCoinType(0);
                break;
            case R.id.tv_usd:
                changeCoinType(1);
                break;
        }
    }

    /**
     * Stores the display currency and tells HomeFragment to redraw with it when next shown.
     */
    private void changeCoinType(int type) {
        // Tapping the label that is already selected does nothing, so the home tab is not flagged
        // for a needless redraw.
        if (AppUtils.getInstance().getCoinType() == type) return;
        AppUtils.getInstance().setCoinType(type);
        WTApplication.getApp().isNeedRefreshHome = true;
        showCoinType();
    }

    private void showCoinType() {
        boolean usd = AppUtils.getInstance().getCoinType() != 0;
        showLabel(tv_cny, !usd);
        showLabel(tv_usd, usd);
    }

    private void showLabel(TextView tv, boolean selected) {
        tv.setBackgroundResource(selected ? R.drawable.lable_shape : R.drawable.lable_shape1);
        // The selected label gets the filled shape with #005848 text; the other gets the second
        // shape with main_color text.
        tv.setTextColor(selected ? Color.parseColor("#005848") : getResources().getColor(R.color.main_color));
    }

    /**
     * The labels and any cached profile are drawn at once, before the network reply, so the tab is
     * never left empty while getInfo runs.
     */
    private void refresh() {
        showCoinType();
        // The logged-out branch resets all four views, since an earlier login may have filled
        // them.
        if (!WTApplication.getApp().isLogin()) {
            iv_head.setImageResource(R.mipmap.my_head);
            tv_nick.setText("登录/注册");
            tv_phone.setText("登录后可做任务领WT糖果");
            tv_candy_num.setText("--");
            return;
        }
        // Shows what is cached at once, then the fresh copy.
        if (WTApplication.getApp().userInfoBean != null) {
            showUserInfo(WTApplication.getApp().userInfoBean);
        }
        RetrofitUtil.create().getInfo(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<WTUserInfoBean>>(false) {
            @Override
            public void onSuccess(Call<ResponseBase<WTUserInfoBean>> call, Response<ResponseBase<WTUserInfoBean>> response) {
                // A reply without data is sent to onFail, so the login check there runs for it
                // too.
                if (response.body().data != null) {
                    WTApplication.getApp().userInfoBean = response.body().data;
                    showUserInfo(response.body().data);
                } else onFail(call, null, response.body());
            }

            @Override
            public void onFail(Call<ResponseBase<WTUserInfoBean>> call, Throwable t, ResponseBase<WTUserInfoBean> data) {
                // The refresh below cannot loop: once logged out, refresh returns before it makes
                // another request.
                super.onFail(call, t, data);
                // A 401 has just dropped the login: show the logged-out state now.
                if (!WTApplication.getApp().isLogin()) refresh();
            }
        });
    }

    private void showUserInfo(WTUserInfoBean bean) {
        ImageLoadUtil.loadCircleImage(bean.head_portrait, R.mipmap.my_head, iv_head);
        // Falls back to the phone number when the nickname is null or empty.
        tv_nick.setText(TextUtils.isEmpty(bean.nick_name) ? bean.phone : bean.nick_name);
        tv_phone.setText(bean.phone);
        // Concatenating with an empty string turns candy into text; setText given a bare int would
        // look up a string resource instead.
        tv_candy_num.setText("" + bean.candy);
    }
}
