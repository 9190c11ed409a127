// Stands in for a cast device on the local network (the receiver end): it is listed in the
// media-route menu, takes one sender session at a time, plays the media it is sent (its position
// runs with the clock while playing), pauses, seeks, keeps a volume and the messages sent on the
// app's channel. For media that is not live it reads the HLS playlist it was sent (following a
// master playlist's first variant) to learn the duration. NEARBY is the network's device list the cast manager discovers.
// What it shows (session, media, play state, volume) goes to the log under the tag CastDevice.
package com.google.android.gms.cast;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.List;

public final class CastDevice {
    public static final List<CastDevice> NEARBY = new ArrayList<CastDevice>();

    static {
        NEARBY.add(new CastDevice("stand-in-tv", "Living Room TV"));
    }

    private final String id;
    private final String name;
    private boolean connected;
    private volatile MediaInfo media;
    private int state = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long since;
    private volatile long duration;
    private double volume = 0.5;
    private final List<String> messages = new ArrayList<String>();

    public CastDevice(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getDeviceId() {
        return id;
    }

    public String getFriendlyName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected) {
            throw new IllegalStateException(name + " has a session already");
        }
        connected = true;
        show("connected");
    }

    private void show(String what) {
        Log.i("CastDevice", name + ": " + what);
    }

    /** Ends the session: the device stops what it played. */
    public void disconnect() {
        connected = false;
        media = null;
        state = MediaStatus.PLAYER_STATE_IDLE;
        position = 0;
        messages.clear();
        show("disconnected");
    }

    private void checkSession() {
        if (!connected) {
            throw new IllegalStateException("no session on " + name);
        }
    }

    public void load(MediaInfo media, boolean autoplay, long startPosition) {
        checkSession();
        this.media = media;
        this.position = startPosition;
        this.since = SystemClock.elapsedRealtime();
        this.state = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        this.duration = 0;
        show((autoplay ? "playing " : "paused on ") + media.getContentId());
        if (media.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED) {
            readDuration(media);
        }
    }

    /** The media's duration in milliseconds, 0 while unknown (live, or its playlist not read yet). */
    public long getDuration() {
        return duration;
    }

    private void readDuration(final MediaInfo loaded) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(loaded.getContentId());
                    String playlist = fetch(url);
                    for (String line : playlist.split("\n")) {
                        if (playlist.contains("#EXT-X-STREAM-INF") && !line.isEmpty() && !line.startsWith("#")) {
                            playlist = fetch(new URL(url, line.trim()));
                            break;
                        }
                    }
                    double seconds = 0;
                    for (String line : playlist.split("\n")) {
                        if (line.startsWith("#EXTINF:")) {
                            seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                        }
                    }
                    if (media == loaded) {
                        duration = Math.round(seconds * 1000);
                    }
                } catch (Exception e) {
                    // an unreadable playlist leaves the duration unknown
                }
            }
        }, "cast-device").start();
    }

    private static String fetch(URL url) throws Exception {
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getPlayerState() {
        return state;
    }

    public long getPosition() {
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + SystemClock.elapsedRealtime() - since;
        }
        return position;
    }

    public void play() {
        checkMedia();
        if (state != MediaStatus.PLAYER_STATE_PLAYING) {
            since = SystemClock.elapsedRealtime();
            state = MediaStatus.PLAYER_STATE_PLAYING;
        }
        show("playing");
    }

    public void pause() {
        checkMedia();
        position = getPosition();
        state = MediaStatus.PLAYER_STATE_PAUSED;
        show("paused");
    }

    public void seek(long to) {
        checkMedia();
        position = to;
        since = SystemClock.elapsedRealtime();
    }

    private void checkMedia() {
        checkSession();
        if (media == null) {
            throw new IllegalStateException("no media loaded on " + name);
        }
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        checkSession();
        this.volume = Math.max(0, Math.min(1, volume));
        show("volume " + this.volume);
    }

    public void sendMessage(String namespace, String message) {
        checkSession();
        messages.add(namespace + " " + message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
