/*
 * Runs a tilt-steered driving game on a SurfaceView: a background thread calls update() to advance
 * the simulation and renderFrame() to draw it, while touch and accelerometer callbacks write the
 * flags and tilt values those two methods read. The integer state field decides what is updated,
 * drawn and hit-tested: the title menu, the driving screen, the hi-score list, the game-over
 * screen, or screen 5, where tapping a road strip stores a tilt calibration. During play, road
 * tiles and obstacles scroll down by a per-frame speed, and obstacles spawn from frame-count
 * ranges. Passing, collecting or hitting an obstacle changes the score or ends the run. Nothing
 * that depends on screen size happens until the first frame, when renderFrame records the canvas
 * size and scaleAssets resizes every bitmap and sets up the paints. Hi scores live in ten
 * name/score slots in the default SharedPreferences, and a qualifying score is handed to the
 * EnterHiscore activity.
 */
package com.ixvofen.HighwaySpeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import com.raccoon.LifecycleHelper;

public class HighwayGameView extends SurfaceView implements Runnable, View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, SensorEventListener {
    /**
     * Thread that runs run(); resume() replaces it with a new one, and pause() sets it to null
     * after it has finished.
     */
    Thread gameThread = null;
    SurfaceHolder holder;
    /**
     * Loop condition of run(); pause() clears it before joining the thread, so the loop finishes
     * its current frame and exits.
     */
    boolean running = false;

    Context context;
    Activity activity;
    /**
     * Set at the end of scaleAssets(). Until then renderFrame() only measures the canvas, and
     * every field based on screen size is still unset.
     */
    boolean ready = false;
    /**
     * Canvas size in pixels, -1 until the first frame; update() skips the driving step while
     * either value is -1.
     */
    int screenWidth = -1;
    int screenHeight = -1;
    //0=title screen
    //1=game loop
    //3=hi scores
    //4=game over
    //5=about
    int state;
    /**
     * True while a run is frozen: update() does nothing, and renderFrame() draws a dark overlay
     * with a label over the scene.
     */
    boolean paused;
    /**
     * False from the Play tap until the countdown reaches zero. While it is false, update() only
     * recomputes countdown, and a release in the driving state reaches neither the pause button
     * nor resume.
     */
    boolean countdownDone;
    /**
     * True from the Play tap until the next release anywhere in the driving state; meanwhile the
     * intro text is drawn and update() does not advance the game.
     */
    boolean showingIntro;
    /**
     * Whole seconds left, drawn as a number under the countdown label.
     */
    int countdown;
    long currentTime = SystemClock.uptimeMillis();
    long lastFrameTime;
    /**
     * Uptime the countdown is measured from; it is set on Play and set again when the intro is
     * dismissed, and the later value is the one that counts.
     */
    long countdownStart;

    /**
     * Tilt readings stored when the road strip on screen 5 is tapped. calibrateY is subtracted
     * from tiltY, so holding the phone in that pose steers straight.
     */
    float calibrateX = 0;
    float calibrateY = 0;
    /**
     * Picks which accelerometer axes become tiltX and tiltY in onSensorChanged().
     */
    boolean landscape = false;


    /**
     * Horizontal centre of the car in pixels; update() clamps it between 0.18 and 0.75 of the
     * screen width.
     */
    float carX;
    float carY = 400;
    /**
     * Top y of each road-line tile. Every tile moves down by the speed each frame and wraps back
     * to the top; see update().
     */
    float[] roadY;
    /**
     * Pixels per frame that the road and obstacles move down; Play starts it at 2% of the screen
     * height.
     */
    float speed = 0;
    /**
     * Multiplier on the speed cap. It takes the newSpeed of the frame range that last spawned an
     * obstacle.
     */
    float speedFactor = 1;

    //Tilt
    float tiltX;
    /**
     * tiltY is the axis used for steering; update() and screen 5 subtract calibrateY from it.
     */
    float tiltY;


    /**
     * Object drawn with the car. Play creates a new one, and every driving frame gives it a new
     * position and new emit values.
     */
    Ball ball;


    /**
     * The edge clamps in update() set it to a twentieth of its size, pointing back toward the
     * road; the car's sideways motion itself comes from angle.
     */
    float carVelocityX;

    /**
     * Top-left of the fading score icon shown after an obstacle is passed for points.
     */
    float bonusX = 100;
    float bonusY = 200;
    /**
     * Frames left for the bonus icon. It is set to 20 and counted down each driving frame, and
     * timer/20 gives the icon's alpha fraction.
     */
    int bonusTimer = 0;

    SensorManager sensorManager;
    Sensor accelerometer;



    /**
     * Registers for accelerometer events, decodes every bitmap at its source size, loads the two
     * effects and the music, and fills the hi-score slots with placeholders. Scaling waits for
     * scaleAssets() on the first frame, because the canvas size is not known yet.
     */
    public HighwayGameView(Context context, Activity activity) {
        super(context);


        //sensor setup
        Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ", " DEBUG 0");
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device without an accelerometer, accelerometer stays null and nothing is registered
        // here; tiltX and tiltY then stay 0.
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        //-----------------------------bitmaps-----------------------------
        obstacleBitmaps = loadObstacleBitmaps();
        //buttons
        playButton = BitmapFactory.decodeResource(getResources(), R.drawable.M6);
        aboutButton = BitmapFactory.decodeResource(getResources(), R.drawable.L6);
        hiscoresButton = BitmapFactory.decodeResource(getResources(), R.drawable.J6);
        quitButton = BitmapFactory.decodeResource(getResources(), R.drawable.I6);
        //other
        backButton = BitmapFactory.decodeResource(getResources(), R.drawable.K6);
        pauseButton = BitmapFactory.decodeResource(getResources(), R.drawable.h7);
        resumeButton = BitmapFactory.decodeResource(getResources(), R.drawable.i7);
        brakeButton = BitmapFactory.decodeResource(getResources(), R.drawable.r5);
        startIcon = BitmapFactory.decodeResource(getResources(), R.drawable.H6);
        roadLine =  BitmapFactory.decodeResource(getResources(), R.drawable.p7);
        background =  BitmapFactory.decodeResource(getResources(), R.drawable.N6);
        carSprite =  BitmapFactory.decodeResource(getResources(), R.drawable.A5);
        ballSprite =  BitmapFactory.decodeResource(getResources(), R.drawable.G5);
scoreIcon=BitmapFactory.decodeResource(getResources(), R.drawable.l7);
soundOnButton=BitmapFactory.decodeResource(getResources(), R.drawable.j7);
soundOffButton=BitmapFactory.decodeResource(getResources(), R.drawable.k7);
musicOnButton=BitmapFactory.decodeResource(getResources(), R.drawable.O6);
musicOffButton=BitmapFactory.decodeResource(getResources(), R.drawable.P6);


        // With one stream, at most one effect sounds at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Every play() call first checks that the loaded ID is not 0.
        pointSoundId = soundPool.load(activity, R.raw.h, 1);
        clickSoundId = soundPool.load(activity, R.raw.d, 1);

        //music
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Created here but not started. Whenever music has to start again, the code releases this
        // player and creates a fresh one, because a MediaPlayer that has been stopped needs
        // prepare() before start().
        music = MediaPlayer.create(activity, R.raw.f);

        // Surface that run() locks and posts each frame's canvas through.
        holder = getHolder();

        // running is still false at this point, so this first thread sees its loop condition false
        // and returns; frames start once resume() sets running and starts a new thread.
        gameThread = new Thread(this);
        gameThread.start();
        // Placeholder slots so the hi-score screen has text before loadHiscores() runs;
        // loadHiscores() uses the same 0 and "---" defaults for keys never saved.
        for (int i = 0; i < 10; i++) {
            hiscoreScores[i] = 0;
            hiscoreNames[i] = "---";
        }
        this.context = context;
        this.activity = activity;
        // All input is handled in onTouch(), which consumes every event.
        setOnClickListener(this);
        setOnLongClickListener(this);
        this.setOnTouchListener(this);
    }

