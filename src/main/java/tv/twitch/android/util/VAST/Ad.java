package tv.twitch.android.util.VAST;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.twitch.android.service.VideoAdsService;
import tv.twitch.android.service.receivers.VideoAdsReceiver;
import tv.twitch.android.util.VideoAds.VASTAdState;

/**
 * One Ad element of a VAST response. An inline ad is ready once parsed with a creative; a wrapper
 * loads the ad its VASTAdTagURI names, keeps its own impressions and tracking URLs and takes that
 * ad's content.
 */
public class Ad {

	public enum AdType {
		INLINE,
		WRAPPER
	}

	private String version;
	private String id;
	private AdType type;
	private String system;
	private String title;
	private String description;
	private String error;
	private String tagUri;
	private List creatives = new ArrayList();
	private List impressions = new ArrayList();
	private VASTAdState state = VASTAdState.NOT_READY;

	public Ad(String version) {
		this.version = version;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setType(AdType type) {
		this.type = type;
	}

	public AdType getType() {
		return type;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setTagUri(String tagUri) {
		this.tagUri = tagUri;
	}

	public String getTagUri() {
		return tagUri;
	}

	public void addCreative(Creative creative) {
		creatives.add(creative);
	}

	public List getCreatives() {
		return creatives;
	}

	public void addImpression(String url) {
		impressions.add(url);
	}

	public List getImpressions() {
		return impressions;
	}

	public VASTAdState getState() {
		return state;
	}

	/**
	 * Called when the parser closes the Ad element: an inline ad with a creative is ready, a
	 * wrapper with an ad tag still has to load, anything else is an error.
	 */
	public void finish() {
		if (type == AdType.INLINE && !creatives.isEmpty()) {
			state = VASTAdState.READY;
		} else if (type == AdType.WRAPPER && tagUri != null) {
			state = VASTAdState.NOT_READY;
		} else {
			state = VASTAdState.ERROR;
		}
	}

	/**
	 * Follows the wrapper's ad tag one level. The first ad of the answer lends this one its type,
	 * tag, texts and creatives; this wrapper's impressions and tracking URLs are kept with them. A
	 * failed or empty answer hits the wrapper's error URL and ends in ERROR.
	 */
	public void load(final Context context, final Listener listener) {
		if (tagUri == null) {
			state = VASTAdState.ERROR;
			listener.onAdReceived(this);
			return;
		}
		String url = tagUri;
		tagUri = null;
		VideoAdsService.requestAd(url, context, new VideoAdsReceiver.Listener() {
			@Override
			public void onAdsLoaded(List ads) {
				if (ads.isEmpty()) {
					onError();
					return;
				}
				wrap((Ad) ads.get(0));
				listener.onAdReceived(Ad.this);
			}

			@Override
			public void onError() {
				if (error != null) {
					VideoAdsService.preloadAd(error, context);
				}
				state = VASTAdState.ERROR;
				listener.onAdReceived(Ad.this);
			}
		});
	}

	private void wrap(Ad inner) {
		List wrapperCreatives = creatives;
		type = inner.type;
		tagUri = inner.tagUri;
		system = inner.system;
		title = inner.title;
		description = inner.description;
		if (inner.error != null) {
			error = inner.error;
		}
		impressions.addAll(inner.impressions);
		creatives = inner.creatives;
		// The wrapper's linear tracking goes with the linear creative it wraps.
		for (Iterator i = wrapperCreatives.iterator(); i.hasNext();) {
			Creative wrapperCreative = (Creative) i.next();
			for (Iterator c = creatives.iterator(); c.hasNext();) {
				Creative creative = (Creative) c.next();
				if (creative.getType() == wrapperCreative.getType()) {
					for (Iterator e = wrapperCreative.getTrackingEvents().entrySet().iterator(); e.hasNext();) {
						Map.Entry entry = (Map.Entry) e.next();
						for (Object trackingUrl : (List) entry.getValue()) {
							creative.addTrackingUrl((String) entry.getKey(), (String) trackingUrl);
						}
					}
					if (creative instanceof LinearCreative) {
						((LinearCreative) creative).getClickTrackings().addAll(((LinearCreative) wrapperCreative).getClickTrackings());
					}
					break;
				}
			}
		}
		state = inner.state;
	}

	/**
	 * Told when an ad that was loading (a wrapper following its ad tag) has settled: ready, still
	 * wrapped one level deeper, or failed.
	 */
	public interface Listener {
		void onAdReceived(Ad ad);
	}
}
