/*
 * Checks and requests runtime permissions for an Activity or Context. The two request methods
 * collect the permissions from an AppConstants list that are not yet granted and ask only for
 * those. They return true only when nothing was missing. The outcome arrives later in the
 * activity's permission-result callback, with request code 1000 for media or 5000 for camera. The
 * has* methods only check and never prompt.
 */
package app.session;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class PermissionUtils {

    /**
     * A false return means a prompt was started, not that the user refused. Callers learn the
     * answer from the callback with code 1000.
     */
    public static boolean requestBasePermissions(Activity activity) {
        List<String> deniedPermissions1 = new ArrayList<>();
        for (String permission : AppConstants.mediaPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions1.add(permission);
            }
        }

        // Only missing permissions are requested. An empty list skips the request and returns true
        // at once.
        if (!deniedPermissions1.isEmpty()) {
            //get permissions.
            ActivityCompat.requestPermissions(activity,
                    deniedPermissions1.toArray(new String[deniedPermissions1.size()]),
                    1000);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Same flow as requestBasePermissions, using the camera list and request code 5000. It also
     * logs each missing permission.
     */
    public static boolean requestCameraPermissions(Activity activity) {
        List<String> deniedPermissions1 = new ArrayList<>();
        for (String permission : AppConstants.cameraPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions1.add(permission);
                Logger.tag("requestPermissions").debug(permission);
            }
        }

        if (!deniedPermissions1.isEmpty()) {
            //get permissions.
            ActivityCompat.requestPermissions(activity,
                    deniedPermissions1.toArray(new String[deniedPermissions1.size()]),
                    5000);
            return false;
        } else {

            return true;
        }
    }
    /**
     * Compares with PERMISSION_GRANTED, so every denied result PermissionChecker can report,
     * including app-op denial, gives false.
     */
    public static boolean hasCameraPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraAndStoragePermission(Context context) {
        // From API 33 (TIRAMISU) only CAMERA is checked, because the broad storage permissions are
        // replaced there by media-specific ones. Below that, CAMERA and read and write external
        // storage must all be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

}
