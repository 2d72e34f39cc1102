package com.syrarex.lifestyle.game;

import static com.syrarex.lifestyle.game.Frames.mirror;
import static com.syrarex.lifestyle.game.Frames.pose;
import static com.syrarex.lifestyle.game.Frames.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.Game1Activity;
import com.syrarex.lifestyle.activity.Game2Activity;
import com.syrarex.lifestyle.activity.Game3Activity;
import com.syrarex.lifestyle.activity.Game4Activity;
import com.syrarex.lifestyle.activity.Game5Activity;
import com.syrarex.lifestyle.activity.Game6Activity;
import com.syrarex.lifestyle.activity.Game7Activity;
import com.syrarex.lifestyle.activity.Game8Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Each camera game's counting rule, fed with poses as the front camera's detector returns them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameRulesTest {

    private static <T extends Activity> T start(Class<T> game) {
        Frames.withSounds();
        T screen = Robolectric.buildActivity(game).setup().get();
        screen.findViewById(R.id.close_btn).performClick();
        idle(100);
        return screen;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** With the Choreographer paused: moves the clock on one display frame at a time. */
    private static void frames(int millis) {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long t = 0; t < millis; t += frame) idle((int) frame);
    }

    @Test
    public void boxingCountsAPunchWhenABentArmStraightens() {
        Game1Activity game = start(Game1Activity.class);
        idle(1000);
        show(game, pose(new int[]{11, 500, 500}, new int[]{13, 500, 700}, new int[]{15, 600, 600}));
        assertEquals(0, Game1Activity.repCount);
        show(game, pose(new int[]{11, 500, 500}, new int[]{13, 500, 700}, new int[]{15, 500, 900}));
        assertEquals(1, Game1Activity.repCount);
    }

    @Test
    public void warmUpCountsAHandEnteringTheCentreZoneOnce() {
        Game2Activity game = start(Game2Activity.class);
        int cx = game.getResources().getDisplayMetrics().widthPixels / 2;
        int cy = game.getResources().getDisplayMetrics().heightPixels / 2;
        int[][] hand = {{15, mirror(game, cx), cy}, {19, mirror(game, cx + 40), cy}, {16, 0, 0}, {20, 0, 0}};
        show(game, pose(hand));
        show(game, pose(hand));
        assertEquals(1, Game2Activity.reachCount);
    }

    @Test
    public void ballGameCountsAKneeOnTheBall() {
        Game3Activity game = start(Game3Activity.class);
        show(game, pose(new int[]{0, 500, 0}, new int[]{25, 0, -2000}, new int[]{26, 0, -2000}));
        assertEquals(0, Game3Activity.hitCount);
        int x = mirror(game, Game3Activity.ballX + 200);
        show(game, pose(new int[]{0, 500, 0}, new int[]{25, x, Game3Activity.ballY + 200}, new int[]{26, 0, -2000}));
        assertEquals(1, Game3Activity.hitCount);
    }

    @Test
    public void airBallCountsAHandOnTheBallOnlyDuringAJump() {
        Game4Activity game = start(Game4Activity.class);
        int[] away = {15, 0, -2000};
        show(game, pose(away, new int[]{16, 0, -2000}, new int[]{25, 500, 1400}, new int[]{26, 600, 1400}));
        int[] onBall = {15, mirror(game, Game4Activity.ballX + 150), Game4Activity.ballY + 150};
        show(game, pose(onBall, new int[]{16, 0, -2000}, new int[]{25, 500, 1400}, new int[]{26, 600, 1400}));
        assertEquals(0, Game4Activity.repCount);
        show(game, pose(away, new int[]{16, 0, -2000}, new int[]{25, 500, 1400}, new int[]{26, 600, 1400}));
        onBall = new int[]{15, mirror(game, Game4Activity.ballX + 150), Game4Activity.ballY + 150};
        show(game, pose(onBall, new int[]{16, 0, -2000}, new int[]{25, 500, 1300}, new int[]{26, 600, 1300}));
        assertEquals(1, Game4Activity.repCount);
    }

    @Test
    public void reachCountsTheArmsRaisedAfterTheStartPose() throws InterruptedException {
        Game5Activity game = start(Game5Activity.class);
        // Start: hands low and together, knees apart. End: hands raised and spread, knees together.
        show(game, pose(new int[]{11, 400, 400}, new int[]{12, 600, 400}, new int[]{13, 420, 600}, new int[]{14, 580, 600},
                new int[]{15, 460, 800}, new int[]{16, 540, 800}, new int[]{25, 380, 1200}, new int[]{26, 620, 1200}));
        Thread.sleep(5);
        show(game, pose(new int[]{11, 400, 400}, new int[]{12, 600, 400}, new int[]{13, 360, 300}, new int[]{14, 640, 300},
                new int[]{15, 340, 100}, new int[]{16, 660, 100}, new int[]{25, 460, 1200}, new int[]{26, 540, 1200}));
        assertEquals(1, Game5Activity.reachCount);
    }

    @Test
    public void racketGameCountsAShotWhenTheBallReachesTheNet() {
        Game6Activity game = start(Game6Activity.class);
        show(game, pose(new int[]{11, 400, 500}, new int[]{12, 600, 500}, new int[]{19, 400, 450}, new int[]{20, 600, 450}));
        assertEquals(0, Game6Activity.shotCount);
        idle(1500);
        assertEquals(1, Game6Activity.shotCount);
    }

    @Test
    public void birdCountsTouchingAMovingBarOnce() {
        // The bars slide in an endless loop (bar 1 for 5 s, then bar 2, then bar 1 ...). Robolectric's
        // Choreographer by default runs each frame as soon as it is asked for and moves the clock on by
        // the frame delay, so an idle with that loop running never ends; paused, a frame comes each
        // time the clock is moved on, as on a device.
        ShadowChoreographer.setPaused(true);
        Game7Activity game = start(Game7Activity.class);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        int cy = height / 2;
        // The first pose starts the bars; the bird is far from them.
        show(game, pose(new int[]{14, mirror(game, 100), cy}));
        frames(1500);
        assertTrue(Game7Activity.moving1);
        assertTrue(Game7Activity.bar1X < -100);
        assertEquals(0, Game7Activity.bird2last);
        // The elbow on bar 1 where its animation has slid it: one count, however long it stays.
        int[] onBar = {14, mirror(game, width - 175 + (int) Game7Activity.bar1X), cy};
        show(game, pose(onBar));
        show(game, pose(onBar));
        assertEquals(1, Game7Activity.bird2last);
        // Bar 1's run ends at 5 s and bar 2 slides in below it.
        frames(5000);
        assertFalse(Game7Activity.moving1);
        assertTrue(Game7Activity.moving2);
        show(game, pose(new int[]{14, mirror(game, width - 175 + (int) Game7Activity.bar2X), height - 500}));
        assertEquals(2, Game7Activity.bird2last);
    }

    @Test
    public void repsCountTheArmPoseAfterARest() {
        Game8Activity game = start(Game8Activity.class);
        show(game, pose(new int[]{11, 500, 400}, new int[]{12, 800, 400}, new int[]{13, 500, 600}, new int[]{14, 800, 600},
                new int[]{15, 500, 700}, new int[]{16, 800, 700}));
        show(game, pose(new int[]{11, 500, 400}, new int[]{12, 800, 400}, new int[]{13, 400, 400}, new int[]{14, 700, 400},
                new int[]{15, 500, 300}, new int[]{16, 600, 350}));
        assertEquals(1, Game8Activity.exerciseCount);
    }
}
