package tv.twitch.android.player;

/** One quality a player can switch to; the MediaPlayer-backed player offers none. */
public class Quality {
}
