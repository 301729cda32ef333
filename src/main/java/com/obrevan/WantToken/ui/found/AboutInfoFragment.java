/*
 * Shows a paged list of news items related to the project passed in through newInstance, with
 * pull-to-refresh and load-more. Refresh resets page to 1 and load-more increments it; both then
 * call setFistVisibleHint, which posts the request and, in the callback, either replaces the list
 * for page 1 or appends to it. The page field is shared by these paths and the callbacks, so a
 * failed later page is rolled back there. initView must have run first, because the request path
 * uses the swipe layout, list view and project bean it sets up.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.custome.LoadMoreListView;
import com.obrevan.WantToken.ui.found.bean.HeadLineBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AboutInfoFragment extends BaseFragment implements LoadMoreListView.OnLoadListener {
    private HeadLineAdapter adapter;
    private ArrayList<HeadLineTypeBean> headLines = new ArrayList<>();
    private LoadMoreListView lv_head;
    private SwipeRefreshLayout swipe;
    /**
     * One-based page number sent as _page_num; only page 1 clears the list before new rows are
     * appended.
     */
    private int page = 1;
    private ProjectBean projectBean;

    /**
     * Stores the project under "bean" in the arguments, where initView reads it back.
     */
    public static AboutInfoFragment newInstance(ProjectBean projectBean) {
        Bundle args = new Bundle();
        AboutInfoFragment fragment = new AboutInfoFragment();
        args.putSerializable("bean", projectBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        projectBean = (ProjectBean) getArguments().getSerializable("bean");
        swipe = rootView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                setFistVisibleHint();
            }
        });
        adapter = new HeadLineAdapter(getContext(), headLines);
        lv_head = rootView.findViewById(R.id.lv_head);
        lv_head.setAdapter(adapter);
        lv_head.setListener(this);
        lv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeadLineTypeBean headLineTypeBean = adapter.getItem(position);
                // Opens the details screen with the tapped row's news id.
                HeadLineDetailsActivity.start(getContext(),
                        headLineTypeBean.news.getNews_id());
            }
        });
    }


    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        swipe.setRefreshing(true);
        // Shows the spinner at once, then sends the request 100 ms later through the swipe view's
        // handler, so the call is started on the UI thread.
        swipe.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> params = new HashMap<>();
                params.put("project_id", projectBean.getProject_id());
                params.put("_page_num", page);
                RetrofitUtil.create().get_related_news(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<HeadLineBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ResponseListBase<HeadLineBean>>> call, Response<ResponseBase<ResponseListBase<HeadLineBean>>> response) {
                        swipe.setRefreshing(false);
                        // A body without data is treated as a failure and routed to onFail with no
                        // throwable.
                        if (response.body().data != null) {
                            // On page 1 the old rows are dropped and the list view is told whether
                            // more pages exist (onFirtNoMore or rest); on later pages only the end
                            // of data is signalled, with onLoadEnd.
                            if (page == 1) {
                                headLines.clear();
                                if (!response.body().data.has_next_page){
                                    lv_head.onFirtNoMore();
                                } else {
                                    lv_head.rest();
                                }
                            }else{
                                if (!response.body().data.has_next_page){
                                    lv_head.onLoadEnd();
                                }
                            }
                            List<HeadLineTypeBean> headLineTypeBeans = new ArrayList<>();
                            // Each result is copied into a fresh HeadLineBean carrying just id,
                            // thumbnail, publish time and title, wrapped in the HeadLineTypeBean
                            // the adapter displays.
                            for (HeadLineBean headLine : response.body().data.list) {
                                HeadLineTypeBean headLineTypeBean = new HeadLineTypeBean();
                                headLineTypeBean.news = new HeadLineBean();
                                headLineTypeBean.news.setNews_id(headLine.getNews_id());
                                headLineTypeBean.news.setThumbnail(headLine.getThumbnail());
                                headLineTypeBean.news.setPublished_time(headLine.getPublished_time());
                                headLineTypeBean.news.setTitle(headLine.getTitle());
                                headLineTypeBeans.add(headLineTypeBean);
                            }
                            headLines.addAll(headLineTypeBeans);
                            // The list is made visible once it has rows but is never hidden here.
                            if (headLines.size() > 0)
                                lv_head.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }else{
                            onFail(call,null,response.body());
                        }
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ResponseListBase<HeadLineBean>>> call, Throwable t, ResponseBase<ResponseListBase<HeadLineBean>> data) {
                        // Clears the spinner and reports the failure to the list view via
                        // onLoadFail, whatever the page.
                        super.onFail(call, t, data);
                        swipe.setRefreshing(false);
                        lv_head.onLoadFail();
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1)
                            page--;
                    }
                });
            }
        }, 100);
    }

    @Override
    public void onLoadMore() {
        // Example: after page 2 has loaded this requests page 3; if that fails, onFail rolls page
        // back to 2, so the next call asks for 3 again.
        page++;
        setFistVisibleHint();
    }
}
