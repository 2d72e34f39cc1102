/*
 * Builds on CountingGameActivity, which handles counting and saving. Game5Overlay records pose
 * progress in the public static fields here, and each completed start-then-end sequence reaches
 * onRepCompleted, which adds one to the base class's count. Because the fields are static,
 * onCreate resets them after the base setup, so no half-finished repetition carries over from a
 * previous session.
 */
package com.syrarex.lifestyle.activity;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepName;
import com.syrarex.lifestyle.R;

/**
 * The reach game (airId 5): Game5Overlay recognises a start pose (hands close together below the
 * elbows, knees apart) and an end pose (hands spread and raised above the elbows, knees together)
 * and calls onRepCompleted() when an end pose follows a start pose. Leaving saves the repetitions as a camera-game exercise log.
 */
@KeepName
public final class Game5Activity extends CountingGameActivity {
    private static final String TAG = "Game5Activity";
    /** This game's airId, which is also the exercise id of its log entries. */
    private static final String EXERCISE_ID = "5";

    // Read and written by Game5Overlay: whether a start / end pose has been seen since the last
    // repetition, the frame times when they were last seen, and 1 on the frame a repetition ends.
    public static boolean startPoseSeen = false;
    public static boolean endPoseSeen = false;
    public static long startPoseTime = 0;
    public static long endPoseTime = 0;
    public static int repCompleted = 0;

    public Game5Activity() {
        // The constructor passes the tag, the exercise id, the layout and the raw resource game8
        // to CountingGameActivity.
        super(TAG, EXERCISE_ID, R.layout.activity_game5, R.raw.game8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pose state is static, so a new session clears what the last one left.
        startPoseSeen = false;
        endPoseSeen = false;
        startPoseTime = 0;
        endPoseTime = 0;
        repCompleted = 0;
    }

    /** Called by Game5Overlay for each completed repetition. */
    public void onRepCompleted() {
        // Each call adds exactly one to the count.
        addCount();
    }
}
