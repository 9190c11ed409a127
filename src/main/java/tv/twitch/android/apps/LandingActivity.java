/*
 * Hosts the main screen: a drawer layout whose content area shows one browse fragment at a time, a
 * separate player container for the video controller, a profile drawer and a cast mini controller.
 * At creation it looks up its views and initializes chat and cast. It then reads the launching
 * intent to pick the first content fragment or open the player, and new intents carrying cast
 * media re-run that routing. Cast consumer registration and the cast UI counter are paired across
 * resume and pause, and chat is shut down on destroy. Fragments call back in to share the profile
 * fragment, lock drawers, pad content and receive player events.
 */
package tv.twitch.android.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.google.sample.castcompanionlibrary.utils.Utils;

import tv.twitch.Library;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.NavigationDrawer.NavigationFragment;
import tv.twitch.android.service.CacheManager;
import tv.twitch.android.chat.ChatController;
import tv.twitch.android.chromecast.TwitchMiniController;
import tv.twitch.android.fragments.AppSettingsFragment;
import tv.twitch.android.fragments.GamesListFragment;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.fragments.PlayerMode;
import tv.twitch.android.fragments.TwitchDialogFragment;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.fragments.VideoControllerFragment;
import tv.twitch.android.fragments.channel.ChannelViewPagerFragment;
import tv.twitch.android.fragments.channels.ChannelsListForGameFragment;
import tv.twitch.android.fragments.channels.ChannelsListFragment;
import tv.twitch.android.fragments.following.FollowingViewPagerFragment;
import tv.twitch.android.fragments.profile.ProfileFragment;
import tv.twitch.android.fragments.profile.ProfileModel;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.ChatUtil;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

/**
 * This class provides application with the main controller
 * It manages and provides access to main controller
 */
public class LandingActivity extends DrawerActivity implements IVideoCastController {

	/**
	 * Media route button returned by the cast manager when the options menu is built; null until
	 * onCreateOptionsMenu runs.
	 */
	MenuItem mediaRouteMenuItem;

	/**
	 * Shared cast manager from TwitchApplication; fetched again in onResume so its context points
	 * at this activity, and null-checked in the volume, pause and destroy paths.
	 */
	private VideoCastManager castManager;

	/**
	 * Mini controller view found in onCreate and registered with the cast manager; detached from
	 * it again in onDestroy.
	 */
	private TwitchMiniController miniController;

	/**
	 * Cast event consumer created at the end of onCreate; added to the cast manager in onResume
	 * and removed in onPause, so it only receives events while this activity is in the foreground.
	 */
	private BaseCastConsumerImpl castCallbacks;

	FrameLayout profileContainer;
	/**
	 * Reference to drawer layout
	 */
	private DrawerLayout drawerLayout;

	/**
	 * Reference to navigation fragment associated with main activity
	 */
	private NavigationFragment navigationFragment;

	private ProfileFragment profileFragment;

	/**
	 * Number of current users of the profile fragment, raised by acquireProfile and lowered by
	 * releaseProfile; the fragment is removed only when a release brings it to exactly zero.
	 */
	private int profileRefCount = 0;

	/**
	 * Container housing main activity
	 */
	private FrameLayout landingContainer;

	/**
	 * Chat username cached by loadUsername and refreshed on every resume; null before the first
	 * resume.
	 */
	private String username;

	/**
	 * Chat controller obtained after the chat library is initialized; set back to null by
	 * shutdownChat, which makes a second shutdown a no-op.
	 */
	private ChatController chatSession;

	/**
	 * Account helper assigned in onCreate before the intent is routed, because handleIntent uses
	 * it for login checks.
	 */
	private AccountManager sessionHelper;

	/**
	 * Changes the cast device volume only while the cast manager reports true from isConnected(). If the
	 * change throws, a failure message is shown and the key press still counts as handled.
	 */
	private void setVolume(double increment){
		if(castManager != null && castManager.isConnected()){
			try {
				// onKeyDown passes +0.05 or -0.05 here for each volume key press.
				castManager.incrementVolume(increment);
			} catch (Exception e) {
				Utils.showToast(LandingActivity.this, R.string.failed_setting_volume);
			}
		}
	}


	/**
	 * Sets up fragment from passed in bundle
	 * @param savedInstanceState
	 */
	private void setupFromBundle(Bundle savedInstanceState){
		// The drawer's open state and listener are set first, then the launching intent decides
		// the first content fragment; savedInstanceState is only passed through.
		setupDrawer();
		handleIntent(savedInstanceState);
	}

