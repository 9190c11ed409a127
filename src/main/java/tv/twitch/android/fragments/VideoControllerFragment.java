/*
 * Hosts a child player and switches it between a full-screen player with chat and a small overlay
 * strip at the bottom of the screen, reshaping the host activity's action bar, drawer, profile
 * pane and content padding to match each state. The argument bundle decides what plays:
 * loadFromArguments binds a ready stream, fetches a stream by name, loads a vod with its channel,
 * or resolves a vod id, and the asynchronous listeners lead back into bindStream or loadVod. Both
 * of those go through configureActionBar, which opens the profile, marks the player opened and
 * records the view. showPlayer either adds a new controller to the player layout or reuses the
 * existing one, pulling it out of overlay and reloading its arguments. enterOverlay and
 * leaveOverlay mirror each other, and when the overlay cannot be used the fragment removes itself
 * instead.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.comscore.analytics.comScore;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.analytics.Analytics;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.network.ChannelListener;
import tv.twitch.android.api.ChannelLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import tv.twitch.android.service.DownloadManager;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.network.VodIdListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.Logger;
import tv.twitch.android.util.ServerConfig;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.ActivityButtonListener;
import tv.twitch.android.widget.ChannelInfoButtonWidget;
import tv.twitch.android.widget.FollowButtonWidget;
import tv.twitch.android.widget.OnPlayerLayoutListener;
import tv.twitch.tracking.TrackingLocation;

public class VideoControllerFragment extends TwitchFragment implements ActivityButtonListener, OnPlayerLayoutListener {


    /**
     * Child player, found by its "PlayerFragment" tag or created in onCreateView; many methods use
     * it without a null check, so they assume the view has been created.
     */
    PlayerFragment playerFragment = null;
    /**
     * Container holding the child player; its layout params and padding are swapped between the
     * full-screen and overlay sizes.
     */
    private FrameLayout playerFrame;
    /**
     * Title, metadata and close views are shown only in overlay mode: enterOverlay makes them
     * visible and leaveOverlay hides them.
     */
    private TextView titleView;
    private TextView metadataView;
    private ImageView closeButton;
    /**
     * Kept from onCreateOptionsMenu so the action bar setup can toggle the follow and search items
     * later; null until the menu is first created.
     */
    private Menu optionsMenu;
    private MenuItem followMenuItem;
    /**
     * Set by configureActionBar once content is shown and cleared by loadFromArguments; while
     * false, enterOverlay refuses the overlay and removes the fragment.
     */
    private boolean playerOpened = false;
    /**
     * Set when a tap on the overlay expands it; the next enterOverlay then skips dispatching
     * PLAYER_TO_OVERLAY and clears the flag again.
     */
    private boolean skipOverlayEvent = false;
    /**
     * Action bar title saved when the player look is applied and put back by restoreActionBar;
     * cleared in onDetach so a later player saves a fresh one.
     */
    private CharSequence savedTitle;
    /**
     * Assigned in setupPlayerActionBar; enterOverlay reads its connection state to refuse the
     * overlay while casting.
     */
    private com.google.sample.castcompanionlibrary.cast.VideoCastManager castManager;

    /**
     * vod stays null for live streams, and that null check picks live or vod tracking in
     * startPlayback.
     */
    ChannelModel channel;
    String currentStreamName;
    VodModel vod;
    /**
     * Taken from getArguments in onAttach and replaced through setPlayerArguments when showPlayer
     * reuses this fragment.
     */
    private Bundle arguments;
    /**
     * Obtained and initialized in onAttach, so every callback that touches it must run after
     * attach.
     */
    AnalyticsTracker analytics;

    @Override
    public void setOverlayMetadata(String metadata) {
        // Overwrites the metadata line that bindStream fills from the stream's game.
        this.metadataView.setText(metadata);
    }

    /**
     * Callback for a stream fetched by name; a successful load goes through bindStream just like a
     * stream passed in the arguments.
     */
    private StreamInfoListener streamListener = new StreamInfoListener() {
        @Override
        public void onStreamInfoLoadSuccess(StreamModel stream) {
            bindStream(stream);
        }

        @Override
        public void onStreamInfoLoadFailed() {

        }
    };

    /**
     * Binds the follow widget to the current channel, shows the player frame, records a view
     * through startPlayback(false), opens the channel profile and marks the player opened. All of
     * it is skipped when the activity has no support action bar, and playerOpened then stays
     * false. channel must already be set, since its display name becomes the title.
     */
    private void configureActionBar(Activity context) {
        ActionBar actionBar = ((LandingActivity) context).getSupportActionBar();
        if (actionBar != null) {
            // The menu may not exist yet; onCreateOptionsMenu also binds this widget when a
            // channel is known, so whichever runs later does the setup.
            if (followMenuItem != null) {
                FollowButtonWidget followButton = (FollowButtonWidget) followMenuItem.getActionView();
                followButton.setActivity(context);
                followButton.setLocation(TrackingLocation.Stream);
                followButton.setChannel(channel);
            }

            // Cached so setupPlayerActionBar can reapply it on leaving the overlay and bindStream
            // and loadVod can build the overlay title from it.
            channelTitle = channel.getDisplayName();
        actionBar.setTitle(channelTitle);
        playerFrame.setVisibility(View.VISIBLE);
        startPlayback(false);
        ((LandingActivity) context).showProfile(channel, vod != null, true, false);
        playerOpened = true;
        }
    }

    /**
     * Only one controller lives in player_layout. If none is there, a new one is added with the
     * arguments and tag and loads itself in onActivityCreated. If one exists, it takes the new
     * arguments, resumes its player, leaves overlay as a direct entry, which skips initChat, and
     * is told to reload explicitly.
     */
    public static void showPlayer(FragmentActivity rootActivity, Bundle arguments, String tag) {
        FragmentManager manager = rootActivity.getSupportFragmentManager();
        Fragment oldPlayer = manager.findFragmentById(R.id.player_layout);
        if (!(oldPlayer instanceof VideoControllerFragment)) {
            VideoControllerFragment player = new VideoControllerFragment();
            player.setArguments(arguments);
            manager.beginTransaction().replace(R.id.player_layout, player, tag).setBreadCrumbTitle(tag).commit();
        } else {
            VideoControllerFragment player = (VideoControllerFragment) oldPlayer;
            player.setPlayerArguments(arguments);
            player.getPlayerFragment().resumePlayback();
            if (player.getPlayerMode() == PlayerMode.OVERLAY) {
                player.leaveOverlay(true);
            }
            player.loadFromArguments();
        }
    }

    /**
     * Takes the channel from the stream, configures the action bar (which also records the view),
     * fills the overlay title and metadata and hands the stream to the player; does nothing while
     * detached.
     */
    private void bindStream(StreamModel stream) {
        final FragmentActivity context = getActivity();
        if (context != null) {
            channel = stream.getChannel();
            configureActionBar(context);
            String metadataText;
            // With a game, overlay_playing_html is formatted with it and rendered as HTML; without
            // one, the metadata line is cleared.
            if (stream.getGame() != null) {
                metadataText = getResources().getString(R.string.overlay_playing_html, stream.getGame());
                metadataView.setText(Html.fromHtml(metadataText));
            } else {
                metadataView.setText("");
            }
            titleView.setText(channelTitle);
            playerFragment.setStream(stream);
        }
    }

    ChannelListener vodListener = new ChannelListener() {
        @Override
        public void onChannelEntriesLoaded(ArrayList<ChannelModel> channels, String nextCursor) {

        }

        @Override
        public void onChannelEntriesLoadedError() {
            Logger.error("Error loading channels");
        }
    };

    /**
     * Resolves a bare vod id into its channel and vod, then continues exactly as if both had come
     * in the arguments; on failure only analytics is informed.
     */
    private VodIdListener vodIdListener = new VodIdListener() {
        @Override
        public void onVodIdLoadSuccess(ChannelModel channel, VodModel vod) {
            VideoControllerFragment.this.channel = channel;
            VideoControllerFragment.this.vod = vod;
            loadVod();
        }

        @Override
        public void onVodIdLoadFailed() {
            analytics.onVideoLoadFailed();
        }
    };

    /**
     * Asks the video info service for seek preview images and hands the first URL to the player.
     * The request description carries type vod and the numeric id, so a vod id whose number after
     * the prefix is 123 sends id 123. The request runs on the shared DownloadManager queue, and
     * nothing is sent when the server config has no URL.
     */
    private void requestVodData(final Activity activity) {
        JSONObject requestArguments = new JSONObject();
        try {
            requestArguments.put("type", "vod");
            // The vod id carries a one-character prefix before its number
            requestArguments.put("id", Integer.parseInt(vod.getVodId().substring(1)));
            String vodsUrl = ServerConfig.getInstance(activity).getVideoInfoUrl();
            if (vodsUrl != null) {
                // URL-encoding keeps the JSON braces, quotes and colons valid inside the u query
                // parameter.
                vodsUrl += "?u=" + URLEncoder.encode(requestArguments.toString(), "UTF-8");
                JsonObjectRequest request = new JsonObjectRequest(vodsUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // Only the first entry of seekPreviewsURLs is used; a missing key
                                // or empty array throws JSONException, which is logged and leaves
                                // the player without previews.
                                JSONArray points = response.getJSONArray("seekPreviewsURLs");
                                playerFragment.setSeekPreviewUrl(points.get(0).toString());
                            } catch (JSONException e) {
                                Logger.error(e);
                            }
                        }
                    }
                }, null);
                DownloadManager.getInstance(activity).addRequest(request);
            }
        } catch (JSONException e) {

        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Records a live view when vod is null and a vod view otherwise. The referrer is
     * "persistent_player" when playback comes out of the overlay, and the campaign medium otherwise.
     */
    private void startPlayback(boolean inOverlay) {
        // Nothing is tracked while detached or before a channel is known.
        Activity activity = getActivity();
        if (activity != null) {
            if (channel != null) {
                String referrer;
                if (inOverlay) {
                    referrer = "persistent_player";
                } else {
                    referrer = medium;
                }
                // Following state is looked up by channel name at the moment playback starts and
                // sent with the view event.
                boolean isUserFollowing = AccountManager.getInstance(activity).isFollowing(channel.getName());
                if (vod == null) {
                    analytics.trackLiveView(channel.getName(), channel.getGame(), isUserFollowing, referrer, contentType);
                } else {
                    analytics.trackVodView(channel.getName(), isUserFollowing, vod, referrer, contentType);
                }
            }
        }
    }

    /**
     * Display name of the current channel, set in configureActionBar; while null,
     * setupPlayerActionBar keeps whatever title the bar already had.
     */
    private String channelTitle;

    /**
     * Applies the full-screen player look to the host; restoreActionBar reverses the same
     * settings. The current title is saved before the channel title replaces it, so going to
     * overlay can bring back the previous screen's title. The mini controller is hidden and
     * blocked from reappearing over the player. Called from onActivityCreated and leaveOverlay.
     */
    private void setupPlayerActionBar() {
        Activity context = getActivity();
        if (context != null) {
            LandingActivity rootActivity = (LandingActivity) context;
            ActionBar actionBar = rootActivity.getSupportActionBar();
            // On the first call the menu may not be created yet; onCreateOptionsMenu then sets the
            // same item visibility itself.
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_follow).setVisible(true);
                optionsMenu.findItem(R.id.action_search).setVisible(false);
            }
            savedTitle = actionBar.getTitle();
            if (channelTitle != null) {
                actionBar.setTitle(channelTitle);
            }
            actionBar.setLogo(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            actionBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.player_actionbar_background));
            rootActivity.setContentPadding(false);
            rootActivity.setDrawerEnabled(false);
            rootActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
            castManager = TwitchApplication.getCastManager(context);
            rootActivity.getMiniController().setVisibility(View.GONE);
            rootActivity.getMiniController().setVisibilityAllowed(false);
        }
    }

    /**
     * Gives the host back its normal look, both when the player shrinks to the overlay and when it
     * closes at full size. A null savedTitle means no title was saved, so the current one stays.
     */
    private void restoreActionBar() {
        Activity context = getActivity();
        if (context != null) {
            LandingActivity rootActivity = (LandingActivity) context;
            ActionBar actionBar = rootActivity.getSupportActionBar();
            if (savedTitle != null) {
                actionBar.setTitle(savedTitle);
            }
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_follow).setVisible(false);
            }
            actionBar.setLogo(context.getResources().getDrawable(R.drawable.actionbar));
            actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.twitch_purple)));
            rootActivity.setContentPadding(true);
            actionBar.show();
            rootActivity.setDrawerEnabled(true);
            rootActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
            rootActivity.getMiniController().setVisibilityAllowed(true);
            castManager.T();
        }
    }

    /**
     * Requires channel and vod to be set. The overlay title joins the channel title and vod title,
     * so channel Foo with vod Bar reads "Foo - Bar"; seek previews are requested after the player
     * has the vod.
     */
    final void loadVod() {
        final Activity context = getActivity();
        if (context != null) {
            configureActionBar(context);
            titleView.setText(channelTitle + " - " + vod.getTitle());
            playerFragment.setVodAndChannel(vod, channel);
            requestVodData(context);
        }
    }

    /**
     * Only stores the bundle; it takes effect when loadFromArguments runs next, as showPlayer
     * does.
     */
    public void setPlayerArguments(Bundle newArguments) {
        arguments = newArguments;
    }

    /**
     * Expands from overlay to the full player: reapplies the player action bar, hides the overlay
     * views, makes the fragment view and the player frame fill their parents, switches to
     * VIDEO_AND_CHAT, reopens the profile, announces PLAYER_OPENED and records a view with the
     * persistent_player referrer. showPlayer passes true and then reloads the arguments; a tap on
     * the overlay passes false, which also runs initChat.
     */
    public void leaveOverlay(boolean directEntry) {
        final Activity context = getActivity();
        if (context != null) {
            Logger.debug("LEAVING OVERLAY PLAYBACK");

            setupPlayerActionBar();

            analytics.setOverlayMode(false);

            titleView.setVisibility(View.GONE);
            metadataView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            // The fragment view goes back to full size in its FrameLayout parent; enterOverlay had
            // pinned it to a bottom strip.
            getView().setLayoutParams(params);
            getView().requestLayout();

            getView().findViewById(R.id.player_frame).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            playerFragment.setPlayerMode(PlayerMode.VIDEO_AND_CHAT);
            if (!directEntry) {
                this.playerFragment.initChat();
            }
            // Clears the left padding that enterOverlay gives the player frame.
            this.playerFrame.setPadding(0, 0, 0, 0);

            if (context instanceof LandingActivity) {
                if (channel != null) {
                    ((LandingActivity) context).showProfile(channel, vod != null, true, false);
                }
                ((LandingActivity) context).setDrawerLockState(false);
                ((LandingActivity) context).dispatchFragmentEvent(PlayerEvent.PLAYER_OPENED);
            }

            // Rebuilding the menu runs onCreateOptionsMenu again, which now sees a non-overlay
            // mode and shows the follow and info items.
            if (context instanceof LandingActivity) {
                ((LandingActivity) context).supportInvalidateOptionsMenu();
            }

            startPlayback(true);
        }
    }

    /**
     * Pads the activity's profile container so the action bar, status bar and navigation bar do
     * not cover it. In overlay there is no padding. In chat-only, audio-and-chat or CHROMECAST
     * mode the top gets the action bar height. Portrait video gets no padding, and landscape video
     * gets action bar plus status bar on top and the navigation bar width on the right.
     */
    @Override
    public void updateContentPadding() {
        final Activity context = getActivity();
        if (context != null) {
            if (context instanceof LandingActivity) {
                LandingActivity rootActivity = (LandingActivity) context;
                if (playerFragment.getPlayerMode() == PlayerMode.OVERLAY) {
                    rootActivity.getProfileContainer().setPadding(0, 0, 0, 0);
                    rootActivity.getWindow().getDecorView().requestLayout();

                } else {
                    int offset = 0;
                    int rightInset = 0;
                    int statusBarHeight = 0;
                    TypedValue typedValue = new TypedValue();
                    // Action bar height comes from the theme; if the attribute does not resolve,
                    // the offset stays 0.
                    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                        // Converts the theme dimension to pixels, for example 56dp at density 2.0
                        // gives 112.
                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                        offset = actionBarHeight;
                    }

                    if (playerFragment != null && (playerFragment.getPlayerMode() == PlayerMode.CHAT_ONLY || playerFragment.getPlayerMode() == PlayerMode.AUDIO_AND_CHAT
                            || playerFragment.getPlayerMode() == PlayerMode.CHROMECAST)) {
                        rootActivity.getProfileContainer().setPadding(0, offset, 0, 0);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rootActivity.getProfileContainer().setPadding(0, 0, 0, 0);
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Width covered by the navigation bar on the right in landscape
                            Rect appUsableSize = new Rect();
                            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(appUsableSize);
                            Display display = context.getWindowManager().getDefaultDisplay();
                            Point realSize = new Point();
                            display.getRealSize(realSize);

                            // A real width of 1920 with the visible frame ending at 1794 gives a
                            // right inset of 126 pixels; on releases without getRealSize the inset
                            // stays 0.
                            rightInset = realSize.x - appUsableSize.right;
                        }

                        // The status bar height is looked up by name among the platform's dimen
                        // resources; identifier 0 means it is not defined, and no status bar
                        // height is added.
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                        }
                        // With a 112-pixel action bar and a 48-pixel status bar, the top padding
                        // is 160.
                        rootActivity.getProfileContainer().setPadding(0, offset + statusBarHeight, rightInset, 0);
                    }
                    rootActivity.getWindow().getDecorView().requestLayout();
                }
            }
        }
    }

    /**
     * Hides the view at once, because the committed removal runs asynchronously, then removes this
     * fragment so onDetach restores the host; acts only inside LandingActivity.
     */
    public void removeSelf() {
        final FragmentActivity context = getActivity();
        if (context instanceof LandingActivity) {
            View videoControllerView = getView();
            if (videoControllerView != null) {
                videoControllerView.setVisibility(View.GONE);
            }
            context.getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }

    /**
     * Shrinks to the overlay strip and returns true, or removes the fragment and returns false
     * when the overlay cannot be used. Without an activity or player it returns false before
     * anything else. Page and session tracking stop on both other paths. The overlay is refused
     * before JELLY_BEAN_MR2, while casting is connected, when the player was not opened or is not
     * playing, and in CHROMECAST, AUDIO_AND_CHAT or CHAT_ONLY modes.
     */
    public boolean enterOverlay() {
        FragmentActivity context = getActivity();
        if ((context == null) || (playerFragment == null)) {
            return false;
        }
        Analytics.stopPageTracking(context);
        Analytics.stopSessionTracking(context);
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ||
                (castManager != null && castManager.isConnected()) ||
                !(playerOpened && playerFragment.isPlaying()) ||
                playerFragment.getPlayerMode() == PlayerMode.CHROMECAST ||
                playerFragment.getPlayerMode() == PlayerMode.AUDIO_AND_CHAT ||
                playerFragment.getPlayerMode() == PlayerMode.CHAT_ONLY) {

            removeSelf();
            return false;
        }

        analytics.setOverlayMode(true);

        Logger.debug("ENTERING OVERLAY PLAYBACK");

        // The rest of the screen goes back to its normal look while only the strip keeps playing.
        restoreActionBar();

        titleView.setVisibility(View.VISIBLE);
        metadataView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // The strip holds an 80dp player plus twice the 10dp pad; at density 2.0 that is 160 + 2 ×
        // 20 = 200 pixels, anchored to the bottom.
        int heightInDP = 80;
        int padInDP = 10;
        int heightInPX = (int) (heightInDP * getResources().getDisplayMetrics().density);
        int padInPX = (int) (padInDP * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightInPX + 2 * padInPX,
                Gravity.BOTTOM);

        getView().setLayoutParams(params);
        getView().requestLayout();

        playerFragment.setPlayerMode(PlayerMode.OVERLAY);
        playerFragment.startChatTimer();

        // The player frame wraps its content, centered vertically in the strip, with the 10dp pad
        // on its left only.
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        playerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        playerFrame.setLayoutParams(playerLayoutParams);
        playerFrame.setPadding(padInPX, 0, 0, 0);

        if (context instanceof LandingActivity) {
            // Rebuilding the menu lets onCreateOptionsMenu leave the player items alone now that
            // the mode is OVERLAY.
            context.supportInvalidateOptionsMenu();
            ((LandingActivity) context).setDrawerLockState(true);
            if (!skipOverlayEvent) {
                ((LandingActivity) context).dispatchFragmentEvent(PlayerEvent.PLAYER_TO_OVERLAY);
            }
            skipOverlayEvent = false;
        }

        return true;
    }

    public PlayerMode getPlayerMode() {
        return playerFragment.getPlayerMode();
    }

    /**
     * Resets tracking and the opened flag, then takes the first source present: a full stream, a
     * stream name to fetch, a vod with its channel, or a vod id to resolve. With none of these it
     * returns before setVideoInfo. The fetched cases bind later through their listeners, and for a
     * vod id the stream name sent to analytics is still empty. arguments must be non-null here.
     */
    public void loadFromArguments() {
        Activity activity = getActivity();
        if (activity != null) {
            analytics.reset(0, false);
            playerOpened = false;
            currentStreamName = "";
            StreamModel stream = arguments.getParcelable("stream");
            String streamName = arguments.getString("streamName");
            String vodId = arguments.getString("vodId");

            // vod and channel are always replaced from the bundle, so content from an earlier load
            // is cleared when these keys are missing.
            vod = arguments.getParcelable("vod");
            channel = arguments.getParcelable("channel");
            if (stream != null) {
                bindStream(stream);
                currentStreamName = stream.getChannel().getName();
            } else if (streamName != null) {
                ChannelLoader.getInstance(activity).loadStream(streamName, streamListener);
                currentStreamName = streamName;
            } else if (vod != null && channel != null) {
                currentStreamName = vod.getChannelDisplayName();
                loadVod();
            } else if (vodId != null) {
                ChannelLoader.getInstance(activity).loadVod(vodId, vodIdListener);
            } else {
                return;
            }

            analytics.setVideoInfo(currentStreamName, vod, ((LandingActivity)activity).getUsername());
        }
    }


    @Override
    public void onPlaybackStopped() {

    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * First display: applies the player look, has the host acquire its profile pane and announce
     * PLAYER_OPENED, then loads the content named in the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity context = getActivity();
        if (context != null) {
            setupPlayerActionBar();
            if (context instanceof LandingActivity) {
                ((LandingActivity) context).acquireProfile();
                ((LandingActivity) context).setDrawerLockState(false);
                ((LandingActivity) context).dispatchFragmentEvent(PlayerEvent.PLAYER_OPENED);
            }

            loadFromArguments();
        }
    }

    /**
     * The argument bundle and analytics tracker are set up here because onActivityCreated and
     * loadFromArguments rely on both.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        arguments = getArguments();
        analytics = AnalyticsTracker.getInstance(context, AccountManager.getInstance(context));
        analytics.initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any open chat user dialog is dismissed, and padding is recomputed after the next layout
        // because orientation changes the landscape insets.
        super.onConfigurationChanged(newConfig);
        FragmentActivity context = getActivity();
        if (context != null) {
            ChatUserDialogFragment.dismissDialog(context);
        }
        View containerView = getView();
        if (containerView != null) {
            // A listener is added on every configuration change; it removes itself after the
            // first layout, so updateContentPadding runs once for that change.
            containerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateContentPadding();
                }
            });
        }
    }

    /**
     * Outside overlay, and before the player exists, search is swapped for follow and the info
     * item is shown when its action view is a ChannelInfoButtonWidget. The follow widget is bound
     * only when a channel is already known; otherwise configureActionBar binds it once content
     * loads. In overlay this method changes no items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;

        if ((playerFragment == null) || (playerFragment.getPlayerMode() != PlayerMode.OVERLAY)) {

            optionsMenu.findItem(R.id.action_search).setVisible(false);
            optionsMenu.findItem(R.id.action_follow).setVisible(true);
            MenuItem infoItem = optionsMenu.findItem(R.id.action_info);
            if (infoItem.getActionView() instanceof ChannelInfoButtonWidget) {
                infoItem.setVisible(true);
                ((ChannelInfoButtonWidget) infoItem.getActionView()).setActivity(getActivity());
            }

            followMenuItem = menu.findItem(R.id.action_follow);
            if (followMenuItem.getActionView() instanceof FollowButtonWidget) {
                if (channel != null) {
                    FollowButtonWidget followButton = (FollowButtonWidget) followMenuItem.getActionView();
                    followButton.setActivity(getActivity());
                    followButton.setLocation(TrackingLocation.Stream);
                    followButton.setChannel(channel);
                }
            }
        }
    }

    /**
     * Inflates the layout and reuses a child player already registered under the "PlayerFragment"
     * tag, adding one only when absent. A tap on the view while in overlay expands it and
     * suppresses the next PLAYER_TO_OVERLAY event; the close button calls enterOverlay.
     * setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.video_controller_fragment, container, false);

        playerFragment = (PlayerFragment) getChildFragmentManager().findFragmentByTag("PlayerFragment");
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.player_frame, playerFragment, "PlayerFragment");
            transaction.commit();
        }

        playerFrame = (FrameLayout) rootView.findViewById(R.id.player_frame);
        titleView = (TextView) rootView.findViewById(R.id.overlay_title);
        metadataView = (TextView) rootView.findViewById(R.id.overlay_metadata);
        closeButton = (ImageView) rootView.findViewById(R.id.close_overlay);
        updateContentPadding();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerFragment.getPlayerMode() == PlayerMode.OVERLAY) {
                    skipOverlayEvent = true;
                    leaveOverlay(false);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOverlay();
            }
        });

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Releases the profile pane and tells the host how the player went away: PLAYER_CLOSED with
     * the normal action bar restored when it was full size, or OVERLAY_CLOSED when it was in
     * overlay, where enterOverlay had already restored the bar. The cast fragment is removed and
     * savedTitle cleared before the superclass detaches.
     */
    @Override
    public void onDetach() {
        FragmentActivity context = getActivity();
        if (context instanceof LandingActivity) {
            ((LandingActivity) context).releaseProfile();
            ((LandingActivity) context).setDrawerLockState(true);
            if (playerFragment.getPlayerMode() != PlayerMode.OVERLAY) {
                ((LandingActivity) context).dispatchFragmentEvent(PlayerEvent.PLAYER_CLOSED);
                restoreActionBar();
            } else {
                ((LandingActivity) context).dispatchFragmentEvent(PlayerEvent.OVERLAY_CLOSED);
            }
        }
        playerFragment.removeCastFragment(context);
        savedTitle = null;
        super.onDetach();
    }

    /**
     * Home acts as back only while the player is full size and is consumed without effect in
     * overlay; other items return false so the activity or other fragments can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity context = getActivity();

        if (context instanceof LandingActivity) {
            LandingActivity rootActivity = (LandingActivity) context;
            int itemID = item.getItemId();
            switch (itemID) {
                case android.R.id.home:
                    if (playerFragment.getPlayerMode() != PlayerMode.OVERLAY) {
                        rootActivity.onBackPressed();
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Leaving the foreground for comScore and a video-stop event for the IOL session pair with the
     * enter and play events in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        comScore.onExitForeground();
        IOLSession.logEvent(IOLEventType.VideoStop, "1148publVIDE", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        IOLSession.logEvent(IOLEventType.VideoPlay, "1148publVIDE", "");
    }
}
