/*
 * Supplies the tag, exercise id, layout and raw resource to CountingGameActivity, which handles
 * the counting and saving. The only extra work is resetting MainActivity's static tracking fields
 * in onCreate and forwarding MainOverlay's zone-entry callback to addCount, so each entry adds
 * one.
 */
package com.syrarex.lifestyle.activity;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepName;
import com.syrarex.lifestyle.R;

/**
 * The free warm-up game (airId 2): the player reaches into the zone in the middle of the screen with
 * either hand, and MainOverlay calls countCalorie() each time a hand enters it. Leaving saves the
 * count as a camera-game exercise log.
 */
@KeepName
public final class Game2Activity extends CountingGameActivity {
    private static final String TAG = "Game2Activity";
    /** This game's airId, which is also the exercise id of its log entries. */
    private static final String EXERCISE_ID = "2";

    public Game2Activity() {
        super(TAG, EXERCISE_ID, R.layout.activity_game2, R.raw.game1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, and the static fields are cleared only after it.
        super.onCreate(savedInstanceState);
        // MainOverlay keeps each hand's zone overlap of the previous frame and the last count time in
        // MainActivity; they are static, so a new session clears what the last one left.
        MainActivity.isDayChanged = false;
        MainActivity.isSessionActive = false;
        MainActivity.lastSyncTime = 0;
    }

    /** Called by MainOverlay each time a hand enters the zone. */
    public void countCalorie() {
        // Each call adds exactly one to the count kept by CountingGameActivity.
        addCount();
    }
}
