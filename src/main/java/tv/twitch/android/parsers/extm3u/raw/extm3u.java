package tv.twitch.android.parsers.extm3u.raw;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed master playlist: its first line, the #EXT-X-TWITCH-INFO attributes and one Media
 * entry per #EXT-X-MEDIA tag.
 */
public class extm3u {
    public String header;
    public List<Attribute> info = new ArrayList<Attribute>();
    public List<Media> mediaList = new ArrayList<Media>();
}
