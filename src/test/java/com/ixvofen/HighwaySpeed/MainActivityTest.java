/*
 * Checks MainActivity's title screen and the taps and back key that move the view between its
 * states, with the state numbers as the tests expect them: 5 after the tap at (280, 312), 3 after
 * the tap at (480, 192), 4 after a crash and 0 back on the title.
 */
package com.ixvofen.HighwaySpeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestBase {

    /**
     * The press and the release are both sent, since Activity acts on the back key when it is
     * released after a tracked press.
     */
    void pressBack() {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startShowsTitleScreen() {
        assertSame(view, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(320, view.playButton.getWidth());
        view.renderFrame(canvas);
        assertEquals(controller.get().getString(R.string.O0), shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void aboutScreenCalibratesTiltFromTapOnRoad() {
        tap(280, 312);
        assertEquals(5, view.state);
        // tilt(2) passes -2 as the sensor's second value, and the tap on the road is expected to
        // store 2 as the calibration.
        tilt(2);
        tap(400, 240);
        assertEquals(2, view.calibrateY, 0);
        tap(640, 408);
        assertEquals(0, view.state);
    }

    @Test
    public void soundAndMusicToggleOnTitleAndInRun() {
        // The first tap at (688, 44) mutes sound, so opening screen 3 plays nothing; the second
        // unmutes it and the same tap then plays sound d.
        tap(688, 44);
        tap(480, 192);
        tap(640, 408);
        assertFalse(shadowOf(view.soundPool).wasResourcePlayed(R.raw.d));
        tap(688, 44);
        tap(480, 192);
        assertTrue(shadowOf(view.soundPool).wasResourcePlayed(R.raw.d));
        tap(640, 408);

        tap(760, 44);
        assertTrue(view.musicMuted);
        startRun();
        assertFalse(view.music.isPlaying());
        tap(760, 44);
        assertTrue(view.music.isPlaying());
        tap(760, 44);
        assertFalse(view.music.isPlaying());
    }

    @Test
    public void backKeyReturnsToTitleFromEachScreen() {
        tap(280, 312);
        pressBack();
        assertEquals(0, view.state);
        tap(480, 192);
        assertEquals(3, view.state);
        pressBack();
        assertEquals(0, view.state);
        startRun();
        pressBack();
        assertEquals(0, view.state);
        assertFalse(view.music.isPlaying());
        startRun();
        hit(1);
        assertEquals(4, view.state);
        pressBack();
        assertEquals(0, view.state);
    }
}
