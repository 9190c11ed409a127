// Stand-in for ExoPlayer 2.8's TrackSelection: the type of its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
