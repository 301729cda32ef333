/*
 * Acts as the first screen and chooses between an intro pager and a short video. When the cached
 * "last_ver" is empty or lower than the installed version code, init builds three full-screen
 * images and initView shows them in a ViewPager; tapping the third image asks for phone-state and
 * storage permissions, then moves on. Otherwise the screen copies the bundled loading.mp4 under
 * BASE_PATH once, plays it and moves on after a delay, asking for permissions first if they are
 * missing. jump stores the current version as last_ver, so the pager appears once per new version,
 * and then opens MainActivity on tab 0. If the permissions are denied, the screen closes.
 */
package com.obrevan.WantToken.ui;

import android.Manifest;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.Constans;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.utils.ACache;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Indexed by pager position; the loop in init reads exactly three entries.
     */
    private int[] imageViewRess = new int[]{R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3};

    private VideoView iv_loading;
    private ViewPager viewpager;
    private List<ImageView> imageViews;
    /**
     * True on the video path and false on the pager path; set in init and read only in
     * onPermissionsGranted.
     */
    private boolean isLoading=false;

    @Override
    public int getLayoutId() {
        // When a notification tap launched this screen, its custom content goes to MainActivity as
        // the JSON that dealIntent parses. The layout is still returned, because finish only
        // closes the screen afterwards.
        XGPushClickedResult click =XGPushManager.onActivityStarted(this);
        if(click!=null){
            MainActivity.start(getSelf(),click.getCustomContent());
            finish();
        }
        return R.layout.activity_splash;
    }

    @Override
    public void init(Bundle bundle) {

        String last_ver= ACache.get(getSelf()).getAsString("last_ver");
        // initView repeats this same test, and both must agree, because the pager adapter reads
        // imageViews, which only this branch builds. For example, a last_ver of "12" with an
        // installed version of 13 shows the pager, while "13" plays the video.
        if(TextUtils.isEmpty(last_ver)||Integer.parseInt(last_ver)<AppUtils.getInstance().getVersionCode(getSelf())){
            isLoading=false;
            imageViews = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                ImageView imageView = new ImageView(getSelf());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the last page, position 2, responds; taps on earlier pages are
                        // ignored, so the user has to swipe through.
                        if (viewpager.getCurrentItem() == 2) {
                            if (!EasyPermissions.hasPermissions(getSelf(), Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                // The answer comes back through onRequestPermissionsResult and
                                // then reaches onPermissionsGranted or onPermissionsDenied.
                                EasyPermissions.requestPermissions(getSelf(), "申请必要权限", 0, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                            } else {
                                jump();
                            }
                        }
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoadUtil.loadImage(imageViewRess[i], imageView);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageViews.add(imageView);
            }
        }else{
            isLoading=true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, EasyPermissions never calls the granted or denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void initView() {
        iv_loading = findViewById(R.id.iv_loading);
        viewpager = findViewById(R.id.viewpager);

        String last_ver= ACache.get(getSelf()).getAsString("last_ver");
        if(TextUtils.isEmpty(last_ver)||Integer.parseInt(last_ver)<AppUtils.getInstance().getVersionCode(getSelf())){
            viewpager.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
            viewpager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return imageViews.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    // Each page is its own ImageView, so the object returned by instantiateItem is
                    // compared by identity.
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // The same views are reused across visits; destroyItem removes each one,
                    // because a view can have only one parent when it is added again.
                    ImageView imageView = imageViews.get(position);
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView(imageViews.get(position));
                }
            });
        }else{
            // Pins the video view to all four edges of its parent.
            initViedo();
            viewpager.setVisibility(View.GONE);
            iv_loading.setVisibility(View.VISIBLE);
            // The video plays only when the permissions are held; after a request,
            // onPermissionsGranted resumes here because isLoading is true.
            if (!EasyPermissions.hasPermissions(getSelf(), Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(getSelf(), "申请必要权限", 0, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                playLoadingView();
            }
        }
    }


    private void initViedo() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_loading.setLayoutParams(params);
    }

    private void playLoadingView() {


        // mkdir creates only the last folder, so the parent of BASE_PATH must already exist.
        File base_file = new File(Constans.BASE_PATH);
        if(!base_file.exists()){
            base_file.mkdir();
        }
        String loadingFilePath = Constans.BASE_PATH + "/loading.mp4";
        File file = new File(loadingFilePath);
        // The asset is copied only when the file is absent, as on the first run or after a failed
        // copy deleted it; later runs play the existing file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AssetManager am = getAssets();
            try (InputStream is = am.open("loading.mp4");
                 FileOutputStream fos = new FileOutputStream(loadingFilePath)) {
                // Copies the asset in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];

                int length;

                while ((length = is.read(buffer)) != -1) {

                    fos.write(buffer, 0, length);

                }

                fos.flush();

                // Playback starts only after the copy is flushed inside the try, so a failed copy
                // plays nothing on this run.
                iv_loading.setVideoURI(Uri.parse(Constans.BASE_PATH + "/loading.mp4"));
                iv_loading.start();
            } catch (IOException e) {
                e.printStackTrace();
                // A part copy must not pass for the video at the next start.
                file.delete();
            }

        } else {
            iv_loading.setVideoURI(Uri.parse(Constans.BASE_PATH + "/loading.mp4"));
            iv_loading.start();
        }


        // The move on happens 2000 ms after this call, whether or not the video has finished or
        // the copy succeeded, unless the screen was closed (back) by then.
        iv_loading.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) jump();
            }
        }, 2000);
    }

    private void jump(){
        // Stored as a string; init and initView parse it back with Integer.parseInt on the next
        // start.
        ACache.get(getSelf()).put("last_ver",AppUtils.getInstance().getVersionCode(getSelf())+"");
        WTApplication.getApp().operator_bury("launch");
        MainActivity.start(getSelf(), 0);
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // isLoading decides which path a grant resumes: the video path, or the pager path going
        // straight on to MainActivity.
        if(isLoading){
            playLoadingView();
        }else{
            jump();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial closes the splash screen without opening MainActivity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
