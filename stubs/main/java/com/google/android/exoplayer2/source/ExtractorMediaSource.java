// Stand-in for ExoPlayer 2.8's ExtractorMediaSource: a plain media file. Nothing is extracted: the
// file must open, and it is one track typed by its name, of unknown duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URLConnection;

public final class ExtractorMediaSource extends BaseMediaSource {
    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void load() throws IOException {
        dataSourceFactory.createDataSource().open(uri).close();
        String mime = URLConnection.guessContentTypeFromName(String.valueOf(uri.getLastPathSegment()));
        trackGroups = new TrackGroupArray(new TrackGroup(
                new Format(uri.toString(), mime != null ? mime : "video/unknown", -1, -1, -1, -1, null, 0)));
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Deprecated
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener listener) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
