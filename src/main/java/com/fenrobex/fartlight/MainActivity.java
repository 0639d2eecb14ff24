/*
 * Runs a single screen that pairs the camera flash and a white, full-brightness screen with sound,
 * driven by four image buttons. The main switch flips isOn, and the switch handler and
 * strobeRunnable keep the light state tracked by isBright in step. They do this through
 * toggleLight, which flips the flash if one exists, and toggleBright, which swaps screen
 * brightness and background when brightState is set. While isOn holds, strobeRunnable reposts
 * itself every 25 ms, either flipping the light on each tick or only turning it on. One
 * MediaPlayer field holds either a one-shot clip or a looping clip, and onPause releases it.
 */
package com.fenrobex.fartlight;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {
    /**
     * Set once, when the class loads, by the static block. onCreate builds a CameraFlash only when
     * it is true, so toggleLight does nothing on devices where the check failed.
     */
    private static boolean mCameraFlashAvailable;
    private ImageButton flashButton, brightButton, soundButton, strobeButton;
    private ImageView onLight;
    private RelativeLayout mainLayout;
    private TranslateAnimation switchTransUp;
    private TranslateAnimation switchTransDown;
    /**
     * Screen brightness saved before full brightness is forced. A value of 0 means nothing was
     * saved, and toggleBright then leaves the window brightness as it is when restoring.
     */
    private float prevBright = 0;
    /**
     * Tracks whether the light is on. Callers flip it after each toggleLight/toggleBright pair,
     * never inside them, because toggleBright reads the old value to choose its branch.
     */
    private boolean isBright = false;
    private boolean isOn = false;
    private boolean brightState = false;
    private boolean soundState = true;
    private boolean strobeState = false;
    /**
     * True only while the looping strobe clip plays, so the stop paths release only that player
     * and not a one-shot clip.
     */
    private boolean isLooping = false;
    private MediaPlayer mMediaPlayer;
    private CameraFlash mCameraFlash;
    private Handler mHandler;

    
    static {
        try
        {
            // Catching Throwable means any error from this check, including errors raised while
            // loading a class, marks the flash unavailable instead of failing this class's load.
            CameraFlash.checkAvailable();
            mCameraFlashAvailable = true;
        }
        catch(Throwable e)
        {
            mCameraFlashAvailable = false;
        }
    }

    /**
     * Frees the current player and stops the strobe when the activity leaves the foreground. The
     * field is nulled so later null checks skip the released player.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the callback ends the 25 ms repost chain; onResume restarts it if the switch is
        // still on.
        mHandler.removeCallbacks(strobeRunnable);

        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
            isLooping = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the tick chain so the strobe or steady light carries on after the pause stopped
        // it.
        if (isOn)
            mHandler.post(strobeRunnable);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mHandler = new Handler();

        // Get the height of the display to scale animations and padding
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();

        // Animation transition when switch fart light states
        switchTransUp = new TranslateAnimation(0, 0, 0, -(int)(height/3.8));
        // Both animations move by height/3.8, truncated; on a 1900 px display that is 500 px
        // upward. Up keeps the switch at its end position because fillAfter is true.
        switchTransUp.setDuration(100);
        switchTransUp.setFillAfter(true);
        // Down starts from the raised offset and ends at rest, with no fill, so the switch settles
        // back at its layout position.
        switchTransDown = new TranslateAnimation(0, 0, -(int)(height/3.8), 0);
        switchTransDown.setDuration(100);
        switchTransDown.setFillAfter(false);

        // Get all buttons and views from main activity layout
        flashButton = findViewById(R.id.mainToggleButton);
        brightButton = findViewById(R.id.mainLightToggle);
        soundButton = findViewById(R.id.mainSoundToggle);
        strobeButton = findViewById(R.id.mainStrobeToggle);
        onLight = findViewById(R.id.mainOnLight);
        mainLayout = findViewById(R.id.mainLayout);


        // Scale views based on screen size
        flashButton.setPadding(0, height/3, 0, 0);
        // Padding scales with height. On a 1800 px display the switch gets 600, the on light gets
        // 642 (1800/2.8 truncated), and the light and strobe buttons get 400, because integer
        // 1800/9 = 200 is then doubled.
        onLight.setPadding(0, (int)(height/2.8), 0, 0);
        brightButton.setPadding(0, height/9 * 2, 0, 0);
        strobeButton.setPadding(0, height/9 * 2, 0, 0);

        // Toggle the light, animate the switch and play sounds when the flash button is clicked
        flashButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The new state is set first, so the branches below and strobeRunnable, posted
                // from here, both read it.
                isOn = !isOn;

                // Flash button has just been toggled off
                if (!isOn)
                {
                    flashButton.startAnimation(switchTransDown);
                    if (mMediaPlayer != null && isLooping)
                    {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        isLooping = false;
                    }
                }
                else
                {
                    // Flash button has just been toggled on
                    flashButton.startAnimation(switchTransUp);
                    if (strobeState)
                    {
                        // Removing before posting keeps a single tick chain running; a second
                        // chain would double the flip rate.
                        mHandler.removeCallbacks(strobeRunnable);
                        mHandler.post(strobeRunnable);
                    }
                }

                // Flips the flash at once on each click. isBright is flipped only at the end of
                // this handler, because toggleBright and the sound check below read its old value.
                toggleLight();

                if (brightState)
                {
                    toggleBright();
                }

                // Sound plays only when the switch turns on and, as isBright has not yet been
                // flipped, the light is turning on.
                if (isOn && soundState && !isBright)
                {
                    // Without strobe, a one-shot clip plays and releases itself on completion.
                    // With strobe, the loop clip repeats until the switch, the strobe button or
                    // onPause stops it.
                    if (!strobeState)
                    {
                        mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.fart);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.release();
                            }

                        });
                        mMediaPlayer.start();

                    }
                    else
                    {
                        mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.loop);
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.start();
                        isLooping = true;
                    }
                }
                isBright = !isBright;
            }
        });

        brightButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (brightState)
                    brightButton.setImageResource(R.drawable.light_button);
                else
                    brightButton.setImageResource(R.drawable.light_button_glow);

                // Called with isBright true, toggleBright takes its restore branch. So while the
                // light is on, a click always restores the saved brightness and the normal
                // background, whichever way brightState flips.
                if (isBright)
                    toggleBright();

                brightState = !brightState;
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (soundState)
                    soundButton.setImageResource(R.drawable.soundoff);
                else
                    soundButton.setImageResource(R.drawable.soundon);

                // Read only when the main switch turns on; flipping it does not stop a clip
                // already playing.
                soundState = !soundState;
            }
        });

        strobeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (strobeState)
                {
                    strobeButton.setImageResource(R.drawable.strobeoff);
                    if (mMediaPlayer != null && isLooping)
                    {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        isLooping = false;
                    }
                }
                else
                    strobeButton.setImageResource(R.drawable.strobeon);

                strobeState = !strobeState;
                // Reposting makes the strobe change take effect at once. If isOn is false, that
                // single run only turns off a lit light.
                mHandler.removeCallbacks(strobeRunnable);
                mHandler.post(strobeRunnable);
            }
        });

        if (mCameraFlashAvailable)
            mCameraFlash = new CameraFlash();
    }

    private Runnable strobeRunnable = new Runnable()
    {
        public void run()
        {
            // With strobe on, each 25 ms tick flips the light, so it is on for one tick and off
            // for the next, about one full cycle every 50 ms.
            if (isOn) {
                // Switch on light is turned on
                if (strobeState) {
                    // Strobe light is turned on - flip the bright property each call and change screen brightness
                    toggleLight();

                    if (brightState) {
                        toggleBright();
                    }

                    isBright = !isBright;

                } else {
                    // Strobe light is turned off - make sure we are only turning it on
                    if (!isBright) {
                        // Turn on the light
                        toggleLight();

                        if (brightState) {
                            toggleBright();
                        }

                        isBright = !isBright;
                    }
                }
                // Reposting happens only inside this branch, so the chain ends on the first tick
                // after the switch goes off.
                mHandler.postDelayed(strobeRunnable, 25);
            }
            else {
                // Switch on light is turned off - ensure light is no longer bright
                System.out.println("State: " + isOn);
                // This branch posts nothing, so it runs once per post, turning the light off only
                // if it is still on.
                if (isBright) {
                    // Turn off the light
                    toggleLight();

                    if (brightState) {
                        toggleBright();
                    }

                    isBright = !isBright;
                }
            }
        }
    };

    private void toggleLight() {
        if (mCameraFlash != null) {
            // Decides from the flash's own reported state rather than from isBright.
            if (mCameraFlash.isOff()) {
                mCameraFlash.lightsOn();
            }
            else {
                mCameraFlash.lightsOff();
            }
        }
    }

    private void toggleBright() {
        // isBright holds the state before the flip: true means the light is turning off, so
        // brightness and background are restored.
        if (isBright) {
            // A saved 0 is treated as nothing saved, so the window keeps its forced full
            // brightness.
            if (prevBright != 0)
            {
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = prevBright;
                getWindow().setAttributes(layout);
            }

            mainLayout.setBackgroundResource(R.drawable.fartlight_background);
        } else {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            // The current value is saved before 1F (full brightness) is forced, so the restore
            // branch can put it back.
            prevBright = layout.screenBrightness;
            layout.screenBrightness = 1F;
            getWindow().setAttributes(layout);

            mainLayout.setBackgroundResource(R.drawable.white_background);
        }
    }
}
