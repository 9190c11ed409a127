package com.b.a.b;

/**
 * Stand-in for the obfuscated image loader library's display options builder: a(bool) keeps
 * images in memory, b(bool) on disk, a() builds the d_2.
 */
public class f_2 {
	private boolean cacheInMemory;
	private boolean cacheOnDisk;

	public f_2 a(boolean cacheInMemory) {
		this.cacheInMemory = cacheInMemory;
		return this;
	}

	public f_2 b(boolean cacheOnDisk) {
		this.cacheOnDisk = cacheOnDisk;
		return this;
	}

	public d_2 a() {
		return new d_2(cacheInMemory, cacheOnDisk);
	}
}