    /**
     * Draws one frame for the current state directly onto the locked canvas. The first call only
     * records the canvas size and runs scaleAssets(), so nothing is drawn in that frame. Every
     * screen places its elements as fractions of screenWidth and screenHeight, so layout scales
     * with the device. Bitmaps are positioned by their centre, by subtracting half their width and
     * height.
     */
    public void renderFrame(Canvas canvas) {
        if (!ready) {
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
            scaleAssets();
        } else {


            // Title menu. Each title is drawn twice: first with the stroke paint for the outline,
            // then with the fill paint on top, each centred using its own measured width. Every
            // screen below uses the same pattern.
            if (state == 0) {//titlescreen
//sizes
                float titleSizeStroke = titleStrokePaint.measureText(context.getString(R.string.O0)) / 2;
                float titleSize = titlePaint.measureText(context.getString(R.string.O0)) / 2;
//background
                for (int i = 0; i < (screenWidth / background.getWidth()) + 1; i++) {
                    // Background tiles are laid side by side across the width, one more than fits
                    // so the right edge is covered; with width 1080 and 600 px tiles that is
                    // 1080/600 + 1 = 2 tiles. i % 2 shifts every other tile down one pixel.
                    canvas.drawBitmap(background, i * background.getWidth(), i % 2, null);
                }
//title
                canvas.drawText(context.getString(R.string.O0), (screenWidth / 2) - titleSizeStroke, (screenHeight / 2) + (screenHeight / 40), titleStrokePaint);
                canvas.drawText(context.getString(R.string.O0), (screenWidth / 2) - titleSize, (screenHeight / 2) + (screenHeight / 40), titlePaint);
//sound+music
                if (musicMuted) {
                    // Music toggle sits at 95% of the width and the sound toggle at 86%, each 0.12
                    // of its own height from the top; onTouch() tests the same rectangles.
                    canvas.drawBitmap(musicOffButton, (screenWidth * 0.95f) - musicOffButton.getWidth() / 2, (musicOffButton.getHeight() * 0.12f), null);
                } else {
                    canvas.drawBitmap(musicOnButton, (screenWidth * 0.95f) - musicOnButton.getWidth() / 2, (musicOnButton.getHeight() * 0.12f), null);
                }
                if (muted) {
                    canvas.drawBitmap(soundOffButton, (screenWidth * 0.86f) - soundOffButton.getWidth() / 2, (soundOffButton.getHeight() * 0.12f), null);
                } else {
                    canvas.drawBitmap(soundOnButton, (screenWidth * 0.86f) - soundOnButton.getWidth() / 2, (soundOnButton.getHeight() * 0.12f), null);
                }
//buttons
                if (playPressed) {
                    // Each pressed bitmap was scaled to 0.5 of the width, against 0.4 for the
                    // normal one, and is drawn at the same centre, so a held button looks
                    // enlarged. Centres as fractions of width and height: play (0.4, 0.15), hi
                    // scores (0.6, 0.4), about (0.35, 0.65), quit (0.8, 0.85).
                    canvas.drawBitmap(playButtonPressed, (0.4f * screenWidth) - playButtonPressed.getWidth() / 2, (0.15f * screenHeight) - playButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(playButton, (0.4f * screenWidth) - playButton.getWidth() / 2, (0.15f * screenHeight) - playButton.getHeight() / 2, null);
                }
                if (hiscoresPressed) {
                    canvas.drawBitmap(hiscoresButtonPressed, (0.60f * screenWidth) - hiscoresButtonPressed.getWidth() / 2, (0.40f * screenHeight) - hiscoresButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(hiscoresButton, (0.60f * screenWidth) - hiscoresButton.getWidth() / 2, (0.40f * screenHeight) - hiscoresButton.getHeight() / 2, null);
                }
                if (aboutPressed) {
                    canvas.drawBitmap(aboutButtonPressed, (0.35f * screenWidth) - aboutButtonPressed.getWidth() / 2, (0.65f * screenHeight) - aboutButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(aboutButton, (0.35f * screenWidth) - aboutButton.getWidth() / 2, (0.65f * screenHeight) - aboutButton.getHeight() / 2, null);
                }
                if (quitPressed) {
                    canvas.drawBitmap(quitButtonPressed, (0.80f * screenWidth) - quitButtonPressed.getWidth() / 2, (0.85f * screenHeight) - quitButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(quitButton, (0.80f * screenWidth) - quitButton.getWidth() / 2, (0.85f * screenHeight) - quitButton.getHeight() / 2, null);
                }
            }
            // Screen 5 shows a road strip and a dot whose x follows the calibrated tilt; tapping
            // the strip stores the current tilt as the new zero in onTouch().
            if (state == 5) {//about
                //background
                for (int i = 0; i < (screenWidth / background.getWidth()) + 1; i++) {
                    canvas.drawBitmap(background, i * background.getWidth(), i % 2, null);
                }
                //Title
                canvas.drawText(context.getString(R.string.Q3), (screenWidth / 2) - titleStrokePaint.measureText(context.getString(R.string.Q3)) / 2, screenHeight / 7, titleStrokePaint);
                canvas.drawText(context.getString(R.string.Q3), (screenWidth / 2) - titlePaint.measureText(context.getString(R.string.Q3)) / 2, screenHeight / 7, titlePaint);
                //Road
                canvas.drawRect((screenWidth / 2 - screenWidth / 4), (screenHeight / 2 - screenWidth / 20), (screenWidth / 2 + screenWidth / 4), (screenHeight / 2 + screenWidth / 20), roadPaint);
                //Ball
                if (ballPressed) {
                    // Dot x is the centre minus (tiltY - calibrateY) × 15, so a tilt difference of
                    // 2 moves it 30 px left. Its radius is a thirtieth of the width, and while the
                    // strip is held, ballPressed swaps in the highlight paint.
                    canvas.drawCircle((screenWidth / 2) - ((tiltY - calibrateY) * 15), screenHeight / 2, screenWidth / 30, ballHighlightPaint);
                } else {
                    canvas.drawCircle((screenWidth / 2) - ((tiltY - calibrateY) * 15), screenHeight / 2, screenWidth / 30, ballPaint);
                }

//Instruction
                canvas.drawText(context.getString(R.string.G1), screenWidth / 2 - bodyPaint.measureText(context.getString(R.string.G1)) / 2, screenHeight * 0.65f, bodyPaint);
                //back button(end)
                if (backPressed) {
                    // Back button centred at (0.8, 0.85) of the screen, the same rectangle
                    // onTouch() hit-tests.
                    canvas.drawBitmap(backButtonPressed, (0.8f * screenWidth) - backButtonPressed.getWidth() / 2, (0.85f * screenHeight) - backButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(backButton, (0.8f * screenWidth) - backButton.getWidth() / 2, (0.85f * screenHeight) - backButton.getHeight() / 2, null);
                }
            }
            // Game-over screen; it stays until a release or the back key calls endGame().
            if (state == 4) {//gameOver
                saveHiscores();
//background
                for (int i = 0; i < (screenWidth / background.getWidth()) + 1; i++) {
                    canvas.drawBitmap(background, i * background.getWidth(), i % 2, null);
                }
                canvas.drawText(context.getString(R.string.O2), (screenWidth / 2) - titleStrokePaint.measureText(context.getString(R.string.O2)) / 2, (screenHeight / 2) + (screenHeight / 40), titleStrokePaint);
                canvas.drawText(context.getString(R.string.O2), (screenWidth / 2) - titlePaint.measureText(context.getString(R.string.O2)) / 2, (screenHeight / 2) + (screenHeight / 40), titlePaint);
                canvas.drawText(context.getString(R.string.P2), screenWidth / 2 - bodyPaint.measureText(context.getString(R.string.P2)) / 2, (screenHeight / 2) + titlePaint.getTextSize(), bodyPaint);
                saveHiscores();
            }

            // Hi-score list, drawn from the in-memory slots that were loaded when its button was
            // tapped.
            if (state == 3) {//hi scores
//background
                for (int i = 0; i < (screenWidth / background.getWidth()) + 1; i++) {
                    canvas.drawBitmap(background, i * background.getWidth(), i % 2, null);
                }
                canvas.drawText(context.getString(R.string.R2), (screenWidth / 2) - titleStrokePaint.measureText(context.getString(R.string.R2)) / 2, screenHeight / 7, titleStrokePaint);
                canvas.drawText(context.getString(R.string.R2), (screenWidth / 2) - titlePaint.measureText(context.getString(R.string.R2)) / 2, screenHeight / 7, titlePaint);

                //back button(end)
                if (backPressed) {
                    canvas.drawBitmap(backButtonPressed, (0.8f * screenWidth) - backButtonPressed.getWidth() / 2, (0.85f * screenHeight) - backButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(backButton, (0.8f * screenWidth) - backButton.getWidth() / 2, (0.85f * screenHeight) - backButton.getHeight() / 2, null);
                }
                // Ten rows: names a quarter width left of centre, scores a sixth of the width
                // right of it. The first row is h/2 - h/3.5 from the top and rows are 1.5 text
                // heights apart; with h = 1080 and 44 px text, rows start near y 231 and step 66
                // px.
                for (int i = 0; i < 10; i++) {
                    canvas.drawText(hiscoreNames[i], (screenWidth / 2) - screenWidth / 4, (screenHeight / 2) - (screenHeight / 3.5f) + bodyPaint.getTextSize() * i * 1.5f, bodyPaint);
                    canvas.drawText("" + hiscoreScores[i], (screenWidth / 2) + (screenWidth / 6), (screenHeight / 2) - (screenHeight / 3.5f) + bodyPaint.getTextSize() * i * 1.5f, bodyPaint);
                }
            }
            // Driving screen, drawn back to front: road, ball, obstacles, car, score, bonus,
            // buttons, then intro or countdown text, and finally the pause overlay, which dims
            // everything drawn before it.
            if (state == 1) {//gameloop

//road lines
                for (int i = 0; i < roadY.length; i++) {
                    // Road tiles at their scrolled roadY; i % 2 shifts alternate tiles one pixel
                    // to the right.
                    canvas.drawBitmap(roadLine, i % 2, roadY[i], null);
                }
                // The ball is drawn before the obstacles and the car, so both cover it where they
                // overlap.
                ball.draw(canvas);

//enemies
                for (int i = 0; i <= obstacleX.size() - 1; i++) {
                    // obstacleX and obstacleY hold each obstacle's centre, and its type indexes
                    // obstacleBitmaps.
                    canvas.drawBitmap(obstacleBitmaps[obstacleType.get(i)], obstacleX.get(i) - obstacleBitmaps[obstacleType.get(i)].getWidth() / 2, obstacleY.get(i) - obstacleBitmaps[obstacleType.get(i)].getHeight() / 2, null);
                }
//car
                canvas.drawBitmap(carImage, carX-carImage.getWidth() / 2, carY, null);
                //score
                canvas.drawBitmap(scoreIcon, screenWidth * 0.01f, screenHeight * 0.015f, null);
                // Outline text first, then fill text on top, so the number stays readable over any
                // background.
                canvas.drawText(score + "", screenWidth * 0.15f, screenHeight * 0.07f, scoreStrokePaint);
                canvas.drawText(score + "", screenWidth * 0.15f, screenHeight * 0.07f, scorePaint);
                //bonus fading out
                if (bonusTimer > 0) {
                    // Alpha falls linearly with bonusTimer: 20 gives 255, 10 gives 127, 1 gives
                    // 12.
                    bonusPaint.setAlpha((int) (255 * ((float) bonusTimer / 20)));
                    canvas.drawBitmap(scoreIcon, bonusX, bonusY, bonusPaint);

                }
//buttons
                //pause
                if (paused) {
                    // The resume and pause bitmaps share one spot; the hit test in onTouch() uses
                    // pauseButton's size for both.
                    canvas.drawBitmap(resumeButton, (screenWidth * 0.74f) - resumeButton.getWidth() / 2, (resumeButton.getHeight() * 0.2f), null);
                } else {
                    canvas.drawBitmap(pauseButton, (screenWidth * 0.74f) - pauseButton.getWidth() / 2, (pauseButton.getHeight() * 0.2f), null);
                }
                //brake
                if (brakePressed) {
                    // Brake button centred at 88% of both width and height; its pressed bitmap is
                    // larger.
                    canvas.drawBitmap(brakeButtonPressed, (screenWidth * 0.88f) - brakeButtonPressed.getWidth() / 2, (screenHeight * 0.88f) - brakeButtonPressed.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(brakeButton, (screenWidth * 0.88f) - brakeButton.getWidth() / 2, (screenHeight * 0.88f) - brakeButton.getHeight() / 2, null);
                }
                //sound+music
                if (musicMuted) {
                    canvas.drawBitmap(musicOffButton, (screenWidth * 0.95f) - musicOffButton.getWidth() / 2, (musicOffButton.getHeight() * 0.12f), null);
                } else {
                    canvas.drawBitmap(musicOnButton, (screenWidth * 0.95f) - musicOnButton.getWidth() / 2, (musicOnButton.getHeight() * 0.12f), null);
                }
                if (muted) {
                    canvas.drawBitmap(soundOffButton, (screenWidth * 0.86f) - soundOffButton.getWidth() / 2, (soundOffButton.getHeight() * 0.12f), null);
                } else {
                    canvas.drawBitmap(soundOnButton, (screenWidth * 0.86f) - soundOnButton.getWidth() / 2, (soundOnButton.getHeight() * 0.12f), null);
                }

//instructions
                if (showingIntro) {
                    // StaticLayout wraps the intro text to screenWidth / 1.6 pixels, centres each
                    // line, and spaces lines at 1.2 times their height. It draws from the canvas
                    // origin, so the canvas is first shifted to the block's top-left.
                    StaticLayout sl = new StaticLayout(context.getString(R.string.Y2), new TextPaint(bodyPaint), (int) (screenWidth / 1.6), Layout.Alignment.ALIGN_CENTER, 1.2f, 1, false);
                    canvas.translate(screenWidth / 2 - screenWidth / 3.3f, screenHeight / 2 + screenHeight / 30);
                    sl.draw(canvas);
                    // Undoes the shift; without it, later draws in this frame, such as the pause
                    // overlay, would be offset.
                    canvas.translate(-(screenWidth / 2 - screenWidth / 3.3f), -(screenHeight / 2 + screenHeight / 30));

                    canvas.drawText(context.getString(R.string.Z2), screenWidth / 2 - bodyPaint.measureText(context.getString(R.string.Z2)) / 2, (screenHeight / 2) + screenHeight / 3, bodyPaint);
                    canvas.drawBitmap(startIcon, screenWidth / 2 - startIcon.getWidth() / 2, (screenHeight * 0.4f) - startIcon.getHeight() / 2, null);
                //countdown
                } else if (!countdownDone) {
                    // Label above the centre and the seconds left below it, both centred with
                    // countdownPaint.
                    canvas.drawText(context.getString(R.string.g), (screenWidth / 2) - (countdownPaint.measureText(context.getString(R.string.g)) / 2), screenHeight / 2 - countdownPaint.getTextSize() / 2, countdownPaint);
                    canvas.drawText("" + countdown, (screenWidth / 2) - (countdownPaint.measureText(countdown + "") / 2), (screenHeight / 2) + countdownPaint.getTextSize(), countdownPaint);
                }
                // Drawn last so the translucent black rectangle covers the whole scene, with the
                // label on top of it.
                if (paused) {
                    canvas.drawRect(0, 0, screenWidth, screenHeight, pauseOverlayPaint);
                    canvas.drawText(context.getString(R.string.f), (screenWidth / 2) - (countdownPaint.measureText(context.getString(R.string.f)) / 2), screenHeight / 2 - countdownPaint.getTextSize() / 2, countdownPaint);
                }
            }
        }
    }

    /**
     * Advances one frame of the driving state; it does nothing on other screens, during the intro
     * or while paused. Until the countdown ends it only recomputes the seconds left. After that it
     * steers the car from the tilt, adjusts speed, scrolls road tiles and obstacles, spawns new
     * ones, settles passes and collisions, and ages the bonus icon. Distances are in pixels per
     * frame, so the pace depends on how often run() calls it.
     */
    public void update() {
        if(state==1 && !showingIntro && !paused) {
            if (countdownDone == false) {
                //countdown
                currentTime = SystemClock.uptimeMillis();
                // Counts down in whole seconds from the moment the intro was dismissed. Elapsed
                // 0–999 ms gives 3, 1000–1999 ms gives 2, and 3000 ms or more gives 0 or less,
                // which ends the countdown.
                countdown = 3 - (int) ((currentTime - countdownStart) / 1000);
                if (countdown <= 0) {
                    countdownDone = true;
                }
            } else {
                //game loop
                if (screenWidth!=-1 && screenHeight!=-1){
                    // Speed cap: it grows with speedFactor and is 1.5 times higher while the brake
                    // button is held. The product is truncated to int before dpToPx scales it by
                    // density. With h = 1080, speedFactor 8 and density 2: 1080 × 0.001 × 8 =
                    // 8.64, truncated to 8, gives 16 px per frame.
                    float speedLimit = dpToPx((int) (screenHeight * 0.001f * speedFactor * (brakePressed?1.5f:1)));
                    // Speed floor for hard steering: above it, steep steering slows the car. It is
                    // 8% of the height, so h = 1080 gives 86 dp, or 172 px at density 2.
                    float brakeLimit = dpToPx((int) (0.08f * screenHeight));
                    // The ball receives a point 70% of the way down the current car image.
                    ball.update(carX, carY + carImage.getHeight() * 0.7f);
                    // While the brake is held the ball gets 40 instead of 10, and a spread of 5
                    // instead of 7.
                    ball.emitCount = brakePressed ? 40 : 10;
                    ball.emitSpread = brakePressed ? 5 : 7;
                    // Base of 180 plus five times the raw tiltY, without calibration.
                    ball.emitAngle = 180 + (int) (5 * tiltY);
                    // Steering step, used both as the rotation in degrees and as the sideways move
                    // in pixels. It grows with the calibrated tilt and with speed relative to h/15
                    // (integer division). With h = 1080, a tilt difference of 2 and speed 21.6: 2
                    // × 7.56 × 21.6 / 72 ≈ 4.54.
                    float angle = (tiltY - calibrateY) * 0.007f * screenHeight * (brakePressed ? 1.0008f : 1f)* (speed / (screenHeight / 15));

                    // The two clamps keep the car centre between 0.18 and 0.75 of the width; with
                    // w = 1080 that is 194.4 to 810 px.
                    if (carX > 0.75f * screenWidth) {
                        carVelocityX = -Math.abs(carVelocityX / 20);
                        carX = 0.75f * screenWidth;
                    }
                    if (carX < 0.18f * screenWidth) {
                        carVelocityX = Math.abs(carVelocityX / 20);
                        carX = 0.18f * screenWidth;
                    }
                    //car rotate
                    rotateCar(angle);
                    // Above the resting line the car drifts down about 1 px per frame. While the
                    // brake is held and the car is more than one car height from the top, it
                    // climbs about 1 px instead; within one car height of the top it always moves
                    // down. At or below the resting line it moves only while braking, up by 1.002
                    // px.
                    if (carY < screenHeight - carImage.getHeight() * 1.5f) {
                        if (carY > carImage.getHeight())
                            carY += brakePressed ? -1.001f : 1.01f;
                        else
                            carY += 1.01f;
                    } else {//jiggle car
                        carY -= (brakePressed ? 1.002f :0);
                    }
                    // Holding the brake adds 2 px per frame while speed is under the cap.
                    if (speed < speedLimit)
                        speed += brakePressed ? 2 : 0;
                    // The car moves sideways by the same value it is rotated by.
                    carX += angle;
                    // Steering harder than 0.007 h per frame (7.56 px at h = 1080) takes a tenth
                    // of the excess off the speed, but only while speed is above brakeLimit. An
                    // angle of 10 gives (7.56 - 10) / 10 = -0.244.
                    if (speed > brakeLimit && ((0.007f * screenHeight) - Math.abs(angle)) < 0) {
                        speed += (((0.007f * screenHeight) - Math.abs(angle)) / 10);
                    }
                    // Gentler steering adds a tenth of the remaining margin each frame until
                    // speedLimit is reached; an angle of 4.54 adds about 0.30.
                    if (speed < speedLimit && ((0.007f * screenHeight) - Math.abs(angle)) > 0) {
                        speed += (((0.007f * screenHeight) - Math.abs(angle)) / 10);
                    }
                    // Every tile moves by the same amount, plus one extra pixel while braking, so
                    // the tiles stay edge to edge.
                    for (int i = 0; i < roadY.length; i++) {
                        roadY[i] += speed + (brakePressed ? 1 : 0);
                    }
                    // A tile whose top has passed the bottom edge is moved to sit just above the
                    // current topmost tile, which keeps the strip continuous. With 300 px tiles
                    // and h = 1080 there are 1080/300 + 2 = 5 tiles; a tile reaching y 1085 is
                    // placed at min - 300.
                    for (int i = 0; i < roadY.length; i++) {
                        if (roadY[i] > screenHeight) {
                            // Starts larger than any tile y, so the first comparison always takes
                            // a real value.
                            float min = 100000;
                            //find min
                            for (int j = 0; j < roadY.length; j++) {
                                if (roadY[j] < min) {
                                    min = roadY[j];
                                }
                            }
                            roadY[i] = min - roadLine.getHeight();
                        }
                    }
                    // Counts driving frames since Play; spawnObstacles() uses it to pick the
                    // active range.
                    frameCount++;
                    spawnObstacles();
                    for (int i = 0; i <= obstacleX.size() - 1; i++) {
                        // Each obstacle moves down by the road speed minus its own speed scaled by
                        // 0.0005 h, truncated to int. At h = 1080 a type with speed 40 loses 21.6
                        // px, so at road speed 21.6 it holds its place on screen; a speed of -20
                        // adds 10.8 px, so it passes the car faster.
                        obstacleY.set(i, (int) (obstacleY.get(i) + speed - (obstacleSpeed[obstacleType.get(i)] * screenHeight * 0.0005f)));
                        // An obstacle 100 px past the bottom counts as passed. Only positive-score
                        // types give points, the sound and the bonus icon.
                        if (obstacleY.get(i) > screenHeight + 100) {
                            if (obstacleScore[obstacleType.get(i)] > 0) {
                                score += obstacleScore[obstacleType.get(i)];
                                if (pointSoundId != 0 && !muted)
                                    soundPool.play(pointSoundId, 1, 1, 0, 0, 0f);
                                //show bonus over car
                                bonusTimer = 20;
                                // The icon starts at the passed obstacle's left edge near the
                                // bottom of the screen and rises 4 px per frame.
                                bonusX = obstacleX.get(i) - obstacleBitmaps[obstacleType.get(i)].getWidth() / 2;
                                bonusY = screenHeight - screenHeight / 30;
                            }
                            // obstacleX, obstacleY and obstacleType are parallel lists, so every
                            // removal has to hit all three at the same index.
                            obstacleX.remove(i);
                            obstacleY.remove(i);
                            obstacleType.remove(i);
                            // Stepping back re-checks index i, which now holds the next obstacle
                            // after the shift.
                            i--;

                        } else if (rectsOverlap(obstacleX.get(i) - obstacleBitmaps[obstacleType.get(i)].getWidth() / 2, obstacleY.get(i) - obstacleBitmaps[obstacleType.get(i)].getHeight() / 2, obstacleBitmaps[obstacleType.get(i)].getWidth(), obstacleBitmaps[obstacleType.get(i)].getHeight(), (int) carX - carImage.getWidth() / 4, (int) carY, carImage.getWidth() / 2, carImage.getHeight() / 2)) {
                            // The hit box is the full obstacle bitmap against the middle half of
                            // the car image's width and the top half of its height. Negative-score
                            // types are collected, and subtracting -10 adds 10. Hitting any other
                            // type ends the run.
                            if (obstacleScore[obstacleType.get(i)] < 0) {
                                score -= obstacleScore[obstacleType.get(i)];
                                if (pointSoundId != 0 && !muted)
                                    soundPool.play(pointSoundId, 1, 1, 0, 0, 0f);
                            } else {
                                // State 4 stops further driving updates; the next render shows the
                                // game-over screen.
                                state = 4;
                                music.stop();

                            }
                            obstacleX.remove(i);
                            obstacleY.remove(i);
                            obstacleType.remove(i);
                            i--;

                        }
                    }

                    //bonus over car
                    if (bonusTimer > 0) {
                        // bonusY drops by 4 each frame, so over its 20 frames the icon rises 80
                        // px.
                        bonusTimer--;
                        bonusY -= 4f;
                    }
                }
            }
        }
    }

    /**
     * Back-key handling: from the driving, hi-score and calibration screens it returns to the
     * title; from the game-over screen it ends the run; from the title it closes the app.
     */
    public void handleBack(){
        // Leaving mid-run keeps the obstacles and score in their fields; Play resets all of them
        // before the next run.
        if (state==1){//game loop
            music.stop();
            state=0;
            if (clickSoundId != 0 && !muted)
                soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
            return;
        }
        if (state==5||state==3) {//about, hi scores
        state=0;
        if (clickSoundId != 0&&!muted)
            soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
        }
        else if (state==0) {//titlescreen
        //title screen so quit
        System.exit(0);
        activity.finish();
        } else if (state==4){//game over
        endGame();
        if (clickSoundId != 0&&!muted)
            soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
        return;
        }
    }

    /**
     * Builds both rectangles from origin and size. Rect.intersect is true only when they share
     * area, so rectangles that merely touch edges do not overlap. intersect also shrinks rect1,
     * which is discarded here.
     */
    public boolean rectsOverlap(int rect1x, int rect1y, int rect1w, int rect1h, int rect2x, int rect2y, int rect2w, int rect2h) {
        Rect rect1 = new Rect(rect1x, rect1y, rect1x + rect1w, rect1y + rect1h);
        Rect rect2 = new Rect(rect2x, rect2y, rect2x + rect2w, rect2y + rect2h);
        if (rect1.intersect(rect2)) return true;
        return false;
    }

    /**
     * Adds one obstacle of type id 100 px above the screen, in the lane spawnLane gives that type,
     * at a random offset of up to a twelfth of the width. With w = 1080, lane 3 gives x from 540
     * to 629. The x is the obstacle's centre. nextInt needs a positive bound, so screenWidth must
     * be at least 12.
     */
    public void spawnObstacle(int id) {
        obstacleY.add(-100);
        if (spawnLane[id] == 0)
            obstacleX.add(new Random().nextInt((screenWidth / 12)));
        if (spawnLane[id] == 1)
            obstacleX.add(screenWidth / 6 + new Random().nextInt((screenWidth / 12)));
        if (spawnLane[id] == 2)
            obstacleX.add(screenWidth / 3 + new Random().nextInt((screenWidth / 12)));
        if (spawnLane[id] == 3)
            obstacleX.add(screenWidth / 2 + new Random().nextInt((screenWidth / 12)));
        if (spawnLane[id] == 4)
            obstacleX.add(screenWidth * 2 / 3 + new Random().nextInt((screenWidth / 12)));
        if (spawnLane[id] == 5)
            obstacleX.add(screenWidth * 11 / 12 + new Random().nextInt((screenWidth / 12)));
        // The type is appended last, keeping the three lists the same length.
        obstacleType.add(id);
    }

    //convert the dp to pixel
    public int dpToPx(int dp) {
        // Multiplies dp by the display density and rounds; 20 dp at density 2.75 gives 55 px.
        Resources r = activity.getApplicationContext().getResources();
        return Math.round(dp * r.getDisplayMetrics().density);
    }

    //convert percentage of screen height to dp;
    public int percentOfHeight(double percent) {
        // Returns dp, not pixels: the requested percentage of the display height in pixels,
        // divided by density. A height of 1920 px at 10% and density 3 gives 192 px, then 64.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screen_height = displaymetrics.heightPixels;
        int wantedSizeInPx = (int) (screen_height * ((float) percent / 100));
        return (int) (wantedSizeInPx / displaymetrics.density);
    }

    // obstacle mix, spawn chance and speed for each range of frames
    public void spawnObstacles() {
        // The ranges do not overlap, so at most one call spawns per frame. chance sets the spawn
        // interval to 100 - chance frames: 70 means every 30th frame, 80 every 20th. Later ranges
        // pass a larger newSpeed, which raises the speed cap.
        maybeSpawn(0, 500, new int[]{1, 2, 9, 10, 14, 5, 12, 15}, 70, 8);
        maybeSpawn(500, 1000, new int[]{1, 4, 9, 10, 6, 12, 15}, 80, 8);
        maybeSpawn(1000, 2000, new int[]{3, 4, 10, 11, 14, 5, 12}, 80, 8);
        maybeSpawn(2000, 3000, new int[]{3, 4, 10, 9, 11, 14, 5, 12, 15}, 80, 8);
        maybeSpawn(3000, 4000, new int[]{1, 4, 8, 9, 11, 6, 14, 5, 12}, 80, 8);
        maybeSpawn(4000, 5000, new int[]{3, 4, 8, 7, 11, 14, 5, 12}, 80, 10);
        maybeSpawn(5000, 6000, new int[]{3, 4, 8, 7, 14, 5, 12}, 80, 10);
        maybeSpawn(6000, 7000, new int[]{3, 4, 10, 9, 11, 14, 5, 12}, 80, 10);
        maybeSpawn(7000, 8000, new int[]{1, 4, 8, 9, 14, 5, 12}, 80, 10);
        maybeSpawn(8000, 9000, new int[]{3, 4, 8, 7, 6, 14, 5, 12}, 80, 10);
        maybeSpawn(9000, 10000, new int[]{3, 4, 8, 7, 6, 11, 14, 5, 12, 15}, 80, 10);
        // A toFrame of -1 leaves the last range open from frame 10000 on.
        maybeSpawn(10000, -1, new int[]{3, 4, 8, 7, 6, 11, 14, 5, 12, 15}, 80, 15);
    }

    //-----------------------------bitmaps-----------------------------
    public Bitmap[] loadObstacleBitmaps() {
        // The array index is the obstacle type, the same index used by obstacleScore,
        // obstacleSpeed and spawnLane, so all 16 entries are needed in this order; several types
        // share a drawable.
        return new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.m7),
                BitmapFactory.decodeResource(getResources(), R.drawable.A5),
                BitmapFactory.decodeResource(getResources(), R.drawable.A5),
                BitmapFactory.decodeResource(getResources(), R.drawable.B5),
                BitmapFactory.decodeResource(getResources(), R.drawable.B5),
                BitmapFactory.decodeResource(getResources(), R.drawable.t7),
                BitmapFactory.decodeResource(getResources(), R.drawable.l7),
                BitmapFactory.decodeResource(getResources(), R.drawable.D5),
                BitmapFactory.decodeResource(getResources(), R.drawable.D5),
                BitmapFactory.decodeResource(getResources(), R.drawable.C5),
                BitmapFactory.decodeResource(getResources(), R.drawable.C5),
                BitmapFactory.decodeResource(getResources(), R.drawable.l7),
                BitmapFactory.decodeResource(getResources(), R.drawable.n7),
                BitmapFactory.decodeResource(getResources(), R.drawable.o7),
                BitmapFactory.decodeResource(getResources(), R.drawable.n7),
                BitmapFactory.decodeResource(getResources(), R.drawable.o7)
        };
    }

    /**
     * Resizes every bitmap to a fraction of the screen width while keeping its aspect ratio:
     * height = target width / old width × old height, so a 200×400 obstacle on a 1080 px screen
     * becomes 140×280. It then lays out the road tiles, configures all paints, and sets ready
     * last, so renderFrame() draws only once everything is in place.
     */
    public void scaleAssets() {
        //--obstacles
        for (int i = 0; i < obstacleBitmaps.length; i++) {
            // 0.13f makes the whole expression float, so the width ratio is not cut to an integer
            // before it multiplies the height.
            obstacleBitmaps[i] = Bitmap.createScaledBitmap(obstacleBitmaps[i], (int) (screenWidth * 0.13f), (int) (screenWidth * 0.13f / obstacleBitmaps[i].getWidth() * obstacleBitmaps[i].getHeight()), true);
        }
        //--Buttons
        playButton = Bitmap.createScaledBitmap(playButton, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.4f / playButton.getWidth() * playButton.getHeight()), true);
        aboutButton = Bitmap.createScaledBitmap(aboutButton, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.4f / aboutButton.getWidth() * aboutButton.getHeight()), true);
        hiscoresButton = Bitmap.createScaledBitmap(hiscoresButton, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.4f / hiscoresButton.getWidth() * hiscoresButton.getHeight()), true);
        quitButton = Bitmap.createScaledBitmap(quitButton, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.4f / quitButton.getWidth() * quitButton.getHeight()), true);
        backButton = Bitmap.createScaledBitmap(backButton, (int) (screenWidth * 0.4f), (int) (screenWidth * 0.4f / backButton.getWidth() * backButton.getHeight()), true);

        // Pressed variants are made from the already scaled buttons at 0.5 of the width, so a
        // pressed button is a quarter larger than the 0.4 normal one.
        playButtonPressed = Bitmap.createScaledBitmap(playButton, (int) (screenWidth * 0.5f), (int) (screenWidth * 0.5f / playButton.getWidth() * playButton.getHeight()), true);
        aboutButtonPressed = Bitmap.createScaledBitmap(aboutButton, (int) (screenWidth * 0.5f), (int) (screenWidth * 0.5f / aboutButton.getWidth() * aboutButton.getHeight()), true);
        hiscoresButtonPressed = Bitmap.createScaledBitmap(hiscoresButton, (int) (screenWidth * 0.5f), (int) (screenWidth * 0.5f / hiscoresButton.getWidth() * hiscoresButton.getHeight()), true);
        quitButtonPressed = Bitmap.createScaledBitmap(quitButton, (int) (screenWidth * 0.5f), (int) (screenWidth * 0.5f / quitButton.getWidth() * quitButton.getHeight()), true);
        backButtonPressed = Bitmap.createScaledBitmap(backButton, (int) (screenWidth * 0.5f), (int) (screenWidth * 0.5f / backButton.getWidth() * backButton.getHeight()), true);
        //other
        brakeButton = Bitmap.createScaledBitmap(brakeButton, (int) (screenWidth * 0.1f), (int) (screenWidth * 0.1f / brakeButton.getWidth() * brakeButton.getHeight()), true);
        // The pressed brake is 0.13 of the width, against 0.1 for the normal one.
        brakeButtonPressed = Bitmap.createScaledBitmap(brakeButton, (int) (screenWidth * 0.13f), (int) (screenWidth * 0.13f / brakeButton.getWidth() * brakeButton.getHeight()), true);

        pauseButton = Bitmap.createScaledBitmap(pauseButton, (int) (screenWidth * 0.07f), (int) (screenWidth * 0.07f / pauseButton.getWidth() * pauseButton.getHeight()), true);
        resumeButton = Bitmap.createScaledBitmap(resumeButton, (int) (screenWidth * 0.07f), (int) (screenWidth * 0.07f / resumeButton.getWidth() * resumeButton.getHeight()), true);

        ballSprite = Bitmap.createScaledBitmap(ballSprite, (int) (screenWidth * 0.02f), (int) (screenWidth * 0.02f / ballSprite.getWidth() * ballSprite.getHeight()), true);
        startIcon = Bitmap.createScaledBitmap(startIcon, (int) (screenWidth * 0.25f), (int) (screenWidth * 0.25f / startIcon.getWidth() * startIcon.getHeight()), true);
        soundOnButton = Bitmap.createScaledBitmap(soundOnButton, (int) (screenWidth * 0.09f), (int) (screenWidth * 0.09f / soundOnButton.getWidth() * soundOnButton.getHeight()), true);
        soundOffButton = Bitmap.createScaledBitmap(soundOffButton, (int) (screenWidth * 0.09f), (int) (screenWidth * 0.09f / soundOffButton.getWidth() * soundOffButton.getHeight()), true);
        musicOnButton = Bitmap.createScaledBitmap(musicOnButton, (int) (screenWidth * 0.09f), (int) (screenWidth * 0.09f / musicOnButton.getWidth() * musicOnButton.getHeight()), true);
        musicOffButton = Bitmap.createScaledBitmap(musicOffButton, (int) (screenWidth * 0.09f), (int) (screenWidth * 0.09f / musicOffButton.getWidth() * musicOffButton.getHeight()), true);
        scoreIcon = Bitmap.createScaledBitmap(scoreIcon, (int) (screenWidth * 0.1f), (int) (screenWidth * 0.1f / scoreIcon.getWidth() * scoreIcon.getHeight()), true);
        roadLine = Bitmap.createScaledBitmap(roadLine, (int) (screenWidth * 1f), (int) (screenWidth * 1f / roadLine.getWidth() * roadLine.getHeight()), true);
        // The background is scaled to the full screen height instead, with its width following the
        // aspect ratio; renderFrame() tiles it across the screen.
        background = Bitmap.createScaledBitmap(background, (int)(screenHeight*1f/background.getHeight()*background.getWidth()), (int)(screenHeight*1f), true );
        carSprite = Bitmap.createScaledBitmap(carSprite, (int) (screenWidth * 0.13f), (int) (screenWidth * 0.13f / carSprite.getWidth() * carSprite.getHeight()), true);
        // Enough tiles to cover the height plus two. This has to follow the roadLine scaling,
        // since both the count and the spacing use its scaled height.
        roadY = new float[(screenHeight / roadLine.getHeight() + 2)];
        for (int i = 0; i < roadY.length; i++) {
            // Tiles start one tile above the screen and stack downward edge to edge.
            roadY[i] = (roadLine.getHeight() * i) - roadLine.getHeight();
        }
        // All text paints share this font from the app's assets; text sizes go through dpToPx so
        // they follow screen density.
        Typeface forteFont = Typeface.createFromAsset(context.getAssets(), "forte.ttf");
        scorePaint.setARGB(255, 222, 222, 222);
        scorePaint.setTypeface(forteFont);
        scorePaint.setTextSize(dpToPx(20));
       scorePaint.setAntiAlias(true);
        scoreStrokePaint.setARGB(255, 40, 40, 40);
        scoreStrokePaint.setTypeface(forteFont);
        scoreStrokePaint.setTextSize(dpToPx(15));
       scoreStrokePaint.setAntiAlias(true);
        scoreStrokePaint.setStyle(Paint.Style.STROKE);
        // Stroke paints draw only outlines and go under the fill text of the same string.
        scoreStrokePaint.setStrokeWidth(7);

        titlePaint.setTypeface(forteFont);
        titlePaint.setARGB(255, 230, 230, 230);
        titlePaint.setTextSize(dpToPx(30));
         titlePaint.setAntiAlias(true);
        titleStrokePaint.setTypeface(forteFont);
        titleStrokePaint.setTextSize(dpToPx(30));
        titleStrokePaint.setARGB(255, 0, 0, 0);
        titleStrokePaint.setStyle(Paint.Style.STROKE);
        titleStrokePaint.setStrokeWidth(4);
         titleStrokePaint.setAntiAlias(true);
        bodyPaint.setTypeface(forteFont);
        bodyPaint.setARGB(255, 222, 222, 222);
        bodyPaint.setTextSize(dpToPx(16));
         bodyPaint.setAntiAlias(true);

        countdownPaint.setTypeface(forteFont);
         countdownPaint.setAntiAlias(true);
        countdownPaint.setTextSize(dpToPx(20));
        countdownPaint.setARGB(255, 222, 222, 222);
        placeholderPaint.setARGB(80, 222, 222, 222);
        // Black at alpha 150 of 255, used to dim the driving screen while paused.
        pauseOverlayPaint.setARGB(150, 0, 0, 0);
        ballHighlightPaint.setARGB(150, 255, 218, 94);
        accentPaint.setARGB(255, 38, 134, 181);
        ballPaint.setARGB(255, 40, 40, 40);
        roadPaint.setARGB(255, 222, 222, 222);

        // Set last, so no frame draws with half-scaled bitmaps or unset paints.
        ready = true;
    }

    /**
     * Edges are excluded by the strict comparisons: for a rectangle at (10,10) sized 20×20, x 10
     * is outside and x 11 is inside.
     */
    public boolean pointInRect(int rx, int ry, int rw, int rh, int px, int py) {
        if (px > rx && py > ry && px < rx + rw && py < ry + rh) {
            return true;
        }
        return false;
    }

    //load the hi scores from the SP
    public void loadHiscores() {
        // Reads the keys score0 to score9 and name0 to name9, falling back to 0 and "---" for any
        // key not yet saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        for (int i = 0; i < 10; i++) {
            hiscoreScores[i] = prefs.getInt("score" + i, 0);
            hiscoreNames[i] = prefs.getString("name" + i, "---");
        }
    }

