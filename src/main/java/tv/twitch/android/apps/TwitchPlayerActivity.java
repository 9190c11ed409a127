/*
 * Hosts the channel page with a player. onCreate sets up the player, loading and profile
 * fragments, then reads the launch intent to play a stream, show a channel, or first look a
 * channel up by name. While a cast device is connected, the volume keys change its volume;
 * otherwise they are reported to the player. Resume and pause raise and lower the cast UI counter
 * and send matching foreground and play analytics events and their counterparts. The content
 * padding is recomputed on each configuration change.
 */
package tv.twitch.android.apps;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.comscore.analytics.comScore;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.google.sample.castcompanionlibrary.utils.Utils;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import org.jetbrains.annotations.NotNull;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.fragments.LoadingFragment;
import tv.twitch.android.fragments.PlayerFragment;
import tv.twitch.android.fragments.StreamSettingsFragment;
import tv.twitch.android.fragments.profile.ProfileFragment;
import tv.twitch.android.fragments.profile.ProfileTarget;
import tv.twitch.android.service.KrakenApi;
import tv.twitch.android.service.KrakenApi$ChannelRequestListener;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.viewer.R;

public class TwitchPlayerActivity extends DrawerActivity implements IVideoCastController {
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    /**
     * The three fragment fields are filled by initFragments, either with fragments restored under
     * their tags or with new ones.
     */
    private ProfileFragment profileFragment = null;
    private LoadingFragment loadingFragment = null;
    private PlayerFragment playerFragment = null;
    /**
     * Fetched in onCreate after the intent is handled, and fetched again in each onResume. The key
     * and volume paths check it for null.
     */
    private VideoCastManager castManager;

    /**
     * A failed lookup closes the activity instead of showing an empty player.
     */
    private KrakenApi$ChannelRequestListener channelRequestListener = new KrakenApi$ChannelRequestListener() {
        
        @Override
        public void onSuccess(ChannelModel channelModel) {
            showChannel(channelModel);
        }

        @Override
        public void onError(KrakenApi$ErrorType error) {
            // Invalid channel
            finish();
        }
    };

    /**
     * Volume is changed only while castManager.isConnected() is true. Any exception is reported to the user
     * with the cast_volume_error string and does not reach the caller.
     */
    private void setCastVolume(double d) {
        if (castManager != null && castManager.isConnected()) {
            try {
                castManager.incrementVolume(d);
            } catch(Exception e) {
                Utils.showToast(this, R.string.cast_volume_error);
            }
        }
    }
    
    /**
     * Hides the loading container and shows the player container. It then records a channel page
     * view through AnalyticsTracker, including whether the account manager reports a subscription
     * to this channel.
     */
    private void showChannel(ChannelModel channel) {
        playerFragment.setChannel(channel);
        findViewById(R.id.chrome).setVisibility(View.GONE);
        findViewById(R.id.video_fragment).setVisibility(View.VISIBLE);

        AccountManager accountManager = AccountManager.getInstance(this);

        AnalyticsTracker mixpanel = new AnalyticsTracker(this, accountManager);
        final boolean subscribed = accountManager.hasSubscription(channel.getName());
        mixpanel.trackChannelPageview(channel.getName(), true, channel.getDisplayName(), subscribed); 

        if(profileFragment != null) {
            profileFragment.setProfile((ProfileTarget) channel);
        }
    }

    private void playStream(StreamModel stream) {
        // The channel is shown first, so the player has its channel before it receives the stream.
        showChannel(stream.getChannel());
        playerFragment.setStream(stream);
    }

