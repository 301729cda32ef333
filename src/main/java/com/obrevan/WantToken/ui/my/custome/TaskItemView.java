/*
 * Provides a list row view with an icon, title, description and an action label, inflating its
 * layout into itself and keeping references to the child views. Both constructors look up the
 * children, so the bulk init and the menu setters can be called any time after construction to
 * fill or restyle the row.
 */
package com.obrevan.WantToken.ui.my.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

public class TaskItemView extends RelativeLayout {

    private TextView tv_item_title;
    private TextView tv_item_desc;
    private TextView tv_menu;
    private ImageView iv_icon;

    public TaskItemView(Context context) {
        super(context);
        init();
    }

    public ImageView getIv_icon() {
        return iv_icon;
    }

    private void init() {
        // 加载view
        inflate(getContext(), R.layout.view_task_item, this);

        // 初始化控件
        iv_icon = findViewById(R.id.iv_icon);
        tv_item_title = findViewById(R.id.tv_item_title);
        tv_item_desc = findViewById(R.id.tv_item_desc);
        tv_menu = findViewById(R.id.tv_menu);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The position is stored as the action label's tag, so one click listener shared by many rows
     * can tell which row fired; menuTextColor is a color resource id resolved here, not a raw
     * color value.
     */
    public void init(int position,int icon,String title,String desc,String menuText,int menuBg, int menuTextColor,OnClickListener listener){
        iv_icon.setImageResource(icon);
        tv_item_title.setText(title);
        tv_item_desc.setText(desc);
        tv_menu.setTag(position);
        tv_menu.setText(menuText);
        tv_menu.setBackgroundResource(menuBg);
        tv_menu.setTextColor(getResources().getColor(menuTextColor));
        tv_menu.setOnClickListener(listener);
    }




    public void setMenuTextColor(int menuTextColor){
        tv_menu.setTextColor(getResources().getColor(menuTextColor));
    }

    public void setMenuBg(int menuBg){
        tv_menu.setBackgroundResource(menuBg);
    }

    public void setMenuText(String menuTitle){
        tv_menu.setText(menuTitle);
    }
}
