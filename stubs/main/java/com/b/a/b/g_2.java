package com.b.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the obfuscated image loader library's loader (an unserved library): one process-wide
 * loader, configured once with a(j.a()), that fetches an image URL on a worker thread, decodes it
 * no larger than the configured size, keeps it in a memory cache and, when the options ask for it,
 * in a disk cache, and hands the bitmap to the listener on the main thread.
 */
public class g_2 {
	private static g_2 instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService workers = Executors.newFixedThreadPool(2);
	private LruCache<String, Bitmap> memory;
	private k config;

	/** The loader instance. */
	public static synchronized g_2 a() {
		if (instance == null) {
			instance = new g_2();
		}
		return instance;
	}

	/** Configures the loader; a second configuration is ignored, as the first one holds. */
	public synchronized void a(k configuration) {
		if (config == null) {
			config = configuration;
			memory = new LruCache<String, Bitmap>(configuration.memoryBytes) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	/** Clears the memory cache. */
	public synchronized void b() {
		if (memory != null) {
			memory.evictAll();
		}
	}

	/** Loads url with the options and reports to listener (on the main thread). */
	public void a(final String url, final d_2 options, final ImageLoadingListener listener) {
		if (config == null) {
			throw new IllegalStateException("image loader used before it was configured");
		}
		if (url == null || url.isEmpty()) {
			listener.onLoadingFailed(url); // nothing to load: the load fails at once
			return;
		}
		Bitmap cached = options.cacheInMemory ? memory.get(url) : null;
		if (cached != null) {
			listener.onLoadingComplete(url, cached);
			return;
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, options);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							listener.onLoadingFailed(url);
						} else {
							if (options.cacheInMemory) {
								memory.put(url, bitmap);
							}
							listener.onLoadingComplete(url, bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, d_2 options) {
		try {
			File file = new File(config.cacheDir, config.fileNames.a(url));
			byte[] data;
			if (options.cacheOnDisk && file.isFile()) {
				data = read(new FileInputStream(file));
			} else {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try {
					if (connection.getResponseCode() != 200) {
						return null;
					}
					data = read(connection.getInputStream());
				} finally {
					connection.disconnect();
				}
				if (options.cacheOnDisk) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
			}
			return decode(data);
		} catch (IOException e) {
			return null;
		}
	}

	/** Decodes at the largest power-of-two reduction that still covers the configured size. */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / (options.inSampleSize * 2) >= config.maxWidth
				&& bounds.outHeight / (options.inSampleSize * 2) >= config.maxHeight) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
