package com.b.a.b;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the obfuscated image loader library's configuration builder: a(w, h) is the size an
 * image is decoded at (at least), a(namer) how disk cache files are named, a() builds the k.
 */
public class j {
	private final Context context;
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	private com.b.a.a.a.b.b fileNames = new com.b.a.a.a.b.b();

	public j(Context context) {
		this.context = context.getApplicationContext();
	}

	public j a(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		return this;
	}

	public j a(com.b.a.a.a.b.b fileNames) {
		this.fileNames = fileNames;
		return this;
	}

	public k a() {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		// An eighth of the heap for the memory cache.
		int memoryBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		return new k(maxWidth, maxHeight, fileNames, dir, memoryBytes);
	}
}
