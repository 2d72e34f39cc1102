/*
 * Runs a ZXing camera scanner, hands the first decoded text to another screen through static
 * fields, then closes. The entry type from the intent chooses the target: "2" writes CreateFood's
 * fields and anything else writes FoodActivity's. The write-barcode image sets that target's
 * dialog flag instead of passing a result. The camera runs only between onResume and onPause.
 * onSaveInstanceState and onCreate carry flash, autofocus, formats and camera id across recreation
 * under the same keys.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrarex.lifestyle.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.createfood.CreateFood;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    /**
     * Selects who receives the result. It is "1" unless the launching intent carries extras, in
     * which case their "enterType" string is used.
     */
    private String enterType = "";
    /**
     * Indices into ZXingScannerView.ALL_FORMATS; null until setScannerFormats fills in every
     * index.
     */
    private ArrayList<Integer> selectedFormats;
    private boolean flashOn;
    private ImageView flashlightImage;
    private ImageView writeBarcodeImage;
    private ImageView backImage;
    private boolean autoFocusOn;
    /**
     * Passed to startCamera on every resume; it is -1 unless a saved state supplies another value.
     */
    private int cameraId = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    public void handleResult(Result scanResult) {
        // Only the text and a flag are handed over, on the target class itself; nothing is
        // returned as an activity result.
        if (enterType.equals("2")) {
            CreateFood.barcodeQuery = scanResult.getText();
            CreateFood.refreshPending = true;
        } else {
            FoodActivity.barcodeTxt = scanResult.getText();
            FoodActivity.refreshFoodTab = true;
        }
        finish();
    }

    /**
     * Dismisses the dialog fragment with the given tag if one is attached; if nothing matches,
     * nothing happens.
     */
    public void dismissFragmentByTag(String tag) {
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissFormatSelector() {
        dismissFragmentByTag("format_selector");
    }

    public void dismissScanResults() {
        dismissFragmentByTag("scan_results");
    }

    /**
     * A null or empty selection means every entry of ZXingScannerView.ALL_FORMATS, by index 0 to size - 1. Restored
     * indices must still be valid positions in that list.
     */
    public void setScannerFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (selectedFormats == null || selectedFormats.isEmpty()) {
            selectedFormats = new ArrayList<>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                selectedFormats.add(i);
            }
        }
        // Builds the format list from the stored indices. setFormats is called only once the
        // scanner view exists, which onCreate ensures by calling this right after creating it.
        for (int position : selectedFormats) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(position));
        }
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Restored values take priority. A fresh start uses flash off, autofocus on, all formats
        // and camera -1.
        if (state != null) {
            flashOn = state.getBoolean("FLASH_STATE", false);
            autoFocusOn = state.getBoolean("AUTO_FOCUS_STATE", true);
            selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
            cameraId = state.getInt("CAMERA_ID", -1);
        } else {
            flashOn = false;
            autoFocusOn = true;
            selectedFormats = null;
            cameraId = -1;
        }
        setContentView(R.layout.activity_simple_scanner);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        flashlightImage = findViewById(R.id.flashlight);
        writeBarcodeImage = findViewById(R.id.write_barcode);
        backImage = findViewById(R.id.back_btn);
        enterType = "1";
        Bundle b = getIntent().getExtras();
        if (b != null)
            enterType = b.getString("enterType");
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        setScannerFormats();
        contentFrame.addView(scannerView);
        // Both exits stop the camera and dismiss any open dialogs before finishing.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.stopCamera();
                dismissScanResults();
                dismissFormatSelector();
                finish();
            }
        });
        writeBarcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enterType.equals("2"))
                    CreateFood.showBarcodeDialogPending = true;
                else
                    FoodActivity.barcodeDialog = true;
                scannerView.stopCamera();
                dismissScanResults();
                dismissFormatSelector();
                finish();
            }
        });
        flashlightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored flag, swaps the icon and applies the flag to the running
                // camera. The stored value is applied again on resume and saved across recreation.
                flashOn = !flashOn;
                if (flashOn)
                    flashlightImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_flash_on));
                else
                    flashlightImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_flash_off));
                scannerView.setFlash(flashOn);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume reopens it.
        scannerView.stopCamera();
        dismissScanResults();
        dismissFormatSelector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so decoded results reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera(cameraId);
        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(autoFocusOn);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate; selectedFormats has already been filled by
        // setScannerFormats when it is saved.
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusOn);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }


}
