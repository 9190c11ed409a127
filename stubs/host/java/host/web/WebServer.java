// Stands in for the web API hosts the app calls (api.twitch.tv, usher.ttvnw.net and the image
// host static-cdn.jtvnw.net): one HTTPS server on the loopback address stubs/host/hosts gives
// them, answering every request from the data file (WebData). Handler files register routes;
// a later one adds itself with one line in start().
package host.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Servers;

public final class WebServer {
    /** The loopback address of the web hosts in stubs/host/hosts. */
    public static final String ADDRESS = "127.0.0.20";

    private static WebServer instance;

    private final List<Route> routes = new ArrayList<>();
    private WebData data;
    private HttpsServer server;

    /** A request as a handler sees it: path groups, query and form values, headers, body. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";
        public Matcher match;

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        /** A path group of the route's pattern. */
        public String group(int index) {
            return match.group(index);
        }

        public String param(String name) {
            return query.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object json) {
            return json(200, json);
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response error(int status, String message) {
            return text(status, "application/json", "{\"error\":" + JSONObject.quote(reason(status)) + ",\"status\":" + status
                    + ",\"message\":" + JSONObject.quote(message) + "}");
        }

        public static Response redirect(String location) {
            Response response = new Response(302, "text/plain", new byte[0]);
            response.headers.put("Location", location);
            return response;
        }

        private static String reason(int status) {
            switch (status) {
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 422: return "Unprocessable Entity";
                default: return "Error";
            }
        }
    }

    /** Answers a request, or returns null to leave it to the next route that matches. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host;
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String host, String method, Pattern pattern, Handler handler) {
            this.host = host;
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private WebServer(WebData data) {
        this.data = data;
    }

    /** Starts the server once, with the data file of -Dhost.web.data or the default one. */
    public static synchronized WebServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        WebServer web = new WebServer(WebData.load(WebData.defaultFile()));
        KrakenHandlers.register(web);
        FollowHandlers.register(web);
        OAuthHandlers.register(web);
        PlaylistHandlers.register(web);
        ImageHandlers.register(web);
        TrackHandlers.register(web);
        AdHandlers.register(web);
        AttributionHandlers.register(web);
        web.listen();
        host.Servers.onStop(() -> {
            web.server.stop(0);
            instance = null;
        });
        instance = web;
        return web;
    }

    public static WebServer get() {
        return instance;
    }

    public WebData data() {
        return data;
    }

    /** Replaces the data (and everything requests changed) with a fresh load of the given file. */
    public synchronized void reload(String file) throws Exception {
        data = WebData.load(file);
    }

    /**
     * Adds a route: host name, HTTP method ("*" for any) and a regular expression of the path.
     * Routes are tried in the order they were added.
     */
    public void route(String host, String method, String pathPattern, Handler handler) {
        routes.add(new Route(host, method, Pattern.compile(pathPattern), handler));
    }

    private void listen() throws Exception {
        server = Servers.whenFree(() -> HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 443), 50));
        server.setHttpsConfigurator(new HttpsConfigurator(Servers.sslContext()));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "web-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(read(exchange));
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        boolean empty = response.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getRawPath());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            request.body = bytes.toString(StandardCharsets.UTF_8);
        }
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.body, request.query);
        }
        return request;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Response dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.host.equals(request.host)) {
                continue;
            }
            Matcher matcher = route.pattern.matcher(request.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals("*") || route.method.equals(request.method)) {
                request.match = matcher;
                Response response;
                synchronized (this) {
                    response = route.handler.handle(request);
                }
                if (response != null) {
                    return response;
                }
            }
        }
        return pathKnown ? Response.error(405, "Method not allowed") : Response.error(404, "No route " + request.path);
    }

    /** One page of a list: limit (default 25, at most 100) items from offset (default 0). */
    public static JSONArray page(List<?> items, Request request) {
        int limit = Math.max(0, Math.min(100, request.intParam("limit", 25)));
        int offset = Math.max(0, request.intParam("offset", 0));
        JSONArray result = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            result.put(items.get(i));
        }
        return result;
    }

    /** Whether text contains query, ignoring case; a null text never does. */
    public static boolean matches(String text, String query) {
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }
}
