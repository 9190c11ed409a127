// Stand-in for ExoPlayer 2.8's ExoMediaDrm: the type of a DRM instance.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T> {
}
