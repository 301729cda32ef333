/*
 * Shows one news item. It reads the news id from the launch intent and asks the server for the
 * item's detail. From the reply it sets the follow button in the title bar and the bullish/bearish
 * vote bar, and loads the page into the WebView once. The follow button toggles the follow state
 * on the server after a login check. The vote bar asks this screen for the news id and reports
 * back when its own request ends. The share action fetches share content once and keeps it, and
 * cookies cached by the app are copied into the WebView's cookie store before the page loads.
 */
package com.obrevan.WantToken.ui.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.tauth.Tencent;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.MissionStatusResponse;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.found.bean.HeadLineBean;
import com.obrevan.WantToken.ui.found.custome.ChoiceLhLkView;
import com.obrevan.WantToken.ui.login.LoginActivity;
import com.obrevan.WantToken.utils.ACache;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import retrofit2.Call;
import retrofit2.Response;

public class HeadLineDetailsActivity extends BaseActivity implements ChoiceLhLkView.OnMenuClickListener {
    private WebView webview;
    private CustomeTitleBar title_bar;
    /**
     * Id of the news item, taken from the "news_id" extra; it is -1 when the extra is missing.
     */
    private int newsId;
    /**
     * 1 means the user follows the item and 0 means not; it is set from the detail reply and
     * flipped only after a follow request succeeds.
     */
    private int isFollow = 0;
    private ChoiceLhLkView choice_lh_lk;
    /**
     * Share content cached after the first successful share request, so later taps open the share
     * popup without a network call.
     */
    private MissionStatusResponse.InviteShareBean inviteShareBean;

    /**
     * Starts the screen for one news item; the id travels as the "news_id" extra that init reads
     * back.
     */
    public static void start(Context context, int news_id) {
        Intent intent = new Intent(context, HeadLineDetailsActivity.class);
        intent.putExtra("news_id", news_id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_headline_details;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        changeStatusTextColor(false);
        newsId = getIntent().getIntExtra("news_id", -1);
    }

    @Override
    public void initView() {
        webview = findViewById(R.id.webview);
        choice_lh_lk = findViewById(R.id.choice_lh_lk);
        // Type 0 here matches what getType returns to the same view.
        choice_lh_lk.setType(0);
        choice_lh_lk.setMenuClickListener(this);
        title_bar = findViewById(R.id.title_bar);
        // The right button starts as "+关注"; a click goes on to submitFollow only when
        // checkJumpLogin returns true, otherwise no request is sent.
        title_bar.initRightGreen("", "+关注", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WTApplication.getApp().checkJumpLogin(getSelf())) {
                    submitFollow();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for the login request reloads the detail, so follow and vote state reflect
        // the current user.
        if (resultCode == RESULT_OK && requestCode == LoginActivity.LOGIN_RESULT) {
            initData();
        }
        // Every result, not only Tencent's own, is passed to the Tencent SDK with the app's shared
        // listener; for request code 10100 with one of the three listed result codes, the data is
        // also handed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, WTApplication.getApp().mUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, WTApplication.getApp().mUiListener);
            }
        }
    }

