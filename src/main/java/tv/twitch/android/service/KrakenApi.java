/*
 * Turns each public call into an HTTPS URL on API_HOST, wraps it in a request object together with
 * the caller's listener, and sends it; answers come back through that listener. JsonRequest and
 * JsonAuthRequest route a response body through answer, which parses it as a JSON object and calls
 * the subclass's onJson. Network failures, once KrakenRequest has stopped retrying, pass through
 * errorType to onFailure. Each request subclass then translates onJson and onFailure into its own
 * listener's callbacks, and shares the streams and games helpers for list parsing. The only shared
 * state is the context, set once and given to every request.
 */
package tv.twitch.android.service;

import android.content.Context;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.Models.ChannelViewerModel;
import tv.twitch.android.Models.ChatPropertiesModel;
import tv.twitch.android.Models.FollowedChannelModel;
import tv.twitch.android.Models.GameModel;
import tv.twitch.android.Models.ManifestModel;
import tv.twitch.android.Models.PersonModel;
import tv.twitch.android.Models.ProfilePanelModel;
import tv.twitch.android.Models.RefreshTokenModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.TopGameModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.chat.Badges;
import tv.twitch.android.Models.MutedSegmentModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.api.IgnoreUserListener;
import tv.twitch.android.api.MutedSegmentsListener;
import tv.twitch.android.api.VodListListener;
import tv.twitch.android.api.VodType;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.network.VodIdListener;
import tv.twitch.android.player.TwitchUrl;
import tv.twitch.android.util.SortOrder;
import tv.twitch.android.util.AccountManager;

public class KrakenApi {
	private static final String API_HOST = "api.twitch.tv";

	/**
	 * volatile lets a thread reading it outside the lock see a fully built instance; the second
	 * null check inside the lock stops two racing first callers from building two instances.
	 */
	private static volatile KrakenApi instance = null;
	
	/**
	 * Handed to every request; through getInstance it is the application context, so the
	 * long-lived singleton keeps no Activity.
	 */
	private Context context = null;
	
	/**
	 * Takes the context as given; only getInstance swaps in the application context.
	 */
	public KrakenApi(Context context) {
		this.context = context;
	}
	
	/**
	 * The argument is read only by the first call that finds no instance; later callers get that
	 * instance, and their context is ignored.
	 */
	public static KrakenApi getInstance(Context context) {
		if (instance == null) {
			synchronized(KrakenApi.class) {
				if (instance == null) {
					instance = new KrakenApi(context.getApplicationContext());
				}
			}	
		}
		
		return instance;
	}
	
	/**
	 * Only limit and offset vary, while hls, avc_profile and avc_level are fixed;
	 * FeaturedStreamsRequest then unwraps each featured item's stream object.
	 */
	public void getFeaturedStreams(int limit, int offset, KrakenApi$FeaturedStreamsListRequestListener listener) {
		String url = String.format(
				"https://%s/kraken/streams/featured?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1",
				API_HOST, limit, offset);
		new FeaturedStreamsRequest(this, context, url, listener).send();
	}

	/**
	 * The last %s is filled with the fixed platform android; GamesRequest unwraps each featured
	 * item's game object.
	 */
	public void getFeaturedGames(int limit, int offset, KrakenApi$GamesListRequestListener listener) {
		String url = String.format("https://%s/kraken/games/featured?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1&platform=%s",
				API_HOST, limit, offset, "android");
		new GamesRequest(this, context, url, listener).send();
	}
	
	/**
	 * Pages through live streams, e.g. limit 25 and offset 50 give limit=25&offset=50;
	 * StreamsRequest reads the items unwrapped, together with _total.
	 */
	public void getStreams(int limit, int offset, KrakenApi$StreamsListRequestListener listener) { 
		String url = String.format("https://%s/kraken/streams?limit=%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1", API_HOST,
				limit, offset);
		new StreamsRequest(this, context, url, listener).send();
	}

