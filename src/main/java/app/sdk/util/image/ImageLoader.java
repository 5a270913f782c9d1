/*
 * Caches decoded bitmaps in memory by url and downloads misses on a small thread pool. The
 * ImageView's tag under R.id.imageLoaderUrl links each request to the view that made it, so only
 * the newest request for a view may set its bitmap. load is loadWithPlaceholder with no
 * placeholder.
 */
package app.sdk.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.renberia.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.base.tool.util.Log2;
import core.base.tool.util.ThreadUtils;

/**
 * 把网络图片加载到 ImageView：在后台线程下载解码，回到主线程显示；加载中与失败时显示占位图。
 */
public class ImageLoader {

    /**
     * With three threads, at most three downloads run at once and later ones wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * sizeOf is not overridden, so the limit is 32 bitmaps whatever their size, and the least
     * recently used is dropped first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);

    public static void load(Context context, String url, ImageView imageView) {
        loadWithPlaceholder(context, url, 0, imageView);
    }

    public static void loadWithPlaceholder(Context context, final String url, int placeholderRes, final ImageView imageView) {
        // The view remembers the last url asked for, so a reused list item ignores older results.
        imageView.setTag(R.id.imageLoaderUrl, url);
        // A null url skips the cache lookup, since LruCache rejects null keys.
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // With 0, no placeholder is set and the view keeps whatever it showed before.
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        // The tag is already set at this point, so an earlier download for this view can no longer
        // overwrite it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached even if the view has since moved on, so the next request
                // for this url is served at once.
                CACHE.put(url, bitmap);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag(R.id.imageLoaderUrl))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any failure is logged and gives null, including HTTP error codes that make getInputStream
     * throw. decodeStream also gives null for data it cannot decode. Either way the view keeps its
     * placeholder.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log2.log("ImageLoader", "load failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
