package tv.twitch.android.player;

/** Playback statistics a player keeps; the MediaPlayer-backed player reports none. */
public class Statistics {
}
