// Stand-in for ExoPlayer 2.8's FrameworkMediaCrypto: only its type is named.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