    /**
     * Fetches the detail for newsId under a loading indicator. A reply whose data is null goes
     * through onFail. Otherwise each part is applied only if present: the follow state from
     * t_user_concern, then the vote highlight from t_device_bullish. After that the vote bar is
     * shown with the good and bad counts.
     */
    @Override
    public void initData() {
        super.initData();
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("news_id", newsId);
        RetrofitUtil.create().get_detail_url(RetrofitUtil.buildBody(map))
                .enqueue(new BaseCallback<ResponseBase<HeadLineBean>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<HeadLineBean>> call, Response<ResponseBase<HeadLineBean>> response) {
                        if (response.body().data != null) {
                            if (response.body().data.t_user_concern != null) {
                                isFollow = response.body().data.t_user_concern.is_concern;
                                updateFollowState();
                            }
                            if (response.body().data.t_device_bullish != null) {
                                Integer is_bullish = response.body().data.t_device_bullish.getIs_bullish();
                                if (is_bullish != null) {
                                    choice_lh_lk.changeUI(is_bullish);
                                }
                            }
                            choice_lh_lk.setVisibility(View.VISIBLE);
                            choice_lh_lk.initLhLk(response.body().data.getGood_cnt(), response.body().data.getBad_cnt());

                            // The page loads only while the WebView has no URL, so a repeat call,
                            // such as the one after login, refreshes the follow and vote state
                            // without reloading the page.
                            if (TextUtils.isEmpty(webview.getUrl())) {
                                loadUrl(response.body().data.detail_url);
                            }
                        } else {
                            onFail(call, null, response.body());
                        }
                        cancelLoading();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<HeadLineBean>> call, Throwable t, ResponseBase<HeadLineBean> data) {
                        super.onFail(call, t, data);
                        cancelLoading();
                    }
                });
    }

    /**
     * Prepares the WebView and loads the detail page. "wanttokenapp" is appended directly to the
     * current user-agent, with no separator, and JavaScript is turned on. Every link is loaded
     * inside this same WebView, and each title the page reports replaces the title bar text.
     */
    private void loadUrl(String detail_url) {
        WebSettings settings = webview.getSettings();
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + "wanttokenapp");
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                title_bar.setTitleTxt(title);
            }
        });
        // Cookies are synced before loadUrl so that the first page request already carries them.
        syncCookie(getSelf());//允许使用cookies
        webview.loadUrl(detail_url);
    }

    /**
     * Sends the opposite of the current state: isFollow 1 sends is_concern 0, and any other value
     * sends 1. The local state is flipped and the button redrawn only in onSuccess, so a failed
     * request leaves the button unchanged. For example, isFollow 0 followed by a success gives
     * isFollow 1 and the button reads "已关注".
     */
    private void submitFollow() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("news_id", newsId);
        map.put("is_concern", isFollow == 1 ? 0 : 1);
        RetrofitUtil.create().concern_submit(RetrofitUtil.buildBody(map))
                .enqueue(new BaseCallback<ResponseBase>() {
                    @Override
                    public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                        cancelLoading();

                        // Reports an "attention" event through the app's operator_bury after each
                        // successful follow or unfollow.
                        WTApplication.getApp().operator_bury("attention");

                        isFollow = isFollow == 1 ? 0 : 1;
                        updateFollowState();
                    }

                    @Override
                    public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                        super.onFail(call, t, data);
                        cancelLoading();
                    }
                });
    }

    private void updateFollowState() {
        // Only 0 shows "+关注"; any other value shows "已关注".
        title_bar.setRightText(isFollow == 0 ? "+关注" : "已关注");
    }

    @Override
    public int onLh() {
        showLoading();
        return newsId;
    }

    @Override
    public int onLk() {
        showLoading();
        return newsId;
    }

    @Override
    public void onShare() {
        if (inviteShareBean == null) {
            showLoading();
            LoadUtil.getInstance().showDialog(getSupportFragmentManager());
            Map<String, Object> map = new HashMap<>();
            map.put("news_id", newsId);
            RetrofitUtil.create().shareNews(RetrofitUtil.buildBody(map))
                    .enqueue(new BaseCallback<ResponseBase<MissionStatusResponse.InviteShareBean>>() {
                        @Override
                        public void onSuccess(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Response<ResponseBase<MissionStatusResponse.InviteShareBean>> response) {
                            inviteShareBean = response.body().data;
                            // A reply without data goes through the failure path; the next tap
                            // asks again.
                            if (inviteShareBean == null) {
                                onFail(call, null, response.body());
                                return;
                            }
                            choice_lh_lk.showPop(getSelf(),
                                    inviteShareBean.getTitle(),
                                    inviteShareBean.getH5_url(),
                                    inviteShareBean.getImage_url(),
                                    inviteShareBean.getContent());
                            cancelLoading();
                        }

                        @Override
                        public void onFail(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Throwable t, ResponseBase<MissionStatusResponse.InviteShareBean> data) {
                            super.onFail(call, t, data);
                            cancelLoading();
                        }
                    });
        } else {
            choice_lh_lk.showPop(getSelf(),
                    inviteShareBean.getTitle(),
                    inviteShareBean.getH5_url(),
                    inviteShareBean.getImage_url(),
                    inviteShareBean.getContent());
        }
    }

    @Override
    public void onFinish(int goodCount, int badCount, int is_bullish) {
        cancelLoading();
    }

    @Override
    public int getType() {
        return 0;
    }

    //同步一下cookie
    private void syncCookie(Context context) {
        // Turns cookies on and drops session cookies, then rebuilds cookies from the "cookie"
        // object cached in ACache. That object is a map whose values each hold path, name, value
        // and domain fields. With no cached object, the only effect is that session cookies are
        // removed; sync() then writes the store so the next page request carries the result.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        HashMap<String, HashMap<String, String>> cookie = (HashMap<String, HashMap<String, String>>) ACache.get(WTApplication.getApp()).getAsObject("cookie");
        List<Cookie> cookies = new ArrayList<>();
        if (cookie != null) {
            for (String key : cookie.keySet()) {
                HashMap<String, String> cookieFields = cookie.get(key);
                cookies.add(new Cookie.Builder()
                        .path(cookieFields.get("path"))
                        .name(cookieFields.get("name"))
                        .value(cookieFields.get("value"))
                        .domain(cookieFields.get("domain"))
                        .build());
            }
        }
        // Each cookie is set under its own domain as a plain "name=value" string, so a cookie
        // named sid with value abc becomes "sid=abc"; the path is not part of the string.
        for (int i = 0; i < cookies.size(); i++) {
            Cookie item = cookies.get(i);
            String value = item.name() + "=" + item.value();
            //模拟值 key=value
            cookieManager.setCookie(item.domain(), value);
        }
        CookieSyncManager.getInstance().sync();
    }
}