	/**
	 * Show a fragment in the content window of the landing fragment
	 * @param f
	 * @param title
	 */
	private void showFragment(Fragment f, String title, String tag, boolean addToBackStack){
		// Replaces whatever occupies the content area. A back-stack entry stores the title as its
		// breadcrumb title; a fragment kept off the back stack becomes the new root and sets the
		// root title instead.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.landing_layout, f, tag);
		if(addToBackStack){
			ft.addToBackStack(null);
			ft.setBreadCrumbTitle(title);
		} else {
			setRootTitle(title);
		}
		// commit only schedules the transaction; it runs later on the main thread, not before this
		// method returns.
		ft.commit();
	}

	/**
	 * Handles associated intent
	 * @param savedInstanceState
	 */
	private void handleIntent(Bundle savedInstanceState){
		// Builds one content fragment with its arguments, title, tag and back-stack choice from
		// the intent, then shows it at the end. The player branch shows its own fragments and
		// leaves f null. A missing DestinationOrdinal defaults to the games list ordinal, so a
		// plain launch ends with the games list as root. An ordinal matching no branch leaves f
		// null, and nothing is shown.
		Intent intent = getIntent();
		Fragment f = null;
		Bundle args = new Bundle();
		String title = null;
		String tag = null;
		// Defaults to true, so only the ChannelsListForGame and Channel branches keep it; both
		// first install the games list as root, so back returns there.
		boolean addToBackStack = true;

		if (intent == null) {
			f = new GamesListFragment();
			addToBackStack = false;
			tag = "GamesListTag";
			title = BrowseSection.GAMES.getTitle(this);
		} else {
			int destinationOrdinal = intent.getIntExtra(
					"DestinationOrdinal", TrackingLocation.GamesList
					.ordinal());

			Bundle mediaExtras = getIntent().getBundleExtra(
					"media");

			// Cast media extras or a Stream destination open the player rather than a content
			// fragment.
			if(mediaExtras != null || destinationOrdinal == TrackingLocation.Stream
					.ordinal()) {
				// go to player

				// show game list
				if(getSupportFragmentManager().getBackStackEntryCount() == 0){
					// On a fresh start with an empty back stack the games list is placed under the
					// player as root; an existing stack is left as it is.
					showFragment(new GamesListFragment(), BrowseSection.GAMES.getTitle(this), "GamesListTag", false);
				}

				// With media extras, the channel name from the media's custom data becomes the
				// tag; a vod_id key there is passed on as vodId, otherwise the channel is passed
				// as streamName.
				if (mediaExtras != null){
					MediaInfo media = Utils.toMediaInfo(mediaExtras);
					tag = media.getCustomData().optString("channel");
					if (media.getCustomData().has("vod_id")) {
						args.putString("vodId", media.getCustomData().optString("vod_id"));
					} else {
						args.putString("streamName", tag);
					}
				} else {
					// Without media, streamName, vodId and referrer come straight from the intent
					// extras and may each be null.
					tag = intent.getStringExtra("streamName");
					args.putString("streamName", tag);
					args.putString("vodId", intent.getStringExtra("vodId"));
					args.putString("referrer",
							intent.getStringExtra("referrer"));
				}
				Fragment vc = new VideoControllerFragment();
				vc.setArguments(args);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The player goes into its own container, separate from the content area, and is
				// not added to the back stack.
				ft.replace(R.id.player_layout, vc, tag);
				ft.commit();
				f = null;
				addToBackStack = false;
				title = tag;

			} else if (destinationOrdinal == TrackingLocation.GamesList
					.ordinal() || destinationOrdinal == TrackingLocation.Login.ordinal()) {
				// A Login destination reached while logged out hands the intent's extras to the
				// account helper's login callback before the games list is shown.
				if(destinationOrdinal == TrackingLocation.Login.ordinal() && !sessionHelper.isLoggedIn()){
					//Handle the potential login callback
					sessionHelper.handleLoginCallback(this, getIntent().getExtras());
				}
				f = new GamesListFragment();
				tag = "GamesListTag";
				addToBackStack = false;
				title = BrowseSection.GAMES.getTitle(this);
			} else if (destinationOrdinal == TrackingLocation.ChannelsList
					.ordinal()) {
				f = new ChannelsListFragment();
				addToBackStack = false;
				tag = "ChannelsListTag";
				title = BrowseSection.CHANNELS.getTitle(this);
			} else if (destinationOrdinal == TrackingLocation.ChannelsListForGame
					.ordinal()) {
				// The games list becomes the root, then the game's channel list is pushed onto the
				// back stack, with the game name as both argument and title; its tag stays null.
				showFragment(new GamesListFragment(), BrowseSection.GAMES.getTitle(this), "GamesListTag", false);
				f = new ChannelsListForGameFragment();
				args.putString("game", intent.getStringExtra("game"));
				title = intent.getStringExtra("game");
			} else if (destinationOrdinal == TrackingLocation.Following
					.ordinal()) {

				// Following needs a login: when logged out, a login request is started and the
				// games list is shown instead.
				if(sessionHelper.isLoggedIn()){
					addToBackStack = false;
					title = BrowseSection.FOLLOWING.getTitle(this);
					f = new FollowingViewPagerFragment();
					tag = "FollowingTag";
				} else {
					sessionHelper.requestLogin(this);
					f = new GamesListFragment();
					addToBackStack = false;
					tag = "GamesListTag";
					title = BrowseSection.GAMES.getTitle(this);
				}
			} else if (destinationOrdinal == TrackingLocation.Channel.ordinal()) {
				// Same layering as the game branch: the games list as root, then the channel pager
				// pushed on top, with the channel name as argument and title.
				showFragment(new GamesListFragment(), BrowseSection.GAMES.getTitle(this), "GamesListTag", false);
				f = new ChannelViewPagerFragment();
				args.putString("channelName", intent.getStringExtra("channelName"));
				tag = "ChannelViewPagerFragmentTag";
				title = intent.getStringExtra("channelName");
			}
		}

		// Attribution extras are copied only for a content fragment; the player branch receives
		// referrer only when it has no media extras.
		if(intent != null && f != null){
			args.putString("referrer",
					intent.getStringExtra("referrer"));
			args.putString("medium",
					intent.getStringExtra("medium"));
			args.putString("content",
					intent.getStringExtra("content"));
		}

		if(f != null){
			f.setArguments(args);
			showFragment(f, title, tag, addToBackStack);
			// set focus on a fragment for dpad controls on tv
			View v = f.getView();
			if (v != null) {
				v.requestFocus();
			}
		}
	}

