/*
 * Shows the user's followed projects as a list that can be pulled down to refresh and loads
 * further pages on scroll. A page counter shared by both paths decides what is fetched:
 * pull-to-refresh resets it to 1, load-more raises it, and both then run the delayed request in
 * setFistVisibleHint. Project entries are copied into HeadLineTypeBean rows with project set,
 * which makes the shared HeadLineAdapter draw them with its project layout. After each response
 * checkEmpty shows either the list or the empty layout. initView must run before any request,
 * because the request and its callbacks use the views it assigns.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.MainActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.custome.LoadMoreListView;
import com.obrevan.WantToken.ui.custome.WTPtrFrameLayout;
import com.obrevan.WantToken.ui.found.bean.FollowZxBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * des:我的关注内咨询
 */
public class FollowZxFragment extends BaseFragment implements LoadMoreListView.OnLoadListener {
    /**
     * Calls onLoadMore on this fragment when the user reaches the end, because of the setListener
     * call in initView.
     */
    private LoadMoreListView lv_follow_zx;
    private HeadLineAdapter adapter;
    /**
     * The adapter and the callbacks share this list object. It is only ever cleared and appended
     * to, never reassigned.
     */
    private ArrayList<HeadLineTypeBean> headLines = new ArrayList<>();
    private WTPtrFrameLayout ptr_layout;
    /**
     * One-based number of the page last asked for. It goes down again only when a page after the
     * first fails.
     */
    private int page = 1;

    /**
     * Builds the fragment with an empty arguments bundle; no arguments are read back.
     */
    public static FollowZxFragment newInstance() {
        Bundle args = new Bundle();
        FollowZxFragment fragment = new FollowZxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_zx;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always starts again from the first page and uses the same request path
                // as the first load.
                page = 1;
                setFistVisibleHint();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull gesture only when the list is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        lv_follow_zx = rootView.findViewById(R.id.lv_follow_zx);
        adapter = new HeadLineAdapter(getContext(), headLines);
        lv_follow_zx.setAdapter(adapter);
        lv_follow_zx.setListener(this);
        lv_follow_zx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the details screen with the project id of the tapped row; headLines order
                // matches adapter positions because both use one list.
                ZXDetailsActivity.start(getActivity(), headLines.get(position).project.getProject_id());
            }
        });
        rootView.findViewById(R.id.tv_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs "to_attention" and sets fondIndex to 1 so that FoundFragment selects its
                // index-1 child, then starts MainActivity with 1.
                WTApplication.getApp().operator_bury("to_attention");
                WTApplication.getApp().fondIndex = 1;
                MainActivity.start(getContext(), 1);
            }
        });
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        // Posted 100 ms later on ptr_layout, so the page number used is whatever it holds when the
        // runnable fires.
        ptr_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // For example, on a fresh screen a first load sends 1, and each later load-more
                // sends 2, 3 and so on.
                params.put("_page_num", page);
                RetrofitUtil.create().get_project_list(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<FollowZxBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ResponseListBase<FollowZxBean>>> call, Response<ResponseBase<ResponseListBase<FollowZxBean>>> response) {
                        // Ends the refresh indicator for every successful response, including ones
                        // from load-more.
                        ptr_layout.refreshComplete();
                        if (response.body().data != null) {
                            // On the first page the old rows are dropped and the footer is reset
                            // from has_next_page. On later pages the footer changes only when the
                            // server reports no further page.
                            if (page == 1) {
                                headLines.clear();
                                if (!response.body().data.has_next_page) {
                                    lv_follow_zx.onFirtNoMore();
                                } else {
                                    lv_follow_zx.rest();
                                }
                            } else {
                                if (!response.body().data.has_next_page) {
                                    lv_follow_zx.onLoadEnd();
                                }
                            }
                            List<HeadLineTypeBean> typeBeans = new ArrayList<>();
                            // Entries without t_project are skipped, so fewer rows than entries
                            // may be added. Of the project fields, only id, image, creation time,
                            // symbol, name and description are copied.
                            for (FollowZxBean item : response.body().data.list) {
                                if (item.getT_project()!=null){
                                    HeadLineTypeBean bean = new HeadLineTypeBean();
                                    // Setting project makes the adapter return view type 0 for
                                    // this row and draw the project layout.
                                    bean.project = new ProjectBean();
                                    bean.project.setProject_id(item.getT_project().getProject_id());
                                    bean.project.setProject_img(item.getT_project().getProject_img());
                                    bean.project.setCreate_time(item.getT_project().create_time);
                                    bean.project.setSymbol(item.getT_project().getSymbol());
                                    bean.project.setProject_name(item.getT_project().getProject_name());
                                    bean.project.setProject_desc(item.getT_project().project_desc);
                                    typeBeans.add(bean);
                                }
                            }
                            headLines.addAll(typeBeans);
                            if (headLines.size() > 0) {
                                lv_follow_zx.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Missing data is handled like a failed request: the throwable is null
                            // and the body is passed on, so the page rollback still happens.
                            onFail(call, null, response.body());
                        }
                        // Runs after success and after the missing-data path, keeping the empty
                        // layout in step with the adapter.
                        checkEmpty();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ResponseListBase<FollowZxBean>>> call, Throwable t, ResponseBase<ResponseListBase<FollowZxBean>> data) {
                        super.onFail(call, t, data);
                        ptr_layout.refreshComplete();
                        // Marks the list's load as failed for any failure.
                        lv_follow_zx.onLoadFail();
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1) {
                            // For example, a failed page 2 sets page back to 1, so the next
                            // load-more asks for 2 again.
                            page--;
                        }
                        checkEmpty();
                    }
                });
            }
        }, 100);
    }

    /**
     * Decides from the adapter's count. With no rows, ptr_layout is hidden too, so pull-to-refresh
     * isn't available until rows exist.
     */
    private void checkEmpty() {
        if (adapter != null && adapter.getCount() > 0) {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            ptr_layout.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            ptr_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // Raises the page before asking for it; onFail undoes the increase if the request fails.
        page++;
        setFistVisibleHint();
    }
}
