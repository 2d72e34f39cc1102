// Stand-in for ArthurHub's Android-Image-Cropper CropImage (com.theartofdev.edmodo.cropper; not
// served by the registry), with the members the app calls. activity(uri)...start(activity) opens
// CropImageActivity for request code 203, as the real one does; getActivityResult reads its answer.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that CropImageActivity returned, or null when the intent carries none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // The result is read from a plain Bundle under CROP_IMAGE_EXTRA_RESULT. The real library
        // stores a parcelable ActivityResult there instead, and that object also carries the crop
        // rectangle and rotation, which this stub lacks.
        Bundle extras = data.getBundleExtra(CROP_IMAGE_EXTRA_RESULT);
        if (extras == null) {
            return null;
        }
        return new ActivityResult((Uri) extras.getParcelable("original"), (Uri) extras.getParcelable("uri"),
                (Exception) extras.getSerializable("error"));
    }

    /**
     * Options are kept in a Bundle, and the stub CropImageActivity reads only outputUri from it.
     * So the title, shape, guidelines, aspect ratio, rotation, flipping, zoom, menu button and
     * compress quality settings change nothing here, whereas the real library applies them.
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            options.putCharSequence("activityTitle", title);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putString("cropShape", shape.name());
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            options.putBoolean("fixAspectRatio", fix);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putInt("aspectRatioX", x);
            options.putInt("aspectRatioY", y);
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allow) {
            options.putBoolean("allowRotation", allow);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allow) {
            options.putBoolean("allowFlipping", allow);
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            options.putBoolean("multiTouchEnabled", enabled);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            options.putBoolean("autoZoomEnabled", enabled);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence("cropMenuCropButtonTitle", title);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableResource) {
            options.putInt("cropMenuCropButtonIcon", drawableResource);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            options.putParcelable("outputUri", outputUri);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putInt("outputCompressQuality", quality);
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            return intent;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
