package com.ixvofen.HighwaySpeed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the player's name and puts it with the score into the hi-score table that
 * HighwayGameView reads, then closes. Leaving with the back key saves nothing.
 */
public class EnterHiscore extends Activity implements View.OnClickListener {
    int score;
    EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_hiscore);
        score = getIntent().getIntExtra("score", 0);
        nameField = findViewById(R.id.name);
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * The new entry goes in above the first entry it beats; the ones below move down one and the
     * tenth falls off. An empty name is not saved.
     */
    @Override
    public void onClick(View v) {
        String name = nameField.getText().toString();
        // Returns without finish(), so the screen stays open and the table is unchanged.
        if (name.length() == 0) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int rank = 0;
        // Uses <=, so a tie goes below the existing entry. Empty slots read as 0, so a score of 0
        // never enters.
        while (rank < 10 && score <= prefs.getInt("score" + rank, 0)) {
            rank++;
        }
        // Rank 10 means the score beats no entry: nothing is written, but the screen still closes.
        if (rank < 10) {
            SharedPreferences.Editor editor = prefs.edit();
            // Reads come from prefs, which keep their old values until commit, so each slot gets
            // its upper neighbour's old entry.
            for (int i = 9; i > rank; i--) {
                editor.putInt("score" + i, prefs.getInt("score" + (i - 1), 0));
                editor.putString("name" + i, prefs.getString("name" + (i - 1), "---"));
            }
            editor.putInt("score" + rank, score);
            editor.putString("name" + rank, name);
            // commit() writes synchronously, so MainActivity.onResume already sees the new entry.
            editor.commit();
        }
        finish();
    }
}
