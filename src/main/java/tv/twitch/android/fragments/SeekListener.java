package tv.twitch.android.fragments;

/** Takes the position, in seconds, chosen in the seek dialog. */
public interface SeekListener {
    void onSeekTo(int position);
}
