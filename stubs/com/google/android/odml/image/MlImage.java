// Stand-in for ML Kit's image container (com.google.android.odml:image) MlImage, which the frame
// processors can hand to the pose detector instead of an InputImage. The pose model is not served by
// any package here, so the ML Kit types the games call are written here.
package com.google.android.odml.image;

import java.io.Closeable;

public class MlImage implements Closeable {
    private final int width;
    private final int height;
    private final int rotation;

    MlImage(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** Releases the image; the stand-in holds no pixels, so there is nothing to free. */
    @Override
    public void close() {
    }
}
