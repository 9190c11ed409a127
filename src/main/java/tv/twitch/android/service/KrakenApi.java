package tv.twitch.android.service;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import tv.twitch.android.Models.PersonModel;
import tv.twitch.android.util.AppSettingsManager$FollowingSortMethod;
import tv.twitch.android.util.TwitchAccountManager;

/**
 * Builds Kraken and legacy "api" endpoint URLs on one host and hands each one to a request object
 * that sends it.
 */
public class KrakenApi {
	private static final String API_HOST = "api.twitch.tv";

	private static volatile KrakenApi instance = null;
	
	private Context context = null;
	
	public KrakenApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Double-checked lazy singleton; the volatile field makes the unsynchronized first read see a
	 * fully built instance.
	 */
	public static KrakenApi getInstance(Context context) {
		if (instance == null) {
			synchronized(KrakenApi.class) {
				if (instance == null) {
					// Holds the application context so the singleton never keeps a short-lived
					// Activity alive.
					instance = new KrakenApi(context.getApplicationContext());
				}
			}	
		}
		
		return instance;
	}
	
	public void getFeaturedStreams(int limit, int offset, KrakenApi$FeaturedStreamsListRequestListener listener) {
		// Every stream listing asks for HLS with the same AVC profile and level, so lists stay
		// consistent across screens.
		String url = String.format(
				"https://%s/kraken/streams/featured?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1",
				API_HOST, limit, offset);
		new FeaturedStreamsRequest(this, context, url, listener).send();
	}

	public void getFeaturedGames(int limit, int offset, KrakenApi$GamesListRequestListener listener) {
		String url = String.format("https://%s/kraken/games/featured?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1&platform=%s",
				API_HOST, limit, offset, "android");
		new GamesRequest(this, context, url, listener).send();
	}
	
	public void getStreams(int limit, int offset, KrakenApi$StreamsListRequestListener listener) { 
		String url = String.format("https://%s/kraken/streams?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1", API_HOST,
				limit, offset);
		new StreamsRequest(this, context, url, listener).send();
	}

