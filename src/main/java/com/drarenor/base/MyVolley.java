/*
 * Holds the one Volley RequestQueue the app's HTTP helpers share, created by init from a Context
 * and handed out by getRequestQueue.
 */
package com.drarenor.base;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Help class for Volley library
 */
public class MyVolley {

    private static RequestQueue mRequestQueue = null;
    private static ImageLoader mImageLoader;

    private MyVolley() {
    }

    public static void init(Context context) {
        // Only the first call creates the queue; later calls, even with another Context, keep the
        // first one.
        if (mRequestQueue == null) {
            // Volley.newRequestQueue also starts the queue, so requests added later run without a
            // separate start call.
            mRequestQueue = Volley.newRequestQueue(context);
            int MEM_CACHE_SIZE = 1024 * 1024;
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            int cacheSize = MEM_CACHE_SIZE * memoryClass / 128;
        }
    }

    /**
     * @throws IllegalStateException if <code>init</code> has not yet been called
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            // Fails at once so callers such as HTTPUtils learn that init was skipped, rather than
            // working with a null queue.
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Nothing assigns mImageLoader, so this always throws.
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

}
