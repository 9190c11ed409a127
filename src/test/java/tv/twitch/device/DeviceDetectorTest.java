/*
 * Checks the device type picked from screen qualifiers and build fields: a small screen is a phone
 * and a large one is a tablet, while on Amazon hardware the model decides between ten-foot and
 * tablet.
 */
package tv.twitch.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The device type that the splash screen routes by: phone, tablet (six-inch diagonal), Fire TV. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectorTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void smallScreenIsAPhone() {
        assertEquals(DeviceType.Phone, DeviceDetector.getDeviceType(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void screenOfSixInchesOrMoreIsATablet() {
        // At mdpi a dp is a pixel at 160 dpi, so 600 by 960 dp is 3.75 by 6 inches, about 7.1
        // inches across; 360 by 640 dp comes to about 4.6.
        assertEquals(DeviceType.Tablet, DeviceDetector.getDeviceType(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void fireTvIsTenFootWhateverItsScreen() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTB");
        assertEquals(DeviceType.TenFoot, DeviceDetector.getDeviceType(RuntimeEnvironment.getApplication()));
        // The manufacturer and screen stay the same and only the model changes, and now the result
        // is a tablet.
        ShadowBuild.setModel("KFTT");
        assertEquals(DeviceType.Tablet, DeviceDetector.getDeviceType(RuntimeEnvironment.getApplication()));
    }
}
