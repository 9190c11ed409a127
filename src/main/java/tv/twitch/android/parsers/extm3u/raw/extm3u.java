package tv.twitch.android.parsers.extm3u.raw;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed master playlist: its first line and one Media entry per #EXT-X-MEDIA tag.
 */
public class extm3u {
    public String header;
    public List<Media> mediaList = new ArrayList<Media>();
}
