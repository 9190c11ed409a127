// Host side, stands in for the telegraph live-event server that tv.twitch.telegraph.Telegraph
// subscribes to (plain TCP, port 443, host name from stubs/host/hosts).
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Answers "SUBSCRIBE <path> TELEGRAPH/0.1" with "SUBSCRIBED", then sends each subscriber the
 * events of a data file read at subscribe time: the system property telegraph.events, else the
 * environment variable TELEGRAPH_EVENTS, else stubs/host/telegraph-events.txt. One line each:
 * "<type> <body>" sends a frame on the path <subscribed path><type> (a type starting with "/"
 * is the whole path), "wait <ms>" pauses, "close" ends the connection, "#" starts a comment.
 * A frame is the path line, the body's byte length in hexadecimal on a line, then the body.
 */
public final class TelegraphServer {
    static final String HOST = "messaging.example";

    private TelegraphServer() {
    }

    static void start() throws Exception {
        ServerSocket server = Servers.whenFree(() -> new ServerSocket(443, 50, InetAddress.getByName(HOST)));
        Servers.onStop(server);
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(client));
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
                System.err.println("telegraph server: " + e);
            }
        }, "telegraph-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket client) throws Exception {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] command = readLine(in).split(" ");
            if (command.length != 3 || !command[0].equals("SUBSCRIBE") || !command[2].equals("TELEGRAPH/0.1")) {
                out.write("ERROR\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write("SUBSCRIBED\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            String file = System.getProperty("telegraph.events",
                    System.getenv().getOrDefault("TELEGRAPH_EVENTS", "stubs/host/telegraph-events.txt"));
            List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                if (parts[0].equals("wait")) {
                    Thread.sleep(Long.parseLong(arg));
                } else if (parts[0].equals("close")) {
                    return;
                } else {
                    String path = parts[0].startsWith("/") ? parts[0] : command[1] + parts[0];
                    byte[] body = arg.getBytes(StandardCharsets.UTF_8);
                    out.write((path + "\n" + Integer.toHexString(body.length) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                }
            }
            // Hold the link until the subscriber closes it.
            while (in.read() >= 0) {
            }
        }
    }

    /** A line ends at a newline; NULs and surrounding blanks are dropped. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != 0) {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8).trim();
    }
}
