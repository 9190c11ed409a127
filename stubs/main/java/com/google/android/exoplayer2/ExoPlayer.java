// Stand-in for ExoPlayer 2.8's ExoPlayer: a Player with renderers.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
    int getRendererCount();

    int getRendererType(int index);
}
