/*
 * Drives the player's bar overlay: it lays the bars out for portrait, landscape, ten-foot,
 * chat-only and overlay use, hides them again after three seconds, and runs the VOD seek bar with
 * its muted regions. A VOD arrives through bindVod, which sets up the seek bar, fetches muted
 * segments into onMutedSegmentsLoaded and starts a progress runnable picked for cast or local
 * playback; seek bar moves go back out through syncSeekBarPosition. Layout changes are posted with
 * runOnUiThread, while the hide countdown runs on its own Timer thread. onBecameActive and
 * onBecameInactive add and remove the system UI and drawer listeners and set the detached flag
 * that stops restoreOrientationLayout; resetVodState and releaseContent undo the VOD and progress
 * state.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import tv.twitch.analytics.Analytics;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.MutedSegmentModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.MutedSegmentsListener;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.fragments.PlayerHost;
import tv.twitch.android.fragments.SeekListener;
import tv.twitch.android.player.Player;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.TimeFormatter;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.systembar.RotateWidget;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class SystemBarWidget extends TwitchWidget implements MutedSegmentsListener, SeekListener {
	/**
	 * Last view-count markup from setViewCount; it is kept even while the overlay shows other
	 * text, so showViewCountText can put it back.
	 */
	private String viewCountHtml;
	/**
	 * Id of the VOD whose muted segments were last requested; bindVod skips a new fetch when it
	 * matches, and resetVodState clears it.
	 */
	private String vodId;
	private ImageButton settingsButton = null;
    private RotateWidget rotateButton = null;
    private ImageButton channelActivityButton = null;
    private ImageButton playPauseButton = null;
    private FrameLayout rootView = null;
    private LinearLayout overlayBackground = null;
    FrameLayout overlayContainer = null;
    private TextView overlayText = null;
    /**
     * Pending hide timer, or null after cancelAutoHide; onActivityAttached reads a non-null value
     * as a sign that the bars were already laid out.
     */
    private Timer hideTimer = null;
    ActivityButtonListener activityButtonListener = null;
    PlayPauseListener playPauseListener = null;
    private OnPlayerLayoutListener vodTimerListener = null;
    ChannelModel channel = null;
    boolean visibilityLocked = false;
    private boolean autoHideEnabled = true;
    AnalyticsTracker analyticsTracker;
    boolean controlsEnabled = true;
    PlayerHost configurablePlayer = null;
    /**
     * Set while the widget is inactive; restoreOrientationLayout does nothing while it is true.
     */
    private boolean detached = false;
    /**
     * When true, setViewCount writes the count to the overlay; any setOverlayText call turns it
     * off until showViewCountText is called.
     */
    private boolean showViewCount = true;
    
    boolean paused = false;
    PlayerWidget playerWidget;
    Player player;
    private FrameLayout seekbarContainer;

    SeekBar seekBar;
    TextView mutedText;
    /**
     * Holds one view for each entry of mutedSegments, matched by index, so the two lists must stay
     * the same size; refreshMutedSegments reads them in step.
     */
    private List mutedRegionViews = new ArrayList();
    List mutedSegments = new ArrayList();
    com.google.sample.castcompanionlibrary.cast.VideoCastManager castManager;
    /**
     * Orientation changes, resume handling, restoreOrientationLayout and applyOverlayFlags act
     * only in VIDEO mode.
     */
    SystemBarMode mode = SystemBarMode.VIDEO;
    /**
     * The handler and progressRunnable are set together by startProgressUpdates and nulled
     * together when polling stops.
     */
    Handler handler;
    boolean restoring = false;
    Runnable progressRunnable;
	boolean barsHidden = false;
    boolean localProgressOn = false;

    /**
     * Each listener is built once per widget, so the same instance can be registered and later
     * removed.
     */
    private OnSystemUiVisibilityChangeListener systemUiListener = new SystemUiVisibilityListener(this);
    private DrawerListener drawerListener = new DrawerStateListener(this);
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private View.OnClickListener overlayClickListener = new OverlayClickListener(this);
    
    /**
     * startProgressUpdates picks one of these two as progressRunnable, depending on whether a cast
     * session is connected.
     */
    Runnable castProgressRunnable = new CastProgressRunnable(this);
    Runnable localProgressRunnable = new LocalProgressRunnable(this);

    public SystemBarWidget(Context context) {
        super(context);
    }

    public SystemBarWidget(Context context, AttributeSet set) {
        super(context, set);
    }

    public SystemBarWidget(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Gives the root view a top padding equal to the action bar height, so content starts below
     * the bar; the menu is invalidated first. Padding and relayout are only touched when the
     * current top padding differs, so repeat calls do little. The caller must pass an
     * ActionBarActivity.
     */
    private void applyActionBarPadding(ActionBarActivity activity) {
        activity.supportInvalidateOptionsMenu();
        int paddingLeft = this.rootView.getPaddingLeft();
        int actionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int paddingRight = this.rootView.getPaddingRight();
        int paddingBottom = this.rootView.getPaddingBottom();
        int paddingTop = this.rootView.getPaddingTop();
        if (actionBarHeight != paddingTop) {
            this.rootView.setPadding(paddingLeft, actionBarHeight, paddingRight, paddingBottom);
            activity.getWindow().getDecorView().invalidate();
            activity.getWindow().getDecorView().requestLayout();
        }

    }
    
    /**
     * Switches to the chat-only look: a purple root background, no overlay background, no
     * auto-hide and no rotate button. Action bar padding and fullscreen flags are applied after
     * the analytics calls. Nothing happens without an activity.
     */
    private void enterChatOnlyMode() {
        Activity activity = this.getActivity();
        if(activity != null) {
           this.rootView.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.twitch_purple)));
           this.overlayContainer.setBackgroundDrawable(null);
           this.cancelAutoHide();
           barsHidden = true;
            
           Analytics.trackOverlayHidden(activity);
           Analytics.trackPortrait(activity);
           this.applyActionBarPadding((ActionBarActivity)activity);
           this.applyFullscreenFlags(activity);
           this.postPortraitUpdate(activity);
           this.rotateButton.setVisibility(View.GONE);
        }

     }

    /**
     * Landscape fullscreen: the flags and the portrait-layout runnable are posted, and the bars
     * are set to hide after the delay.
     */
    private void applyFullscreenLandscape(Activity activity) {
    	barsHidden = true;    	
        Analytics.trackOverlayHidden(activity);
        this.applyFullscreenFlags(activity);
        this.postPortraitUpdate(activity);
        this.scheduleAutoHide();
    }

    /**
     * Posts the overlay layout and overlay flags and tracks the overlay as shown; unlike
     * setLandscapeOverlay, it leaves the hide timer alone.
     */
    private void applyLandscapeOverlay(Activity activity) {
    	barsHidden = true;
        this.postOverlayUpdate(activity);
        this.applyOverlayFlags(activity);
        Analytics.trackOverlayShown(activity);
    }
    
    /**
     * Looks up the child views, then hides the seek bar, the muted text and the activity and
     * play/pause buttons; bindVod later shows the seek bar and play/pause button again. It then
     * picks the first layout: ten-foot devices get the overlay layout, and other devices get the
     * fullscreen layout for the current orientation. The analytics tracker and cast manager both
     * come from the current activity.
     */
    @Override
    protected void onContentInflated() {
    	Activity activity = getActivity();
    	this.analyticsTracker = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
        this.castManager = TwitchApplication.getCastManager(activity);
        this.rootView = (FrameLayout)this.contentView;
        this.overlayContainer = (FrameLayout)this.rootView.findViewById(R.id.overlay_container);
        this.overlayContainer.setVisibility(View.INVISIBLE);
        this.overlayBackground = (LinearLayout)this.rootView.findViewById(R.id.overlay_background);
        this.overlayText = (TextView)this.rootView.findViewById(R.id.overlay_text);
        this.mutedText = (TextView)this.rootView.findViewById(R.id.muted_text);
        this.mutedText.setVisibility(View.GONE);
        this.seekBar = (SeekBar)this.rootView.findViewById(R.id.vod_seekbar);
        this.seekBar.setProgress(0);
        this.seekBar.setVisibility(View.GONE);
        this.seekbarContainer = (FrameLayout)this.rootView.findViewById(R.id.seekbar_container);
        this.channelActivityButton = (ImageButton)this.rootView.findViewById(R.id.channel_activity_button);
        this.channelActivityButton.setVisibility(View.GONE);
        this.channelActivityButton.setOnClickListener(new ChannelActivityClickListener(this, activity));
        this.playPauseButton = (ImageButton)this.rootView.findViewById(R.id.play_pause_button);
        this.playPauseButton.setVisibility(View.GONE);
        this.playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        this.settingsButton = (ImageButton)this.rootView.findViewById(R.id.settings_button);
        this.settingsButton.setOnClickListener(new SettingsClickListener(this, activity));
        this.rotateButton = (RotateWidget)this.rootView.findViewById(R.id.rotate_button);
        this.rotateButton.setActivity(this.getActivity());
        // Any orientation other than portrait and landscape leaves the layout untouched.
        if(activity != null) {
           if(DeviceDetector.getDeviceType(activity) == DeviceType.TenFoot) {
              this.restoreOrientationLayout(activity);
           } else {
              int orientation = this.getResources().getConfiguration().orientation;
              if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                 this.setFullscreenPortrait(activity);
              }
              if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                 this.setFullscreenLandscape(activity);
              }
           }
        }
    } 
    
    /**
     * Shows position against length. For example, progress 65 and max 3600 give formatDuration(65)
     * + " / " + formatDuration(3600). The label goes to the timer listener when one is set and to
     * the overlay, which turns off the view count display.
     */
    final void updateOverlayLabel() {
        String label = TimeFormatter.formatDuration(this.seekBar.getProgress()) + " / " + TimeFormatter.formatDuration(this.seekBar.getMax());
        if(this.vodTimerListener != null) {
           this.vodTimerListener.setOverlayMetadata(label);
        }
        this.setOverlayText(label);
    }
    
    /**
     * Portrait fullscreen: drops any top padding, such as the action bar height from
     * applyActionBarPadding, keeps the other sides, then runs the portrait layout with auto-hide.
     */
    private void setFullscreenPortrait(Activity activity) {
    	barsHidden = true;    	
        Analytics.trackOverlayHidden(activity);
        Analytics.trackPortrait(activity);
        int paddingLeft = this.rootView.getPaddingLeft();
        int paddingRight = this.rootView.getPaddingRight();
        int paddingBottom = this.rootView.getPaddingBottom();
        this.rootView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        this.setPortraitLayout(activity);
    }
    
    /**
     * Counts of zero or less are ignored and keep the previous text. The count is formatted with
     * the default locale's grouping, so 12345 becomes 12,345 in English, and it is stored even
     * while the overlay shows other text.
     */
    public void setViewCount(Context context, int count) {
        if(count > 0) {
           this.viewCountHtml = context.getString(R.string.view_count_html, NumberFormat.getInstance().format(count));
           if(this.showViewCount) {
              this.overlayText.setText(Html.fromHtml(this.viewCountHtml));
           }
        }

     }
    
    /**
     * The button shows the opposite state: the play glyph while paused and the pause glyph while
     * playing.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
        if(this.paused) {
           this.playPauseButton.setImageResource(R.drawable.glyph_player_play);
        } else {
           this.playPauseButton.setImageResource(R.drawable.glyph_player_pause);
        }

     } 
    
    private void setPortraitLayout(Activity activity) {
    	barsHidden = true;
        this.applyFullscreenFlags(activity);
        this.postPortraitUpdate(activity);
        this.scheduleAutoHide();
    }
    
    
    /**
     * Path taken in portrait by restoreOrientationLayout: it posts the overlay layout and flags
     * and turns auto-hide off, so the bars stay on screen.
     */
    private void setLandscapeOverlay(Activity activity) {
    	barsHidden = true;
        this.postOverlayUpdate(activity);
        this.applyOverlayFlags(activity);
        this.cancelAutoHide();
    }
    
    /**
     * Lets the root view fit system windows, so its padding takes the system bars into account,
     * before the fullscreen landscape layout runs.
     */
    private void setFullscreenLandscape(Activity activity) {
    	barsHidden = true;
       this.rootView.setFitsSystemWindows(true);
       Analytics.trackLandscape(activity);
       this.applyFullscreenLandscape(activity);
    }
    
    
    /**
     * Restarts the hide countdown. Any pending timer is cancelled and purged first, so at most one
     * HideBarsTask is queued. Without an activity no timer is started. The task runs on the
     * Timer's own thread after 3000 ms, not on the UI thread.
     */
    final void scheduleAutoHide() {
        if(this.hideTimer != null) {
           this.hideTimer.cancel();
           this.hideTimer.purge();
        }

        if(this.autoHideEnabled) {
           Activity activity = this.getActivity();
           if(activity != null) {
              this.hideTimer = new Timer();
              this.hideTimer.schedule(new HideBarsTask(this, activity), 3000L);
           }
        }

     }
    
    /**
     * Nulling the field after the cancel lets onActivityAttached tell that no hide is pending.
     */
    final void cancelAutoHide() {
        if(this.hideTimer != null) {
           this.hideTimer.cancel();
           this.hideTimer.purge();
           this.hideTimer = null;
        }

     }
    
    /**
     * Maps the seek bar's fraction onto the player's duration and seeks there. A connected cast
     * session takes priority over the local player, and it is only sought while remote media
     * plays. Example: progress 900 of max 3600 is 0.25, so a duration of 7200000 seeks to 1800000.
     * Any exception from the cast calls is swallowed, and the position stays where it was.
     */
    final void syncSeekBarPosition() {
        if(this.seekBar != null) {
           float fraction;
           if(this.castManager != null && this.castManager.isConnected()) {
              try {
                 if(this.castManager.isRemoteMoviePlaying()) {
                    fraction = (float)this.seekBar.getProgress() / (float)this.seekBar.getMax();
                    this.castManager.seek((int)((float)this.castManager.getMediaDuration() * fraction));
                 }
              } catch (Exception ignored) {
              }
           } else if(this.player != null) {
              fraction = (float)this.seekBar.getProgress() / (float)this.seekBar.getMax();
              this.player.seekTo((int)((float)this.player.getDuration() * fraction));
           }
        }

     }
    
    /**
     * Needs an attached activity, because getActivity() is used directly.
     */
    private void registerSystemUiListener() {
        this.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this.systemUiListener);
     }
    
    private void unregisterSystemUiListener() {
        this.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
     }
    
    /**
     * Places each muted region view over its segment's share of the seek bar track, which is the
     * bar's width minus its side padding. Segments that start after the end or end at or before
     * zero are hidden; the rest are clamped to 0..1 of the max. Left margin example: 16px left
     * padding, a 200px track and a start of 0.25 give 16 + 50 = 66px.
     */
    final void refreshMutedSegments() {
        Activity activity = this.getActivity();
        if(activity != null) {
           if(this.seekBar != null) {
              int trackWidth = this.seekBar.getWidth() - this.seekBar.getPaddingLeft() - this.seekBar.getPaddingRight();

              for(int index = 0; index < this.mutedSegments.size(); ++index) {
                 MutedSegmentModel segment = (MutedSegmentModel)this.mutedSegments.get(index);
                 View regionView = (View)this.mutedRegionViews.get(index);
                 if(segment.getOffset() > this.seekBar.getMax() || segment.getEndOffset() <= 0) {
                    regionView.setVisibility(View.GONE);
                    continue;
                 }

                 regionView.setVisibility(View.VISIBLE);
                 float start;
                 if(segment.getOffset() > 0) {
                    start = (float)segment.getOffset() / (float)this.seekBar.getMax();
                 } else {
                    start = 0.0F;
                 }

                 float end;
                 if(segment.getEndOffset() <= this.seekBar.getMax()) {
                    end = (float)segment.getEndOffset() / (float)this.seekBar.getMax();
                 } else {
                    end = 1.0F;
                 }

                 // Width example: a 200px track with start 0.25 and end 0.5 gives 51px, where the
                 // extra pixel keeps very short segments visible. Height is 3.5dp.
                 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)((end - start) * (float)trackWidth) + 1, (int)(activity.getResources().getDisplayMetrics().density * 3.5F));
                 layoutParams.leftMargin = this.seekBar.getPaddingLeft() + (int)(start * (float)trackWidth);
                 layoutParams.gravity = Gravity.CENTER_VERTICAL;
                 regionView.setLayoutParams(layoutParams);
              }

              // The region views only received new layout params, so the container is redrawn and
              // laid out again to apply them.
              this.seekbarContainer.invalidate();
              this.seekbarContainer.requestLayout();
           }
        }
     }
    
    /**
     * Layout runnables go through runOnUiThread, so these helpers can be called off the UI thread;
     * on the UI thread they run at once.
     */
    private void postOverlayUpdate(Activity activity) {
        activity.runOnUiThread(new OverlayLayoutRunnable(this));
     }
  
    
    private void postPortraitUpdate(Activity activity) {
        activity.runOnUiThread(new PortraitLayoutRunnable(this));
     }      
    
    /**
     * Progress is set first, because syncSeekBarPosition and the label both read it back from the
     * seek bar.
     */
    @Override
	public void onSeekTo(int position) {
        if(this.seekBar != null) {
           this.seekBar.setProgress(position);
           this.syncSeekBarPosition();
           this.updateOverlayLabel();
        }

	}


    /**
     * Failed requests are ignored, and the seek bar keeps whatever muted regions it had.
     */
    @Override
	public void onRequestFailed(ApiError error) {
	}

	public void applyFullscreenFlags(Activity activity) {
        activity.runOnUiThread(new FullscreenFlagsRunnable(this, activity));
    }
	
	
    /**
     * Outside VIDEO mode the window flags are left as they are, whereas applyFullscreenFlags
     * always posts.
     */
    public void applyOverlayFlags(Activity activity) {
        if(this.mode == SystemBarMode.VIDEO) {
           activity.runOnUiThread(new OverlayFlagsRunnable(this, activity));
        }

     }

    /**
     * Takes the player from the given widget, then shows the play/pause button and the seek bar,
     * sized to the VOD length. Muted segments are fetched only when the VOD id changed; the first
     * bind always fetches because vodId starts null. Rebinding the same VOD instead seeks the
     * local player to the bar position, unless a cast session is connected. Progress polling
     * restarts in every case. Without an activity nothing changes.
     */
    public void bindVod(VodModel vod, PlayerWidget vodPlayerWidget) {
        Activity activity = getActivity();
        if(activity != null) {
            setPaused(false);
            playerWidget = vodPlayerWidget;
            player = vodPlayerWidget.getPlayer();
            playerWidget.clearStatus(getActivity(), "VodBuffering");
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(vod.getLength());
            overlayText.setOnClickListener(overlayClickListener);
            playPauseButton.setVisibility(View.VISIBLE);
            if(!vod.getVodId().equals(vodId)) {
                vodId = vod.getVodId();
                ChannelLoader.getInstance(activity).fetchMutedSegments(vod.getVodId(), this);
            } else
            if(castManager == null || !castManager.isConnected())
                syncSeekBarPosition();
            startProgressUpdates();
        }
    }
	

    /**
     * Ten-foot devices always get the overlay layout. On other devices the rotate button's image
     * is swapped to match the new orientation before the fullscreen layout is applied. Nothing
     * happens outside VIDEO mode.
     */
    @Override
	public void onOrientationChanged() {
		Activity activity = getActivity();
		if (activity != null && this.mode == SystemBarMode.VIDEO) {
			if (DeviceDetector.getDeviceType(activity) == DeviceType.TenFoot) {
				this.restoreOrientationLayout(activity);
			} else {
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					this.rotateButton.setImageResource(R.drawable.fullscreen_button_selector);
					this.setFullscreenPortrait(activity);
				}

				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.rotateButton.setImageResource(R.drawable.return_from_full_screen_button_selector);
					this.setFullscreenLandscape(activity);
				}
			}
		}

	}


    /**
     * Reverses onBecameInactive: it clears detached and registers the system UI listener, plus the
     * drawer listener when the activity is a LandingActivity. The play/pause button is reset to
     * the pause glyph.
     */
    @Override
	public void onBecameActive() {
        super.onBecameActive();
        detached = false;
        registerSystemUiListener();
        Activity activity = getActivity();
        if(activity instanceof LandingActivity)
            ((DrawerActivity)activity).addDrawerListener(drawerListener);
        setPaused(false);
    } 


    /**
     * The hide timer is cancelled first, so no pending hide runs while inactive; the base call
     * comes last.
     */
    @Override
	public void onBecameInactive() {
		this.cancelAutoHide();
		this.unregisterSystemUiListener();
		this.detached = true;
		Activity activity = this.getActivity();
		if (activity instanceof LandingActivity) {
			((DrawerActivity)activity).removeDrawerListener(this.drawerListener);
		}

		super.onBecameInactive();
	}


    /**
     * Stops progress polling and restores the orientation before the base class drops contentView.
     */
    @Override
	public void releaseContent() {
        if(this.handler != null && this.progressRunnable != null) {
           this.handler.removeCallbacks(this.progressRunnable);
           this.progressRunnable = null;
           this.handler = null;
        }

        if(this.rotateButton != null) {
           this.rotateButton.restoreOrientation();
        }

        super.releaseContent();
    }
    
    /**
     * Replaces the region views. The old ones are removed from their parents, then one new view
     * per segment is inserted at index 0 of the seek bar's parent, so it is drawn beneath the bar.
     * The layout listener is removed before being added, so repeated loads register it only once.
     * An empty list leaves no regions and skips the relayout.
     */
    @Override
	public void onMutedSegmentsLoaded(List list) {
        Activity activity = this.getActivity();
        if(activity != null) {
           Iterator iterator = this.mutedRegionViews.iterator();

           while(iterator.hasNext()) {
              View regionView = (View)iterator.next();
              ((FrameLayout)regionView.getParent()).removeView(regionView);
           }

           this.mutedRegionViews.clear();
           this.mutedSegments = list;
           if(this.mutedSegments.size() != 0) {
              for(int index = 0; index < this.mutedSegments.size(); index++) {
                 View regionView = new View(this.getActivity());
                 this.mutedRegionViews.add(regionView);
                 regionView.setPadding(0, 0, 0, 0);
                 regionView.setBackgroundColor(activity.getResources().getColor(R.color.muted_region));
                 ((FrameLayout)this.seekBar.getParent()).addView(regionView, 0);
              }

              this.seekBar.removeOnLayoutChangeListener(this.layoutChangeListener);
              this.seekBar.addOnLayoutChangeListener(this.layoutChangeListener);
              this.refreshMutedSegments();
           }
        }

     }


    /**
     * A live hide timer is taken to mean the bars were already laid out, so only the overlay
     * layout is restored. Without an activity nothing is laid out.
     */
    public void onActivityAttached(Activity activity) {
        if (hideTimer != null && activity != null) {
            restoreOrientationLayout(activity);
        } else {
            onActivityResumed(activity);
        }
    }


    /**
     * Without an activity nothing is laid out, as the layout helpers call methods on it.
     */
    public void onActivityResumed(Activity activity) {
        // Ten-foot devices are left alone here. Portrait uses the auto-hiding portrait layout, and
        // landscape uses the fullscreen landscape one.
        if (activity != null && DeviceDetector.getDeviceType(activity) != DeviceType.TenFoot) {
            if (this.mode == SystemBarMode.VIDEO) {
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setPortraitLayout(activity);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.applyFullscreenLandscape(activity);
                }
            }
        }

    }
    
    /**
     * Lays the bars out as an overlay with auto-hide cancelled in both orientations, and is
     * skipped while detached or outside VIDEO mode. The portrait and landscape helpers differ only
     * in that landscape tracks the overlay as shown.
     */
    public void restoreOrientationLayout(Activity activity) {
        if(!this.detached) {
           if(this.mode == SystemBarMode.VIDEO) {
              this.cancelAutoHide();
              int orientation = this.getResources().getConfiguration().orientation;
              if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                 this.setLandscapeOverlay(activity);
              } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                 this.applyLandscapeOverlay(activity);
              }
           }
        }

     }
    
    public void resetSeekState() {
        this.restoring = false;
     }
    
 
    /**
     * Undoes bindVod: the bar returns to zero and position 0 is reported, polling stops, the
     * buffering status is cleared, the player, VOD id and muted regions are dropped, and the VOD
     * controls are hidden. Without an activity nothing is reset.
     */
    public void resetVodState() {
       Activity activity = this.getActivity();
       if(activity != null) {
          this.seekBar.setProgress(0);
          this.analyticsTracker.reportPosition(0, false);
          if(this.handler != null && this.progressRunnable != null) {
             this.handler.removeCallbacks(this.progressRunnable);
             this.progressRunnable = null;
             this.handler = null;
          }

          if(this.playerWidget != null) {
             this.playerWidget.clearStatus(activity, "VodBuffering");
          }

          this.player = null;
          this.playerWidget = null;
          this.vodId = null;
          Iterator iterator = this.mutedRegionViews.iterator();

          while(iterator.hasNext()) {
             View regionView = (View)iterator.next();
             ((FrameLayout)regionView.getParent()).removeView(regionView);
          }

          this.mutedRegionViews.clear();
          this.mutedSegments.clear();
          this.overlayText.setOnClickListener(null);
          this.seekBar.setVisibility(View.GONE);
          this.playPauseButton.setVisibility(View.GONE);
       }

    }

    @Override
    public void onWindowFocusLost() {
    	super.onWindowFocusLost();
     }

	public void setActivityButtonListener(ActivityButtonListener activityButtonListener) {
        this.activityButtonListener = activityButtonListener;
     }
    
 
    public void setChannel(ChannelModel channel) {
        this.channel = channel;
     }

	public void setConfigurablePlayer(PlayerHost playerHost) {
        this.configurablePlayer = playerHost;
     }
    
    /**
     * The new mode is only stored when an activity is attached. VIDEO restores the normal
     * backgrounds and the rotate button; OVERLAY posts the overlay layout and restores the
     * orientation.
     */
    public void setMode(SystemBarMode mode) {
       Activity activity = this.getActivity();
       if(activity != null) {
          this.mode = mode;
          switch(this.mode) {
          case VIDEO:
             this.rootView.setBackgroundDrawable(null);
             this.overlayContainer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.player_bottom_overlay_background));
             this.rotateButton.setVisibility(View.VISIBLE);
             return;
          case CHAT_ONLY:
             this.enterChatOnlyMode();
             return;
          case OVERLAY:
             this.postOverlayUpdate(activity);
             if(this.rotateButton != null) {
                this.rotateButton.restoreOrientation();
                return;
             }
          }
       }

    }
    
    /**
     * Both overloads turn off view count display, so a later setViewCount stores the count without
     * showing it.
     */
    public void setOverlayText(Spannable spannable) {
        this.overlayText.setText(spannable);
        this.showViewCount = false;
     }
    
    public void setOverlayText(String text) {
        this.overlayText.setText(text);
        this.showViewCount = false;
     }


    public void setPlayPauseButtonListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
     }
    
  
    public void setVodTimerListener(OnPlayerLayoutListener listener) {
        this.vodTimerListener = listener;
     }
    
    /**
     * Shows the stored count, or empty text if no positive count was ever given.
     */
    public void showViewCountText() {
        this.showViewCount = true;
        if(this.viewCountHtml != null) {
           this.overlayText.setText(Html.fromHtml(this.viewCountHtml));
        } else {
           this.overlayText.setText("");
        }

     }    

    /**
     * Removes pending posts of the previous runnable before the handler is replaced, so its queued
     * callbacks are dropped. The new Handler binds to the calling thread's Looper. The chosen
     * runnable is run once right away.
     */
    public void startProgressUpdates() {
        if(this.handler != null && this.progressRunnable != null) {
           this.handler.removeCallbacks(this.progressRunnable);
        }

        this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        this.handler = new Handler();
        if(this.castManager != null && this.castManager.isConnected()) {
           this.progressRunnable = this.castProgressRunnable;
        } else {
           this.progressRunnable = this.localProgressRunnable;
        }

        this.progressRunnable.run();
     }
	
}
