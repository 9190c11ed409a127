// Host side, not the app: stands in for the browser engine behind the app's WebViews in the start
// command (Robolectric's WebView only records what it is asked to load). What the app loads into a
// WebView on the screen is fetched over HTTP(S) through the host's settings (the stand-in servers
// answer), or taken as the data the app hands it, and parsed with jsoup; AppSession prints the page
// under the WebView (text, inputs by name, buttons, links), `type <input name> <text>` fills an
// input and `tap <button or link text>` submits the form or follows the link. Every navigation and
// redirect goes through the WebView's WebViewClient as a WebView's would: shouldOverrideUrlLoading
// (not for a form POST or the app's own loadUrl), onPageStarted, onPageFinished, and the error
// callbacks; without a client, a link goes to the system as a VIEW intent. No JavaScript runs.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.robolectric.shadows.ShadowWebView;

final class WebPages {
    private static final String FIELDS = "input:not([type=hidden]):not([type=submit]):not([type=button]), textarea, select";
    private static final String ACTIONS = "input[type=submit], input[type=button], button, a[href]";

    /** What a WebView shows, and the app's last load requests that the host has taken. */
    private static final class Page {
        String url;
        Document document;
        Object takenUrl;
        Object takenData;
    }

    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /** Loads what the app asked the WebViews under these roots to load since the last look; true if any loaded. */
    boolean update(View... roots) {
        boolean loaded = false;
        for (WebView view : webViews(roots)) {
            ShadowWebView shadow = shadowOf(view);
            Page page = pages.computeIfAbsent(view, v -> new Page());
            Object data = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadData();
            if (data != null && data != page.takenData) {
                page.takenData = data;
                showData(view, page, data);
                loaded = true;
            }
            String url = shadow.getLastLoadedUrl();
            if (url != null && url != page.takenUrl) {
                page.takenUrl = url;
                Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
                navigate(view, page, url, "GET", null, headers == null ? Collections.emptyMap() : headers, false);
                loaded = true;
            }
        }
        return loaded;
    }

    /** The page's lines as the screen shows them, under its WebView. */
    List<String> lines(WebView view) {
        List<String> out = new ArrayList<>();
        Page page = pages.get(view);
        if (page == null || page.document == null) {
            return out;
        }
        out.add("  page " + (page.url != null ? page.url : "(data)"));
        StringBuilder line = new StringBuilder();
        walk(page.document.body(), line, out);
        flush(line, out);
        return out;
    }

