/*
 * Shows a project's team members in a grid and its partners as tags in a flow layout. Both are
 * loaded on the first visible hint with a request keyed by the project id from the fragment
 * arguments. The response's team field is parsed as a JSON array into maps with "icon", "name" and
 * "desc". The partner field is split on ";" into tags. `initUI` then binds the member list to the
 * grid through an inline adapter that recycles its rows.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.InnerGridView;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;
import com.obrevan.WantToken.ui.found.bean.TeamPowerBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.loading.LoadUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class TeamPowerFragment extends BaseFragment {
    private ProjectBean projectBean;

    private FlowLayout tv_partner;
    private TextView tvTab;
    private InnerGridView gv_team_power;
    private List<Map<String, String>> teams;

    private LinearLayout layout_bottom;

    /**
     * The bean is stored under "bean", the key `initView` reads back; creating the fragment
     * another way leaves `getArguments()` without it.
     */
    public static TeamPowerFragment newInstance(ProjectBean projectBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", projectBean);
        TeamPowerFragment fragment = new TeamPowerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_team_power;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        projectBean = (ProjectBean) getArguments().getSerializable("bean");

        tv_partner = rootView.findViewById(R.id.tv_partner);
        gv_team_power = rootView.findViewById(R.id.gv_team_power);
        layout_bottom = rootView.findViewById(R.id.layout_bottom);

    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();
        LoadUtil.getInstance().showDialog(getChildFragmentManager());
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", projectBean.getProject_id());
        RetrofitUtil.create().
                get_team_partner(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<TeamPowerBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<TeamPowerBean>> call, Response<ResponseBase<TeamPowerBean>> response) {
                // The dialog is closed before parsing. On null data `onFail` closes it again and
                // skips parsing.
                LoadUtil.getInstance().cancelDialog();

                if (response.body().data != null) {
                    try {
                        // A member without "img" gets an empty icon, so the avatar placeholder
                        // shows; malformed JSON skips the list, the partner tags and initUI().
                        JSONArray jsonArray = new JSONArray(response.body().data.team);
                        teams = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("icon", jsonArray.getJSONObject(i).optString("img"));
                            //名称格式为 "姓名:简介"
                            String[] names = jsonArray.getJSONObject(i).optString("name").split(":");

                            map.put("name", names[0]);
                            map.put("desc", names.length > 1 ? names[1] : "");
                            teams.add(map);
                        }
                        // The partner bar is hidden when partner is empty. "X;;Y" splits into "X",
                        // "" and "Y", and `initFlowLayout` skips the empty entry.
                        layout_bottom.setVisibility(TextUtils.isEmpty(response.body().data.partner) ? View.GONE : View.VISIBLE);
                        if (!TextUtils.isEmpty(response.body().data.partner)) {
                            String[] nameAs = response.body().data.partner.split(";");
                            initFlowLayout(nameAs);
                        }
                        // This runs only when parsing succeeds; each successful response builds a
                        // new list and a new adapter.
                        initUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    onFail(call, null, response.body());
                }

            }

            @Override
            public void onFail(Call<ResponseBase<TeamPowerBean>> call, Throwable t, ResponseBase<TeamPowerBean> data) {
                super.onFail(call, t, data);
                LoadUtil.getInstance().cancelDialog();
            }
        });

    }


    private void initFlowLayout(String[] nameAs) {
        // One params object, with 5 dp right and top margins, is shared by every tag the loop
        // creates.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = AppUtils.getInstance().dp2px(getContext(), 5);
        layoutParams.topMargin = AppUtils.getInstance().dp2px(getContext(), 5);
        //为每个合作伙伴创建一个标签textview
        for (int i = 0; i < nameAs.length; i++) {
            if (!TextUtils.isEmpty(nameAs[i])) {
                // `tvTab` is reused as a loop variable, so afterwards it refers only to the last
                // tag added.
                tvTab = new TextView(getContext());
                tvTab.setTextSize(14);
                tvTab.setText(nameAs[i]);
                tvTab.setLayoutParams(layoutParams);
                tv_partner.addView(tvTab);
            }
        }
    }

    private void initUI() {
        gv_team_power.setAdapter(new WTBaseAdapter<Map<String, String>>(getContext(), teams) {
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                ViewHolder holder;
                // Rows are inflated once and then reused; the holder kept in the view's tag avoids
                // repeated `findViewById` lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_team_power, viewGroup, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Map<String, String> map = getItem(i);
                holder.tv_name.setText(map.get("name"));
                holder.tv_desc.setText(map.get("desc"));

                // `R.mipmap.my_head` is the image passed along with the icon URL, covering members
                // whose "img" was missing.
                ImageLoadUtil.loadCircleImage(map.get("icon"), R.mipmap.my_head, holder.iv_head);
                return convertView;
            }

            class ViewHolder {
                private TextView tv_name;
                private TextView tv_desc;
                private ImageView iv_head;

                public ViewHolder(View view) {
                    tv_name = view.findViewById(R.id.tv_name);
                    tv_desc = view.findViewById(R.id.tv_desc);
                    iv_head = view.findViewById(R.id.iv_head);
                }
            }
        });
    }


}
