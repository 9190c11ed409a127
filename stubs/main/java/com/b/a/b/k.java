package com.b.a.b;

import java.io.File;

/**
 * Stand-in for the obfuscated image loader library's configuration, as j builds it.
 */
public class k {
	final int maxWidth;
	final int maxHeight;
	final com.b.a.a.a.b.b fileNames;
	final File cacheDir;
	final int memoryBytes;

	k(int maxWidth, int maxHeight, com.b.a.a.a.b.b fileNames, File cacheDir, int memoryBytes) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.fileNames = fileNames;
		this.cacheDir = cacheDir;
		this.memoryBytes = memoryBytes;
	}
}
