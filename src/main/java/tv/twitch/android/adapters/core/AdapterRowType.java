package tv.twitch.android.adapters.core;

/**
 * Row kinds whose ordinals serve as adapter view types, so their order fixes those integers.
 */
public enum AdapterRowType {
    LOGGED_IN_USER_ITEM,
    PERSON_ITEM,
    BROWSE_ITEM,
    GAME_ITEM,
    CHANNEL_ITEM,
    FOLLOWED_CHANNEL_ITEM,
    HEADER_ITEM,
    KABAM_ITEM,
    USER_ITEM,
    VOD_ITEM
}
