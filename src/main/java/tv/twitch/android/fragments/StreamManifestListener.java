package tv.twitch.android.fragments;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.Models.Playlist;
import tv.twitch.android.api.ApiError;

/**
 * The stream's or video's qualities arrived: the one last chosen in the settings (by name, kept
 * in the activity's preferences) is selected, else the default, and it plays (on the cast device
 * when one is connected). Without playlists
 * (an offline channel) the broadcast-ended view shows.
 */
class StreamManifestListener implements StreamManifestCallback {
    private final PlayerFragment fragment;

    StreamManifestListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onManifestLoaded(ChannelPlaylists playlists) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        fragment.channelPlaylists = playlists;
        String saved = activity.getPreferences(Activity.MODE_PRIVATE).getString("playlistName", null);
        Playlist selected = playlists.getDefaultPlaylist();
        for (Playlist playlist : playlists.getPlaylists()) {
            if (playlist.getName().equals(saved)) {
                selected = playlist;
            }
        }
        fragment.setPlaylist(selected, false);
        fragment.applyPlaylist();
        if (fragment.castManager.isConnected()) {
            fragment.startChromecast(activity);
        }
    }

    @Override
    public void onManifestError(ApiError error) {
        Activity activity = fragment.getActivity();
        if (activity != null && fragment.playerWidget != null) {
            fragment.playerWidget.clearStatus(activity, "WaitingForStreamUrl");
            fragment.onPlaybackPaused();
        }
    }
}
