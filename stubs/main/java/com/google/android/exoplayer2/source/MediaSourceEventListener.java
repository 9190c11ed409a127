// Stand-in for ExoPlayer 2.8's MediaSourceEventListener: only its type is named (callers pass null).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
