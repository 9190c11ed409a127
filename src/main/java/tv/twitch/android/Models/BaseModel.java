package tv.twitch.android.Models;

/**
 * Common superclass of the models parsed from API JSON (channels, games, streams, users, muted
 * segments).
 */
public abstract class BaseModel {
}
