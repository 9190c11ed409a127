// Stand-in for ExoPlayer 2.8's HlsMediaSource: reads the master playlist (variants as one video
// group, each EXT-X-MEDIA rendition as a group of its own) and the first media playlist (duration,
// live while it has no end tag). No segment is loaded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends BaseMediaSource {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void load() throws IOException {
        String base = uri.toString();
        String playlist = read(uri);
        if (!playlist.startsWith("#EXTM3U")) {
            // This stub throws a plain IOException here; ExoPlayer's playlist parser throws
            // UnrecognizedInputFormatException, a ParserException.
            throw new IOException("Input does not start with the #EXTM3U header: " + base);
        }
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> groups = new ArrayList<>();
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Map<String, String> a = attributes(lines[i]);
            if (lines[i].startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                String[] size = a.containsKey("RESOLUTION") ? a.get("RESOLUTION").split("x") : new String[] {"-1", "-1"};
                variants.add(new Format(resolve(base, lines[++i].trim()), "video/avc",
                        Integer.parseInt(a.containsKey("BANDWIDTH") ? a.get("BANDWIDTH") : "-1"),
                        Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                        Float.parseFloat(a.containsKey("FRAME-RATE") ? a.get("FRAME-RATE") : "-1"), null, 0));
            } else if (lines[i].startsWith("#EXT-X-MEDIA:") && !"VIDEO".equals(a.get("TYPE"))) {
                String mime = "AUDIO".equals(a.get("TYPE")) ? "audio/mp4a-latm"
                        : "SUBTITLES".equals(a.get("TYPE")) ? "text/vtt" : "application/cea-608";
                int flags = ("YES".equals(a.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0)
                        | ("YES".equals(a.get("FORCED")) ? C.SELECTION_FLAG_FORCED : 0);
                String uri = a.containsKey("URI") ? resolve(base, a.get("URI")) : null;
                groups.add(new TrackGroup(new Format(uri, mime, -1, -1, -1, -1, a.get("LANGUAGE"), flags)));
            }
        }
        String mediaPlaylist = playlist;
        if (variants.isEmpty()) {
            variants.add(new Format(base, "video/avc", -1, -1, -1, -1, null, 0));
        } else {
            // Only the first variant's playlist is read, and only once; ExoPlayer loads the
            // selected variant's playlist and keeps refreshing it while it is live.
            mediaPlaylist = read(Uri.parse(variants.get(0).id));
        }
        groups.add(0, new TrackGroup(variants.toArray(new Format[0])));
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        long durationUs = 0;
        for (Matcher m = EXTINF.matcher(mediaPlaylist); m.find(); ) {
            durationUs += (long) (Double.parseDouble(m.group(1)) * 1000000);
        }
        durationMs = durationUs / 1000;
        isDynamic = !mediaPlaylist.contains("#EXT-X-ENDLIST");
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        for (Matcher m = ATTRIBUTE.matcher(line); m.find(); ) {
            attributes.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return attributes;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The handler and listener are ignored; ExoPlayer registers the listener when both are
         * given.
         */
        @Deprecated
        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener listener) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
