// Stand-in for ExoPlayer 2.8's DashMediaSource: reads the MPD (each AdaptationSet a track group of
// its Representations; Role "main" is default, "forced-subtitle" forced; BaseURL a track's URI),
// its duration and whether it is dynamic. No segment is loaded.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.util.Xml;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends BaseMediaSource {
    private static final Pattern DURATION = Pattern.compile("PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?");

    private DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    /**
     * Fetches and parses the manifest once, on the calling thread; ExoPlayer's DashMediaSource
     * loads it on its own loader thread and reloads dynamic manifests.
     */
    @Override
    public void load() throws IOException {
        String base = uri.toString();
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> formats = new ArrayList<>();
        Map<String, String> set = new HashMap<>();
        Map<String, String> representation = null;
        int flags = 0;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(read(uri)));
            for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                String name = p.getName();
                if (event == XmlPullParser.START_TAG && "MPD".equals(name)) {
                    isDynamic = "dynamic".equals(p.getAttributeValue(null, "type"));
                    durationMs = parseDuration(p.getAttributeValue(null, "mediaPresentationDuration"));
                } else if (event == XmlPullParser.START_TAG && "AdaptationSet".equals(name)) {
                    set = attributes(p);
                    formats = new ArrayList<>();
                    flags = 0;
                } else if (event == XmlPullParser.START_TAG && "Role".equals(name)) {
                    String role = p.getAttributeValue(null, "value");
                    flags |= "main".equals(role) ? C.SELECTION_FLAG_DEFAULT
                            : "forced-subtitle".equals(role) ? C.SELECTION_FLAG_FORCED : 0;
                } else if (event == XmlPullParser.START_TAG && "Representation".equals(name)) {
                    representation = attributes(p);
                } else if (event == XmlPullParser.START_TAG && "BaseURL".equals(name) && representation != null) {
                    representation.put("url", resolve(base, p.nextText().trim()));
                } else if (event == XmlPullParser.END_TAG && "Representation".equals(name)) {
                    formats.add(format(representation, set, flags));
                    representation = null;
                } else if (event == XmlPullParser.END_TAG && "AdaptationSet".equals(name)) {
                    groups.add(new TrackGroup(formats.toArray(new Format[0])));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static Format format(Map<String, String> r, Map<String, String> set, int flags) {
        String mime = r.containsKey("mimeType") ? r.get("mimeType") : set.get("mimeType");
        if (mime == null) {
            mime = set.get("contentType") + "/unknown";
        }
        String[] rate = (r.containsKey("frameRate") ? r.get("frameRate") : "-1").split("/");
        return new Format(r.get("url"), mime, number(r.get("bandwidth")), number(r.get("width")),
                number(r.get("height")), Float.parseFloat(rate[0]) / (rate.length > 1 ? Float.parseFloat(rate[1]) : 1),
                set.get("lang"), flags);
    }

    private static int number(String value) {
        return value == null ? -1 : Integer.parseInt(value);
    }

    private static Map<String, String> attributes(XmlPullParser p) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < p.getAttributeCount(); i++) {
            attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        return attributes;
    }

    /**
     * Only hours, minutes and seconds are read, so a duration with years, months or days gives
     * TIME_UNSET; ExoPlayer's parser accepts those parts too.
     */
    private static long parseDuration(String value) {
        Matcher m = DURATION.matcher(value == null ? "" : value);
        if (!m.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        for (int i = 1; i <= 3; i++) {
            seconds = seconds * 60 + (m.group(i) == null ? 0 : Double.parseDouble(m.group(i)));
        }
        return (long) (seconds * 1000);
    }

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /**
         * The handler and listener are ignored; ExoPlayer registers the listener for media source
         * events when both are given.
         */
        @Deprecated
        public DashMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener listener) {
            return new DashMediaSource(uri, manifestDataSourceFactory);
        }
    }
}