    /**
     * Each fragment is looked up by tag before a new one is added. An activity recreated with its
     * fragments restored therefore reuses them instead of adding a second copy to the same
     * container.
     */
    private void initFragments() {
        // playerFragment is still null at this point, so the fullscreen case is skipped and the
        // padding comes from the orientation alone.
        updateLayoutPadding();
        
        playerFragment = (PlayerFragment)getSupportFragmentManager().findFragmentByTag("PlayerFragment");
        
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.video_fragment, playerFragment, "PlayerFragment");
            // commit only schedules the add, but the field already holds the fragment, so
            // handleIntent can call it right after.
            ft.commit();
        }

        loadingFragment = (LoadingFragment)getSupportFragmentManager().findFragmentByTag("LoadingFragment");

        if(loadingFragment == null){
            loadingFragment = new LoadingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.chrome, loadingFragment, "LoadingFragment");
            ft.commit();
        }

        profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("ProfileFragment");
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putBoolean("showChat", false);
            args.putBoolean("padForNavigation", true);
            profileFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.profile_fragment, profileFragment, "ProfileFragment");
            ft.commit();
        }
    }

    /**
     * The extras are checked in order: a stream is played, else a channel is shown, else a cast
     * media bundle or a stream name is turned into a channel lookup. The lookup's result arrives
     * through channelRequestListener. With none of these extras, nothing is loaded.
     */
    private void handleIntent() {
        StreamModel stream = (StreamModel) getIntent().getParcelableExtra("stream");
        // When a stream is present its own channel is used; a separate channel extra is read only
        // when there is no stream.
        final ChannelModel channel = stream != null ? stream.getChannel() : (ChannelModel) getIntent().getParcelableExtra("channel");
        final Bundle media = getIntent().getBundleExtra("media");
        final String streamName =  getIntent().getStringExtra("streamName");

        // The referrer is handed over before any branch, so it is set even when the channel comes
        // later from a lookup.
        playerFragment.setReferrer(getIntent().getStringExtra("referrer"));

        if (stream != null) {
            playStream(stream);
        } else if (channel != null) {
            showChannel(channel);
        } else if (media != null) {
            MediaInfo selectedMedia = Utils.toMediaInfo(media);
            // The channel name is read from the media's custom data under the key "channel".
            KrakenApi.getInstance(this).getChannel(selectedMedia.getCustomData().optString("channel"), this.channelRequestListener);
        } else if (streamName != null) {
            KrakenApi.getInstance(this).getChannel(streamName, this.channelRequestListener);
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * The remaining cast controller callbacks are left empty; of this interface, only
     * closeActivity has an effect here.
     */
    @Override
    public void setPlaybackStatus(int newState) {
        // N/A
    }

    @Override
    public void updateSeekbar(int progress, int duration) {
        // N/A
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // N/A
    }

    @Override
    public void setLine1(String title) {
        // N/A
    }

    @Override
    public void a(boolean closeActivity) {
        // N/A
    }

    @Override
    public void setStreamType(int d) {
        // N/A
    }

    @Override
    public void setLine2(String subtitle) {
        // N/A
    }

    @Override
    public void showLoading(boolean isLoading) {
        // N/A
    }

    @Override
    public void c(int p) {
        // N/A
    }

    @Override
    public void c(boolean muted) {
        // N/A
    }

    /**
     * Sets the top padding of the content frame. Fullscreen uses the action bar height in either
     * orientation, portrait uses none, and landscape adds the status bar height. For example, with
     * an action bar of 168 px and a status bar of 72 px, landscape gives 240 px and fullscreen
     * gives 168 px.
     */
    public void updateLayoutPadding() {
        /* Set the padding to be various amounts depending on if the layout is in portrait mode or landscape mode */
        int paddingTop = 0;
        TypedValue typedValue = new TypedValue();
        // If the theme has no action bar size, the base stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            paddingTop = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        if (playerFragment != null && playerFragment.isFullscreen()) {
            contentFrame.setPadding(0, paddingTop, 0, 0);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            /* No padding in portrait mode */
            paddingTop = 0;
            contentFrame.setPadding(0, paddingTop, 0, 0);
        } else {
            // Calculate status bar height
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when the platform has no such dimension, which leaves the
            // status bar height at 0.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            paddingTop = statusBarHeight + paddingTop;
            contentFrame.setPadding(0, paddingTop, 0, 0);
        }
        // A new layout pass is requested so the padding change is applied.
        getWindow().getDecorView().requestLayout();
    }

    /**
     * While castManager.isConnected() is true, the volume keys change cast volume in steps of 0.05 and other
     * keys are passed on as usual. Otherwise a volume key press (its down event) is reported to the
     * player, and the keys still pass through to the system.
     */
    @Override
    public boolean dispatchKeyEvent(@NotNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (castManager != null && castManager.isConnected()) {
            switch(keyCode) {
                // A press comes as a down and an up event: one step per press.
                case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) setCastVolume(0.05);
                break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) setCastVolume(-0.05);
                break;
                default:
                return super.dispatchKeyEvent(event);
            }
            // The cast volume key is consumed here unless the cast device is playing, in which case
            // it also reaches the default handling.
            if (castManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_PLAYING) {
                return true;
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN){
                playerFragment.onVolumeKeyPressed();
            }
        }
        // Reached for every key when no device is connected, and for a volume key when the cast
        // device is playing.
        return super.dispatchKeyEvent(event);
    }

    public void openStreamSettings() {
        // Without a player, or with an empty playlist list, there is nothing to choose from, so no
        // dialog is shown.
        if(playerFragment == null || playerFragment.getPlaylists().isEmpty()) {
            return;
        }

        StreamSettingsFragment.showStreamSettings(this, playerFragment);
    }

    public DrawerLayout getDrawerLayout() {
        return this.drawerLayout;
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Intent intent = NavUtils.getParentActivityIntent(this);
        //This clears the backstack of the down navigated activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation may have changed, so the padding is worked out again.
        updateLayoutPadding();
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_player);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // contentFrame is the container of the profile fragment and must be set before
        // initFragments, whose first step writes its padding.
        this.contentFrame = (FrameLayout) this.drawerLayout.findViewById(R.id.profile_fragment);

        // initFragments has to run before handleIntent, which calls into playerFragment.
        initFragments();
        handleIntent();

        BaseCastManager.checkGooglePlayServices(this);

        castManager = TwitchApplication.getCastManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.profile, menu);

        // castManager was set in onCreate, which runs before the options menu is created.
        castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (castManager != null) {
            castManager.b(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up button goes back through the back stack; every other item is left unhandled
            // and returns false.
            super.onBackPressed();
            handled = true;
            break;
        default:
            break;
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        /* COMSCORE */
        comScore.onExitForeground();
        /* INFONLINE */
        IOLSession.logEvent(IOLEventType.VideoStop, "1148publVIDE", "");

        // Matches the increment in onResume, so each resume is balanced by a pause.
        castManager.decrementUiCounter();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        /* COMSCORE */
        comScore.onEnterForeground();
        /* INFONLINE */
        IOLSession.logEvent(IOLEventType.VideoPlay, "1148publVIDE", "");

        // The cast manager is fetched again before the counter is raised.
        castManager = TwitchApplication.getCastManager(this);
        castManager.incrementUiCounter();
    }

    @Override
    protected void onStart()
    {
        // The application is told about each start here and about each stop in onStop.
        super.onStart();
        ((TwitchApplication)getApplication()).activityStarted(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ((TwitchApplication)getApplication()).activityStopped(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(playerFragment != null){
            this.playerFragment.setWindowFocused(hasFocus);
        }
    }
}
