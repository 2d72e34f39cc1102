/*
 * Reads camera settings from the app's default SharedPreferences and builds pose detector options,
 * all through static methods on a class that cannot be instantiated. Callers pass a lens facing to
 * choose which resolution key is read. In isPreviewEnabled the permission check runs before the
 * stored setting is read, so a missing camera permission turns the preview off whatever the
 * setting says.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Size;

import androidx.camera.core.CameraSelector;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;

/** Camera and pose detector settings shared by the camera game screens. */
public final class CameraPreferences {

    /** Optional "WIDTHxHEIGHT" target resolution for the back lens, e.g. "640x480". */
    public static final String KEY_BACK_TARGET_RESOLUTION = "pref_key_camerax_rear_target_resolution";
    /** Optional "WIDTHxHEIGHT" target resolution for the front lens. */
    public static final String KEY_FRONT_TARGET_RESOLUTION = "pref_key_camerax_front_target_resolution";
    /** Whether the live camera picture is shown under the overlay; on unless set to false. */
    public static final String KEY_LIVE_VIEWPORT = "pref_key_camera_live_viewport";

    /**
     * The private constructor leaves only the static members in use.
     */
    private CameraPreferences() {
    }

    /** Options for the live pose detector: the default model in stream mode. */
    public static PoseDetectorOptionsBase getPoseDetectorOptions(Context context) {
        return new PoseDetectorOptions.Builder()
                .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                .build();
    }

    /**
     * The stored target resolution for the lens, or null to let the camera choose. A malformed
     * value is treated as unset.
     */
    public static Size getTargetResolution(Context context, int lensFacing) {
        // Any facing other than LENS_FACING_BACK, not only the front lens, reads the front key.
        String key = lensFacing == CameraSelector.LENS_FACING_BACK
                ? KEY_BACK_TARGET_RESOLUTION
                : KEY_FRONT_TARGET_RESOLUTION;
        String value = preferences(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Size.parseSize accepts "640x480" or "640*480" and returns a width of 640 and a
            // height of 480. A value such as "640" throws NumberFormatException, which is caught
            // below.
            return Size.parseSize(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whether the preview use case is bound: the camera permission must be held and the live
     * viewport setting must not be off.
     */
    public static boolean isPreviewEnabled(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // With no stored value the default is true, so only an explicit false turns the preview
        // off.
        return preferences(context).getBoolean(KEY_LIVE_VIEWPORT, true);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