	/**
	 * TopGamesRequest passes each top entry whole to TopGameModel and hands on _total as the
	 * second callback argument.
	 */
	public void getTopGames( int limit, int offset
    								, KrakenApi$TopGamesListRequestListener listener) {
		String url = String.format("https://%s/kraken/games/top?limit="
				+ "%d&hls=true&offset=%d&avc_profile=High&avc_level=4.1", API_HOST, limit, offset);
		new TopGamesRequest(this, context, url, listener).send();
									
	}
	public void searchChannels(String query, int limit, int offset
			, KrakenApi$PeopleListRequestListener listener) {
		// The query is URL-encoded as UTF-8, so "a b" becomes a+b; any exception while building or
		// sending is printed and swallowed, and the listener then gets no callback.
		try {
			String url = String.format("https://%s/kraken/search/channels?query=%s&offset=%d&limit=%d", 
					API_HOST, URLEncoder.encode(query,"UTF-8"), offset, limit);
			new ChannelSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	
	public void searchStreams(String query, int limit, int offset,KrakenApi$SearchStreamsListRequestListener listener) {
		// Same encoding and catch-all as searchChannels, plus max_height=1080; the listener gets
		// back the query as passed in, not the encoded form.
		try {	 
			String url = String.format("https://%s/kraken/search/streams?query=%s&offset=%d&limit=%d&avc_profile=High&avc_level=4.1&max_height=1080", 
					API_HOST, URLEncoder.encode(query,"UTF-8"), offset, limit);
			new StreamSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public void getStreamsByGame(String game, int limit, int offset, 
			KrakenApi$StreamsListRequestListener listener) {
		try {
			// The format arguments run limit, game, offset to match the placeholders; only the
			// game is encoded.
			String url = String.format("https://%s/kraken/streams?limit=%d&game=%s&hls=true&offset=%d&avc_profile=High&avc_level=4.1",
					API_HOST, limit, URLEncoder.encode(game,"UTF-8"), offset);
			// StreamsByGameRequest parses exactly like StreamsRequest.
			new StreamsByGameRequest(this, context, url, listener).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void requestAccessToken(String code, String clientId,
			String clientSecret, String redirectURI,
			KrakenApi$RefreshTokenRequestListener listener) {
		// All five values go into the query without encoding, and the request is a POST;
		// RefreshTokenRequest hands the whole JSON answer to RefreshTokenModel.
		String url = String.format("https://%s/kraken/oauth2/token?client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=%s&code=%s"
				, API_HOST, clientId, clientSecret, redirectURI, code);
		new RefreshTokenRequest(this, context, url, listener, clientId, clientSecret, redirectURI, code).send();
	}
	
	/**
	 * Here an encoding failure is reported through onIsFollowingGameError rather than swallowed.
	 */
	public void isFollowingGame(String gameName, final String userName, KrakenApi$IsFollowingGameRequestListener listener) {
		try {
			// Only the game name is encoded; userName goes into the /api path as is. A successful
			// answer means true and a 404 means false (see IsFollowingGameRequest).
			String url = String.format("https://%s/api/users/%s/follows/games/isFollowing?name=%s", 
					API_HOST,userName, URLEncoder.encode(gameName,"UTF-8"));
			new IsFollowingGameRequest(this, context, url, listener, gameName, userName).send();
		} catch (UnsupportedEncodingException e) {
			listener.onIsFollowingGameError(gameName, userName, KrakenApi$ErrorType.UnknownError );
		}
	}
	
	public void isFollowingChannel(String channelName, String userName, 
			KrakenApi$IsFollowingRequestListener listener) {
		// Neither name is encoded; IsFollowingChannelRequest reads only the outcome, so the answer
		// body is never parsed.
		String url = String.format("https://%s/kraken/users/%s/follows/channels/%s", API_HOST, userName, channelName);
		new IsFollowingChannelRequest(this, context, url, listener, channelName, userName).send();
	}
	
	public void getBadges(String channelName, KrakenApi$BadgesRequestListener listener) {
		// Any failure reaches the listener as onEmpty, the same as a badge set with nothing in it.
		String url = String.format("https://%s/kraken/chat/%s/badges", API_HOST, channelName);
		new BadgesRequest(this, context, url, listener).send();
	}

	public void getChannelPrivateMeta(String channelName, 
			KrakenApi$ChannelPrivateMetaRequestListener listener) {
		// Uses an /api path, not /kraken; the whole answer object becomes a
		// ChannelPrivateMetaModel.
		String url = String.format("https://%s/api/channels/%s", API_HOST , channelName);
		new ChannelPrivateMetaRequest(this, context, url, listener).send();
	}

	public void getChannel(String channelName, KrakenApi$ChannelRequestListener listener) {
		// VideoRequest also calls this after loading a video, to add the channel the video belongs
		// to.
		String url = String.format("https://%s/kraken/channels/%s", API_HOST , channelName);
		new ChannelRequest(this, context, url, listener).send();		
	}
	
	public void getChatProperties(String channelName, 
			KrakenApi$ChatPropertiesRequestListener listener) {
		// Failures give onNoProperties, which carries no error kind.
		String url = String.format("https://%s/api/channels/%s/chat_properties", API_HOST , channelName);
		new ChatPropertiesRequest(this, context, url, listener).send();
	}

	public void getProfilePanels(String userName,
			KrakenApi$ProfilePanelsRequestListener listener) {
		// userName fills the channel slot of the path; the answer is a bare JSON array, so
		// ProfilePanelsRequest parses it itself instead of going through answer.
		String url = String.format("https://%s/api/channels/%s/panels", API_HOST , userName);
		new ProfilePanelsRequest(this, context, url, listener).send();
	}
	
	public void refreshToken(String code, KrakenApi$RefreshTokenRequestListener listener) {
		// No query string here: RefreshTokenByCodeRequest sends code as the refresh_token form
		// field of a POST.
		String url = String.format("https://%s/kraken/oauth2/token", API_HOST);
		new RefreshTokenByCodeRequest(this, context, url, listener, code).send();
	}
	
	public void searchGames(String query, KrakenApi$SearchGamesListRequestListener listener) {
		try {
			// Items of the games array are read with no wrapper, and any exception is swallowed as
			// in searchChannels.
			String url = String.format("https://%s/kraken/search/games?query=%s&type=suggest&avc_profile=High&avc_level=4.1", 
					API_HOST, URLEncoder.encode(query,"UTF-8"));
			new GameSearchRequest(this, context, url, listener, query).send();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public void getChannelViewer(String channelName, 
			AccountManager accountManager, KrakenApi$ChannelViewerRequestListener listener) {
		// Sent with the account's token through JsonAuthRequest; the whole answer becomes a
		// ChannelViewerModel.
		String url = String.format("https://%s/api/channels/%s/viewer", API_HOST , channelName);
		new ChannelViewerRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getStreamManifest(String channelName, 
									AccountManager accountManager, 
									KrakenApi$ManifestRequestListener listener) {
		// First of two steps: ManifestRequest fetches token and sig here, then requests the master
		// playlist. channelName serves as the stream id, with live set to true.
		String url = String.format("https://%s/api/channels/%s/access_token", API_HOST , channelName);
		new ManifestRequest(this, context, url, accountManager, channelName, listener).send();
	}
	
	
	/**
	 * The parameter order is offset then limit, the reverse of the browse calls above. live picks
	 * the /live path and also the parsing: with live, each follow entry goes whole to
	 * TopGameModel; without it, GameModel gets the entry's game object.
	 */
	public void getFollowedGames(String userName,  boolean live, int offset,
			int limit, KrakenApi$FollowedGamesListRequestListener listener) {
		String url = live 
				? String.format("https://%s/api/users/%s/follows/games/live?offset=%d&limit=%d", API_HOST, userName, offset, limit)
				: String.format("https://%s/api/users/%s/follows/games?offset=%d&limit=%d", API_HOST, userName, offset, limit);
		new FollowedGamesRequest(this, context, url, live, listener).send();
	}
	
	public void getStreamsForChannels(List people,
			KrakenApi$StreamsMapRequestListener listener, String offlineUserName) {
		StringBuilder sb = new StringBuilder();
		// Joins the names with commas, e.g. a, b and c give channel=a,b,c; names are not encoded,
		// and an empty list gives channel= with no value. Each element must be a PersonModel, or
		// the assignment from next() throws ClassCastException.
		for (final Iterator<PersonModel> it = people.iterator(); it.hasNext();) {
			PersonModel person = it.next();
			if ( sb.length() > 0 ) {
				sb.append(",");
			}
			sb.append(person.getName());
		}
		String url = String.format("https://%s/kraken/streams?channel=%s&hls=true&avc_profile=High&avc_level=4.1", API_HOST, sb.toString());
		// offlineUserName is not part of the URL; StreamsMapRequest hands it back untouched as the
		// second onSuccess argument.
		new StreamsMapRequest(this, context, url, listener, offlineUserName).send();
	}
	
	public void getEmoticons(KrakenApi$EmoticonListRequestListener listener) {
		String url = String.format("https://%s/kraken/chat/emoticons", API_HOST);
		// EmoticonListRequest keeps only the first image URL for each regex; an empty table and a
		// failure both give onEmpty.
		new EmoticonListRequest(this, context, url, listener).send();
	}
	
	public void getMobileConfig(KrakenApi$MobileConfigRequestListener listener) {
		String url = String.format("https://%s/api/mobile/configuration", API_HOST);
		// A missing show_kabam_games field reads as false.
		new MobileConfigRequest(this, context, url, listener).send();
	}
	
	public void getFollowedStreams(AccountManager accountManager,
			int offset, int limit, KrakenApi$FollowedStreamsListRequestListener listener) {
		// Authenticated; parses like getStreams, with streams unwrapped plus _total.
		String url = String.format("https://%s/kraken/streams/followed?offset=%d&limit=%d&hls=true&avc_profile=High&avc_level=4.1",
				API_HOST, offset, limit);
		new FollowedStreamsRequest(this, context, url, accountManager, listener).send();
	}
	
	public void setFollowingGame(AccountManager accountManager, String userName, String gameName, boolean setFollow,
			KrakenApi$SetFollowingGameRequestListener listener) {
		try {
			// The path uses accountManager.getUserName(), not the userName argument, which is only
			// echoed back to the listener. Follow and unfollow differ both in path and in method
			// (PUT or DELETE).
			String url = setFollow ? String.format("https://%s/api/users/%s/follows/games/follow?name=%s", 
								API_HOST,accountManager.getUserName(), URLEncoder.encode(gameName,"UTF-8"))
									: String.format("https://%s/api/users/%s/follows/games/unfollow?name=%s", 
    													API_HOST,accountManager.getUserName(), URLEncoder.encode(gameName,"UTF-8"));
			new SetFollowingGameRequest(this, context, url, accountManager, setFollow, listener, gameName, userName).send();
		} catch (UnsupportedEncodingException e) {
			// Only an encoding failure is caught; it is reported at once, and no request is sent.
			listener.onError(gameName, userName, setFollow, KrakenApi$ErrorType.UnknownError );
		} 
	}
	
	public void setFollowingChannel(AccountManager accountManager,
			String userName, String channelName, boolean setFollow,
			KrakenApi$SetFollowingRequestListener listener) {
		// One URL for both directions; SetFollowingChannelRequest picks PUT to follow and DELETE
		// to unfollow.
		String url = String.format("https://%s/kraken/users/%s/follows/channels/%s", API_HOST, userName,channelName);
		new SetFollowingChannelRequest(this, context,url, accountManager, setFollow, listener, channelName, userName).send();
	}
	
	public void getUser(AccountManager accountManager, String userName, KrakenApi$UserRequestListener listener) {
		// Sent with the token; a 404, a timeout or any other failure all end in onNoUser.
		String url = String.format("https://%s/kraken/users/%s", API_HOST, userName);
		new UserRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getFollowedChannels(AccountManager accountManager, String userName, SortOrder sortMethod,
			int offset, int limit, KrakenApi$FollowedChannelsListRequestListener listener) {
		// ALPHABETICALLY sorts ascending and every other order descending. sortby carries
		// sortMethod.toString(), so the enum's text must be what the server expects. A null
		// sortMethod throws NullPointerException at toString.
		String direction = sortMethod == SortOrder.ALPHABETICALLY ? "asc" : "desc";
		String url = String.format("https://%s/api/users/%s/follows/channels?offset=%d&limit=%d&sortby=%s&direction=%s",
				API_HOST, userName, offset, limit, sortMethod.toString(), direction);
		new FollowedChannelsRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getTurboCode(AccountManager accountManager, KrakenApi$TurboCodeRequestListener listener) {
		// TurboCodeRequest reads the answer from the turbo field.
		String url = String.format("https://%s/api/user", API_HOST);
		new TurboCodeRequest(this, context, url, accountManager, listener).send();
	}
	
	public void getCurrentUser(AccountManager accountManager, KrakenApi$UserRequestListener listener) {
		// No user name in the path: the user comes from the account's token.
		String url = String.format("https://%s/kraken/user", API_HOST);
		new CurrentUserRequest(this, context, url, accountManager, listener).send();
	}

	/**
	 * Videos of a channel, newest first; the type picks past broadcasts, highlights or both.
	 */
	public void getChannelVideos(String channelName, VodType type, int limit, int offset, VodListListener listener) {
		// Maps the type to broadcast_type: PAST_BROADCASTS gives archive, HIGHLIGHTS gives
		// highlight, and any other value, null included, gives all.
		String kind = type == VodType.PAST_BROADCASTS ? "archive" : type == VodType.HIGHLIGHTS ? "highlight" : "all";
		String url = String.format("https://%s/kraken/channels/%s/videos?limit=%d&offset=%d&broadcast_type=%s",
				API_HOST, channelName, limit, offset, kind);
		new VideosRequest(this, context, url, listener).send();
	}

	public void getVodManifest(String vodId, AccountManager accountManager, KrakenApi$ManifestRequestListener listener) {
		// Drops one leading v, so v12345 and 12345 both give 12345; that stripped id goes into
		// this URL and later into the playlist URL.
		String id = vodId.startsWith("v") ? vodId.substring(1) : vodId;
		String url = String.format("https://%s/api/vods/%s/access_token", API_HOST, id);
		new VodManifestRequest(this, context, url, accountManager, id, listener).send();
	}

	public void getMutedSegments(String vodId, MutedSegmentsListener listener) {
		// Here the id is used as given, without getVodManifest's v stripping; MutedSegmentsRequest
		// reads only muted_segments from the answer.
		String url = String.format("https://%s/kraken/videos/%s", API_HOST, vodId);
		new MutedSegmentsRequest(this, context, url, listener).send();
	}

	/**
	 * Adds (PUT) or removes (DELETE) target on the user's block list.
	 */
	public void setIgnoreUser(AccountManager accountManager, String userName, String target, boolean ignore, IgnoreUserListener listener) {
		// target goes into the path unencoded; success echoes target and the flag, failure only
		// the flag.
		String url = String.format("https://%s/kraken/users/%s/blocks/%s", API_HOST, userName, target);
		new IgnoreUserRequest(this, context, url, accountManager, target, ignore, listener).send();
	}

	/** The live stream of a channel ({"stream": null} when it is offline). */
	public void getStream(String channelName, StreamInfoListener listener) {
		String url = String.format("https://%s/kraken/streams/%s?hls=true&avc_profile=High&avc_level=4.1", API_HOST, channelName);
		// An offline channel and a failed request both end in onStreamInfoLoadFailed.
		new StreamRequest(this, context, url, listener).send();
	}

	/** A video by id, then its channel. */
	public void getVideo(String vodId, VodIdListener listener) {
		String url = String.format("https://%s/kraken/videos/%s", API_HOST, vodId);
		// Once the video names its channel, VideoRequest chains a second call, getChannel, on this
		// instance.
		new VideoRequest(this, context, url, listener).send();
	}

	/** The listener-side kind of a failed request. */
	static KrakenApi$ErrorType errorType(VolleyError error) {
		if (error instanceof TimeoutError) {
			return KrakenApi$ErrorType.TimeOut;
		}
		// A missing networkResponse counts as status 0. For example, TimeoutError gives TimeOut;
		// 401 and 403 give Unauthorized; 404, 500 or no response give UnknownError.
		int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
		return status == 401 || status == 403 ? KrakenApi$ErrorType.Unauthorized : KrakenApi$ErrorType.UnknownError;
	}

	/**
	 * The follow checks turn this into a false answer instead of an error; a missing response is
	 * never a 404.
	 */
	static boolean isNotFound(VolleyError error) {
		return error.networkResponse != null && error.networkResponse.statusCode == 404;
	}

	static List<StreamModel> streams(JSONArray array, String wrapper, Context context) {
		// Returns a list in every case, empty for a null array, with one model per entry. With a
		// wrapper, e.g. stream for featured items, the model gets that inner object. A missing
		// inner object or a non-object entry hands null to StreamModel.
		List<StreamModel> result = new ArrayList<StreamModel>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			result.add(new StreamModel(wrapper == null || item == null ? item : item.optJSONObject(wrapper), context));
		}
		return result;
	}

	static List<GameModel> games(JSONArray array, String wrapper) {
		// Same shape as streams but builds GameModel: games(featured, "game") unwraps each item,
		// while games(games, null) takes items whole.
		List<GameModel> result = new ArrayList<GameModel>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			result.add(new GameModel(wrapper == null || item == null ? item : item.optJSONObject(wrapper)));
		}
		return result;
	}

	/** What a request does with its JSON answer, or with its failure. */
	interface JsonAnswer {
		/**
		 * May throw JSONException; answer catches it and calls onFailure with JSONParseError.
		 */
		public void onJson(JSONObject json) throws JSONException;

		/**
		 * Reached for network failures once retries are spent, and for bodies that are not a JSON
		 * object; each subclass maps it to its listener.
		 */
		public void onFailure(KrakenApi$ErrorType error);
	}

	/** Hands a response body to its request; a body that is no JSON object is a JSONParseError. */
	static void answer(JsonAnswer request, String response) {
		try {
			// An empty body is parsed as {}, so a reply without content still reaches onJson as an
			// empty object. The catch also covers a JSONException thrown inside onJson itself.
			request.onJson(new JSONObject(response.isEmpty() ? "{}" : response));
		} catch (JSONException e) {
			request.onFailure(KrakenApi$ErrorType.JSONParseError);
		}
	}

	/** A request whose answer is a JSON object. */
	abstract static class JsonRequest extends KrakenRequest implements JsonAnswer {
		JsonRequest(Context context, String url) {
			// GET, with KrakenRequest's default of three retries.
			super(context, url);
		}

		JsonRequest(Context context, String url, int method) {
			// Any method, still with three retries; RefreshTokenRequest uses it for POST.
			super(context, url, 3, method);
		}

		public void onSuccess(String response) {
			// Called only after a successful response; parsing and dispatch happen in answer.
			answer(this, response);
		}

		public void onError(VolleyError error) {
			// Called only once KrakenRequest has given up retrying.
			onFailure(errorType(error));
		}
	}

	/** JsonRequest sent with the account's OAuth token. */
	abstract static class JsonAuthRequest extends AuthTokenBasedRequest implements JsonAnswer {
		/**
		 * The account goes to AuthTokenBasedRequest; answers and errors are routed as in
		 * JsonRequest.
		 */
		JsonAuthRequest(AccountManager account, Context context, String url, int method) {
			super(account, context, url, method);
		}

		public void onSuccess(String response) {
			answer(this, response);
		}

		public void onError(VolleyError error) {
			onFailure(errorType(error));
		}
	}

	static class FeaturedStreamsRequest extends JsonRequest {
		private final KrakenApi$FeaturedStreamsListRequestListener listener;

		FeaturedStreamsRequest(KrakenApi api, Context context, String url, KrakenApi$FeaturedStreamsListRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// Featured items wrap the stream under "stream"; this callback carries no _total.
			listener.onSuccess(streams(json.optJSONArray("featured"), "stream", context));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class GamesRequest extends JsonRequest {
		private final KrakenApi$GamesListRequestListener listener;

		GamesRequest(KrakenApi api, Context context, String url, KrakenApi$GamesListRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// Featured game items wrap the game under "game".
			listener.onSuccess(games(json.optJSONArray("featured"), "game"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class StreamsRequest extends JsonRequest {
		private final KrakenApi$StreamsListRequestListener listener;

		StreamsRequest(KrakenApi api, Context context, String url, KrakenApi$StreamsListRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// Streams come unwrapped, and optInt gives 0 when _total is missing.
			listener.onSuccess(streams(json.optJSONArray("streams"), null, context), json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/**
	 * Adds nothing to StreamsRequest; only the URL built by getStreamsByGame differs.
	 */
	static class StreamsByGameRequest extends StreamsRequest {
		StreamsByGameRequest(KrakenApi api, Context context, String url, KrakenApi$StreamsListRequestListener listener) {
			super(api, context, url, listener);
		}
	}

	static class TopGamesRequest extends JsonRequest {
		private final KrakenApi$TopGamesListRequestListener listener;

		TopGamesRequest(KrakenApi api, Context context, String url, KrakenApi$TopGamesListRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// Each top entry goes whole to TopGameModel; a missing top array gives an empty list,
			// still reported as success.
			List<TopGameModel> result = new ArrayList<TopGameModel>();
			JSONArray top = json.optJSONArray("top");
			for (int i = 0; top != null && i < top.length(); i++) {
				result.add(new TopGameModel(top.optJSONObject(i)));
			}
			listener.onSuccess(result, json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class ChannelSearchRequest extends JsonRequest {
		private final KrakenApi$PeopleListRequestListener listener;
		private final String query;

		ChannelSearchRequest(KrakenApi api, Context context, String url, KrakenApi$PeopleListRequestListener listener, String query) {
			super(context, url);
			this.listener = listener;
			this.query = query;
		}

		public void onJson(JSONObject json) {
			// One PersonModel per channel entry; the query is echoed back so the listener can pair
			// an answer with its search.
			List<PersonModel> result = new ArrayList<PersonModel>();
			JSONArray channels = json.optJSONArray("channels");
			for (int i = 0; channels != null && i < channels.length(); i++) {
				result.add(new PersonModel(channels.optJSONObject(i), context));
			}
			listener.onSuccess(result, json.optInt("_total"), query);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class StreamSearchRequest extends JsonRequest {
		private final KrakenApi$SearchStreamsListRequestListener listener;
		private final String query;

		StreamSearchRequest(KrakenApi api, Context context, String url, KrakenApi$SearchStreamsListRequestListener listener, String query) {
			super(context, url);
			this.listener = listener;
			this.query = query;
		}

		public void onJson(JSONObject json) {
			// Streams are not unwrapped; _total and the raw query follow them.
			listener.onSuccess(streams(json.optJSONArray("streams"), null, context), json.optInt("_total"), query);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class GameSearchRequest extends JsonRequest {
		private final KrakenApi$SearchGamesListRequestListener listener;
		private final String query;

		GameSearchRequest(KrakenApi api, Context context, String url, KrakenApi$SearchGamesListRequestListener listener, String query) {
			super(context, url);
			this.listener = listener;
			this.query = query;
		}

		public void onJson(JSONObject json) {
			// No _total here, only the list and the query.
			listener.onSuccess(games(json.optJSONArray("games"), null), query);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** Exchanges an authorization code for tokens (POST, the grant in the query). */
	static class RefreshTokenRequest extends JsonRequest {
		private final KrakenApi$RefreshTokenRequestListener listener;

		RefreshTokenRequest(KrakenApi api, Context context, String url, KrakenApi$RefreshTokenRequestListener listener,
				String clientId, String clientSecret, String redirectURI, String code) {
			// POST with three retries; only the listener is stored.
			super(context, url, Request.Method.POST);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// The whole answer object goes to RefreshTokenModel; missing fields are not checked
			// here.
			listener.onSuccess(new RefreshTokenModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** Trades a refresh token for new tokens; the grant goes in the form body. */
	static class RefreshTokenByCodeRequest extends RefreshTokenRequest {
		private final String code;

		RefreshTokenByCodeRequest(KrakenApi api, Context context, String url, KrakenApi$RefreshTokenRequestListener listener, String code) {
			super(api, context, url, listener, null, null, null, code);
			// The code also goes to the parent constructor, but only this field feeds the form.
			this.code = code;
		}

		@Override
		protected DownloadManager.SimpleRequest buildRequest() {
			// Overriding buildRequest means every send, retries included, builds a fresh request
			// whose getParams supplies grant_type refresh_token and the code; method is POST, set
			// by the parent.
			DownloadManager.SimpleRequest request = new DownloadManager.SimpleRequest(method, url, responseListener, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("grant_type", "refresh_token");
					params.put("refresh_token", code);
					return params;
				}
			};
			// Still needed here, because this override bypasses KrakenRequest.buildRequest;
			// without it the Accept header, the no-cache setting and the zero-retry policy would
			// be lost.
			applyHeaders(request);
			return request;
		}
	}

	/** The game follow of a user: 200 with the follow when followed, 404 when not. */
	static class IsFollowingGameRequest extends KrakenRequest {
		private final KrakenApi$IsFollowingGameRequestListener listener;
		private final String game, user;

		IsFollowingGameRequest(KrakenApi api, Context context, String url, KrakenApi$IsFollowingGameRequestListener listener, String game, String user) {
			super(context, url);
			this.listener = listener;
			this.game = game;
			this.user = user;
		}

		/**
		 * The body is ignored: any successful answer means the game is followed.
		 */
		public void onSuccess(String response) {
			listener.onIsFollowingGameSuccess(game, user, Boolean.TRUE);
		}

		public void onError(VolleyError error) {
			// A 404 arrives only after KrakenRequest's retries; it becomes a false answer, and any
			// other failure becomes an error.
			if (isNotFound(error)) {
				listener.onIsFollowingGameSuccess(game, user, Boolean.FALSE);
			} else {
				listener.onIsFollowingGameError(game, user, errorType(error));
			}
		}
	}

	/** The channel follow of a user: 200 with the follow when followed, 404 when not. */
	static class IsFollowingChannelRequest extends KrakenRequest {
		private final KrakenApi$IsFollowingRequestListener listener;
		private final String channel, user;

		IsFollowingChannelRequest(KrakenApi api, Context context, String url, KrakenApi$IsFollowingRequestListener listener, String channel, String user) {
			super(context, url);
			this.listener = listener;
			this.channel = channel;
			this.user = user;
		}

		/**
		 * Reads the outcome only: success means following, and a 404, after retries, means not
		 * following.
		 */
		public void onSuccess(String response) {
			listener.onIsFollowingSuccess(channel, user, Boolean.TRUE);
		}

		public void onError(VolleyError error) {
			if (isNotFound(error)) {
				listener.onIsFollowingSuccess(channel, user, Boolean.FALSE);
			} else {
				listener.onError(channel, user, errorType(error));
			}
		}
	}

	static class BadgesRequest extends JsonRequest {
		private final KrakenApi$BadgesRequestListener listener;

		BadgesRequest(KrakenApi api, Context context, String url, KrakenApi$BadgesRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			Badges badges = new Badges(json);
			// Badges decides emptiness; an empty set and a failure both reach onEmpty, so the
			// listener cannot tell them apart.
			if (badges.isEmpty()) {
				listener.onEmpty();
			} else {
				listener.onSuccess(badges);
			}
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onEmpty();
		}
	}

	static class ChannelPrivateMetaRequest extends JsonRequest {
		private final KrakenApi$ChannelPrivateMetaRequestListener listener;

		ChannelPrivateMetaRequest(KrakenApi api, Context context, String url, KrakenApi$ChannelPrivateMetaRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			listener.onSuccess(new ChannelPrivateMetaModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class ChannelRequest extends JsonRequest {
		private final KrakenApi$ChannelRequestListener listener;

		ChannelRequest(KrakenApi api, Context context, String url, KrakenApi$ChannelRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			listener.onSuccess(new ChannelModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class ChatPropertiesRequest extends JsonRequest {
		private final KrakenApi$ChatPropertiesRequestListener listener;

		ChatPropertiesRequest(KrakenApi api, Context context, String url, KrakenApi$ChatPropertiesRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			listener.onSuccess(new ChatPropertiesModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			// Every failure, parse errors included, becomes onNoProperties.
			listener.onNoProperties();
		}
	}

	/** The panels answer is a JSON array. */
	static class ProfilePanelsRequest extends KrakenRequest {
		private final KrakenApi$ProfilePanelsRequestListener listener;

		ProfilePanelsRequest(KrakenApi api, Context context, String url, KrakenApi$ProfilePanelsRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onSuccess(String response) {
			// Extends KrakenRequest directly because answer expects an object. The whole list is
			// built before onSuccess, so one entry that is not an object rejects the entire
			// answer.
			List<ProfilePanelModel> panels = new ArrayList<ProfilePanelModel>();
			try {
				// An empty body throws JSONException here, unlike answer's {} substitution, and
				// ends in JSONParseError.
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					panels.add(new ProfilePanelModel(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				listener.onError(KrakenApi$ErrorType.JSONParseError);
				// Returning here keeps onSuccess from firing after the error.
				return;
			}
			listener.onSuccess(panels);
		}

		public void onError(VolleyError error) {
			listener.onError(errorType(error));
		}
	}

	static class FollowedGamesRequest extends JsonRequest {
		private final KrakenApi$FollowedGamesListRequestListener listener;
		private final boolean live;

		FollowedGamesRequest(KrakenApi api, Context context, String url, boolean live, KrakenApi$FollowedGamesListRequestListener listener) {
			super(context, url);
			this.live = live;
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			List<GameModel> result = new ArrayList<GameModel>();
			JSONArray follows = json.optJSONArray("follows");
			for (int i = 0; follows != null && i < follows.length(); i++) {
				JSONObject item = follows.optJSONObject(i);
				// TopGameModel takes the follow entry whole and fits into the GameModel list; the
				// non-live path unwraps the game object.
				result.add(live ? new TopGameModel(item) : new GameModel(item.optJSONObject("game")));
			}
			// optInt gives 0 when _total is missing.
			listener.onSuccess(result, json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** Live streams of the named channels, keyed by channel name. */
	static class StreamsMapRequest extends JsonRequest {
		private final KrakenApi$StreamsMapRequestListener listener;
		private final String passThrough;

		StreamsMapRequest(KrakenApi api, Context context, String url, KrakenApi$StreamsMapRequestListener listener, String passThrough) {
			super(context, url);
			this.listener = listener;
			this.passThrough = passThrough;
		}

		public void onJson(JSONObject json) {
			Map<String, StreamModel> result = new HashMap<String, StreamModel>();
			for (StreamModel stream : streams(json.optJSONArray("streams"), null, context)) {
				// Streams without a channel are dropped, and of two with the same channel name the
				// later one stays. Channels with no live stream are simply absent from the map.
				if (stream.getChannel() != null) {
					result.put(stream.getChannel().getName(), stream);
				}
			}
			// passThrough is the offlineUserName from getStreamsForChannels, returned as is.
			listener.onSuccess(result, passThrough);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** Emoticon image URLs by their regex. */
	static class EmoticonListRequest extends JsonRequest {
		private final KrakenApi$EmoticonListRequestListener listener;

		EmoticonListRequest(KrakenApi api, Context context, String url, KrakenApi$EmoticonListRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			Hashtable<String, String> emoticons = new Hashtable<String, String>();
			JSONArray array = json.optJSONArray("emoticons");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				JSONArray images = item.optJSONArray("images");
				// An entry needs a regex and at least one image; only the first image's url is
				// kept, and a repeated regex keeps the later URL.
				if (images != null && images.length() > 0 && item.optString("regex", null) != null) {
					emoticons.put(item.optString("regex"), images.optJSONObject(0).optString("url"));
				}
			}
			// If every entry was filtered out, the listener gets onEmpty, as it does for a
			// failure.
			if (emoticons.isEmpty()) {
				listener.onEmpty();
			} else {
				listener.onSuccess(emoticons);
			}
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onEmpty();
		}
	}

	static class MobileConfigRequest extends JsonRequest {
		private final KrakenApi$MobileConfigRequestListener listener;

		MobileConfigRequest(KrakenApi api, Context context, String url, KrakenApi$MobileConfigRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// optBoolean falls back to false when the field is missing.
			listener.onSuccess(json.optBoolean("show_kabam_games", false));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class ChannelViewerRequest extends JsonAuthRequest {
		private final KrakenApi$ChannelViewerRequestListener listener;

		ChannelViewerRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$ChannelViewerRequestListener listener) {
			// GET sent with the account's token.
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			listener.onSuccess(new ChannelViewerModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/**
	 * Fetches the access token (token and sig) of a stream, then the master playlist on usher
	 * that it opens, and hands on the parsed manifest.
	 */
	static class ManifestRequest extends JsonAuthRequest {
		private final KrakenApi$ManifestRequestListener listener;
		/**
		 * The channel name for live streams, the stripped VOD id for VODs; either one feeds the
		 * playlist URL.
		 */
		private final String streamId;
		/**
		 * Tells TwitchUrl which kind of playlist URL to build.
		 */
		private final boolean live;

		/**
		 * Used by getStreamManifest, and always live.
		 */
		ManifestRequest(KrakenApi api, Context context, String url, AccountManager account, String channelName, KrakenApi$ManifestRequestListener listener) {
			this(context, url, account, channelName, true, listener);
		}

		/**
		 * Shared with VodManifestRequest, which passes live as false.
		 */
		ManifestRequest(Context context, String url, AccountManager account, String streamId, boolean live, KrakenApi$ManifestRequestListener listener) {
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
			this.streamId = streamId;
			this.live = live;
		}

		public void onJson(JSONObject json) {
			String token = json.optString("token", null);
			String sig = json.optString("sig", null);
			// Both token and sig are needed; if either is missing, the second request is never
			// sent.
			if (token == null || sig == null) {
				listener.onError(KrakenApi$ErrorType.JSONParseError);
				return;
			}
			Uri playlistUrl = TwitchUrl.createMasterPlaylistUrl(streamId, live, token, sig);
			// The listener moves on to PlaylistRequest, a plain GET with its own retries, so this
			// object's onFailure covers only the token step.
			new PlaylistRequest(context, playlistUrl.toString(), listener).send();
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class VodManifestRequest extends ManifestRequest {
		VodManifestRequest(KrakenApi api, Context context, String url, AccountManager account, String vodId, KrakenApi$ManifestRequestListener listener) {
			// The same two steps, with live false and the VOD id.
			super(context, url, account, vodId, false, listener);
		}
	}

	/** The master playlist text, parsed into a ManifestModel. */
	static class PlaylistRequest extends KrakenRequest {
		private final KrakenApi$ManifestRequestListener listener;

		PlaylistRequest(Context context, String url, KrakenApi$ManifestRequestListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onSuccess(String response) {
			// A body that does not start with the #EXTM3U playlist header is reported as
			// JSONParseError, even though it is not JSON.
			if (!response.startsWith("#EXTM3U")) {
				listener.onError(KrakenApi$ErrorType.JSONParseError);
				return;
			}
			// ManifestModel.parse gets the playlist URL along with the text.
			listener.onSuccess(ManifestModel.parse(response, url));
		}

		public void onError(VolleyError error) {
			listener.onError(errorType(error));
		}
	}

	static class FollowedStreamsRequest extends JsonAuthRequest {
		private final KrakenApi$FollowedStreamsListRequestListener listener;

		FollowedStreamsRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$FollowedStreamsListRequestListener listener) {
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// Same parsing as StreamsRequest, but sent with the token.
			listener.onSuccess(streams(json.optJSONArray("streams"), null, context), json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** Follows (PUT) or unfollows (DELETE) a game. */
	static class SetFollowingGameRequest extends JsonAuthRequest {
		private final KrakenApi$SetFollowingGameRequestListener listener;
		private final boolean setFollow;
		private final String game, user;

		SetFollowingGameRequest(KrakenApi api, Context context, String url, AccountManager account, boolean setFollow,
				KrakenApi$SetFollowingGameRequestListener listener, String game, String user) {
			// PUT to follow, DELETE to unfollow; setFollowingGame also puts a different path in
			// the URL.
			super(account, context, url, setFollow ? Request.Method.PUT : Request.Method.DELETE);
			this.listener = listener;
			this.setFollow = setFollow;
			this.game = game;
			this.user = user;
		}

		public void onJson(JSONObject json) {
			// Any answer body counts, and an empty one becomes {} in answer; the requested flag is
			// echoed, not read from the reply.
			listener.onSetFollowingGameSuccess(game, user, setFollow);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(game, user, setFollow, error);
		}
	}

	/** Follows (PUT) or unfollows (DELETE) a channel. */
	static class SetFollowingChannelRequest extends JsonAuthRequest {
		private final KrakenApi$SetFollowingRequestListener listener;
		private final boolean setFollow;
		private final String channel, user;

		SetFollowingChannelRequest(KrakenApi api, Context context, String url, AccountManager account, boolean setFollow,
				KrakenApi$SetFollowingRequestListener listener, String channel, String user) {
			// PUT to follow, DELETE to unfollow, on the same URL.
			super(account, context, url, setFollow ? Request.Method.PUT : Request.Method.DELETE);
			this.listener = listener;
			this.setFollow = setFollow;
			this.channel = channel;
			this.user = user;
		}

		public void onJson(JSONObject json) {
			// The reply body is not read.
			listener.onSuccess(channel, user, setFollow);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(channel, user, setFollow, error);
		}
	}

	/** A user by name, or by the token (the current user); 404 or an error gives onNoUser. */
	static class UserRequest extends JsonAuthRequest {
		private final KrakenApi$UserRequestListener listener;

		UserRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$UserRequestListener listener) {
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// The whole answer object goes to UserModel.
			listener.onSuccess(new UserModel(json));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			// Timeouts, unauthorized replies, 404s and parse errors all collapse into onNoUser.
			listener.onNoUser();
		}
	}

	/**
	 * Differs from UserRequest only in the URL it is given.
	 */
	static class CurrentUserRequest extends UserRequest {
		CurrentUserRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$UserRequestListener listener) {
			super(api, context, url, account, listener);
		}
	}

	static class FollowedChannelsRequest extends JsonAuthRequest {
		private final KrakenApi$FollowedChannelsListRequestListener listener;

		FollowedChannelsRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$FollowedChannelsListRequestListener listener) {
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			List<FollowedChannelModel> result = new ArrayList<FollowedChannelModel>();
			JSONArray follows = json.optJSONArray("follows");
			for (int i = 0; follows != null && i < follows.length(); i++) {
				// One FollowedChannelModel per follow entry, taken whole.
				result.add(new FollowedChannelModel(follows.optJSONObject(i)));
			}
			listener.onSuccess(result, json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	/** The account's Turbo code ("turbo" in /api/user), empty without Turbo. */
	static class TurboCodeRequest extends JsonAuthRequest {
		private final KrakenApi$TurboCodeRequestListener listener;

		TurboCodeRequest(KrakenApi api, Context context, String url, AccountManager account, KrakenApi$TurboCodeRequestListener listener) {
			super(account, context, url, Request.Method.GET);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// A missing turbo field gives the empty string instead of an error.
			listener.onSuccess(json.optString("turbo", ""));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onError(error);
		}
	}

	static class VideosRequest extends JsonRequest {
		private final VodListListener listener;

		VideosRequest(KrakenApi api, Context context, String url, VodListListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			List<VodModel> result = new ArrayList<VodModel>();
			JSONArray videos = json.optJSONArray("videos");
			// One VodModel per video entry; _total, 0 when missing, goes along with them.
			for (int i = 0; videos != null && i < videos.length(); i++) {
				result.add(new VodModel(videos.optJSONObject(i), context));
			}
			listener.onVodsLoaded(result, json.optInt("_total"));
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onRequestFailed(error);
		}
	}

	static class MutedSegmentsRequest extends JsonRequest {
		private final MutedSegmentsListener listener;

		MutedSegmentsRequest(KrakenApi api, Context context, String url, MutedSegmentsListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			List<MutedSegmentModel> result = new ArrayList<MutedSegmentModel>();
			// A missing muted_segments array gives an empty list and still counts as success.
			JSONArray segments = json.optJSONArray("muted_segments");
			for (int i = 0; segments != null && i < segments.length(); i++) {
				result.add(new MutedSegmentModel(segments.optJSONObject(i)));
			}
			listener.onMutedSegmentsLoaded(result);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onRequestFailed(error);
		}
	}

	static class IgnoreUserRequest extends JsonAuthRequest {
		private final IgnoreUserListener listener;
		private final String target;
		private final boolean ignore;

		IgnoreUserRequest(KrakenApi api, Context context, String url, AccountManager account, String target, boolean ignore, IgnoreUserListener listener) {
			// PUT adds target and DELETE removes it, on the same URL.
			super(account, context, url, ignore ? Request.Method.PUT : Request.Method.DELETE);
			this.listener = listener;
			this.target = target;
			this.ignore = ignore;
		}

		public void onJson(JSONObject json) {
			listener.onIgnoreUserSuccess(target, ignore);
		}

		public void onFailure(KrakenApi$ErrorType error) {
			// The failure callback gets the flag but not the target.
			listener.onIgnoreUserError(error, ignore);
		}
	}

	static class StreamRequest extends JsonRequest {
		private final StreamInfoListener listener;

		StreamRequest(KrakenApi api, Context context, String url, StreamInfoListener listener) {
			super(context, url);
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			JSONObject stream = json.optJSONObject("stream");
			// A null or missing stream object, as for an offline channel, is reported as a load
			// failure.
			if (stream == null) {
				listener.onStreamInfoLoadFailed();
			} else {
				listener.onStreamInfoLoadSuccess(new StreamModel(stream, context));
			}
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onStreamInfoLoadFailed();
		}
	}

	static class VideoRequest extends JsonRequest {
		/**
		 * Kept so that the follow-up getChannel call goes through the same instance.
		 */
		private final KrakenApi api;
		private final VodIdListener listener;

		VideoRequest(KrakenApi api, Context context, String url, VodIdListener listener) {
			super(context, url);
			this.api = api;
			this.listener = listener;
		}

		public void onJson(JSONObject json) {
			// final so that the anonymous listener below can use it.
			final VodModel vod = new VodModel(json, context);
			// Without a channel name, the second request is skipped and the load fails.
			if (vod.getChannelName() == null) {
				listener.onVodIdLoadFailed();
				return;
			}
			// Second request: success hands on the channel and the video together, and a failure
			// at either step gives the same onVodIdLoadFailed.
			api.getChannel(vod.getChannelName(), new KrakenApi$ChannelRequestListener() {
				public void onSuccess(ChannelModel channel) {
					listener.onVodIdLoadSuccess(channel, vod);
				}

				public void onError(KrakenApi$ErrorType error) {
					listener.onVodIdLoadFailed();
				}
			});
		}

		public void onFailure(KrakenApi$ErrorType error) {
			listener.onVodIdLoadFailed();
		}
	}
}
