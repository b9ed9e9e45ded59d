/*
 * Blocking HTTP helpers that all go through one request method. That method opens an
 * HttpURLConnection with 10-second connect and read timeouts, adds the token header from
 * CommonUtils.getHeader, switches to POST only when a body is given, and returns the response
 * text. Failures become an empty string or false, never an exception, so callers treat "" as
 * failure. CommonUtils.init must have run first, because building the header reads its stored
 * context.
 */
package com.evsatro.updatehelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsatro.util.CommonUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

// 同步的 HTTP 请求（在子线程里调用），带与 CommonUtils.getHeader() 相同的 token
public class HttpGetUtils {
    // 定位记录文件（HandleDataThread 的 test.csv）的上传地址
    private static final String UPLOAD_LOCATION_URL = "https://gps.tracker.example/Api/TrackPoint/putPointFile";

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when there is an active network and it is connected; with no active network
        // the info is null, so the result is false.
        return info != null && info.isConnected();
    }

    // 失败时返回 ""
    public static String getRequestGet(String url) {
        return request(url, null, null);
    }

    // params：k=v&k=v 形式的表单
    public static String getURLResponsePost(String url, String params) {
        try {
            return request(url, "application/x-www-form-urlencoded", params.getBytes("UTF-8"));
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean postRequestUseFile(String path) {
        try {
            // The whole file is read into memory and sent as the POST body; a missing file, an
            // empty answer or non-JSON text all end in false.
            String result = request(UPLOAD_LOCATION_URL, "text/csv", readAll(new FileInputStream(path)));
            return new JSONObject(result).optInt("code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private static String request(String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            for (Map.Entry<String, String> entry : CommonUtils.getHeader().entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Without a body the connection keeps HttpURLConnection's default GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // For status 400 and above the error body is read instead, so callers get the server's
            // error text rather than an empty string.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return in == null ? "" : new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the stream it was given once the end is reached.
        in.close();
        return out.toByteArray();
    }
}
