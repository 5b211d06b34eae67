/*
 * Stand-in for outside code that no registry serves: the game-over hook of an ad or lifecycle
 * service. It only logs the call, so that the game runs without that service.
 */
package com.raccoon;

import android.util.Log;

public class LifecycleHelper {
    public static void onGameOver() {
        Log.d("LifecycleHelper", "onGameOver");
    }
}
