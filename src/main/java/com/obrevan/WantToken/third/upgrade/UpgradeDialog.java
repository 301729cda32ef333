/*
 * Shows an update prompt that downloads a package on a worker thread and then starts the system
 * installer. The button's text acts as the state. The first tap starts the download and sets the
 * text to "取消". A finished download sets "安装". A failure shows a retry text, and the next tap
 * downloads again. The worker reports back through a Handler, and dismissal sets a flag that the
 * download loop polls to stop. Callers pass the URL and target path through show(String, String)
 * before any tap, and forward the host activity's onActivityResult here.
 */
package com.obrevan.WantToken.third.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.utils.AppUtils;

import java.io.File;

public class UpgradeDialog extends Dialog {

    private ImageView iv_top_bg,iv_close;
    private TextView tv_right;
    private ProgressBar progressBar;
    private Activity activity;

    /**
     * Written on dismiss and read by the download thread through isStop, hence volatile; it is set
     * once and never cleared.
     */
    private volatile boolean isDismiss;
    private String fileUrl;
    private String downLoadUrl;
    private boolean isCover;
    /**
     * FileProvider authority used for the content URI on Android N and later; it must match a
     * provider the app declares.
     */
    private String provider="com.takephoto.fileprovider";
    private TextView tv_dialog_title;
    private TextView tv_dialog_tip;
    private TextView tv_progress;
    /**
     * Runs on the looper of the thread that builds the dialog. Message 1 means the download is
     * done, 2 means it failed, and 3 carries an Integer percent in obj.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    tv_right.setText("安装");
                    installApk();
                    break;
                case 2:
                    tv_right.setText("下载失败,请重试");
                    break;
                case 3:
                    // obj holds the boxed progress int; the cast unboxes it.
                    tv_progress.setText(msg.obj+"%");
                    progressBar.setProgress((int)msg.obj);
                    break;
                default:break;
            }
            return false;
        }
    });

    public UpgradeDialog(@NonNull final Activity context, String title, String content,final boolean isForce) {

        super(context);
        activity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        progressBar = view.findViewById(R.id.progress);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        iv_top_bg = view.findViewById(R.id.iv_top_bg);
        ViewGroup.LayoutParams layoutParams = iv_top_bg.getLayoutParams();
        // The header art is three quarters of the screen width at a 520:216 ratio; on a 1080-pixel
        // screen that is 810 by 336 (810*216/520 = 336.46, truncated).
        layoutParams.width = AppUtils.getInstance().getWidth(getContext()) * 3 / 4;
        layoutParams.height = layoutParams.width * 216 / 520;
        iv_top_bg.setLayoutParams(layoutParams);

        iv_close=view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_right=view.findViewById(R.id.tv_right);
        tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(title);
        tv_dialog_tip = view.findViewById(R.id.tv_dialog_tip);
        tv_dialog_tip.setText(content);
        tv_progress=view.findViewById(R.id.tv_progress);
        // A forced update hides the close icon, so the button is the only way out of the dialog.
        if(isForce)
        {
            iv_close.setVisibility(View.GONE);
            tv_right.setText("立即更新");
        }
        else {
            tv_right.setText("更新");
        }
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches on the button's current text, which is the only record of the dialog's
                // state.
                switch (tv_right.getText().toString()) {
                    case "取消":
                        case "退出":
                        dismiss();
                        if (listener != null) {
                            listener.onCancel(isForce);
                        }
                        break;
                    case "安装":
                        installApk();
                        break;
                    default:
                        down();
                        view.findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
                        // From here a tap cancels, and that dismissal also stops the download
                        // through isDismiss.
                        tv_right.setText("取消");
                        break;
                }
            }
        });
        setContentView(view);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDismiss = true;
            }
        });
        // The back key and outside touches do nothing; only the close icon or the button can
        // dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }
    /**
     * Must be called before the button starts a download, because down() reads these fields.
     */
    public UpgradeDialog show(String downLoadUrl,String fileUrl){
        this.downLoadUrl =downLoadUrl;
        this.fileUrl = fileUrl;
        this.setCancelable(false);
        show();
        return this;
    }
    /**
     * Must be set before the download starts; when true, an existing non-empty file at fileUrl is
     * installed without downloading.
     */
    public UpgradeDialog setCover(boolean cover){
        isCover = cover;
        return this;
    }
    public UpgradeDialog setTitle(String title){
        tv_dialog_title.setText(title);
        return this;
    }
    public UpgradeDialog setContent(String content){
        tv_dialog_tip.setText(content);
        return this;

    }

    private void down() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new DownLoadUtil().downLoadFile(downLoadUrl, fileUrl, isCover, new UpgradeListener() {
                    @Override
                    public void onProgress(int progress) {
                        // At 100 the install message is queued before the progress message, so
                        // installing starts and then the bar shows 100%.
                        if(progress>=100)
                        {
                            handler.sendEmptyMessage(1);
                        }
                        Message message = handler.obtainMessage(3);
                        message.obj=progress;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFail(String msg) {
                        Message message = handler.obtainMessage(2);
                        message.obj = msg;
                        handler.sendMessage(message);
                    }

                    @Override
                    public boolean isStop() {
                        // Lets dismissal stop the download loop before its next write.
                        return isDismiss;
                    }
                });
            }
        }).start();
    }

    private void installApk(){
        // Android O and later require the unknown-sources permission. Without it the user is sent
        // to settings with request code 100 and nothing is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getContext().getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            // The result goes to the host activity, which must pass it to
                            // onActivityResult below so the install can resume.
                            activity.startActivityForResult(intent,100);
                        }
                    }).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the package is shared as a FileProvider content URI with a read
                // grant instead of a file URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), provider, new File(fileUrl));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            }
            else {
                intent.setDataAndType(Uri.fromFile(new File(fileUrl)), "application/vnd.android.package-archive");
                // Below N the installer gets a plain file URI and is started in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        }
    }

public void onActivityResult(int requestCode, int resultCode, Intent data){
    if (resultCode == Activity.RESULT_OK) {
        if (requestCode == 100) {
            // Tries the install again after the settings screen returns; installApk checks the
            // permission again and may prompt once more.
            this.installApk();
        }
    }
}

/**
 * Optional; if set, it receives the force flag when the user cancels from the button.
 */
OnUpgradeClickListener listener;
public void setListener(OnUpgradeClickListener listener){
        this.listener=listener;
}
    public interface OnUpgradeClickListener{
        void onCancel(boolean isForce);
    }
}
