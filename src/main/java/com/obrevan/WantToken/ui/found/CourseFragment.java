/*
 * Shows a paged list of courses with pull-to-refresh and load-more, and opens
 * CourseDetailsActivity for a tapped course. getList posts a page number; page 1 replaces the list
 * while later pages append, and has_next_page sets the list footer state. The first load runs when
 * the fragment first becomes visible, and pull-to-refresh reloads page 1. The courses list backs
 * the adapter and the page field tracks the last requested page, which onLoadMore advances and a
 * failed load rolls back.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.LoadMoreListView;
import com.obrevan.WantToken.ui.custome.WTPtrFrameLayout;
import com.obrevan.WantToken.ui.found.bean.CourseBean;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CourseFragment extends BaseFragment implements LoadMoreListView.OnLoadListener {

    private WTPtrFrameLayout ptr_layout;
    private LoadMoreListView lv_course;

    /**
     * Backs the adapter and is changed in place, so notifyDataSetChanged must follow each change
     * for the rows to update.
     */
    private List<CourseBean> courses = new ArrayList<>();
    private WTBaseAdapter<CourseBean> adapter;
    /**
     * Last requested page, 1-based; raised before a load-more request and lowered again if that
     * request fails.
     */
    private int page = 1;

    public static CourseFragment newInstance() {
        Bundle args = new Bundle();
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getList(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        lv_course = rootView.findViewById(R.id.lv_course);
        lv_course.setListener(this);
        lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the details screen with the tapped course's id, which it sends to the
                // server to load that course.
                CourseDetailsActivity.start(getContext(), courses.get(i).course_id);
            }
        });
        adapter = new WTBaseAdapter<CourseBean>(getContext(), courses) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                ViewHolder holder;
                // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs
                // only when a row is first inflated.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_course, viewGroup, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                CourseBean bean = getItem(i);

                ImageLoadUtil.loadImage(bean.course_img, R.mipmap.defalut_course, holder.iv_img);
                holder.tv_course_title.setText(bean.title);
                holder.tv_course_teacher.setText(bean.author);
                holder.tv_course_desc.setText(bean.info);
                // Only courses with is_top equal to 1 show the top tag.
                holder.tv_top.setVisibility(bean.is_top == 1 ? View.VISIBLE : View.GONE);
                holder.tv_look_num.setText(bean.page_view_real + bean.page_view + "浏览");
                return view;
            }

            class ViewHolder {
                private ImageView iv_img;
                private TextView tv_course_title, tv_course_teacher, tv_course_desc, tv_top, tv_look_num;

                public ViewHolder(View v) {
                    iv_img = v.findViewById(R.id.iv_img);
                    tv_course_title = v.findViewById(R.id.tv_course_title);
                    tv_course_teacher = v.findViewById(R.id.tv_course_teacher);
                    tv_course_desc = v.findViewById(R.id.tv_course_desc);
                    tv_top = v.findViewById(R.id.tv_top);
                    tv_look_num = v.findViewById(R.id.tv_look_num);
                }
            }
        };

        lv_course.setAdapter(adapter);


    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        getList(1);
    }

    private void getList(final int page) {
        // Stored so onFail can tell whether its request is still the latest one.
        this.page = page;
        Map<String, Object> map = new HashMap<>();
        map.put("_page_num", page);

        RetrofitUtil.create().get_course_list(RetrofitUtil.buildBody(map)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<CourseBean>>>() {
            @Override
            public void onSuccess(Call<ResponseBase<ResponseListBase<CourseBean>>> call, Response<ResponseBase<ResponseListBase<CourseBean>>> response) {
                // Ends the pull animation on success; onFail does the same, so the header never
                // stays stuck.
                ptr_layout.refreshComplete();
                if (response.body().data != null) {

                    // Page 1 clears old rows first; the footer shows no-more at once when there is
                    // no next page, otherwise it is reset for load-more.
                    if (page == 1) {
                        courses.clear();
                        if (!response.body().data.has_next_page) {
                            lv_course.onFirtNoMore();
                        } else {
                            lv_course.rest();
                        }
                    } else {
                        if (!response.body().data.has_next_page) {
                            lv_course.onLoadEnd();
                        }
                    }

                    courses.addAll(response.body().data.list);

                    // An empty result hides the list entirely.
                    lv_course.setVisibility(courses.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<ResponseListBase<CourseBean>>> call, Throwable t, ResponseBase<ResponseListBase<CourseBean>> data) {
                super.onFail(call, t, data);
                ptr_layout.refreshComplete();
                lv_course.onLoadFail();
                // A failed later page is asked for again by the next load-more.
                if (page > 1 && page == CourseFragment.this.page)
                    CourseFragment.this.page--;
            }
        });
    }

    @Override
    public void onLoadMore() {

        // Incremented before the request; getList stores it again and onFail lowers it if the load
        // fails.
        page++;
        getList(page);
    }
}