    /**
     * Spawns one obstacle from items when frameCount is in [fromFrame, toFrame), or at or beyond
     * fromFrame when toFrame is -1, and frameCount is a multiple of 100 - chance. chance must stay
     * below 100, or the modulo divides by zero. The range's newSpeed then becomes speedFactor.
     */
    public void maybeSpawn(int fromFrame, int toFrame, int[] items, int chance, int newSpeed) {


        if ((frameCount >= fromFrame && toFrame == -1) ||
                (frameCount >= fromFrame && frameCount < toFrame)) {

            // frameCount is increased before spawning, so the first check sees 1; with chance 70
            // the first spawn comes at frame 30.
            if (frameCount % (100 - chance) == 0) {
                int id = 0;
                // never pick the same entry twice in a row
                do {
                    // lastSpawnIndex stores the position + 1, so its starting 0 matches no
                    // position. It carries over between ranges, so at a range change the same
                    // position in the new list is avoided. A one-entry list would loop forever
                    // once its only position had been taken.
                    id = (int) (Math.random() * items.length);
                } while (id + 1 == lastSpawnIndex);
                lastSpawnIndex = id + 1;
                spawnObstacle(items[id]);

                // speedFactor changes only on a frame that spawns, so a new range's speed applies
                // from its first spawn.
                speedFactor = newSpeed;
            }
        }
    }

