/*
 * Builds ML Kit Pose objects from landmark triples and pushes them through a game's GraphicOverlay
 * the way a live detection is drawn, so game tests can feed exact frames. pose builds the input
 * and show delivers it to the overlay. mirror converts the screen positions tests aim at into the
 * mirrored image x the overlay expects. withSounds must run before a game activity is built.
 */
package com.syrarex.lifestyle.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import pose.PoseOverlay;

/**
 * Test support: the camera and pose model are stand-ins, so a test builds the Pose a detector would
 * return and hands it to the game screen the way PoseDetectorProcessor.onSuccess does.
 */
final class Frames {

    /** A pose from {type, x, y} triples in view pixels of the front (mirrored) camera. */
    static Pose pose(int[]... points) {
        try {
            // Pose and PoseLandmark offer no public constructors, so the declared ones are opened
            // by reflection. If those constructors change, the test fails with an AssertionError
            // wrapping the cause.
            Constructor<PoseLandmark> mark = PoseLandmark.class.getDeclaredConstructor(int.class, PointF3D.class, float.class);
            Constructor<Pose> pose = Pose.class.getDeclaredConstructor(List.class);
            mark.setAccessible(true);
            pose.setAccessible(true);
            List<PoseLandmark> marks = new ArrayList<>();
            for (int[] p : points) {
                // Every landmark gets z 0 and an in-frame likelihood of 1.
                marks.add(mark.newInstance(p[0], PointF3D.from(p[1], p[2], 0), 1f));
            }
            return pose.newInstance(marks);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets MediaPlayer.create load the games' raw sounds, as on a device. */
    static void withSounds() {
        // Every sound source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Turns a screen x into the image x that the mirrored front camera shows there. */
    static int mirror(Activity game, int screenX) {
        // With an overlay 1080 pixels wide, screen x 100 becomes image x 980.
        return overlay(game).getWidth() - screenX;
    }

    /**
     * One detection result: the overlay is set up as the games do for the front lens (image as
     * large as the view, mirrored), cleared, given the processor's PoseOverlay, and drawn.
     */
    static void show(Activity game, Pose pose) {
        GraphicOverlay overlay = overlay(game);
        // The image size equals the view size and the flipped flag is true, so positions are not
        // scaled and only x is mirrored.
        overlay.setImageSourceInfo(overlay.getWidth(), overlay.getHeight(), true);
        overlay.clear();
        overlay.add(new PoseOverlay(overlay, pose, false, false, false, new ArrayList<>(), game));
        // An offscreen ARGB bitmap the size of the overlay gives draw a real canvas to paint on.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static GraphicOverlay overlay(Activity game) {
        return game.findViewById(R.id.graphic_overlay);
    }
}
