// Stand-in for ExoPlayer 2.8's DefaultDashChunkSource: only its factory is named; the stand-in
// player loads no segments, so the factory holds nothing.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory implements DashChunkSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
