/*
 * Shows network images in ImageViews. A cache hit is set at once. Otherwise one of three shared
 * background threads downloads and decodes the bitmap, stores it in the shared cache and posts it
 * to the main thread. Before setting it, the posted task checks that the view still wants that
 * url, so the last displayImg call for a view decides what it shows.
 */
package com.evsatro.updatehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 异步加载网络图片，内存缓存，在主线程显示
public class ImageLoader {
    /**
     * The limit is an eighth of the maximum heap in bytes, matching sizeOf, which counts each
     * bitmap's byte size; with a 256 MB heap that is 32 MB.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    // 每个 ImageView 最后要显示的地址，防止列表复用时显示错图
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void displayImg(final String url, final ImageView imageView) {
        wanted.put(imageView, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed download or undecodable data is not cached and leaves the view's
                // current image in place.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(wanted.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
