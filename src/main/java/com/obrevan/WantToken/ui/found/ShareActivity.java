/*
 * Shows a news item as a shareable card with a vote bar, date, title, content and an optional
 * image, plus a QR code built from an invite URL fetched from the server. `init` starts the invite
 * request and reads the item from the launching Intent. `initView` then fills the views from that
 * item, or leaves them untouched when it is null. Tapping a share button snapshots the whole
 * scroll view into a bitmap and passes it to WeChat, WeChat moments, QQ or local storage.
 * `onActivityResult` forwards results to the Tencent SDK, which reports through the app-wide
 * `mUiListener`.
 */
package com.obrevan.WantToken.ui.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.tauth.Tencent;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.MissionStatusResponse;
import com.obrevan.WantToken.third.share.ShareUtils;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.found.bean.QuickNewBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.BitmapUtils;
import com.obrevan.WantToken.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_share,iv_qrcode;
    private TextView tv_share_title,tv_share_content;

    private TextView tv_date;
    private ProgressBar progress;
    private TextView tv_lh,tv_lk;
    private ImageView iv_banner;

    private QuickNewBean quick_new;

    /**
     * The item travels as a Serializable extra under the key "quick_new", the same key `init` uses
     * to read it back.
     */
    public static void start(Context context,QuickNewBean quick_new){
        Intent intent=new Intent(context,ShareActivity.class);
        intent.putExtra("quick_new",quick_new);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The request is asynchronous; its success callback writes the QR bitmap into `iv_qrcode`
        // and sizes it to that view's current width.
        getInviteInfo();
        quick_new = (QuickNewBean) getIntent().getSerializableExtra("quick_new");
    }

    @Override
    public void initView() {
        iv_back= findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        //返回按钮下移状态栏高度
        RelativeLayout.LayoutParams parms =
                (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        // The top margin equals the status bar height, so the back button sits just below the
        // status bar instead of under it.
        parms.setMargins(0,
                AppUtils.getInstance().getStatusHeight(getSelf()), 0, 0);
        iv_back.setLayoutParams(parms);


        iv_qrcode= findViewById(R.id.iv_qrcode);
        iv_share= findViewById(R.id.iv_share);
        tv_share_title= findViewById(R.id.tv_share_title);
        tv_share_content= findViewById(R.id.tv_share_content);
        //日期初始化
        tv_date= findViewById(R.id.tv_date);

        //进度条
        progress= findViewById(R.id.progress);
        //利好、利空
        tv_lh= findViewById(R.id.tv_lh);
        tv_lk= findViewById(R.id.tv_lk);
        //底部图片高度根据屏幕宽度按比例设置
        iv_banner= findViewById(R.id.iv_banner);
        RelativeLayout.LayoutParams parm =
                (RelativeLayout.LayoutParams) iv_banner.getLayoutParams();
        // Height is 0.533 of the screen width, truncated to an int; on a 1080 px wide screen that
        // gives 575 px.
        parm.height=(int)(AppUtils.getInstance().getWidth(getSelf())*(0.533));
        iv_banner.setLayoutParams(parm);



        //点击分享
        findViewById(R.id.iv_share_wx).setOnClickListener(this);
        findViewById(R.id.iv_share_wx_circle).setOnClickListener(this);
        findViewById(R.id.iv_share_qq).setOnClickListener(this);
        findViewById(R.id.iv_share_local).setOnClickListener(this);

        if (quick_new!=null) {
            // With no votes the max is left unchanged and the bar is set to 50, per the comment
            // above. Otherwise max is the vote total and progress is the good count, so 3 good and
            // 1 bad fills 3 of 4 parts.
            if (quick_new.getGood_cnt() == 0 && quick_new.getBad_cnt() == 0) { //无投票时默认显示一半
                progress.setProgress(50);
            } else {
                progress.setMax(quick_new.getGood_cnt() + quick_new.getBad_cnt());
                progress.setProgress(quick_new.getGood_cnt());
            }

            //时间
            tv_date.setText(quick_new.getCreate_time());
            //头标题
            tv_share_title.setText(quick_new.getTitle());
            //内容
            tv_share_content.setText(quick_new.getContent());
            //图片
            iv_share.setVisibility(TextUtils.isEmpty(quick_new.getFlash_img()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(quick_new.getFlash_img())) {
                // Glide loads with the application context; the custom target resizes `iv_share`
                // before setting the bitmap, so the view matches the image's aspect ratio.
                Glide.with(WTApplication.getApp()).
                        asBitmap().
                        load(quick_new.getFlash_img()).
                        into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                // Width is the screen width minus 40 dp, and height keeps the
                                // image's ratio. Multiplying before dividing keeps integer
                                // precision: width 1000 and an 800x400 image give 1000*400/800 =
                                // 500.
                                int width = AppUtils.getInstance().getWidth(getSelf()) - AppUtils.getInstance().dp2px(getSelf(), 40);
                                int height = width * resource.getHeight() / resource.getWidth();
                                ViewGroup.LayoutParams lp = iv_share.getLayoutParams();
                                lp.width = width;
                                lp.height = height;
                                iv_share.setLayoutParams(lp);
                                iv_share.setImageBitmap(resource);
                            }
                        });
            }
            //利空
            tv_lk.setText("利空 " + quick_new.getBad_cnt());
            //利好
            tv_lh.setText("利好 " + quick_new.getGood_cnt());

        }
    }


    /**
     * Holds the most recent snapshot; every click replaces it.
     */
    private Bitmap bitmap;
    @Override
    public void onClick(View v) {
        //保存为Bitmap图片
        bitmap= AppUtils.getInstance().getScrollViewBitmap((ScrollView)findViewById(R.id.scroll));
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share_wx:
                // The flag is false here and true for the moments button below; all three share
                // buttons pass the same file name "share.png".
                new ShareUtils().sharwWxLocalImage(false, BitmapUtils.saveBitmap(bitmap, "share.png"));
                break;
            case R.id.iv_share_wx_circle:
                new ShareUtils().sharwWxLocalImage(true, BitmapUtils.saveBitmap(bitmap, "share.png"));
                break;
            case R.id.iv_share_qq:
                new ShareUtils().shareQQImage(getSelf(), BitmapUtils.saveBitmap(bitmap, "share.png"),WTApplication.getApp().mUiListener);
                break;
            case R.id.iv_share_local:
                // A millisecond timestamp names each local save, so separate saves get separate
                // names; an empty returned path is treated as failure, otherwise the path is shown
                // in the toast.
                String file= AppUtils.getInstance().savePicToLocal(getSelf(),bitmap,System.currentTimeMillis()+".jpg");
                if (TextUtils.isEmpty(file)){
                    ToastUtils.showToast("保存失败");
                }else {
                    ToastUtils.showToast("保存成功"+file);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK with the app-wide listener. Only request code 10100
        // combined with one of the three listed result codes also goes through `handleResultData`.
        Tencent.onActivityResultData(requestCode,resultCode,data,WTApplication.getApp().mUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, WTApplication.getApp().mUiListener);
            }
        }
    }

    /**
     * The loading indicator is shown here and cancelled on both outcomes. A response with null
     * data is sent to `onFail`, so it is handled like a failed request.
     */
    private void getInviteInfo() {
        showLoading();

        RetrofitUtil.create().
                get_invite(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase<MissionStatusResponse.InviteShareBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Response<ResponseBase<MissionStatusResponse.InviteShareBean>> response) {
                if (response.body().data != null) {
                   // Encodes the returned H5 URL into a square QR bitmap whose side is the view's
                   // width at callback time.
                   iv_qrcode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(response.body().data.getH5_url(), iv_qrcode.getWidth()));
                } else {
                    onFail(call, null, response.body());
                }
                cancelLoading();
            }

            @Override
            public void onFail(Call<ResponseBase<MissionStatusResponse.InviteShareBean>> call, Throwable t, ResponseBase<MissionStatusResponse.InviteShareBean> data) {
                super.onFail(call, t, data);
                cancelLoading();
            }
        });
    }

}
