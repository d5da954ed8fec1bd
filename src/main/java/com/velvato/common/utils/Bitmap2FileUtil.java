/*
 * Helpers for writing bitmaps to disk and for filling list rows with server images.
 * setAdapterImage first tries the locally stored certificate thumbnail. If it is missing, it shows
 * a progress dialog, downloads the image, and loads it on the UI thread. The ImageView's tag holds
 * the adapter position. It is checked before loading, and again on the UI thread, so that a
 * recycled row does not show another row's image.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.widget.CustomProgressDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Bitmap2FileUtil {

    /**
     * Shared by every call. When the tag check in setAdapterImage fails, it keeps the bitmap from
     * an earlier call.
     */
    private static Bitmap bmp;

    /**
     * Always writes JPEG at quality 100 to a fixed "/sdcard/" path, whatever extension name has,
     * and returns that path, or null when the file cannot be opened.
     */
    public static String saveBitmap2file(Bitmap bmp, String name) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        String target = "/sdcard/" + name;
        try {
            stream = new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        bmp.compress(format, quality, stream);
        return target;
    }

    /**
     * 为适配器加载图片
     * @param context
     * @param key 图片在服务器端的key值
     * @param position 适配器位置
     * @param mImg 显示的目标控件
     */
    public static void setAdapterImage(final Context context, final String key, final int position, final ImageView mImg){
        // The tag must be an Integer, or the cast throws; a null tag fails when it is unboxed.
        if(position == (Integer) mImg.getTag()) {
            bmp = MyFileStorage.getMyCertificate(context, key,80,80);
        }
        if(bmp != null){
            // Captured in a final local because another call may replace the static field before
            // the runnable runs. The context must be an Activity for this cast to work.
            final Bitmap shown = bmp;
            ((Activity)context).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(position == (Integer) mImg.getTag()){
                        mImg.setImageBitmap(shown);
                    }
                }
            });
        } else {
            // The dialog is shown only while downloading, and it is dismissed on both success and
            // failure.
            final CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, "");
            customProgressDialog.show();
            // The download uses thumbnail mode 0, the same file that getMyCertificate reads.
            MyFileStorage.downloadCertificate(context, key,new SaveCallback() {

                @Override
                public void onSuccess(final String filename) {
                    // 网络下载后在主线程加载图片
                    ((Activity)context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            customProgressDialog.dismiss();
                            // Checked again because the row may have been rebound to another
                            // position during the download.
                            if(position == (Integer) mImg.getTag()){
                                Bitmap bmp = MyFileStorage.getMyCertificate(context, filename,80,80);
                                mImg.setImageBitmap(bmp);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(String filename, int currentSize, int totalSize) {

                }

                @Override
                public void onFailure(String filename, OSSException ossException) {
                    ((Activity)context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            customProgressDialog.dismiss();
                        }
                    });
                }
            });
        }
    }
}
