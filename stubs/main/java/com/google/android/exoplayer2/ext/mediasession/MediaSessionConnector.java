// Stand-in for ExoPlayer 2.8's MediaSessionConnector: publishes the player's state and position to
// the media session and passes the session's play, pause, seek and stop commands to the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    public interface PlaybackController {
    }

    public interface PlaybackPreparer {
    }

    private final MediaSessionCompat mediaSession;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            publishState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            publishState();
        }
    };
    private Player player;

    /**
     * playbackController, doMaintainMetadata and metadataExtrasPrefix are ignored, while in
     * ExoPlayer the controller carries out session commands and metadata is kept in step with the
     * player.
     */
    public MediaSessionConnector(MediaSessionCompat mediaSession, PlaybackController playbackController,
                                 boolean doMaintainMetadata, String metadataExtrasPrefix) {
        this.mediaSession = mediaSession;
    }

    public void setPlayer(final Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        // Commands go straight to the player and playbackPreparer is ignored, so prepare and
        // play-from-media-ID requests do nothing here, unlike ExoPlayer.
        mediaSession.setCallback(player == null ? null : new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long position) {
                player.seekTo(position);
            }

            @Override
            public void onStop() {
                player.stop();
            }
        });
        if (player != null) {
            player.addListener(playerListener);
        }
        publishState();
    }

    private void publishState() {
        int state = PlaybackStateCompat.STATE_NONE;
        if (player != null) {
            switch (player.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    state = PlaybackStateCompat.STATE_BUFFERING;
                    break;
                case Player.STATE_READY:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_ENDED:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
            }
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(player == null ? 0 : PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP)
                .setState(state, player == null ? 0 : player.getCurrentPosition(), 1f)
                .build());
    }
}
