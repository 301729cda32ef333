/*
 * Shows a project's roadmap as a list of dated entries. The project comes in the "bean" argument
 * and is read in initView. The first time the tab is visible, it requests the road map for that
 * project's id under a loading dialog. The reply's roadmap string is parsed as a JSON array of
 * objects with "time" and "main", one map per entry, and only then handed to a list adapter that
 * splits each time into year and date.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.found.bean.LineChartBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * desc:走势Fragment
 */
public class LineChartFragment extends BaseFragment {
    private ListView lv_line_chart;
    private ProjectBean projectBean;
    /**
     * One map per roadmap entry with the keys "time" and "main"; it is null until a reply is
     * parsed.
     */
    private List<Map<String,String>> lineCharts;

    /**
     * The project travels as a Serializable argument and is read back in initView.
     */
    public static LineChartFragment newInstance(ProjectBean bean) {
        Bundle args = new Bundle();
        LineChartFragment fragment = new LineChartFragment();
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_line_chart;
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        LoadUtil.getInstance().showDialog(getChildFragmentManager());
        Map<String, Object> map = new HashMap<>();
        // projectBean is set in initView and used here for the request.
        map.put("project_id", projectBean.getProject_id());
        RetrofitUtil.create().get_road_map(RetrofitUtil.buildBody(map))
                .enqueue(new BaseCallback<ResponseBase<LineChartBean>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<LineChartBean>> call, Response<ResponseBase<LineChartBean>> response) {
                        // The dialog is closed before parsing starts, so a parse error leaves no
                        // dialog open.
                        LoadUtil.getInstance().cancelDialog();
                        if (response.body().data != null) {
                            // If any entry lacks "time" or "main", getString throws and the rest
                            // is skipped: the exception is printed and no adapter is set.
                            try {
                                JSONArray jsonArray = new JSONArray(response.body().data.roadmap);
                                lineCharts = new ArrayList<>();
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    Map<String,String> line = new HashMap<>();
                                    line.put("time",jsonArray.getJSONObject(index).getString("time"));
                                    line.put("main",jsonArray.getJSONObject(index).getString("main"));
                                    lineCharts.add(line);
                                }
                                // The adapter is created only after parsing finishes, over the
                                // complete list.
                                initUI();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            onFail(call, null, response.body());
                        }
                    }

                    @Override
                    public void onFail(Call<ResponseBase<LineChartBean>> call, Throwable t, ResponseBase<LineChartBean> data) {
                        super.onFail(call, t, data);
                        LoadUtil.getInstance().cancelDialog();
                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        projectBean = (ProjectBean) getArguments().getSerializable("bean");
        lv_line_chart = rootView.findViewById(R.id.lv_line_chart);
    }

    private void initUI() {
        lv_line_chart.setAdapter(new WTBaseAdapter<Map<String, String>>(getContext(), lineCharts) {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Reuses a recycled row's ViewHolder from its tag, and inflates item_line_chart
                // only when no view is passed in.
                ViewHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_line_chart, viewGroup, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                Map<String, String> item = getItem(i);
                // time is expected as "yyyy?MM-dd": year first, the rest after the separator
                if (item.get("time").length()>=5){
                    // For "YYYY-MM-DD" the year view shows "YYYY" and the date view "MM-DD"; index
                    // 4 is skipped. Shorter values show whole in the year view, with no date.
                    holder.tv_year.setText(item.get("time").substring(0,4));
                    // A value of exactly five characters, such as "YYYY-", leaves the date view
                    // empty.
                    holder.tv_date.setText(item.get("time").substring(5));
                } else {
                    holder.tv_year.setText(item.get("time"));
                    holder.tv_date.setText("");
                }
                // The "main" text fills the content view unchanged.
                holder.tv_content.setText(item.get("main"));
                return view;
            }

            class ViewHolder {
                private TextView tv_year;
                private TextView tv_date;
                private TextView tv_content;

                public ViewHolder(View inflate) {
                    tv_year = inflate.findViewById(R.id.tv_year);
                    tv_date = inflate.findViewById(R.id.tv_date);
                    tv_content = inflate.findViewById(R.id.tv_content);
                }
            }
        });
    }
}
