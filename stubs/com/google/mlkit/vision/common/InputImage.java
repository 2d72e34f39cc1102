// Stand-in for ML Kit (com.google.mlkit:vision-common) InputImage: the factories the frame processors
// call and the size getters. The pose model is not served by any package here, so the ML Kit types
// the games call are written here.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Only the size, rotation and format are kept, not the pixels, unlike ML Kit's InputImage.
 */
public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int IMAGE_FORMAT_YV12 = 842094169;
    private static final int IMAGE_FORMAT_BITMAP = -1;

    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(int width, int height, int rotationDegrees, int format) {
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180
                && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported.");
        }
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, IMAGE_FORMAT_BITMAP);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image.getWidth(), image.getHeight(), rotationDegrees, image.getFormat());
    }

    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height,
            int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21 && format != IMAGE_FORMAT_YV12) {
            throw new IllegalArgumentException("Only NV21 and YV12 byte buffers are supported.");
        }
        return new InputImage(width, height, rotationDegrees, format);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
