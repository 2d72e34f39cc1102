// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) PoseDetection.getClient. The
// pose model is not served by any package here, so the detector it returns finds no person in any
// frame: each task succeeds with a pose that has no landmarks.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

public final class PoseDetection {

    private PoseDetection() {
    }

    /**
     * The options are ignored, and every frame yields a pose with no landmarks in an already
     * completed task; ML Kit runs the pose model on each frame.
     */
    public static PoseDetector getClient(PoseDetectorOptionsBase options) {
        return new NoModelPoseDetector();
    }

    private static final class NoModelPoseDetector implements PoseDetector {
        private volatile boolean closed;

        @Override
        public Task<Pose> process(InputImage image) {
            return detect();
        }

        @Override
        public Task<Pose> process(MlImage image) {
            return detect();
        }

        private Task<Pose> detect() {
            if (closed) {
                return Tasks.forException(
                        new MlKitException("The detector is closed.", MlKitException.UNAVAILABLE));
            }
            return Tasks.forResult(new Pose(Collections.<PoseLandmark>emptyList()));
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
