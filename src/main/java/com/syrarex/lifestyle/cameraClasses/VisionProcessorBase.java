/*
 * Bitmaps, legacy NV21 buffers and CameraX frames all end in requestDetectInImage, which calls the
 * subclass's detectInImage and attaches success and failure listeners. Those listeners run on the
 * main thread through a ScopedExecutor. Legacy frames go through one at a time, and only the
 * newest waiting buffer is kept. CameraX frames are closed when their task completes, and any
 * frame that arrives after stop() is closed at once. stop() shuts the executor first, so results
 * still pending are dropped.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;

import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.BitmapMlImageBuilder;
import com.google.android.odml.image.MediaMlImageBuilder;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Base of the pose frame processors. It turns each camera frame or bitmap into a detector input,
 * runs detectInImage, and on the main thread clears the overlay, lets onSuccess add the new
 * graphics and redraws. After stop() no result reaches onSuccess or onFailure.
 *
 * @param <T> the result type of the detector
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private static final String TAG = "VisionProcessorBase";

    /**
     * Wraps the main-thread executor; every result listener goes through it so that stop() can cut
     * them all off.
     */
    private final ScopedExecutor executor;
    private boolean isShutdown;

    // Only the newest legacy-camera frame waits; older waiting frames are replaced.
    private ByteBuffer latestImage;
    private FrameMetadata latestImageMetaData;
    private ByteBuffer processingImage;
    private FrameMetadata processingMetaData;

    protected VisionProcessorBase(Context context) {
        executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage mlImage = new BitmapMlImageBuilder(bitmap).build();
            requestDetectInImage(mlImage, graphicOverlay);
            mlImage.close();
            return;
        }
        // Bitmaps are taken as already upright, hence rotation 0.
        requestDetectInImage(InputImage.fromBitmap(bitmap, 0), graphicOverlay);
    }

    @Override
    public synchronized void processByteBuffer(
            ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        latestImage = data;
        latestImageMetaData = frameMetadata;
        // Starts a chain only when nothing is in detection; otherwise the running chain picks this
        // buffer up when it finishes. If frames B and C arrive while A is being detected, C
        // replaces B and B is never processed.
        if (processingImage == null && processingMetaData == null) {
            processLatestImage(graphicOverlay);
        }
    }

    private synchronized void processLatestImage(GraphicOverlay graphicOverlay) {
        // When nothing is waiting, both processing fields become null, which ends the chain so the
        // next processByteBuffer starts a new one.
        processingImage = latestImage;
        processingMetaData = latestImageMetaData;
        latestImage = null;
        latestImageMetaData = null;
        // After stop() the chain ends here even if a frame was waiting; its completion listener
        // also runs through the scoped executor, so it is not called again after stop().
        if (processingImage != null && processingMetaData != null && !isShutdown) {
            InputImage inputImage = InputImage.fromByteBuffer(
                    processingImage,
                    processingMetaData.getWidth(),
                    processingMetaData.getHeight(),
                    processingMetaData.getRotation(),
                    InputImage.IMAGE_FORMAT_NV21);
            // The next waiting frame starts when this one has finished, whatever its outcome.
            requestDetectInImage(inputImage, graphicOverlay)
                    .addOnCompleteListener(executor, task -> processLatestImage(graphicOverlay));
        }
    }

    @Override
    @OptIn(markerClass = ExperimentalGetImage.class)
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay)
            throws MlKitException {
        // Frames that arrive after stop() are handed straight back, so the camera is not left
        // waiting for them.
        if (isShutdown) {
            image.close();
            return;
        }
        Image mediaImage = image.getImage();
        // The frame is closed before throwing so it still goes back to the camera.
        if (mediaImage == null) {
            image.close();
            throw new MlKitException("The camera frame holds no image.", MlKitException.INVALID_ARGUMENT);
        }
        // The camera's rotation tells the detector how far to turn the frame to make it upright.
        int rotation = image.getImageInfo().getRotationDegrees();
        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage mlImage = new MediaMlImageBuilder(mediaImage).setRotation(rotation).build();
            // The frame goes back to the camera only after detection has finished with it.
            // Closing does not go through the scoped executor, so frames are returned even after stop.
            requestDetectInImage(mlImage, graphicOverlay)
                    .addOnCompleteListener(task -> {
                        mlImage.close();
                        image.close();
                    });
            return;
        }
        // As above, the frame is closed only when detection completes.
        requestDetectInImage(InputImage.fromMediaImage(mediaImage, rotation), graphicOverlay)
                .addOnCompleteListener(task -> image.close());
    }

    private Task<T> requestDetectInImage(InputImage image, GraphicOverlay graphicOverlay) {
        return setUpListener(detectInImage(image), graphicOverlay);
    }

    private Task<T> requestDetectInImage(MlImage image, GraphicOverlay graphicOverlay) {
        return setUpListener(detectInImage(image), graphicOverlay);
    }

    /**
     * Returns the detector task itself with both listeners attached, so callers can chain their
     * own completion listener.
     */
    private Task<T> setUpListener(Task<T> task, GraphicOverlay graphicOverlay) {
        return task
                .addOnSuccessListener(executor, results -> {
                    // Clearing first means the overlay shows only this frame's graphics; onSuccess
                    // adds them and a single redraw follows.
                    graphicOverlay.clear();
                    VisionProcessorBase.this.onSuccess(results, graphicOverlay);
                    graphicOverlay.postInvalidate();
                })
                .addOnFailureListener(executor, e -> {
                    // On failure the old graphics are cleared too, so stale results do not stay on
                    // screen.
                    graphicOverlay.clear();
                    graphicOverlay.postInvalidate();
                    Log.d(TAG, "Failed to process. Error: " + e.getLocalizedMessage());
                    VisionProcessorBase.this.onFailure(e);
                });
    }

    @Override
    public void stop() {
        // Shutting the executor before setting the flag drops results already queued, even ones
        // about to run.
        executor.shutdown();
        isShutdown = true;
        // Synchronized like processByteBuffer, so the buffers are not cleared halfway through a
        // frame hand-over.
        synchronized (this) {
            latestImage = null;
            latestImageMetaData = null;
            processingImage = null;
            processingMetaData = null;
        }
    }

    /** Runs detection on one input image. */
    protected abstract Task<T> detectInImage(InputImage image);

    /** Runs detection on one MlImage; used when isMlImageEnabled returns true. */
    protected Task<T> detectInImage(MlImage image) {
        // Fails by default, so a subclass that returns true from isMlImageEnabled must also
        // override this.
        return Tasks.forException(new MlKitException(
                "MlImage input is not supported by this processor.", MlKitException.INVALID_ARGUMENT));
    }

    /** Called on the main thread with each result, after the overlay has been cleared. */
    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

    /** Called on the main thread when detection fails. */
    protected abstract void onFailure(Exception e);

    /** Whether frames are passed to detectInImage(MlImage) instead of detectInImage(InputImage). */
    protected boolean isMlImageEnabled(Context context) {
        return false;
    }

    /** Runs tasks on the wrapped executor until shutdown; later tasks are dropped. */
    private static final class ScopedExecutor implements Executor {
        private final Executor executor;
        /**
         * Volatile so a shutdown set on one thread is seen by a task that later runs on the main
         * thread.
         */
        private volatile boolean shutdown;

        ScopedExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void execute(Runnable command) {
            // Checked both before posting and when the task runs, because stop() may come in
            // between.
            if (shutdown) {
                return;
            }
            executor.execute(() -> {
                if (shutdown) {
                    return;
                }
                command.run();
            });
        }

        void shutdown() {
            shutdown = true;
        }
    }
}
