/*
 * An image button that shows whether the account follows one channel or one game, tracking only
 * one target at a time. Setting a target registers the button with the account manager for
 * follow-state changes, login and logout, and switching to the other kind of target first
 * unregisters everything. Each follow state is turned into an image and an enabled flag in
 * updateButtonState. Clicks go to FollowButtonClickListener.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.util.AccountLoginListener;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.FollowState;
import tv.twitch.android.util.FollowedChannelListener;
import tv.twitch.android.util.FollowedGameListener;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

public class FollowButtonWidget extends ImageButton implements FollowedGameListener, AccountLogoutListener, FollowedChannelListener, AccountLoginListener {
    /**
     * While the button tracks something, exactly one of mChannel and mGameName is set; cleanUp
     * leaves both null.
     */
    ChannelModel mChannel;
    String mGameName;
    Activity mActivity;
    TrackingLocation location;

    public FollowButtonWidget(Context context) {
        super(context);
        this.mGameName = null;
        this.setup();
    }

    public FollowButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mGameName = null;
        this.setup();
    }

    public FollowButtonWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mGameName = null;
        this.setup();
    }

    /**
     * Removes all four listeners and forgets both targets. Because the target becomes null, the
     * next setChannel or setGame adds the listeners again.
     */
    private void cleanUp() {
        AccountManager am = AccountManager.getInstance(this.getContext());
        am.removeListener((FollowedGameListener) this);
        am.removeListener((FollowedChannelListener) this);
        am.removeListener((AccountLoginListener) this);
        am.removeListener((AccountLogoutListener) this);
        this.mChannel = null;
        this.mGameName = null;
    }

    private void setup() {
        // Starts in UNKNOWN, so the button is disabled for a logged-in user until a real state
        // arrives.
        this.updateButtonState(FollowState.UNKNOWN);
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.transparent));
        this.setOnClickListener(new FollowButtonClickListener(this));
    }

    /**
     * UNKNOWN shows the follow image and is enabled only while logged out. UPDATING disables the
     * button but keeps its current image. FOLLOWED shows the unfollow image.
     */
    private void updateButtonState(FollowState newButtonState) {
        AccountManager account = AccountManager.getInstance(this.getContext());

        switch (newButtonState) {
            case UNKNOWN:
                this.setImageResource(R.drawable.follow_button_selector);
                if (account.isLoggedIn()) {
                    this.setEnabled(false);
                } else {
                    this.setEnabled(true);
                }
                break;
            case UPDATING:
                this.setEnabled(false);
                break;
            case FOLLOWED:
                this.setImageResource(R.drawable.unfollow_button_selector);
                this.setEnabled(true);
                break;
            case NOT_FOLLOWED:
                this.setImageResource(R.drawable.follow_button_selector);
                this.setEnabled(true);
                break;
            default:
                break;
        }

    }

    /**
     * Unregisters the listeners and clears the target when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        this.cleanUp();
        super.finalize();
    }

    /**
     * On the user's own channel the state becomes UNKNOWN, which disables the button now that the
     * user is logged in. Otherwise a fresh state is requested, and the answer arrives through the
     * matching state-change callback.
     */
    @Override
    public void onAccountLogin() {
        AccountManager account = AccountManager.getInstance(this.getContext());

        if (this.mChannel != null) {
            if (account.getUsername().equals(this.mChannel.getName())) {
                this.updateButtonState(FollowState.UNKNOWN);
            } else {
                account.requestChannelFollowState(this.mChannel.getName());
            }
        } else if (this.mGameName != null) {
            account.requestGameFollowState(this.mGameName);
        }

    }

    @Override
    public void onAccountLoginError() {
    }

    @Override
    public void onAccountLogout() {
        this.updateButtonState(FollowState.UNKNOWN);
    }

    /**
     * Events for other channels are ignored; the game callback below applies the same filter by
     * game name.
     */
    @Override
    public void onFollowingChannelStateChanged(String channelName, FollowState channelState) {
        if (this.mChannel != null && this.mChannel.getName().equals(channelName)) {
            this.updateButtonState(channelState);
        }

    }

    @Override
    public void onFollowingGameStateChanged(String gameName, FollowState gameState) {
        if (this.mGameName != null && this.mGameName.equals(gameName)) {
            this.updateButtonState(gameState);
        }

    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Switching from a game calls cleanUp, which also clears mChannel, so the listeners are
     * re-added below. A null channel only cleans up. The known state is applied before the new
     * channel is stored.
     */
    public void setChannel(ChannelModel channel) {
        if (this.mGameName != null) {
            this.cleanUp();
        }

        AccountManager account = AccountManager.getInstance(this.getContext());

        if (channel == null) {
            this.cleanUp();
        } else {
            if (this.mChannel == null) {
                account.addListener((FollowedChannelListener) this);
                account.addListener((AccountLoginListener) this);
                account.addListener((AccountLogoutListener) this);
            }

            this.updateButtonState(account.getChannelFollowState(channel.getName()));
            this.mChannel = channel;
        }

    }

    /**
     * Mirrors setChannel for games: switching from a channel unregisters first, and a null game
     * only cleans up.
     */
    public void setGame(String game) {
        if (this.mChannel != null) {
            this.cleanUp();
        }

        AccountManager manager = AccountManager.getInstance(this.getContext());

        if (game == null) {
            this.cleanUp();
        } else {
            if (this.mGameName == null) {
                manager.addListener((FollowedGameListener) this);
                manager.addListener((AccountLoginListener) this);
                manager.addListener((AccountLogoutListener) this);
            }

            this.updateButtonState(manager.getGameFollowState(game));
            this.mGameName = game;
        }

    }

    public void setLocation(TrackingLocation location) {
        this.location = location;
    }
}
