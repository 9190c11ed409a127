// Stands in for Google Play services' cast MediaInfo: what a sender asks a cast device to play
// (content URL, content and stream type, metadata, custom data).
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Unlike Play services, whose builder rejects an empty content ID, this stub checks none of the
 * values it is given.
 */
public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    final String contentId;
    String contentType;
    int streamType = STREAM_TYPE_NONE;
    MediaMetadata metadata;
    JSONObject customData;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(String contentId) {
            media = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            media.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            media.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            media.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            media.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return media;
        }
    }
}
