/*
 * Steps a Ball with fixed settings and checks particle count, age-out and direction from the array
 * positions.
 */
package com.ixvofen.HighwaySpeed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BallTest {

    @Test
    public void particlesFollowTheAngleAndDieAfterTheirLife() {
        Ball ball = new Ball(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 2, 3, 90, 0, 1, 10);
        for (int i = 0; i < 5; i++) {
            ball.update(10, 20);
        }
        // Life 3 keeps three batches of 10, so five updates leave 30; the oldest has moved twice
        // at 2 per step, to x 14.
        assertEquals(30, ball.particles.size());
        float[] oldest = ball.particles.get(0);
        assertEquals(14, oldest[0], 0.001f);
        assertEquals(20, oldest[1], 0.001f);

        ball.emitCount = 40;
        ball.emitAngle = 180;
        ball.update(10, 20);
        ball.update(10, 20);
        assertEquals(90, ball.particles.size());
        float[] newest = ball.particles.get(89);
        assertEquals(10, newest[0], 0.001f);
        assertEquals(20, newest[1], 0.001f);
        // Two more updates give 10 + 40 + 40 = 90; index 49 ends the first 40-batch, moved once
        // down at 180 degrees to y 22.
        float[] secondNewest = ball.particles.get(49);
        assertEquals(10, secondNewest[0], 0.001f);
        assertEquals(22, secondNewest[1], 0.001f);
    }
}
