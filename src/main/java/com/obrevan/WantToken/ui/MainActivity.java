/*
 * Hosts three tab pages behind a bottom bar and switches between them by hiding and showing
 * fragments in one container. init builds the fragments, or recovers them by the tags "0", "1" and
 * "2", and it must run before initView, whose bar clicks and intent handling depend on them. The
 * launch intent's "index" extra or push "json" extra picks the starting tab, both on first
 * creation and in onNewIntent. The screen also starts an upgrade check, and the resulting dialog
 * receives this screen's activity results.
 */
package com.obrevan.WantToken.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.CheckUpdateResponse;
import com.obrevan.WantToken.third.upgrade.UpgradeDialog;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.mainbottom.MainBottomClickListener;
import com.obrevan.WantToken.ui.custome.mainbottom.MainBottomLayout;
import com.obrevan.WantToken.ui.found.FoundFragment;
import com.obrevan.WantToken.ui.found.HeadLineDetailsActivity;
import com.obrevan.WantToken.ui.home.HomeFragment;
import com.obrevan.WantToken.ui.my.MyFragment;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Set true when the layout is requested and false in onDestroy; being static, it is shared by
     * every instance of this screen.
     */
    public static boolean isAlive=false;

    /**
     * Opens the screen on a bar position that dealIntent reads: 0, 1 or 2 in the order of menus.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Carries a push payload as a JSON string; dealIntent reads its "act" field to pick a tab or
     * open a detail page.
     */
    public static void start(Context context, String json) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    private MainBottomLayout main_bottom;

    /**
     * Indexed by bar position, so these arrays, menus and the fragment tags must keep the same
     * length and order.
     */
    private final int[] resSelectIds = new int[]{R.mipmap.zichan_check, R.mipmap.faxian_check, R.mipmap.wo_check};
    private final int[] resIds = new int[]{R.mipmap.zichan_uncheck, R.mipmap.faxian_uncheck, R.mipmap.wo_uncheck};

    private final String[] menus = new String[]{
            "资产",
            "发现",
            "我"
    };
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    //各个页面
    private HomeFragment homeFragment;
    private FoundFragment foundFragment;
    private MyFragment myFragment;

    /**
     * -1 means no tab has been shown yet, so the first changeIndex call always runs, even for tab
     * 0.
     */
    private int currentIndex = -1;

    @Override
    public int getLayoutId() {
        isAlive=true;
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle bundle) {
        checkVersion();

        WTApplication.getApp().sendToken();

        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();

        // After a state restore the manager may still hold fragments added under these tags;
        // reusing them stops a second copy being stacked in the container.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("0");
        foundFragment = (FoundFragment) fragmentManager.findFragmentByTag("1");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("2");



        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }

        if (foundFragment == null) {
            foundFragment = FoundFragment.newInstance();
        }

        if (myFragment == null) {
            myFragment = MyFragment.newInstance();
        }

        // This list order matches the tags and bar positions; changeIndex hides every entry before
        // it shows the chosen one.
        fragments.add(homeFragment);
        fragments.add(foundFragment);
        fragments.add(myFragment);

    }

    @Override
    public void initView() {
        main_bottom = findViewById(R.id.main_bottom);

        main_bottom.registerMenu(resIds, resSelectIds, menus, new MainBottomClickListener() {
            @Override
            public void onClick(View view, int position) {
                changeIndex(position);
            }
        });

        // Runs last because it needs main_bottom from this method and the fragments from init.
        dealIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so dealIntent reads the new extras instead of
        // those the screen started with.
        setIntent(intent);
        dealIntent();
    }

    private void dealIntent() {
        // With no index extra the screen falls back to tab 0.
        int index = getIntent().getIntExtra("index", 0);
        String pushJson = getIntent().getStringExtra("json");
        if (!TextUtils.isEmpty(pushJson)) {
            try {
                JSONObject jsonObject = new JSONObject(pushJson);
                // act 0 selects tab 0; act 1 selects tab 1 and sets the application's fondIndex to
                // 2; act 2 opens the detail page for act_id and keeps index. For example,
                // {"act":2,"act_id":15} with no index extra opens detail 15 over tab 0.
                switch (jsonObject.getInt("act")) {
                    case 0:
                        index = 0;
                        break;
                    case 1:
                        index = 1;
                        WTApplication.getApp().fondIndex = 2;
                        break;
                    case 2:
                        int actId = jsonObject.getInt("act_id");
                        HeadLineDetailsActivity.start(getSelf(), actId);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        main_bottom.checkPosition(index);
    }

    private void changeIndex(int index) {

        // Repeated taps on the current tab do nothing, so they log no analytics event and run no
        // transaction.
        if (index == currentIndex) return;

        currentIndex = index;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // All three pages are added on the first switch and are only hidden and shown afterwards,
        // so each page keeps its view state.
        if (!homeFragment.isAdded()) {
            transaction.add(R.id.fragment_container, homeFragment, "0");
        }
        if (!foundFragment.isAdded()) {
            transaction.add(R.id.fragment_container, foundFragment, "1");
        }
        if (!myFragment.isAdded()) {
            transaction.add(R.id.fragment_container, myFragment, "2");
        }

        for (Fragment f : fragments) {
            transaction.hide(f);
            // Every page is marked not visible before one is marked visible, so only one page
            // reports the visible hint at a time.
            f.setUserVisibleHint(false);
        }

        // Tabs 0 and 2 pass true and tab 1 passes false to changeStatusTextColor; each tab logs
        // its own event name through operator_bury.
        switch (index) {
            case 0:
                changeStatusTextColor(true);
                WTApplication.getApp().operator_bury("homepage");
                homeFragment.setUserVisibleHint(true);
                transaction.show(homeFragment);
                break;
            case 1:
                changeStatusTextColor(false);
                WTApplication.getApp().operator_bury("find");
                foundFragment.setUserVisibleHint(true);
                transaction.show(foundFragment);
                break;
            case 2:
                changeStatusTextColor(true);
                WTApplication.getApp().operator_bury("i");
                myFragment.setUserVisibleHint(true);
                transaction.show(myFragment);
                break;
            default:
                break;
        }

        // Unlike commit, this does not throw when state is already saved, for example when a new
        // intent arrives while the screen is paused.
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive=false;
    }

    long clickTime;
    @Override
    public void onBackPressed() {
        // clickTime starts at 0, so the first press shows the toast and records the time; a second
        // press within 2000 ms ends the whole process. Presses at t=0 and t=1500 exit, while
        // presses at t=0 and t=2500 each show the toast.
        if(System.currentTimeMillis()-clickTime>2000){
            clickTime = System.currentTimeMillis();
            ToastUtils.showToast("再按一次退出");
            return;
        }else{
            System.exit(0);
        }
    }

    UpgradeDialog upgradeDialog;
    public void checkVersion() {
        RetrofitUtil.create().check_upgrade(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<CheckUpdateResponse>>(false) {
            @Override
            public void onSuccess(Call<ResponseBase<CheckUpdateResponse>> call, Response<ResponseBase<CheckUpdateResponse>> response) {
                // A missing body or missing data goes to onFail with a null Throwable.
                if(response.body()==null ||response.body().data==null){
                    onFail(call,null,response.body());
                    return;
                }

                // Returns quietly when the installed version code is equal to or greater than the
                // server's version code.
                if(AppUtils.getInstance().getVersionCode(getSelf())>=response.body().data.version_code){
                    return;
                }

                // The local path is BASE_PATH plus the last segment of apk_url, leading slash
                // included; for example ".../app.apk" gives BASE_PATH + "/app.apk".
                File file = new File(Constans.BASE_PATH+response.body().data.apk_url.substring(response.body().data.apk_url.lastIndexOf("/")));
                // Creates the parent folders and an empty file, so the dialog receives an existing
                // path; a creation error is only logged.
                if(!file.exists()){
                    file.getParentFile().mkdirs();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Kept in a field so onActivityResult can forward results to the dialog.
                upgradeDialog = new UpgradeDialog(getSelf(),response.body().data.latest_version+"版本",response.body().data.upgrade_info,response.body().data.must_upgrade)
                        .show(response.body().data.apk_url,file.getAbsolutePath());

            }

            @Override
            public void onFail(Call<ResponseBase<CheckUpdateResponse>> call, Throwable t, ResponseBase<CheckUpdateResponse> data) {
                super.onFail(call, t, data);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after a dialog has been shown.
        if(upgradeDialog!=null) {
            upgradeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
