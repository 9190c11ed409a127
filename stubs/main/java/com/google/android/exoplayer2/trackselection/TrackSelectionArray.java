// Stand-in for ExoPlayer 2.8's TrackSelectionArray: the format selected for each renderer (null
// where none is).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public final class TrackSelectionArray {
    public final int length;
    private final Format[] selections;

    public TrackSelectionArray(Format... selections) {
        this.selections = selections;
        this.length = selections.length;
    }

    public Format get(int rendererIndex) {
        return selections[rendererIndex];
    }
}
