package tv.twitch.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Image cache backed by a LruCache. 
 */
public class BitmapCache extends LruCache<String,Bitmap> implements ImageLoader.ImageCache {

	/**
	 * Instantiates a new BitmapCache with max size set to 1/8th of the memory class.
	 */
	public BitmapCache(Context context) {
		super(memoryCacheSize(context));
		
	}
	
	/**
	 * Returns 1/8th of the memory class, in kilobytes.
	 */
	public static int memoryCacheSize(Context c) {
    	// Worked example: a memory class of 64 MB gives 65536 KB, and one eighth of that is 8192
    	// KB.
    	ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    	int bytes = am.getMemoryClass() * 1024;
    	return (int) (bytes / 8.0);
	}
	

	@Override
	public Bitmap getBitmap(String key) {
		return this.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bm) {
		this.put(key, bm);
	}

	/**
	 * Calculate the size of the byte array backing the bitmap, in kilobytes.
	 */
	protected int bitmapSize(String data, Bitmap bm) {
		// Worked example: rows of 400 bytes and a height of 300 give 120000 bytes, or 117 KB after
		// integer division. A bitmap under 1 KB counts as 0.
		return bm.getRowBytes() * bm.getHeight() / 1024;
	}
	
	@Override
	protected int sizeOf(String data, Bitmap bm) {
		return bitmapSize(data, bm);
	}

}
