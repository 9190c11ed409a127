package com.b.a.b;

/**
 * Stand-in for the obfuscated image loader library's display options: whether a loaded image is
 * kept in the memory cache and in the disk cache. Built by f_2.
 */
public class d_2 {
	final boolean cacheInMemory;
	final boolean cacheOnDisk;

	d_2(boolean cacheInMemory, boolean cacheOnDisk) {
		this.cacheInMemory = cacheInMemory;
		this.cacheOnDisk = cacheOnDisk;
	}
}
