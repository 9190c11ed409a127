package tv.twitch.android.fragments;

/** What happened to the player, as the screens under it are told. */
public enum PlayerEvent {
    PLAYER_OPENED,
    PLAYER_TO_OVERLAY,
    PLAYER_CLOSED,
    OVERLAY_CLOSED
}
