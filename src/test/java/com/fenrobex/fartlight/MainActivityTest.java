/*
 * Robolectric tests drive MainActivity through its buttons and check flash, sound, screen and
 * strobe behaviour. setUp gives the shadow camera a torch, registers media info so shadow players
 * can start the two raw sounds, and records every MediaPlayer created into players. Tests click
 * views through click, which idles the main looper, and move simulated time with advance or
 * flipsIn to watch strobe steps. flash reads the activity's private mCameraFlash by reflection to
 * tell whether the torch is on.
 */
package com.fenrobex.fartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // The host's camera is given a torch, as on a phone with a flash.
        Camera camera = Camera.open();
        // Done before the activity is built, since the activity checks flash availability during
        // setup.
        shadowOf(camera.getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        camera.release();
        // The host's player plays a raw sound once it is given media info for it.
        for (int sound : new int[] {R.raw.fart, R.raw.loop})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://com.fenrobex.fartlight/" + sound), new MediaInfo(400, 0));
        // Players land in creation order, so get(0) is the first sound and the last entry the
        // newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // setup() runs the activity through create, start and resume and makes it visible, so
        // isShown can hold.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsTheSwitchTheOnLightAndTheToggles()
    {
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        for (int id : new int[] {R.id.mainToggleButton, R.id.mainOnLight, R.id.mainSoundToggle,
                R.id.mainLightToggle, R.id.mainStrobeToggle})
            assertTrue(activity.findViewById(id).isShown());
        // Integer division: for example, a height of 800 gives a top padding of 266.
        assertEquals(height / 3, activity.findViewById(R.id.mainToggleButton).getPaddingTop());
        assertEquals(R.drawable.fartlight_background, background());
        assertTrue(flash().isOff());
    }

    @Test
    public void switchLightsTheFlashWithTheFartSoundThenPutsItOut()
    {
        click(R.id.mainToggleButton);
        assertFalse(flash().isOff());
        // Exactly one player means one sound per switch-on and no loop.
        assertEquals(1, players.size());
        assertEquals(R.raw.fart, shadowOf(players.get(0)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());

        click(R.id.mainToggleButton);
        assertTrue(flash().isOff());
    }

    @Test
    public void screenLightBrightensTheScreenWhileTheSwitchIsOn()
    {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        click(R.id.mainLightToggle);
        assertEquals(R.drawable.light_button_glow, image(R.id.mainLightToggle));

        click(R.id.mainToggleButton);
        assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0F);
        assertEquals(R.drawable.white_background, background());

        click(R.id.mainToggleButton);
        // Switching off restores the value read before any click, not a fixed brightness.
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0F);
        assertEquals(R.drawable.fartlight_background, background());
    }

    @Test
    public void soundToggleMutesTheSwitch()
    {
        click(R.id.mainSoundToggle);
        assertEquals(R.drawable.soundoff, image(R.id.mainSoundToggle));

        click(R.id.mainToggleButton);
        assertFalse(flash().isOff());
        // Muted means no MediaPlayer is created at all.
        assertTrue(players.isEmpty());
    }

    @Test
    public void strobeFlipsTheFlashEveryStepWithTheLoopingSound()
    {
        click(R.id.mainStrobeToggle);
        assertEquals(R.drawable.strobeon, image(R.id.mainStrobeToggle));
        click(R.id.mainToggleButton);
        // Being first shows that the switch under strobe creates the loop player instead of a fart
        // player.
        MediaPlayer loop = players.get(0);
        assertEquals(R.raw.loop, shadowOf(loop).getSourceResId());
        assertEquals(State.STARTED, shadowOf(loop).getState());
        assertTrue(loop.isLooping());

        boolean off = flash().isOff();
        // Each 25 ms advance is one strobe step and must flip the torch; four steps are two full
        // on/off cycles.
        for (int step = 0; step < 4; step++)
        {
            advance();
            assertEquals(!off, flash().isOff());
            off = !off;
        }

        // Strobe off mid-run ends the loop player and leaves the torch steadily on while the
        // switch stays on.
        click(R.id.mainStrobeToggle);
        assertEquals(State.END, shadowOf(loop).getState());
        for (int step = 0; step < 4; step++)
        {
            advance();
            assertFalse(flash().isOff());
        }

        click(R.id.mainToggleButton);
        for (int step = 0; step < 4; step++)
        {
            advance();
            assertTrue(flash().isOff());
        }
    }

    @Test
    public void switchingOffInTheStrobesDarkStepStopsTheLoop()
    {
        click(R.id.mainStrobeToggle);
        click(R.id.mainToggleButton);
        // Into a dark step.
        if (!flash().isOff())
            advance();
        assertTrue(flash().isOff());
        click(R.id.mainToggleButton);
        // The extra step checks that no strobe step already posted relights the torch after
        // switch-off.
        advance();
        assertTrue(flash().isOff());
        for (MediaPlayer player : players)
            assertFalse(shadowOf(player).getState() == State.STARTED);
    }

    @Test
    public void strobeOrSwitchToggledOffAndOnKeepsOneBeat()
    {
        click(R.id.mainStrobeToggle);
        click(R.id.mainToggleButton);
        // Strobe off 5 ms into a step and back on 5 ms later: one beat, not one per tap.
        for (int toggle = 0; toggle < 2; toggle++)
        {
            // The waits are 5 ms and then 10 ms, so strobe goes off 5 ms after the switch and back
            // on at 15 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 + toggle * 5));
            click(R.id.mainStrobeToggle);
        }
        // Four flips in 100 ms is one per 25 ms step; a second scheduled beat would raise the
        // count.
        assertEquals(4, flipsIn(100));

        // Switch off and on again before the next step runs.
        activity.findViewById(R.id.mainToggleButton).performClick();
        click(R.id.mainToggleButton);
        assertEquals(4, flipsIn(100));
    }

    @Test
    public void leavingTheAppReleasesThePlayer()
    {
        click(R.id.mainToggleButton);
        controller.pause();
        // pause alone, without stop, must already release the player.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void leavingTheAppHoldsTheStrobeUntilItComesBack()
    {
        click(R.id.mainStrobeToggle);
        click(R.id.mainToggleButton);
        controller.pause();
        assertEquals(0, flipsIn(100));
        controller.resume();
        assertEquals(4, flipsIn(100));
    }

    @Test
    public void switchStopsTheFartAfterALoopWasLeftBehind()
    {
        click(R.id.mainStrobeToggle);
        click(R.id.mainToggleButton);
        // Pausing and resuming mid-strobe leaves a loop behind; the clicks then turn strobe off,
        // switch off, and switch on again with a fart.
        controller.pause().resume();
        click(R.id.mainStrobeToggle);
        click(R.id.mainToggleButton);
        click(R.id.mainToggleButton);
        // 500 ms exceeds the 400 ms duration from setUp, so the fart has finished by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // As on a phone, a call on the released fart player throws.
        MediaPlayer fart = players.get(players.size() - 1);
        assertEquals(State.END, shadowOf(fart).getState());
        // With ASSERT, any further call on this player fails the test, so the next switch-off must
        // not touch it.
        shadowOf(fart).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        click(R.id.mainToggleButton);
        assertTrue(flash().isOff());
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted at once; delayed strobe steps still wait for simulated
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }

    private int flipsIn(int millis)
    {
        // Settles immediate work first so the count starts from a stable state.
        shadowOf(Looper.getMainLooper()).idle();
        int flips = 0;
        // Sampling every 1 ms counts each change of isOff once; at 25 ms per step, 100 ms gives 4.
        for (int step = 0; step < millis; step++)
        {
            boolean off = flash().isOff();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (flash().isOff() != off)
                flips++;
        }
        return flips;
    }

    private int image(int id)
    {
        // The resource id the button's drawable was created from, as recorded by its shadow.
        return shadowOf(((ImageButton)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background()
    {
        View layout = activity.findViewById(R.id.mainLayout);
        return shadowOf(layout.getBackground()).getCreatedFromResId();
    }

    private CameraFlash flash()
    {
        try
        {
            Field field = MainActivity.class.getDeclaredField("mCameraFlash");
            field.setAccessible(true);
            return (CameraFlash)field.get(activity);
        }
        catch (ReflectiveOperationException e)
        {
            // A renamed or missing field fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
