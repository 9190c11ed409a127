/*
 * Gives the screens one shared object for the web API. Each method starts a KrakenApi request and
 * adapts its callback to the listener type the caller uses. Most methods wrap the caller's
 * listener in an anonymous KrakenApi listener that forwards the success data and the error to
 * differently named listener methods, while a few hand the caller's listener straight to
 * KrakenApi. Two private factories share one wrapper between calls that differ only in the
 * request: one for stream lists, one for manifests. The only state is the KrakenApi reference,
 * fixed at construction, and the lazily created singleton.
 */
package tv.twitch.android.api;

import android.content.Context;

import java.util.List;
import java.util.Map;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.Models.ManifestModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.fragments.StreamManifestCallback;
import tv.twitch.android.loaders.UserLoadListener;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.network.VodIdListener;
import tv.twitch.android.service.KrakenApi;
import tv.twitch.android.service.KrakenApi$ChannelPrivateMetaRequestListener;
import tv.twitch.android.service.KrakenApi$ChannelRequestListener;
import tv.twitch.android.service.KrakenApi$ChannelViewerRequestListener;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.KrakenApi$FeaturedStreamsListRequestListener;
import tv.twitch.android.service.KrakenApi$FollowedChannelsListRequestListener;
import tv.twitch.android.service.KrakenApi$FollowedGamesListRequestListener;
import tv.twitch.android.service.KrakenApi$FollowedStreamsListRequestListener;
import tv.twitch.android.service.KrakenApi$ManifestRequestListener;
import tv.twitch.android.service.KrakenApi$PeopleListRequestListener;
import tv.twitch.android.service.KrakenApi$ProfilePanelsRequestListener;
import tv.twitch.android.service.KrakenApi$SearchGamesListRequestListener;
import tv.twitch.android.service.KrakenApi$SearchStreamsListRequestListener;
import tv.twitch.android.service.KrakenApi$StreamsListRequestListener;
import tv.twitch.android.service.KrakenApi$StreamsMapRequestListener;
import tv.twitch.android.service.KrakenApi$TopGamesListRequestListener;
import tv.twitch.android.service.KrakenApi$UserRequestListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SortOrder;

/**
 * The screens' entry to the web API: each call is KrakenApi's request under the name the
 * screens use, answering through the screens' listener types.
 */
public class ChannelLoader {
    /**
     * Volatile so that a thread seeing a non-null value also sees the fully constructed loader;
     * the double-checked locking in getInstance depends on it.
     */
    private static volatile ChannelLoader instance;
    private final KrakenApi api;

    /**
     * Package-private, so code in this package can build a loader around a given KrakenApi while
     * other code goes through getInstance.
     */
    ChannelLoader(KrakenApi api) {
        this.api = api;
    }

