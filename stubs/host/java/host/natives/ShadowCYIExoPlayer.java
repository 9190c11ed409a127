// Host side: JNI entry points of the UI engine library for CYIExoPlayer (see NativeEngine): the
// engine takes the player's state, error and video size callbacks.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.milevex.youiengine.player.CYIExoPlayer;

@Implements(CYIExoPlayer.class)
public class ShadowCYIExoPlayer {
    @Implementation
    protected void nativeOnPlayerStateChanged(long player, boolean playWhenReady, int state) {
        NativeEngine.record("player " + player + " state " + state + (playWhenReady ? " play" : " pause"));
    }

    @Implementation
    protected void nativeOnPlayerError(long player, String message) {
        NativeEngine.record("player " + player + " error " + message);
    }

    @Implementation
    protected void nativeOnVideoSizeChanged(long player, int width, int height) {
        NativeEngine.record("player " + player + " video " + width + "x" + height);
    }
}
