/*
 * Mounts single fragments into a plain FragmentActivity's content view after the servers start and
 * the web server reloads its default data. One test gives ProfileBioFragment its counts and a
 * profile name, then polls the main looper until the bio text arrives from the server. The other
 * uses a TwitchFragment subclass hosting a TwitchWidget and checks the order in which the widget's
 * hooks and the fragment's initViews run as the screen is shown, paused and stopped.
 */
package tv.twitch.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.fragments.profile.ProfileBioFragment;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.TwitchWidget;

/** Fragments of the browse screens that are in the build: the profile's bio page and the base fragment's hooks. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentsTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // Reloads the default file, so data another test added to the server does not carry over.
        WebServer.get().reload(WebData.defaultFile());
        // setup runs create, start and resume, so fragments added later are brought straight up to
        // resumed.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    private void show(android.support.v4.app.Fragment fragment) {
        // commitNow so the fragment's view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void profileBioShowsCountsAndTheChannelsBio() throws Exception {
        ProfileBioFragment bio = new ProfileBioFragment();
        show(bio);
        // The counts are set directly; only the bio comes from the server.
        bio.setFollowCount(12345);
        bio.setViewersCount(678);
        bio.loadProfile("bob");
        TextView text = (TextView) bio.getView().findViewById(R.id.profile_bio);
        // The bio arrives through the main looper: each round idles 50 ms of looper time and
        // sleeps 50 ms of real time, up to 100 rounds, while the text is still empty.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("Bob streams Minecraft.", text.getText().toString());
        // 12345 is shown grouped as 12,345; 678 needs no separator.
        assertEquals("12,345", ((TextView) bio.getView().findViewById(R.id.follow_count)).getText().toString());
        assertEquals("678", ((TextView) bio.getView().findViewById(R.id.viewers_count)).getText().toString());
    }

    /** A screen whose view holds one widget; it notes when its views are ready. */
    public static class WidgetScreen extends TwitchFragment {
        /**
         * Hook calls in order; the test compares it with the full expected sequence.
         */
        final List<String> calls = new ArrayList<>();
        TwitchWidget widget;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getActivity());
            // The anonymous subclass records the widget's three hooks into the same list as
            // initViews, so their relative order is visible.
            widget = new TwitchWidget(getActivity()) {
                protected void onContentInflated() { calls.add("inflated"); }
                protected void onBecameActive() { calls.add("active"); }
                protected void onBecameInactive() { calls.add("inactive"); }
            };
            // A ViewStub child; after inflation the test expects the inflated layout in its place.
            widget.addView(new ViewStub(getActivity(), R.layout.profile_bio_fragment));
            root.addView(widget);
            return root;
        }

        @Override
        protected void initViews() {
            // Records whether the widget already knows its activity when the fragment's views are
            // ready.
            calls.add("views ready, widget has its activity: " + (widget.getActivity() != null));
        }
    }

    @Test
    public void screensHandTheirLifecycleToTheirWidgets() {
        WidgetScreen screen = new WidgetScreen();
        show(screen);
        // Pausing and stopping gives the inactive hook; inflated, views ready and active all come
        // while show runs.
        controller.pause().stop();
        assertEquals(Arrays.asList("inflated", "views ready, widget has its activity: true", "active", "inactive"), screen.calls);
        // The widget's first child is no longer the stub, so the stub was inflated.
        assertTrue(screen.widget.getChildAt(0) != null && !(screen.widget.getChildAt(0) instanceof ViewStub));
    }
}
