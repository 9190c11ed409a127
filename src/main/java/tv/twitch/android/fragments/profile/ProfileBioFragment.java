/*
 * Displays a profile's viewer count, follow count and bio. Callers push the counts in, and they
 * are formatted with the default locale's number grouping. The bio arrives asynchronously from
 * ChannelLoader, with this fragment as the listener.
 */
package tv.twitch.android.fragments.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;

import tv.twitch.android.Models.UserModel;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.loaders.UserLoadListener;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.viewer.R;

public class ProfileBioFragment extends TwitchFragment implements UserLoadListener  {

	/**
	 * Shared by all instances. For example, 12345 shows as 12,345 in an English locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	
	private TextView viewersCountView;
	private TextView followCountView;
	private TextView bioView;
	private String login = null;
	

	public ProfileBioFragment() {
		
	}
	
	/**
	 * onCreateView must have run first, because viewersCountView is null before then.
	 */
	public void setViewersCount(int viewersCount) {
		viewersCountView.setText(numberFormat.format(viewersCount));
	}

	public void loadProfile(String login) {
		FragmentActivity activity = getActivity();
		// The fetch is skipped when the same login was already requested. login is recorded before
		// any response arrives, so a failed request is not repeated for that login.
		if (activity != null &&
				(this.login == null || !this.login.equals(login))) {
			this.login = login;
			ChannelLoader.getInstance(activity).fetchUser(AccountManager.getInstance(getActivity()), login, this);
		}
	}

	@Override
	public void onUserLoaded(UserModel userModel) {
		// A null bio leaves the previous text in place.
		if (userModel.getBio() != null) {
			bioView.setText(userModel.getBio());
		}
	}

	public void setFollowCount(int following) {
		followCountView.setText(numberFormat.format(following));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.profile_bio_fragment, container,false);
		
		viewersCountView = (TextView) v.findViewById(R.id.viewers_count);
		followCountView = (TextView) v.findViewById(R.id.follow_count);
		bioView = (TextView) v.findViewById(R.id.profile_bio);
		
		return v;
	}

	/**
	 * Failures are ignored, and the bio view keeps its current text.
	 */
	@Override
	public void onRequestFailed() {
		
	}
}