	/**
	 * The chat library is initialized before the controller instance is fetched; shutdownChat
	 * undoes both in reverse order.
	 */
	private void initChat(){
		Library.chatLibraryInitialize();
		chatSession = ChatController.getInstance(this);
	}

	private void shutdownChat(){
		if(chatSession != null){
			chatSession.shutdown();
			chatSession = null;
			Library.chatLibraryShutdown();
		}
	}

	/**
	 * Shows profile fragment
	 * @param channel
	 * @param showChat
	 * @param padForNavigation
	 * @param showFollowButton
	 */
	public void showProfile(ChannelModel channel, boolean showChat, boolean padForNavigation, boolean showFollowButton){
		// Reuses the current profile fragment when it already shows a channel of the same name,
		// and then only updates its display options; otherwise a new fragment replaces the profile
		// drawer contents. In the new-fragment path the channel is cast to ProfileModel, so any
		// other ChannelModel subtype throws ClassCastException.
		if(profileFragment != null && profileFragment.getChannel() != null && profileFragment.getChannel().getName().equals(channel.getName())){
			profileFragment.updateOptions(showChat, padForNavigation, showFollowButton);
		} else {
			profileFragment = new ProfileFragment();

			Bundle args = new Bundle();
			args.putBoolean("showChat", showChat);
			args.putBoolean("padForNavigation", padForNavigation);
			args.putBoolean("showFollowButton", showFollowButton);
			profileFragment.setArguments(args);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.profile_drawer, profileFragment, "ProfileFragment");
			ft.commit();

			// setChannel runs while the commit is still pending, so the fragment gets its channel
			// before it is attached.
			profileFragment.setChannel((ProfileModel) channel);
		}

	}

	/**
	 * Selects navigation item
	 * @param itemType
	 */
	public void selectNavigationItem(BrowseSection itemType){
		navigationFragment.selectCategory(itemType);

	}

	/**
	 * Forwards a player event to the fragment in the content area if it is a TwitchFragment or a
	 * TwitchDialogFragment; any other fragment, or none, receives nothing.
	 */
	public void dispatchFragmentEvent(PlayerEvent event){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.landing_layout);
		if(f instanceof TwitchFragment){
			((TwitchFragment) f).onPlayerEvent(event);
		} else if(f instanceof TwitchDialogFragment){
			((TwitchDialogFragment) f).onPlayerEvent(event);
		}
	}
	
	/**
	 * Of the cast controller callbacks, only closeActivity acts, by finishing this activity; the
	 * others below have empty bodies.
	 */
	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void setLine1(String title) {
	}

	@Override
	public void setLine2(String subtitle) {

	}

	@Override
	public void a(boolean isConnecting) {
	}

	@Override
	public void showLoading(boolean loading) {

	}

	@Override
	public void c(boolean isConnected) {
	}

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setPlaybackStatus(int state) {
	}

	@Override
	public void updateSeekbar(int arg1, int arg2) {
	}

	@Override
	public void setStreamType(int arg0) {
	}

	@Override
	public void c(int arg0) {
	}

	public void setFollowingCount(int count){
		navigationFragment.setFollowingCount(count);
	}

	/**
	 * Basic setup of navigation drawer
	 */
	public void setupDrawer(){
		// The drawer starts open unless the navigation preferences say the user has both opened
		// and closed it before. Example: opened=true, closed=false gives neverOpened=false and
		// !closed=true, so it opens; opened=true, closed=true leaves it shut; a fresh install with
		// both false opens it.
		MainListener drawerListener = new MainListener(this);

		boolean neverOpened = !getSharedPreferences("navigation", Context.MODE_PRIVATE).getBoolean("has_user_opened_navigation_drawer", false);
		boolean closed = getSharedPreferences("navigation", Context.MODE_PRIVATE).getBoolean("has_user_closed_navigation_drawer", false);

		if(neverOpened || !closed){
			drawerLayout.openDrawer(GravityCompat.START);
		}
		// The layout and listener are registered with DrawerActivity after the initial open state
		// is decided.
		super.setupDrawer(drawerLayout);
		super.addDrawerListener(drawerListener);
	}

	/**
	 * Loads and stores username for the current session
	 * @return 
	 */
	public String loadUsername(){
		username = ChatUtil.getUsername();
		return username;
	}

	/**
	 * Sets padding on content layer associated with activity (not navigation drawer)
	 * @param move
	 */
	public void setContentPadding(boolean move){
		if(move){
			// getDimension returns pixels as a float, and the cast truncates it, e.g. 56.7 becomes
			// 56.
			int padding = (int) getResources().getDimension(R.dimen.action_bar_height); 
			landingContainer.setPadding(0, padding, 0, 0);
		} else {
			landingContainer.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Accesses current username
	 * @return
	 */
	public String getUsername(){
		return username;
	}

	/**
	 * Unlocks either the start drawer or the end drawer and locks the other one closed
	 * @param navigationUnlocked
	 */
	public void setDrawerLockState(boolean navigationUnlocked){
		// Exactly one drawer can be opened at a time: unlocking navigation locks the end drawer
		// closed, and the reverse.
		if(navigationUnlocked){
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
		} else {
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
		}
	}

	/**
	 * Accesses current drawer layout
	 * @return
	 */
	public DrawerLayout getDrawerLayout(){
		return this.drawerLayout;
	}

	/**
	 * Called when profile is used
	 */
	public void acquireProfile(){
		// Each call must be matched by exactly one releaseProfile.
		profileRefCount += 1;
	}

	/**
	 * Called when profile is no longer needed. If if no other fragments are using the profile, 
	 * remove profile fragment
	 */
	public void releaseProfile(){
		// Example: two acquires followed by one release leave the count at 1, and the fragment
		// stays; the second release reaches 0 and removes it. A release without an acquire takes
		// the count to -1 and removes nothing.
		profileRefCount -= 1;

		if(profileRefCount == 0){
			if(profileFragment != null){
				try {
					// commit throws IllegalStateException once the activity state has been saved;
					// that is ignored, and the reference is still cleared, so a later showProfile
					// builds a fresh fragment.
					getSupportFragmentManager().beginTransaction().remove(profileFragment).commit();
				} catch(IllegalStateException e){

				}
				profileFragment = null;
			}
		}
	}

	/**
	 * Returns the container of the profile drawer
	 * @return
	 */
	public FrameLayout getProfileContainer(){
		return profileContainer;
	}

	public TwitchMiniController getMiniController(){
		return miniController;
	}

	/**
	 * Gets video controller associated with this activity (null if doesn't exist)
	 * @return
	 */
	public VideoControllerFragment getVideoController(){
		// Looks only in the player container, where handleIntent places the player.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.player_layout);
		return f instanceof VideoControllerFragment ? (VideoControllerFragment) f : null;
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.player_layout);
		VideoControllerFragment vcf = f instanceof VideoControllerFragment ? 
				(VideoControllerFragment) f : null;

		// Back is handled in priority order: an open drawer on either side is closed first;
		// otherwise a player not in overlay mode is shrunk to overlay; only then does default back
		// handling run.
		if(drawerLayout != null && (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END))){
			closeDrawer();
		} else {
			if(vcf != null && vcf.getPlayerMode() != PlayerMode.OVERLAY){
				vcf.enterOverlay();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before setupFromBundle because setupDrawer uses drawerLayout; the
		// end drawer starts locked closed.
		setContentView(R.layout.landing_activity);
		landingContainer = (FrameLayout) findViewById(R.id.landing_container);
		drawerLayout = (DrawerLayout) findViewById(R.id.landing_activity_layout);
		navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		profileContainer = (FrameLayout) findViewById(R.id.profile_drawer);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
		BaseCastManager.checkGooglePlayServices(this);
		
		
		castManager = TwitchApplication.getCastManager(this);

		// The account helper and chat are set up before routing, since handleIntent may check
		// login state.
		sessionHelper = AccountManager.getInstance(this);
		initChat();
		
		setupFromBundle(savedInstanceState);
		miniController =  (TwitchMiniController) findViewById(R.id.cast_mini_controller);
		castManager.addMiniController(miniController);
		castManager.reconnectSessionIfPossible(this, false);
		// Created here and registered in onResume, which runs after onCreate.
		castCallbacks = new CastCallbacks(this);
		setContentPadding(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.landing_activity_actions, menu);
		mediaRouteMenuItem = castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	protected void onDestroy(){
		if(castManager != null){
			// The mini controller is detached from the cast manager before chat is shut down and
			// the activity is destroyed.
			miniController.removeOnMiniControllerChangedListener(castManager);
			castManager.removeMiniController(miniController);
			castManager.b(this);
		}                
		shutdownChat();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle volume keys when casting
		boolean handled;
		// Volume keys are taken over only while connected to a cast device, stepping 0.05 per
		// press. Example: volume up while connected with cast playback paused changes the cast
		// volume and returns true without calling the default handler.
		if (null != castManager  && castManager.isConnected()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				setVolume(.05);
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				setVolume(-.05);
				break;
				
			default:
				// Any other key while connected goes straight to default handling.
				return super.onKeyDown(keyCode, event);
			}

			// While the cast media is playing the key is passed on as well, otherwise it is consumed.
			handled = castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING
					? super.onKeyDown(keyCode, event) : true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents carrying cast media replace the stored intent and re-run routing with an
		// empty bundle; any other intent goes to the default handler, and getIntent still returns
		// the previous intent.
		if (intent.hasExtra("media")) {
			setIntent(intent);
			handleIntent(new Bundle());
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; only the three items below report true.
		super.onOptionsItemSelected(item);
		boolean handled = false;

		switch(item.getItemId()){
		case R.id.settings_menu_item:
			AppSettingsFragment.showSettings(this);
			handled = true;
			break;
		case R.id.legal_menu_item:
			// Opens the legal page in an external viewer.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.streamsite.example/user/legal"));
			startActivity(intent);
			handled = true;
			break;
		case R.id.licenses_menu_item:
			new LicensesDialog(this)
			.show();
			handled = true;
			break;
		}

		return handled;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the consumer added there is removed here, and the UI counter is
		// decremented once for each increment.
		if(castManager != null){
			castManager.removeBaseCastConsumer(castCallbacks);
			castManager.decrementUiCounter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again so that the shared manager's context is set to this activity.
		castManager = TwitchApplication.getCastManager(this);
		if(castManager != null){
			castManager.addBaseCastConsumer(castCallbacks);
			castManager.incrementUiCounter();
		}

		// The username is refreshed from ChatUtil on each resume.
		loadUsername();

	}
	
	@Override
	public void onTrimMemory(int level) {
		// Levels grow with memory pressure. At TRIM_MEMORY_UI_HIDDEN or above the bitmap cache is
		// emptied; at TRIM_MEMORY_BACKGROUND or above the image loader's memory cache is cleared
		// as well. Example: TRIM_MEMORY_MODERATE passes both checks, while TRIM_MEMORY_RUNNING_LOW
		// passes neither.
		if(level >= TRIM_MEMORY_UI_HIDDEN) {
			// evict the cache once the UI is hidden
			CacheManager.getInstance(this).getBitmapCache().evictAll();
		}
		
		if(level >= TRIM_MEMORY_BACKGROUND){
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
}
