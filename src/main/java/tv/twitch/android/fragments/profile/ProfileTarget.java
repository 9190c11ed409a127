package tv.twitch.android.fragments.profile;

/**
 * Whose profile to show: a channel, named by its login. Its other names (ProfileModel,
 * ChannelProfileItem) extend it, and ChannelModel implements them all.
 */
public interface ProfileTarget {
    String getName();

    /** The login is the channel's name. */
    default String getLogin() {
        return getName();
    }
}
