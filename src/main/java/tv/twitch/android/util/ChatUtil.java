package tv.twitch.android.util;

import java.util.Locale;
import java.util.Random;

/**
 * Names of this app session's chat: an anonymous user name and a chat id, each made once per
 * process.
 */
public class ChatUtil {
    private static final Random random = new Random();
    private static String username;
    private static String chatId;

    public static synchronized String getUsername() {
        if (username == null) {
            username = "viewer" + (10000 + random.nextInt(90000));
        }
        return username;
    }

    public static synchronized String getChatId() {
        if (chatId == null) {
            chatId = String.format(Locale.US, "%016x", random.nextLong());
        }
        return chatId;
    }
}
