/*
 * Shows one project's detail page for the project id passed in the launching intent. initData
 * fetches the project's basic info and, only when that reply carries data, fills the header
 * through initUI and then asks the server which content tabs exist through checkTAB. The reply to
 * checkTAB fills the shared tabs list, and VPAdapter reads that list together with projectBean to
 * build one fragment per tab. The title-bar button flips the follow state through a server call,
 * the share menu fetches share content once and keeps it, and a successful login result reruns
 * initData.
 */
package com.obrevan.WantToken.ui.found;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.MissionStatusResponse;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.custome.PagerSlidingTabStrip;
import com.obrevan.WantToken.ui.found.bean.CheckTABBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;
import com.obrevan.WantToken.ui.found.custome.ChoiceLhLkView;
import com.obrevan.WantToken.ui.login.LoginActivity;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 智选项目详情页
 */
public class ZXDetailsActivity extends BaseActivity implements ChoiceLhLkView.OnMenuClickListener,View.OnClickListener{

    private ImageView iv_icon;
    private TextView tv_link;
    private TextView tv_course_title;
    private ChoiceLhLkView choice_lh_lk;
    private PagerSlidingTabStrip page_tab_strip;
    private ViewPager vp_content;
    CustomeTitleBar title_bar;


    private VPAdapter adapter;

    /**
     * Read from the intent in init and sent unchanged as the only id in every request on this
     * page; it is -1 when the launching intent had no such extra.
     */
    private int project_id;
    private ProjectBean projectBean;
    /**
     * Page titles in display order. checkTAB fills it, and VPAdapter uses it for the page count,
     * the tab titles and, by exact text match, the fragment for each page.
     */
    private List<String> tabs = new ArrayList<>();
    /**
     * Share content cached after the first share request that returns data; while it stays null,
     * every share tap asks the server again.
     */
    private MissionStatusResponse.InviteShareBean inviteShareBean;
    /**
     * 0 shows the button as not followed and any other value as followed. initUI sets it from the
     * server and submitFollow flips it between 0 and 1.
     */
    private int isFollow = 0;


    /**
     * Puts the id under the extra name "project_id", which is the name init reads back.
     */
    public static void start(Context context,int project_id) {
        Intent starter = new Intent(context, ZXDetailsActivity.class);
        starter.putExtra("project_id",project_id);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zx_details;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        changeStatusTextColor(false);
        WTApplication.getApp().operator_bury("select_detail");
        project_id = getIntent().getIntExtra("project_id",-1);

    }

    @Override
    public void initView() {
        tv_course_title = findViewById(R.id.tv_course_title);
        iv_icon = findViewById(R.id.iv_icon);

        tv_link = findViewById(R.id.tv_link);
        tv_link.setOnClickListener(this);

        choice_lh_lk = findViewById(R.id.choice_lh_lk);
        choice_lh_lk.setType(0);
        choice_lh_lk.setMenuClickListener(this);
        vp_content = findViewById(R.id.vp_content);
        page_tab_strip = findViewById(R.id.page_tab_strip);
        title_bar = findViewById(R.id.title_bar);
        // The button starts with the not-followed label. A tap sends a follow request only when
        // checkJumpLogin returns true; otherwise no request is made.
        title_bar.initRightGreen("智选详情", "+关注", new View.OnClickListener() {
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
        // A RESULT_OK for the login request reloads the whole page through initData.
        if(resultCode==RESULT_OK&&requestCode==LoginActivity.LOGIN_RESULT){
            this.initData();
        }
        // Every activity result is passed to the Tencent SDK so its callbacks reach the app-wide
        // mUiListener. Request 10100 with result 10103, 10104 or 11103 is also handed to
        // handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, WTApplication.getApp().mUiListener);
        if(requestCode ==10100){
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, WTApplication.getApp().mUiListener);
            }
        }
    }

    /**
     * Shows the loading indicator and gives the menu view the project id; onFinish cancels the
     * indicator once the view reports its counts.
     */
    @Override
    public int onLh() {
        showLoading();
        return project_id;
    }

