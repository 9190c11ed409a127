// Host side, stands in for the chat server that the native chat library (twitchsdk) connects to:
// plain TCP on port 6667 of the host name chat.example (stubs/host/hosts). Users, tokens,
// subscriptions and turbo come from the stand-in web server's data (host.web.WebData).
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import host.web.WebData;
import host.web.WebServer;

/**
 * One line per command, UTF-8. Client: "JOIN <channel>" (anonymous) or "JOIN <channel> <login>
 * <token>", "SAY <channel> <text>", "PART <channel>". Server: "JOINED <channel>", "REFUSED
 * <channel> <reason>", "ROOM <channel> <slow seconds> <subscribers only 0|1>", "USER <channel>
 * <user fields>" (the joined user's own state), "MSG <channel> <user fields> <action 0|1> <text>".
 * User fields are "<display name> <color #RRGGBB> <modes> <subscriptions>", lists comma-separated,
 * "-" for none; the display name is URL-encoded (UTF-8, a space as "+"), so a name with spaces is one
 * field; a system line has display name "-" and mode "system". A command names its user by login or by
 * display name, spaces and all ("/timeout Milo Fenn 30"). The server passes each
 * message to everyone else in the channel who does not ignore the sender (the sender's library
 * echoes its own) and runs the
 * moderation commands (/ban, /unban, /timeout, /mod, /unmod, /slow, /slowoff, /subscribers,
 * /subscribersoff, /r9kbeta, /r9kbetaoff, /clear) for the broadcaster, moderators, staff and
 * admins.
 */
public final class ChatServer {
    static final String HOST = "chat.example";
    static final int PORT = 6667;
    private static final String[] COLORS = {"#FF0000", "#0000FF", "#008000", "#B22222", "#FF7F50", "#9ACD32",
            "#FF4500", "#2E8B57", "#DAA520", "#D2691E", "#5F9EA0", "#1E90FF", "#FF69B4", "#8A2BE2", "#00FF7F"};

    private final Map<String, Room> rooms = new HashMap<>();

    private static final class Room {
        final List<Client> members = new ArrayList<>();
        final Set<String> mods = new HashSet<>();
        final Map<String, Long> bannedUntil = new HashMap<>();
        final Map<String, Long> lastSaid = new HashMap<>();
        int slow;
        boolean subscribersOnly;
    }

    private static final class Client {
        final OutputStream out;
        String channel;
        String login;

