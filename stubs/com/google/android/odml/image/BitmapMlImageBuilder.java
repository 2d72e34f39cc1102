// Stand-in for ML Kit's image container (com.google.android.odml:image) BitmapMlImageBuilder. The pose
// model is not served by any package here, so the ML Kit types the games call are written here.
package com.google.android.odml.image;

import android.graphics.Bitmap;

public class BitmapMlImageBuilder {
    private final Bitmap bitmap;
    private int rotation;

    public BitmapMlImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapMlImageBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public MlImage build() {
        // Keeps only the size and rotation; a real MlImage wraps the bitmap's pixels.
        return new MlImage(bitmap.getWidth(), bitmap.getHeight(), rotation);
    }
}
