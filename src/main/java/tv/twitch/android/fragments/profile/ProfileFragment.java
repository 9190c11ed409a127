/*
 * Shows a channel's profile: a banner with a two-page pager (logo, then bio), the channel's panels
 * rendered as HTML in a WebView, and a chat pane. On phones it opens as a back-stack fragment, and
 * on tablets and ten-foot devices as a dialog. A login set through setUser, setChannel or setLogin
 * is loaded through ChannelLoader once the fragment has an activity. onChannelLoaded keeps a
 * channel only if its name matches that login, then hands it to bindChannel, which fills the views
 * and, once per login or options change, requests panels and sets up chat. View work is gated by
 * viewReady, and scrolling drives a parallax, a header colour fade and the switch into full-screen
 * chat.
 */
package tv.twitch.android.fragments.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ProfilePanelDataModel;
import tv.twitch.android.Models.ProfilePanelModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelListener;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.PanelsListener;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.fragments.TwitchDialogFragment;
import tv.twitch.android.fragments.VideoControllerFragment;
import tv.twitch.android.fragments.PlayerMode;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.util.AccountLoginListener;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.ChatUtil;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.FollowManager;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.ChatWidget;
import tv.twitch.android.widget.FollowButtonWidget;
import tv.twitch.android.widget.NetworkImageWidget;
import tv.twitch.android.widget.NotifyingScrollView;
import tv.twitch.android.widget.ScrollChangedListener;
import tv.twitch.android.widget.SlidingTabLayout;
import tv.twitch.android.widget.TabListener;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;
import tv.twitch.tracking.TrackingLocation;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;

/**
 * Tab, channel, panel, account and scroll callbacks all lead back into bindChannel, renderPanels
 * or the scroll handlers below, so each can arrive in any order without a view being touched
 * before it exists.
 */
