// Stand-in for ExoPlayer 2.8's BaseMediaSource: a media source that the player asks, on its loader
// thread, for the media's description (track groups, duration, live or not) and text cues.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer's BaseMediaSource, which gives the player timelines and media periods, this
 * class hands back one whole description and parses WebVTT text itself.
 */
public abstract class BaseMediaSource {
    private static final Pattern CUE_TIMES =
            Pattern.compile("((?:\\d+:)?\\d+:\\d+\\.\\d+)\\s*-->\\s*((?:\\d+:)?\\d+:\\d+\\.\\d+)");

    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    public TrackGroupArray trackGroups = new TrackGroupArray();
    public long durationMs = C.TIME_UNSET;
    public boolean isDynamic;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public abstract void load() throws IOException;

    /** The cues of a text track: a WebVTT file, or an HLS playlist of WebVTT segments. */
    public List<Cue> loadCues(Format format) throws IOException {
        String text = read(Uri.parse(format.id));
        if (text.startsWith("#EXTM3U")) {
            StringBuilder segments = new StringBuilder();
            for (String line : text.split("\r?\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segments.append(read(Uri.parse(resolve(format.id, line.trim())))).append('\n');
                }
            }
            text = segments.toString();
        }
        List<Cue> cues = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher times = CUE_TIMES.matcher(lines[i]);
            if (times.find()) {
                StringBuilder cue = new StringBuilder();
                while (++i < lines.length && !lines[i].trim().isEmpty()) {
                    // Tags are stripped and any cue settings after the times are dropped, while
                    // ExoPlayer's WebVTT parser keeps styling and position settings.
                    cue.append(cue.length() > 0 ? "\n" : "").append(lines[i].replaceAll("<[^>]*>", ""));
                }
                cues.add(new Cue(cue.toString(), toMs(times.group(1)), toMs(times.group(2))));
            }
        }
        return cues;
    }

    protected String read(Uri uri) throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    protected static String resolve(String base, String reference) {
        return URI.create(base).resolve(reference).toString();
    }

    private static long toMs(String time) {
        String[] parts = time.split(":");
        long ms = Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
        for (int i = parts.length - 2, unit = 60000; i >= 0; i--, unit *= 60) {
            ms += Long.parseLong(parts[i]) * unit;
        }
        return ms;
    }
}
