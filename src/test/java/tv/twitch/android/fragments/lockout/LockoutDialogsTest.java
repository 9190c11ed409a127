/*
 * Checks the mandatory upgrade dialog that MandatoryUpgradeDialog.showMandatoryUpgrade puts on a
 * real activity, always looked up again under the fragment tag "MandatoryUpgradeTag". A second
 * call with the same upgrade type keeps the same fragment and only changes its text. A call with
 * another type puts a VodUpgradeDialog under that tag instead. A back press on that dialog leaves
 * it showing but finishes the activity.
 */
package tv.twitch.android.fragments.lockout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.twitch.android.viewer.R;

/** The upgrade lockout that the start-up configuration puts up: shown, updated, replaced, not left with back. */
@RunWith(RobolectricTestRunner.class)
public class LockoutDialogsTest {

    @Test
    public void upgradeIsUpdatedInPlaceReplacedByAnotherTypeAndBackLeavesTheApp() {
        // setup() takes the activity through create, start and resume, so the dialog's fragment
        // transaction can commit.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        MandatoryUpgradeDialog.showMandatoryUpgrade(activity, "tv.example.app", null, UpgradeType.DEFAULT);
        // Idling the main looper runs the posted fragment transaction and builds the dialog's view
        // before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        MandatoryUpgradeDialog shown = (MandatoryUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag("MandatoryUpgradeTag");
        // The same TextView is read again after the second call, so the later check proves the
        // existing view was changed rather than rebuilt.
        TextView text = (TextView) shown.getView().findViewById(R.id.upgrade_text);
        // A null message falls back to the require_upgrade string.
        assertEquals(activity.getString(R.string.require_upgrade), text.getText().toString());

        MandatoryUpgradeDialog.showMandatoryUpgrade(activity, "tv.example.app", "Please upgrade", UpgradeType.DEFAULT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, activity.getSupportFragmentManager().findFragmentByTag("MandatoryUpgradeTag"));
        assertEquals("Please upgrade", text.getText().toString());

        MandatoryUpgradeDialog.showMandatoryUpgrade(activity, "tv.example.app", null, UpgradeType.VOD);
        shadowOf(Looper.getMainLooper()).idle();
        MandatoryUpgradeDialog vod = (MandatoryUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag("MandatoryUpgradeTag");
        assertTrue(vod instanceof VodUpgradeDialog);
        assertEquals(activity.getString(R.string.require_upgrade_vod_text),
                ((TextView) vod.getView().findViewById(R.id.vod_upgrade_text)).getText().toString());

        // Both halves of the key press are sent because a dialog acts on back when the key comes
        // up after a tracked key down.
        vod.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vod.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(vod.getDialog().isShowing());
        assertTrue(activity.isFinishing());
    }
}
