// Stand-in for ExoPlayer 2.8's Cue: a caption's text (and, here, when it shows).
package com.google.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;
    public final long startTimeMs;
    public final long endTimeMs;

    public Cue(CharSequence text, long startTimeMs, long endTimeMs) {
        this.text = text;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }
}
