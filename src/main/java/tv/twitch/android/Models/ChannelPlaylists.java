package tv.twitch.android.Models;

import java.util.ArrayList;
import java.util.List;

import tv.twitch.android.parsers.extm3uParser;

/**
 * The qualities of a stream or video, best first, from its master playlist.
 */
public class ChannelPlaylists {
    private final ManifestModel manifest;
    private final List<Playlist> playlists = new ArrayList<Playlist>();
    private Playlist defaultPlaylist;

    public ChannelPlaylists(ManifestModel manifest) {
        this.manifest = manifest;
        for (StreamAlternateModel alternate : manifest.getAlternates()) {
            Playlist playlist = new Playlist(alternate);
            playlists.add(playlist);
            if (alternate == manifest.getDefaultAlternate()) {
                defaultPlaylist = playlist;
            }
        }
        if (defaultPlaylist == null && !playlists.isEmpty()) {
            defaultPlaylist = playlists.get(0);
        }
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public Playlist getDefaultPlaylist() {
        return defaultPlaylist;
    }

    /** The media playlist of the highest quality, or the master playlist when there is none. */
    public String getBestUrl() {
        return playlists.isEmpty() ? getFallbackUrl() : playlists.get(0).getUrl();
    }

    /** The master playlist, which lets the player choose among all qualities. */
    public String getFallbackUrl() {
        return manifest.getManifestUrl();
    }

    /** The CLUSTER the master playlist names in its #EXT-X-TWITCH-INFO line, or null. */
    public String getCluster() {
        return (String) extm3uParser.value(manifest.getInfo(), "CLUSTER");
    }
}
