/*
 * Renders each exchange rule as a TaskItemView row with the icon hidden, showing the coin amount,
 * the candy cost and an exchange button. Taps go to the listener given at construction, along with
 * the row position and the rule id.
 */
package com.obrevan.WantToken.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.my.bean.TaskRuleBean;
import com.obrevan.WantToken.ui.my.custome.TaskItemView;
import com.obrevan.WantToken.utils.AppUtils;

import java.util.List;

public class ExchangeAdapter extends WTBaseAdapter<TaskRuleBean> {
    /**
     * Must not be null: getView's click handler calls it without a check.
     */
    OnExchangeCoinListener listener;

    public ExchangeAdapter(Context cxt, List<TaskRuleBean> data, OnExchangeCoinListener listener) {
        super(cxt, data);
        this.listener = listener;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A row is inflated only when none is recycled; recycled rows reuse the ViewHolder stored
        // in their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exchange_rule, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The icon is hidden on every bind because rule rows pass 0 as their icon.
        viewHolder.taskItemView.getIv_icon().setVisibility(View.GONE);
        TaskRuleBean bean = getItem(i);
        // The rule id is the first argument, and the click handler reads it back from the tapped
        // view's tag as rule_id.
        viewHolder.taskItemView.init(bean.exchange_rule_id, 0, AppUtils.getInstance().formatBigDicmal(getItem(i).symbol_count, "#0.######") + bean.symbol + "币", "需要" + bean.candy + "糖果", "兑换", R.drawable.task_unfinish_shape, R.color.black_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is final so this handler can capture it for the listener.
                listener.onExchangeCoin(i, (Integer) v.getTag());
            }
        });

        return view;
    }

    class ViewHolder {
        private TaskItemView taskItemView;

        public ViewHolder(View view) {
            taskItemView = view.findViewById(R.id.item_task_rule);
        }
    }

    public interface OnExchangeCoinListener {
        void onExchangeCoin(int index, int rule_id);
    }
}
