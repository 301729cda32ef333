package com.obrevan.WantToken.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.my.bean.GetCandyBean;

import java.util.List;

/**
 * Rows of the candy ledger: the reason (misc), the time and the candy change. The list is the
 * caller's own, appended in place page by page.
 */
public class TaskAdapter extends WTBaseAdapter<GetCandyBean> {

    public TaskAdapter(Context context, List<GetCandyBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GetCandyBean bean = getItem(i);
        holder.tv_desc.setText(bean.misc);
        holder.tv_time.setText(bean.create_time);
        // A spent amount comes signed ("-100"); a gain gets a "+" when it has no sign.
        String candy = bean.candy == null ? "" : bean.candy;
        boolean spent = candy.startsWith("-");
        holder.tv_num.setText((spent || candy.startsWith("+") ? candy : "+" + candy) + "WT糖果");
        holder.tv_num.setTextColor(context.getResources().getColor(spent ? R.color.red : R.color.main_color));
        return view;
    }

    class ViewHolder {
        private TextView tv_desc, tv_time, tv_num;

        public ViewHolder(View v) {
            tv_desc = v.findViewById(R.id.tv_desc);
            tv_time = v.findViewById(R.id.tv_time);
            tv_num = v.findViewById(R.id.tv_num);
        }
    }
}
