package com.obrevan.WantToken.third.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.io.ByteArrayOutputStream;

/**
 * Shares web pages and local images to WeChat (chat or Moments) and QQ.
 */
public class ShareUtils {

    /** Longest side of a WeChat thumbnail; the SDK accepts at most 32 KB of thumb data. */
    private static final int THUMB_SIZE = 120;

    /** Shares a web page to a WeChat chat, or to Moments when timeline is true. */
    public void shareWX(final boolean timeline, final String url, final String title, final String desc, String imageUrl) {
        // The thumbnail is downloaded first; without it the page is shared with no picture.
        Glide.with(WTApplication.getApp()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                sendWebpage(timeline, url, title, desc, thumb(resource));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                sendWebpage(timeline, url, title, desc, null);
            }
        });
    }

    /** Shares a saved picture to a WeChat chat, or to Moments when timeline is true. */
    public void sharwWxLocalImage(boolean timeline, String localPath) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(localPath);
        WXMediaMessage msg = new WXMediaMessage(image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        if (bitmap != null) {
            msg.thumbData = thumb(bitmap);
        }
        sendWX(msg, timeline, "img");
    }

    /** Shares a web page to QQ; the result comes back through the activity's onActivityResult. */
    public void shareQQ(Activity activity, String url, String title, String desc, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        WTApplication.getApp().mTencent.shareToQQ(activity, params, listener);
    }

    /** Shares a saved picture to QQ. */
    public void shareQQImage(Activity activity, String localPath, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localPath);
        WTApplication.getApp().mTencent.shareToQQ(activity, params, listener);
    }

    private void sendWebpage(boolean timeline, String url, String title, String desc, byte[] thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        // WeChat rejects descriptions over 1024 characters.
        msg.description = desc != null && desc.length() > 1024 ? desc.substring(0, 1024) : desc;
        msg.thumbData = thumb;
        sendWX(msg, timeline, "webpage");
    }

    private void sendWX(WXMediaMessage msg, boolean timeline, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!WTApplication.getApp().iwxapi.sendReq(req)) {
            ToastUtils.showToast("分享失败，请确认已安装微信");
        }
    }

    /** A JPEG of the bitmap scaled to fit THUMB_SIZE. */
    private static byte[] thumb(Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
