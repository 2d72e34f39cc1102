// Stand-in for ML Kit's image container (com.google.android.odml:image) MediaMlImageBuilder. The pose
// model is not served by any package here, so the ML Kit types the games call are written here.
package com.google.android.odml.image;

import android.media.Image;

public class MediaMlImageBuilder {
    private final Image image;
    private int rotation;

    public MediaMlImageBuilder(Image image) {
        this.image = image;
    }

    public MediaMlImageBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public MlImage build() {
        // Keeps only the size and rotation, not the Image, which a real MlImage wraps.
        return new MlImage(image.getWidth(), image.getHeight(), rotation);
    }
}
