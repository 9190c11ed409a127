/*
 * Wraps one playlist media entry and reads its stream URL and bandwidth from the first StreamInfo
 * it has.
 */
package tv.twitch.android.Models;

import tv.twitch.android.parsers.extm3u.raw.Media;
import tv.twitch.android.parsers.extm3u.raw.StreamInfo;

public class StreamAlternateModel {

    public StreamAlternateModel(){}

    public StreamAlternateModel(Media media) {
        this.media = media;
    }

    public String getStreamUrl() {
        StreamInfo streamInfo = this.getStreamInfo();
        return streamInfo != null ? streamInfo.url : null;
    }

    public String getName() {
        return media.name;
    }

    /**
     * The label is the same value as the name.
     */
    public String getLabel() {
        return media.name;
    }

    public Integer getBandwidth() {
        StreamInfo streamInfo = this.getStreamInfo();
        // An alternate with no stream info reports bandwidth 0, so ManifestModel sorts it last.
        return streamInfo != null ? streamInfo.bandwidth : Integer.valueOf(0);
    }

    public Media getMedia() {
        return this.media;
    }

    /**
     * Only the first entry is used, and the result is null when the list is empty.
     */
    public StreamInfo getStreamInfo() {
        return media.streamInfos.size() > 0 ? (StreamInfo)media.streamInfos.get(0) : null;
    }

    private Media media;
}
