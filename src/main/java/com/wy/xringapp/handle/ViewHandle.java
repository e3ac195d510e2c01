/*
 * Loads an image from a URL on a new background thread and passes the Bitmap to an HttpListener.
 * With a save path, the file is kept on disk under the URL's last segment and reused on later
 * calls; without one, the stream is decoded directly.
 */
package com.wy.xringapp.handle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wy.xringapp.tools.FileCopyUtil;
import com.wy.xringapp.tools.HttpTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewHandle {
    /**
     * 从网络加载图片
     */
    public static void addImg(final String img_url, final String save_path, final HttpListener httpListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap myBitmap = null;
                try {
                    if (save_path != null) {
                    /* 获得图片名称 */
                        String[] urlParts = img_url.split("/");
                        // The last "/" segment becomes the file name, query string included.
                        String imageName = urlParts[urlParts.length - 1];
                        File saveDir = new File(save_path);

                /* 没有相应的文件就创建相应的文件夹 */
                        if (!saveDir.exists())
                            saveDir.mkdirs();
                        // The path is joined with no separator, so save_path must end with one:
                        // "/sdcard/img/" and ".../a/pic.png" give "/sdcard/img/pic.png".
                        String filePath = save_path + imageName;
                        File f = new File(filePath);
                        if (!f.exists()) {
                            // 先写到 .part，下载完整后才改名，中断的下载不会被当成已保存的图片
                            File part = new File(filePath + ".part");
                            FileCopyUtil.copyStream(HttpTools.getHttpFile(img_url), new FileOutputStream(part));
                            part.renameTo(f);
                        }
                        // The listener runs on the worker thread and may get null if decoding
                        // fails.
                        myBitmap = BitmapFactory.decodeFile(f.getPath());
                        httpListener.success(myBitmap);
                    } else {
                        myBitmap = BitmapFactory.decodeStream(HttpTools.getHttpFile(img_url));
                        httpListener.success(myBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    httpListener.success(null);// 加载失败也告知，不让调用者一直等
                }
            }
        }).start();
    }


    public interface HttpListener {

        void success(Bitmap bitmap);
    }
}
