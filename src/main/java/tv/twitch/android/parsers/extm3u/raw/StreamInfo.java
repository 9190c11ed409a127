package tv.twitch.android.parsers.extm3u.raw;

import java.util.ArrayList;
import java.util.List;

/**
 * An #EXT-X-STREAM-INF variant: its URI line and bandwidth.
 */
public class StreamInfo {
    public String url;
    public Integer bandwidth;
    public List<Attribute> attributes = new ArrayList<Attribute>();
}
