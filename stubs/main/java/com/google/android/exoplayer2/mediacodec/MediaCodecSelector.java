// Stand-in for ExoPlayer 2.8's MediaCodecSelector: no codecs are chosen by a player that decodes
// nothing, so only the default selector's name is needed.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
