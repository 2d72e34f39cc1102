package com.syrarex.lifestyle.cameraClasses;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

import java.nio.ByteBuffer;

/** A detector that takes camera frames or bitmaps and draws its results on a GraphicOverlay. */
public interface VisionImageProcessor {

    /** Processes a bitmap image. */
    void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay);

    /** Processes an NV21 frame from the legacy camera (CameraSource). */
    void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay)
            throws MlKitException;

    /** Processes a CameraX frame; the frame is closed once detection has finished. */
    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    /** Stops the processor; results arriving afterwards are dropped. */
    void stop();
}
