/*
 * Holds the process-wide Volley queue and an ImageLoader on top of it, in static fields that init
 * fills. Bitmaps are cached in memory in an LRU cache sized by bytes.
 */
package app.alvanor.foundation.httplib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, and an ImageLoader on it with a memory cache; init runs at start.
 */
public class RequestHelper {
    /**
     * Both fields are null until init runs, and the getters return them as they are.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static void init(Context context) {
        // Calling init again replaces both the queue and the loader, and the old cache goes with
        // them.
        requestQueue = Volley.newRequestQueue(context);
        // The limit is in bytes because sizeOf returns each bitmap's byte count. 4 MiB holds, for
        // example, sixteen 256x256 ARGB_8888 bitmaps of 262,144 bytes each.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The adapter keys the LRU cache by whatever string ImageLoader hands it.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
