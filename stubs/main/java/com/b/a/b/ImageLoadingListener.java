package com.b.a.b;

import android.graphics.Bitmap;

/**
 * Stand-in for the obfuscated image loader library's loading listener: what g_2.a(url, options,
 * listener) reports, on the main thread.
 */
public interface ImageLoadingListener {
	void onLoadingComplete(String url, Bitmap bitmap);

	void onLoadingFailed(String url);
}
