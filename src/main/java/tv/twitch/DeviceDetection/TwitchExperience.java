/*
 * Chooses the navigation implementation from the detected experience: TenFoot gets TVNavigation,
 * while Phone and Tablet share PhoneAndTabletNavigation.
 */
package tv.twitch.DeviceDetection;

import android.content.Context;

import tv.twitch.Navigation.PhoneAndTabletNavigation;
import tv.twitch.Navigation.TVNavigation;
import tv.twitch.Navigation.TwitchNavigation;

public class TwitchExperience { 
	
	public static TwitchNavigation createNavigation(Context context) {
		Experience.SupportedExperiences experience = Experience.detectExperience(context);
		
		// detectExperience only returns one of the three checked values, so this null is always
		// replaced.
		TwitchNavigation navigation = null;
		
		if (experience == Experience.SupportedExperiences.TenFoot) {
			navigation = new TVNavigation(context);
		}
		else if (experience == Experience.SupportedExperiences.Phone || experience == Experience.SupportedExperiences.Tablet){
			navigation = new PhoneAndTabletNavigation(context);
		} 
		
		return navigation;
	}
}
