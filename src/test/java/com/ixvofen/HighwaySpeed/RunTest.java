/*
 * Follows a run from intro through countdown, steering, scoring and crash, then checks the brake,
 * the pause button, activity pause and the countdown clock. Obstacles are placed by hand through
 * the view's lists so each collision or pass happens on a known update.
 */
package com.ixvofen.HighwaySpeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RunTest extends GameTestBase {

    @Test
    public void runSteersScoresAndEndsOnCollision() {
        tap(320, 72);
        assertTrue(view.showingIntro);
        tap(400, 240);
        view.update();
        // After the tap past the intro and one update the countdown reads 3; three seconds of the
        // shadow clock later it is done.
        assertEquals(3, view.countdown);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.update();
        assertTrue(view.countdownDone);

        tilt(9);
        float carX = view.carX;
        float roadY = view.roadY[0];
        for (int i = 0; i < 30; i++) {
            view.update();
        }
        assertTrue(view.carX > carX);
        assertTrue(view.carImage.getWidth() > view.carSprite.getWidth());
        assertTrue(view.roadY[0] != roadY);
        assertEquals(1, view.obstacleX.size());
        view.renderFrame(canvas);

        view.obstacleX.clear();
        view.obstacleY.clear();
        view.obstacleType.clear();
        view.spawnObstacle(9);
        // Placed below the screen, the type 9 obstacle is passed on the next update, which the
        // test expects to add 8 points and remove it.
        view.obstacleY.set(0, view.screenHeight + 100);
        view.update();
        assertEquals(8, view.score);
        assertEquals(0, view.obstacleX.size());
        hit(6);
        assertEquals(18, view.score);
        assertEquals(1, view.state);
        hit(1);
        assertEquals(4, view.state);
        assertFalse(view.music.isPlaying());
    }

    @Test
    public void brakeHeldSpeedsRoadAndThickensExhaust() {
        startRun();
        view.update();
        assertEquals(10, view.ball.emitCount);
        float carY = view.carY;
        float roadY = view.roadY[0];
        touch(MotionEvent.ACTION_DOWN, 704, 422);
        view.update();
        // Holding the brake at (704, 422) makes the road move by speed + 1 in one update, the car
        // rise and the exhaust emit 40 per burst instead of 10.
        assertEquals(view.speed + 1, view.roadY[0] - roadY, 0.001f);
        assertTrue(view.carY < carY);
        assertEquals(40, view.ball.emitCount);
        touch(MotionEvent.ACTION_UP, 704, 422);
        view.update();
        assertEquals(10, view.ball.emitCount);
    }

    @Test
    public void pauseButtonAndActivityPauseStopTheRun() {
        startRun();
        tap(592, 19);
        assertTrue(view.paused);
        float roadY = view.roadY[0];
        view.update();
        assertEquals(roadY, view.roadY[0], 0);
        tap(400, 240);
        assertFalse(view.paused);
        assertTrue(view.music.isPlaying());

        controller.pause();
        assertTrue(view.paused);
        controller.resume();
        tap(400, 240);
        view.update();
        assertTrue(view.roadY[0] != roadY);
    }

    @Test
    public void newRunAfterLeavingPausedRunIsNotPaused() {
        startRun();
        tap(592, 19);
        // Leaving from the paused run must not carry the pause into the next run.
        view.handleBack();
        startRun();
        assertTrue(view.countdownDone);
        assertFalse(view.paused);
    }

    @Test
    public void countdownEndsAfterActivityPausedDuringIt() {
        tap(320, 72);
        tap(400, 240);
        controller.pause();
        // Five seconds pass while the activity is paused, longer than the countdown, and one
        // update after resume must still end it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.resume();
        view.update();
        assertTrue(view.countdownDone);
    }
}