        Client(OutputStream out) {
            this.out = out;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // The reader of this client's socket ends it.
            }
        }
    }

    private ChatServer() {
    }

    static void start() throws Exception {
        ServerSocket server = Servers.whenFree(() -> new ServerSocket(PORT, 50, InetAddress.getByName(HOST)));
        Servers.onStop(server);
        ChatServer chat = new ChatServer();
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> chat.serve(socket));
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // A closed socket ends its thread.
            }
        }, "chat-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws Exception {
        Client client = new Client(socket.getOutputStream());
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(" ", 3);
                synchronized (this) {
                    if (parts[0].equals("JOIN") && parts.length > 1 && client.channel == null) {
                        join(client, parts[1].toLowerCase(), parts.length > 2 ? parts[2] : null);
                    } else if (parts[0].equals("SAY") && parts.length == 3 && parts[1].equalsIgnoreCase(client.channel)) {
                        say(client, parts[2]);
                    } else if (parts[0].equals("PART")) {
                        break;
                    }
                }
            }
        } finally {
            synchronized (this) {
                if (client.channel != null) {
                    rooms.get(client.channel).members.remove(client);
                }
            }
        }
    }

    private static WebData data() {
        return WebServer.get().data();
    }

    private void join(Client client, String channel, String credentials) {
        if (credentials != null) {
            String[] loginToken = credentials.split(" ");
            JSONObject token = loginToken.length == 2 ? data().find("tokens", "access_token", loginToken[1]) : null;
            if (token == null || !token.optString("user").equalsIgnoreCase(loginToken[0])) {
                client.send("REFUSED " + channel + " Login authentication failed");
                return;
            }
            client.login = loginToken[0].toLowerCase();
        }
        client.channel = channel;
        Room room = rooms.computeIfAbsent(channel, name -> new Room());
        room.members.add(client);
        client.send("JOINED " + channel);
        client.send("ROOM " + channel + " " + room.slow + " " + (room.subscribersOnly ? 1 : 0));
        if (client.login != null) {
            client.send("USER " + channel + " " + fields(channel, client.login));
        }
    }

    /** Display name, color, modes and subscriptions of a user in a channel. */
    private String fields(String channel, String login) {
        Room room = rooms.get(channel);
        JSONObject user = data().find("users", "name", login);
        List<String> modes = new ArrayList<>();
        modes.add("viewer");
        if (login.equals(channel)) {
            modes.add("broadcaster");
        }
        if (room.mods.contains(login)) {
            modes.add("moderator");
        }
        String type = user == null ? "" : user.optString("type");
        if (type.equals("staff") || type.equals("admin")) {
            modes.add(type.equals("admin") ? "administrator" : "staff");
        }
        if (bannedFor(room, login) > 0) {
            modes.add("banned");
        }
        List<String> subs = new ArrayList<>();
        if (!data().where("subscriptions", s -> s.optString("user").equalsIgnoreCase(login) && s.optString("channel").equalsIgnoreCase(channel)).isEmpty()) {
            subs.add("subscriber");
        }
        if (user != null && !user.optString("turbo").isEmpty()) {
            subs.add("turbo");
        }
        String display = user == null ? login : user.optString("display_name", login);
        return URLEncoder.encode(display, StandardCharsets.UTF_8) + " " + COLORS[Math.abs(login.hashCode() % COLORS.length)] + " " + String.join(",", modes) + " "
                + (subs.isEmpty() ? "-" : String.join(",", subs));
    }

    private static long bannedFor(Room room, String login) {
        Long until = room.bannedUntil.get(login);
        return until == null ? 0 : Math.max(0, until - System.currentTimeMillis());
    }

    private static boolean isModerator(Room room, String channel, String login) {
        JSONObject user = data().find("users", "name", login);
        String type = user == null ? "" : user.optString("type");
        return login.equals(channel) || room.mods.contains(login) || type.equals("staff") || type.equals("admin");
    }

    private static void system(Client client, String text) {
        client.send("MSG " + client.channel + " - #000000 system - 0 " + text);
    }

    private static void systemToAll(Room room, String channel, String text) {
        for (Client member : room.members) {
            member.send("MSG " + channel + " - #000000 system - 0 " + text);
        }
    }

    private void say(Client client, String text) {
        String channel = client.channel;
        Room room = rooms.get(channel);
        if (client.login == null) {
            system(client, "You must be logged in to chat.");
            return;
        }
        String login = client.login;
        boolean moderator = isModerator(room, channel, login);
        boolean action = text.startsWith("/me ");
        if (text.startsWith("/") && !action) {
            command(client, room, moderator, named(text.substring(1).split(" ")));
            return;
        }
        long banned = bannedFor(room, login);
        if (banned > 0) {
            system(client, banned > 1000L * 60 * 60 * 24 * 365 ? "You are banned from talking in this room."
                    : "You are timed out for " + (banned + 999) / 1000 + " more seconds.");
            return;
        }
        if (!moderator && room.subscribersOnly && !fields(channel, login).contains("subscriber")) {
            system(client, "This room is in subscribers only mode.");
            return;
        }
        Long last = room.lastSaid.get(login);
        if (!moderator && room.slow > 0 && last != null && System.currentTimeMillis() - last < room.slow * 1000L) {
            system(client, "This room is in slow mode and you are sending messages too quickly.");
            return;
        }
        room.lastSaid.put(login, System.currentTimeMillis());
        String line = "MSG " + channel + " " + fields(channel, login) + " " + (action ? "1 " + text.substring(4) : "0 " + text);
        for (Client member : room.members) {
            // A user the member ignores (the web API's blocks) is not heard.
            if (member != client && (member.login == null || data().where("blocks", b -> b.optString("user").equalsIgnoreCase(member.login)
                    && b.optString("target").equalsIgnoreCase(login)).isEmpty())) {
                member.send(line);
            }
        }
    }

    /**
     * The command's words with the user it names, from its second word on, as one word: the login of
     * the longest run of words that is a user's login or display name. Other words stay as they are.
     */
    private static String[] named(String[] words) {
        for (int end = words.length; end > 1; end--) {
            String name = String.join(" ", Arrays.asList(words).subList(1, end));
            List<JSONObject> users = data().where("users", u -> u.optString("name").equalsIgnoreCase(name)
                    || u.optString("display_name").equalsIgnoreCase(name));
            if (!users.isEmpty()) {
                List<String> named = new ArrayList<>(Arrays.asList(words[0], users.get(0).optString("name")));
                named.addAll(Arrays.asList(words).subList(end, words.length));
                return named.toArray(new String[0]);
            }
        }
        return words;
    }

    private void command(Client client, Room room, boolean moderator, String[] words) {
        String channel = client.channel;
        String name = words[0].toLowerCase();
        String target = words.length > 1 ? words[1].toLowerCase() : null;
        boolean owner = isModerator(room, channel, client.login) && !room.mods.contains(client.login);
        if (!moderator || ((name.equals("mod") || name.equals("unmod")) && !owner)) {
            system(client, "You don't have permission to perform that action.");
            return;
        }
        switch (name) {
            case "ban":
            case "timeout":
                if (target == null) {
                    break;
                }
                long seconds = name.equals("ban") ? Long.MAX_VALUE / 2000 : words.length > 2 ? Long.parseLong(words[2]) : 600;
                room.bannedUntil.put(target, System.currentTimeMillis() + seconds * 1000);
                updateUser(room, channel, target);
                systemToAll(room, channel, name.equals("ban") ? target + " is now banned from this room."
                        : target + " has been timed out for " + seconds + " seconds.");
                return;
            case "unban":
                if (target == null) {
                    break;
                }
                room.bannedUntil.remove(target);
                updateUser(room, channel, target);
                systemToAll(room, channel, target + " is no longer banned from this room.");
                return;
            case "mod":
            case "unmod":
                if (target == null) {
                    break;
                }
                if (name.equals("mod")) {
                    room.mods.add(target);
                } else {
                    room.mods.remove(target);
                }
                updateUser(room, channel, target);
                system(client, name.equals("mod") ? "You have added " + target + " as a moderator of this room."
                        : "You have removed " + target + " as a moderator of this room.");
                return;
            case "slow":
            case "slowoff":
                room.slow = name.equals("slow") ? (target == null ? 120 : Integer.parseInt(target)) : 0;
                roomToAll(room, channel);
                systemToAll(room, channel, room.slow > 0 ? "This room is now in slow mode. You may send messages every " + room.slow + " seconds."
                        : "This room is no longer in slow mode.");
                return;
            case "subscribers":
            case "subscribersoff":
                room.subscribersOnly = name.equals("subscribers");
                roomToAll(room, channel);
                systemToAll(room, channel, room.subscribersOnly ? "This room is now in subscribers-only mode." : "This room is no longer in subscribers-only mode.");
                return;
            // /r9kbeta and /r9kbetaoff here only announce the mode to the room and keep no state,
            // so repeated messages still go through, whereas Twitch's r9k mode rejects messages
            // that are not unique.
            case "r9kbeta":
                systemToAll(room, channel, "This room is now in r9k mode.");
                return;
            case "r9kbetaoff":
                systemToAll(room, channel, "This room is no longer in r9k mode.");
                return;
            // /clear here only sends a system line to the members and removes nothing, whereas
            // Twitch's clear tells the clients in the channel to remove the messages shown so far.
            case "clear":
                systemToAll(room, channel, "Chat was cleared by a moderator.");
                return;
            default:
                system(client, "Unrecognized command: /" + name);
                return;
        }
        system(client, "Usage: /" + name + " <username>");
    }

    private void updateUser(Room room, String channel, String login) {
        for (Client member : room.members) {
            if (login.equals(member.login)) {
                member.send("USER " + channel + " " + fields(channel, login));
            }
        }
    }

    private static void roomToAll(Room room, String channel) {
        for (Client member : room.members) {
            member.send("ROOM " + channel + " " + room.slow + " " + (room.subscribersOnly ? 1 : 0));
        }
    }
}
