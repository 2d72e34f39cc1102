// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper; not served
// by the registry). It shows no crop window: it copies the picked image whole into the app's cache
// (the crop of the full picture) and returns that file's Uri as the result, or an error result
// (code 204) when the source cannot be read. Must be declared in the manifest as the real one is.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bundle options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        Uri output = options == null ? null : (Uri) options.getParcelable("outputUri");
        Bundle result = new Bundle();
        result.putParcelable("original", source);
        try {
            if (source == null) {
                throw new java.io.FileNotFoundException("no source image");
            }
            if (output == null) {
                File file = File.createTempFile("cropped", ".jpg", getCacheDir());
                output = Uri.fromFile(file);
            }
            // The bytes are copied unchanged, so the output keeps the source's format despite the
            // .jpg name and ignores outputCompressQuality, where the real activity re-encodes the
            // cropped bitmap.
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = "file".equals(output.getScheme())
                         ? new FileOutputStream(output.getPath())
                         : getContentResolver().openOutputStream(output)) {
                if (in == null || out == null) {
                    throw new java.io.FileNotFoundException(String.valueOf(source));
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            result.putParcelable("uri", output);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        } catch (Exception e) {
            result.putSerializable("error", e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        }
        finish();
    }
}
