// Stand-in for ExoPlayer 2.8's DashChunkSource: the type of its factory (no segment is loaded).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
