/*
 * Abstract base for players, holding the Listener callbacks a player reports to and an empty
 * StreamCompletionListener interface.
 */
package tv.twitch.android.media;

public abstract class TwitchPlayer {
    public interface Listener {
        public void onPrepared();
        
        public void onError();
        
        public void onCompletion();
        
        public void onBuffering();
        
        public void onVideoSizeChanged();
    }

    public interface StreamCompletionListener {
    }
}
