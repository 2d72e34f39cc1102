/*
 * Lets the user edit a profile (name, weight, height, sex, birth date, country, activity level and
 * a photo) and posts it to the server. onCreate maps the stored unit preferences to input modes,
 * builds the option lists, fills the fields from PreferenceStore and the local database, then adds
 * listeners that enable the save button on each change. A photo goes from the camera or a picker
 * to the crop screen, then to onActivityResult, which recompresses it until it is no larger than
 * 200 KiB, the first pass fails, or 21 passes have run. Saving converts the inputs to kilograms
 * and centimetres in collectInputs; showSaveProgress then either hands the image to ImageUploader
 * or calls sendSaveRequest, whose success stores the values locally and closes the screen. One
 * dialog field is shared by every popup, so the select methods dismiss whichever popup was created
 * last.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.FoodCatItem2;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FoodCatAdapter;
import app.adapter.FoodCatItem2Adapter;

import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import app.session.AppConstants;
import app.session.FileUtils;
import app.session.ImageUploader;
import app.session.PermissionUtils;
import app.session.PreferenceStore;

import id.zelory.compressor.Compressor;
import logging.Logger;

/**
 * All form state lives in fields, and nothing is saved until the save button runs collectInputs
 * and the server reply reports success.
 */
public class EditProfileActivity extends AppCompatActivity {

    TextView profileTitle, activityDesc;
    ImageView backButton, profileImage;
    /**
     * In single-unit modes the first weight and height inputs hold the whole value; the second
     * inputs hold pounds or inches only when stones or feet and inches are shown.
     */
    AppCompatEditText nameInput, weightInput1, weightInput2, heightInput1, heightInput2;
    TextInputLayout weightLayout1, weightLayout2, heightLayout1, heightLayout2;
    LinearLayout sexLayout, birthLayout, locationLayout, activityLayout, weightContainer1, weightContainer2,
            heightContainer1, heightContainer2;
    Button saveButton;

    TextView sexLabel, birthLabel, locationLabel, activityLabel;
    TextView sexValue, birthValue, locationValue, activityValue;
    RecyclerView sexRecycler, countryRecycler, activityRecycler;
    RecyclerView.LayoutManager sexLayoutManager, countryLayoutManager, activityLayoutManager;
    FoodCatAdapter sexAdapter, countryAdapter;
    FoodCatItem2Adapter activityAdapter;

    /**
     * weightUnitMode is 1 for pounds, 2 for kilograms and 3 for stones plus pounds, and stays 0
     * when the stored unit is none of 1 to 3. In that case parseWeight leaves weightKg unchanged.
     * heightUnitMode is 1 for feet and inches and 2 for centimetres.
     */
    int weightUnitMode, heightUnitMode;

    /**
     * weight holds kilograms once collectInputs has run; weightLb and weightKg are intermediate
     * results of parseWeight.
     */
    float weight, weightLb, weightKg, weightPounds;
    /**
     * These ids are list positions plus one, so an index still at -1 yields id 0.
     */
    int weightStones, sexId, countryId, activityId;
    /**
     * birthMonth is 1-based for display, while pickerMonth keeps the 0-based month that DatePicker
     * and Calendar use.
     */
    int birthYear, birthMonth, birthDay, pickerYear, pickerMonth, pickerDay;
    String birthDate;
    float heightTotalInches;

    int heightCm, height, heightFeet, heightInches;
    String userName;


    Button deleteButton, cameraButton, galleryButton;
    Button todayButton, doneButton;
    DatePicker datePicker;

    Display display;
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;

    Typeface fontBold, fontLight, fontMedium;
    TextView alertTitle, alertDesc, grantButton, cancelButton, tryButton;
    LinearLayout alertBackground;
    ImageView storageImage;

    /**
     * Selection is kept both in the index fields and in each item's catSel flag, and the select
     * methods keep the two in step. An index of -1 means nothing has been chosen yet.
     */
    List<FoodCatItem2> activities = new ArrayList<>();
    List<FoodCat> countries = new ArrayList<>();
    List<FoodCat> sexes = new ArrayList<>();
    int activityIndex = -1, countryIndex = -1, sexIndex = -1;
    LifestyleDatabase dbHelper;

    private Calendar calendar = Calendar.getInstance();

    /**
     * Read once, when the activity object is created, and used only to build the profile image
     * URL; sendSaveRequest reads the token again from PreferenceStore.
     */
    String authToken = PreferenceStore.peekInstance().getTokenId();
    File imageDirectory;

    /**
     * captureUri is the file the camera app writes to. imageUri holds the crop result and is
     * cleared before each crop starts.
     */
    private Uri imageUri, captureUri = null;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<String> pickImageLauncher;

    /**
     * originalFile is the cropped image on disk and compressedFile is the version to upload. Both
     * are null when no new photo has been chosen, or after delete.
     */
    File originalFile = null, compressedFile = null;
    long fileLength;
    /**
     * computeCompressQuality sets this to 95, and the compression loop in onActivityResult lowers
     * it by 3 on each extra pass.
     */
    int compressQuality;
    String tempImagePath = "";
    String imageFileName = "";
    /**
     * The photo's name on the server. An empty string and the text "null" both mean there is no
     * photo.
     */
    String profileImageName = "";
    String profileImageUrl = "";
    Calendar dateCalendar = Calendar.getInstance();

    /**
     * Builds a FileProvider content URI for a new JPEG named by the current time in milliseconds,
     * so the camera app can write to it. Returns null when getImageDirectory yields no directory.
     */
    private Uri createImageUri() {
        Uri imageUri = null;
        File imageDir = getImageDirectory();
        if (imageDir != null) {
            Time now = new Time();
            now.setToNow();
            File imagePath = new File(imageDir, System.currentTimeMillis() + ".jpg");
            imageUri = FileProvider.getUriForFile(this, "com.syrarex.lifestyle.provider", imagePath);
        }
        return imageUri;
    }

