/*
 * Runs ML Kit pose detection on camera frames and turns each result into an on-screen graphic.
 * detectInImage sends a frame to the PoseDetector built from the given options. The finished task
 * is then mapped on one background thread into a PoseResult holding the pose and, when enabled,
 * classification labels. onSuccess adds a PoseOverlay for that result to the GraphicOverlay, and
 * onFailure logs errors. stop closes the detector after the base class stops.
 */
package pose;

import android.content.Context;
import android.util.Log;

import classification.PoseClassifier;

import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.syrarex.lifestyle.cameraClasses.VisionProcessorBase;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;


public class PoseDetectorProcessor extends VisionProcessorBase<PoseDetectorProcessor.PoseResult> {
    /**
     * One thread maps every detector result, so the lazily created classifier is only touched from
     * that thread and never built twice at once.
     */
    private final Executor executor;
    private final Context context;
    private final PoseDetector poseDetector;
    private final boolean showLandmarks;
    private final boolean showBoundary;
    private final boolean showDebug;
    private final boolean useClassifier;
    private final boolean useGpu;

    /**
     * Created on first use inside a mapping call, not in the constructor, so nothing is loaded
     * when useClassifier is false.
     */
    private PoseClassifier classifier;


    public PoseDetectorProcessor(
            Context context,
            PoseDetectorOptionsBase options,
            boolean showLandmarks,
            boolean showBoundary,
            boolean showDebug,
            boolean useClassifier,
            boolean useGpu) {
        super(context);
        this.showLandmarks = showLandmarks;
        this.showBoundary = showBoundary;
        this.showDebug = showDebug;
        this.poseDetector = PoseDetection.getClient(options);
        this.useClassifier = useClassifier;
        this.useGpu = useGpu;
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();

    }

    private PoseResult mapImagePose(Task<Pose> task) {
        // If detection failed, getResult throws, and the task returned by continueWith fails with
        // that exception.
        Pose pose = task.getResult();

        // Stays empty when classification is off, so the overlay gets an empty label list rather
        // than null.
        List<String> classification = new ArrayList<>();
        if (useClassifier) {
            if (classifier == null) {
                classifier = new PoseClassifier(context, useGpu);
            }
            classification = classifier.classify(pose);
        }
        return new PoseResult(pose, classification);
    }

    private PoseResult mapBitmapPose(Task<Pose> task) {
        // Same steps as mapImagePose, so both input paths yield the same PoseResult shape.
        Pose pose = task.getResult();
        List<String> classification = new ArrayList<>();
        if (useClassifier) {
            if (classifier == null) {
                classifier = new PoseClassifier(context, useGpu);
            }
            classification = classifier.classify(pose);
        }
        return new PoseResult(pose, classification);
    }


    @Override
    protected void onSuccess(PoseResult result, GraphicOverlay graphicOverlay) {

        // A new graphic is built for every result, carrying the display flags and the context
        // along with the pose and labels.
        graphicOverlay.add(
                new PoseOverlay(
                        graphicOverlay,
                        result.pose,
                        showLandmarks,
                        showBoundary,
                        showDebug,
                        result.labels,
                        context));

    }

    @Override
    protected Task<PoseResult> detectInImage(MlImage bitmap) {
        // continueWith runs the mapping on the single-thread executor rather than on the thread
        // that completed detection.
        return poseDetector.process(bitmap).continueWith(executor, that -> mapBitmapPose(that));
    }

    @Override
    protected Task<PoseResult> detectInImage(InputImage inputImage) {
        return poseDetector.process(inputImage).continueWith(executor, that -> mapImagePose(that));
    }




    @Override
    protected boolean isMlImageEnabled(Context c) {
        // Frames always go to the detector as MlImage, whatever the context.
        return true;
    }

    @Override
    public void stop() {
        // The base class stops first, then the detector is closed to release its resources.
        super.stop();
        poseDetector.close();
    }

    @Override
    protected void onFailure(Exception e) {
        Log.e("PoseDetectorProcessor", "Pose detection failed!", e);
    }

    /**
     * Carries one frame's pose and labels from the mapping thread to onSuccess. The outer class
     * reads its private fields directly.
     */
    protected static class PoseResult {
        private final Pose pose;
        private final List<String> labels;

        public PoseResult(Pose pose, List<String> labels) {
            this.pose = pose;
            this.labels = labels;
        }
    }
}
