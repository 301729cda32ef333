package com.obrevan.WantToken.ui.home;

import android.os.Bundle;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;

/**
 * The add-wallet choice: the AddWalletView rows (import from a wallet address, or add by hand)
 * under a title bar whose back button closes the screen. The rows handle their own clicks.
 */
public class AddWalletActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_wallet;
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        CustomeTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.init("添加资产");
    }
}
