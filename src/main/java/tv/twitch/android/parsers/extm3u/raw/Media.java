package tv.twitch.android.parsers.extm3u.raw;

import java.util.ArrayList;
import java.util.List;

/**
 * An #EXT-X-MEDIA entry (one quality) with the #EXT-X-STREAM-INF variants of its group.
 */
public class Media {
    public String name;
    public String groupId;
    public boolean isDefault;
    public List<Attribute> attributes = new ArrayList<Attribute>();
    public List<StreamInfo> streamInfos = new ArrayList<StreamInfo>();
}
