// Stand-in for ExoPlayer 2.8's PlaybackParameters: only named by a listener method.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
