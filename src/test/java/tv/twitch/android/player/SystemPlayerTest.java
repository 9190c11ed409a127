/*
 * Runs SystemPlayer, which wraps MediaPlayer, on playlists from a VOD manifest that ChannelLoader
 * fetches from the local servers started by Servers.startAll. The test class is the player's
 * listener and appends each callback to events in order, so assertions read the last entry. One
 * test loads, plays and seeks near the end until the player ends. The other reaches the player's
 * private MediaPlayer through reflection and has Robolectric's shadow raise a decoder error during
 * playback.
 */
package tv.twitch.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.MediaHost;
import host.Servers;
import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.fragments.StreamManifestCallback;
import tv.twitch.android.util.AccountManager;

/** The MediaPlayer-backed player on the stand-in server's playlists. */
@RunWith(RobolectricTestRunner.class)
public class SystemPlayerTest implements Player.Listener {
    private final List<Object> events = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        MediaHost.register();
        context = RuntimeEnvironment.getApplication();
    }

    public void onStateChange(State state) { events.add(state); }
    public void onVideoSizeChanged(int width, int height) { events.add(width + "x" + height); }
    /**
     * Recorded as result and message, which for the scheduled error reads "Error 1:-1004".
     */
    public void onError(MediaException e) { events.add(e.getResult() + " " + e.getMessage()); }

    /**
     * Blocks until the manifest callback has run, returning null if nothing came.
     */
    private ChannelPlaylists manifest(String vodId) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its result out.
        final ChannelPlaylists[] got = new ChannelPlaylists[1];
        ChannelLoader.getInstance(context).fetchVodManifest(vodId, AccountManager.getInstance(context), new StreamManifestCallback() {
            public void onManifestLoaded(ChannelPlaylists playlists) { got[0] = playlists; }
            public void onManifestError(ApiError error) { throw new AssertionError(error); }
        });
        // Up to 400 rounds of idling the main looper and sleeping 50 ms, about twenty seconds in
        // all, stopping as soon as the manifest arrives.
        for (int i = 0; i < 400 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return got[0];
    }

    @Test
    public void playsAServedVideoToItsEnd() throws Exception {
        SystemPlayer player = new SystemPlayer(context);
        player.addListener(this);
        assertEquals(State.IDLE, player.getState());
        player.load(Uri.parse(manifest("v500").getDefaultPlaylist().getUrl()));
        // Idling lets preparation finish, so READY is the last recorded event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.READY, events.get(events.size() - 1));
        // 7,260,000 ms is 7,260 seconds, two hours and one minute.
        assertEquals(7260000L, player.getDuration());
        player.play();
        assertEquals(State.PLAYING, player.getState());
        player.seekTo(7200000L);
        // The seek leaves 60,000 ms; 61 seconds of looper time plays them out with a second to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(State.ENDED, player.getState());
        assertEquals(State.ENDED, events.get(events.size() - 1));
    }

    @Test
    public void reportsDecoderErrorsAsWhatAndExtra() throws Exception {
        SystemPlayer player = new SystemPlayer(context);
        player.addListener(this);
        player.load(Uri.parse(manifest("v501").getPlaylists().get(1).getUrl()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer shadow = shadowOf(getMediaPlayer(player));
        // Puts an error with what 1 and extra -1004 at 1,000 ms into playback, which the two
        // seconds idled below pass.
        shadow.getMediaInfo().scheduleErrorAtOffset(1000, 1, -1004);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // events.toString() becomes the failure message, showing what was recorded instead.
        assertTrue(events.toString(), events.contains("Error 1:-1004"));
    }

    private static android.media.MediaPlayer getMediaPlayer(SystemPlayer player) throws Exception {
        // The field name must match SystemPlayer's private field, or this throws
        // NoSuchFieldException.
        java.lang.reflect.Field field = SystemPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(player);
    }
}
