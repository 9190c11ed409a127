package tv.twitch.android.fragments;

import java.util.List;

import tv.twitch.android.Models.Playlist;
import tv.twitch.android.Models.StreamSettings;

/** A player whose quality and viewing mode the stream settings dialog shows and changes. */
public interface PlayerHost {
    List getPlaylists();

    Playlist getSelectedPlaylist();

    Playlist getDefaultPlaylist();

    /** The audio-only quality, or null when the stream has none. */
    Playlist getAudioOnlyPlaylist();

    PlayerMode getPlayerMode();

    /** True when only the quality may change, not the viewing mode. */
    boolean isViewingModeLocked();

    boolean hasVod();

    void applyStreamSettings(StreamSettings settings);
}
