// Stand-in for ExoPlayer 2.8's MediaDrmCallback: the type of a licence request channel.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
