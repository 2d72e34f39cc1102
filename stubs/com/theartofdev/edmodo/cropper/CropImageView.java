// Stand-in for ArthurHub's Android-Image-Cropper CropImageView (com.theartofdev.edmodo.cropper; not
// served by the registry): only the option enums the app names. No crop view is drawn by this
// stand-in; see CropImageActivity.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the real one, not a View.
 */
public class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
