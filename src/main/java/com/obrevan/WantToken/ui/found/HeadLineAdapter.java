/*
 * Draws rows of two kinds from HeadLineTypeBean items: a row with no project is drawn as a
 * headline from its news, and any other row is drawn as a project. getItemViewType makes that
 * choice, getViewTypeCount declares both types so recycled views match the row's layout, and
 * getView either inflates a layout with a ViewHolder in its tag or reuses one.
 */
package com.obrevan.WantToken.ui.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import java.util.List;

/**
 * des:资讯列表
 */
public class HeadLineAdapter extends WTBaseAdapter<HeadLineTypeBean> {
    /**
     * The list passed in is shared with the calling fragments, which change it and then call
     * notifyDataSetChanged.
     */
    public HeadLineAdapter(Context context, List<HeadLineTypeBean> list) {
        super(context, list);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Convert views are recycled only within the same view type, so the tag of a reused view
        // always holds a ViewHolder from the same layout.
        switch (getItemViewType(position)) {
            case 1: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_head_line, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            }
            default: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_head_line_zx, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            }
        }
        switch (getItemViewType(position)) {
            case 1: {
                // Shows the thumbnail, or the headline placeholder image when none is loaded.
                ImageLoadUtil.loadImage(getItem(position).news.getThumbnail(),R.mipmap.headline_default, holder.iv_icon);
                try {
                    // For a "yyyy-MM-dd HH:mm:ss" string this keeps "MM-dd HH:mm". Shorter or
                    // missing text throws, and the catch then shows the raw value instead.
                    holder.tv_time.setText(getItem(position).news.getPublished_time().substring(5, 16));
                }catch (Exception e){
                    holder.tv_time.setText(getItem(position).news.getPublished_time());
                }
                // A top flag of 0 hides the top marker; any other value shows it.
                holder.tv_top.setVisibility(getItem(position).news.is_top==0?View.GONE:View.VISIBLE);
                holder.tv_head_title.setText(getItem(position).news.getTitle());
                break;
            }
            default: {
                ImageLoadUtil.loadImage(getItem(position).project.getProject_img(),R.mipmap.zx_default, holder.iv_icon);
                try {
                    // The creation time is cut to month, day, hour and minute in the same way,
                    // with the same fallback to the raw value.
                    holder.tv_time.setText(getItem(position).project.getCreate_time().substring(5, 16));
                }catch (Exception e){
                    holder.tv_time.setText(getItem(position).project.getCreate_time());
                }
                holder.tv_top.setVisibility(getItem(position).project.is_top==0?View.GONE:View.VISIBLE);
                // For example, symbol "ABC" and name "Alpha" display as "ABC | Alpha".
                holder.tv_zx_title.setText(getItem(position).project.getSymbol()+" | "+getItem(position).project.getProject_name());
                holder.tv_zx_desc.setText(getItem(position).project.getProject_desc());
                break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay larger than every value getItemViewType returns, which is 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null project gives type 1, the headline layout, and any non-null project gives type 0,
        // so project wins when both are set.
        return getItem(position).project == null ? 1 : 0;
    }

    /**
     * Looks up every id in either layout. Ids missing from the inflated layout give null fields,
     * and each getView branch uses only the fields of its own layout.
     */
    class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_time, tv_head_title, tv_top, tv_zx_title, tv_zx_desc;

        public ViewHolder(View convertView) {
            iv_icon = convertView.findViewById(R.id.iv_icon);
            tv_head_title = convertView.findViewById(R.id.tv_head_title);
            tv_top = convertView.findViewById(R.id.tv_top);
            tv_time = convertView.findViewById(R.id.tv_time);
            tv_zx_title = convertView.findViewById(R.id.tv_zx_title);
            tv_zx_desc = convertView.findViewById(R.id.tv_zx_desc);
        }
    }
}
