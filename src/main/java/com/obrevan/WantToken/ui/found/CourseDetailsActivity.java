/*
 * Shows one course's details and plays its video in a VideoView with custom play, pause, seek and
 * fullscreen controls. init reads the course id from the intent, initView wires the player, seek
 * bar and buttons, and initData posts the id to the server, whose reply fills the text views and
 * sets the video URI. A Handler on this activity takes two kinds of messages: what 1 refreshes the
 * seek bar and time labels and keeps re-posting itself while the video plays, and what 0 hides the
 * controls three seconds after play. Fullscreen swaps the video container's layout params,
 * orientation and window flags, and back press leaves fullscreen before it closes the screen.
 */
package com.obrevan.WantToken.ui.found;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseActivity;
import com.obrevan.WantToken.ui.custome.CustomeTitleBar;
import com.obrevan.WantToken.ui.found.bean.CourseBean;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;
import com.obrevan.WantToken.utils.ToastUtils;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CourseDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CustomeTitleBar title_bar;
    private VideoView videoView;
    private SeekBar seek_bar;
    private ImageView iv_pause, iv_play, iv_first;
    private LinearLayout layout_1, layout_control;
    private TextView tv_max, tv_current;
    private TextView tv_course_title, tv_course_teacher, tv_course_content;
    private ImageView iv_full;
    Formatter mFormatter;
    StringBuilder mFormatBuilder;
    private final int PlAY_VIDEO = 0;
    private int videoHeight;
    private boolean isFirst = true;
    private RelativeLayout layout_video;
    private String mVideoUrl;
    /**
     * Set only after the finish_course call succeeds, so that report goes out at most once per
     * successful call in this activity instance.
     */
    private boolean isClick;

    private int course_id;

    /**
     * The id travels as the "id" extra and is read back in init, where a missing extra gives -1.
     */
    public static void start(Context self, int id) {
        Intent intent = new Intent(self, CourseDetailsActivity.class);
        intent.putExtra("id", id);
        self.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_details;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Video height for a 16:9 box at full screen width; multiplying before dividing keeps
        // precision, e.g. width 1080 gives 9720 / 16 = 607 px after integer division.
        videoHeight = AppUtils.getInstance().getWidth(getSelf()) * 9 / 16;
        changeStatusTextColor(false);

        WTApplication.getApp().operator_bury("course_new");

        // -1 when no extra was given; it is sent to the server unchanged by addViewNum.
        course_id = getIntent().getIntExtra("id", -1);
    }

    @Override
    public void initData() {
        super.initData();

        addViewNum();
    }

    @Override
    public void initView() {

        layout_control = findViewById(R.id.layout_control);

        tv_course_title = findViewById(R.id.tv_course_title);
        tv_course_content = findViewById(R.id.tv_course_content);
        tv_course_teacher = findViewById(R.id.tv_course_teacher);

        iv_first = findViewById(R.id.iv_first);
        iv_pause = findViewById(R.id.iv_pause);
        iv_play = findViewById(R.id.iv_play);
        iv_pause.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        layout_1 = findViewById(R.id.layout_1);
        layout_video = findViewById(R.id.layout_video);
        layout_video.setOnClickListener(this);
        iv_full = findViewById(R.id.iv_full);
        iv_full.setOnClickListener(this);
        tv_current = findViewById(R.id.tv_current);
        tv_max = findViewById(R.id.tv_max);

        title_bar = findViewById(R.id.title_bar);
        title_bar.initBlack("视频");

        videoView = findViewById(R.id.video_view);
        seek_bar = findViewById(R.id.seek_bar);

        // Once prepared the duration is known, so the first refresh can show the total time even
        // before the user presses play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isFirst = false;
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.d("percent", percent + "");
                    }
                });
                // The refresh posted here runs once; it repeats only if the video is already
                // playing when it fires.
                sendHandler();
            }
        });
        // On completion the UI returns to its first state and suspend frees the player; the URI is
        // set again 100 ms later so a later play tap reloads the video from the start.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVideoURI(Uri.parse(mVideoUrl));
                    }
                }, 100);
                iv_play.setVisibility(View.VISIBLE);
                iv_first.setVisibility(View.VISIBLE);
                videoView.suspend();
                iv_pause.setVisibility(View.GONE);
                seek_bar.setProgress(0);
            }
        });
        // Returning true tells VideoView the error is handled, so it shows no dialog of its own
        // and does not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showToast("视频播放错误");
                return true;
            }
        });

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is true only for user drags; the handler's own setProgress also lands here,
                // and seeking on those calls would make playback jump on every refresh.
                if (b) {
                    videoView.seekTo(i);
                }
                // Every progress change, user or handler, reschedules a refresh; sendHandler drops
                // any pending one first, so at most one what-1 message is queued.
                sendHandler();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        initLayoutParams();
    }

    // Message 1 refreshes the progress bar and time labels
    private void sendHandler() {
        // Duration and position are captured now and shown 200 ms later, so the labels trail
        // playback by that much.
        handler.removeMessages(1);
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = videoView.getDuration();
        message.arg2 = videoView.getCurrentPosition();
        // Delayed, so the refresh loop while playing does not spin the main thread.
        handler.sendMessageDelayed(message, 200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pause:

                // Cancels the pending auto-hide so the controls stay visible while paused.
                handler.removeMessages(0);
                layout_control.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                iv_pause.setVisibility(View.GONE);
                videoView.pause();
                break;
            case R.id.iv_play:
            case R.id.layout_video:

                // Reports course completion before playback starts; the call is skipped for guests
                // and after a successful report.
                finishNewTask();

                iv_pause.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.GONE);
                iv_first.setVisibility(View.GONE);
                layout_control.setVisibility(View.VISIBLE);

                // Message 0 hides the pause button and control bar after 3 seconds of playback.
                handler.sendEmptyMessageDelayed(0, 3 * 1000);

                videoView.start();
                // Restarts the refresh loop, which stopped when playback paused or finished.
                sendHandler();
                break;
            case R.id.iv_full:
                changeFull();
                break;

        }
    }

    private void finishNewTask() {
        if (!WTApplication.getApp().isLogin()||isClick){
            return;
        }

        // The request carries only the base body, no course id; isClick is set only on success, so
        // a failed report is sent again on the next play tap.
        RetrofitUtil.create().finish_course(RetrofitUtil.buildBaseBody()).enqueue(new BaseCallback<ResponseBase>() {
            @Override
            public void onSuccess(Call<ResponseBase> call, Response<ResponseBase> response) {
                isClick = true;
            }
        });
    }

    private boolean fullscreen = false;

    private void changeFull() {

        // Entering fullscreen: the container fills its parent, the info layout is hidden,
        // bringToFront draws the video over its siblings, and the window goes landscape without
        // the status bar.
        if (!fullscreen) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT  //宽度
                    , ViewGroup.LayoutParams.MATCH_PARENT);  //高度
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            layout_video.setLayoutParams(params);
            layout_1.setVisibility(View.GONE);
            layout_video.bringToFront();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        } else {
            initLayoutParams();
            fullscreen = false;
        }
    }

    /**
     * Portrait layout: full width, videoHeight tall, 50 dp from the top, info layout shown and the
     * fullscreen flag cleared; used both for the first layout in initView and for leaving
     * fullscreen.
     */
    private void initLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT  //宽度
                , videoHeight);  //高度
        params.setMargins(0, AppUtils.getInstance().dp2px(getSelf(), 50), 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layout_video.setLayoutParams(params);
        layout_1.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears the fullscreen bit by masking it out of the current flags, leaving the other
        // flags as they were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("config", "" + newConfig.toString());
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only returns to the portrait layout; a second press closes the
        // screen.
        if (fullscreen) {
            changeFull();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Splits milliseconds into h/m/s, e.g. 3725000 ms gives 3725 s, seconds 5, minutes 62 % 60 =
     * 2, hours 1, so "1:02:05"; 65000 ms gives "01:05". A fresh builder and Formatter are made on
     * each call.
     */
    private String formatTime(int timeMs) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Created with this activity on the main thread, so its messages run there and may touch the
     * views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:

                    int max = message.arg1;
                    int current = message.arg2;

                    seek_bar.setMax(max);
                    seek_bar.setProgress(current);

                    tv_max.setText(formatTime(max));
                    tv_current.setText(formatTime(current));

                    // The loop ends when the video is paused or finished; the play button and
                    // prepare callback start it again through sendHandler.
                    if (videoView.isPlaying())
                        sendHandler();

                    break;
                case 0:
                    iv_pause.setVisibility(View.GONE);
                    layout_control.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * One request both counts a view of the course and returns its details, which fill the screen
     * and supply the video URL.
     */
    private void addViewNum() {

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", course_id);
        RetrofitUtil.create().click_course(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<CourseBean>>() {
            @Override
            public void onSuccess(Call<ResponseBase<CourseBean>> call, Response<ResponseBase<CourseBean>> response) {
                // A reply with no data is routed to onFail; both paths end with cancelLoading, so
                // the loading dialog is closed either way.
                if (response.body().data != null) {
                    tv_course_title.setText(response.body().data.title);
                    tv_course_content.setText(response.body().data.content);
                    tv_course_teacher.setText("主讲人：" + response.body().data.author);

                    ImageLoadUtil.loadImage(R.mipmap.video_first, iv_first);
                    mVideoUrl = response.body().data.course_url;
                    // An empty URL leaves the player without a source, so play taps have nothing
                    // to start.
                    if (!TextUtils.isEmpty(mVideoUrl)) {
                        videoView.setVideoURI(Uri.parse(mVideoUrl));
                    }

                } else {
                    onFail(call, null, response.body());
                }
                cancelLoading();
            }

            @Override
            public void onFail(Call<ResponseBase<CourseBean>> call, Throwable t, ResponseBase<CourseBean> data) {
                super.onFail(call, t, data);
                cancelLoading();
            }
        });
    }
}
