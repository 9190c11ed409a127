package tv.twitch.android.util;

/**
 * Parameters of one ad break, shared by the manager and the FAN runnables.
 */
public class VideoAds$VideoAdRequestInfo {
	final VideoAds owner;
	public String channel;
	public String title;
	public VideoAds$VASTAdPosition position;
	public int duration;
	public String metaKey;
	
	public VideoAds$VideoAdRequestInfo(VideoAds owner, String channel, String title, VideoAds$VASTAdPosition position, int duration, String metaKey) {
		this.owner = owner;
		this.channel = channel;
		this.title = title;
		this.position = position;
		this.duration = duration;
		this.metaKey = metaKey;
	}
	
	/**
	 * Rounds down to a multiple of 30, e.g. 95 gives 90.
	 */
	public int getRoundedDuration() {
		return ((int)(duration / 30)) * 30;
	}
	
	/**
	 * "My Stream!" becomes "my_stream_"; runs of other characters collapse to one underscore.
	 */
	public String getTitleSlug() {
		return (title != null) ? title.toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
	}
}
