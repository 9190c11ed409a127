// Stand-in for ExoPlayer 2.8's DrmSessionManager: the type handed to the renderers.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
