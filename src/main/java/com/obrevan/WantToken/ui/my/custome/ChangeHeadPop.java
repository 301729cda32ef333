/*
 * Bottom popup with cancel, camera and gallery rows that ends by passing a local image path to
 * OnChoiceListener.onImagePath. The camera row only calls listener.getPermission, and the host
 * must then call getImageFromCamera, while the gallery row starts the picker itself. The host
 * activity must forward onActivityResult here: a photo or gallery result goes through cropPic when
 * isCrop is set, and the crop result then delivers corpFilePath. Paths are stored in fields
 * between launch and result, so the same instance must receive the result. While shown, the host
 * window is dimmed to 0.5 through AppUtils.changeBg, and it is restored to 1.0 on any dismiss.
 */
package com.obrevan.WantToken.ui.my.custome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.utils.AppUtils;

import java.io.File;

public class ChangeHeadPop extends PopupWindow implements View.OnClickListener {
    /**
     * Must be an Activity because startActivityForResult is called on it, which sends each result
     * to that activity's onActivityResult.
     */
    private Activity context;

    private OnChoiceListener listener;

    /**
     * Used as both outputX and outputY of the crop, so the crop result is 300 by 300.
     */
    private int width = 300;
    private boolean isCrop;
    /**
     * picPath is set by the camera or gallery step and corpFilePath by cropPic; onActivityResult
     * reads them back later.
     */
    private String corpFilePath, picPath;

    /**
     * Must match the authority of a FileProvider declared for the app; FileProvider.getUriForFile
     * throws IllegalArgumentException when none matches.
     */
    private String provider="com.takephoto.fileprovider";

    /**
     * The three request codes tell apart the results forwarded to onActivityResult; the host
     * forwards every result, so its own request codes must not reuse these.
     */
    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private final static int RESULT_IMAGE_LOCAL = 2;
    private final static int REQUEST_CODE_CROP = 3;

    /**
     * Computed once when the class loads; camera photos go directly in this folder and cropped
     * files go in its Head subfolder.
     */
    public static String CACHE_DIR = Environment.getExternalStorageDirectory() + "/help/";

    /**
     * getPermission must make sure the camera permission is held and then call getImageFromCamera;
     * onImagePath receives the final file path.
     */
    public interface OnChoiceListener {
        void onImagePath(String picPath);
        void getPermission();
    }

    public ChangeHeadPop(final Activity context, boolean isCrop, OnChoiceListener listener) {
        super(context);
        this.isCrop = isCrop;
        this.listener = listener;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_change_head, null);
        // Focusable so the popup receives touches and the back key; outside-touchable so a tap
        // outside dismisses it.
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(view);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from cancel, a row tap, the back key or an
                // outside tap, so the dim never stays behind.
                AppUtils.getInstance().changeBg(context, 1.0f);
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_local).setOnClickListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        AppUtils.getInstance().changeBg(context, 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_camera:
                // The popup closes at once; the camera opens later from the host, after the
                // permission check.
                listener.getPermission();
                dismiss();
                break;
            case R.id.tv_local:
                Intent intent = null;

                /** 使用以下方式开启图库，返回来的data为uri格式，需要根据不同版本手机做处理，而且获取到的图片来源较乱 */

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                context.startActivityForResult(intent, RESULT_IMAGE_LOCAL);
                dismiss();
                break;
        }
    }

    // 调用照相机
    public void getImageFromCamera() {
        // Passes a file URI as EXTRA_OUTPUT, so the camera writes the full image to picPath and
        // onActivityResult reads the stored path instead of the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            picPath = getPicName();
            new File(CACHE_DIR).mkdirs(); // the camera writes into help/ but cannot create it
            Uri imageUri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageUri = FileProvider.getUriForFile(context, provider, new File(picPath));
            } else {
                imageUri =Uri.fromFile(new File(picPath));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
            context.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else
            Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
    }

    /**
     * 裁剪图片
     */
    protected void cropPic(File file) {
        if (!file.exists()) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            corpFilePath = getHeadImageFile();
            Uri outputUri = Uri.fromFile(new File(corpFilePath));
            Uri imageUri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageUri = FileProvider.getUriForFile(context, provider, file);
            } else {
                imageUri =Uri.fromFile(file);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", width);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            context.startActivityForResult(intent, REQUEST_CODE_CROP);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled camera, is ignored and leaves the stored
        // paths as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // With isCrop set, the camera result goes to cropPic(picPath), the crop's result then
            // arrives as REQUEST_CODE_CROP, and only then does onImagePath receive corpFilePath.
            case PHOTO_REQUEST_TAKEPHOTO:
                if (isCrop) {
                    cropPic(new File(picPath));
                } else {
                    listener.onImagePath(picPath);
                }
                break;
            case RESULT_IMAGE_LOCAL:
                // Either a null intent or a URI with no DATA row ends in the same failure toast,
                // and the listener is not called.
                if (data != null) {
                    picPath = getRealPathFromURI(context, data.getData());
                    if (picPath == null) {
                        Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
                    } else if (isCrop) {
                        cropPic(new File(picPath));
                    } else {
                        listener.onImagePath(picPath);
                    }
                } else {
                    Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_CROP:
                // Delivers the path chosen in cropPic without checking that the crop tool wrote
                // the file.
                listener.onImagePath(corpFilePath);
                break;
        }
    }

    /**
     * Builds a millisecond-stamped name, for example CACHE_DIR plus 1234567890123 plus .jpg. It
     * returns null when external storage is not mounted; getImageFromCamera checks the mount state
     * before calling.
     */
    private String getPicName() {
        String fileName = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            fileName = CACHE_DIR + System.currentTimeMillis() + ".jpg";
        }
        return fileName;

    }

    /**
     * Creates the Head subfolder when needed and returns a new path such as
     * Head/head1234567890123.png. A file already at that name is deleted first.
     */
    private String getHeadImageFile() {
        File f = new File(CACHE_DIR, "Head");
        if (!f.exists()) {
            f.mkdirs();
        }
        File fileHead = new File(f.getAbsolutePath() + "/" + "head" + System.currentTimeMillis() + ".png");
        if (fileHead.exists()) {
            fileHead.delete();
        }
        return fileHead.getAbsolutePath();
    }


    /**
     * Queries the DATA column for the URI and returns the first row's value, or null when the
     * cursor has no rows.
     */
    public String getRealPathFromURI(Context mContext, Uri contentUri) {
        String res = null;
        //Uri转换成String，再转换为文件进行上传
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

}
