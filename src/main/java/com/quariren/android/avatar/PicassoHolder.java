/*
 * Keeps one Picasso instance, created on first request with an LRU memory cache and with debug
 * indicators and logging turned off. Every caller of getPicasso shares this instance until reset
 * drops it.
 */
package com.quariren.android.avatar;

import android.content.Context;

import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/** Holds a single shared Picasso instance. */
public class PicassoHolder {

    private static PicassoHolder instance;

    private Picasso picasso;

    // in-memory cache used by Picasso
    private Cache cache;

    /**
     * Only the first call's Context is used to build the instance; the Context passed on later
     * calls is ignored.
     */
    public static Picasso getPicasso(Context context) {
        if (instance == null) {
            instance = new PicassoHolder(context);
        }

        return instance.picasso;
    }

    /**
     * Expects getPicasso(Context) to have run since the last reset, because this getter never
     * creates the holder.
     */
    public static Picasso getPicasso() {
        return instance.picasso;
    }

    private PicassoHolder(Context context) {
        cache = new LruCache(context);

        Picasso.Builder builder = new Picasso.Builder(context);
        builder.memoryCache(cache);
        builder.indicatorsEnabled(false);
        builder.loggingEnabled(false);

        picasso = builder.build();
    }

    /**
     * Only clears the reference, so the next getPicasso(Context) call builds a new instance with
     * an empty cache.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

}
