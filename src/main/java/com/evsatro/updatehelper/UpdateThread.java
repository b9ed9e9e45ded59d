/*
 * Creates the target file before touching the network, so a storage problem ends the run with no
 * request. It then streams the response into that file, reporting whole-percent progress. It
 * finishes either with the path or with a failure after the partial file is removed.
 */
package com.evsatro.updatehelper;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载新版本安装包到 saveDir：2014 报进度（arg1 为百分比），2008 报文件路径，2009 下载失败，2010 无法保存
public class UpdateThread extends Thread {
    private Handler handler;
    private String downloadUrl;
    private String saveDir;

    public UpdateThread(Handler handler, String downloadUrl, String saveDir) {
        this.handler = handler;
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
    }

    @Override
    public void run() {
        File dir = new File(saveDir);
        // The name is the url's last path segment, e.g. ".../app/v2.apk" gives "v2.apk"; a url
        // ending in '/' gives an empty name and so "update.apk".
        String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        File file = new File(dir, name.isEmpty() ? "update.apk" : name);
        FileOutputStream out;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
        } catch (IOException e) {
            handler.sendEmptyMessage(2010);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 takes the same path as a network error: the partial file
            // is deleted and 2009 is sent.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server gives no length; then no progress is sent until the final
            // 100.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Progress is sent only when the whole percent rises: with total 200000, the first
                // 8192 bytes give 8192*100/200000 = 4. done*100 uses long arithmetic, so large
                // files don't overflow.
                if (total > 0 && done * 100 / total > percent) {
                    percent = (int) (done * 100 / total);
                    handler.sendMessage(Message.obtain(handler, 2014, percent, 0));
                }
            }
            in.close();
            out.close();
            // Makes listeners see 100 before the path, even when the length was unknown or
            // rounding stopped short.
            if (percent < 100) {
                handler.sendMessage(Message.obtain(handler, 2014, 100, 0));
            }
            handler.sendMessage(Message.obtain(handler, 2008, file.getAbsolutePath()));
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            file.delete();
            handler.sendEmptyMessage(2009);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
