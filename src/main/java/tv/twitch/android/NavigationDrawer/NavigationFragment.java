/*
 * Fills the navigation drawer list and keeps it in step with login state and loaded data. The list
 * starts with fixed browse entries and two headers. Featured channels and top games arrive later
 * through loader callbacks and are inserted right after their header; login adds a user row at the
 * top and a Following entry, and logout removes them. selectedPosition marks the checked row, and
 * every insert or removal shifts it so the same item stays checked. onAttach must run before
 * onCreateView because it creates the item list and adapter; onResume re-reads login state each
 * time, and onDetach drops the account listeners.
 */
package tv.twitch.android.NavigationDrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.core.AdapterItem;
import tv.twitch.android.adapters.navigation.BrowseAdapterItem;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.adapters.navigation.HeaderAdapterItem;
import tv.twitch.android.adapters.navigation.LoggedInUserAdapterItem;
import tv.twitch.android.adapters.navigation.NavigationChannelAdapterItem;
import tv.twitch.android.adapters.navigation.NavigationGameAdapterItem;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.FeaturedStreamsListener;
import tv.twitch.android.api.FollowedChannelsListener;
import tv.twitch.android.api.TopGamesListener;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.util.AccountLoginListener;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class NavigationFragment extends ListFragment implements TopGamesListener, FollowedChannelsListener, FeaturedStreamsListener, AccountLoginListener, AccountLogoutListener {
   private LoggedInUserAdapterItem userItem;
   private HeaderAdapterItem gamesSplitter;
   private HeaderAdapterItem channelsSplitter;
   private HeaderAdapterItem browseSplitter;
   private BrowseAdapterItem followingEntry;
   private BrowseAdapterItem gamesEntry;
   private BrowseAdapterItem channelsEntry;
   private BrowseAdapterItem searchEntry;
   private LinearLayout loginContainer;
   private LinearLayout broadcastContainer;
   private GridAdapter adapter;
   /**
    * The same list is passed to the adapter, so each method that changes it follows up with
    * notifyDataSetChanged.
    */
   private List items;
   private boolean broadcastEnabled;
   /**
    * Index of the checked row in items, -1 while none is chosen.
    */
   private int selectedPosition;
   AccountManager sessionManager;

   public NavigationFragment() {
      this.broadcastEnabled = false;
      this.selectedPosition = -1;
   }

   private void insertItems(int position, List items) {
      this.items.addAll(position, items);
      // Rows at or after the insertion point move down by the inserted count, so the checked index
      // follows its item. With Search checked at 3, inserting the user row at 0 makes it 4, while
      // inserting six games after the games header, at 5, leaves it at 3.
      if(this.selectedPosition >= position) {
         this.selectedPosition += items.size();
         // getListView needs the fragment's view, which exists once onCreateView has run.
         this.getListView().setItemChecked(this.selectedPosition, true);
      }

   }

   private void insertItem(int position, AdapterItem item) {
      // One item is wrapped in a list so it goes through the same index shifting as a batch.
      LinkedList singleItem = new LinkedList();
      singleItem.add(item);
      this.insertItems(position, singleItem);
   }

   private void setupClickListeners(Activity activity) {
      // The containers are looked up in initViews, so this must run after it.
      this.loginContainer.findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this, activity));
      this.loginContainer.findViewById(R.id.signup_button).setOnClickListener(new SignupClickListener(this, activity));
      this.broadcastContainer.findViewById(R.id.broadcast_button).setOnClickListener(new BroadcastClickListener(this, activity));
   }

   private void initViews(Activity activity, View view) {
      this.loginContainer = (LinearLayout)view.findViewById(R.id.navigation_login);
      this.loginContainer.setVisibility(View.GONE);
      this.broadcastContainer = (LinearLayout)view.findViewById(R.id.start_broadcast);
      this.broadcastContainer.setVisibility(View.GONE);
      this.followingEntry = new BrowseAdapterItem(activity, BrowseSection.FOLLOWING);
      this.gamesEntry = new BrowseAdapterItem(activity, BrowseSection.GAMES);
      this.channelsEntry = new BrowseAdapterItem(activity, BrowseSection.CHANNELS);
      this.searchEntry = new BrowseAdapterItem(activity, BrowseSection.SEARCH);
      this.browseSplitter = new HeaderAdapterItem(activity, this.getString(R.string.landing_browse_splitter_label));
      this.gamesSplitter = new HeaderAdapterItem(activity, this.getString(R.string.landing_featured_games_splitter_label));
      this.channelsSplitter = new HeaderAdapterItem(activity, this.getString(R.string.landing_featured_channels_splitter_label));
      // Clearing first means a recreated view rebuilds the fixed rows instead of adding a second
      // set; the user and Following rows come back on the next refreshLoginState.
      this.items.clear();
      this.items.add(this.browseSplitter);
      this.items.add(this.gamesEntry);
      this.items.add(this.channelsEntry);
      this.items.add(this.searchEntry);
      this.items.add(this.gamesSplitter);
      // The resulting order is browse header, Games, Channels, Search, games header, channels
      // header; Following stays absent until login.
      this.items.add(this.channelsSplitter);
   }

   private void removeItem(AdapterItem item) {
      if(this.items.contains(item)) {
         int index = this.items.indexOf(item);
         this.items.remove(index);
         // Only rows after the removed one move up; for example, removing the user row at 0 while
         // Search is checked at 4 makes it 3.
         if(this.selectedPosition > 0 && this.selectedPosition > index) {
            --this.selectedPosition;
            this.getListView().setItemChecked(this.selectedPosition, true);
         }
      }

   }

   /**
    * Does nothing without an attached activity, so callbacks arriving after detach leave the list
    * alone.
    */
   public void refreshLoginState() {
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         if(this.sessionManager.isLoggedIn()) {
            if(!this.items.contains(this.followingEntry)) {
               // Following goes right after Channels: in the fixed list Channels is at 2, so
               // Following takes 3 and Search moves to 4, before the user row is added at 0.
               this.insertItem(1 + this.items.indexOf(this.channelsEntry), this.followingEntry);
            }

            if(!this.items.contains(this.userItem)) {
               // A new user row is built from the account's name, display name and logo on each
               // login, since logout removes the old one.
               UserModel model = new UserModel(this.sessionManager.getUsername(), this.sessionManager.getDisplayName(), this.sessionManager.getLogoUrl());
               this.userItem = new LoggedInUserAdapterItem(activity, model);
               this.insertItem(0, this.userItem);
            }

            // The broadcast button shows only when broadcasting is enabled in the app config.
            if(broadcastEnabled) {
               this.broadcastContainer.setVisibility(View.VISIBLE);
            }

            this.loginContainer.setVisibility(View.GONE);
            // Fetched on every refresh while logged in; onFollowedChannelsLoaded uses only the
            // total, which becomes the Following count.
            ChannelLoader.getInstance(this.getActivity()).fetchFollowedChannels(this.sessionManager, 0, 0, this);
         } else {
            if(this.items.contains(this.followingEntry)) {
               this.removeItem(this.followingEntry);
            }

            // userItem keeps its last value after logout; removeItem does nothing when it is no
            // longer in the list.
            if(this.userItem != null) {
               this.removeItem(this.userItem);
            }

            this.loginContainer.setVisibility(View.VISIBLE);
            this.broadcastContainer.setVisibility(View.GONE);
            // Hides the count so it stays hidden until a new load sets it again.
            this.followingEntry.setShowCount(false);
         }

         // One notify covers both branches, after all rows have been added or removed.
         this.adapter.notifyDataSetChanged();
      }
   }

   public void setFollowingCount(int count) {
      this.followingEntry.setShowCount(true);
      this.followingEntry.setCount(count);
      this.adapter.notifyDataSetChanged();
   }

   public void onTopGamesLoaded(List games) {
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         ArrayList gameItems = new ArrayList();
         Iterator iterator = games.iterator();

         while(iterator.hasNext()) {
            gameItems.add(new NavigationGameAdapterItem(activity, (GameModel)iterator.next()));
         }

         // Games go right after the games header, in the order the loader gives them, and push the
         // channels header down by their count.
         this.insertItems(1 + this.items.indexOf(this.gamesSplitter), gameItems);
         this.adapter.notifyDataSetChanged();
      }

   }

   public void onFollowedChannelsLoaded(List channels, int total) {
      this.setFollowingCount(total);
   }

   public void selectCategory(BrowseSection category) {
      BrowseAdapterItem entry = null;
      switch (category) {
         case CHANNELS:
            entry = this.channelsEntry;
            break;
         case GAMES:
            entry = this.gamesEntry;
            break;
         case SEARCH:
            entry = this.searchEntry;
            break;
         case FOLLOWING:
            entry = this.followingEntry;
            break;
      }
      // entry stays null only for a section outside these four cases. If the entry isn't in the
      // list, as with Following while logged out, indexOf gives -1 and selectedPosition becomes
      // -1.
      if(entry != null) {
         this.selectedPosition = this.items.indexOf(entry);
         this.getListView().setItemChecked(this.selectedPosition, true);
      }
   }

   /**
    * Load failures are ignored, leaving the matching header with no rows below it.
    */
   public void onTopGamesError(ApiError error) {
   }

   public void onFeaturedStreamsLoaded(List streams) {
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         ArrayList channelItems = new ArrayList();
         Iterator iterator = streams.iterator();

         while(iterator.hasNext()) {
            channelItems.add(new NavigationChannelAdapterItem(activity, ((StreamModel)iterator.next()).getChannel()));
         }

         // Each featured stream contributes its channel, inserted straight after the channels
         // header.
         this.insertItems(1 + this.items.indexOf(this.channelsSplitter), channelItems);
         this.adapter.notifyDataSetChanged();
      }

   }

   public void onFollowedChannelsError(ApiError error) {
   }

   public void onFeaturedStreamsError(ApiError error) {
   }

   public void onAccountLogin() {
      this.refreshLoginState();
   }

   public void onAccountLoginError() {
      // Only a toast is shown; the list is left as it was.
      Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
   }

   public void onAccountLogout() {
      Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
      this.refreshLoginState();
   }

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The account manager is kept for the fragment's lifetime, and its listeners are removed
      // again in onDetach.
      this.sessionManager = AccountManager.getInstance(activity);
      this.sessionManager.addLoginListener(this);
      this.sessionManager.addLogoutListener(this);
      this.items = new ArrayList();
      // The list and adapter are built here rather than in onCreateView, so they outlive a view
      // rebuild; initViews then refills the list.
      this.adapter = new GridAdapter(activity, this.items);
      // refreshLoginState uses the broadcast flag to show the broadcast button.
      this.broadcastEnabled = ((TwitchApplication)this.getActivity()
         .getApplication()).getAppConfig()
         .isBroadcastEnabled();
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FragmentActivity activity = this.getActivity();
      View view = inflater.inflate(R.layout.navigation_drawer, container, false);
      this.initViews(activity, view);
      this.setupClickListeners(activity);
      this.setListAdapter(this.adapter);
      // Each callback inserts at its own header's current index, so the order in which the two
      // loads finish does not matter.
      ChannelLoader.getInstance(activity).fetchFeaturedStreams(6, 0, this);
      ChannelLoader.getInstance(activity).fetchTopGames(6, 0, this);
      return view;
   }

   public void onDetach() {
      this.sessionManager.removeLoginListener(this);
      this.sessionManager.removeLogoutListener(this);
      super.onDetach();
   }

   public void onListItemClick(ListView listView, View v, int position, long id) {
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         ((AdapterItem)this.adapter.getItem(position)).onItemClick("main");
         // On tablets the user entry does not take over the checked row
         if(DeviceDetector.getDeviceType(activity) == DeviceType.Tablet && this.items.get(position) == this.userItem) {
            // Restores the check to the row chosen before, so tapping the user row on a tablet
            // leaves the previous section highlighted.
            this.getListView().setItemChecked(this.selectedPosition, true);
         } else {
            // Any other click, or any click on a non-tablet device, makes the clicked row the new
            // checked row.
            this.selectedPosition = position;
         }
      }

   }

   public void onResume() {
      super.onResume();
      // Login may have changed while the fragment was paused, so the rows and buttons are rebuilt
      // from the account state on every resume.
      this.refreshLoginState();
   }
}
