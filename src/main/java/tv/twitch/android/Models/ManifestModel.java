/*
 * Wraps a parsed extm3u playlist together with the URL it came from, and parse builds one from
 * playlist text. getAlternates creates one StreamAlternateModel per playlist media entry on its
 * first call, sorts them by descending bandwidth and caches the list. findAlternate and
 * getDefaultAlternate both search that cached, sorted list, so they trigger the build if it has
 * not happened yet.
 */
package tv.twitch.android.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import tv.twitch.android.parsers.extm3u.raw.Attribute;
import tv.twitch.android.parsers.extm3u.raw.Media;
import tv.twitch.android.parsers.extm3u.raw.extm3u;
import tv.twitch.android.parsers.extm3uParser;

public class ManifestModel {

    public ManifestModel(String url, extm3u playlist) {
        this.playlist = playlist;
        this.manifestUrl = url;
    }

    public static ManifestModel parse(String contents, String url) {
        extm3u playlist = extm3uParser.parse(contents);

        return new ManifestModel(url, playlist);
    }

    public String getManifestUrl() {
        return this.manifestUrl;
    }

    /**
     * Returns the first alternate whose name equals the argument exactly, or null when none
     * matches.
     */
    public StreamAlternateModel findAlternate(String name) {
        for (Iterator<StreamAlternateModel> iter = this.getAlternates().iterator(); iter.hasNext();) {
            StreamAlternateModel alternate = iter.next();
            if(alternate.getName().equals(name)) {
                return alternate;
            }
        }
        return null;
    }

    public List<StreamAlternateModel> getAlternates() {
        // Built only once, so later changes to playlist.mediaList are not reflected in the cached
        // list.
        if(this.alternates == null) {
            this.alternates = new ArrayList<StreamAlternateModel>();

            for (Iterator<Media> iter = playlist.mediaList.iterator(); iter.hasNext();) {
                final Media media = iter.next();
                StreamAlternateModel alternate = new StreamAlternateModel(media);
                this.alternates.add(alternate);
            }

            // Collections.sort is stable, so alternates with equal bandwidth keep their playlist
            // order.
            Collections.sort(this.alternates, new StreamAlternateComparator(this));
        }
        return this.alternates;
    }

    /**
     * Returns the first media entry flagged as default in bandwidth order, or null when none is
     * flagged.
     */
    public StreamAlternateModel getDefaultAlternate() {
        for (Iterator<StreamAlternateModel> iter = getAlternates().iterator(); iter.hasNext();) {
            StreamAlternateModel alternate = iter.next();
            if(alternate.getMedia().isDefault) {
                return alternate;
            }
        }

        return null;
    }

    public List<Attribute> getInfo() {
        return this.playlist.info;
    }

    public String getPlaylistHeader() {
        return this.playlist.header;
    }

    private extm3u playlist;
    private String manifestUrl;

    private ArrayList<StreamAlternateModel> alternates;

    /**
     * Orders the manifest's alternates from the highest bandwidth to the lowest, so the best
     * quality comes first and audio-only last.
     */
    public static class StreamAlternateComparator implements Comparator<StreamAlternateModel> {
        private final ManifestModel manifest;

        public StreamAlternateComparator(ManifestModel manifest) {
            this.manifest = manifest;
        }

        @Override
        public int compare(StreamAlternateModel a, StreamAlternateModel b) {
            // Comparing b against a gives a descending order: for bandwidths a=500 and b=2000 the
            // result is positive, so 2000 sorts first. Alternates without stream info report 0 and
            // land at the end.
            return b.getBandwidth().compareTo(a.getBandwidth());
        }
    }
}