public class ProfileFragment extends TwitchDialogFragment implements DialogInterface.OnShowListener,
		TabListener, ChannelListener, PanelsListener,
		AccountLoginListener, AccountLogoutListener, ScrollChangedListener {
	
	/**
	 * True from the end of initViews until onDestroyView. setBannerAlpha, bindChannel,
	 * updateProfileFragments and onScrollChanged do nothing while it is false, because the view
	 * fields are unset or belong to a destroyed view.
	 */
	private boolean viewReady = false;
	/**
	 * Set in onCreateView so that onDestroyView can unregister the same login and logout listeners
	 * it registered.
	 */
	private AccountManager userManager;
	
	/**
	 * Read from the arguments or set by updateOptions. When false, the inline tabs are hidden and
	 * the chat widget is given no channel.
	 */
	private boolean showChat = false;
	/**
	 * When false, both the follow and the logout button stay hidden, whoever the profile belongs
	 * to.
	 */
	private boolean showFollowButton = true;
	/**
	 * The login whose channel is wanted. Loads that come back for any other name are dropped in
	 * onChannelLoaded, so a late reply for an earlier login cannot overwrite the current one.
	 */
	private String userLogin;
	
	private FollowButtonWidget followButton;
	private ImageButton logoutButton;
	/**
	 * Package-private because the nested touch, layout and pager listeners reach it directly.
	 */
	NotifyingScrollView scrollView;
	private WebView panelsWebView;
	private NetworkImageWidget bannerImage;
	private TextView headerText;
	private FrameLayout viewPagerLayout;
	private FrameLayout controlsOverlay;
	private FrameLayout headerLayout;
	private FrameLayout headerSpacer;
	private FrameLayout scrollViewSpacer;
	FrameLayout viewPagerGradient;
	ImageView viewPagerSelectorLeft;
	ImageView viewPagerSelectorRight;
	private FrameLayout bannerTransitionOverlay;
	private SlidingTabLayout inlineTabs;
	private SlidingTabLayout overlayTabs;
	private ViewPager viewPager;
	private ProfilePagerAdapter pagerAdapter;
	private ChatWidget chatWidget;
	private ChannelModel channel;
	/**
	 * Raw list of ProfilePanelModel. Null means not loaded yet or failed: bindChannel then
	 * requests panels, and renderPanels shows the placeholder text.
	 */
	private List panels;
	private boolean padForNavigation = false;
	
	private VideoCastManager castManager;
	/**
	 * Login restored from the saved "user" key in onCreate. initViews reloads it through setLogin,
	 * because the other fields start empty after recreation.
	 */
	private String savedUserLogin;
	
	/**
	 * Cleared by setLogin, setUser, setChannel, updateOptions and the cast callbacks. It guards
	 * the one-time part of bindChannel (follow button channel, panel request, chat setup and
	 * padding), which then runs on the next complete bind.
	 */
	boolean infoApplied = false;
	boolean miniControllerPadded = false;
	/**
	 * Set by scrollToHeader. While true, onScrollChanged fades the pager and panels, and it
	 * switches to full chat once the scroll reaches the collapsed header position.
	 */
	boolean headerScrollPending = false;
	
	/**
	 * Registered with the cast manager in onAttach and removed in onDetach.
	 */
	private com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl castListener = new CastCallbacks(this);
	
	/**
	 * Only showChat goes into the arguments. padForNavigation and showFollowButton therefore fall
	 * back to false and true in onCreateView unless updateOptions changes them.
	 */
	private static ProfileFragment newInstance(boolean showChat) {
		ProfileFragment frag = new ProfileFragment();
		Bundle args = new Bundle();
		args.putBoolean("showChat", showChat);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Passes the name and flag straight to FollowManager.setFollowing. Both showProfile overloads
	 * pass the inverse of showChat.
	 */
	private void updateFollow(Context context, String userName, boolean shown) {
		FollowManager.getInstance(context, AccountManager.getInstance(context)).setFollowing(userName, shown);
	}
	
	/**
	 * The login is set before the fragment is attached, so requestChannel finds no activity here.
	 * The actual load starts from onAttach once the transaction runs.
	 */
	public static void showProfile(FragmentActivity activity, UserModel user, boolean showChat) {
		ProfileFragment frag = ProfileFragment.newInstance(showChat);
		frag.setUser(user);
		showFragment(activity, frag);
		frag.updateFollow(activity, user.getName(), !showChat);
	}

	/**
	 * On phones the fragment replaces the landing layout's content. On tablets and ten-foot
	 * devices any dialog already tagged "profile" is removed in the same transaction before this
	 * one is shown as a dialog. Both paths go on the back stack, and any other device type shows
	 * nothing.
	 */
	private static void showFragment(FragmentActivity activity, ProfileFragment frag) {
		FragmentManager manager = activity.getSupportFragmentManager();
		DeviceType deviceType = DeviceDetector.getDeviceType(activity);
		if(deviceType == DeviceType.Phone) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.landing_layout, frag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (deviceType == DeviceType.Tablet || deviceType == DeviceType.TenFoot) {
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment prevFragment = manager.findFragmentByTag("profile");
			if (prevFragment != null) {
				transaction.remove(prevFragment);
			}
			transaction.addToBackStack(null);
			// Goes through the overridden show, which sets the no-title style before the dialog
			// transaction is committed.
			frag.show(transaction, "profile");
		}
	}
	
	public static void showProfile(FragmentActivity activity, ProfileTarget target, boolean showChat) {
		ProfileFragment frag = ProfileFragment.newInstance(showChat);
		frag.setChannel(target);
		showFragment(activity, frag);
		frag.updateFollow(activity, target.getLogin(), !showChat);
	}
	
	/**
	 * Takes alpha from 0 to 255 and applies it to the header background, the purple tint on both
	 * buttons, and the banner overlay. The header text is blended from white toward purple: at 0
	 * it is pure white, and at 255 it is the purple itself.
	 */
	private void setBannerAlpha(int alpha) {
		if (viewReady) {
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.stream_settings_gray));
			colorDrawable.setAlpha(alpha);
			int color = getResources().getColor(R.color.twitch_purple);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			float decimalAlpha = alpha / 255.0f;
			int blendColor = Color.argb(alpha, red, green, blue);
			//mix in white with alpha
			int mixedRed = 255 - (int)(decimalAlpha * (255 - red));
			int mixedGreen = 255 - (int)(decimalAlpha * (255 - green));
			int mixedBlue = 255 - (int)(decimalAlpha * (255 - blue));
			int mixedColor = Color.rgb(mixedRed, mixedGreen, mixedBlue);
			headerText.setTextColor(mixedColor);
			followButton.setColorFilter(blendColor, PorterDuff.Mode.SRC_ATOP);
			logoutButton.setColorFilter(blendColor, PorterDuff.Mode.SRC_ATOP);
			bannerTransitionOverlay.setAlpha(decimalAlpha);
			// setBackground exists only from API 16; older releases use the older
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				headerLayout.setBackground(colorDrawable);
			} else {
				headerLayout.setBackgroundDrawable(colorDrawable);
			}
		}
	}

	/**
	 * Returns to the info layout by selecting tab 0 on both tab strips, hiding and resetting chat,
	 * and restoring the pager and panel opacity that a chat transition faded out. It also sets the
	 * header to transparent and hides the header spacer. With introAnim, a one-shot layout
	 * listener scrolls back to the top after the next layout.
	 */
	private void showBannerView(boolean introAnim) {
		if (inlineTabs.getSelectedTab() != 0) {
			inlineTabs.setSelectedTab(0);
		}
		if (overlayTabs.getSelectedTab() != 0) {
			overlayTabs.setSelectedTab(0);
		}
		panelsWebView.setAlpha(1);
		viewPagerLayout.setAlpha(1);
		bannerImage.setVisibility(View.VISIBLE);
		chatWidget.setVisibility(View.GONE);
		chatWidget.reset();
		panelsWebView.setVisibility(View.VISIBLE);
		setBannerAlpha(0);
		if (introAnim) {
			scrollView.addOnLayoutChangeListener(new ShowBannerLayoutListener(this));
		}
		viewPagerLayout.setVisibility(View.VISIBLE);
		headerSpacer.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the banner and sizes a spacer to the full screen height, so the scroll view has enough
	 * content to scroll past the collapsed header position. After the next layout,
	 * ShowChatLayoutListener calls scrollToHeader, and onScrollChanged finishes the switch through
	 * showChatFullscreen.
	 */
	private void showChatView() {
		if (inlineTabs.getSelectedTab() != 1) {
			inlineTabs.setSelectedTab(1);
		}
		if (overlayTabs.getSelectedTab() != 1) {
			overlayTabs.setSelectedTab(1);
		}
		bannerImage.setVisibility(View.GONE);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
		scrollViewSpacer.setLayoutParams(params);
		scrollViewSpacer.setVisibility(View.VISIBLE);
		scrollView.addOnLayoutChangeListener(new ShowChatLayoutListener(this));
	}
	
	/**
	 * Scrolls one pixel past bannerHeight - headerHeight, the point where onScrollChanged switches
	 * to full chat. With a 200 px banner area and a 56 px title area, it scrolls to 145 against a
	 * threshold of 144.
	 */
	final void scrollToHeader() {
		int bannerHeight = getResources().getDimensionPixelSize(R.dimen.profile_banner_area_height);
		int headerHeight = getResources().getDimensionPixelSize(R.dimen.profile_title_area_height);
		headerScrollPending = true;
		scrollView.smoothScrollTo(0, bannerHeight - headerHeight + 1);
	}
	
	/**
	 * Skips the load with no activity (onAttach retries) or no login, and when the held channel
	 * already has this name, so repeated calls do not reload. The reply arrives in onChannelLoaded
	 * or onChannelError.
	 */
	private void requestChannel() {
		FragmentActivity activity = getActivity();
		if (activity != null && userLogin != null) {
			if(channel == null || !channel.getName().equals(userLogin)) {
				ChannelLoader.getInstance(activity).loadChannel(userLogin, this);
			}
		}
	}
	
	/**
	 * Bottom padding of 80 dp for the overlay player plus a 10 dp shadow on each side. At density
	 * 2.0 that is 160 + 2 × 20 = 200 px.
	 */
	private void padChatForOverlay() {
		int height = (int)(80 * getResources().getDisplayMetrics().density);
		int shadow = (int)(10 * getResources().getDisplayMetrics().density);
		chatWidget.setPadding(0, 0, 0, height + (shadow * 2));
	}
	
	/**
	 * Needs an activity, a channel and viewReady, so it is called from every point where one of
	 * them may have just appeared; calls that arrive early do nothing. Header text, banner, pager
	 * pages and button visibility are refreshed on every call, and the block under infoApplied
	 * runs once per reset.
	 */
	final void bindChannel() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if(channel != null && viewReady) {
				if (channel.getDisplayName() != null) {
					headerText.setText(channel.getDisplayName());
				}		
				if (channel.getProfileBanner() != null) {
					bannerImage.setImageURL(channel.getProfileBanner());
				} else {
					// A null URL is passed on purpose so that a banner from an earlier channel
					// does not stay visible.
					bannerImage.setImageURL(null);
				}
				updateProfileFragments();
				if (!infoApplied) {
					followButton.setChannel(channel);
					followButton.setActivity(activity);
					if(panels == null) {
						// Requests panels only while none are held. The result comes back through
						// onPanelsLoaded or onPanelsError.
						ChannelLoader.getInstance(activity).loadPanels(userLogin, this);
					}
					FrameLayout tabsInline = (FrameLayout)getView().findViewById(R.id.profile_controls_inline);
					tabsInline.setVisibility(showChat ? View.VISIBLE : View.GONE);
					if (showChat) {
						// Only phones pad the chat. An overlay player gets padChatForOverlay;
						// otherwise the chat is padded by the mini controller height while remote
						// media is loaded, and unpadded when none is.
						if (DeviceDetector.getDeviceType(activity) == DeviceType.Phone) {
							VideoControllerFragment controller = ((LandingActivity)activity).getVideoController();
							if (controller != null && controller.getPlayerMode() == PlayerMode.OVERLAY) {
								padChatForOverlay();
							} else {
								// querying the cast state may throw; padding is then left unchanged
								try {
									// When miniControllerPadded is true, the padding is cleared
									// and the flag reset rather than padding again.
									if (!miniControllerPadded && castManager != null && castManager.isRemoteMediaLoaded()){
										//pad it using mini-controller height
										int height = (int)getResources().getDimension(R.dimen.mini_controller_height);
										chatWidget.setPadding(0, 0, 0, height);
									} else {
										miniControllerPadded = false;
										chatWidget.setPadding(0, 0, 0, 0);
									}
								} catch (Exception e) {
								}
							}
						}
						String appKey = ChatUtil.getChatId();
						chatWidget.setChannel(channel, appKey);
					} else {
						// Without chat, the widget is given no channel, so it does not join one.
						chatWidget.setChannel(null, null);
					}
					infoApplied = true;
				}
				AccountManager manager = AccountManager.getInstance(activity);
				if (showFollowButton) {
					// On the signed-in user's own profile the logout button takes the follow
					// button's place.
					if (manager.getUsername().equals(userLogin)) {
						followButton.setVisibility(View.GONE);
						logoutButton.setVisibility(View.VISIBLE);
					} else {
						logoutButton.setVisibility(View.GONE);
						followButton.setVisibility(View.VISIBLE);
					}
				} else {
					logoutButton.setVisibility(View.GONE);
					followButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Builds one HTML page: the header string, then one container per panel that has data, then
	 * the footer. In each container the image is preferred over the title, the pair is wrapped in
	 * a link when the panel has one, and the description follows. A null or empty list gives the
	 * placeholder text instead.
	 */
	private void renderPanels() {
		Activity activity = getActivity();
		if (activity != null) {
			StringBuilder builder = new StringBuilder(activity.getString(R.string.panels_header));
			if(panels == null || panels.size() == 0) {
				// The channel is set here in the usual flow, since panels are only requested from
				// bindChannel after a channel has been bound.
				String displayName = channel.getDisplayName();
				builder.append(String.format(activity.getString(R.string.panels_placeholder), displayName != null ? TextUtils.htmlEncode(displayName) : null));
			} else {
				Iterator<ProfilePanelModel> it = panels.iterator();
				while(it.hasNext()) {
					ProfilePanelModel panel = it.next();
					ProfilePanelDataModel details = panel.getData();
					// Panels with no data are skipped entirely, including their description.
					if (details != null) {
						builder.append("<div class=\"panelContainer\">");
						String url = details.getLink();
						if (url != null && url.length() > 0) {
							// Link, image and title are HTML-encoded. The description from
							// getHtmlDescription is inserted as it is, because it is already
							// markup.
							builder.append(String.format("<a href=\"%s\">", TextUtils.htmlEncode(url)));
						}
						String image = details.getImage();
						String title = details.getTitle();
						if (image != null && image.length() > 0) {
							builder.append(String.format("<img src=\"%s\" />", TextUtils.htmlEncode(image)));
						} else if (title != null && title.length() > 0) {
							builder.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(title)));
						}
						if (url != null && url.length() > 0) {
							builder.append("</a>");
						}
						String description = panel.getHtmlDescription();
						if (description != null && description.length() > 0) {
							builder.append(String.format("<div class=\"description\">%s</div>", description));
						}
						builder.append("</div>");
					}
				}
			}
			builder.append(activity.getString(R.string.panels_footer));
			WebSettings webSettings = panelsWebView.getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptEnabled(false);
			// JavaScript is off. The asset base URL makes relative references in the page resolve
			// against the app's asset folder.
			panelsWebView.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);
		}
	}
	
	/**
	 * Pushes the logo, follower and view counts and the channel name into the pager pages. The
	 * adapter returns a page only once its view exists, so calls made too early change nothing;
	 * finishUpdate in the adapter calls this again when the bio page appears.
	 */
	final void updateProfileFragments() {
		if(channel != null && viewReady) {
			if (channel.getLogo() != null) {
				ProfileImageFragment imageFragment = pagerAdapter.getImageFragment();
				if (imageFragment != null) {
					imageFragment.setImageUrl(channel.getLogo());
				}
			} else {
				ProfileImageFragment imageFragment = pagerAdapter.getImageFragment();
				if (imageFragment != null) {
					imageFragment.setImageUrl(null);
				}
			}
			ProfileBioFragment bioFragment = pagerAdapter.getBioFragment();
			if (bioFragment != null) {
				bioFragment.setFollowCount(channel.getFollowers());
				bioFragment.setViewersCount(channel.getViews());
				bioFragment.loadProfile(channel.getName());
			}
		}
	}
	
	/**
	 * Acts only when padForNavigation is set. In landscape on API 17 or newer, a gap between the
	 * visible frame's bottom and the display's real height means a navigation bar sits below the
	 * content. For example, a visible bottom of 1032 on a real height of 1080 counts as a bar, and
	 * the layout is then padded by the system dimen "navigation_bar_height", or 0 if that dimen is
	 * not found. Portrait clears the padding.
	 */
	@Override
	public void adjustForNavigationBar() {
		if (getActivity() != null && getView()  != null) {
			boolean hasNavigationBar = false;
			if (padForNavigation) {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Rect visible = new Rect();
						getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
						Display display = getActivity().getWindowManager().getDefaultDisplay();
						Point realSize = new Point();
						display.getRealSize(realSize);
						int realHeight = realSize.y;
						// Below API 17 getRealSize is unavailable, so hasNavigationBar stays false
						// and no padding is set.
						hasNavigationBar = visible.bottom != realHeight;
					}
					if(hasNavigationBar) {
						Resources resources = getResources();
						int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
						int bottomMargin = 0;
						if (id > 0) {
							bottomMargin = resources.getDimensionPixelSize(id);
						}
						getView().findViewById(R.id.profile_linear_layout).setPadding(0, 0, 0, bottomMargin);
					}				
				} else {
					getView().findViewById(R.id.profile_linear_layout).setPadding(0, 0, 0, 0);
				}
				getView().requestLayout();
			}
			super.adjustForNavigationBar();		
		}
	}

	/**
	 * Index 0 is the info tab and index 1 is chat, matching the order of tabItems in initViews.
	 * Any other index is ignored.
	 */
	@Override
	public void onTabSelected(int tabIndex) {
		if (tabIndex == 0) {
			showBannerView(true);
		} else if (tabIndex == 1) {
			showChatView();
		}
	}
	
	public void setLogin(String login) {
		// Clearing infoApplied makes the next complete bind redo the one-time setup for the new
		// login.
		infoApplied = false;
		userLogin = login;
		requestChannel();
	}

	@Override
	public void onPanelsLoaded(List loadedPanels) {
		panels = loadedPanels;
		renderPanels();
	}

	@Override
	public void onChannelLoaded(ChannelModel channel) {
		// A reply whose name differs from the current login is ignored, along with the channel it
		// carries.
		if (channel.getName().equals(userLogin)) {
			this.channel = channel;
			bindChannel();
		}
	}
	
	public void setUser(UserModel user) {
		infoApplied = false;
		userLogin = user.getName();
		requestChannel();
	}

	/**
	 * Shows a centred short toast; the views and the held channel stay as they were.
	 */
	@Override
	public void onChannelError(ApiError error) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast toast = Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Any event other than moving to the overlay clears the padding, including mini controller
	 * padding set by bindChannel.
	 */
	@Override
	public void onPlayerEvent(PlayerEvent event) {
		if (event == PlayerEvent.PLAYER_TO_OVERLAY) {
			padChatForOverlay();
		} else {
			chatWidget.setPadding(0, 0, 0, 0);
		}
	}
	
	public void setChannel(ProfileTarget target) {
		infoApplied = false;
		userLogin = target.getLogin();
		requestChannel();
	}

	/**
	 * Snaps a released scroll to one of two rest points, with d = bannerHeight - headerHeight. A
	 * scroll below d/2 goes back to 0, a scroll from d/2 up to d - 1 goes to d, and anything at or
	 * past d stays put. With d = 144, scrolls of 60, 100 and 200 become 0, 144 and 200.
	 */
	@Override
	public void onScrollStopped(NotifyingScrollView scrollView) {
		Activity activity = getActivity();
		if (activity != null) {
			Resources resources = activity.getResources();
			int bannerHeight = resources.getDimensionPixelSize(R.dimen.profile_banner_area_height);
			int headerHeight = resources.getDimensionPixelSize(R.dimen.profile_title_area_height);
			double height = (bannerHeight - headerHeight) * 0.5d;
			if (this.scrollView.getScrollY() < height) {
				this.scrollView.smoothScrollTo(0, 0);
			} else if (this.scrollView.getScrollY() >= height && this.scrollView.getScrollY() < bannerHeight - headerHeight) {
				this.scrollView.smoothScrollTo(0, bannerHeight - headerHeight);
			}
		}
	}

	/**
	 * t is the new vertical scroll. The handler drives the chat transition, the parallax, the
	 * pager fade and the header colour, in that order.
	 */
	@Override
	public void onScrollChanged(NotifyingScrollView scrollView, int l, int t, int oldl, int oldt) {
		Activity activity = getActivity();
		if (activity != null && viewReady) {
			Resources resources = activity.getResources();
			int bannerHeight = resources.getDimensionPixelSize(R.dimen.profile_banner_area_height);
			int headerHeight = resources.getDimensionPixelSize(R.dimen.profile_title_area_height);
			if(headerScrollPending) {
				// Reaching the collapsed position ends the chat transition and returns early,
				// skipping the parallax and colour steps for this event.
				if (t >= bannerHeight - headerHeight) {
					showChatFullscreen();
					headerScrollPending = false;
					return;
				} else {
					// The pager fades twice as fast as the panels. At t = d/2 the pager is at
					// alpha 0 and the panels are at 0.5.
					float alpha = 1.0f - (float)t / (float)(bannerHeight - headerHeight) * 2f;
					alpha = Math.max(0f, alpha);
					viewPagerLayout.setAlpha(alpha);
					alpha = 1.0f - (float)t / (float)(bannerHeight - headerHeight);
					panelsWebView.setAlpha(alpha);
				}
			}
			
			//adjust scroll parallax
			if (t <= bannerHeight) {
				// The pager is translated down and the banner up, each by t/2, both capped at half
				// the banner height. For t = 100 with a 200 px banner, that is +50 and -50. Past
				// bannerHeight the block is skipped, so the last values set stay in place.
				float viewPagerTranslation = t / -2.0f;
				viewPagerTranslation = -Math.max(viewPagerTranslation, bannerHeight / -2.0f);
				float bannerTranslation = t / -2.0f;
				bannerTranslation = Math.max(bannerTranslation, bannerHeight / -2.0f);
				viewPagerLayout.setTranslationY(viewPagerTranslation);
				bannerImage.setTranslationY(bannerTranslation);
			}
			
			// Within the collapse range the overlay tabs stay hidden. If chat is showing, the
			// header is fully coloured; otherwise the header alpha grows with t. With d = 144 and
			// t = 72, the pager alpha is 0 and the header alpha is (int)(0.5 × 255) = 127.
			if (t <= bannerHeight - headerHeight) {
				if (showChat) {
					controlsOverlay.setVisibility(View.GONE);
				}
				if (chatWidget != null && chatWidget.getVisibility() == View.VISIBLE) {
					setBannerAlpha(255);
					viewPagerLayout.setAlpha(0);
				} else {
					float alpha = 1.0f - (float)t / (float)(bannerHeight - headerHeight) * 2f;
					alpha = Math.max(0f, alpha);
					viewPagerLayout.setAlpha(alpha);
					
					int alphaVal = (int)(((float)t / (float)(bannerHeight - headerHeight)) * 255.0f);
					setBannerAlpha(alphaVal);
				}
			} else {
				// Past the collapsed position the overlay tabs take over from the inline ones when
				// chat is enabled.
				if (showChat) {
					controlsOverlay.setVisibility(View.VISIBLE);
				}
				setBannerAlpha(255);
				viewPagerLayout.setAlpha(0);
			}
		}
	}
	
	/**
	 * Needs the views from initViews, since showBannerView uses them without a null check. It
	 * resets the scroll, shows the info layout without animation, reapplies navigation padding,
	 * and rebinds with the one-time setup redone.
	 */
	public void updateOptions(boolean showChat, boolean padForNavigation, boolean showFollowButton) {
		infoApplied = false;
		this.showChat = showChat;
		this.padForNavigation = padForNavigation;
		this.showFollowButton = showFollowButton;
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
		showBannerView(false);
		adjustForNavigationBar();
		bindChannel();
	}
	
	/**
	 * Finds every view, attaches the pager adapter and listeners, and sets up both tab strips
	 * identically. viewReady is set only after all of this, and then either the restored login is
	 * reloaded or the current channel is bound.
	 */
	@Override
	protected void initViews() {
		View fragmentView = getView();
		scrollView = (NotifyingScrollView) fragmentView.findViewById(R.id.profile_scroll_view);
		panelsWebView = (WebView) fragmentView.findViewById(R.id.panels_webview);
		bannerImage = (NetworkImageWidget) fragmentView.findViewById(R.id.profile_banner_image);
		headerText = (TextView) fragmentView.findViewById(R.id.profile_header);
		followButton = (FollowButtonWidget) fragmentView.findViewById(R.id.follow_button);
		logoutButton = (ImageButton) fragmentView.findViewById(R.id.logout_button);
		chatWidget = (ChatWidget) fragmentView.findViewById(R.id.chat_pane);
		viewPagerLayout = (FrameLayout) fragmentView.findViewById(R.id.profile_viewpager_layout);
		headerLayout = (FrameLayout) fragmentView.findViewById(R.id.profile_header_layout);
		headerSpacer = (FrameLayout) fragmentView.findViewById(R.id.profile_header_spacer);
		controlsOverlay = (FrameLayout) fragmentView.findViewById(R.id.profile_controls_overlay);
		scrollViewSpacer = (FrameLayout) fragmentView.findViewById(R.id.scrollview_spacer);
		viewPagerGradient = (FrameLayout) fragmentView.findViewById(R.id.profile_viewpager_gradient);
		viewPagerSelectorLeft = (ImageView) fragmentView.findViewById(R.id.profile_viewpager_selector_left);
		viewPagerSelectorRight = (ImageView) fragmentView.findViewById(R.id.profile_viewpager_selector_right);
		viewPager = (ViewPager) fragmentView.findViewById(R.id.profile_view_pager);
		bannerTransitionOverlay = (FrameLayout) fragmentView.findViewById(R.id.banner_transition_overlay);
		// Pages live in the child fragment manager, so they belong to this fragment's lifetime.
		pagerAdapter = new ProfilePagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setOnTouchListener(new ViewPagerTouchListener(this));
		followButton.setLocation(TrackingLocation.Profile);
		logoutButton.setOnClickListener(new LogoutClickListener(this));
		scrollView.setOverScrollEnabled(false);
		scrollView.setOnScrollChangedListener(this);
		scrollView.setOnTouchListener(new ScrollTouchListener(this));
		
		int twitchPurple = getResources().getColor(R.color.twitch_purple);
		// Two items only: index 0 is info and index 1 is chat, which onTabSelected and the
		// selectTab calls rely on.
		List<String> tabItems = new ArrayList<String>();
		tabItems.add(getResources().getString(R.string.profile_info));
		tabItems.add(getResources().getString(R.string.profile_chat));
		
		inlineTabs = (SlidingTabLayout) fragmentView.findViewById(R.id.profile_tabs_inline);
		inlineTabs.setSelectedIndicatorColors(twitchPurple);
		inlineTabs.setDividerColors(twitchPurple);
		inlineTabs.setDefaultTitleColor(twitchPurple);
		inlineTabs.setShouldDrawAsFixedTabs(true);
		inlineTabs.setShouldFitTabs(true);
		inlineTabs.setDrawsBottomSeparator(false);
		inlineTabs.setItems(tabItems);
		inlineTabs.setTabListener(this);
		
		overlayTabs = (SlidingTabLayout) fragmentView.findViewById(R.id.profile_tabs_overlay);
		overlayTabs.setSelectedIndicatorColors(twitchPurple);
		overlayTabs.setDividerColors(twitchPurple);
		overlayTabs.setDefaultTitleColor(twitchPurple);
		overlayTabs.setShouldDrawAsFixedTabs(true);
		overlayTabs.setShouldFitTabs(true);
		overlayTabs.setDrawsBottomSeparator(false);
		overlayTabs.setItems(tabItems);
		overlayTabs.setTabListener(this);
		viewReady = true;
		if(savedUserLogin != null) {
			setLogin(savedUserLogin);
		} else {
			bindChannel();
		}
		adjustForNavigationBar();
	}

	/**
	 * With panels null, renderPanels shows the placeholder text.
	 */
	@Override
	public void onPanelsError(ApiError error) {
		panels = null;
		renderPanels();
	}
	
	/**
	 * End state of the chat transition: the header is fully coloured, the panels, pager and spacer
	 * are hidden, and the header spacer keeps chat below the header.
	 */
	public void showChatFullscreen() {
		setBannerAlpha(255);
		panelsWebView.setVisibility(View.GONE);
		chatWidget.setVisibility(View.VISIBLE);
		scrollViewSpacer.setVisibility(View.GONE);
		viewPagerLayout.setVisibility(View.GONE);
		headerSpacer.setVisibility(View.VISIBLE);
	}

	/**
	 * Null until a load for the current login arrives.
	 */
	public ChannelModel getChannel() {
		return channel;
	}

	/**
	 * Signing in or out can change whether this is the user's own profile, which decides between
	 * the follow and logout buttons.
	 */
	@Override
	public void onAccountLogin() {
		bindChannel();
	}

	@Override
	public void onAccountLoginError() {
		
	}

	@Override
	public void onAccountLogout() {
		bindChannel();
	}
	
	/**
	 * Registers for cast events, then retries requestChannel, because a login set before attach
	 * could not be loaded without an activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		castManager = TwitchApplication.getCastManager(activity);
		castManager.addVideoCastConsumer(castListener);
		requestChannel();
	}
	
	/**
	 * An orientation change decides between navigation bar padding and none.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustForNavigationBar();
	}
	
	/**
	 * Only the login is restored; initViews acts on it once the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedUserLogin = savedInstanceState.getString("user");
		}
	}

	/**
	 * Used only when shown as a dialog. The show listener sizes the window, and resize mode makes
	 * the window shrink when the soft keyboard opens.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnShowListener(this);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}

	/**
	 * Arguments override the defaults of showChat, padForNavigation and showFollowButton. Account
	 * listeners are registered here and removed in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.profile_fragment, container, false);
		if(fragmentView != null) {
			Bundle args = getArguments();
			if (args != null) {
				showChat = args.getBoolean("showChat", false);
				padForNavigation = args.getBoolean("padForNavigation", false);
				showFollowButton = args.getBoolean("showFollowButton", true);
			}
			userManager = AccountManager.getInstance(getActivity());
			userManager.addLoginListener(this);
			userManager.addLogoutListener(this);			
		}
		return fragmentView;
	}

	/**
	 * Detaches the channel from the follow button and chat, and clears viewReady so that callbacks
	 * arriving afterwards leave the old views alone.
	 */
	@Override
	public void onDestroyView() {
		userManager.removeLoginListener(this);
		userManager.removeLogoutListener(this);
		if(followButton != null) {
			followButton.setChannel(null);
		}
		if(chatWidget != null) {
			chatWidget.setChannel(null, null);
		}
		viewReady = false;
		super.onDestroyView();
	}
	
	/**
	 * Paired with the registration in onAttach.
	 */
	@Override
	public void onDetach() {
		castManager.removeVideoCastConsumer(castListener);
		super.onDetach();
	}
	
	/**
	 * Records the profile's login as the last viewed one each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (userLogin != null) {
				AccountManager userManager = AccountManager.getInstance(activity);
				userManager.setLastViewed(userLogin);
			}
		}
	}

	/**
	 * Only the login is saved. The channel and panels are loaded again after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(userLogin != null) {
			outState.putString("user", userLogin);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sizes the dialog from the modal dimens and hides the keyboard if some view in the dialog has
	 * focus.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		Activity activity = getActivity();
		if (activity != null) {
			Resources resources = activity.getResources();
			int width = resources.getDimensionPixelSize(R.dimen.profile_modal_width);
			int height = resources.getDimensionPixelSize(R.dimen.profile_modal_height);
			int margin = resources.getDimensionPixelSize(R.dimen.profile_modal_margin);
			setDialogSize(width, height, margin);
			if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getCurrentFocus() != null) {
				InputMethodManager mgr = (InputMethodManager)getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(getDialog().getWindow().getCurrentFocus().getWindowToken(), 0);			
			}
		}
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The no-title style has to be set before super.show adds and commits the dialog.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return super.show(transaction, tag);
	}

	/** The same as setChannel, under the name the older player screen calls. */
	public void setProfile(ProfileTarget target) {
		setChannel(target);
	}

	/**
	 * The info pager: the channel's logo, then its bio with counts. Once a page's view exists the
	 * channel is bound to it.
	 */
	static class ProfilePagerAdapter extends FragmentPagerAdapter {
		private final ProfileFragment host;
		/**
		 * One slot per position, filled in instantiateItem. FragmentPagerAdapter may return a
		 * fragment it already holds instead of calling getItem. getCount returns the array length,
		 * 2.
		 */
		private final Fragment[] pages = new Fragment[2];
		/**
		 * Set whenever a page is instantiated. finishUpdate then binds the channel once the bio
		 * page's view exists.
		 */
		private boolean bindPending;

		ProfilePagerAdapter(ProfileFragment host, FragmentManager fm) {
			super(fm);
			this.host = host;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 must stay the image page, because getImageFragment casts slot 0 to
			// ProfileImageFragment.
			return position == 0 ? new ProfileImageFragment() : new ProfileBioFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			pages[position] = (Fragment) page;
			bindPending = true;
			return page;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Binding waits for finishUpdate, after the pending page transaction has run. If the
			// bio view is still missing, the flag stays set for a later update.
			if (bindPending && getBioFragment() != null) {
				bindPending = false;
				host.updateProfileFragments();
			}
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		/** The image page once its view exists, else null. */
		ProfileImageFragment getImageFragment() {
			return pages[0] != null && pages[0].getView() != null ? (ProfileImageFragment) pages[0] : null;
		}

		/** The bio page once its view exists, else null. */
		ProfileBioFragment getBioFragment() {
			return pages[1] != null && pages[1].getView() != null ? (ProfileBioFragment) pages[1] : null;
		}
	}

	/** The arrow toward the other page of the info pager shows, the one of the page shown hides. */
	static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final ProfileFragment fragment;

		PageChangeListener(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			fragment.viewPagerSelectorLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			fragment.viewPagerSelectorRight.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** A swipe on the info pager belongs to the pager, not to the scroll view around it. */
	static class ViewPagerTouchListener implements View.OnTouchListener {
		private final ProfileFragment fragment;

		ViewPagerTouchListener(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While a touch on the pager is in progress the scroll view may not intercept it; up
			// or cancel hands interception back. Returning false leaves the event to the pager.
			int action = event.getActionMasked();
			fragment.scrollView.requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
			return false;
		}
	}

	/** When the finger lifts, the scroll view settles on the banner or on the header. */
	static class ScrollTouchListener implements View.OnTouchListener {
		private final ProfileFragment fragment;

		ScrollTouchListener(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Snapping happens when the finger lifts, not when scrolling stops. Returning false
			// lets the scroll view handle the touch as usual.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				fragment.onScrollStopped(fragment.scrollView);
			}
			return false;
		}
	}

	/** After the banner view is laid out again, it slides back into view from the top. */
	static class ShowBannerLayoutListener implements View.OnLayoutChangeListener {
		private final ProfileFragment fragment;

		ShowBannerLayoutListener(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Removes itself first so it fires only once per showBannerView call.
			v.removeOnLayoutChangeListener(this);
			fragment.scrollView.smoothScrollTo(0, 0);
		}
	}

	/** After the chat spacer is laid out, the header scrolls up and chat takes the screen. */
	static class ShowChatLayoutListener implements View.OnLayoutChangeListener {
		private final ProfileFragment fragment;

		ShowChatLayoutListener(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Removes itself first so one chat switch triggers one header scroll.
			v.removeOnLayoutChangeListener(this);
			fragment.scrollToHeader();
		}
	}

	/**
	 * A cast device connecting or leaving changes the room under chat (the mini controller), so
	 * the channel is bound again and chat padded anew.
	 */
	static class CastCallbacks extends com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl {
		private final ProfileFragment fragment;

		CastCallbacks(ProfileFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			onCastStateChanged();
		}

		@Override
		public void onDisconnected() {
			onCastStateChanged();
		}

		void onCastStateChanged() {
			// Clearing infoApplied makes bindChannel recompute the chat padding for the new cast
			// state.
			fragment.infoApplied = false;
			fragment.bindChannel();
		}
	}
}
