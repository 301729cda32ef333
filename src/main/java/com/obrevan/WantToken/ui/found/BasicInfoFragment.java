/*
 * Shows a project's introduction text and a two-column list of its details, taken from the project
 * passed through newInstance. The details string is parsed as a JSON object and each top-level key
 * becomes a row, with the key on the left and its value as a string on the right. An inline
 * adapter over that list renders the rows.
 */
package com.obrevan.WantToken.ui.found;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.InnerListView;
import com.obrevan.WantToken.ui.found.bean.BasicInfoBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoFragment extends BaseFragment {
    private InnerListView lv_basicinfo;
    private List<BasicInfoBean> basicInfoBeans;
    private ProjectBean projectBean;
    private TextView tv_content;

    public static BasicInfoFragment newInstance(ProjectBean projectBean) {
        Bundle args = new Bundle();
        BasicInfoFragment fragment = new BasicInfoFragment();
        args.putSerializable("bean", projectBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_basicinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_content = rootView.findViewById(R.id.tv_content);
        tv_content.requestFocus();
        projectBean = (ProjectBean) getArguments().getSerializable("bean");
        lv_basicinfo = rootView.findViewById(R.id.lv_basicinfo);
        basicInfoBeans = new ArrayList<>();
        // With no project the list stays empty and the introduction text is left unchanged.
        if (projectBean != null) {
            try {
                JSONObject jsonObject = new JSONObject(projectBean.symbol_detail);
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // getString turns non-string values into text, so a value such as 100 under a
                    // key yields a row showing that key and "100".
                    basicInfoBeans.add(new BasicInfoBean(key, jsonObject.getString(key)));
                }
            } catch (JSONException e) {
                // A parse error is only logged and the introduction is still set below; any rows
                // added before the error remain.
                e.printStackTrace();
            }
            tv_content.setText(projectBean.project_introduction);
        }
        lv_basicinfo.setAdapter(new WTBaseAdapter<BasicInfoBean>(getContext(), basicInfoBeans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Row views are inflated only when no recycled view is given; the holder stored in
                // the view's tag saves the findViewById lookups on reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_basicinfo, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tvLeft.setText(getItem(position).left);
                holder.tvRight.setText(getItem(position).right);
                return convertView;
            }

            class ViewHolder {
                private TextView tvLeft;
                private TextView tvRight;

                public ViewHolder(View v) {
                    tvLeft = v.findViewById(R.id.tv_left);
                    tvRight = v.findViewById(R.id.tv_right);
                }
            }
        });
    }
}
