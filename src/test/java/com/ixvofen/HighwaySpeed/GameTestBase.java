package com.ixvofen.HighwaySpeed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Starts MainActivity and drives its game view the way its own loop and the touch screen do. */
public abstract class GameTestBase {
    ActivityController<MainActivity> controller;
    HighwayGameView view;
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

    @Before
    public void startApp() {
        // Lets the view's MediaPlayer be prepared and played under Robolectric; each source
        // reports 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().gameView;
        view.renderFrame(canvas);
    }

    @After
    public void stopApp() {
        // Takes the activity through onPause, so gameView.pause() runs before the next test builds
        // a new one.
        controller.pause().stop().destroy();
    }

    void touch(int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; the view is passed as the
        // touched view.
        view.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void tilt(float sideways) {
        // Gravity on z means the device lies flat. A positive sideways value moves the car right
        // and is stored as calibrateY on the about screen.
        view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, -sideways, 9.8f}).build());
    }

    /** Play, a tap past the intro and the three seconds of the countdown. */
    void startRun() {
        // (320, 72) is the play button; the second tap leaves the intro.
        tap(320, 72);
        tap(400, 240);
        // The countdown follows the system clock, so the clock is advanced before the update that
        // ends it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.update();
    }

    /** Runs into an obstacle of the given type placed on the car. */
    void hit(int type) {
        view.spawnObstacle(type);
        // The newest obstacle is the last entry of the parallel lists.
        int last = view.obstacleX.size() - 1;
        // Putting the obstacle on the car makes the next update collide with it.
        view.obstacleX.set(last, (int) view.carX);
        view.obstacleY.set(last, (int) view.carY);
        view.update();
    }
}
