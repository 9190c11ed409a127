// Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection: only its factory is named; the stand-in's
// selector picks video by the bitrate limit, not by measured bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
