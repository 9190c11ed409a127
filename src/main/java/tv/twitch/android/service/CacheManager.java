/*
 * Keeps one process-wide bitmap cache and an image loader that fetches through the DownloadManager
 * queue named imageQueue and stores results in that cache.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import tv.twitch.android.util.BitmapCache;

public class CacheManager {
    private Context context;
    private ImageLoader imageLoader;
    private BitmapCache bitmapCache;

    private static volatile CacheManager instance = null;

    public CacheManager(Context context) {
        this.context = context;

        bitmapCache = new BitmapCache(this.context);
        imageLoader = new ImageLoader(DownloadManager.getInstance(this.context)
                .getQueue("imageQueue"), bitmapCache);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; only the first caller's
     * context counts, and its application context is kept so no activity is held.
     */
    public static CacheManager getInstance(Context context) {
        if (CacheManager.instance == null) {
            synchronized(CacheManager.class) {
                if (CacheManager.instance == null) {
                    CacheManager.instance = new CacheManager(context.getApplicationContext());
                }
            }
        }

        return CacheManager.instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }
}
