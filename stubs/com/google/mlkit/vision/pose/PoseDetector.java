// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) PoseDetector: process and
// close, the members the frame processors call. The pose model is not served by any package here.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface PoseDetector extends Closeable {

    Task<Pose> process(InputImage image);

    Task<Pose> process(MlImage image);

    @Override
    void close();
}
