/*
 * Runs ML Kit pose detection on camera frames and turns each detected Pose into a PoseOverlay on
 * the GraphicOverlay. Each detectInImage call chains a continuation on one background thread. That
 * continuation optionally asks a lazily built PoseClassifier for text lines, and packs them with
 * the Pose into a PoseResult. The VisionProcessorBase parent then hands that result to onSuccess,
 * which builds the overlay with the three display flags. stop closes the detector after the base
 * class stops.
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

/** A processor to run pose detector. */
public class PoseDetectorProcessor2
        extends VisionProcessorBase<PoseDetectorProcessor2.PoseResult> {

    private static final String TAG = "PoseDetectorProcessor";

    private final PoseDetector detector;
    private final boolean feedbackEnabled;
    private final boolean feedbackVerbose;
    private final boolean showOverlayA;
    private final boolean showOverlayB;
    private final boolean showOverlayC;
    private final Context context;

    private final Executor executor;
    /**
     * Created on first use inside a continuation; stays null while feedback is disabled.
     */
    private PoseClassifier feedback;

    /** Internal class to hold Pose and classification results. */
    protected static class PoseResult {
        /**
         * Read directly by onSuccess, since the enclosing class can see a nested class's private
         * fields.
         */
        private final Pose pose;
        private final List<String> labels;

        public PoseResult(Pose pose, List<String> labels) {
            this.pose = pose;
            this.labels = labels;
        }
    }

    public PoseDetectorProcessor2(
            Context context,
            PoseDetectorOptionsBase options,
            boolean showOverlayA,
            boolean showOverlayB,
            boolean showOverlayC,
            boolean feedbackEnabled,
            boolean feedbackVerbose
    ) {
        super(context);
        this.showOverlayA = showOverlayA;
        this.showOverlayB = showOverlayB;
        this.showOverlayC = showOverlayC;
        detector = PoseDetection.getClient(options);
        this.feedbackEnabled = feedbackEnabled;
        this.feedbackVerbose = feedbackVerbose;
        this.context = context;

        // A single thread runs every continuation in order, so the lazy classifier creation and
        // classify calls happen one at a time.
        executor = Executors.newSingleThreadExecutor();
    }

    private PoseResult resultFromInputImage(Task<Pose> task) {

        // If detection failed, getResult throws, and the task returned by continueWith fails with
        // that exception.
        Pose pose = task.getResult();
        List<String> feedbackList = new ArrayList<>();

        // When disabled, the empty list reaches the overlay and no text lines are drawn.
        if (feedbackEnabled) {
            if (feedback == null) feedback = new PoseClassifier(context, feedbackVerbose);
            feedbackList = feedback.classify(pose);
        }

        return new PoseResult(pose, feedbackList);
    }

    private PoseResult resultFromFrame(Task<Pose> task) {

        Pose pose = task.getResult();
        List<String> feedbackList = new ArrayList<>();

        if (feedbackEnabled) {
            if (feedback == null) feedback = new PoseClassifier(context, feedbackVerbose);
            feedbackList = feedback.classify(pose);
        }

        return new PoseResult(pose, feedbackList);
    }

    @Override
    public void stop() {
        super.stop();
        // Closed after super.stop(), so the detector is released only once the base processing has
        // stopped.
        detector.close();
    }

    @Override
    protected Task<PoseResult> detectInImage(MlImage frame) {
        return detector.process(frame).continueWith(executor, task -> resultFromFrame(task));
    }

    @Override
    protected Task<PoseResult> detectInImage(InputImage inputImage) {
        return detector.process(inputImage).continueWith(executor, task -> resultFromInputImage(task));
    }

    @Override
    protected boolean isMlImageEnabled(Context context) {
        // Frames always go to the detector as MlImage; nothing is checked.
        return true;
    }

    @Override
    protected void onFailure(Exception e) {
        Log.e(TAG, "Pose detection failed!", e);
    }

    @Override
    protected void onSuccess(PoseResult poseResult, GraphicOverlay overlay) {
        // One new overlay is added for each successful result, carrying that frame's pose and
        // labels.
        overlay.add(
                new PoseOverlay(
                        overlay,
                        poseResult.pose,
                        showOverlayA,
                        showOverlayB,
                        showOverlayC,
                        poseResult.labels,
                        context));
    }
}
