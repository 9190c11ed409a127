package tv.twitch.android.fragments.profile;

/**
 * A channel whose profile can be shown, named by its login.
 */
public interface ChannelProfileItem extends ProfileModel {
    String getName();
}