    /** Fills the input of that name on a page under the roots; false if no page has one. */
    boolean type(String name, String text, View... roots) {
        for (WebView view : webViews(roots)) {
            Page page = pages.get(view);
            if (page != null && page.document != null) {
                for (Element field : page.document.select(FIELDS)) {
                    if (field.attr("name").equals(name)) {
                        if (field.tagName().equals("textarea")) {
                            field.text(text);
                        } else {
                            field.attr("value", text);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Clicks the button or link with that text (exactly, else containing it); false if no page has one. */
    boolean tap(String text, View... roots) {
        for (boolean exact : new boolean[] {true, false}) {
            for (WebView view : webViews(roots)) {
                Page page = pages.get(view);
                if (page == null || page.document == null) {
                    continue;
                }
                for (Element action : page.document.select(ACTIONS)) {
                    String label = label(action);
                    if (exact ? label.equals(text) : label.toLowerCase().contains(text.toLowerCase())) {
                        click(view, page, action);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- the engine ----

    private void click(WebView view, Page page, Element action) {
        if (action.tagName().equals("a")) {
            navigate(view, page, action.absUrl("href"), "GET", null, Collections.emptyMap(), true);
            return;
        }
        FormElement form = action.closest("form") instanceof FormElement ? (FormElement) action.closest("form") : null;
        if (form == null) {
            return; // a button outside a form runs script only
        }
        StringBuilder fields = new StringBuilder();
        for (Connection.KeyVal field : form.formData()) {
            append(fields, field.key(), field.value());
        }
        if (!action.attr("name").isEmpty()) {
            append(fields, action.attr("name"), action.attr("value"));
        }
        String target = form.hasAttr("action") && !form.attr("action").isEmpty() ? form.absUrl("action") : page.url;
        if (form.attr("method").equalsIgnoreCase("post")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            navigate(view, page, target, "POST", fields.toString(), headers, true);
        } else {
            Uri uri = Uri.parse(target);
            navigate(view, page, uri.buildUpon().encodedQuery(fields.toString()).build().toString(), "GET", null,
                    Collections.emptyMap(), true);
        }
    }

    /** Loads a URL as the engine does: asks the client about each GET navigation and redirect, then fetches. */
    private void navigate(WebView view, Page page, String url, String method, String body, Map<String, String> headers,
            boolean byPage) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        boolean redirect = false;
        for (int hop = 0; hop < 20; hop++) {
            WebResourceRequest request = request(url, method, headers, redirect);
            if ((byPage || redirect) && method.equals("GET")) {
                if (client == null) { // a WebView without a client hands links to the system
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                if (client.shouldOverrideUrlLoading(view, request)) {
                    return;
                }
            }
            String scheme = String.valueOf(Uri.parse(url).getScheme());
            if (!scheme.equals("http") && !scheme.equals("https")) {
                fail(view, page, client, url, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
                return;
            }
            if (client != null) {
                client.onPageStarted(view, url, null);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                headers.forEach(connection::setRequestProperty);
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code / 100 == 3 && location != null) {
                    url = URI.create(url).resolve(location).toString();
                    method = "GET";
                    body = null;
                    headers = Collections.emptyMap();
                    redirect = true;
                    continue;
                }
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                if (code >= 400 && client != null) {
                    client.onReceivedHttpError(view, request, new WebResourceResponse(connection.getContentType(), "utf-8",
                            code, String.valueOf(connection.getResponseMessage()), Collections.emptyMap(),
                            new ByteArrayInputStream(bytes)));
                }
                page.url = url;
                page.document = Jsoup.parse(new String(bytes, StandardCharsets.UTF_8), url);
            } catch (IOException e) {
                fail(view, page, client, url, WebViewClient.ERROR_CONNECT, e.toString());
                return;
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
            return;
        }
        fail(view, page, client, url, WebViewClient.ERROR_REDIRECT_LOOP, "net::ERR_TOO_MANY_REDIRECTS");
    }

    @SuppressWarnings("deprecation")
    private static void fail(WebView view, Page page, WebViewClient client, String url, int code, String description) {
        page.url = url;
        page.document = Jsoup.parse("<p>Webpage not available</p><p>" + Jsoup.parse(description).text() + "</p>");
        if (client != null) {
            client.onReceivedError(view, code, description, url);
        }
    }

    private void showData(WebView view, Page page, Object load) {
        ShadowWebView.LoadDataWithBaseURL withBase = load instanceof ShadowWebView.LoadDataWithBaseURL
                ? (ShadowWebView.LoadDataWithBaseURL) load : null;
        String data = withBase != null ? withBase.data : ((ShadowWebView.LoadData) load).data;
        String base = withBase != null && withBase.baseUrl != null ? withBase.baseUrl : "about:blank";
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client != null) {
            client.onPageStarted(view, base, null);
        }
        page.url = null;
        page.document = Jsoup.parse(data, base);
        if (client != null) {
            client.onPageFinished(view, base);
        }
    }

    private static WebResourceRequest request(String url, String method, Map<String, String> headers, boolean redirect) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return !redirect;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    // ---- the page as text ----

    private static void walk(Node node, StringBuilder line, List<String> out) {
        if (node instanceof TextNode) {
            String text = ((TextNode) node).text().trim();
            if (!text.isEmpty()) {
                line.append(line.length() > 0 ? " " : "").append(text);
            }
            return;
        }
        if (!(node instanceof Element)) {
            return;
        }
        Element element = (Element) node;
        String tag = element.tagName();
        if (tag.equals("script") || tag.equals("style") || tag.equals("head")) {
            return;
        }
        if (element.is(FIELDS)) {
            flush(line, out);
            String value = element.tagName().equals("textarea") ? element.text() : element.attr("value");
            boolean secret = element.attr("type").equals("password");
            out.add("  [input " + element.attr("name") + (secret ? " (password)" : "") + "] \""
                    + (secret ? value.replaceAll(".", "*") : value) + "\"");
            return;
        }
        if (element.is(ACTIONS)) {
            flush(line, out);
            out.add("  [" + (tag.equals("a") ? "link" : "button") + "] \"" + label(element) + "\"");
            return;
        }
        if (element.isBlock() || tag.equals("br")) {
            flush(line, out);
        }
        for (Node child : element.childNodes()) {
            walk(child, line, out);
        }
        if (element.isBlock()) {
            flush(line, out);
        }
    }

    private static void flush(StringBuilder line, List<String> out) {
        if (line.length() > 0) {
            out.add("  | " + line);
            line.setLength(0);
        }
    }

    private static String label(Element action) {
        String text = action.tagName().equals("input") ? action.attr("value") : action.text();
        if (text.isEmpty() && action.selectFirst("img[alt]") != null) {
            text = action.selectFirst("img[alt]").attr("alt");
        }
        return text.isEmpty() && action.tagName().equals("a") ? action.attr("href") : text;
    }

    private static void append(StringBuilder fields, String key, String value) {
        fields.append(fields.length() > 0 ? "&" : "").append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
    }

    /** The WebViews shown under the roots, each root looked at once (the screen's top window may be the activity's). */
    private static List<WebView> webViews(View... roots) {
        List<View> all = new ArrayList<>();
        for (View root : new LinkedHashSet<>(Arrays.asList(roots))) {
            AppSession.collect(root, all);
        }
        List<WebView> found = new ArrayList<>();
        for (View view : all) {
            if (view instanceof WebView) {
                found.add((WebView) view);
            }
        }
        return found;
    }
}
