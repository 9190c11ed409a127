/*
 * Opens real app screens from a view intent and checks the chat pane, with a second SocketChatAPI
 * client in the channel that sends lines and records what it hears. open starts
 * SplashScreenActivity and follows every activity that each opened activity starts. It keeps their
 * controllers so that stop can pause, stop and destroy them and then shut the second client down.
 * await idles the main looper and flushes the second client's events, so that client's callbacks
 * fill otherHeard only while a test waits. Screen lines are read as ChatEntry text from the list's
 * adapter, and pick drives the user dialog from the name span in a line.
 */
package tv.twitch.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.web.WebServer;
import tv.twitch.android.apps.SplashScreenActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;
import tv.twitch.android.chat.ChatEntry;
import tv.twitch.android.chat.ChatImageDrawable;
import tv.twitch.android.chat.ChatUserNameSpan;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.viewer.R;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatChannelState;
import tv.twitch.chat.ChatEmoticonSets;
import tv.twitch.chat.ChatMessageToken;
import tv.twitch.chat.ChatTextMessageToken;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.IChatAPIListener;
import tv.twitch.chat.IChatChannelListener;
import tv.twitch.chat.SocketChatAPI;
import tv.twitch.ErrorCode;

/** Chat on the screens the app opens, against the stand-in chat server with a second client beside the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Filled by open in start order; index 0 is always the splash, because each test begins with
     * an empty list.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Channel states and flattened message lines from the second client, in the order flushEvents
     * delivers them.
     */
    private final List<String> otherHeard = new ArrayList<>();
    private SocketChatAPI other;

    @Before
    public void start() throws Exception {
        host.Servers.startAll();
        host.MediaHost.register();
    }

    @After
    public void stop() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (other != null) {
            other.shutdown();
        }
    }

    /** The second client, as the user of the login (token "<login>-token"); its events are pumped by await. */
    private void otherJoins(String channel, String login) {
        // A single Listener object serves as both the API listener and the channel listener;
        // initialize comes before connect.
        other = new SocketChatAPI();
        Listener listener = new Listener();
        other.initialize(new java.util.HashSet(), listener);
        other.connect(login, login + "-token", channel, listener);
    }

    private final class Listener implements IChatChannelListener, IChatAPIListener {
        public void chatChannelStateChangedCallback(String channel, ChatChannelState state, ErrorCode result) {
            // Records state names such as TTV_CHAT_CHANNEL_STATE_CONNECTED, which the tests wait
            // for.
            otherHeard.add(state.toString());
        }

        public void chatChannelInfoChangedCallback(String channel, ChatChannelInfo info) {
        }

        public void chatChannelLocalUserChangedCallback(String channel, ChatUserInfo info) {
        }

        public void chatChannelTokenizedMessageCallback(String channel, ChatTokenizedMessage[] messages) {
            for (ChatTokenizedMessage message : messages) {
                // Writes "displayName: ", then text tokens as their text and every other token as
                // its type in brackets: Alice's "hello Kappa" becomes "Alice: hello
                // [TTV_CHAT_MSGTOKEN_URL_IMAGE]".
                StringBuilder line = new StringBuilder(message.displayName + ": ");
                for (ChatMessageToken token : message.tokenList) {
                    line.append(token instanceof ChatTextMessageToken ? ((ChatTextMessageToken) token).text : "[" + token.type + "]");
                }
                otherHeard.add(line.toString());
            }
        }

        public void chatInitializationCallback(ErrorCode result) {
        }

        public void chatShutdownCallback(ErrorCode result) {
        }

        public void chatUserEmoticonSetsChangedCallback(ChatEmoticonSets sets) {
        }
    }

    /** Starts the splash with the intent and every activity the app starts after it; returns the one of the class. */
    private Activity open(Intent intent, Class<?> screen) throws Exception {
        controllers.add(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        opened.add(controllers.get(0).get());
        // opened grows while it is walked, so activities started by newly opened ones are followed
        // too; each activity's started intents are drained one at a time.
        for (int i = 0; i < opened.size(); i++) {
            for (Intent next; (next = shadowOf(opened.get(i)).getNextStartedActivity()) != null;) {
                controllers.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
                opened.add(controllers.get(controllers.size() - 1).get());
            }
        }
        // get() throws when no opened activity is of the requested class.
        return opened.stream().filter(screen::isInstance).findFirst().get();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms of looper time, a flush of the second client's events and a 20
        // ms sleep; on timeout the assert reports otherHeard.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (other != null) {
                other.flushEvents();
            }
            Thread.sleep(20);
        }
        assertTrue("timed out; other heard " + otherHeard, condition.getAsBoolean());
    }

    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatEntry entry = (ChatEntry) list.getAdapter().getItem(i);
            // Null entries stay as null lines, so that indices in the result match adapter
            // positions, which pick relies on.
            lines.add(entry == null ? null : entry.getText().toString());
        }
        return lines;
    }

    private static boolean has(ListView list, String line) {
        return lines(list).contains(line);
    }

    private static void type(TextView input, String text) {
        input.setText(text);
        // An Enter press and release sends the input; the signed-in test then checks that the
        // field was emptied.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the name in its line (the line's name span) and then an item of the user dialog it opens. */
    private void pick(FragmentActivity activity, ListView list, String name, int item) throws Exception {
        List<String> lines = lines(list);
        int position = -1;
        for (int i = 0; i < lines.size(); i++) {
            // Keeps the last match, so the user's newest line is used. The trim is needed because
            // the viewer's own lines begin with spaces before the name. With no match, position
            // stays -1 and getItem fails.
            if (lines.get(i) != null && lines.get(i).trim().startsWith(name + ":")) {
                position = i;
            }
        }
        Spanned line = ((ChatEntry) list.getAdapter().getItem(position)).getText();
        // Clicks the first name span of that line directly, passing the list as the clicked view.
        line.getSpans(0, line.length(), ChatUserNameSpan.class)[0].onClick(list);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("ChatUserDialogTag") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatUserDialogTag");
        // The timeout entry has to be visible in every dialog opened this way.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.timeout_text).getVisibility());
        dialog.getView().findViewById(item).performClick();
        // Runs whatever the tapped item posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the player of a stream link: the signed-in broadcaster hears, sends and uses the user dialog. */
    @Test
    public void signedInPlayerChatReceivesSendsAndModerates() throws Exception {
        SignedIn.as("alice", "alice-token", "");
        FragmentActivity player = (FragmentActivity) open(new Intent(Intent.ACTION_VIEW, Uri.parse("twitch://stream/alice")), TwitchPlayerActivity.class);
        View chat = player.findViewById(R.id.video_fragment).findViewById(R.id.chat_pane);
        ListView list = chat.findViewById(R.id.chat_message_list);
        TextView input = chat.findViewById(R.id.chat_input);
        // The connecting line shows first; the second client joins only after that, and chatReady
        // is awaited together with its CONNECTED state.
        await(() -> has(list, "Connecting to chat…"));
        otherJoins("alice", "dave");
        await(() -> otherHeard.contains("TTV_CHAT_CHANNEL_STATE_CONNECTED") && ((ChatWidget) chat).chatReady);

        // A moderation command from the input (an earlier test may have left dave timed out here).
        type(input, "/unban dave");
        // The /unban reply reaches the second client as a line with an empty display name.
        await(() -> otherHeard.contains(": dave is no longer banned from this room."));
        other.sendMessage("alice", "hi @alice Kappa");
        // The emoticon is drawn as an image, so it adds no text to the line, which ends in spaces.
        await(() -> has(list, "Dave: hi @alice  "));
        type(input, "hello Kappa");
        // The second client receives the emoticon as an image token. The viewer's own line begins
        // with four spaces, where the badge images stand.
        await(() -> otherHeard.contains("Alice: hello [TTV_CHAT_MSGTOKEN_URL_IMAGE]")
                && has(list, "    Alice: hello  "));
        assertEquals("", input.getText().toString());
        // The broadcaster's and turbo badges stand before her name, the emoticon after it.
        ChatEntry own = (ChatEntry) list.getAdapter().getItem(lines(list).indexOf("    Alice: hello  "));
        // Two badges and one emoticon give three ImageSpans.
        assertEquals(3, own.getText().getSpans(0, own.getText().length(), ImageSpan.class).length);
        // The image loader fills each of them from the image host.
        await(() -> Arrays.stream(own.getText().getSpans(0, own.getText().length(), ImageSpan.class))
                .allMatch(span -> ((ChatImageDrawable) span.getDrawable()).getBitmap() != null));

        pick(player, list, "Dave", R.id.mention_text);
        // Mention puts "@Dave " into the input field.
        assertEquals("@Dave ", input.getText().toString());
        pick(player, list, "Dave", R.id.timeout_text);
        // Timeout and ignore are confirmed by what they produce: a channel reply to the second
        // client and the ignore_success line in the list.
        await(() -> otherHeard.stream().anyMatch(line -> line.startsWith(": dave has been timed out")));
        pick(player, list, "Dave", R.id.ignore_text);
        await(() -> has(list, player.getString(R.string.ignore_success)));
        // No typed command may show up as a chat line, meaning no line contains ": /".
        assertTrue(lines(list).toString(), lines(list).stream().noneMatch(line -> line != null && line.contains(": /")));
    }

    /** With a display name that has spaces: the user's line arrives whole, and the user dialog's timeout reaches that user. */
    @Test
    public void userWithSpacedNameIsSeenAndTimedOutFromTheUserDialog() throws Exception {
        // Adds a user whose display name has a space, with the token "milo-token" that otherJoins
        // sends for the login milo.
        WebServer.get().data().array("users").put(new JSONObject().put("name", "milo").put("display_name", "Milo Fenn"));
        WebServer.get().data().array("tokens").put(new JSONObject().put("access_token", "milo-token").put("user", "milo"));
        SignedIn.as("alice", "alice-token", "");
        FragmentActivity player = (FragmentActivity) open(new Intent(Intent.ACTION_VIEW, Uri.parse("twitch://stream/alice")), TwitchPlayerActivity.class);
        View chat = player.findViewById(R.id.video_fragment).findViewById(R.id.chat_pane);
        ListView list = chat.findViewById(R.id.chat_message_list);
        await(() -> ((ChatWidget) chat).chatReady);
        otherJoins("alice", "milo");
        await(() -> otherHeard.contains("TTV_CHAT_CHANNEL_STATE_CONNECTED"));
        other.sendMessage("alice", "hi there");
        await(() -> has(list, "Milo Fenn: hi there"));
        pick(player, list, "Milo Fenn", R.id.timeout_text);
        // A timeout from the dialog has to reach milo by login, with a duration of 600 seconds.
        await(() -> otherHeard.contains(": milo has been timed out for 600 seconds."));
    }

    /** For a signed-out viewer in the player of a stream link: chat connects anonymously and shows another user's line. */
    @Test
    public void signedOutPlayerChatConnectsAndReceives() throws Exception {
        // No SignedIn call here, so the player opens without an account.
        View chat = open(new Intent(Intent.ACTION_VIEW, Uri.parse("twitch://stream/carol")), TwitchPlayerActivity.class)
                .findViewById(R.id.video_fragment).findViewById(R.id.chat_pane);
        ListView list = chat.findViewById(R.id.chat_message_list);
        await(() -> ((ChatWidget) chat).chatReady);
        otherJoins("carol", "dave");
        await(() -> otherHeard.contains("TTV_CHAT_CHANNEL_STATE_CONNECTED"));
        other.sendMessage("carol", "hi all");
        // The second client's line has to reach the list of a signed-out viewer as well.
        await(() -> has(list, "Dave: hi all"));
        // Nothing replaces the connecting line once connected (signed in or not): lines follow it.
        assertEquals(List.of("Connecting to chat…", "Dave: hi all"), lines(list));
    }
}
