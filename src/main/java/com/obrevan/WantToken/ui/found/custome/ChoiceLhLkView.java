/*
 * Shows a two-choice vote bar, labelled 利好 and 利空 with their counts, plus a share button, and
 * keeps the choice in step with the server. setType must run first, since neither constructor
 * inflates a layout and every other method touches the views it finds. A tap on a vote button asks
 * the listener for the item id and posts bullish_submit, or bullish_cancel when that button is
 * already chosen; on reply the counts and styling are updated and onFinish is called. The field
 * is_bullish holds the current choice as -1 for none, 0 for 利空 and 1 for 利好, and changeUI and
 * restUI restyle the views to match it for types 0 and 1.
 */
package com.obrevan.WantToken.ui.found.custome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.ChoiceLhLkResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChoiceLhLkView extends LinearLayout implements View.OnClickListener {


    private TextView tv_lh;
    private TextView tv_lk;
    private ImageView iv_lh;
    private ImageView iv_lk;
    private LinearLayout layout_lh;
    private LinearLayout layout_lk;
    private LinearLayout layout_share;
    private LinearLayout layout_lk_content;
    private LinearLayout layout_lh_content;
    /**
     * Supplies item ids and the request type, and receives share taps and onFinish results; the
     * vote paths call into it.
     */
    OnMenuClickListener menuClickListener;
    /**
     * 0 selects view_choice_lhlk with colour backgrounds; any other value selects
     * view_choice_lhlk_1, but only 1 is restyled by changeUI and restUI.
     */
    private int type;
    /**
     * onClick compares this against the tapped button to decide between submitting and cancelling.
     */
    private int is_bullish = -1;
    /**
     * Counts last shown by initLhLk, reported back through onFinish, including after a failed
     * request.
     */
    private int badCount;
    private int goodCount;

    public ChoiceLhLkView(Context context) {
        super(context);
    }

    /**
     * Inflates the layout for the given type into this view and binds the click handlers; call it
     * before any other method, since the view fields stay null until then.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            initType1();
        } else {
            initType2();
        }
    }

    private void initType1() {
        inflate(getContext(), R.layout.view_choice_lhlk, this);
        tv_lh = findViewById(R.id.tv_lh);
        tv_lk = findViewById(R.id.tv_lk);
        iv_lh = findViewById(R.id.iv_lh);
        iv_lk = findViewById(R.id.iv_lk);
        layout_lh = findViewById(R.id.layout_lh);
        layout_lk = findViewById(R.id.layout_lk);
        layout_share = findViewById(R.id.layout_share);
        layout_lh.setOnClickListener(this);
        layout_lk.setOnClickListener(this);
        layout_share.setOnClickListener(this);
    }

    private void initType2() {
        inflate(getContext(), R.layout.view_choice_lhlk_1, this);
        tv_lh = findViewById(R.id.tv_lh);
        tv_lk = findViewById(R.id.tv_lk);
        iv_lh = findViewById(R.id.iv_lh);
        iv_lk = findViewById(R.id.iv_lk);
        // Only this layout provides the inner content containers that type 1 styling recolours.
        layout_lk_content = findViewById(R.id.layout_lk_content);
        layout_lh_content = findViewById(R.id.layout_lh_content);
        layout_lh = findViewById(R.id.layout_lh);
        layout_lk = findViewById(R.id.layout_lk);
        layout_share = findViewById(R.id.layout_share);
        layout_lh.setOnClickListener(this);
        layout_lk.setOnClickListener(this);
        layout_share.setOnClickListener(this);
    }


    public ChoiceLhLkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -1 is handed to restUI; any other value is stored and styled, and any value but 0 draws 利好
     * as chosen. For example 1 on type 0 gives the 利好 side a #07dfb7 background, white text and
     * the checked icon, while the 利空 side turns white with #ff3c58 text.
     */
    public void changeUI(int isBullish) {
        if (isBullish == -1) {
            restUI();
        } else {
            is_bullish = isBullish;
            if (type == 0) {
                layout_lk.setBackgroundColor(isBullish == 0 ? Color.parseColor("#ff3c58") : Color.parseColor("#ffffff"));
                layout_lh.setBackgroundColor(isBullish == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#07dfb7"));
                iv_lk.setImageResource(isBullish == 0 ? R.mipmap.lk_checked : R.mipmap.lk);
                iv_lh.setImageResource(isBullish == 0 ? R.mipmap.lh : R.mipmap.lh_checked);
                tv_lh.setTextColor(isBullish == 0 ? Color.parseColor("#07dfb7") : Color.parseColor("#ffffff"));
                tv_lk.setTextColor(isBullish == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#ff3c58"));
            } else if (type == 1) {
                layout_lk_content.setBackgroundResource(isBullish == 0 ? R.drawable.red_lable_shape : R.drawable.red_shape);
                layout_lh_content.setBackgroundResource(isBullish == 0 ? R.drawable.lable_shape1 : R.drawable.lable_shape);
                iv_lk.setImageResource(isBullish == 0 ? R.mipmap.lk_checked : R.mipmap.lk);
                iv_lh.setImageResource(isBullish == 0 ? R.mipmap.lh : R.mipmap.lh_checked);
                tv_lh.setTextColor(isBullish == 0 ? getResources().getColor(R.color.main_color) : getResources().getColor(R.color.white));
                tv_lk.setTextColor(isBullish == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Clears the choice to -1 and draws both buttons unselected; on type 0 both backgrounds go
     * white and each label keeps its own colour.
     */
    public void restUI() {
        is_bullish = -1;
        if (type == 0) {
            layout_lk.setBackgroundColor(Color.parseColor("#ffffff"));
            layout_lh.setBackgroundColor(Color.parseColor("#ffffff"));
            iv_lk.setImageResource(R.mipmap.lk);
            iv_lh.setImageResource(R.mipmap.lh);
            tv_lh.setTextColor(Color.parseColor("#07dfb7"));
            tv_lk.setTextColor(Color.parseColor("#ff3c58"));
        } else if (type == 1) {
            layout_lk_content.setBackgroundResource(R.drawable.red_shape);
            layout_lh_content.setBackgroundResource(R.drawable.lable_shape1);
            iv_lk.setImageResource(R.mipmap.lk);
            iv_lh.setImageResource(R.mipmap.lh);
            tv_lh.setTextColor(getResources().getColor(R.color.main_color));
            tv_lk.setTextColor(getResources().getColor(R.color.red));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_lh:
                // Tapping the already chosen 利好 withdraws it; otherwise, when a listener is set, 1
                // is submitted.
                if (is_bullish == 1) {
                    cancelSubmit(menuClickListener.onLh(),is_bullish);
                } else if (menuClickListener != null)
                    bullish_submit(menuClickListener.onLh(), 1);
                break;
            case R.id.layout_lk:
                // Same pattern for 利空, which submits 0.
                if (is_bullish == 0) {
                    cancelSubmit(menuClickListener.onLk(),is_bullish);
                } else if (menuClickListener != null)
                    bullish_submit(menuClickListener.onLk(), 0);
                break;
            case R.id.layout_share:
                if (menuClickListener != null)
                    menuClickListener.onShare();
                break;
        }
    }

    /**
     * Posts bullish_cancel with the item id under the key picked by the listener's getType (0
     * news_id, 1 project_id, 2 flash_id) plus the choice being withdrawn; any other type sends no
     * id key.
     */
    private void cancelSubmit(int id,int is_bullish) {
        Map<String, Object> params = new HashMap<>();
        switch (menuClickListener.getType()) {
            case 0:
                params.put("news_id", id);
                break;
            case 1:
                params.put("project_id", id);
                break;
            case 2:
                params.put("flash_id", id);
                break;
        }
        params.put("is_bullish", is_bullish);
        RetrofitUtil.create().bullish_cancel(RetrofitUtil.buildBody(params))
                .enqueue(new BaseCallback<ResponseBase<ChoiceLhLkResponse>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ChoiceLhLkResponse>> call, Response<ResponseBase<ChoiceLhLkResponse>> response) {
                        // Counts come from the reply and the UI is reset; a reply without data
                        // goes to onFail instead, which reports onFinish itself.
                        if (response.body().data != null) {
                            initLhLk(response.body().data.good_cnt, response.body().data.bad_cnt);
                            // restUI sets the field to -1, so the onFinish below reports no
                            // choice.
                            restUI();
                        } else {
                            onFail(call, null, response.body());
                            return;
                        }

                        if (menuClickListener != null)
                            menuClickListener.onFinish(goodCount,badCount,ChoiceLhLkView.this.is_bullish);
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ChoiceLhLkResponse>> call, Throwable t, ResponseBase<ChoiceLhLkResponse> data) {
                        super.onFail(call, t, data);
                        // Here is_bullish is the cancelSubmit parameter, which shadows the field,
                        // so onFinish reports the choice that was to be withdrawn; it is still on
                        // screen because the UI was left unchanged.
                        if (menuClickListener != null)
                            menuClickListener.onFinish(goodCount,badCount,is_bullish);
                    }
                });
    }

    /**
     * Builds a SharePop from the given share fields and shows it at the bottom of the activity's
     * window, which SharePop dims.
     */
    public void showPop(Activity activity, String title, String url, String image, String desc) {
        SharePop sharePop = new SharePop(activity, title,url,image,desc);
        sharePop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }


    /**
     * Stores the counts for later onFinish calls and shows them after the labels, so (12, 3) reads
     * 利好12 and 利空3.
     */
    public void initLhLk(int goodCount, int badCount) {
        this.goodCount = goodCount;
        this.badCount = badCount;
        tv_lh.setText("利好" + goodCount);
        tv_lk.setText("利空" + badCount);
    }

    /**
     * Callbacks the vote bar relies on: onLh and onLk return the id of the item being voted on,
     * getType picks the id key, and onFinish receives the counts and current choice after each
     * request.
     */
    public interface OnMenuClickListener {
        int onLh();

        int onLk();

        void onShare();

        void onFinish(int goodCount,int badCount,int is_bullish);

        int getType();
    }

    /**
     * Same request shape as cancelSubmit but against bullish_submit, with is_bullish the new
     * choice; getType is read directly, so a listener must be set.
     */
    public void bullish_submit(int id, int is_bullish) {
        Map<String, Object> params = new HashMap<>();
        switch (menuClickListener.getType()) {
            case 0:
                params.put("news_id", id);
                break;
            case 1:
                params.put("project_id", id);
                break;
            case 2:
                params.put("flash_id", id);
                break;
        }
        params.put("is_bullish", is_bullish);
        RetrofitUtil.create().bullish_submit(RetrofitUtil.buildBody(params))
                .enqueue(new BaseCallback<ResponseBase<ChoiceLhLkResponse>>() {
                    @Override
                    public void onSuccess(Call<ResponseBase<ChoiceLhLkResponse>> call, Response<ResponseBase<ChoiceLhLkResponse>> response) {
                        if (response.body().data != null) {
                            initLhLk(response.body().data.good_cnt, response.body().data.bad_cnt);
                            // Passes the submitted value, which changeUI copies into the field.
                            changeUI(is_bullish);
                        } else {
                            // onFail reports onFinish itself.
                            onFail(call, null, response.body());
                            return;
                        }

                        // Reads the field, not the parameter: the new choice after changeUI.
                        if (menuClickListener != null)
                            menuClickListener.onFinish(goodCount,badCount,ChoiceLhLkView.this.is_bullish);
                    }

                    @Override
                    public void onFail(Call<ResponseBase<ChoiceLhLkResponse>> call, Throwable t, ResponseBase<ChoiceLhLkResponse> data) {
                        super.onFail(call, t, data);
                        // The field still holds the earlier choice, since changeUI was not
                        // reached.
                        if (menuClickListener != null)
                            menuClickListener.onFinish(goodCount,badCount,ChoiceLhLkView.this.is_bullish);
                    }
                });
    }


}
