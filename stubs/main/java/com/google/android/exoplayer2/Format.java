// Stand-in for ExoPlayer 2.8's Format: one track of a media description (id is the track's URI
// where the description gives one).
package com.google.android.exoplayer2;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final String language;
    public final int selectionFlags;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, float frameRate,
                  String language, int selectionFlags) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }

    /** C.TRACK_TYPE_* from the top-level MIME type (text/ and application/ are text). */
    public int getTrackType() {
        String mime = sampleMimeType == null ? "" : sampleMimeType;
        return mime.startsWith("video/") ? C.TRACK_TYPE_VIDEO : mime.startsWith("audio/") ? C.TRACK_TYPE_AUDIO
                : C.TRACK_TYPE_TEXT;
    }
}
