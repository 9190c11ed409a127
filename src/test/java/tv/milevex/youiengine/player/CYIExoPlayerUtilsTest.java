/*
 * Tests CYIExoPlayerUtils' track counting, naming, selection and renderer switching directly on a
 * plain SimpleExoPlayer that has prepared the HLS fixture, with no engine involved. The player's
 * listener keeps the latest TrackSelectionArray. selected idles the main looper first, so pending
 * track changes have been delivered before it reads them. MASTER and idleUntil are shared with
 * CYIExoPlayerTest.
 */
package tv.milevex.youiengine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The valid-track rules of CYIExoPlayerUtils over the tracks of test/resources/player/master.m3u8. */
@RunWith(RobolectricTestRunner.class)
public class CYIExoPlayerUtilsTest {
    /**
     * Resolved from the test classpath, so the fixture loads from a local URL.
     */
    static final String MASTER = CYIExoPlayerUtilsTest.class.getResource("/player/master.m3u8").toString();

    /**
     * The same selector is given to the player and to every utility call, so selections made
     * through the utilities change what the player plays.
     */
    private final DefaultTrackSelector selector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(null));
    private SimpleExoPlayer player;
    private TrackSelectionArray selections;

    /**
     * Polls up to 500 times. Each pass idles 10 ms of looper time and sleeps 10 ms of real time,
     * which lets the player's background loading move on. It ends by asserting the condition, so a
     * timeout fails the test.
     */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // past a frame's sync barrier
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void prepare() throws Exception {
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(RuntimeEnvironment.getApplication()),
                selector, new DefaultLoadControl.Builder().createDefaultLoadControl());
        // Keeps the latest selections so that selected can read what the player actually chose.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                selections = trackSelections;
            }
        });
        player.prepare(new HlsMediaSource.Factory(new DefaultDataSourceFactory(RuntimeEnvironment.getApplication(), null, null))
                .createMediaSource(Uri.parse(MASTER), null, null), true, true);
        // Each test starts with the player ready, so its track groups are known.
        idleUntil(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    private Format selected(int type) {
        // Pending onTracksChanged callbacks run first, so selections reflect the last change.
        shadowOf(Looper.getMainLooper()).idle();
        return selections.get(CYIExoPlayerUtils.getIndexOfRenderer(player, type));
    }

    @Test
    public void countsAndNamesValidTracksAcrossGroups() {
        // The DEFAULT-flagged English audio is a valid track; the forced subtitle is not an ordinary one.
        assertEquals(2, CYIExoPlayerUtils.getTrackCount(player, selector, C.TRACK_TYPE_AUDIO));
        assertEquals("fr", CYIExoPlayerUtils.getLanguage(player, selector, C.TRACK_TYPE_AUDIO, 1));
        assertEquals(2, CYIExoPlayerUtils.getTrackCount(player, selector, C.TRACK_TYPE_TEXT));
        assertEquals("de", CYIExoPlayerUtils.getLanguage(player, selector, C.TRACK_TYPE_TEXT, 1));
        // An index past the valid tracks gives an empty language instead of failing.
        assertEquals("", CYIExoPlayerUtils.getLanguage(player, selector, C.TRACK_TYPE_TEXT, 2));
        // A null player counts as having no tracks.
        assertEquals(0, CYIExoPlayerUtils.getTrackCount(null, selector, C.TRACK_TYPE_TEXT));
    }

    @Test
    public void selectsByValidIndexOrForcedLanguageAndDisables() throws Exception {
        // Index 2 is past the two valid audio tracks. The failed selection still clears the
        // builder, so stale becomes empty.
        StringBuilder language = new StringBuilder("stale");
        assertFalse(CYIExoPlayerUtils.selectTrack(player, selector, C.TRACK_TYPE_AUDIO, 2, language));
        assertEquals("", language.toString());
        // On success the builder holds the chosen language and the audio renderer plays it.
        // getActiveTrack reports it as valid-track index 1.
        assertTrue(CYIExoPlayerUtils.selectTrack(player, selector, C.TRACK_TYPE_AUDIO, 1, language));
        assertEquals("fr", language.toString());
        assertEquals("fr", selected(C.TRACK_TYPE_AUDIO).language);
        assertEquals(1, CYIExoPlayerUtils.getActiveTrack(player, C.TRACK_TYPE_AUDIO));

        assertTrue(CYIExoPlayerUtils.selectTrack(player, selector, C.TRACK_TYPE_TEXT, 1));
        assertEquals("de", selected(C.TRACK_TYPE_TEXT).language);
        // A forced pick needs a forced subtitle in that language. There is none for French, but
        // the English one is selected, and its format carries exactly the forced flag.
        assertFalse(CYIExoPlayerUtils.selectForcedTrack(player, selector, C.TRACK_TYPE_TEXT, "fr"));
        assertTrue(CYIExoPlayerUtils.selectForcedTrack(player, selector, C.TRACK_TYPE_TEXT, "en"));
        assertEquals(C.SELECTION_FLAG_FORCED, selected(C.TRACK_TYPE_TEXT).selectionFlags);

        // Disabling leaves the text renderer with no selection. Enabling it again brings back an
        // English text track.
        CYIExoPlayerUtils.disableRenderer(player, selector, C.TRACK_TYPE_TEXT);
        assertNull(selected(C.TRACK_TYPE_TEXT));
        CYIExoPlayerUtils.enableRenderer(player, selector, C.TRACK_TYPE_TEXT);
        assertEquals("en", selected(C.TRACK_TYPE_TEXT).language);
    }
}
