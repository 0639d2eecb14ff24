/*
 * Builds the activity on a host whose camera lists no torch mode and checks that no CameraFlash is
 * kept, while the switch still turns the screen into a light.
 */
package com.fenrobex.fartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's camera offers no torch, so CameraFlash.checkAvailable() throws. This runs in a JVM
 * of its own (surefire's reuseForks=false), since MainActivity checks once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFlashTest {
    @Test
    public void switchStillLightsTheScreenWithoutAFlash() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field flash = MainActivity.class.getDeclaredField("mCameraFlash");
        flash.setAccessible(true);
        // With checkAvailable throwing, the activity keeps no CameraFlash.
        assertNull(flash.get(activity));

        // Muting first keeps the switch from creating a player, since this test registers no media
        // info for the sounds.
        activity.findViewById(R.id.mainSoundToggle).performClick();
        activity.findViewById(R.id.mainLightToggle).performClick();
        // These clicks never idle the looper, so brightness and background must change during the
        // click itself.
        activity.findViewById(R.id.mainToggleButton).performClick();
        assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0F);
        assertEquals(R.drawable.white_background,
                shadowOf(activity.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId());
    }
}
