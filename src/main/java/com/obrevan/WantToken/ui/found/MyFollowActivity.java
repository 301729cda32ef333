/*
 * Shows two tabs whose fragments share one container: the selected tab's fragment is shown and the
 * other is hidden. init reuses any fragment the fragment manager already holds under tag "0" or
 * "1" and creates whichever is missing, and initView binds the tab headers and back button and
 * then selects tab 0. Every tab change goes through changeSelected, which calls changeIndex to
 * swap fragments and then restyles the headers. changeIndex relies on fragmentManager and both
 * fragments having been set by init.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//我的关注
public class MyFollowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout layout_tab1, layout_tab2;

    private ImageView iv_tab_1, iv_tab_2;

    /**
     * Indicator images in tab order; changeSelected loops over this list and reads textViews at
     * the same positions, so both lists need one entry per tab.
     */
    private ArrayList<ImageView> imageViews;

    private TextView tv_tab_1, tv_tab_2;

    private ArrayList<TextView> textViews;

    private FragmentManager fragmentManager;

    private FollowHeadLineFragment followHeadLineFragment;

    private FollowZxFragment followZxFragment;


    //存放fragment 的集合
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_follow;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        changeStatusTextColor(false);
        fragmentManager = getSupportFragmentManager();

        // Looking fragments up by tag reuses instances the manager already holds instead of adding
        // second copies; these tags must match the ones given in changeIndex.
        followZxFragment = (FollowZxFragment) fragmentManager.findFragmentByTag("0");
        followHeadLineFragment = (FollowHeadLineFragment) fragmentManager.findFragmentByTag("1");

        if (followHeadLineFragment == null) {
            followHeadLineFragment = FollowHeadLineFragment.newInstance();
        }

        if (followZxFragment == null) {
            followZxFragment = FollowZxFragment.newInstance();
        }

        // The list holds headline first and Zx second; changeIndex uses it only to hide both, and
        // picks the fragment to show separately by index.
        fragments.add(followHeadLineFragment);
        fragments.add(followZxFragment);

    }


    @Override
    public void initView() {
        imageViews = new ArrayList<>();
        textViews = new ArrayList<>();

        layout_tab1 = findViewById(R.id.layout_tab1);
        layout_tab2 = findViewById(R.id.layout_tab2);

        layout_tab1.setOnClickListener(this);
        layout_tab2.setOnClickListener(this);

        tv_tab_1 = findViewById(R.id.tv_tab_1);
        tv_tab_2 = findViewById(R.id.tv_tab_2);

        textViews.add(tv_tab_1);
        textViews.add(tv_tab_2);

        iv_tab_1 = findViewById(R.id.iv_tab_1);
        iv_tab_2 = findViewById(R.id.iv_tab_2);

        imageViews.add(iv_tab_1);
        imageViews.add(iv_tab_2);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // Selects the first tab, which shows FollowZxFragment; because currentIndex starts at -1,
        // this first call always runs a transaction.
        changeSelected(0);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tab1:
                changeSelected(0);
                break;
            case R.id.layout_tab2:
                changeSelected(1);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void changeSelected(int position) {
        changeIndex(position);
        for (int i = 0; i < imageViews.size(); i++) {
            // The selected tab gets the main colour, fake bold text and a visible indicator; each
            // other tab gets black text, normal weight and a hidden indicator.
            textViews.get(i).setTextColor(i == position ? getResources().getColor(R.color.main_color) : getResources().getColor(R.color.black_text));
            textViews.get(i).getPaint().setFakeBoldText(i == position ? true : false);
            imageViews.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Starts at -1, which matches no tab, so the first changeIndex call is never skipped.
     */
    private int currentIndex = -1;

    private void changeIndex(int index) {

        // Tapping the tab that is already selected returns without building a transaction.
        if (index == currentIndex) return;


        currentIndex = index;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // tags must match the lookups in init(): "0" for FollowZxFragment, "1" for FollowHeadLineFragment
        if (!followHeadLineFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, followHeadLineFragment, "1");
        }

        if (!followZxFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, followZxFragment, "0");
        }

        // Every fragment is hidden and loses its visible hint before one is shown, so at most one
        // ends up visible; an index other than 0 or 1 leaves both hidden.
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
            fragment.setUserVisibleHint(false);
        }

        // Index 0 shows FollowZxFragment and index 1 shows FollowHeadLineFragment, the opposite of
        // their order in fragments.
        switch (index) {

            case 0:
                followZxFragment.setUserVisibleHint(true);
                fragmentTransaction.show(followZxFragment);
                break;
            case 1:
                followHeadLineFragment.setUserVisibleHint(true);
                fragmentTransaction.show(followHeadLineFragment);
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, though such a change may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
