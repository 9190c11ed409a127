// Stand-in for ExoPlayer 2.8's VideoRendererEventListener: only its type is named.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
