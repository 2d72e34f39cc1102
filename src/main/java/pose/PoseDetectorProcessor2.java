package pose;

import android.content.Context;
import android.util.Log;

import classification.PoseClassifier;

import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.syrarex.lifestyle.cameraClasses.VisionProcessorBase;

import g8.g_2;

import l7.l_2;

import xa.a_2;
import xa.b_2;
import xa.c_2;
import xa.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** A processor to run pose detector. */
public class PoseDetectorProcessor2
        extends VisionProcessorBase<PoseDetectorProcessor2.PoseResult> {

    private static final String TAG = "PoseDetectorProcessor";

    private final c_2 detector;
    private final boolean feedbackEnabled;
    private final boolean feedbackVerbose;
    private final boolean showOverlayA;
    private final boolean showOverlayB;
    private final boolean showOverlayC;
    private final Context context;

    private final Executor executor;
    /**
     * Created lazily on the first result with feedback enabled, on the executor thread, so it is
     * not final.
     */
    private PoseClassifier feedback;

    /** Internal class to hold Pose and classification results. */
    protected static class PoseResult {
        private final a_2 pose;
        private final List<String> labels;

        public PoseResult(a_2 pose, List<String> labels) {
            this.pose = pose;
            this.labels = labels;
        }
    }

    public PoseDetectorProcessor2(
            Context context,
            d_2 options,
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
        detector = b_2.a(options);
        this.feedbackEnabled = feedbackEnabled;
        this.feedbackVerbose = feedbackVerbose;
        this.context = context;

        // A single thread runs every continuation below one after another. The lazy creation and
        // the classify calls never overlap each other.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Same as resultFromFrame, but used for the input-image path.
     */
    private PoseResult resultFromInputImage(l_2<a_2> task) {

        a_2 pose = task.l();
        // Stays empty when feedback is disabled, so the overlay draws no label lines.
        List<String> feedbackList = new ArrayList<>();

        if (feedbackEnabled) {
            // Built only once; later results reuse the same classifier.
            if (feedback == null) feedback = new PoseClassifier(context, feedbackVerbose);
            feedbackList = feedback.classify(pose);
        }

        return new PoseResult(pose, feedbackList);
    }

    private PoseResult resultFromFrame(l_2<a_2> task) {

        a_2 pose = task.l();
        List<String> feedbackList = new ArrayList<>();

        if (feedbackEnabled) {
            if (feedback == null) feedback = new PoseClassifier(context, feedbackVerbose);
            feedbackList = feedback.classify(pose);
        }

        return new PoseResult(pose, feedbackList);
    }

    @Override
    public void stop() {
        // The base class is stopped before the detector is closed.
        super.stop();
        detector.close();
    }

    @Override
    protected l_2<PoseResult> detectFrame(g_2 frame) {
        // Classification runs on the executor, not on the thread that delivers the frame.
        return detector.R(frame).h(executor, task -> resultFromFrame(task));
    }

    @Override
    protected l_2<PoseResult> detectInput(ta.a_2 inputImage) {
        return detector.y0(inputImage).h(executor, task -> resultFromInputImage(task));
    }

    @Override
    protected boolean isAvailable(Context context) {
        // Always reports available; nothing is checked.
        return true;
    }

    @Override
    protected void onFailure(Exception e) {
        Log.e(TAG, "Pose detection failed!", e);
    }

    @Override
    protected void showResult(PoseResult poseResult, GraphicOverlay overlay) {
        // A new PoseOverlay is added for each result, carrying that result's pose and labels.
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
