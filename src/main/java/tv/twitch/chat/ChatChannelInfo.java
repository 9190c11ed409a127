package tv.twitch.chat;

import java.util.HashSet;

public class ChatChannelInfo {

	/// Name of the channel.
	public String name;
	/// Reasons why the local user is restricted in the channel.
	public HashSet localUserRestriction;
	
	/// Slow mode timeout.
	public int slowModeTimeout;
	/// When set to true, only subscribers may chat in the channel.
	public boolean subscribersOnly;
	/// When set to true, slow mode is enabled.
	public boolean slowMode;

	public ChatChannelInfo copy() {
		ChatChannelInfo copy = new ChatChannelInfo();
		copy.name = name;
		// The restriction set is shared, not copied, so changing it through either object changes
		// both.
		copy.localUserRestriction = localUserRestriction;
		copy.slowModeTimeout = slowModeTimeout;
		copy.subscribersOnly = subscribersOnly;
		copy.slowMode = slowMode;
		
		return copy;
	}
	
};
