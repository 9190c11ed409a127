/*
 * Image button that toggles the landing screen's end drawer. setup gives it a transparent
 * background, the info selector image and a click listener, and the listener reads the activity
 * stored by setActivity.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;

import tv.twitch.android.apps.LandingActivity;

import tv.twitch.android.viewer.R;

public class ChannelInfoButtonWidget extends ImageButton {	
	Activity mActivity;
	
	public ChannelInfoButtonWidget(Context context) {
		super(context);
		setup();
	}

	public ChannelInfoButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ChannelInfoButtonWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	/**
	 * All three constructors run this, so buttons created from XML and from code look and behave
	 * the same.
	 */
	private void setup() {
		setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		setImageResource(R.drawable.info_button_selector);
		setOnClickListener(new InfoButtonClickListener(this));	
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens the channel's profile drawer (the landing screen's end drawer), or closes it when it
	 * is open.
	 */
	static class InfoButtonClickListener implements View.OnClickListener {
		/**
		 * Holds the widget rather than the activity, so a later setActivity call is picked up on
		 * the next click.
		 */
		private final ChannelInfoButtonWidget widget;

		InfoButtonClickListener(ChannelInfoButtonWidget widget) {
			this.widget = widget;
		}

		@Override
		public void onClick(View v) {
			// Until setActivity has been given a LandingActivity, clicks do nothing.
			if (widget.mActivity instanceof LandingActivity) {
				DrawerLayout drawer = ((LandingActivity) widget.mActivity).getDrawerLayout();
				if (drawer.isDrawerOpen(GravityCompat.END)) {
					drawer.closeDrawer(GravityCompat.END);
				} else {
					drawer.openDrawer(GravityCompat.END);
				}
			}
		}
	}
}
