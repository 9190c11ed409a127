// Stand-in for ExoPlayer 2.8's TextOutput: receives the cues that show at the current position.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
