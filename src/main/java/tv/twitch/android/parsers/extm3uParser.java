/*
 * Reads the text in a single pass and builds an extm3u whose Media entries collect their variants.
 * A #EXT-X-STREAM-INF line is held as pending until the next line that is not a tag, which
 * supplies its URI and attaches it to a Media. Only Media tags read before that URI line can own
 * it. attributes splits each tag's list, and value looks up an entry by name.
 */
package tv.twitch.android.parsers;

import java.util.ArrayList;
import java.util.List;

import tv.twitch.android.parsers.extm3u.raw.Attribute;
import tv.twitch.android.parsers.extm3u.raw.Media;
import tv.twitch.android.parsers.extm3u.raw.StreamInfo;
import tv.twitch.android.parsers.extm3u.raw.extm3u;

/**
 * Parses an HLS master playlist: #EXT-X-MEDIA tags give the qualities (NAME, GROUP-ID, DEFAULT),
 * each #EXT-X-STREAM-INF (BANDWIDTH, VIDEO) with the URI on the next line is a variant of the
 * media whose GROUP-ID its VIDEO attribute names.
 */
public class extm3uParser {
    public static extm3u parse(String contents) {
        extm3u playlist = new extm3u();
        StreamInfo pending = null;
        String pendingGroup = null;
        for (String raw : contents.split("\r?\n")) {
            // Each line is trimmed and blank lines are skipped, so both \n and \r\n endings work.
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            // The first non-blank line becomes the header, whatever it says; it is not checked for
            // #EXTM3U.
            if (playlist.header == null) {
                playlist.header = line;
            } else if (line.startsWith("#EXT-X-TWITCH-INFO:")) {
                // A later TWITCH-INFO tag replaces the earlier list. The substring drops the
                // 19-character tag prefix.
                playlist.info = attributes(line.substring(19));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Media media = new Media();
                media.attributes = attributes(line.substring(13));
                media.name = (String) value(media.attributes, "NAME");
                media.groupId = (String) value(media.attributes, "GROUP-ID");
                // Only the exact string YES counts, so a missing DEFAULT or any other text gives
                // false.
                media.isDefault = "YES".equals(value(media.attributes, "DEFAULT"));
                playlist.mediaList.add(media);
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pending = new StreamInfo();
                pending.attributes = attributes(line.substring(18));
                Object bandwidth = value(pending.attributes, "BANDWIDTH");
                // Only 1 to 9 digits become an Integer. BANDWIDTH=2000000 gives 2000000, but a
                // 10-digit value stays a String and bandwidth is left null.
                pending.bandwidth = bandwidth instanceof Integer ? (Integer) bandwidth : null;
                pendingGroup = (String) value(pending.attributes, "VIDEO");
            } else if (!line.startsWith("#") && pending != null) {
                pending.url = line;
                Media owner = null;
                // The loop does not stop at a match, so when several Media share a GROUP-ID the
                // last one wins.
                for (Media media : playlist.mediaList) {
                    if (media.groupId != null && media.groupId.equals(pendingGroup)) {
                        owner = media;
                    }
                }
                // With no matching group, the variant goes to the Media added most recently.
                // Before any Media exists, it is discarded.
                if (owner == null && !playlist.mediaList.isEmpty()) {
                    owner = playlist.mediaList.get(playlist.mediaList.size() - 1);
                }
                if (owner != null) {
                    owner.streamInfos.add(pending);
                }
                // Clearing pending means a second URI line after the same tag is ignored.
                pending = null;
            }
        }
        return playlist;
    }

    /** NAME=value pairs split at commas outside quotes; integers become Integer, quotes are dropped. */
    static List<Attribute> attributes(String text) {
        List<Attribute> result = new ArrayList<Attribute>();
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            // Trailing text with no = is dropped.
            if (eq < 0) {
                break;
            }
            Attribute attribute = new Attribute();
            attribute.name = text.substring(i, eq).trim();
            int end;
            String value;
            // The quote must follow = directly; NAME= "a,b" takes the unquoted path and splits at
            // the comma.
            if (eq + 1 < text.length() && text.charAt(eq + 1) == '"') {
                int close = text.indexOf('"', eq + 2);
                // An unclosed quote runs to the end of the text. The comma search from there finds
                // none, so the loop ends.
                close = close < 0 ? text.length() : close;
                value = text.substring(eq + 2, close);
                // Commas inside quotes survive: CODECS="avc1,mp4a",BANDWIDTH=5 gives CODECS
                // avc1,mp4a and then BANDWIDTH 5. Quoted values are not trimmed.
                end = text.indexOf(',', close);
                attribute.value = value;
            } else {
                end = text.indexOf(',', eq);
                value = text.substring(eq + 1, end < 0 ? text.length() : end).trim();
                // Nine digits at most keeps the number within int range. 0042 becomes 42, while -1
                // or 1.5 stay as strings.
                attribute.value = value.matches("\\d{1,9}") ? (Object) Integer.valueOf(value) : value;
            }
            result.add(attribute);
            i = end < 0 ? text.length() : end + 1;
        }
        return result;
    }

    public static Object value(List<Attribute> attributes, String name) {
        for (Attribute attribute : attributes) {
            // Names match exactly and case-sensitively, and the first match wins. The result is an
            // Integer or a String, or null when the name is absent.
            if (attribute.name.equals(name)) {
                return attribute.value;
            }
        }
        return null;
    }
}
