/*
 * Checks the Android 13 notification permission and, when it is missing, shows a dialog that
 * either requests it or opens the app's settings. checkPermission stores the arguments the click
 * handlers use later, and returns true at once when no request is needed. Otherwise showDialog
 * picks the message and the accept action based on whether a request was recorded before. The
 * ShowNotifPer preference is set to false on every way out: permission granted, older Android, the
 * dismiss button or any dismissal.
 */
package app.database;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;

public class NotificationPermissionDialog {
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Activity activity;
    private Display display;
    private TextView titleText, messageText;
    private Button acceptButton, dismissButton;
    private Typeface typeface;
    private boolean finishOnDismiss, skipAllowed, canRequestPermission;

    /**
     * Returns true if notifications may be shown; otherwise shows the permission dialog
     * and returns false.
     */
    public boolean checkPermission(Activity activity, Display display, boolean finishOnDismiss, boolean skipAllowed) {
        this.activity = activity;
        this.display = display;
        this.finishOnDismiss = finishOnDismiss;
        this.skipAllowed = skipAllowed;

        //check if android 13 or later and if app has permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                PreferenceStore.getInstance().setShowNotifPer(false);
                return true;
            } else {
                // Returns false while the dialog is still open; the outcome arrives later through
                // the click handlers.
                showDialog();
                return false;
            }
        } else {
            // Before API 33 there is no runtime notification permission, so true is returned
            // without a dialog.
            PreferenceStore.getInstance().setShowNotifPer(false);
            return true;
        }
    }

    public void showDialog() {
        View layout = LayoutInflater.from(activity).
                inflate(R.layout.alert_dialog_notif_per_layout, null);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        if (dialog.getWindow() != null) {
            // The decor view is set to right-to-left before show, so the dialog lays out in RTL.
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.show();
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleText = layout.findViewById(R.id.alert_title);
        messageText = layout.findViewById(R.id.alert_text);
        acceptButton = layout.findViewById(R.id.accept_btn);
        dismissButton = layout.findViewById(R.id.dismiss_btn);

        typeface = ResourcesCompat.getFont(activity, R.font.bold);
        titleText.setTypeface(typeface);

        titleText.setText(activity.getString(R.string.grant_permission0));
        //check if app can ask for permission
        boolean askedBefore = PreferenceStore.getInstance().getNotifPerRequested();
        // A direct request is offered only when none was recorded before and no rationale is due.
        // Once a request was made or the system wants a rationale, the message points to settings
        // instead.
        if (!askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.POST_NOTIFICATIONS)) {
            // You can directly ask for the permission.
            messageText.setText(activity.getString(R.string.notif_per_txt0));
            canRequestPermission = true;
        } else {
            // permission was denied before
            messageText.setText(activity.getString(R.string.notif_per_txt2));
            canRequestPermission = false;
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first fires the dismiss listener, which clears ShowNotifPer before
                // the request or the settings screen opens.
                dialog.dismiss();
                if (canRequestPermission) {
                    // You can directly ask for the permission.
                    requestPermission();
                } else {//open settings
                    openAppSettings();
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore.getInstance().setShowNotifPer(false);
                dialog.dismiss();
                // Only the dismiss button finishes the activity; a back press or an outside tap
                // closes the dialog through the dismiss listener alone.
                if (finishOnDismiss) {
                    activity.finish();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PreferenceStore.getInstance().setShowNotifPer(false);
            }
        });
    }

    public void requestPermission() {
        // Below API 33 nothing is requested and nothing is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Recording the request before asking sends the next showDialog into the settings
            // branch. The result reaches the activity's onRequestPermissionsResult with request
            // code 5000.
            PreferenceStore.getInstance().setNotifPerRequested(true);
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    5000);
        }
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI holding this app's package name opens its own details page in system
        // settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
