/*
 * Runs the app's ChatController against the chat server that host.Servers starts, while
 * OtherClient joins the same channel as a second user through its own SocketChatAPI. Each side
 * writes what it hears into its own heard list, one string per state change or message built by
 * describe. await polls until a condition over those lists holds, moving the main looper and
 * flushing the second client's events as it goes. The @Before method initializes the chat library
 * and registers the app's listener, and the @After method shuts both clients and the library down.
 * The last test opens no connection and checks name completion on its own.
 */
package tv.twitch.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.twitch.CoreErrorCode;
import tv.twitch.ErrorCode;
import tv.twitch.Library;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.IgnoreUserListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatChannelState;
import tv.twitch.chat.ChatEmoticonSets;
import tv.twitch.chat.ChatErrorCode;
import tv.twitch.chat.ChatMentionToken;
import tv.twitch.chat.ChatMessageToken;
import tv.twitch.chat.ChatRestrictionReason;
import tv.twitch.chat.ChatTextMessageToken;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUrlImageMessageToken;
import tv.twitch.chat.ChatUrlToken;
import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.IChatAPIListener;
import tv.twitch.chat.IChatChannelListener;
import tv.twitch.chat.SocketChatAPI;

/** The app's chat session against the stand-in chat server, with a second client beside it. */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest {
    /**
     * The app's side: "channel state error" for each state change and "channel line" for each
     * message, in arrival order.
     */
    private final List<String> heard = new ArrayList<>();
    private ChatController chat;
    /**
     * user stays null for an anonymous viewer, and info stays null until the room settings arrive.
     */
    private ChatUserInfo user;
    private ChatChannelInfo info;
    private OtherClient other;

    @Before
    public void start() throws Exception {
        host.Servers.startAll();
        Library.chatLibraryInitialize();
        chat = ChatController.getInstance(RuntimeEnvironment.getApplication());
        other = new OtherClient();
        chat.addListener(new ChatControllerListener() {
            public void onConnectionStateChanged(String channel, ChatConnectionState state, ErrorCode error) {
                heard.add(channel + " " + state + " " + error);
            }

            public void onChannelInfoChanged(String channel, ChatChannelInfo channelInfo) {
                info = channelInfo;
            }

            public void onUserInfoChanged(String channel, ChatUserInfo userInfo) {
                user = userInfo;
            }

            public void onMessagesReceived(String channel, ChatTokenizedMessage[] messages) {
                for (ChatTokenizedMessage message : messages) {
                    heard.add(channel + " " + describe(message));
                }
            }
        });
    }

    @After
    public void stop() {
        // Shut down after each test; the refused-token test shows that initializing again without
        // a shutdown returns ALREADY_INITIALIZED.
        chat.shutdown();
        other.api.shutdown();
        Library.chatLibraryShutdown();
    }

    /** A message as a line: name, modes/subscriptions count, action flag and its tokens. */
    static String describe(ChatTokenizedMessage message) {
        // The name is followed by " * " for a /me message and ": " otherwise, so /me waves shows
        // as the sender's name, a star and waves; a server notice has an empty name and so starts
        // with ": ".
        StringBuilder line = new StringBuilder(message.displayName + (message.action ? " * " : ": "));
        // Tokens are joined with no separator because text tokens carry their own spaces;
        // mentions, emote images and links are bracketed, and any other token type adds nothing.
        for (ChatMessageToken token : message.tokenList) {
            if (token instanceof ChatTextMessageToken) {
                line.append(((ChatTextMessageToken) token).text);
            } else if (token instanceof ChatMentionToken) {
                line.append("[@").append(((ChatMentionToken) token).userName).append(']');
            } else if (token instanceof ChatUrlImageMessageToken) {
                line.append("[img ").append(((ChatUrlImageMessageToken) token).url).append(']');
            } else if (token instanceof ChatUrlToken) {
                line.append("[url ").append(((ChatUrlToken) token).url).append(']');
            }
        }
        return line.toString();
    }

    /** A second chat client: the library's stand-in with its own listener, flushed by await. */
    static final class OtherClient implements IChatChannelListener, IChatAPIListener {
        /**
         * Also used by the tests to connect and send as the second user; it reports to this
         * object, which is passed as the listener here and in connect.
         */
        final SocketChatAPI api = new SocketChatAPI();
        /**
         * The same lines as the app's list, but without the channel prefix.
         */
        final List<String> heard = new ArrayList<>();
        ChatUserInfo user;

        OtherClient() {
            api.initialize(new HashSet(), this);
        }

        public void chatChannelStateChangedCallback(String channel, ChatChannelState state, ErrorCode result) {
            heard.add(state + " " + result);
        }

        public void chatChannelInfoChangedCallback(String channel, ChatChannelInfo channelInfo) {
        }

        public void chatChannelLocalUserChangedCallback(String channel, ChatUserInfo userInfo) {
            user = userInfo;
        }

        public void chatChannelTokenizedMessageCallback(String channel, ChatTokenizedMessage[] messages) {
            for (ChatTokenizedMessage message : messages) {
                heard.add(describe(message));
            }
        }

        public void chatInitializationCallback(ErrorCode result) {
        }

        public void chatShutdownCallback(ErrorCode result) {
        }

        public void chatUserEmoticonSetsChangedCallback(ChatEmoticonSets sets) {
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each moving the looper 300 ms, flushing the second client and
        // sleeping 25 ms: up to 60 s of looper time and about 5 s of real sleep before the check
        // fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            other.api.flushEvents();
            Thread.sleep(25);
        }
        // The condition is checked once more, so a timeout fails with both heard lists in the
        // message.
        assertTrue("timed out; app heard " + heard + ", other heard " + other.heard, condition.getAsBoolean());
    }

    @Test
    public void anonymousViewerSeesTokenizedMessagesOfAnotherClientAndMayNotSend() throws Exception {
        // The app joins anonymously while the second client joins the same channel signed in.
        chat.connectAnonymously("Carol");
        other.api.connect("dave", "dave-token", "carol", other);
        // The room's settings come in a line of their own after the join.
        await(() -> heard.contains("carol Connected TTV_EC_SUCCESS") && other.heard.contains("TTV_CHAT_CHANNEL_STATE_CONNECTED TTV_EC_SUCCESS") && info != null);
        assertEquals(ChatConnectionState.Connected, chat.getChannelState("carol"));
        // Anonymous sessions carry a restriction, and sending is refused at once with ANON_DENIED.
        assertTrue(info.localUserRestriction.contains(ChatRestrictionReason.TTV_CHAT_RESTRICTION_REASON_ANONYMOUS));
        assertNull(user);
        assertEquals(ChatErrorCode.TTV_EC_CHAT_ANON_DENIED, chat.sendMessage("carol", "hello"));

        // The mention is bracketed and the link becomes a url token; of the two Kappa words only
        // the free-standing one becomes an image, while the one followed by a comma stays text.
        other.api.sendMessage("carol", "hi @Alice Kappa, see example.com/x and Kappa");
        other.api.sendMessage("carol", "/me waves");
        // Entries 0 and 1 are the join's Connecting and Connected, so the two messages land at 2
        // and 3.
        await(() -> heard.size() >= 4);
        assertEquals("carol Dave: hi [@Alice] Kappa, see [url example.com/x] and [img https://static-cdn.jtvnw.net/emoticons/kappa-25x28.png]", heard.get(2));
        assertEquals("carol Dave * waves", heard.get(3));
        assertEquals("Dave: hi [@Alice] Kappa, see [url example.com/x] and [img https://static-cdn.jtvnw.net/emoticons/kappa-25x28.png]", other.heard.get(2));

        chat.disconnect("carol");
        assertEquals(ChatConnectionState.Disconnected, chat.getChannelState("carol"));
    }

    @Test
    public void signedInBroadcasterHasBadgesAndModeratesAnotherClient() throws Exception {
        chat.setUserName("alice");
        chat.setAccessToken("alice-token");
        chat.connect("alice");
        other.api.connect("dave", "dave-token", "alice", other);
        // Both sides wait for their own user info, which the anonymous test shows stays null for
        // an anonymous viewer.
        await(() -> user != null && other.user != null);
        assertEquals("Alice [BroadViewerTurbo]", user.toString());
        assertTrue(info.localUserRestriction.isEmpty());
        assertEquals("https://static-cdn.jtvnw.net/chat-badges/broadcaster-18x18.png", chat.getBadgeData("alice").broadcasterIcon.rasterImageUrl);

        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, chat.sendMessage("alice", "welcome @dave"));
        // A slash command returns success like a message; the server acts on it and sends the
        // notice as a line with an empty name.
        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, chat.sendMessage("alice", "/timeout dave 30"));
        await(() -> other.heard.size() >= 4 && other.user.getIsBanned());
        assertEquals("Alice: welcome [@dave]", other.heard.get(2));
        assertEquals(": dave has been timed out for 30 seconds.", other.heard.get(3));
        other.api.sendMessage("alice", "unfair");
        // While timed out, the second user's message is refused with a notice; the prefix match
        // leaves the remaining seconds free.
        await(() -> other.heard.stream().anyMatch(line -> line.startsWith(": You are timed out for ")));
        // The app's list holds its own command echoed as text, and no line from the refused
        // message.
        assertEquals("[alice Connecting TTV_EC_SUCCESS, alice Connected TTV_EC_SUCCESS, alice Alice: welcome [@dave], "
                + "alice Alice: /timeout dave 30, alice : dave has been timed out for 30 seconds.]", heard.toString());

        // A viewer may not moderate.
        other.api.sendMessage("alice", "/ban alice");
        await(() -> other.heard.contains(": You don't have permission to perform that action."));
    }

    @Test
    public void refusedTokenDisconnectsAndLibraryInitializesOnce() throws Exception {
        // @Before has already initialized the library.
        assertEquals(CoreErrorCode.TTV_EC_ALREADY_INITIALIZED, Library.chatLibraryInitialize());
        chat.setUserName("alice");
        chat.setAccessToken("dave-token");
        chat.connect("alice");
        await(() -> heard.size() >= 2);
        // A refused login goes from Connecting straight to Disconnected with the invalid-login
        // error, and is never Connected.
        assertEquals("[alice Connecting TTV_EC_SUCCESS, alice Disconnected TTV_EC_CHAT_INVALID_LOGIN]", heard.toString());
        assertEquals(ChatConnectionState.Disconnected, chat.getChannelState("alice"));
    }

    /** The user dialog's ignore: through the web API, after which the chat server no longer passes that user's lines. */
    @Test
    public void ignoredUserIsNotHeardUntilUnignored() throws Exception {
        AccountManager alice = SignedIn.as("alice", "alice-token", "");
        chat.setUserName(alice.getUsername());
        chat.setAccessToken(alice.getAccessToken());
        // The channel is named after neither client's user.
        chat.connect("bob");
        other.api.connect("dave", "dave-token", "bob", other);
        await(() -> user != null && other.user != null);
        List<String> ignored = new ArrayList<>();
        IgnoreUserListener result = new IgnoreUserListener() {
            public void onIgnoreUserSuccess(String name, boolean ignore) {
                ignored.add(name + " " + ignore);
            }

            public void onIgnoreUserError(ApiError error, boolean ignore) {
                ignored.add("error " + ignore);
            }
        };
        // The ignore goes through the web API; the listener records the name and flag on success,
        // or only the flag on error.
        ChannelLoader.getInstance(RuntimeEnvironment.getApplication()).ignoreUser(alice, "alice", "dave", true, result);
        // Waiting for the result means the server knows of the ignore before the next message is
        // sent.
        await(() -> ignored.size() == 1);
        other.api.sendMessage("bob", "can you hear me");
        // By the time the second client hears the app's own line, the ignored user's earlier line
        // has had time to arrive, so its absence below means it was dropped.
        chat.sendMessage("bob", "quiet here");
        await(() -> other.heard.contains("Alice: quiet here"));
        ChannelLoader.getInstance(RuntimeEnvironment.getApplication()).ignoreUser(alice, "alice", "dave", false, result);
        await(() -> ignored.size() == 2);
        other.api.sendMessage("bob", "and now");
        await(() -> heard.contains("bob Dave: and now"));
        assertEquals("[dave true, dave false]", ignored.toString());
        assertTrue(heard.toString(), heard.stream().noneMatch(line -> line.contains("can you hear me")));
    }

    /** @-completion offers the names starting with the typed text, the latest met first. */
    @Test
    public void completionOffersMatchingNamesLatestFirst() {
        ChatAutoCompleteAdapter names = new ChatAutoCompleteAdapter(null);
        // The second name, with 3, stays ahead of the third, with 2, so order follows the number,
        // highest first, not insertion order; the first name, added again with 4, keeps one entry
        // ranked by its newer number.
        names.addUser("Dave", 1);
        names.addUser("dan", 3);
        names.addUser("Alice", 2);
        names.addUser("Dave", 4);
        // The match ignores case: da picks both the capitalized and the lower-case name starting
        // with those letters.
        assertEquals(List.of("Dave", "dan"), names.match("da"));
        assertEquals(List.of("Dave", "dan", "Alice"), names.match(""));
    }
}