    @Override
    public int onLk() {
        showLoading();
        return project_id;
    }

    @Override
    public void onShare() {
        // The first tap builds a request with the project id and opens the share popup only after
        // content arrives. Later taps reuse the cached content and show the popup at once.
        if(inviteShareBean==null){
            showLoading();
            LoadUtil.getInstance().showDialog(getSupportFragmentManager());
            Map<String,Object> params = new HashMap<>();
            params.put("project_id",project_id);
            RetrofitUtil.create().project_share(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<MissionStatusResponse.InviteShareBean>>() {
                @Override
                public void onSuccess(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Response<ResponseBase<MissionStatusResponse.InviteShareBean>> response) {
                    inviteShareBean = response.body().data;
                    // A reply without data goes through the failure path; the next tap asks again.
                    if(inviteShareBean==null){
                        onFail(call,null,response.body());
                        return;
                    }
                    choice_lh_lk.showPop(getSelf(),inviteShareBean.getTitle(),inviteShareBean.getH5_url(),inviteShareBean.getImage_url(),inviteShareBean.getContent());
                    cancelLoading();
                }

                @Override
                public void onFail(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Throwable t, ResponseBase<MissionStatusResponse.InviteShareBean> data) {
                    super.onFail(call, t, data);
                    cancelLoading();
                }
            });
        }else{
            choice_lh_lk.showPop(getSelf(),inviteShareBean.getTitle(),inviteShareBean.getH5_url(),inviteShareBean.getImage_url(),inviteShareBean.getContent());
        }
    }

