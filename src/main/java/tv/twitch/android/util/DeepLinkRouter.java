/*
 * Turns an incoming intent into one navigation call. route accepts only URIs with the twitch or
 * ttv scheme, handleUri picks a page by the URI host, and the open helpers build a bundle and pass
 * it to the navigation object. route sets fromDeepLink before any page opens, and createBundle
 * reads it to add a referrer entry. Anything that is not a valid link goes to the landing page.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.twitch.DeviceDetection.TwitchExperience;
import tv.twitch.Navigation.TwitchNavigation;

public class DeepLinkRouter {
    private Context context;
    private TwitchNavigation navigation;
    private boolean fromDeepLink;

    public DeepLinkRouter(Context appContext) {
        context = appContext;
        navigation = TwitchExperience.createNavigation(context);
        fromDeepLink = false;
    }

    private void openDefaultPage() {
        navigation.goToLanding();
    }

    private void handleUri(Uri uri) {
        String host = uri.getHost();
        List<String> pathSegments = uri.getPathSegments();

        // A null host opens nothing at all, whereas an unknown host falls through to the default
        // page.
        if (host != null) {
            switch (host) {
                case "game":
                    if(pathSegments != null && pathSegments.size() == 1) {
                        openGame(pathSegments.get(0));
                    }
                    break;
                case "open":
                    openDefaultPage();
                    break;
                case "stream":
                    if(pathSegments != null && pathSegments.size() == 1) {
                        openStream(pathSegments.get(0));
                    }
                    break;
                default:
                    openDefaultPage();
                    break;
            }
        }
    }

    private void openStream(@NotNull String streamName) {
        Bundle bundle = createBundle();
        bundle.putString("streamName", streamName);
        navigation.playStream(bundle);
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        // Depends on fromDeepLink, which route sets before any page is opened.
        if(fromDeepLink) {
            bundle.putString("referrer", "deeplink");
        }
        return bundle;
    }

    private void openGame(@NotNull String gameName) {
        Bundle bundle = createBundle();
        bundle.putString("game", gameName);
        navigation.showChannelsListForGame(bundle);
    }

    public void route(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        boolean valid = false;
        if (uri != null) {
            // getScheme() returns null for relative URIs, which are not valid links.
            String schemeTwitch = uri.getScheme();

            if ("twitch".equals(schemeTwitch) || "ttv".equals(schemeTwitch)) {
                valid = true;
            }
        }

        // The flag is also reset on the invalid path, so a later plain launch does not carry the
        // referrer from an earlier link.
        if (valid) {
            fromDeepLink = true;
            handleUri(uri);
        } else {
            fromDeepLink = false;
            openDefaultPage();
        }
    }
}
