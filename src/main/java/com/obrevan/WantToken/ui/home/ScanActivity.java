/*
 * Scans a QR code, either live through the camera or from a picture chosen in the album screen,
 * and treats the decoded text as a wallet address to import. Both sources end in
 * onScanQRCodeSuccess, which vibrates and hands the text to input. input accepts only two address
 * shapes, posts the address to sync_wallet and, when the reply carries data, opens
 * InputLoadingActivity with its task id and closes this screen. A rejected scan shows
 * layout_error, and tapping that layout hides it and resumes spotting. The camera starts once
 * permission is known, stops in onStop and starts again in onRestart.
 */
package com.obrevan.WantToken.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.third.chociepic.ChoicePicActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

public class ScanActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, QRCodeView.Delegate, View.OnClickListener {

    private ZXingView zxingview;
    private RelativeLayout layout_error;
    private CustomeTitleBar title_bar;
    /**
     * Request code for the album picker; onActivityResult decodes a result only when it carries
     * this code.
     */
    private static final int CHOICE_PIC = 17;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Records a "scan" event through the application object before the views are set up.
        WTApplication.getApp().operator_bury("scan");

    }

    @Override
    public void initView() {
        layout_error = findViewById(R.id.layout_error);
        layout_error.setOnClickListener(this);
        title_bar = findViewById(R.id.title_bar);
        // Pads the title bar's content down by the status bar height.
        title_bar.setPadding(0, AppUtils.getInstance().getStatusHeight(getSelf()), 0, 0);
        title_bar.init("从钱包导入资产", "相册", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's reply comes back in onActivityResult under CHOICE_PIC.
                startActivityForResult(new Intent(getSelf(), ChoicePicActivity.class), CHOICE_PIC);

            }

        });
        zxingview = findViewById(R.id.zxingview);
        // This activity receives both the decode results and the camera-open errors.
        zxingview.setDelegate(this);

        // Without camera permission, starting the preview waits for onPermissionsGranted; the
        // request code 0 is not checked there.
        if (!EasyPermissions.hasPermissions(getSelf(), Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(getSelf(), "申请权限", 0, Manifest.permission.CAMERA);
        } else {
            zxingview.startCamera();
            zxingview.showScanRect();
            zxingview.startSpot();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stops the camera, so returning to this screen must start the camera, the scan box
        // and spotting again.
        zxingview.startCamera();
        zxingview.showScanRect();
        zxingview.startSpot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        zxingview.startCamera();
        zxingview.showScanRect();
        zxingview.startSpot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Reached both for camera scans and for album pictures decoded in onActivityResult; empty
        // text shows the error without vibrating.
        if (TextUtils.isEmpty(result)) {
            layout_error.setVisibility(View.VISIBLE);
        } else {
            vibrator();
            input(result);

        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * The first pattern takes a 1 or 3 followed by 25 to 34 characters from digits 1 to 9 and
     * letters other than I, O and l, so 26 to 35 in all; the second takes "0x" plus exactly 40 hex
     * digits, 42 characters. Any other text, such as a web link, shows the error with no network
     * call.
     */
    private void input(final String url) {
        if (url.matches("^[13][a-km-zA-HJ-NP-Z1-9]{25,34}$") || url.matches("^0x[A-Fa-f0-9]{40}$")) {
            showLoading();
            Map<String, Object> params = new HashMap<>();
            params.put("wallet_addr", url);
            params.put("_refresh", 0);
            RetrofitUtil.create().sync_wallet(RetrofitUtil.buildBody(params))
                    .enqueue(new BaseCallback<ResponseBase>(false) {
                        @Override
                        public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                            cancelLoading();
                            if (response.body().data != null) {
                                // The data is turned into text and parsed again as JSON; optInt
                                // gives 0 when task_id is missing, so "0" would be passed on as
                                // the taskId extra.
                                String info = response.body().data.toString();
                                try {
                                    JSONObject job = new JSONObject(info);
                                    int task_id = job.optInt("task_id");
                                    startActivity(new Intent(getSelf(), InputLoadingActivity.class).putExtra("taskId", task_id + ""));
                                    // Finishing removes the scanner from the back stack, so going
                                    // back from the loading screen skips it.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A reply with no data goes to the failure handler below, which
                                // clears the loading view and may show the error.
                                onFail(call, null, response.body());
                            }
                        }

                        @Override
                        public void onFail(Call<ResponseBase> call, Throwable t, ResponseBase data) {
                            cancelLoading();
                            super.onFail(call, t, data);
                            // The error layout appears only when a reply body with a nonzero code
                            // is present; a failure with no body leaves it hidden and shows only
                            // what BaseCallback does.
                            if (data != null && data.code != 0) {
                                layout_error.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            layout_error.setVisibility(View.VISIBLE);
        }
    }

    private void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }

    @Override
    protected void onStop() {
        // The camera is released each time the screen leaves view; onRestart starts it again.
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //删除后台解析二维码扫描二维码任务
        zxingview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CHOICE_PIC) {
            // The picker gives the image path in the "url" extra; decodeQRCode reports through
            // onScanQRCodeSuccess, the same as a camera scan.
            String path = data.getStringExtra("url");
            zxingview.decodeQRCode(path);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_error:
                // Hiding the error and calling startSpot lets the user try another scan.
                layout_error.setVisibility(View.GONE);
                zxingview.startSpot();
                break;
        }
    }
}
