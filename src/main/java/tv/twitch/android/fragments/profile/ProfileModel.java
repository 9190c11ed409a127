package tv.twitch.android.fragments.profile;

/**
 * A ProfileTarget under the name the landing screen casts a channel to.
 */
public interface ProfileModel extends ProfileTarget {
}
