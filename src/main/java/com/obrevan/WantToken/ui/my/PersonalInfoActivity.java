/*
 * Shows the signed-in user's avatar, nickname and phone, taken from WTApplication's userInfoBean,
 * and lets the user change the avatar, open nickname editing or log out. Changing the avatar is a
 * chain of async steps: ChangeHeadPop hands back a local file path, then getQiniuToken,
 * uploadQiniu and updateHead each start the next step from their success callback. One loading
 * dialog spans the whole chain, and each failure branch closes it. Camera permission goes through
 * EasyPermissions, and activity results are forwarded to the popup so it receives camera, gallery
 * and crop results. Logout needs the LoginOutPop row and then an AlertDialog confirmation before
 * the server request runs.
 */
package com.obrevan.WantToken.ui.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.network.response.QiNiuResponse;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.custome.HeadImageView;
import com.obrevan.WantToken.ui.my.custome.ChangeHeadPop;
import com.obrevan.WantToken.ui.my.custome.LoginOutPop;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.ToastUtils;
import com.obrevan.WantToken.utils.loading.LoadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private CustomeTitleBar titleBar;

    /**
     * Filled in onResume from userInfoBean; iv_head is also updated directly after a successful
     * avatar change.
     */
    private HeadImageView iv_head;
    private TextView tv_nick, tv_phone;

    /**
     * Created on the first tap on the head row and then reused, because the popup keeps the photo
     * and crop paths between startActivityForResult and onActivityResult. onActivityResult and
     * onPermissionsGranted both depend on this same instance.
     */
    ChangeHeadPop changeHeadPop;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Calls operator_bury with "personal_info" each time the screen is initialized.
        WTApplication.getApp().operator_bury("personal_info");
    }

    @Override
    public void initView() {
        // Binds the views and sends clicks on the nickname row, the head row and the logout text
        // to onClick.
        iv_head = findViewById(R.id.iv_head);
        tv_nick = findViewById(R.id.tv_nick);
        tv_phone = findViewById(R.id.tv_phone);
        titleBar = findViewById(R.id.title_bar);
        titleBar.init("个人资料");
        findViewById(R.id.layout_nick).setOnClickListener(this);
        findViewById(R.id.layout_head).setOnClickListener(this);
        findViewById(R.id.tv_login_out).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the values here, rather than once in initView, means they are read again each
        // time the screen returns to the foreground, for example after UpdateNickActivity closes.
        // When userInfoBean is null, the views keep whatever they showed before.
        if (WTApplication.getApp().userInfoBean != null) {
            ImageLoadUtil.loadCircleImage(WTApplication.getApp().userInfoBean.head_portrait,
                    R.mipmap.my_head, iv_head);
            tv_nick.setText(WTApplication.getApp().userInfoBean.nick_name);
            tv_phone.setText(WTApplication.getApp().userInfoBean.phone);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_head:
                if (changeHeadPop == null) {
                    changeHeadPop = new ChangeHeadPop(getSelf(), true, new ChangeHeadPop.OnChoiceListener() {

                        @Override
                        public void onImagePath(String picPath) {
                            // The dialog shown here is closed only at the end of the chain: by a
                            // failure of the token, upload or update step, or by updateHead's
                            // success.
                            LoadUtil.getInstance().showDialog(getSupportFragmentManager());
                            getQiniuToken(picPath);
                        }

                        @Override
                        public void getPermission() {
                            // If the camera permission is missing, it is requested with request
                            // code 0 and the camera is opened later from onPermissionsGranted.
                            // Otherwise the camera opens at once.
                            if (!EasyPermissions.hasPermissions(getSelf(), Manifest.permission.CAMERA)) {
                                EasyPermissions.requestPermissions(getSelf(),
                                        "需要拍照权限", 0, Manifest.permission.CAMERA);
                            } else {
                                changeHeadPop.getImageFromCamera();
                            }
                        }
                    });
                }
                // Anchored to the decor view at the bottom, so the popup slides up over the whole
                // screen; later taps show the same instance again.
                changeHeadPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.layout_nick:
                startActivity(new Intent(getSelf(), UpdateNickActivity.class));
                break;

            case R.id.tv_login_out:
                // A new LoginOutPop is built on each tap; its logout row only opens the
                // confirmation dialog below.
                new LoginOutPop(getSelf(), new LoginOutPop.OnLoginOutListener() {
                    @Override
                    public void onLoginOut() {
                        // The negative button has a null listener, so it just closes the dialog
                        // and nothing is sent.
                        new AlertDialog.Builder(getSelf())
                                .setTitle("提示")
                                .setMessage("您确定要退出登录吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The loading indicator covers the logout request and is
                                        // hidden in both onSuccess and onFail.
                                        showLoading();
                                        RetrofitUtil.create().logout(RetrofitUtil.buildBaseBody())
                                                .enqueue(new BaseCallback<ResponseBase>(true) {
                                                    @Override
                                                    public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                                                        WTApplication.getApp().operator_bury("quit");
                                                        // Loading is cancelled before loginOut runs, so the
                                                        // indicator is gone before loginOut is handed this
                                                        // activity.
                                                        cancelLoading();
                                                        WTApplication.getApp().loginOut(getSelf());
                                                    }

                                                    @Override
                                                    public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                                                        // Keeps BaseCallback's own failure handling, then
                                                        // hides loading; the user stays logged in.
                                                        super.onFail(call, t, data);
                                                        cancelLoading();
                                                    }
                                                });
                                    }
                                })
                                .show();

                    }
                }).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * First step of the avatar upload. It asks the server for upload credentials and passes the
     * returned QiNiuResponse, together with picPath, to uploadQiniu.
     */
    public void getQiniuToken(String picPath) {
        RetrofitUtil.create().get_portrait_token(RetrofitUtil.buildBaseBody())
                .enqueue(new BaseCallback<ResponseBase<QiNiuResponse>>() {

                    @Override
                    public void onSuccess(Call<ResponseBase<QiNiuResponse>> call, Response<ResponseBase<QiNiuResponse>> response) {
                        // A response without data is routed into this callback's own onFail, with
                        // a null throwable, so it gets the same dialog cleanup as a network
                        // failure.
                        if (response.body().data != null) {
                            uploadQiniu(response.body().data, picPath);
                        } else {
                            onFail(call, null, response.body());
                        }
                    }

                    @Override
                    public void onFail(Call<ResponseBase<QiNiuResponse>> call, Throwable t, ResponseBase<QiNiuResponse> data) {
                        super.onFail(call, t, data);
                        LoadUtil.getInstance().cancelDialog();
                    }
                });

    }

    /**
     * Uploads the file at picPath with the key and token from the server through the app-wide
     * Qiniu uploadManager, with null as the options argument. The URL saved afterwards is
     * response.img_url from the token response, not anything returned by the upload.
     */
    private void uploadQiniu(final QiNiuResponse response, String picPath) {
        if (response != null) {
            String key = response.key;
            String token = response.token;
            WTApplication.getApp().uploadManager.put(new File(picPath), key, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // On success the chain continues and the dialog stays open until
                            // updateHead finishes. On failure the chain stops here with a toast
                            // and the dialog is closed.
                            if (info.isOK()) {
                                updateHead(response.img_url);
                                Log.i("qiniu", "Upload Success");
                            } else {
                                ToastUtils.showToast("修改失败");
                                LoadUtil.getInstance().cancelDialog();
                                Log.i("qiniu", "Upload Fail");
                            }
                        }
                    }, null);
        }
    }


    /**
     * Last step: sends the new head_portrait URL to the server, and only after the server accepts
     * it updates the cached bean and the view.
     */
    private void updateHead(final String head_portrait) {
        Map<String, Object> params = new HashMap<>();
        params.put("head_portrait", head_portrait);
        RetrofitUtil.create().change_portrait(RetrofitUtil.buildBody(params))
                .enqueue(new BaseCallback<ResponseBase>() {
                    @Override
                    public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                        LoadUtil.getInstance().cancelDialog();
                        // onResume shows the avatar from userInfoBean, so it takes the new one too.
                        if (WTApplication.getApp().userInfoBean != null) {
                            WTApplication.getApp().userInfoBean.head_portrait = head_portrait;
                        }
                        // Loaded right away because onResume does not run again while this screen
                        // stays in front.
                        ImageLoadUtil.loadCircleImage(head_portrait, R.mipmap.my_head, iv_head);
                    }

                    @Override
                    public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                        super.onFail(call, t, data);
                        LoadUtil.getInstance().cancelDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The popup exists only after the head row has been tapped; before that, results are not
        // handled here.
        if (changeHeadPop != null) {
            changeHeadPop.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Camera is the only permission this class requests, so any grant opens the camera without
        // checking requestCode.
        changeHeadPop.getImageFromCamera();
    }

    /**
     * A denial leaves the screen as it is; the popup was already dismissed when the camera row was
     * tapped.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