    /**
     * Stops the loop and waits for run() to return, so no frame is drawn after this. A run that is
     * past its countdown is marked paused so it stays frozen on return; a run in its intro or
     * countdown is not marked. gameThread is null afterwards, so resume() has to come before the
     * next pause().
     */
    public void pause() {
        running = false;
        if (state == 1)
            music.stop();
        if (state == 1 && countdownDone && showingIntro == false)
            paused = true;
        try {
            // join() blocks until the frame in progress finishes.
            gameThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        gameThread = null;
        sensorManager.unregisterListener(this);
    }

    /**
     * Starts a fresh thread, because a Thread that has finished cannot be started again, and
     * registers for accelerometer events again.
     */
    public void resume() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
        // Get the sensor device to measure acceleration forces
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }





    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Readings are accelerometer values in m/s²; tiltY is the negated reading of the axis picked
     * by landscape, and it drives steering.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // In landscape the axes swap: values[1] becomes tiltX and minus values[0] becomes tiltY.
        if (landscape == true) {
            tiltX = event.values[1];
            tiltY = -event.values[0];
        } else {
            tiltY = -event.values[1];
            tiltX = event.values[0];
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Handles all input. A press sets the highlight flags and immediately applies the sound
     * toggles and the brake. A release clears every highlight, then runs the action of the button
     * under the finger, at the release point, wherever the press began. Returning true consumes
     * every event, so the release always arrives here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float xx = event.getX();
        float yy = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any release clears all pressed flags, so the brake works only while a finger stays
            // down.
            playPressed = false;
            hiscoresPressed = false;
            aboutPressed = false;
            quitPressed = false;
            backPressed = false;
            brakePressed = false;
            ballPressed = false;
            if (state == 5) {
                // The road strip on screen 5, the same rectangle renderFrame() draws: half the
                // width wide and a tenth of the width tall, centred.
                if (pointInRect((screenWidth / 2) - (screenWidth / 4), (screenHeight / 2) - (screenWidth / 20), (screenWidth / 2), (screenWidth / 10), (int) xx, (int) yy)) {
                    // The current tilt becomes the zero that steering and the dot measure from.
                    calibrateX = tiltX;
                    calibrateY = tiltY;
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);

                }
                if (pointInRect((int) (0.80f * screenWidth) - backButton.getWidth() / 2, (int) (0.85f * screenHeight - backButton.getHeight() / 2), backButton.getWidth(), backButton.getHeight(), (int) xx, (int) yy)) {
                    state = 0;
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
                }
            } else if (state==3){//hi scores
                if (pointInRect((int) (0.80f * screenWidth) - backButton.getWidth() / 2, (int) (0.85f * screenHeight - backButton.getHeight() / 2), backButton.getWidth(), backButton.getHeight(), (int) xx, (int) yy)) {
                    state = 0;
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
                }
            } else if (state==0){//menu buttons
                //play
                if (pointInRect((int) (screenWidth * 0.4f) - playButton.getWidth() / 2, (int) (screenHeight * 0.15f - playButton.getHeight() / 2), playButton.getWidth(), playButton.getHeight(), (int) xx, (int) yy)) {
                    // Play resets every per-run field: it empties the three obstacle lists
                    // together, places the car at the centre on the resting line, sets speed to 2%
                    // of the height, zeroes score and frameCount, and sets speedFactor back to 1.
                    while (obstacleX.size() > 0) {
                        obstacleX.remove(0);
                        obstacleY.remove(0);
                        obstacleType.remove(0);
                    }
                    // Overwritten again when the intro is dismissed, which is the time the
                    // countdown actually uses.
                    countdownStart = SystemClock.uptimeMillis();
                    countdownDone = false;
                    paused = false;
                    carX = screenWidth / 2;
                    // rotateCar(0) builds carImage, which must exist before carY below reads its
                    // height.
                    rotateCar(0);
                    speed = screenHeight * 0.02f;
                    carY = screenHeight - carImage.getHeight() * 1.5f;
                    showingIntro = true;
                    score = 0;
                    frameCount = 0;
                    speedFactor = 1;

                    //Ball
                    ball = new Ball(ballSprite, 1, 20, 180, 1, 1, 10);
                    // The offset uses a quarter of carSprite's height, not carImage's.
                    ball.y = carY + (carSprite.getHeight() / 4);
                    ball.x = carX;

                    state = 1;
                    if (musicMuted == false) {
                        // A fresh player replaces the stopped one, as described where music is
                        // first created.
                        music.release();
                        music = MediaPlayer.create(activity, R.raw.f);
                        music.start();
                        music.setLooping(true);
                    }
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);

                    //end play press
                }
                //my hi scores
                if (pointInRect((int) (screenWidth * 0.6f) - hiscoresButton.getWidth() / 2, (int) (screenHeight * 0.4f - hiscoresButton.getHeight() / 2), hiscoresButton.getWidth(), hiscoresButton.getHeight(), (int) xx, (int) yy)) {
                    // loadHiscores() refreshes the ten slots from preferences before the list is
                    // drawn.
                    state = 3;
                    loadHiscores();
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);

