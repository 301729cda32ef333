/*
 * Shows the user's followed news items as a list that can be pulled down to refresh and loads
 * further pages on scroll. A single page counter drives every request: pull-to-refresh sets it to
 * 1, load-more raises it by one, and both then call setFistVisibleHint, which posts the request
 * after a short delay. A successful page 1 replaces the rows, later pages are appended, and the
 * list footer is set from has_next_page. After each response checkEmpty switches between the empty
 * layout and the list, so initView must have set the views before any request runs.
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
import com.obrevan.WantToken.ui.found.bean.FlollowHeadLineBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;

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
public class FollowHeadLineFragment extends BaseFragment implements LoadMoreListView.OnLoadListener {
    /**
     * The fragment registers itself as this list's OnLoadListener in initView, so reaching the end
     * of the list calls onLoadMore.
     */
    private LoadMoreListView lv_follow_head;
    private HeadLineAdapter adapter;
    /**
     * The adapter is built on this same list object, and responses only clear and append to it, so
     * notifyDataSetChanged is enough for the adapter to see changes.
     */
    private List<HeadLineTypeBean> headLines = new ArrayList<>();
    private WTPtrFrameLayout ptr_layout;
    /**
     * One-based number of the page most recently asked for; it is read when the delayed request
     * runs, not when it is posted.
     */
    private int page = 1;

    /**
     * Uses an empty arguments bundle; the fragment reads no arguments.
     */
    public static FollowHeadLineFragment newInstance() {
        Bundle args = new Bundle();
        FollowHeadLineFragment fragment = new FollowHeadLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_headline;
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        // The request is posted on ptr_layout 100 ms later, so ptr_layout must already be
        // assigned.
        ptr_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // For example, after a refresh and then two load-mores, the request sends 3.
                params.put("_page_num", page);
                RetrofitUtil.create().get_news_list(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<FlollowHeadLineBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ResponseListBase<FlollowHeadLineBean>>> call, Response<ResponseBase<ResponseListBase<FlollowHeadLineBean>>> response) {
                        // Stops the pull-to-refresh indicator on every success, whether a refresh
                        // or a load-more started the request.
                        ptr_layout.refreshComplete();
                        if (response.body().data != null) {
                            // Page 1 replaces all rows and resets the footer: onFirtNoMore when
                            // there is only one page, rest otherwise. Later pages append, and only
                            // the last one calls onLoadEnd.
                            if (page == 1) {
                                headLines.clear();
                                if (!response.body().data.has_next_page) {
                                    lv_follow_head.onFirtNoMore();
                                } else {
                                    lv_follow_head.rest();
                                }
                            } else {
                                if (!response.body().data.has_next_page) {
                                    lv_follow_head.onLoadEnd();
                                }
                            }
                            List<HeadLineTypeBean> typeBeans = new ArrayList<>();
                            // Entries whose t_news is null are dropped, so a page of 10 entries
                            // with 2 null ones adds 8 rows.
                            for (FlollowHeadLineBean item : response.body().data.list) {
                                if (item.getT_news()!=null){
                                    HeadLineTypeBean bean = new HeadLineTypeBean();
                                    // Only news is filled in. The adapter picks the headline
                                    // layout when project is null.
                                    bean.news = new HeadLineBean();
                                    bean.news.setNews_id(item.getT_news().getNews_id());
                                    bean.news.setThumbnail(item.getT_news().getThumbnail());
                                    bean.news.setPublished_time(item.getT_news().getPublished_time());
                                    bean.news.setTitle(item.getT_news().getTitle());
                                    typeBeans.add(bean);
                                }
                            }
                            headLines.addAll(typeBeans);
                            if (headLines.size() > 0) {
                                lv_follow_head.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A response without data counts as a failure: onFail receives a null
                            // throwable and the body, and it rolls the page back.
                            onFail(call, null, response.body());
                        }
                        // Runs after both branches, so the empty view always matches the rows now
                        // held.
                        checkEmpty();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ResponseListBase<FlollowHeadLineBean>>> call, Throwable t, ResponseBase<ResponseListBase<FlollowHeadLineBean>> data) {
                        super.onFail(call, t, data);
                        ptr_layout.refreshComplete();
                        // Puts the list into its failure state for any failed request, including a
                        // failed refresh.
                        lv_follow_head.onLoadFail();
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1) {
                            // For example, if page 3 fails, page drops back to 2 and the next
                            // onLoadMore asks for 3 again. Page 1 is never lowered to 0.
                            page--;
                        }
                        checkEmpty();
                    }
                });
            }
        }, 100);
    }

    /**
     * Uses the adapter's row count, so a page whose entries were all dropped still shows the empty
     * layout. While empty, ptr_layout is hidden as well, so the list can't be pulled down to
     * refresh.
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
    protected void initView(Bundle savedInstanceState) {
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        // A pull-down resets paging to 1 and reuses the normal load path.
        ptr_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                setFistVisibleHint();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the content can't scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        lv_follow_head = rootView.findViewById(R.id.lv_follow_head);
        lv_follow_head.setListener(this);
        adapter = new HeadLineAdapter(getContext(), headLines);
        lv_follow_head.setAdapter(adapter);
        lv_follow_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions index headLines directly, which works because the adapter wraps this
                // same list.
                HeadLineDetailsActivity.start(getContext(), headLines.get(position).news.getNews_id());
            }
        });
        rootView.findViewById(R.id.tv_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the "to_attention" event and stores 1 in fondIndex, the value FoundFragment
                // reads to select its tab at index 1, before MainActivity is started with 1.
                WTApplication.getApp().operator_bury("to_attention");
                WTApplication.getApp().fondIndex = 1;
                MainActivity.start(getContext(), 1);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request is made. A failure lowers it again, so a
        // failed page can be retried.
        page++;
        setFistVisibleHint();
    }
}
