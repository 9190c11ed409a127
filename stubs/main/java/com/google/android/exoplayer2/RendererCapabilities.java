// Stand-in for ExoPlayer 2.8's RendererCapabilities: the format support values.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int FORMAT_HANDLED = 4;
    int FORMAT_UNSUPPORTED_TYPE = 1;
}
