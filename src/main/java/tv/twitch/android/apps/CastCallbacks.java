package tv.twitch.android.apps;

/**
 * The landing screen's cast session callbacks (registered while it is resumed): a cast device
 * joining or leaving changes what the screen's menus offer, so the options menu is built again.
 */
class CastCallbacks extends com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl {
    private final LandingActivity activity;

    CastCallbacks(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDisconnected() {
        activity.supportInvalidateOptionsMenu();
    }
}
