/*
 * Shows the news tab: a list with an auto-turning banner as its header, filled page by page with a
 * mix of news and project entries. The first time the tab becomes visible, and on each
 * pull-to-refresh, page is reset to 1 and both the banners and the first list page are requested.
 * Scrolling to the end of the list asks for the next page. The page field is shared by these
 * paths, so each list request keeps its own copy to decide whether to replace or append, and
 * whether to step the field back on failure.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WebActivity;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.LoadMoreListView;
import com.obrevan.WantToken.ui.custome.WTPtrFrameLayout;
import com.obrevan.WantToken.ui.found.bean.BannerBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;
import com.obrevan.WantToken.ui.found.custome.banner.BannerImageHolderView;
import com.obrevan.WantToken.utils.AppUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * desc:资讯tab
 */
public class HeadLineFragment extends BaseFragment implements OnItemClickListener, LoadMoreListView.OnLoadListener {
    /**
     * Banner items; the banner is given this same list instance, so it is cleared and refilled in
     * place.
     */
    private List<BannerBean> localImages = new ArrayList<>();
    /**
     * Entries shown by the list adapter; they are also changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<HeadLineTypeBean> headLines = new ArrayList<>();
    private ConvenientBanner<BannerBean> mConvenientBanner;
    private LoadMoreListView lv_head;
    private WTPtrFrameLayout ptr_layout;
    private WTBaseAdapter<HeadLineTypeBean> adapter;
    /**
     * 1-based number of the last list page requested.
     */
    private int page = 1;

    public static HeadLineFragment newInstance() {
        Bundle args = new Bundle();
        HeadLineFragment fragment = new HeadLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_headline;
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        // Runs the first load 100 ms after the tab is first shown, posted on the refresh layout.
        ptr_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getBanners();
                getNewsList();
            }
        }, 100);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getBanners();
                getNewsList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        lv_head = rootView.findViewById(R.id.lv_head);
        lv_head.setListener(this);
        adapter = new HeadLineAdapter(getContext(), headLines);
        lv_head.setAdapter(adapter);
        lv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // View type 1 opens the news detail with the entry's news id; any other type opens the
            // project detail with its project id.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the banner header view
                if (adapter.getItemViewType(i - 1) == 1) {
                    HeadLineDetailsActivity.start(getContext(), adapter.getItem(i - 1).news.getNews_id());
                } else {
                    ZXDetailsActivity.start(getContext(), adapter.getItem(i - 1).project.getProject_id());
                }
            }
        });
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.headview_headline, lv_head, false);
        lv_head.addHeaderView(headView);
        mConvenientBanner = headView.findViewById(R.id.banner);
        // Banner pages turn every 3000 ms.
        mConvenientBanner.startTurning(3000);
        ViewGroup.LayoutParams params = mConvenientBanner.getLayoutParams();
        // The banner is as wide as the screen and two fifths as tall: a 1080-pixel-wide screen
        // gives 1080 * 2 / 5 = 432, and setMinimumHeight keeps that height.
        params.height = AppUtils.getInstance().getWidth(getContext()) * 2 / 5;
        params.width = AppUtils.getInstance().getWidth(getContext());
        mConvenientBanner.setLayoutParams(params);
        mConvenientBanner.setMinimumHeight(AppUtils.getInstance().getWidth(getContext()) * 2 / 5);

        // Each page is drawn by BannerImageHolderView from view_banner, backed by localImages.
        mConvenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new BannerImageHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.view_banner;
            }
        }, localImages)
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                //设置监听
                .setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        if (localImages != null && localImages.size() > 0) {
            if (localImages.get(position).getUrl_type() == 0) {
                WebActivity.start(getContext(), "", localImages.get(position).getBanner_url());
            } else if (localImages.get(position).getUrl_type() == 1) {
                CourseDetailsActivity.start(getContext(), localImages.get(position).getCourse_id());
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request; onFail steps it back if the request fails.
        page++;
        getNewsList();
    }

    private void getBanners() {
        // Replaces the banner items on success, and null data leaves the banner empty. No failure
        // handling is added beyond the base callback, so on failure the current banner items stay.
        RetrofitUtil.create().get_banner(RetrofitUtil.buildBaseBody())
                .enqueue(new BaseCallback<ResponseBase<List<BannerBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<List<BannerBean>>> call, Response<ResponseBase<List<BannerBean>>> response) {
                        localImages.clear();
                        if (response.body().data != null) {
                            localImages.addAll(response.body().data);
                        }
                        mConvenientBanner.notifyDataSetChanged();
                    }
                });
    }

    private void getNewsList() {
        // The answer is handled as the page it was asked for, even if a refresh or load-more
        // has moved the field on meanwhile.
        final int page = this.page;
        Map<String, Object> map = new HashMap<>();
        map.put("_page_num", page);
        RetrofitUtil.create().get_news_project_list(RetrofitUtil.buildBody(map))
                .enqueue(new BaseCallback<ResponseBase<ResponseListBase<HeadLineTypeBean>>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ResponseListBase<HeadLineTypeBean>>> call, Response<ResponseBase<ResponseListBase<HeadLineTypeBean>>> response) {
                        if (response.body().data != null) {
                            // Page 1 replaces the list and resets the load-more footer, calling
                            // onFirtNoMore when there is no next page and rest otherwise. Later
                            // pages append and call onLoadEnd once the server reports no next
                            // page.
                            if (page == 1) {
                                headLines.clear();
                                if (!response.body().data.has_next_page) {
                                    lv_head.onFirtNoMore();
                                } else {
                                    lv_head.rest();
                                }
                            } else {
                                if (!response.body().data.has_next_page) {
                                    lv_head.onLoadEnd();
                                }
                            }
                            headLines.addAll(response.body().data.list);
                            // The list is hidden when it has no entries, such as after an empty
                            // first page.
                            lv_head.setVisibility(headLines.size() > 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            onFail(call, null, response.body());
                        }
                        // Ends the pull-to-refresh indicator after every successful reply, whether
                        // the request came from a refresh or a load-more.
                        ptr_layout.refreshComplete();
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ResponseListBase<HeadLineTypeBean>>> call, Throwable t, ResponseBase<ResponseListBase<HeadLineTypeBean>> data) {
                        super.onFail(call, t, data);
                        ptr_layout.refreshComplete();
                        lv_head.onLoadFail();
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1 && page == HeadLineFragment.this.page) {
                            // For example, if a load-more moved page to 3 and that call failed,
                            // page goes back to 2; if a refresh has set the field to 1 meanwhile,
                            // the two values differ and nothing changes.
                            HeadLineFragment.this.page--;
                        }
                    }
                });
    }
}