    @Override
    public void onFinish(int goodCount, int badCount, int is_bullish) {
        cancelLoading();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_link:
                // The link text is the white paper value that initUI set, so the tap opens
                // whatever that text parses to with ACTION_VIEW.
                Uri uri = Uri.parse(tv_link.getText().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this text (empty, or not a link): the tap does nothing.
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog stays up until either the success callback or the failure callback cancels
        // it.
        LoadUtil.getInstance().showDialog(getSupportFragmentManager());
        Map<String,Object> params = new HashMap<>();
        params.put("project_id",project_id);
        RetrofitUtil.create().get_basic_info(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ProjectBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<ProjectBean>> call, Response<ResponseBase<ProjectBean>> response) {
                // checkTAB is requested only after projectBean is set, so every fragment VPAdapter
                // creates receives the loaded project.
                if(response.body().data!=null) {
                    projectBean = response.body().data;
                    initUI();
                    checkTAB();
                }else{
                    onFail(call,null,response.body());
                }
                LoadUtil.getInstance().cancelDialog();
            }

            @Override
            public void onFail(Call<ResponseBase<ProjectBean>> call, Throwable t, ResponseBase<ProjectBean> data) {
                super.onFail(call, t, data);
                LoadUtil.getInstance().cancelDialog();
            }
        });

    }

    private void initUI() {
        if(projectBean!=null){
            // The bullish state is applied only when both the relation object and its value are
            // present, but the good and bad counts are always applied.
            if(projectBean.t_device_bullish!=null){
                Integer is_bullish = projectBean.t_device_bullish.getIs_bullish();
                if(is_bullish!=null){
                    choice_lh_lk.changeUI(is_bullish);
                }
            }
             choice_lh_lk.initLhLk(projectBean.getGood_cnt(),projectBean.getBad_cnt());

            findViewById(R.id.layout_desc).setVisibility(View.VISIBLE);
            ImageLoadUtil.loadImage(projectBean.getProject_img(),R.mipmap.zx_default,iv_icon);

            tv_course_title.setText(projectBean.getProject_name());
            tv_link.setText(projectBean.getWhite_paper());
            // With no concern record, isFollow keeps its previous value; for example, after a
            // login reload it stays at 0 unless the server now returns a record.
            if(projectBean.t_user_concern!=null) {
                isFollow = projectBean.t_user_concern.is_concern;
            }
            updateFollowState();
        }
    }

    private void updateFollowState() {
        title_bar.setRightText(isFollow==0?"+关注":"已关注");
    }

    private void submitFollow() {
        showLoading();
        Map<String,Object> params = new HashMap<>();
        params.put("project_id",project_id);
        // Sends the opposite of the current state: 1 sends 0 to unfollow, and any other value
        // sends 1 to follow. The local state and label change only in onSuccess, so a failed call
        // leaves the button as it was.
        params.put("is_concern",isFollow==1?0:1);
        RetrofitUtil.create().concern_submit(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase>() {
             @Override
             public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                 WTApplication.getApp().operator_bury("attention");
                 cancelLoading();
                 isFollow=isFollow==1?0:1;
                 updateFollowState();
             }

             @Override
             public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                 super.onFail(call, t, data);
                 cancelLoading();
             }
         });
    }

    private void checkTAB(){
        Map<String,Object> params = new HashMap<>();
        params.put("project_id",project_id);
        RetrofitUtil.create().get_tabs(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<CheckTABBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<CheckTABBean>> call, Response<ResponseBase<CheckTABBean>> response) {
                if(response.body().data!=null) {
                    // Cleared first so that rerunning initData after login does not add the same
                    // titles a second time.
                    tabs.clear();
                    // Each flag counts only when it equals "1", and the titles keep a fixed order.
                    // For example, flags 1,0,1,1 give 基本信息, 路线图, 相关资讯, so the news tab is always
                    // last when present.
                    if (response.body().data.getProject_introduction().equals("1"))
                        tabs.add("基本信息");
                    if (response.body().data.getTeam().equals("1"))
                        tabs.add("团队实力");
                    if (response.body().data.getRoadmap().equals("1"))
                        tabs.add("路线图");
                    if (response.body().data.get_has_news().equals("1"))
                        tabs.add("相关资讯");

                    // A new adapter is created whenever the tabs are reloaded, so pages are built
                    // from the new list rather than from an earlier adapter's state.
                    adapter = new VPAdapter(getSupportFragmentManager());
                    vp_content.setAdapter(adapter);
                    // Setting the limit to the tab count keeps every page alive once it is
                    // created, so switching tabs does not rebuild fragments.
                    vp_content.setOffscreenPageLimit(tabs.size());
                    adapter.notifyDataSetChanged();
                    vp_content.setVisibility(View.VISIBLE);
                    // ViewPager moves an index past the end to its last page. With three tabs,
                    // index 3 lands on index 2, which is the news tab because news is added last.
                    if (tabs.contains("相关资讯"))
                        vp_content.setCurrentItem(3);
                    page_tab_strip.setVisibility(View.VISIBLE);
                    choice_lh_lk.setVisibility(View.VISIBLE);

                    page_tab_strip.setShouldExpand(true);
                    // The strip is bound after the adapter is set, so it reads its titles from
                    // getPageTitle over the current tabs.
                    page_tab_strip.setViewPager(vp_content);
                }else{
                    onFail(call,null,response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<CheckTABBean>> call, Throwable t, ResponseBase<CheckTABBean> data) {
                super.onFail(call, t, data);
            }
        });

    }


     /**
      * An inner class, so it reads the activity's tabs and projectBean directly instead of holding
      * copies.
      */
     class VPAdapter extends FragmentPagerAdapter {
        public VPAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The title at position selects the fragment, so each page matches its tab.
         */
        @Override
        public Fragment getItem(int position) {
            // Every page receives the same projectBean instance that initData loaded.
            Fragment fragment = null;
            switch (tabs.get(position)){
                case "基本信息":
                    fragment = BasicInfoFragment.newInstance(projectBean);
                    break;
                case "团队实力":
                    fragment = TeamPowerFragment.newInstance(projectBean);
                    break;
                case "路线图":
                    fragment = LineChartFragment.newInstance(projectBean);
                    break;
                case "相关资讯":
                    fragment = AboutInfoFragment.newInstance(projectBean);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows tabs; checkTAB creates a new adapter after refilling the
            // list.
            return tabs.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }
}
