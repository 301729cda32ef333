/*
 * Shows one of three child fragments inside a single container, chosen from a title bar, and keeps
 * the chosen index in WTApplication.fondIndex so other screens can pick the tab. Position 3 of the
 * bar is not a child tab; it opens MyFollowActivity once a login check passes. Children are found
 * by the tags "0", "1" and "2" so that instances already held by the child manager are reused.
 * changeIndex adds any child not yet added, hides all three and shows the selected one.
 * onDestroyView removes all three.
 */
package com.obrevan.WantToken.ui.found;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.custome.OpenNotificationDialog;
import com.obrevan.WantToken.ui.found.custome.FoundTitleBar;
import com.obrevan.WantToken.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * des:发现
 */
public class FoundFragment extends BaseFragment {
    private FoundTitleBar titleBar;
    /**
     * Child fragments are reused from the child manager when present, otherwise newly created in
     * initView.
     */
    private CourseFragment courseFragment;
    private HeadLineFragment headLineFragment;
    private QuickNewFragment quickNewFragment;
    /**
     * Order matches the tags and the indexes used in changeIndex: 0 course, 1 headline, 2 quick
     * news.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at -1 so that the first changeIndex call, even for index 0, runs a transaction.
     */
    private int currentIndex = -1;
    private FragmentManager fragmentManager;

    public static FoundFragment newInstance() {
        Bundle args = new Bundle();
        FoundFragment fragment = new FoundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_found;
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        // Whenever this method runs, on API 19 and newer a dialog is shown if notifications are
        // disabled for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppUtils.getInstance().isNotificationEnabled(getContext())) {
            new OpenNotificationDialog(getContext()).show();
        }
        // Applies the stored tab index, which the follow screens set to 1.
        titleBar.changeSelected(WTApplication.getApp().fondIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible fragment re-applies the stored index on resume, for example after
        // returning from a screen that changed fondIndex.
        if (getUserVisibleHint()) {
            titleBar.changeSelected(WTApplication.getApp().fondIndex);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fragmentManager = getChildFragmentManager();
        titleBar = rootView.findViewById(R.id.title_bar);
        // Top padding equal to the status bar height keeps the bar's content below the status bar.
        titleBar.setPadding(0, AppUtils.getInstance().getStatusHeight(getContext()), 0, 0);
        titleBar.setTitleBarClickListener(new FoundTitleBar.OnTitleBarClickListener() {
            @Override
            public void onTitleBarClick(int position) {
                // Position 3 leaves fondIndex and currentIndex as they are. It opens
                // MyFollowActivity only when checkJumpLogin returns true.
                if (position == 3) {
                    if (WTApplication.getApp().checkJumpLogin(getContext())) {
                        startActivity(new Intent(getContext(), MyFollowActivity.class));
                    }
                } else {
                    changeIndex(position);
                }
            }
        });
        // Looking children up by their tags avoids adding a second copy of a child that the child
        // manager already holds.
        courseFragment = (CourseFragment) fragmentManager.findFragmentByTag("0");
        headLineFragment = (HeadLineFragment) fragmentManager.findFragmentByTag("1");
        quickNewFragment = (QuickNewFragment) fragmentManager.findFragmentByTag("2");
        if (courseFragment == null) {
            courseFragment = CourseFragment.newInstance();
        }
        if (headLineFragment == null) {
            headLineFragment = HeadLineFragment.newInstance();
        }
        if (quickNewFragment == null) {
            quickNewFragment = QuickNewFragment.newInstance();
        }
        fragments.add(courseFragment);
        fragments.add(headLineFragment);
        fragments.add(quickNewFragment);
    }

    private void changeIndex(int index) {
        // Stored before the comparison, so selecting the tab already shown still records it.
        WTApplication.getApp().fondIndex = index;
        if (index != currentIndex) {
            currentIndex = index;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each child is added once, tagged with its index as a string, and that tag is what
            // initView looks up.
            if (!courseFragment.isAdded()) {
                transaction.add(R.id.fragment_container, courseFragment, "0");
            }
            if (!headLineFragment.isAdded()) {
                transaction.add(R.id.fragment_container, headLineFragment, "1");
            }
            if (!quickNewFragment.isAdded()) {
                transaction.add(R.id.fragment_container, quickNewFragment, "2");
            }
            // All children are hidden and marked not visible before one is shown. An index outside
            // 0 to 2 leaves all three hidden, but the transaction is still committed.
            for (Fragment f : fragments) {
                transaction.hide(f);
                f.setUserVisibleHint(false);
            }
            switch (index) {
                case 0:
                    // Each tab logs its own event name through operator_bury before it is shown.
                    WTApplication.getApp().operator_bury("course");
                    transaction.show(courseFragment);
                    courseFragment.setUserVisibleHint(true);
                    break;
                case 1:
                    WTApplication.getApp().operator_bury("headline");
                    transaction.show(headLineFragment);
                    headLineFragment.setUserVisibleHint(true);
                    break;
                case 2:
                    WTApplication.getApp().operator_bury("news_flash");
                    transaction.show(quickNewFragment);
                    quickNewFragment.setUserVisibleHint(true);
                    break;
            }
            // Allows commits after state has been saved instead of throwing; the switch may then
            // be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every child when the view goes away. The isDestroyed check avoids starting a
        // transaction on a destroyed manager.
        if (fragments != null && fragments.size() > 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragmentTransaction.remove(fragments.get(i));
                    }
                    // The child manager is stopped by now, so the removal allows state loss.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }
}