    /**
     * The first call creates the loader from that context's KrakenApi; later calls return the same
     * loader and ignore their context. The null check is repeated inside the lock so that two
     * threads racing past the first check still create only one loader.
     */
    public static ChannelLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelLoader.class) {
                if (instance == null) {
                    instance = new ChannelLoader(KrakenApi.getInstance(context));
                }
            }
        }
        return instance;
    }

    /**
     * Passes the games list on but drops the total; loadTopGames makes the same request and keeps
     * the total.
     */
    public void fetchTopGames(int limit, int offset, final TopGamesListener listener) {
        api.getTopGames(limit, offset, new KrakenApi$TopGamesListRequestListener() {
            public void onSuccess(List games, int total) {
                listener.onTopGamesLoaded(games);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onTopGamesError(error);
            }
        });
    }

    public void loadTopGames(int limit, int offset, final GamesListener listener) {
        api.getTopGames(limit, offset, new KrakenApi$TopGamesListRequestListener() {
            public void onSuccess(List games, int total) {
                listener.onGamesLoaded(games, total);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onGamesError(error);
            }
        });
    }

    /**
     * Featured streams come back without a total, so the listener gets only the list.
     */
    public void fetchFeaturedStreams(int limit, int offset, final FeaturedStreamsListener listener) {
        api.getFeaturedStreams(limit, offset, new KrakenApi$FeaturedStreamsListRequestListener() {
            public void onSuccess(List streams) {
                listener.onFeaturedStreamsLoaded(streams);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onFeaturedStreamsError(error);
            }
        });
    }

    /**
     * Top streams and one game's streams share the streamsListener wrapper, so both report through
     * onChannelsLoaded and onError.
     */
    public void fetchStreams(int limit, int offset, ChannelListListener listener) {
        api.getStreams(limit, offset, streamsListener(listener));
    }

    public void fetchGameStreams(String game, int limit, int offset, ChannelListListener listener) {
        api.getStreamsByGame(game, limit, offset, streamsListener(listener));
    }

    /**
     * Static because it uses only the caller's listener; each call gets its own wrapper.
     */
    private static KrakenApi$StreamsListRequestListener streamsListener(final ChannelListListener listener) {
        return new KrakenApi$StreamsListRequestListener() {
            public void onSuccess(List streams, int total) {
                listener.onChannelsLoaded(streams, total);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onError(error);
            }
        };
    }

    /**
     * Takes offset before limit, unlike the top games and stream calls, and forwards them in that
     * order; swapping them at a call site asks for the wrong page without any error.
     */
    public void requestFollowedGames(String user, boolean liveOnly, int offset, int limit, final GamesListener listener) {
        api.getFollowedGames(user, liveOnly, offset, limit, new KrakenApi$FollowedGamesListRequestListener() {
            public void onSuccess(List games, int total) {
                listener.onGamesLoaded(games, total);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onGamesError(error);
            }
        });
    }

    /**
     * Offset again comes before limit; the streams and their total go to onLiveChannelsLoaded.
     */
    public void requestLiveFollowedChannels(AccountManager account, int offset, int limit, final LiveChannelsListener listener) {
        api.getFollowedStreams(account, offset, limit, new KrakenApi$FollowedStreamsListRequestListener() {
            public void onSuccess(List streams, int total) {
                listener.onLiveChannelsLoaded(streams, total);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onLiveChannelsError(error);
            }
        });
    }

    /**
     * Both the account and a user name are forwarded, along with the chosen sort order.
     * fetchFollowedChannels makes the same request, fixed to the account's own name and
     * alphabetical order.
     */
    public void requestFollowedChannels(AccountManager account, String user, SortOrder sort,
            int offset, int limit, final ChannelsListener listener) {
        api.getFollowedChannels(account, user, sort, offset, limit, new KrakenApi$FollowedChannelsListRequestListener() {
            public void onSuccess(List channels, int total) {
                listener.onChannelsLoaded(channels, total);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onChannelsError(error);
            }
        });
    }

    /** The account's followed channels; with limit 0 only their total. */
    public void fetchFollowedChannels(AccountManager account, int offset, int limit, final FollowedChannelsListener listener) {
        // The user name is read from the account at call time, and the order is always
        // alphabetical.
        api.getFollowedChannels(account, account.getUserName(), SortOrder.ALPHABETICALLY, offset, limit,
                new KrakenApi$FollowedChannelsListRequestListener() {
                    public void onSuccess(List channels, int total) {
                        listener.onFollowedChannelsLoaded(channels, total);
                    }

                    public void onError(KrakenApi$ErrorType error) {
                        listener.onFollowedChannelsError(error);
                    }
                });
    }

    /** Live streams whose channel matches the query. */
    public void searchChannels(String query, int limit, int offset, final ChannelsSearchListener listener) {
        // The names cross here: searchChannels calls KrakenApi.searchStreams, while searchPeople
        // below calls KrakenApi.searchChannels. The query comes back with the results and is
        // passed on to the listener.
        api.searchStreams(query, limit, offset, new KrakenApi$SearchStreamsListRequestListener() {
            public void onSuccess(List streams, int total, String query) {
                listener.onChannelsLoaded(streams, total, query);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onSearchError(error);
            }
        });
    }

    /** Channels, live or not, that match the query. */
    public void searchPeople(String query, int limit, int offset, final PeopleSearchListener listener) {
        api.searchChannels(query, limit, offset, new KrakenApi$PeopleListRequestListener() {
            public void onSuccess(List people, int total, String query) {
                listener.onPeopleLoaded(people, total, query);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onSearchError(error);
            }
        });
    }

    /**
     * Game search has no paging: no limit, no offset and no total.
     */
    public void searchGames(String query, final GamesSearchListener listener) {
        api.searchGames(query, new KrakenApi$SearchGamesListRequestListener() {
            public void onSuccess(List games, String query) {
                listener.onGamesLoaded(games, query);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onSearchError(error);
            }
        });
    }

    /**
     * The query is passed to KrakenApi after the listener and comes back with the map of streams,
     * which is how the listener receives it.
     */
    public void loadStreamsForPeople(List people, final PeopleStreamListener listener, String query) {
        api.getStreamsForChannels(people, new KrakenApi$StreamsMapRequestListener() {
            public void onSuccess(Map streams, String query) {
                listener.onPeopleStreamsLoaded(streams, query);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onPeopleError(error);
            }
        }, query);
    }

    public void fetchChannel(String name, final ChannelListener listener) {
        api.getChannel(name, new KrakenApi$ChannelRequestListener() {
            public void onSuccess(ChannelModel channel) {
                listener.onChannelLoaded(channel);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onChannelError(error);
            }
        });
    }

    /**
     * Same request and callbacks as fetchChannel; the two names are interchangeable.
     */
    public void loadChannel(String name, ChannelListener listener) {
        fetchChannel(name, listener);
    }

    /**
     * Panels are requested by login name and come back as a plain list with no total.
     */
    public void loadPanels(String login, final PanelsListener listener) {
        api.getProfilePanels(login, new KrakenApi$ProfilePanelsRequestListener() {
            public void onSuccess(List panels) {
                listener.onPanelsLoaded(panels);
            }

            public void onError(KrakenApi$ErrorType error) {
                listener.onPanelsError(error);
            }
        });
    }

    /**
     * The caller's listener goes straight to KrakenApi with no adapter, so it must be the type
     * getChannelVideos takes; the same holds for the later calls that forward their listener
     * unchanged.
     */
    public void fetchVods(String channelName, VodType type, int limit, int offset, VodListListener listener) {
        api.getChannelVideos(channelName, type, limit, offset, listener);
    }

    public void fetchUser(AccountManager account, String login, final UserLoadListener listener) {
        api.getUser(account, login, new KrakenApi$UserRequestListener() {
            public void onSuccess(UserModel user) {
                listener.onUserLoaded(user);
            }

            // A missing user is reported through onRequestFailed, which receives no error detail.
            public void onNoUser() {
                listener.onRequestFailed();
            }
        });
    }

    /**
     * Live streams and videos share manifestListener; only the KrakenApi request and its id
     * differ.
     */
    public void fetchStreamManifest(String channelName, AccountManager account, StreamManifestCallback callback) {
        api.getStreamManifest(channelName, account, manifestListener(callback));
    }

    public void fetchVodManifest(String vodId, AccountManager account, StreamManifestCallback callback) {
        api.getVodManifest(vodId, account, manifestListener(callback));
    }

    private static KrakenApi$ManifestRequestListener manifestListener(final StreamManifestCallback callback) {
        return new KrakenApi$ManifestRequestListener() {
            public void onSuccess(ManifestModel manifest) {
                // Each successful manifest is wrapped in a new ChannelPlaylists before the
                // callback sees it.
                callback.onManifestLoaded(new ChannelPlaylists(manifest));
            }

            public void onError(KrakenApi$ErrorType error) {
                callback.onManifestError(error);
            }
        };
    }

    public void fetchMutedSegments(String vodId, MutedSegmentsListener listener) {
        api.getMutedSegments(vodId, listener);
    }

    public void ignoreUser(AccountManager account, String user, String target, boolean ignore, IgnoreUserListener listener) {
        api.setIgnoreUser(account, user, target, ignore, listener);
    }

    public void fetchPrivateMeta(String channelName, KrakenApi$ChannelPrivateMetaRequestListener listener) {
        api.getChannelPrivateMeta(channelName, listener);
    }

    public void fetchChannelViewer(String channelName, AccountManager account, KrakenApi$ChannelViewerRequestListener listener) {
        api.getChannelViewer(channelName, account, listener);
    }

    public void loadStream(String channelName, StreamInfoListener listener) {
        api.getStream(channelName, listener);
    }

    public void loadVod(String vodId, VodIdListener listener) {
        api.getVideo(vodId, listener);
    }
}