	public void getTopGames( int limit, int offset
    								, KrakenApi$TopGamesListRequestListener listener) {
		String url = String.format("https://%s/kraken/games/top?limit="
				+ "%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1", API_HOST, limit, offset);
		new TopGamesRequest(this, context, url, listener).send();
									
	}
	/**
	 * Only the query is URL-encoded; any exception is printed and the listener is never called.
	 */
	public void searchChannels(String query, int limit, int offset
			, KrakenApi$PeopleListRequestListener listener) {
		try {
			String url = String.format("https://%s/kraken/search/channels?query=%s&offset=%d&limit=%d", 
					API_HOST, URLEncoder.encode(query,"UTF-8"), offset, limit);
			new ChannelSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	
	/**
	 * As in searchChannels, a failure here leaves the listener with no callback at all.
	 */
	public void searchStreams(String query, int limit, int offset,KrakenApi$SearchStreamsListRequestListener listener) {
		try {	 
			String url = String.format("https://%s/kraken/search/streams?query=%s&offset=%d&limit=%d&avc_profile=High&avc_level=4.1&max_height=1080", 
					API_HOST, URLEncoder.encode(query,"UTF-8"), offset, limit);
			new StreamSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Game names are URL-encoded because they often contain spaces and punctuation.
	 */
	public void getStreamsByGame(String game, int limit, int offset, 
			KrakenApi$StreamsListRequestListener listener) {
		try {
			String url = String.format("https://%s/kraken/streams?limit=%d&game=%s&hls=true&offset=%d&avc_profile=High&avc_level=4.1",
					API_HOST, limit, URLEncoder.encode(game,"UTF-8"), offset);
			new StreamsByGameRequest(this, context, url, listener).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Values are put into the query string exactly as given, without encoding.
	 */
	public void requestAccessToken(String code, String clientId,
			String clientSecret, String redirectURI,
			KrakenApi$RefreshTokenRequestListener listener) {
		String url = String.format("https://%s/kraken/oauth2/token?client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=%s&code=%s"
				, API_HOST, clientId, clientSecret, redirectURI, code);
		new RefreshTokenRequest(this, context, url, listener, clientId, clientSecret, redirectURI, code).send();
	}
	
	/**
	 * Here an encoding failure is reported through onError2 rather than swallowed.
	 */
	public void isFollowingGame(String gameName, final String userName, KrakenApi$IsFollowingGameRequestListener listener) {
		try {
			String url = String.format("https://%s/api/users/%s/follows/games/isFollowing?name=%s", 
					API_HOST,userName, URLEncoder.encode(gameName,"UTF-8"));
			new IsFollowingGameRequest(this, context, url, listener, gameName, userName).send();
		} catch (UnsupportedEncodingException e) {
			listener.onError2(gameName, userName, KrakenApi$ErrorType.UnknownError );
		}
	}
	
	public void isFollowingChannel(String channelName, String userId, 
			KrakenApi$IsFollowingRequestListener listener) {
		// Channel and user are inserted unencoded as path segments.
		String url = String.format("https://%s/kraken/users/%s/follows/channels/%s", API_HOST, userId, channelName);
		new IsFollowingChannelRequest(this, context, url, listener, channelName, userId).send();
	}
	
	public void getBadges(String channelName, KrakenApi$BadgesRequestListener listener) {
		String url = String.format("https://%s/kraken/chat/%s/badges", API_HOST, channelName);
		new BadgesRequest(this, context, url, listener).send();
	}

	public void getChannelPrivateMeta(String channelName, 
			KrakenApi$ChannelPrivateMetaRequestListener listener) {
		String url = String.format("https://%s/api/channels/%s", API_HOST , channelName);
		new ChannelPrivateMetaRequest(this, context, url, listener).send();
	}

	public void getChannel(String channelName, KrakenApi$ChannelRequestListener listener) {
		String url = String.format("https://%s/kraken/channels/%s", API_HOST , channelName);
		new ChannelRequest(this, context, url, listener).send();		
	}
	
	public void getChatProperties(String channelName, 
			KrakenApi$ChatPropertiesRequestListener listener) {
		String url = String.format("https://%s/api/channels/%s/chat_properties", API_HOST , channelName);
		new ChatPropertiesRequest(this, context, url, listener).send();
	}

	public void getProfilePanels(String userName,
			KrakenApi$ProfilePanelsRequestListener listener) {
		String url = String.format("https://%s/api/channels/%s/panels", API_HOST , userName);
		new ProfilePanelsRequest(this, context, url, listener).send();
	}
	
	public void refreshToken(String code, KrakenApi$RefreshTokenRequestListener listener) {
		String url = String.format("https://%s/kraken/oauth2/token", API_HOST);
		new RefreshTokenByCodeRequest(this, context, url, listener, code).send();
	}
	
	/**
	 * The type=suggest search returns no paging parameters, so there is no limit or offset.
	 */
	public void searchGames(String query, KrakenApi$SearchGamesListRequestListener listener) {
		try {
			String url = String.format("https://%s/kraken/search/games?query=%s&type=suggest&avc_profile=High&avc_level=4.1", 
					API_HOST, URLEncoder.encode(query,"UTF-8"));
			new GameSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public void getChannelViewer(String channelName, 
			TwitchAccountManager accoutManager, KrakenApi$ChannelViewerRequestListener listener) {
		String url = String.format("https://%s/api/channels/%s/viewer", API_HOST , channelName);
		new ChannelViewerRequest(this, context, url, accoutManager, listener).send();
	}
	
	public void getStreamManifest(String channelName, 
									TwitchAccountManager accoutManager, 
									KrakenApi$ManifestRequestListener listener) {
		String url = String.format("https://%s/api/channels/%s/access_token", API_HOST , channelName);
		new ManifestRequest(this, context, url, accoutManager, channelName, listener).send();
	}
	
	
	/**
	 * The live flag picks a different endpoint, and is also passed to the request so it can tell
	 * the two results apart.
	 */
	public void getFollowedGames(String userName,  boolean live, int offset,
			int limit, KrakenApi$FollowedGamesListRequestListener listener) {
		String url = live 
				? String.format("https://%s/api/users/%s/follows/games/live?offset=%d&limit=%d", API_HOST, userName, offset, limit)
				: String.format("https://%s/api/users/%s/follows/games?offset=%d&limit=%d", API_HOST, userName, offset, limit);
		new FollowedGamesRequest(this, context, url, live, listener).send();
	}
	
	/**
	 * Joins the channel names with commas, e.g. "a,b,c"; an empty list yields "channel=" with no
	 * names.
	 */
	public void getStreamsForChannels(List people,
			KrakenApi$StreamsMapRequestListener listener, String offlineUserName) {
		StringBuilder sb = new StringBuilder();
		for (final Iterator<PersonModel> it = people.iterator(); it.hasNext();) {
			PersonModel person = it.next();
			if ( sb.length() > 0 ) {
				sb.append(",");
			}
			sb.append(person.getName());
		}
		String url = String.format("https://%s/kraken/streams?channel=%s&hls=true&avc_profile=High&avc_level=4.1", API_HOST, sb.toString());
		new StreamsMapRequest(this, context, url, listener, offlineUserName).send();
	}
	
	public void getEmoticons(KrakenApi$EmoticonListRequestListener listener) {
		String url = String.format("https://%s/kraken/chat/emoticons", API_HOST);
		new EmoticonListRequest(this, context, url, listener).send();
	}
	
	public void getMobileConfig(KrakenApi$MobileConfigRequestListener listener) {
		String url = String.format("https://%s/api/mobile/configuration", API_HOST);
		new MobileConfigRequest(this, context, url, listener).send();
	}
	
	public void getFollowedStreams(TwitchAccountManager accountManager,
			int offset, int limit, KrakenApi$FollowedStreamsListRequestListener listener) {
		String url = String.format("https://%s/kraken/streams/followed?offset=%d&limit=%d&hls=true&avc_profile=High&avc_level=4.1",
				API_HOST, offset, limit);
		new FollowedStreamsRequest(this, context, url, accountManager, listener).send();
	}
	
	/**
	 * The path uses the account manager's user name, while the userName argument is only passed
	 * back to the listener.
	 */
	public void setFollowingGame(TwitchAccountManager accountManager, String userName, String gameName, boolean setFollow,
			KrakenApi$SetFollowingGameRequestListener listener) {
		try {
			String url = setFollow ? String.format("https://%s/api/users/%s/follows/games/follow?name=%s", 
								API_HOST,accountManager.getUserName(), URLEncoder.encode(gameName,"UTF-8"))
									: String.format("https://%s/api/users/%s/follows/games/unfollow?name=%s", 
    													API_HOST,accountManager.getUserName(), URLEncoder.encode(gameName,"UTF-8"));
			new SetFollowingGameRequest(this, context, url, accountManager, setFollow, listener, gameName, userName).send();
		} catch (UnsupportedEncodingException e) {
			listener.onError(gameName, userName, setFollow, KrakenApi$ErrorType.UnknownError );
		} 
	}
	
	public void setFollowingChannel(TwitchAccountManager accountManager,
			String userId, String channelName, boolean setFollow,
			KrakenApi$SetFollowingRequestListener listener) {
		String url = String.format("https://%s/kraken/users/%s/follows/channels/%s", API_HOST, userId,channelName);
		new SetFollowingChannelRequest(this, context,url, accountManager, setFollow, listener, channelName, userId).send();
	}
	
	public void getUser(TwitchAccountManager accountManager, String userName, KrakenApi$UserRequestListener listener) {
		String url = String.format("https://%s/kraken/users/%s", API_HOST, userName);
		new UserRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getFollowedChannels(TwitchAccountManager accountManager, String userName, AppSettingsManager$FollowingSortMethod sortMethod,
			int offset, int limit, KrakenApi$FollowedChannelsListRequestListener listener) {
		// Only ALPHABETICALLY sorts ascending; every other method sorts descending.
		String direction = sortMethod == AppSettingsManager$FollowingSortMethod.ALPHABETICALLY ? "asc" : "desc";
		// sortby takes the enum's toString() value, so renaming a constant changes the query.
		String url = String.format("https://%s/api/users/%s/follows/channels?offset=%d&limit=%d&sortby=%s&direction=%s",
				API_HOST, userName, offset, limit, sortMethod.toString(), direction);
		new FollowedChannelsRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getTurboCode(TwitchAccountManager accountManager, KrakenApi$TurboCodeRequestListener listener) {
		String url = String.format("https://%s/api/user", API_HOST);
		new TurboCodeRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getCurrentUser(TwitchAccountManager accountManager, KrakenApi$UserRequestListener listener) {
		String url = String.format("https://%s/kraken/user", API_HOST);
		new CurrentUserRequest(this, context, url, accountManager, listener).send();
	}
}
