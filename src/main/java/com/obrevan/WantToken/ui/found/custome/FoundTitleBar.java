/*
 * Draws a four-tab title bar and reports taps through OnTitleBarClickListener. The first three
 * tabs each pair a text with an indicator image, and selecting one colours its text main_color in
 * fake bold and shows only its indicator. The fourth tab only reports index 3 and leaves the
 * highlight as it was. Both constructors inflate and bind through init, so the bar is ready right
 * after construction.
 */
package com.obrevan.WantToken.ui.found.custome;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;

import java.util.ArrayList;
import java.util.List;

public class FoundTitleBar extends LinearLayout implements View.OnClickListener {

    /**
     * Kept parallel with textViews: position i holds the indicator of tab i+1, so the add order in
     * init must match for both lists.
     */
    private List<ImageView> imageViews;
    private RelativeLayout layout_tab1;
    private RelativeLayout layout_tab2;
    private RelativeLayout layout_tab3;
    private RelativeLayout layout_tab4;
    private ImageView iv_tab_1;
    private ImageView iv_tab_2;
    private ImageView iv_tab_3;
    private List<TextView> textViews;
    private TextView tv_tab_1;
    private TextView tv_tab_2;
    private TextView tv_tab_3;

    public FoundTitleBar(Context context) {
        super(context);
        init();
    }

    public FoundTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_found_title_bar, this);

        imageViews = new ArrayList<>();
        textViews = new ArrayList<>();

        layout_tab1 = findViewById(R.id.layout_tab1);
        layout_tab2 = findViewById(R.id.layout_tab2);
        layout_tab3 = findViewById(R.id.layout_tab3);
        layout_tab4 = findViewById(R.id.layout_tab4);


        layout_tab1.setOnClickListener(this);
        layout_tab2.setOnClickListener(this);
        layout_tab3.setOnClickListener(this);
        layout_tab4.setOnClickListener(this);

        tv_tab_1 = findViewById(R.id.tv_tab_1);
        tv_tab_2 = findViewById(R.id.tv_tab_2);
        tv_tab_3 = findViewById(R.id.tv_tab_3);

        textViews.add(tv_tab_1);
        textViews.add(tv_tab_2);
        textViews.add(tv_tab_3);


        iv_tab_1 = findViewById(R.id.iv_tab_1);
        iv_tab_2 = findViewById(R.id.iv_tab_2);
        iv_tab_3 = findViewById(R.id.iv_tab_3);


        imageViews.add(iv_tab_1);
        imageViews.add(iv_tab_2);
        imageViews.add(iv_tab_3);

    }

    /**
     * Notifies the listener first, then restyles, so a call from code also fires the listener. An
     * index outside 0 to 2, such as 3, leaves all three tabs plain.
     */
    public void changeSelected(int index) {
        if (titleBarClickListener != null)
            titleBarClickListener.onTitleBarClick(index);
        // Bounded by the three indicators; textViews has the same size.
        for (int i = 0; i < imageViews.size(); i++) {
            textViews.get(i).setTextColor(i == index ? getResources().getColor(R.color.main_color) :
                    getResources().getColor(R.color.black_text));
            textViews.get(i).getPaint().setFakeBoldText(i == index);
            imageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }

    }

    /**
     * Null until setTitleBarClickListener is called; changeSelected checks it before notifying.
     */
    OnTitleBarClickListener titleBarClickListener;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_tab1:
                changeSelected(0);
                break;
            case R.id.layout_tab2:
                changeSelected(1);
                break;
            case R.id.layout_tab3:
                changeSelected(2);
                break;
            case R.id.layout_tab4:
                // Reports 3 without going through changeSelected, so the highlighted tab does not
                // change.
                titleBarClickListener.onTitleBarClick(3);
                break;
        }
    }

    public void setTitleBarClickListener(OnTitleBarClickListener titleBarClickListener) {
        this.titleBarClickListener = titleBarClickListener;
    }

    public interface OnTitleBarClickListener {
        void onTitleBarClick(int index);
    }
}
