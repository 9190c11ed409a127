/*
 * Drawer entry for one top-level browse section. getView draws the section's icon and label plus
 * an optional count; setCount and setShowCount only take effect the next time the row is bound.
 * onItemClick closes the drawer when the host is a DrawerActivity. If a fragment tagged with the
 * section name already exists, it pops the back stack back to it. Otherwise it clears the back
 * stack and adds the section's fragment under that tag, except for ad settings, which shows a
 * dialog over the current screen instead.
 */
package tv.twitch.android.adapters.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.adapters.core.AdapterItem;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.apps.AdSettingsDialog;
import tv.twitch.android.fragments.GamesListFragment;
import tv.twitch.android.fragments.SearchFragment;
import tv.twitch.android.fragments.channels.ChannelsListFragment;
import tv.twitch.android.fragments.following.FollowingViewPagerFragment;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.AccountManager;

public class BrowseAdapterItem extends AdapterItem {
	private BrowseSection itemType;
	private FragmentActivity activity;
	/**
	 * Starts at 0 and is shown only while showCount is true.
	 */
	private int count;
	private AnalyticsTracker mixPanel;
	private boolean showCount;
	
	public BrowseAdapterItem(Context context, BrowseSection type) {
		super(context);
		// The context must be a FragmentActivity, or this cast throws ClassCastException; activity
		// supplies the fragment manager and label strings.
		activity = (FragmentActivity)context;
		itemType = type;
		mixPanel = new AnalyticsTracker(activity, AccountManager.getInstance(activity));
		showCount = false;
	}

	@Override
	public int getViewType() {
		return AdapterRowType.BROWSE_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {		
		BrowseItemViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.browse_cell, null);
			viewHolder = new BrowseItemViewHolder();
			viewHolder.labelView = (TextView)v.findViewById(R.id.browseLabelText);
			viewHolder.iconView = (ImageView)v.findViewById(R.id.browseIconImage);
			viewHolder.countView = (TextView)v.findViewById(R.id.browseCountText);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (BrowseItemViewHolder)v.getTag();
		}

		// When showCount is false the count is cleared, so a recycled row keeps no number set for
		// another item.
		if (showCount)
			viewHolder.countView.setText(Integer.toString(count));
		else
			viewHolder.countView.setText("");

		// Icon and label are resolved from itemType's resource ids on every bind, so a recycled
		// row always shows this section.
		viewHolder.iconView.setImageDrawable(getContext().getResources().getDrawable(itemType.getIconResId()));
		viewHolder.labelView.setText(activity.getString(itemType.getLabelResId()));
		
		return v;
	}
	
	/**
	 * Set the count displayed next to this item
	 * @param count
	 */
	public void setCount(int count) {
		// The new value appears only when the row is next bound, and only if showCount is true.
		this.count = count;
	}
	
	/**
	 * Pop on the back stack to the given fragment
	 * @param tag The tag name of the fragment to pop to
	 */
	private void popToFragment(String tag) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// Does nothing when the top entry is already named tag. Otherwise
		// popBackStackImmediate(tag, 0) pops down to the newest entry named tag and leaves it on
		// top. If there is no such entry it returns false, and the whole back stack is cleared
		// instead.
		if( fragmentManager.getBackStackEntryCount() <= 0 || 
			!tag.equals( fragmentManager.getBackStackEntryAt( fragmentManager.getBackStackEntryCount() - 1 ).getName() ) ){
			if(!fragmentManager.popBackStackImmediate(tag,0)) {
				while( fragmentManager.getBackStackEntryCount() > 0 )
					fragmentManager.popBackStackImmediate();
			}
		}
	}
	
	@Override
	public void onItemClick(String itemRef) {
		if (activity instanceof DrawerActivity) {
			((DrawerActivity)activity).closeDrawer();
		}
		
		// A null context returns here after the drawer has already been closed, so nothing is
		// opened.
		Context context = getContext();
		if (context == null)
			return;
		
		Fragment fragment = null;
		String breadCrumbTitle = null;
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// itemType.toString() is both the fragment tag and the back-stack entry name used at
		// commit, which lets this lookup and popToFragment find the same screen.
		Fragment existing = fragmentManager.findFragmentByTag(itemType.toString());
		//If the fragment already exists, we just want to pop back to it instead of pushing it to the backstack twice.
		if (existing != null) {
			popToFragment(itemType.toString());
		}
		else {
			//Start at beginning of back stack; ad settings only opens a dialog over the current screen
			while( itemType != BrowseSection.AD_SETTINGS && fragmentManager.getBackStackEntryCount() > 0 )
				fragmentManager.popBackStackImmediate();

			// For AD_SETTINGS, and for any section with no case here, fragment stays null, so no
			// transaction is committed.
			switch(itemType) {
			case CHANNELS:
				fragment = new ChannelsListFragment();
				breadCrumbTitle = "Channels";
				break;
			case GAMES:
				fragment = new GamesListFragment();
				breadCrumbTitle = "Games";
				break;
			case FOLLOWING:
				fragment = new FollowingViewPagerFragment();
				breadCrumbTitle = "Following";
				break;
			case SEARCH:
				fragment = new SearchFragment();
				breadCrumbTitle = "Search";
				break;
			case AD_SETTINGS:
				AdSettingsDialog dialog = new AdSettingsDialog(context);
				dialog.show();
				breadCrumbTitle = "";
				break;
			}
	
			if (fragment != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// replace puts the fragment into landing_layout. addToBackStack names the entry
				// with the section tag so a later click can pop back to it.
				transaction
				.replace(R.id.landing_layout, fragment, itemType.toString())
				.setBreadCrumbTitle(breadCrumbTitle)
				.addToBackStack(itemType.toString())
				.commit();
			}
		}
		
	}
	
	/**
	 * Read only in getView, so the change shows on the next bind.
	 */
	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

}
