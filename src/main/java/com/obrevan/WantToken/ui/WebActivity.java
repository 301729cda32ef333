/*
 * Opens a page given through start(): the title and URL travel as intent extras, init reads them
 * before initView builds the views, and the page's own title fills the title bar only when no
 * title was passed.
 */
package com.obrevan.WantToken.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;

/**
 * Generic in-app browser: a title bar over a WebView. An empty title shows the page's own title.
 */
public class WebActivity extends BaseActivity {
    private CustomeTitleBar title_bar;
    private WebView webview;
    /**
     * Both come from the intent and may be null; a null title shows as an empty title bar until
     * the page reports its own.
     */
    private String title, url;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        changeStatusTextColor(false);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initView() {
        title_bar = findViewById(R.id.title_bar);
        title_bar.initBlack(title == null ? "" : title);
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Here url is the link being followed, not the field; loading it into the same
                // WebView and returning true keeps navigation inside this screen.
                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A passed title stays fixed; an empty or null one is replaced by each page's
                // title, so it changes as the user follows links.
                if (TextUtils.isEmpty(title)) {
                    title_bar.setTitleTxt(pageTitle);
                }
            }
        });
        // With no URL the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        }
    }
}
