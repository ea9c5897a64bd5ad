/*
 * Checks that the launcher intent opens A0Activity and that A0Activity, B1Activity and C2Activity
 * each inflate their own layout, read by entry name through StartApp.
 */
package com.pritelix.driver.a0;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pritelix.driver.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherIntentOpensA0() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(A0Activity.class, activity.getClass());
        assertEquals("blm_com_pritelix_driver_a0_activity_a0", StartApp.layoutOf(activity));
    }

    @Test
    public void b1ShowsItsLayout() {
        // Built directly without an intent, so this covers the layout only, not how the screen is
        // reached.
        Activity activity = Robolectric.buildActivity(B1Activity.class).setup().get();
        assertEquals("blm_com_pritelix_driver_a0_activity_b1", StartApp.layoutOf(activity));
    }

    @Test
    public void c2ShowsItsLayout() {
        Activity activity = Robolectric.buildActivity(C2Activity.class).setup().get();
        assertEquals("blm_com_pritelix_driver_a0_activity_c2", StartApp.layoutOf(activity));
    }
}
