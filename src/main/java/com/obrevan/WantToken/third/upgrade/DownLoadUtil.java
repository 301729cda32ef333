/*
 * Downloads a URL to a local file on the calling thread and reports through an UpgradeListener.
 * With isCover set, an existing non-empty file counts as done, and only progress 100 is reported.
 * Otherwise the body is streamed in 1 KB chunks, with isStop polled before each write and progress
 * reported at each step of one percent or more. The call ends with 100 unless it was stopped.
 * Failures call onFail and remove a file the download created.
 */
package com.obrevan.WantToken.third.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

    public void downLoadFile(final String downLoadUrl,final String fileUrl,boolean isCover, UpgradeListener listener){
        if(isCover){
            File file = new File(fileUrl);
            if(file.exists()&&file.length()!=0){
               listener.onProgress(100);
                return;
            }
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(downLoadUrl);
            urlConnection  = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            // Any status other than 200 fails before the target file is opened, so an existing
            // file stays as it was.
            if(urlConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                inputStream = urlConnection.getInputStream();
            }else {
                listener.onFail("请求失败");
                return;
            }
            //创建输出流
            outputStream = new FileOutputStream(fileUrl);
            int totalSize = urlConnection.getContentLength();
            byte[] bytes = new byte[1024];
            float totalDownSize = 0f;
            float downPercent = 0f;
            float percent;
            int readsize;
            while ((readsize = inputStream.read(bytes)) != -1){
                if(listener.isStop()){
                    listener.onFail("停止下载");
                    // A part of the package is no package: a later cover start must not take it as whole.
                    new File(fileUrl).delete();
                    break;
                }
                outputStream.write(bytes,0,readsize);
                totalDownSize += readsize;
                //算出百分比
                percent = totalDownSize/totalSize;
                // Limits callbacks to steps of at least one percent. For a 2,000,000-byte body
                // that is about every 20,000 bytes, roughly every 20 reads of 1024 bytes.
                if(percent - downPercent >=0.01){
                    downPercent= percent;
                    listener.onProgress((int)(totalDownSize/totalSize*100));
                }
        }

        // A stop breaks the loop after onFail, so 100 is sent only when the stream ran to its end.
        if(!listener.isStop()){
            listener.onProgress(100);
        }
    } catch (Exception e) {
        e.printStackTrace();
        listener.onFail(e.getMessage());
        // A non-null output stream means the target file was opened, so only then is it deleted; a
        // failure before that leaves any older file alone.
        if (outputStream != null) {
            new File(fileUrl).delete();
        }
    } finally{
        // Each close has its own guard, so an exception from one does not skip the others or the
        // disconnect.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }
}
}
