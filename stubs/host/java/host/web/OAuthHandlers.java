// Stands in for the web API's sign-in endpoints (api.twitch.tv): the OAuth authorize page and
// token grant, the device platform authenticate call, and the web site's TV activation (a user
// signs in with a device's token, which links the device to that user); codes, tokens and devices
// they issue are kept in the data file's state (WebData), and a refreshed token replaces the old one.
package host.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import host.web.WebServer.Request;
import host.web.WebServer.Response;

final class OAuthHandlers {
    private OAuthHandlers() {
    }

    static void register(WebServer web) {
        String api = KrakenHandlers.API;
        web.route(api, "GET", "/kraken/oauth2/authorize", r -> Response.text(200, "text/html", "<html><body><form method=\"post\">"
                + hidden(r, "client_id") + hidden(r, "redirect_uri") + hidden(r, "scope") + hidden(r, "response_type") + hidden(r, "login_type")
                + "<input name=\"login\"><input name=\"password\" type=\"password\"><input type=\"submit\" value=\""
                + ("signup".equals(r.param("login_type")) ? "Sign up" : "Log in") + "\"></form></body></html>"));
        // Only response_type=code is accepted, and no state parameter reaches the redirect because
        // the sign-in form keeps no state field, unlike the service, which also offers the token
        // response type and, as OAuth requires, returns the client's state unchanged.
        web.route(api, "POST", "/kraken/oauth2/authorize", r -> {
            String redirect = r.param("redirect_uri");
            if (redirect == null || !"code".equals(r.param("response_type"))) {
                return Response.error(400, "redirect_uri and response_type=code are required");
            }
            if ("signup".equals(r.param("login_type"))) {
                if (r.param("login") == null || !r.param("login").matches("[a-z0-9_]{3,25}") || r.param("password") == null
                        || r.param("password").isEmpty() || web.data().user(r.param("login")) != null) {
                    return Response.redirect(redirect + "?error=access_denied&error_description="
                            + URLEncoder.encode("That login is taken or not valid", StandardCharsets.UTF_8));
                }
                signUp(web.data(), r.param("login"), r.param("password"));
            }
            JSONObject user = signIn(web.data(), r);
            if (user == null) {
                return Response.redirect(redirect + "?error=access_denied&error_description="
                        + URLEncoder.encode("Incorrect login or password", StandardCharsets.UTF_8));
            }
            // Codes here never expire and go only when they are redeemed, unlike the service,
            // where an authorization code stops working shortly after it is issued.
            String code = UUID.randomUUID().toString().replace("-", "");
            web.data().array("codes").put(new JSONObject().put("code", code).put("user", user.optString("name"))
                    .put("client_id", r.param("client_id")).put("scope", r.param("scope") == null ? "" : r.param("scope")));
            return Response.redirect(redirect + "?code=" + code + "&scope=" + URLEncoder.encode(r.param("scope") == null ? "" : r.param("scope"), StandardCharsets.UTF_8));
        });
        web.route(api, "POST", "/kraken/oauth2/token", r -> {
            String grant = r.param("grant_type");
            JSONObject granted;
            if ("authorization_code".equals(grant)) {
                // A code is redeemed with no client_secret and without comparing the client_id or
                // redirect_uri stored with it, unlike the service, which rejects a code presented
                // by another client or without that client's secret.
                granted = web.data().find("codes", "code", r.param("code"));
                web.data().remove("codes", c -> c.optString("code").equals(r.param("code")));
            } else if ("refresh_token".equals(grant)) {
                granted = web.data().find("tokens", "refresh_token", r.param("refresh_token"));
                web.data().remove("tokens", t -> t.optString("refresh_token").equals(r.param("refresh_token")));
            } else {
                return Response.error(400, "Unsupported grant_type " + grant);
            }
            if (granted == null) {
                return Response.error(400, "Invalid authorization code or refresh token");
            }
            JSONObject token = issueToken(web, granted.optString("user"), granted.optString("scope", ""));
            return Response.json(new JSONObject().put("access_token", token.optString("access_token"))
                    .put("refresh_token", token.optString("refresh_token"))
                    .put("scope", new JSONArray(token.optString("scope").isEmpty() ? new String[0] : token.optString("scope").split("[ +]"))));
        });
        web.route(api, "POST", "/api/platform/([^/]+)/authenticate", r -> {
            if (r.header("Client-ID") == null || r.header("Client-ID").isEmpty()) {
                return Response.error(401, "Client-ID required");
            }
            JSONObject device = web.data().find("devices", "token", r.param("token"));
            if (device == null) {
                return Response.error(404, "Unknown device token");
            }
            JSONObject token = web.data().find("tokens", "user", device.optString("user"));
            return token == null ? Response.error(404, "No token for the device's user")
                    : Response.json(new JSONObject().put("oauth_token", token.optString("access_token")));
        });
        web.route(api, "POST", "/activate", r -> {
            JSONObject user = signIn(web.data(), r);
            if (user == null) {
                return Response.error(401, "Incorrect login or password");
            }
            if (r.param("token") == null || r.param("token").isEmpty()) {
                return Response.error(400, "token is required");
            }
            web.data().remove("devices", d -> d.optString("token").equals(r.param("token")));
            web.data().array("devices").put(new JSONObject().put("token", r.param("token")).put("user", user.optString("name")));
            // A user who has never signed in gets a token, as signing in on the site gives one.
            if (web.data().find("tokens", "user", user.optString("name")) == null) {
                issueToken(web, user.optString("name"), "user_read");
            }
            return Response.text(200, "text/plain", "Device activated for " + user.optString("name"));
        });
    }

    /** The user whose login and password the request's form gives, or null. */
    private static JSONObject signIn(WebData data, Request request) {
        JSONObject user = data.user(request.param("login"));
        return user != null && user.optString("password").equals(request.param("password")) ? user : null;
    }

        /** A new access and refresh token for the user, kept in the data's tokens. */
    private static JSONObject issueToken(WebServer web, String user, String scope) throws JSONException {
        JSONObject token = new JSONObject().put("access_token", UUID.randomUUID().toString().replace("-", ""))
                .put("refresh_token", UUID.randomUUID().toString().replace("-", ""))
                .put("user", user).put("scope", scope);
        web.data().array("tokens").put(token);
        return token;
    }

    /** A new user and their channel, as the sign-up page makes them: the next id, the login as name and display name. */
    private static void signUp(WebData data, String login, String password) throws org.json.JSONException {
        long id = 0;
        for (int i = 0; i < data.array("users").length(); i++) {
            id = Math.max(id, data.array("users").getJSONObject(i).optLong("_id"));
        }
        String now = java.time.Instant.now().toString();
        data.array("users").put(new JSONObject().put("_id", id + 1).put("name", login).put("display_name", login)
                .put("type", "user").put("password", password).put("created_at", now));
        data.array("channels").put(new JSONObject().put("_id", id + 1).put("name", login).put("display_name", login)
                .put("status", "").put("views", 0).put("language", "en").put("created_at", now).put("updated_at", now));
    }

    private static String hidden(Request request, String name) {
        String value = request.param(name) == null ? "" : request.param(name).replace("\"", "&quot;");
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }
}
