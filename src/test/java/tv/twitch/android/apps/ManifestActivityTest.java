/*
 * Checks that the TV landing activity is declared in the app's manifest and that it starts from
 * that declaration with one view in its content frame.
 */
package tv.twitch.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivityTest {

    @Test
    public void tvLandingStartsFromTheManifestWithItsLayout() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), TVLandingActivity.class);
        // getActivityInfo throws NameNotFoundException for an undeclared component, so reaching
        // the assert already proves the declaration.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        assertNotNull(info);
        Activity activity = Robolectric.buildActivity(TVLandingActivity.class, new Intent().setComponent(name)).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // One child means the activity set its layout exactly once.
        assertEquals(1, content.getChildCount());
    }
}