    /**
     * Returns the directory at the path held in AppConstants.authToken, creating it if needed, and
     * also stores it in imageDirectory. Returns null when external storage is not mounted or
     * mkdirs fails; the mkdirs failure also shows a toast with the path.
     */
    private File getImageDirectory() {
        // Check storage is present
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // compressImage writes its output to this same path, so captured and compressed images
            // end up in one folder.
            imageDirectory = new File(AppConstants.authToken);

            if (!imageDirectory.exists()) {
                // Create a storage directory. If we can't then show an error.
                if (!imageDirectory.mkdirs()) {
                    Toast.makeText(this, "Failed to create directory " + imageDirectory.getAbsolutePath(),
                            Toast.LENGTH_SHORT).show();
                    imageDirectory = null;
                }
            }
        } else {
            imageDirectory = null;
        }
        return imageDirectory;
    }


    // Called when an image has been selected either from the camera or from the file chooser
    private void onImagePicked(Uri selectedImageUri) {
        // Only the GetContent launcher calls this method. That contract returns null when the user
        // backs out, and the null case shows a toast instead of starting a crop.
        if (selectedImageUri != null) {
            // Clears the previous crop result; onActivityResult sets imageUri again from the new
            // crop.
            imageUri = null;
            // Start cropping the image
            startCrop(selectedImageUri);
        } else {
            Toast.makeText(this, getString(R.string.image_open_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the crop library's screen with an oval, fixed-aspect crop. Because the screen is
     * started with start(this), its result comes back through onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE, not through a launcher.
     */
    public void startCrop(Uri imageUri) {
        CropImage.activity(imageUri).setActivityTitle(getString(R.string.crop_activity_title))
                .setCropShape(CropImageView.CropShape.OVAL)
                .setFixAspectRatio(true)
                .setCropMenuCropButtonTitle(getString(R.string.crop_name))
                .setCropMenuCropButtonIcon(R.drawable.crop_icon).start(this);
    }

    /**
     * Writes a JPEG copy of originalFile, scaled to fit within 640 by 640 at compressQuality, to
     * the AppConstants.authToken directory and stores it in compressedFile. On IOException,
     * compressedFile keeps its previous value. On the loop's first pass that value is null, so the
     * caller falls back to originalFile.
     */
    public void compressImage() {

        try {
            compressedFile = new Compressor(this).setMaxWidth(640)
                    .setMaxHeight(640)
                    .setQuality(compressQuality) // Compression quality
                    .setCompressFormat(Bitmap.CompressFormat.JPEG) // Format of the compressed image
                    .setDestinationDirectoryPath(AppConstants.authToken) // Path to save compressed image
                    .compressToFile(originalFile); // Image file to compress
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records originalFile's size in fileLength, which the caller's loop tests, and sets the
     * starting quality. Every branch assigns 95, so the start is 95 for any size. Sizes that land
     * exactly on a boundary, such as 1048576 bytes, fall to the final else.
     */
    public void computeCompressQuality() {
        fileLength = originalFile.length();
        if (fileLength > 204800 && fileLength < 1048576) {
            compressQuality = 95;
        } else if (fileLength > 1048576 && fileLength < 3145728) {
            compressQuality = 95;
        } else if (fileLength > 3145728 && fileLength < 6291456) {
            compressQuality = 95;
        } else {
            compressQuality = 95;
        }
    }


    /**
     * compressedFile must be non-null, because its absolute path is read immediately. The uploader
     * also receives profileImageName and the loading dialog that showSaveProgress has just put in
     * the dialog field.
     */
    public void uploadImage() {
        new ImageUploader(this, this.profileImageName,
                this.compressedFile.getAbsolutePath(), dialog, 1);
    }

    /**
     * Explains why camera and storage access are needed. Grant dismisses the dialog and asks the
     * system through PermissionUtils; cancel only dismisses. This method does not open the image
     * source dialog after the grant.
     */
    public void showPermissionDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_permission_grant_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        // Replacing the shared dialog field means a later dismiss from a select method acts on
        // this popup.
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = (TextView) updateLayout.findViewById(R.id.alert_title);
        alertDesc = (TextView) updateLayout.findViewById(R.id.alert_desc);
        grantButton = (TextView) updateLayout.findViewById(R.id.grant_btn);
        cancelButton = (TextView) updateLayout.findViewById(R.id.cancel_btn);
        alertBackground = (LinearLayout) updateLayout.findViewById(R.id.alert_back);
        storageImage = (ImageView) updateLayout.findViewById(R.id.storage_img);

        storageImage.setVisibility(View.VISIBLE);

        alertTitle.setTypeface(fontBold);
        alertDesc.setTypeface(fontMedium);

        alertTitle.setText(getString(R.string.grant_permission_camera_storage));
        alertDesc.setText(getString(R.string.permission_prof_desc));

        alertBackground.setBackgroundColor(getResources().getColor(R.color.purple_700));
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestPermission();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each call builds a new layout manager and adapter over the shared sexes list and attaches
     * them to the recycler from the dialog just inflated. The adapter receives this activity along
     * with the list.
     */
    public void setupSexList() {

        sexLayoutManager = new WrapContentLinearLayoutManager(this);
        sexRecycler.setLayoutManager(sexLayoutManager);
        sexAdapter = new FoodCatAdapter(sexes, this, 6);
        sexRecycler.setAdapter(sexAdapter);
    }

    /**
     * Same pattern for the country list, with a new adapter each time the dialog opens.
     */
    public void setupCountryList() {

        countryLayoutManager = new WrapContentLinearLayoutManager(this);
        countryRecycler.setLayoutManager(countryLayoutManager);
        countryAdapter = new FoodCatAdapter(countries, this, 7);
        countryRecycler.setAdapter(countryAdapter);
    }

    /**
     * Same pattern for the activity levels, using FoodCatItem2Adapter because those items carry a
     * description.
     */
    public void setupActivityList() {

        activityLayoutManager = new WrapContentLinearLayoutManager(this);
        activityRecycler.setLayoutManager(activityLayoutManager);
        activityAdapter = new FoodCatItem2Adapter(activities, this, 1);
        activityRecycler.setAdapter(activityAdapter);
    }

    @Override
    protected void attachBaseContext(Context base) {

        // This runs before onCreate, so the context returned by LocaleHelper.applyLocale applies to
        // every getString in this activity.
        Context context = LocaleHelper.applyLocale(base);
        // ViewPump wraps the localized context, so views inflated by this activity pass through
        // its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // API level 26 keeps the orientation it would otherwise have; every other level is locked
        // to portrait.
        if (Build.VERSION.SDK_INT == 26) {

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        profileTitle = this.findViewById(R.id.profile_txt);
        activityDesc = this.findViewById(R.id.activity_desc);
        backButton = this.findViewById(R.id.back_btn);
        profileImage = this.findViewById(R.id.profile_img);
        saveButton = this.findViewById(R.id.save_profile);
        nameInput = this.findViewById(R.id.input_name);
        weightInput1 = this.findViewById(R.id.input_weight1);
        weightInput2 = this.findViewById(R.id.input_weight2);
        heightInput1 = this.findViewById(R.id.input_height1);
        heightInput2 = this.findViewById(R.id.input_height2);
        weightLayout1 = this.findViewById(R.id.input_weight_layout1);
        weightLayout2 = this.findViewById(R.id.input_weight_layout2);
        heightLayout1 = this.findViewById(R.id.input_height_layout1);
        heightLayout2 = this.findViewById(R.id.input_height_layout2);
        weightContainer1 = this.findViewById(R.id.weight_layout1);
        weightContainer2 = this.findViewById(R.id.weight_layout2);
        heightContainer1 = this.findViewById(R.id.height_layout1);
        heightContainer2 = this.findViewById(R.id.height_layout2);
        sexLayout = this.findViewById(R.id.sex_layout);
        birthLayout = this.findViewById(R.id.birth_layout);
        locationLayout = this.findViewById(R.id.location_layout);
        activityLayout = this.findViewById(R.id.activity_layout);

        sexLabel = this.findViewById(R.id.sex_txt);
        birthLabel = this.findViewById(R.id.birth_txt);
        locationLabel = this.findViewById(R.id.location_txt);
        activityLabel = this.findViewById(R.id.activity_txt);

        sexValue = this.findViewById(R.id.sex_val);
        birthValue = this.findViewById(R.id.birth_val);
        locationValue = this.findViewById(R.id.location_val);
        activityValue = this.findViewById(R.id.activity_val);

        // Kept for the country and sex dialogs, which size their windows from this display's
        // dimensions.
        display = getWindowManager().getDefaultDisplay();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        fontLight = ResourcesCompat.getFont(this, R.font.light);
        fontBold = ResourcesCompat.getFont(this, R.font.bold);
        fontMedium = ResourcesCompat.getFont(this, R.font.medium);

        profileTitle.setTypeface(fontBold);
        activityDesc.setTypeface(fontLight);

        saveButton.setTypeface(fontMedium);
        dbHelper = new LifestyleDatabase(this);

        // This listener only closes the screen. The later setOnClickListener in this method
        // replaces it, because a View holds one click listener.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Only nameInput, weightInput2 and the height inputs get their input types here.
        // weightInput1's type depends on the weight unit chosen below.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        weightInput2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        heightInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightInput2.setInputType(InputType.TYPE_CLASS_NUMBER);

        nameInput.setMaxLines(1);
        weightInput1.setMaxLines(1);
        weightInput2.setMaxLines(1);
        heightInput1.setMaxLines(1);
        heightInput2.setMaxLines(1);

        weightUnitMode = 0;
        heightUnitMode = 0;

        // Stored weight unit 1 gives kilograms (mode 2) and 2 gives pounds (mode 1). Unit 3 gives
        // stones and pounds (mode 3), the only mode that shows the second weight box and restricts
        // the first to whole numbers.
        if (PreferenceStore.peekInstance().getWeightUnit() == 1) {

            weightUnitMode = 2;
            weightLayout1.setHint(getString(R.string.weight));
            weightInput1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {

            weightUnitMode = 1;
            weightLayout1.setHint(getString(R.string.weight1));
            weightInput1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (PreferenceStore.peekInstance().getWeightUnit() == 3) {

            weightUnitMode = 3;
            weightLayout1.setHint(getString(R.string.weight2));
            weightContainer2.setVisibility(View.VISIBLE);
            weightInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Body unit 1 gives centimetres in one box (mode 2). Any other value gives feet and inches
        // with the second box shown (mode 1). populateFields fills feet and inches only when the
        // stored value is 2.
        if (PreferenceStore.peekInstance().getBodyUnit() == 1) {

            heightUnitMode = 2;
            heightLayout1.setHint(getString(R.string.height));
        } else {

            heightUnitMode = 1;
            heightLayout1.setHint(getString(R.string.height1));
            heightContainer2.setVisibility(View.VISIBLE);
        }

        // The three lists must exist before selectSex and selectActivity, which index into them.
        // registerForActivityResult must be called before the activity is started, which is why
        // the launchers are registered here in onCreate.
        initCountries();
        initSexOptions();
        initActivityLevels();
        registerResultLaunchers();
        // Sets the defaults: Male, and the third activity level. dialog is still null, so these
        // calls do not enable saving, and populateFields overrides them when the stored ids are
        // positive.
        selectSex(0);
        selectActivity(2);

        // The fields are filled before the text watchers are attached, so the setText calls in
        // populateFields do not enable the save button.
        populateFields();

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // The watcher is removed while it may call setText, which would otherwise
                    // re-enter afterTextChanged on the same field. It is added back on both the
                    // normal path and the exception path.
                    nameInput.removeTextChangedListener(this);


                    String name = nameInput.getText().toString();

                    if (!name.equals("")) {
                        // A leading space clears the whole field, not just the space: " Ann"
                        // becomes empty.
                        if (name.startsWith(" ")) {

                            nameInput.setText("");
                        }
                    }

                    // Any edit enables saving, including one that was just cleared.
                    enableSaveButton();
                    nameInput.addTextChangedListener(this);
                } catch (Exception e) {

                    e.printStackTrace();
                    nameInput.addTextChangedListener(this);
                }
            }
        });

        weightInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Same re-entry guard as the name field. Here a cleared weight later parses as
                    // 0.
                    weightInput1.removeTextChangedListener(this);

                    String weight = weightInput1.getText().toString();

                    if (!weight.equals("")) {
                        if (weight.startsWith(" ")) {

                            weightInput1.setText("");
                        }
                    }

                    enableSaveButton();
                    weightInput1.addTextChangedListener(this);
                } catch (Exception e) {

                    e.printStackTrace();
                    weightInput1.addTextChangedListener(this);
                }
            }
        });

        weightInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Guards the pounds box the same way; it is visible only in stones mode.
                    weightInput2.removeTextChangedListener(this);

                    String weight = weightInput2.getText().toString();

                    if (!weight.equals("")) {
                        if (weight.startsWith(" ")) {

                            weightInput2.setText("");
                        }
                    }

                    enableSaveButton();
                    weightInput2.addTextChangedListener(this);
                } catch (Exception e) {

                    e.printStackTrace();
                    weightInput2.addTextChangedListener(this);
                }
            }
        });

        heightInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Same guard for the first height box, which holds centimetres or feet
                    // depending on heightUnitMode.
                    heightInput1.removeTextChangedListener(this);

                    String height = heightInput1.getText().toString();

                    if (!height.equals("")) {
                        if (height.startsWith(" ")) {

                            heightInput1.setText("");
                        }
                    }

                    enableSaveButton();
                    heightInput1.addTextChangedListener(this);
                } catch (Exception e) {

                    e.printStackTrace();
                    heightInput1.addTextChangedListener(this);
                }
            }
        });

        heightInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Same guard for the inches box, which is shown only in feet-and-inches mode.
                    heightInput2.removeTextChangedListener(this);

                    String height = heightInput2.getText().toString();

                    if (!height.equals("")) {
                        if (height.startsWith(" ")) {

                            heightInput2.setText("");
                        }
                    }

                    enableSaveButton();
                    heightInput2.addTextChangedListener(this);
                } catch (Exception e) {

                    e.printStackTrace();
                    heightInput2.addTextChangedListener(this);
                }
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the source chooser only when PermissionUtils reports both camera and
                // storage access; otherwise the explanation dialog comes first.
                if (PermissionUtils.hasCameraAndStoragePermission(EditProfileActivity.this)) {
                    showImageSourceDialog();
                } else {
                    showPermissionDialog();
                }
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSexDialog();
            }
        });

        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBirthDatePicker();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCountryDialog();
            }
        });

        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showActivityDialog();
            }
        });

        // Replaces the earlier listener. With a connection, it gathers the inputs and starts
        // saving; without one, it shows the retry dialog, whose try button repeats the same two
        // steps.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {

                    collectInputs();
                    showSaveProgress();
                } else {

                    showNoInternetDialog();
                }
            }
        });
    }

    /**
     * Registers three launchers. The camera callback crops captureUri, because with EXTRA_OUTPUT
     * the photo is written to that file. The gallery callback crops the URI returned in the result
     * intent. The GetContent launcher goes through onImagePicked.
     */
    public void registerResultLaunchers() {
        // Initialize the launcher in the activity
        cameraLauncher = this.registerForActivityResult(

                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Any result other than RESULT_OK, such as a cancelled capture, leaves
                        // everything unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent data = result.getData();

                            imageUri = null;
                            startCrop(captureUri);
                        }
                    }
                });


        // Initialize the launcher in the activity
        galleryLauncher = this.registerForActivityResult(

                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent data = result.getData();

                            imageUri = null;
                            // data.getData() is the content URI of the image picked through
                            // ACTION_PICK.
                            startCrop(data.getData());
                        }
                    }
                });

        pickImageLauncher = this.registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::onImagePicked
        );
    }

    public void requestPermission() {
        // Asks the system for the base permissions through PermissionUtils; this method does not
        // handle the answer.
        PermissionUtils.requestBasePermissions(this);
    }

    /**
     * Shows the chosen level, moves the catSel flag to that item alone and records the index,
     * which must be 0 to 4. Only when a dialog exists does it enable saving and dismiss that
     * dialog, so the calls made during onCreate change neither.
     */
    public void selectActivity(int index) {

        activityValue.setText(activities.get(index).getCatName());
        clearActivitySelection();
        activities.get(index).setCatSel(true);
        activityIndex = index;

        // dialog is whichever popup was created last, not necessarily the activity list.
        if (dialog != null) {
            enableSaveButton();
            dialog.dismiss();
        }
    }

    /**
     * Turns the save button on at full opacity with white text; nothing in this class turns it off
     * again.
     */
    public void enableSaveButton() {

        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
        saveButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Converts the form to the units sent to the server: kilograms as a float and whole
     * centimetres. Ids are list positions plus one; for example, sexIndex 1 gives sexId 2
     * (Female). birthDate is taken from the displayed text, which populateFields and the picker
     * keep in yyyy-MM-dd form. This must run before sendSaveRequest, whose parameters read these
     * fields.
     */
    public void collectInputs() {

        this.userName = this.nameInput.getText().toString();

        parseWeight();
        this.weight = this.weightKg;
        parseHeight();
        this.height = this.heightCm;
        this.sexId = this.sexIndex + 1;
        this.birthDate = this.birthValue.getText().toString();
        this.countryId = this.countryIndex + 1;
        this.activityId = this.activityIndex + 1;
    }

    /**
     * Same pattern as selectActivity. The index is a position in the alphabetically sorted country
     * names.
     */
    public void selectCountry(int index) {

        this.locationValue.setText(this.countries.get(index).getCatName());
        clearCountrySelection();
        this.countries.get(index).setCatSel(true);
        this.countryIndex = index;

        if (dialog != null) {
            enableSaveButton();
            dialog.dismiss();
        }
    }

    /**
     * Same pattern for sexes; the valid indexes are 0 (Male) and 1 (Female).
     */
    public void selectSex(int index) {

        this.sexValue.setText(this.sexes.get(index).getCatName());
        clearSexSelection();
        this.sexes.get(index).setCatSel(true);
        this.sexIndex = index;

        if (dialog != null) {
            enableSaveButton();
            dialog.dismiss();
        }
    }


    /**
     * Shows a loading dialog that cannot be cancelled, then chooses a path. With a new compressed
     * photo and a real image name, it uploads through ImageUploader; otherwise it posts the
     * profile immediately.
     */
    public void showSaveProgress() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = (TextView) updateLayout.findViewById(R.id.alert_title);

        alertTitle.setText(getString(R.string.saving_profile));

        boolean isProfileImage = this.compressedFile != null;

        // The single & evaluates every operand, which gives the same result as && here because
        // none has side effects. A photo that was only loaded from the server has a name but no
        // compressedFile, so it is not uploaded again.
        if (!this.profileImageName.equals("") & isProfileImage & !this.profileImageName.equals("null")) {

            uploadImage();
        } else {

            sendSaveRequest();
        }
    }

    /**
     * Posts the profile as form fields to AppConstants.userUrl through the app's Volley queue. The
     * reply is JSON, and its "state" string decides the outcome.
     */
    public void sendSaveRequest() {

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.tag("tagconvertstr12").log("[" + response + "]");

                try {

                    // A reply that is not JSON, or that lacks "state", lands in the JSONException
                    // branch, which shows the no-connection dialog.
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    dialog.dismiss();

                    // "-1" triggers AuthHelper.logout, "0" shows an error, and "1" stores
                    // the values and closes. Any other state only dismisses the dialog.
                    if (state.equals("-1")) {

                        AuthHelper.logout(EditProfileActivity.this);
                    } else if (state.equals("0")) {

                        Toast.makeText(EditProfileActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {

                        // Stores exactly the values that were sent, so the next populateFields
                        // shows them; the photo name is empty after a delete.
                        PreferenceStore.peekInstance().setUserName(userName);
                        PreferenceStore.peekInstance().setUserWeight(weight);
                        PreferenceStore.peekInstance().setUserHeight(height);
                        PreferenceStore.peekInstance().setUserGenre(sexId);
                        PreferenceStore.peekInstance().setUserAge(birthDate);
                        PreferenceStore.peekInstance().setUserLocation(countryId);
                        PreferenceStore.peekInstance().setUserActivity(activityId);
                        PreferenceStore.peekInstance().setUserProfile(profileImageName);

                        // Also records the new weight with today's date in the local database.
                        // populateFields reads weight back from there through getLastWeight, not
                        // from preferences.
                        SizeItem sizeItem = new SizeItem(0, weight, getCurrentDate());
                        dbHelper.saveWeight(sizeItem);

                        Toast.makeText(EditProfileActivity.this, getString(R.string.profile_changed), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();

                    showNoInternetDialog();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network or HTTP failure goes through ErrorMessages first, then the loading
                // dialog closes and the retry dialog opens.
                ErrorMessages.getErrorCode(error, EditProfileActivity.this);

                dialog.dismiss();

                showNoInternetDialog();
            }
        };

        // Volley calls getParams when it builds the request body, so the fields are read at that
        // point, not when the request is created. Numbers become strings by concatenation; for
        // example, a float weight of 70 becomes "70.0".
        StringRequest registerRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl, successListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "save_profile_data");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("name", userName);
                params.put("weight", "" + weight);
                params.put("height", "" + height);
                params.put("genre", "" + sexId);
                params.put("birthDate", birthDate);
                params.put("location", "" + countryId);
                params.put("activity", "" + activityId);
                params.put("profileImg", profileImageName);
                return params;
            }
        };

        // Sets a 10000 ms timeout, one retry and a backoff multiplier of 1.0.
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(registerRequest);
    }

    /**
     * In the retry dialog, try re-checks the connection and, if connected, dismisses and repeats
     * collectInputs and showSaveProgress; with no connection, the tap does nothing. Cancel only
     * closes the dialog and leaves the form as it was.
     */
    public void showNoInternetDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tryButton = (TextView) updateLayout.findViewById(R.id.try_btn);
        cancelButton = (TextView) updateLayout.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) updateLayout.findViewById(R.id.alert_title);
        alertDesc = (TextView) updateLayout.findViewById(R.id.alert_desc);

        alertTitle.setTypeface(fontBold);
        alertDesc.setTypeface(fontMedium);

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {

                    dialog.dismiss();

                    collectInputs();
                    showSaveProgress();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Converts the weight inputs to kilograms at 2.205 lb per kg. In mode 1, 154 lb gives about
     * 69.84 kg. In mode 3, 11 stones 2 pounds is 11*14+2 = 156 lb, about 70.75 kg. Mode 2 takes
     * the number as kilograms. Blank or unparsable boxes count as 0.
     */
    public void parseWeight() {

        if (weightUnitMode == 1) {

            weightLb = parseFloatSafe(weightInput1.getText().toString());
            weightKg = weightLb / 2.205f;
        } else if (weightUnitMode == 2) {

            weightKg = parseFloatSafe(weightInput1.getText().toString());
        } else if (weightUnitMode == 3) {

            weightStones = parseIntSafe(weightInput1.getText().toString());
            weightPounds = parseFloatSafe(weightInput2.getText().toString());
            weightLb = weightStones * 14 + weightPounds;
            weightKg = weightLb / 2.205f;
        }
    }

    /**
     * Mode 1 converts feet and inches to centimetres and rounds up: 5 ft 10 in is 70 in, or 177.8
     * cm, stored as 178. Mode 2 reads centimetres directly; a decimal such as "170.5" fails
     * parseInt and becomes 0.
     */
    public void parseHeight() {

        if (heightUnitMode == 1) {

            heightFeet = parseIntSafe(heightInput1.getText().toString());
            heightInches = parseIntSafe(heightInput2.getText().toString());
            heightTotalInches = heightFeet * 12 + heightInches;
            heightCm = (int) Math.ceil(heightTotalInches * 2.54f);
        } else if (heightUnitMode == 2) {

            heightCm = parseIntSafe(heightInput1.getText().toString());
        }
    }

    /**
     * Returns today's local date as yyyy-MM-dd. Calendar months start at 0, hence the +1, and %02d
     * pads a value such as month 3 to "03".
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        mMonth = mMonth + 1;
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        String date = mYear + "-" + String.format(Locale.US, "%02d", mMonth) + "-" + String.format(Locale.US, "%02d", mDay);

        return date;
    }

    public void loadProfileImageFromFile() {

        // Shows the freshly compressed photo, center-cropped and masked to a circle through
        // RoundedBitmapDrawable, using Glide's asBitmap call after load with RESULT disk caching.
        Glide.with(this)
                .load(Uri.fromFile(compressedFile))
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Apply a circular mask
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    public void loadProfileImageFromUrl() {
        // Same circular display for the stored photo fetched from profileImageUrl, with my_profile
        // shown as a placeholder while it loads.
        Glide.with(this)
                .load(profileImageUrl)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.my_profile)
                .skipMemoryCache(false)
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Apply a circular mask
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    public float parseFloatSafe(String value) {

        float res = 0;

        try {

            // Float.parseFloat ignores surrounding whitespace, so " 70" parses as 70, and it also
            // accepts forms such as "1e2".
            res = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // Invalid input counts as zero
        }

        return res;
    }

    public int parseIntSafe(String value) {

        int res = 0;

        try {

            // Unlike parseFloat, Integer.parseInt rejects spaces and decimals, so "5.5" and " 5"
            // both give 0.
            res = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Invalid input counts as zero
        }

        return res;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected; this says
        // nothing about whether the server can be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Offers camera, gallery and delete. Delete is hidden when there is no photo name.
     */
    public void showImageSourceDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_select_img_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cameraButton = (Button) updateLayout.findViewById(R.id.camera_btn);
        galleryButton = (Button) updateLayout.findViewById(R.id.gallery_btn);
        deleteButton = (Button) updateLayout.findViewById(R.id.delete_btn);

        // The single | evaluates both checks, and either one hides delete.
        if (this.profileImageName.equals("") | this.profileImageName.equals("null")) {

            deleteButton.setVisibility(View.GONE);
        } else {


            deleteButton.setVisibility(View.VISIBLE);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FEATURE_CAMERA_ANY covers front, back and external cameras. When there is no
                // camera, the dialog stays open.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    // Open default camera
                    captureUri = createImageUri();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // captureUri must be set before launch, because the camera launcher's callback
                    // crops captureUri instead of reading the result intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

                    cameraLauncher.launch(cameraIntent);
                    dialog.dismiss();
                } else {
                    // Report an error that there's no camera
                    Toast.makeText(EditProfileActivity.this, getString(R.string.camera_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From API 33 the system content picker is used. Older versions fall back to
                // ACTION_PICK on external images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // On API 33 and later, the GetContent picker hands its URI to onImagePicked;
                    // on older levels, the gallery launcher's callback starts the crop itself.
                    pickImageLauncher.launch("image/*");
                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryLauncher.launch(intent);
                }

                // Dismissed in both branches, after launching.
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete only clears local state and shows the default picture; the server learns
                // of it when a save sends an empty profileImg.
                originalFile = null;
                compressedFile = null;
                profileImageName = "";
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.my_profile));

                enableSaveButton();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the crop result. On success, it resets the photo state, names the photo with
        // getTimestamp, copies the crop into a File through FileUtils, and shrinks it if needed
        // before showing it. A cancelled crop or any other request code changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                this.imageUri = result.getUri();

                try {

                    if (this.imageUri != null) {
                        originalFile = null;
                        compressedFile = null;
                        tempImagePath = "";
                        this.imageFileName = "";

                        // A new name is made for every crop, in yyyy_MM_dd_HH_mm_ss form.
                        profileImageName = getTimestamp();

                        originalFile = FileUtils.fromUri(this, imageUri);

                        imageFileName = "";

                        computeCompressQuality();

                        // A file under 200 KiB (204800 bytes) is used as it is.
                        if (this.fileLength < 200 * 1024) {

                            compressedFile = originalFile;
                        } else {

                            // Pass qualities run 95, 92, 89 and so on, dropping by 3 each pass.
                            // Each pass recompresses originalFile, not the previous output. After
                            // the 21st pass, at quality 35, the loop stops; if that last result is
                            // bigger than the source, the source is used instead.
                            int processCount = 0;

                            // Recompress, lowering the quality each pass, until the file is small enough
                            while (true) {

                                if (this.fileLength > 200 * 1024) {

                                    int subQuality = 0;

                                    if (processCount > 0) {

                                        subQuality = 1;
                                    }

                                    compressQuality = compressQuality - subQuality * 3;
                                    compressImage();

                                    if (compressedFile == null) {

                                        // Compression failed on the first pass, so the source
                                        // file is used as it is.
                                        compressedFile = originalFile;
                                        break;
                                    }

                                    processCount++;

                                    // The loop test uses the new file's length, so it stops as
                                    // soon as a pass reaches 200 KiB or less.
                                    this.fileLength = compressedFile.length();

                                    if (processCount > 20) {

                                        if (compressedFile.length() > originalFile.length()) {

                                            compressedFile = originalFile;
                                        }

                                        break;
                                    }
                                } else {

                                    break;
                                }
                            }
                        }
                    }

                    // Also runs when the crop returned no URI; compressedFile then keeps its
                    // earlier value.
                    enableSaveButton();

                    loadProfileImageFromFile();
                } catch (IOException e) {

                    e.printStackTrace();

                    Toast.makeText(EditProfileActivity.this, getString(R.string.image_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the country list from the US-English display name of every ISO country code, sorted
     * in String order and numbered from 1. The stored location id is a position in this order plus
     * one, so changing the name locale or the sort changes what stored ids refer to.
     */
    public void initCountries() {

        this.countries = new ArrayList<>();
        List<String> countryNameList = new ArrayList<>();


        Locale locale = Locale.US;
        for (String countryCode : Locale.getISOCountries()) {
            Locale obj = new Locale("", countryCode);
            // For example, the code "DE" gives "Germany".
            countryNameList.add(obj.getDisplayCountry(locale));  // country names now added
        }

        Collections.sort(countryNameList);
        for (int index = 0; index < countryNameList.size(); index++) {

            FoodCat cat = new FoodCat(index + 1, countryNameList.get(index), false);
            this.countries.add(cat);
        }
    }

    /**
     * Clears every flag, so only the item the select method marks next stays selected.
     */
    public void clearSexSelection() {

        for (int index = 0; index < this.sexes.size(); index++) {

            this.sexes.get(index).setCatSel(false);
        }
    }

    /**
     * Clears every country flag before selectCountry marks one.
     */
    public void clearCountrySelection() {

        for (int index = 0; index < this.countries.size(); index++) {

            this.countries.get(index).setCatSel(false);
        }
    }

    /**
     * Clears every activity flag before selectActivity marks one.
     */
    public void clearActivitySelection() {

        for (int index = 0; index < this.activities.size(); index++) {

            this.activities.get(index).setCatSel(false);
        }
    }

    /**
     * List positions fix the ids: Male is id 1 and Female id 2, matching sexIndex + 1 in
     * collectInputs.
     */
    public void initSexOptions() {

        this.sexes = new ArrayList<>();
        FoodCat sex = new FoodCat(1, "Male", false);
        this.sexes.add(sex);
        sex = new FoodCat(2, "Female", false);
        this.sexes.add(sex);
    }

    /**
     * Five levels with ids 1 to 5, named from string resources. selectActivity(2) in onCreate
     * marks the third as the default.
     */
    public void initActivityLevels() {

        this.activities = new ArrayList<>();

        FoodCatItem2 item = new FoodCatItem2(1, getString(R.string.act_level1), getString(R.string.act_level1_desc), false);
        this.activities.add(item);
        item = new FoodCatItem2(2, getString(R.string.act_level2), getString(R.string.act_level2_desc), false);
        this.activities.add(item);
        item = new FoodCatItem2(3, getString(R.string.act_level3), getString(R.string.act_level3_desc), false);
        this.activities.add(item);
        item = new FoodCatItem2(4, getString(R.string.act_level4), getString(R.string.act_level4_desc), false);
        this.activities.add(item);
        item = new FoodCatItem2(5, getString(R.string.act_level5), getString(R.string.act_level5_desc), false);
        this.activities.add(item);
    }

    /**
     * Opens the shared selection layout with the activity list and scrolls to the current choice.
     * Unlike the other two lists, its window size is left to the layout.
     */
    public void showActivityDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        activityRecycler = (RecyclerView) updateLayout.findViewById(R.id.chart_recycler);
        setupActivityList();

        if (this.activityIndex != -1) {

            this.activityRecycler.scrollToPosition(this.activityIndex);
        }
    }

    /**
     * Sizes the country dialog to 90% by 80% of the display; for example, 1080 by 2340 pixels
     * gives 972 by 1872.
     */
    public void showCountryDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        countryRecycler = (RecyclerView) updateLayout.findViewById(R.id.chart_recycler);

        int width, height;
        Point outSize = new Point();
        display.getSize(outSize);

        width = outSize.x;
        height = outSize.y;

        dialog.getWindow().setLayout((int) (width * 0.90), (int) (height * 0.80));

        setupCountryList();

        if (this.countryIndex != -1) {

            this.countryRecycler.scrollToPosition(this.countryIndex);
        }
    }

    /**
     * Sizes the sex dialog to 74% by 20% of the display; for example, 1080 by 2340 pixels gives
     * 799 by 468.
     */
    public void showSexDialog() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sexRecycler = (RecyclerView) updateLayout.findViewById(R.id.chart_recycler);

        int width, height;
        Point outSize = new Point();
        display.getSize(outSize);

        width = outSize.x;
        height = outSize.y;

        dialog.getWindow().setLayout((int) (width * 0.74), (int) (height * 0.20));
        setupSexList();

        if (this.sexIndex != -1) {

            this.sexRecycler.scrollToPosition(this.sexIndex);
        }
    }

    /**
     * Opens a spinner date picker that starts at the picker fields set by populateFields.
     */
    public void showBirthDatePicker() {

        View updateLayout = LayoutInflater.from(this).inflate(R.layout.alert_calendar_spinner_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(updateLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle = (TextView) updateLayout.findViewById(R.id.alert_title);

        todayButton = (Button) updateLayout.findViewById(R.id.today_btn);
        doneButton = (Button) updateLayout.findViewById(R.id.done_btn);
        datePicker = (DatePicker) updateLayout.findViewById(R.id.date_picker);
        alertTitle.setTypeface(fontMedium);

        // The earliest date that can be picked is month index 1 of 1920, which Calendar reads as
        // the first of February, at the current time of day.
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, 1920);
        minCal.set(Calendar.MONTH, 1);
        minCal.set(Calendar.DAY_OF_MONTH, 1);

        datePicker.setMinDate(minCal.getTimeInMillis());

        // pickerMonth is 0-based, as DatePicker expects, so populateFields must have set these
        // fields first.
        datePicker.init(this.pickerYear, this.pickerMonth, this.pickerDay, null);

        // Stores the picker's current date. It updates both the 1-based birth fields and the
        // 0-based picker fields, and writes the text zero-padded, so month 3 and day 5 become
        // "-03-05".
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                birthYear = datePicker.getYear();
                birthMonth = datePicker.getMonth() + 1;
                birthDay = datePicker.getDayOfMonth();

                pickerYear = datePicker.getYear();
                pickerMonth = datePicker.getMonth();
                pickerDay = datePicker.getDayOfMonth();

                String dateString = "" + birthYear;

                if (birthMonth < 10) {
                    dateString += "-0" + birthMonth;
                } else {
                    dateString += "-" + birthMonth;
                }

                if (birthDay < 10) {
                    dateString += "-0" + birthDay;
                } else {
                    dateString += "-" + birthDay;
                }

                birthValue.setText(dateString);

                enableSaveButton();
                dialog.dismiss();
            }
        });

        // Closes without storing anything; birthValue keeps its previous text.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Formats the current time in the fixed GMT+3:30 zone as yyyy_MM_dd_HH_mm_ss, independent of
     * the device's zone. The result names each newly cropped photo.
     */
    public String getTimestamp() {

        TimeZone timeZone = TimeZone.getTimeZone("GMT+3:30");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        formatter.setTimeZone(timeZone);
        String iraniTime = formatter.format(new Date());

        return iraniTime;
    }

    /**
     * Fills the form from saved state: name, ids and photo name from PreferenceStore, and weight
     * from the latest database entry. Ids of 0 or less leave the defaults chosen in onCreate.
     */
    public void populateFields() {

        this.userName = PreferenceStore.peekInstance().getUserName();
        this.weight = dbHelper.getLastWeight();
        this.height = PreferenceStore.peekInstance().getUserHeight();
        this.sexId = PreferenceStore.peekInstance().getUserGenre();
        this.birthDate = PreferenceStore.peekInstance().getUserAge();
        this.countryId = PreferenceStore.peekInstance().getUserLocation();
        this.activityId = PreferenceStore.peekInstance().getUserActivity();
        this.profileImageName = PreferenceStore.peekInstance().getUserProfile();

        nameInput.setText(this.userName);

        // For example, 178 cm is 70.08 inches, which truncates to 5 feet and 10 inches.
        if (PreferenceStore.peekInstance().getBodyUnit() == 2) {

            float totalInches = this.height / 2.54f;
            int feet = (int) (totalInches / 12);
            heightInput1.setText(feet + "");

            int inches = (int) (totalInches - feet * 12);
            heightInput2.setText(inches + "");
        } else {

            heightInput1.setText(formatFloat(this.height));
        }

        // In stones mode, for example, 80 kg is 176.4 lb, shown as 12 stones (168 lb) and 8.4
        // pounds.
        if (PreferenceStore.peekInstance().getWeightUnit() == 2) {

            weightInput1.setText(formatFloat(this.weight * 2.205f));
        } else if (PreferenceStore.peekInstance().getWeightUnit() == 3) {

            float lbs = this.weight * 2.205f;

            int stones = (int) (lbs / 14);
            weightInput1.setText(stones + "");

            float pounds = (lbs - stones * 14);
            weightInput2.setText(formatFloat(pounds));
        } else {

            weightInput1.setText(formatFloat(this.weight));
        }

        if (this.sexId > 0) {

            selectSex(this.sexId - 1);
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over; for
            // example, month 13 moves into the next year. Text that does not match yyyy-MM-dd
            // falls back to the fixed picker values in the catch block.
            c.setTime(sdf.parse(this.birthDate));
            this.pickerDay = c.get(Calendar.DAY_OF_MONTH);


            this.pickerMonth = c.get(Calendar.MONTH);

            this.pickerYear = c.get(Calendar.YEAR);
        } catch (ParseException e) {
            this.pickerYear = 1990;
            this.pickerMonth = 0;
            this.pickerDay = 1;
        }

        // Rebuilds the displayed text from the parsed parts so that it is zero-padded yyyy-MM-dd;
        // pickerMonth + 1 turns the 0-based month into 1 to 12.
        String dateString = "" + this.pickerYear;

        if (this.pickerMonth + 1 < 10) {
            dateString += "-0" + (this.pickerMonth + 1);
        } else {
            dateString += "-" + (this.pickerMonth + 1);
        }

        if (this.pickerDay < 10) {
            dateString += "-0" + this.pickerDay;
        } else {
            dateString += "-" + this.pickerDay;
        }

        birthValue.setText(dateString);

        if (this.countryId > 0) {

            selectCountry(this.countryId - 1);
        }

        if (this.activityId > 0) {

            selectActivity(this.activityId - 1);
        }

        // Only a real photo name is loaded from the server. The URL appends the token read at
        // construction and the name as the imageName parameter.
        if (!this.profileImageName.equals("") & !this.profileImageName.equals("null")) {

            profileImageUrl = AppConstants.profileImageUrl + authToken + "&imageName=" + profileImageName;

            loadProfileImageFromUrl();
        }
    }

    /**
     * Rounds to one decimal and drops a trailing ".0": 70.0 gives "70" and 69.84 gives "69.8".
     * Locale.US keeps a dot as the separator, so parseFloatSafe can read the text back.
     */
    public String formatFloat(float value) {

        String res = "";

        String numString = String.format(Locale.US, "%.1f", value);

        float floatVal = parseFloatSafe(numString);
        int intVal = (int) floatVal;

        if (floatVal == intVal) {

            res = intVal + "";
        } else {

            res = floatVal + "";
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        // Only runs the default back handling; edits that were not saved are dropped without a
        // prompt.
        super.onBackPressed();
    }
}
