/*
 * Holds one Volley queue, with a disk cache in a "volley" folder under the app's cache directory
 * and a HurlStack network, plus an image loader over that queue. getInstance builds it from the
 * application context. When a different application context is passed, getInstance stops the old
 * queue and builds a new one.
 */
package com.bribetro.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The one Volley request queue of the application, with an image loader that keeps recent bitmaps
 * in memory.
 */
public final class VolleyManager {
    private static VolleyManager instance;
    private final Context context;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleyManager(Context context) {
        this.context = context;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, not bytes, because sizeOf is not overridden, so at
            // most 20 bitmaps are kept whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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

    public static synchronized VolleyManager getInstance(Context context) {
        // The comparison uses the application context, not the caller's context, so all activities
        // of one app share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleyManager(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
