/*
 * Drives runs through GameTestBase and checks the hi-score path: the game-over tap starting
 * EnterHiscore with the score, saving a name there, and the view reading it back. A second test
 * fills the table directly in preferences to check where EnterHiscore inserts an entry and that it
 * refuses an empty name.
 */
package com.ixvofen.HighwaySpeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterHiscoreTest extends GameTestBase {

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(controller.get().getApplicationContext());
    }

    EnterHiscore save(Intent intent, String name) {
        EnterHiscore screen = Robolectric.buildActivity(EnterHiscore.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        screen.findViewById(R.id.save).performClick();
        return screen;
    }

    /**
     * Each hit(6) adds 10 to the score, as RunTest checks, and hit(1) ends the run, so endRun(1)
     * finishes with 10 points.
     */
    void endRun(int coins) {
        startRun();
        for (int i = 0; i < coins; i++) {
            hit(6);
        }
        hit(1);
        view.renderFrame(canvas);
    }

    @Test
    public void newHiscoreIsEnteredAndShown() {
        endRun(1);
        tap(400, 240);
        assertEquals(0, view.state);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EnterHiscore.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("score", 0));

        // The pause and resume make MainActivity's onResume run, which reloads the table so the
        // view sees the name saved here.
        controller.pause();
        assertTrue(save(started, "Ann").isFinishing());
        controller.resume();
        endRun(0);
        tap(400, 240);
        // For a run that scored 0 the test expects no EnterHiscore to start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        tap(480, 192);
        assertEquals(3, view.state);
        assertEquals("Ann", view.hiscoreNames[0]);
        assertEquals(10, view.hiscoreScores[0]);
    }

    @Test
    public void tableKeepsItsOrderAndRefusesEmptyNames() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < 10; i++) {
            editor.putInt("score" + i, 100 - 10 * i).putString("name" + i, "n" + i);
        }
        editor.commit();
        view.loadHiscores();
        // The table holds 100 down to 10, and the test expects no entry screen when the run's 10
        // only ties the last row.
        endRun(1);
        tap(400, 240);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        Intent intent = new Intent(controller.get(), EnterHiscore.class).putExtra("score", 55);
        assertFalse(save(intent, "").isFinishing());
        assertEquals("n5", prefs().getString("name5", ""));
        // A score of 55 is not above 100 to 60, so it lands at rank 5; rows 5 to 8 shift down one
        // and 10 with n9 falls off.
        save(intent, "Mid");
        int[] scores = {100, 90, 80, 70, 60, 55, 50, 40, 30, 20};
        String[] names = {"n0", "n1", "n2", "n3", "n4", "Mid", "n5", "n6", "n7", "n8"};
        for (int i = 0; i < 10; i++) {
            assertEquals(scores[i], prefs().getInt("score" + i, 0));
            assertEquals(names[i], prefs().getString("name" + i, ""));
        }
    }
}
