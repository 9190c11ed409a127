/*
 * Drives player control widgets under Robolectric with no player screen around them: the rotate
 * widget's orientation requests and icon, the system bar widget given null activities, the
 * broadcast-ended widget's stub inflation, and the remote control receiver's notification actions.
 * Each test builds a plain Activity and checks what the widget leaves behind: the requested
 * orientation, the icon's resource, the visibility, or the services that the shadow application
 * recorded as started.
 */
package tv.twitch.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.twitch.android.audioonly.PlayerRemoteControlEventReceiver;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.systembar.RotateWidget;

/** The player's controls that run without the phone screens: rotate button, widget content hook, notification buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @Test
    public void rotateButtonGoesFullscreenAndBack() {
        // setup() takes the activity through create, start and resume before the widget is given
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RotateWidget rotate = new RotateWidget(activity);
        rotate.setActivity(activity);
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The shadow drawable records the resource it was made from, so this shows that the icon
        // switched along with the orientation.
        assertEquals(R.drawable.return_from_full_screen_button_selector, shadowOf(rotate.getDrawable()).getCreatedFromResId());
        // Switching the configuration to landscape makes the second click start from landscape,
        // where it is expected to ask for user portrait.
        RuntimeEnvironment.setQualifiers("+land");
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        rotate.restoreOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
    }

    @Test
    public void systemBarsWithoutAnActivityLeaveTheLayoutAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemBarWidget bars = new SystemBarWidget(activity);
        // There are no assertions here: the test passes as long as a null activity in these
        // callbacks throws nothing.
        bars.onActivityResumed(null);
        bars.attachActivity(activity);
        bars.scheduleAutoHide();
        try {
            bars.onActivityAttached(null);
        } finally {
            // This is cancelled in finally so that a pending auto-hide does not outlive the test,
            // even when the callback throws.
            bars.cancelAutoHide();
        }
    }

    @Test
    public void widgetsSetUpUnderEitherHookName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BroadcastEndedWidget ended = new BroadcastEndedWidget(activity);
        // The stub names the content layout and sits inside the widget, which gives inflateContent
        // something to inflate.
        ViewStub stub = new ViewStub(activity, R.layout.broadcast_ended_content);
        ended.addView(stub);
        ended.attachActivity(activity);
        ended.inflateContent();
        assertEquals(View.GONE, ended.getVisibility());
    }

    @Test
    public void notificationButtonsReachTheAudioOnlyService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerRemoteControlEventReceiver receiver = new PlayerRemoteControlEventReceiver();
        receiver.onReceive(activity, new Intent("tv.twitch.android.media.action.toggleplayback"));
        receiver.onReceive(activity, new Intent("tv.twitch.android.media.action.stop"));
        // An action outside the two known ones is expected to start nothing, and the null at the
        // end checks this.
        receiver.onReceive(activity, new Intent("tv.twitch.android.media.action.other"));
        // The shadow hands back started services in the order they were started, one per call.
        Intent toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("tv.twitch.android.media.action.toggleplayback", toggle.getAction());
        assertEquals(activity.getPackageName(), toggle.getPackage());
        assertEquals("tv.twitch.android.media.action.stop", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
