package com.obrevan.WantToken.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every page. onCreateView inflates getLayoutId() into rootView and runs initView.
 * setFistVisibleHint runs once per created view, the first time the page is both set up and
 * visible to the user: from setUserVisibleHint(true) when the host switches to it, or from
 * onResume when it was marked visible before its view existed.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    private boolean isViewCreated;
    private boolean isFirstVisibleDone;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        isViewCreated = true;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFirstVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts empty again, so it gets its own first-visible load.
        isViewCreated = false;
        isFirstVisibleDone = false;
    }

    private void checkFirstVisible() {
        if (isViewCreated && !isFirstVisibleDone && getUserVisibleHint()) {
            isFirstVisibleDone = true;
            setFistVisibleHint();
        }
    }

    /**
     * First load of the page; pages also call it again to reload. The base only marks it done.
     */
    public void setFistVisibleHint() {
        isFirstVisibleDone = true;
    }
}
