package com.ixvofen.HighwaySpeed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Emits small sprites from (x, y). Angles are in degrees, clockwise from straight up the screen,
 * so 180 points straight down.
 */
public class Ball {
    float x;
    float y;
    int emitAngle;
    int emitSpread;
    int emitCount;

    Bitmap sprite;
    float particleSpeed;
    int life;
    int emitInterval;
    int ticksSinceEmit;
    //each particle: x, y, step x, step y, age
    ArrayList<float[]> particles = new ArrayList<float[]>();

    public Ball(Bitmap sprite, float particleSpeed, int life, int emitAngle, int emitSpread, int emitInterval, int emitCount) {
        this.sprite = sprite;
        this.particleSpeed = particleSpeed;
        this.life = life;
        this.emitAngle = emitAngle;
        this.emitSpread = emitSpread;
        this.emitInterval = emitInterval;
        this.emitCount = emitCount;
    }

    /**
     * Moves the emitter to (x, y), moves every particle one step and drops those that reached
     * their life, then emits emitCount new ones every emitInterval updates.
     */
    public void update(float x, float y) {
        this.x = x;
        this.y = y;
        // Walks backwards so that remove(i) never shifts a particle that has not been moved yet.
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] p = particles.get(i);
            p[0] += p[2];
            p[1] += p[3];
            p[4]++;
            // A particle is removed on the update that brings its age to life, so with life 3 it
            // is drawn at 0, 1 and 2 steps from where it started.
            if (p[4] >= life) {
                particles.remove(i);
            }
        }
        ticksSinceEmit++;
        // An emitInterval of 0 or 1 emits on every update.
        if (ticksSinceEmit >= emitInterval) {
            ticksSinceEmit = 0;
            for (int i = 0; i < emitCount; i++) {
                // The angle is drawn uniformly within emitAngle ± emitSpread; a spread of 0 gives
                // exactly emitAngle.
                double radians = Math.toRadians(emitAngle + (Math.random() * 2 - 1) * emitSpread);
                // Screen y grows downward, hence -cos. At 90 degrees the step is (speed, 0), at
                // 180 it is (0, speed). New particles are added after the move, so they are first
                // drawn at (x, y).
                particles.add(new float[]{x, y, (float) (Math.sin(radians) * particleSpeed), (float) (-Math.cos(radians) * particleSpeed), 0});
            }
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            float[] p = particles.get(i);
            // Centres the sprite on the particle; for odd sizes the integer division rounds the
            // offset down.
            canvas.drawBitmap(sprite, p[0] - sprite.getWidth() / 2, p[1] - sprite.getHeight() / 2, null);
        }
    }
}
