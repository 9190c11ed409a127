// Stand-in for ExoPlayer 2.8's Renderer: a renderer of one track type that outputs nothing.
package com.google.android.exoplayer2;

public interface Renderer {
    int getTrackType();

    /** Called by the player while ready, with the selected format and the position. */
    default void render(Format format, long positionUs) throws ExoPlaybackException {
    }
}
