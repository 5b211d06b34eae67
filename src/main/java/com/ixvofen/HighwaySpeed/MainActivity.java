package com.ixvofen.HighwaySpeed;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    HighwayGameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new HighwayGameView(this, this);
        setContentView(gameView);
    }

    /**
     * The table is reloaded before the loop starts, because the game-over screen writes the
     * view's table back to preferences, and a name saved by EnterHiscore must not be lost.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameView.loadHiscores();
        gameView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.pause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity; the view decides what
        // it does.
        gameView.handleBack();
    }
}