                    //end hi scores press
                }
                //about
                if (pointInRect((int) (screenWidth * 0.35f) - aboutButton.getWidth() / 2, (int) (screenHeight * 0.65f - aboutButton.getHeight() / 2), aboutButton.getWidth(), aboutButton.getHeight(), (int) xx, (int) yy)) {
                    state = 5;
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);

                    //end about press
                }//quit
                if (pointInRect((int) (screenWidth * 0.80f) - quitButton.getWidth() / 2, (int) (screenHeight * 0.85f - quitButton.getHeight() / 2), quitButton.getWidth(), quitButton.getHeight(), (int) xx, (int) yy)) {
                    System.exit(0);
                    activity.finish();
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);


                    //end quit press
                }
            }else if (state==1){//game
                // The first release after Play, anywhere on the screen, dismisses the intro and
                // restarts the countdown clock.
                if (showingIntro){
                    if (clickSoundId != 0&&!muted)
                        soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
                    showingIntro=false;
                    countdownStart=SystemClock.uptimeMillis();
                }else {
                    // Releases during the countdown do nothing here.
                    if (countdownDone) {
                        //pause
                        if (pointInRect((int) (screenWidth * 0.74f - pauseButton.getWidth() / 2), (int) (pauseButton.getHeight() * 0.2f), pauseButton.getWidth(), pauseButton.getHeight(), (int) xx, (int) yy)) {
                            // The pause button toggles the pause; unpausing starts music again
                            // through a fresh player unless music is muted.
                            if (paused) {
                                paused = false;
                                if (musicMuted == false) {
                                    music.release();
                                    music = MediaPlayer.create(activity, R.raw.f);
                                    music.start();
                                    music.setLooping(true);
                                }

                            } else {
                                paused = true;
                                music.stop();
                            }
                            if (clickSoundId != 0&&!muted)
                                soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);


                        }else if (paused) {
                            // While paused, a release anywhere other than the pause button also
                            // resumes.
                            if (clickSoundId != 0&&!muted)
                                soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
                            paused = false;
                            if (musicMuted==false){
                                music.release();
                                music = MediaPlayer.create(activity, R.raw.f);
                                music.start();
                                music.setLooping(true);}
                        }
                    }
                }
            }else if (state==4){//game over
                // A release on the game-over screen: endGame() returns to the title and may start
                // EnterHiscore.
                endGame();
                if (clickSoundId != 0&&!muted)
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 0f);
                saveHiscores();
                LifecycleHelper.onGameOver();
            }
        }
        // Press handling: highlight flags, the brake and the two toggles act as soon as the finger
        // goes down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (state == 5) {
                if (pointInRect((screenWidth / 2) - (screenWidth / 4), (screenHeight / 2) - (screenWidth / 20), (screenWidth / 2), (screenWidth / 10), (int) xx, (int) yy)) {
                    // Only highlights the dot; the calibration itself happens on release.
                    ballPressed = true;
                }
                if (pointInRect((int) (0.80f * screenWidth) - backButton.getWidth() / 2, (int) (0.85f * screenHeight - backButton.getHeight() / 2), backButton.getWidth(), backButton.getHeight(), (int) xx, (int) yy)) {
                    backPressed = true;
                }
            } else if (state==3){//hi scores
                if (pointInRect((int) (0.80f * screenWidth) - backButton.getWidth() / 2, (int) (0.85f * screenHeight - backButton.getHeight() / 2), backButton.getWidth(), backButton.getHeight(), (int) xx, (int) yy)) {
                    backPressed = true;
                }
            } else if (state==0){//init screen (title)
                //play
                if (pointInRect((int) (screenWidth * 0.4f) - playButton.getWidth() / 2, (int) (screenHeight * 0.15f - playButton.getHeight() / 2), playButton.getWidth(), playButton.getHeight(), (int) xx, (int) yy)) {
                    playPressed = true;
                }
                //my hi scores
                if (pointInRect((int) (screenWidth * 0.6f) - hiscoresButton.getWidth() / 2, (int) (screenHeight * 0.4f - hiscoresButton.getHeight() / 2), hiscoresButton.getWidth(), hiscoresButton.getHeight(), (int) xx, (int) yy)) {
                    hiscoresPressed = true;
                }
                //about
                if (pointInRect((int) (screenWidth * 0.35f) - aboutButton.getWidth() / 2, (int) (screenHeight * 0.65f - aboutButton.getHeight() / 2), aboutButton.getWidth(), aboutButton.getHeight(), (int) xx, (int) yy)) {
                    aboutPressed = true;
                }//quit
                if (pointInRect((int) (screenWidth * 0.80f) - quitButton.getWidth() / 2, (int) (screenHeight * 0.85f - quitButton.getHeight() / 2), quitButton.getWidth(), quitButton.getHeight(), (int) xx, (int) yy)) {
                    quitPressed = true;
                }
            }else if (state==1){//the ingame
                // brakePressed stays true until the next release of any finger.
                if (pointInRect((int) (screenWidth * 0.88f - brakeButton.getWidth() / 2), (int) (screenHeight * 0.88f - brakeButton.getHeight() / 2), brakeButton.getWidth(), brakeButton.getHeight(), (int) xx, (int) yy)) {
                    brakePressed = true;
                }
            }else if (state==4){//end game
                LifecycleHelper.onGameOver();}
            // The toggles work on the title and driving screens; their hit rectangles use the size
            // of the off bitmaps.
            if (state==1 || state==0){//sound buttons
                //music
                if (pointInRect((int) (screenWidth * 0.95f - musicOffButton.getWidth() / 2), (int) (musicOffButton.getHeight() * 0.12f), musicOffButton.getWidth(), musicOffButton.getHeight(), (int) xx, (int) yy)) {
                    if (musicMuted) {
                        musicMuted = false;
                        // Unmuting during a run restarts music only when it is not already
                        // playing.
                        if (state == 1&&!music.isPlaying()) {
                            music.release();
                            music = MediaPlayer.create(activity, R.raw.f);
                            music.start();
                            music.setLooping(true);
                        }
                    } else {
                        musicMuted = true;
                        music.stop();
                    }
                }
                //sound
                if (pointInRect((int) (screenWidth * 0.86f) - soundOffButton.getWidth() / 2, (int) (soundOffButton.getHeight() * 0.12f), soundOffButton.getWidth(), soundOffButton.getHeight(), (int) xx, (int) yy)) {
                    // Effect mute; every play() call checks muted first.
                    muted = !muted;
                }
            }
        }
        // Consuming the event keeps later events of the same gesture coming to this listener.
        return true;
    }

    /**
     * Rebuilds carImage as carSprite rotated by angle degrees about its centre, inside a new
     * transparent bitmap sized for the turn. It runs every driving frame, so carImage's size
     * changes with the steering, and both drawing and the hit box follow it.
     */
    public void rotateCar(float angle) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // A new ARGB_8888 bitmap starts fully transparent; it serves only as the source for
        // createScaledBitmap below.
        Bitmap newBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        double radians = Math.toRadians(angle);
        // size of the box that holds the rotated car
        int newHeight = (int) (carSprite.getHeight() * Math.abs(Math.cos(radians))) == 0 ? carSprite.getHeight() : (int) (carSprite.getHeight() * Math.abs(Math.cos(radians)) + carSprite.getHeight() * 0.2f);
        // Width is carH × |sin| + 0.9 carW, or carW when carH × |sin| truncates to 0; height is
        // carH × |cos| + 0.2 carH, or carH when carH × |cos| truncates to 0. For a 140×280 sprite,
        // 0° gives 140×336, and 10° gives 48 + 126 = 174 wide and 275 + 56 = 331 tall.
        newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) (carSprite.getHeight() * Math.abs(Math.sin(radians))) == 0 ? carSprite.getWidth() : (int) (carSprite.getHeight() * Math.abs(Math.sin(radians)) + carSprite.getWidth() * 0.9f), newHeight, true);
        Canvas c = new Canvas(newBitmap);
        // Rotates about the box centre, then draws the sprite centred in the box so it turns in
        // place.
        c.rotate(angle, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
        c.drawBitmap(carSprite, newBitmap.getWidth() / 2 - carSprite.getWidth() / 2, newBitmap.getHeight() / 2 - carSprite.getHeight() / 2, paint);
        // Restores the canvas matrix after the draw.
        c.rotate(-angle, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
        carImage = newBitmap;
    }

    /**
     * Writes all ten slots under the keys loadHiscores() reads; commit() writes synchronously on
     * the calling thread.
     */
    public void saveHiscores() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < 10; i++) {
            editor.putInt("score" + i, hiscoreScores[i]);

            editor.putString("name" + i, hiscoreNames[i]);
        }
        // Commit the edits!
        editor.commit();
    }



    /**
     * Ends a finished run. It reloads the stored table and, when the score beats the slot at index
     * 9, starts EnterHiscore with the score as the "score" extra. In every case it returns to the
     * title and clears the score.
     */
    public void endGame(){
        loadHiscores();
        // Strictly greater, so tying the last slot does not qualify; a stored 0 there lets any
        // positive score in.
        if (score>hiscoreScores[9]){
            Intent intent=new Intent(context,EnterHiscore.class).putExtra("score",score);
            context.startActivity(intent);
        }
        state=0;
        score=0;
    }

    /**
     * Frame loop: when more than 25 ms have passed since the end of the previous frame, it runs
     * one update() and one renderFrame() on a locked canvas. lastFrameTime is taken after posting,
     * so with 10 ms of work frames start about 36 ms apart. While the surface is not valid it
     * keeps polling without drawing.
     */
    @Override
    public void run() {
        while (running) {
            if (!holder.getSurface().isValid()) {
                continue;
            }

            currentTime = SystemClock.uptimeMillis();
            if (currentTime - lastFrameTime > 25) {
                update();
                // The canvas stays locked until unlockCanvasAndPost shows this frame.
                Canvas canvas = holder.lockCanvas();
                renderFrame(canvas);
                holder.unlockCanvasAndPost(canvas);
                lastFrameTime = SystemClock.uptimeMillis();
            }


        }
    }

    //car
    Bitmap carImage;
    /**
     * The unrotated car, scaled to 0.13 of the width; carImage is the rotated copy that is drawn
     * and hit-tested.
     */
    Bitmap carSprite;
    Bitmap ballSprite;




    //obstacles
    ArrayList<Integer> obstacleX = new ArrayList<Integer>();
    /**
     * obstacleX, obstacleY and obstacleType are parallel: index i of each describes the same
     * obstacle, with the centre in pixels and the type as an index into the per-type tables.
     */
    ArrayList<Integer> obstacleY = new ArrayList<Integer>();
    ArrayList<Integer> obstacleType = new ArrayList<Integer>();
    /**
     * Replaced in the constructor by loadObstacleBitmaps() and rescaled in scaleAssets().
     */
    Bitmap[] obstacleBitmaps = new Bitmap[16];
    // points per type: positive ones are earned when the obstacle is passed,
    // negative ones when it is collected; hitting any other type ends the game
    int[] obstacleScore = {
            0, 2, 2, 4, 4,
            0, -10, 10, 10, 8,
            8, -10, 0, 0, 0, 0};
    // own speed per type, subtracted from the road speed
    int[] obstacleSpeed = {0, 40, 40, 30, 30,
            0, 0, -20, -20, -1,
            -1, 0, 0, 0, 0, 0};

    //lane each obstacle type spawns in
    int[] spawnLane = {0, 1, 2, 1, 2,
            5, 1, 3, 4,
            3, 4, 3, 0,
            0, 5, 5};

    /**
     * Score of the current run; it is passed to EnterHiscore and cleared by endGame().
     */
    int score;
    int frameCount = 0;
    /**
     * Position + 1 in the items array that last spawned; 0 before the first spawn.
     */
    int lastSpawnIndex;

    final int typeA = 0;
    final int typeB = 1;
    final int typeC = 3;
    final int typeD = 4;
    final int typeE = 5;



    //music
    int pointSoundId;
    int clickSoundId;

    MediaPlayer music;

    SoundPool soundPool;



    //Buttons
    boolean ballPressed = false;
    boolean playPressed = false;
    boolean aboutPressed = false;
    boolean quitPressed = false;
    boolean hiscoresPressed = false;
    boolean backPressed = false;
    /**
     * Set by a press over the brake button and cleared by any release. While set it raises the
     * speed cap, adds speed, moves the car up and changes the ball's values.
     */
    boolean brakePressed = false;

    boolean muted = false;
    /**
     * When true, no path in this class starts the music; unmuting during a run restarts it.
     */
    boolean musicMuted = false;
    Bitmap playButton;
    Bitmap aboutButton;
    Bitmap hiscoresButton;
    Bitmap quitButton;
    Bitmap backButton;
    Bitmap pauseButton;
    Bitmap resumeButton;
    Bitmap brakeButton;
    //buttons pressed
    Bitmap playButtonPressed;
    Bitmap aboutButtonPressed;
    Bitmap hiscoresButtonPressed;
    Bitmap quitButtonPressed;
    Bitmap backButtonPressed;
    Bitmap brakeButtonPressed;

    //icons
    Bitmap startIcon;
    Bitmap roadLine;
    Bitmap background;
    Bitmap scoreIcon;
    Bitmap soundOnButton;
    Bitmap soundOffButton;
    Bitmap musicOnButton;
    Bitmap musicOffButton;

    //paint
    Paint scorePaint=new Paint();
    Paint scoreStrokePaint=new Paint();
    Paint overlayPaint=new Paint();
    Paint titlePaint=new Paint();
    Paint titleStrokePaint =new Paint();
    Paint bodyPaint=new Paint();
    Paint countdownPaint =new Paint();
    Paint placeholderPaint=new Paint();
    Paint pauseOverlayPaint=new Paint();
    Paint roadPaint=new Paint();
    Paint ballPaint =new Paint();
    Paint ballHighlightPaint=new Paint();
    Paint accentPaint=new Paint();
    Paint bonusPaint=new Paint();

    //---------------highscores---------------
    int hiscoreScores[] = new int[10];
    String hiscoreNames[] = new String[10];
}
