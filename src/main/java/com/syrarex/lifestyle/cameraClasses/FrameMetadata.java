/*
 * Immutable holder of one legacy-camera frame's width, height and rotation, which
 * VisionProcessorBase reads to build an NV21 InputImage for detection.
 */
package com.syrarex.lifestyle.cameraClasses;

/** Size and rotation of one frame from the legacy camera (CameraSource). */
public class FrameMetadata {
    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Degrees the frame must be turned clockwise to be upright. */
    public int getRotation() {
        return rotation;
    }
}
