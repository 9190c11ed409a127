package tv.twitch.android.Models;

/**
 * One quality of a stream's master playlist: its display name, quality (group id) and media
 * playlist URL.
 */
public class Playlist {
    private final String name;
    private final String quality;
    private final String url;

    public Playlist(StreamAlternateModel alternate) {
        this.name = alternate.getName();
        this.quality = alternate.getMedia().groupId;
        this.url = alternate.getStreamUrl();
    }

    public String getName() {
        return name;
    }

    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }
}
