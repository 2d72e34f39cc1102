/*
 * Drives a two-page screen for creating or editing a recipe, with an optional photo taken by
 * camera or chosen from the gallery. onCreate reads the extras, builds the pager and the result
 * launchers, then either loads a stored recipe or makes an empty one in the static recipe field. A
 * picked or captured image goes through the crop activity, comes back in onActivityResult, is
 * compressed to about 200 KB and shown. The floating button moves from the first page to the
 * second, then saves straight to the local database or, when a new photo exists, uploads it first
 * behind a loading dialog. The dialogs share the alertDialog, dialogBuilder and text-view fields,
 * so each new dialog replaces the previous one in those fields.
 */
package com.syrarex.lifestyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.NonSwipeableViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.adapter.TabPagerAdapter;
import app.recipe.page.CreateRecipeFragment;
import app.recipe.page.RecipeStepsFragment;
import app.session.AppConstants;
import app.session.FileUtils;
import app.session.ImageUploader;
import app.session.PermissionUtils;
import app.session.PreferenceStore;
import id.zelory.compressor.Compressor;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import database.SlidePageTransformer;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CreateRecipeActivity extends AppCompatActivity {

    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private Typeface lightFont, boldFont, mediumFont;
    private AppBarLayout appBarLayout;
    private LinearLayout photoLayout, alertBack;
    private ImageView mealPhoto, backButton, deleteMealButton, storageImage;
    private Button cameraButton, galleryButton, deleteButton;
    private FloatingActionButton createButton;
    private TextView nameText, addPhotoText, grantButton, cancelButton, titleText, descText, tryButton;
    private View backColorView;
    private NonSwipeableViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private RecipeStepsFragment stepsFragment;
    private CreateRecipeFragment ingredientsFragment;

    /**
     * Holds the URI returned by the crop activity; cleared whenever a fresh image is picked so it
     * only reflects the latest crop.
     */
    private Uri cropSourceUri;
    /**
     * JPEG quality used by compressImage; set by updateJpegQuality, then lowered by 3 per pass in
     * the compression loop.
     */
    private int jpegQuality;
    private String recipeId = "";
    private int enterType = 0;
    /**
     * Static, so it outlives this activity instance; onCreate replaces it each time, either from
     * the database in edit mode or through createEmptyRecipe.
     */
    public static MyRecipe recipe;
    private LifestyleDatabase recipeStore;
    /**
     * Also static and reset to 0 in onCreate before the extras are read, so a value from an
     * earlier launch does not carry over.
     */
    public static int editMode = 0;
    /**
     * Byte size of the image being compressed; first the original file's length, then the
     * compressed file's length after each pass.
     */
    private long fileSize;

    /**
     * Read once when the activity object is constructed, so a token that changes later is not seen
     * by loadRecipeImage.
     */
    private String userToken = PreferenceStore.peekInstance().getTokenId();
    /**
     * Where the camera app is told to write the full photo; the camera result is cropped from this
     * URI rather than from the returned intent.
     */
    private Uri cameraImageUri = null;

    private File originalFile = null;
    private File compressedFile = null;
    /**
     * imageName is a timestamp set per crop; a non-empty value means a new photo is waiting to be
     * uploaded and written into the recipe.
     */
    private String photoName = "", uploadedImageName = "", imageName = "";

    /**
     * All three launchers are assigned in registerLaunchers, which onCreate calls, as the
     * activity-result API requires registration before the activity starts.
     */
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<String> pickMediaLauncher;

    /**
     * Returns a content URI for a new JPEG named after the current time in milliseconds, or null
     * when getPhotoDir cannot supply a folder.
     */
    private Uri createImageUri() {
        File folder = getPhotoDir();
        Uri uri = null;

        if (folder != null) {
            Time now = new Time();
            now.setToNow();
            String filename = System.currentTimeMillis() + ".jpg";
            File image = new File(folder, filename);
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(this, "com.syrarex.lifestyle.provider", image);
        }
        return uri;
    }

    /**
     * Uses the AppConstants.authToken path as the photo folder, only when external storage is
     * mounted; creates it if absent and returns null with a toast if mkdirs fails.
     */
    @Nullable
    private File getPhotoDir() {
        File ret = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ret = new File(AppConstants.authToken);

            if (!ret.exists()) {
                if (!ret.mkdirs()) {
                    Toast.makeText(this, "Failed to create directory " + ret.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Closes the soft keyboard for whichever view has focus in the given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new unattached View is used; its window token is null.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Callback for the GetContent picker; the URI is null when the user backs out without
     * choosing.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            // Reset crop state — new image from gallery
            cropSourceUri = null;
            startCrop(uri);
        } else {
            Toast.makeText(this, getString(R.string.image_open_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Explains why camera and storage access is needed; the grant button dismisses the dialog and
     * then asks for the permissions.
     */
    public void showPermissionDialog() {

        //generate view
        LayoutInflater inflater = LayoutInflater.from(CreateRecipeActivity.this);
        View view = inflater.inflate(R.layout.alert_permission_grant_layout, null);
        //create alert dialog builder
        dialogBuilder = new AlertDialog.Builder(CreateRecipeActivity.this);
        //apply the view
        dialogBuilder.setView(view);
        //can be clicked to close just assign it to true
        dialogBuilder.setCancelable(true);
        //create dialog
        alertDialog = dialogBuilder.create();
        //show the dialog
        alertDialog.show();
        //set transparent background
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The views are looked up from the inflated layout after show, and the shared titleText
        // and descText fields now point at this dialog's views.
        titleText = view.findViewById(R.id.alert_title);
        descText = view.findViewById(R.id.alert_desc);
        grantButton = view.findViewById(R.id.grant_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        alertBack  = view.findViewById(R.id.alert_back);
        storageImage = view.findViewById(R.id.storage_img);
        storageImage.setVisibility(View.VISIBLE);

        titleText.setTypeface(boldFont);
        descText.setTypeface(mediumFont);
        titleText.setText(getString(R.string.grant_permission_camera_storage));
        descText.setText(getString(R.string.permission_recipe_desc));


        alertBack.setBackgroundColor(getResources().getColor(R.color.meal));


        // Dismisses through the alertDialog field, which at this point holds this dialog.
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                requestStoragePermission();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Every branch assigns 95, so whatever the size the compression loop starts at quality 95; the
     * method matters mainly for setting fileSize.
     */
    public void updateJpegQuality(){

        // originalFile must already be set, so this runs only after FileUtils.fromUri in
        // onActivityResult.
        fileSize = originalFile.length();

        if(fileSize > 200 * 1024 && fileSize < 1024 * 1024){
            jpegQuality = 95;
        }else if(fileSize > 1024 * 1024 && fileSize < 3 * 1024 * 1024){
            jpegQuality = 95;
        }else if(fileSize > 3 * 1024 * 1024 && fileSize < 6 * 1024 * 1024){
            jpegQuality = 95;
        }else{
            jpegQuality = 95;
        }
    }

    /**
     * Reuses the fragments saved by onSaveInstanceState after recreation, otherwise creates new
     * ones, then wires the pager and the create button.
     */
    public void setupViewPager(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The keys are the recipe1 and recipe2 strings, the same ones onSaveInstanceState
            // uses; changing one side alone would lose the fragments.
            ingredientsFragment = (CreateRecipeFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.recipe1));
            stepsFragment = (RecipeStepsFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.recipe2));

        } else {
            ingredientsFragment = new CreateRecipeFragment();
            stepsFragment = new RecipeStepsFragment();

        }

        pagerAdapter  = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ingredientsFragment, getString(R.string.recipe1));
        pagerAdapter.addFragment(stepsFragment, getString(R.string.recipe2));
        // With only two pages, a limit of 2 keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new SlidePageTransformer());
        viewPager.setCurrentItem(0, true);

        // The same button acts as next on page 0 and as save on page 1; its icon is swapped to the
        // check mark on moving forward.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                hideKeyboard(CreateRecipeActivity.this);
                if (position == 0) {
                    // The pager only advances when the ingredients fragment reports its inputs as
                    // valid.
                    if(ingredientsFragment.validateInputs()) {
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.menu_check));
                        viewPager.setCurrentItem(1, true);
                    }
                } else if (position == 1) {
                    // A new photo exists only after a successful crop; then an upload is required,
                    // so the network is checked before the saving dialog opens.
                    if (compressedFile != null & !imageName.equals("")) {
                        if(isNetworkAvailable()){
                            showSavingDialog();
                        } else {
                            showNoInternetDialog();
                        }
                    } else {
                        // Without a new photo no network is needed and the recipe is written
                        // locally right away.
                        saveRecipeAndFinish();
                    }
                }
            }
        });
    }


    /**
     * True only when there is an active network that reports itself connected; a null network info
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Always resets the button to the forward arrow, then closes the screen from page 0 or returns
     * from page 1 to page 0.
     */
    public void handleBackAction() {
        int position = viewPager.getCurrentItem();
        createButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_forward1));
        if (position == 0) {
            finish();
        } else if (position == 1) {
            viewPager.setCurrentItem(0, true);
        }
    }


  /**
   * Offers camera, gallery and, when the recipe already has an image, delete.
   */
  public void showImageSourceDialog() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.alert_select_img_layout, null);

    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setView(view);
    dialogBuilder.setCancelable(true);
    alertDialog = dialogBuilder.create();
    alertDialog.show();
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    titleText = view.findViewById(R.id.alert_title);
    cameraButton = view.findViewById(R.id.camera_btn);
    galleryButton = view.findViewById(R.id.gallery_btn);
    deleteButton = view.findViewById(R.id.delete_btn);

    // recipe must not be null here; onCreate sets it in both the edit and the create path.
    if (recipe.getImage().equals("")) {
        deleteButton.setVisibility(View.GONE);
    } else {
        deleteButton.setVisibility(View.VISIBLE);
    }

    titleText.setBackgroundColor(getResources().getColor(R.color.meal));
    titleText.setText(getString(R.string.select_recipe_photo));

    cameraButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dialog stays open with a toast when the device reports no camera.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                cameraImageUri = createImageUri();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app writes the full-size photo to this URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                cameraLauncher.launch(takePictureIntent);
                alertDialog.dismiss();
            } else {
                Toast.makeText(CreateRecipeActivity.this, getString(R.string.camera_error), Toast.LENGTH_LONG).show();
            }
        }
    });

    galleryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= 33) {
                // Modern Android → use Photo Picker (no permission needed)
                // The image content chooser of activity 1.2.4 (the photo picker contract
                // needs activity 1.7+, which this build cannot link).
                pickMediaLauncher.launch("image/*");
            } else {
                // Android 12 and below → use legacy gallery picker
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery result arrives in galleryLauncher, which sends the chosen URI to
                // startCrop.
                galleryLauncher.launch(pickIntent);
            }
            alertDialog.dismiss();
        }
    });

    // Clears the pending photo state and the recipe's image name, so a later save stores the
    // recipe without an image.
    deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            originalFile = null;
            compressedFile = null;
            imageName = "";
            mealPhoto.setImageResource(0);
            recipe.setImage("");
            alertDialog.dismiss();
        }
    });
}

    /**
     * Free-aspect rectangular crop; the cropper returns its result to onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
                .setActivityTitle(getString(R.string.crop_activity_title))
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setFixAspectRatio(false)
                .setCropMenuCropButtonTitle(getString(R.string.crop_name))
                .setCropMenuCropButtonIcon(R.drawable.crop_icon)
                .start(CreateRecipeActivity.this);
    }

    /**
     * Shown when saving needs an upload but there is no connection.
     */
    public void showNoInternetDialog() {

        //generate view
        LayoutInflater inflater = LayoutInflater.from(CreateRecipeActivity.this);
        View view = inflater.inflate(R.layout.alert_internet_layout, null);
        //create alert dialog builder
        dialogBuilder = new AlertDialog.Builder(CreateRecipeActivity.this);
        //apply the view
        dialogBuilder.setView(view);
        //can be clicked to close just assign it to true
        dialogBuilder.setCancelable(true);
        //create dialog
        alertDialog = dialogBuilder.create();
        //show the dialog
        alertDialog.show();
        //set transparent background
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tryButton = view.findViewById(R.id.try_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        titleText = view.findViewById(R.id.alert_title);
        descText = view.findViewById(R.id.alert_desc);

        titleText.setTypeface(boldFont);
        descText.setTypeface(mediumFont);


       // The retry button does nothing while still offline; once connected it swaps this dialog
       // for the saving dialog.
       tryButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(isNetworkAvailable()){
                   alertDialog.dismiss();
                   showSavingDialog();
               }
           }
       });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Camera and gallery results both lead to startCrop only on RESULT_OK; cancelled picks are
     * ignored silently.
     */
    public void registerLaunchers() {

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            result.getData();
                            cropSourceUri = null;  // fresh image
                            // Crops from cameraImageUri, since the camera wrote its output there.
                            startCrop(cameraImageUri);
                        }
                    }
                });

        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            cropSourceUri = null;
                            // The pick intent's data URI is the chosen image.
                            startCrop(data.getData());
                        }
                    }
                });

        // Used on API 33 and above; onImagePicked handles a null URI.
        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> onImagePicked(uri)
        );

    }



    public void requestStoragePermission() {
        PermissionUtils.requestBasePermissions(this);
    }

    /**
     * Copies any new photo name into the recipe, lets both fragments save, then updates or inserts
     * and closes the screen.
     */
    public void saveRecipeAndFinish() {
        if (!imageName.equals("")) {
            recipe.setImage(imageName);
        }
        // Cleared so a later save does not treat the same photo as new.
        imageName = "";
        ingredientsFragment.saveRecipe();
        stepsFragment.saveRecipe();

        // Update happens only when in edit mode with a known id; edit mode with an empty id falls
        // back to insert.
        if (editMode == 1 & !recipeId.equals("")) {
            recipeStore.updateRecipe(recipe);
        } else {
            recipeStore.insertRecipe(recipe);
        }
        // Sets refresh targets on other screens to tab 3 before finishing; any exception there is
        // swallowed so saving still closes the screen.
        try { com.syrarex.lifestyle.activity.MyItemsActivity.pendingRefreshTab = 3; } catch (Exception ignored) {}
        try { FoodActivity.refreshPosition = 3; } catch (Exception ignored) {}
        finish();
    }

    /**
     * Writes the new name into the recipe at once and shows the compressed file, which must be
     * non-null here.
     */
    public void showSelectedPhoto() {
        recipe.setImage(imageName);
        Glide.with(this)
                .load(Uri.fromFile(compressedFile))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .into(mealPhoto);
    }

    /**
     * Hands the upload the timestamp name, the compressed file path and the saving dialog
     * currently in alertDialog.
     */
    public void uploadRecipe() {
        new ImageUploader(this, imageName, compressedFile.getAbsolutePath(), alertDialog, 4);
    }

    /**
     * Applies the locale first, then wraps the result with ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Handles only a successful crop; other request codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //handle cropped image
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The cropped image's URI; it is turned into a file below, then compressed.
            cropSourceUri = result.getUri();

           try{
               if(cropSourceUri != null) {

                   originalFile = null;
                   compressedFile = null;
                   photoName = "";
                   uploadedImageName = "";
                   // Names the photo by time to the second, as produced by createTimestamp.
                   imageName = createTimestamp();
                   originalFile = FileUtils.fromUri(this, cropSourceUri);

                   updateJpegQuality();
                   uploadedImageName = "";

                   // Files under 200 KB are used as they are; for example a 150 KB crop skips
                   // compression.
                   if(fileSize < 200 * 1024) {
                       compressedFile = originalFile;
                   } else {
                       // recompress with lower quality until the file is at most 200 KB
                       int temp = 0;
                       // Tries at most 21 passes: quality 95 first, then 92, 89 and so on down to
                       // 35, stopping as soon as the output is 200 KB or less; a 900 KB crop that
                       // reaches 180 KB at 92 stops after two passes.
                       do {
                           if (fileSize <= 200 * 1024)
                               break;

                           if (temp > 0) {
                               jpegQuality = jpegQuality - 3;
                           }

                           compressImage();
                           temp = temp + 1;
                           fileSize = compressedFile.length();

                       } while (temp <= 20);

                       // If recompression made the file larger than the crop, the crop itself is
                       // kept.
                       if(compressedFile.length() > originalFile.length()){
                           compressedFile = originalFile;
                       }
                   }
               }

               // Runs after compression so the preview shows the file that will be uploaded.
               showSelectedPhoto();

           }catch (IOException e) {
               // On a read failure the name is cleared, so the create button will not try to
               // upload.
               imageName = "";
               Toast.makeText(this, getString(R.string.image_read_failed), Toast.LENGTH_SHORT).show();
               e.printStackTrace();
           }

        }
    }

    /**
     * Routes the system back button through the same page logic as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Binds views, reads extras, sets up pages and launchers, then loads or creates the recipe.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_create);

        // Portrait is forced on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appBarLayout = findViewById(R.id.appbar_layout);
        backColorView = findViewById(R.id.back_color);
        mealPhoto = findViewById(R.id.meal_photo);
        nameText = findViewById(R.id.create_name_txt);
        addPhotoText = findViewById(R.id.add_photo);
        backButton = findViewById(R.id.back_btn);
        deleteMealButton = findViewById(R.id.delete_meal_btn);
        createButton = findViewById(R.id.create_button);
        photoLayout = findViewById(R.id.photo_layout);
        viewPager = findViewById(R.id.viewPager);

        // Reset before reading extras so missing extras mean create mode.
        recipeId = "";
        enterType = 0;
        editMode = 0;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt returns 0 for missing keys, so absent enterType or edit keep their defaults.
            if (bundle.getString("recipeId") != null) {
                recipeId = bundle.getString("recipeId");
            }
            enterType = bundle.getInt("enterType");
            editMode = bundle.getInt("edit");
        }

        recipeStore = new LifestyleDatabase(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });


        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        nameText.setTypeface(boldFont);
        addPhotoText.setTypeface(mediumFont);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                float maxScroll = (float) appBarLayout.getTotalScrollRange();
                // Fraction of the app bar scrolled away; for a range of 400 and offset -300 it is
                // 0.75.
                float percentage = (float) Math.abs(offset) / maxScroll;

                // Below half the colour view stays hidden and the photo fully visible; from half
                // on, 0.75 gives colour alpha 0.75 and photo alpha 0.25.
                if (percentage >= 0.5) {
                    backColorView.setAlpha(percentage);
                    photoLayout.setAlpha(1 - percentage);
                } else {
                    backColorView.setAlpha(0);
                    photoLayout.setAlpha(1);
                }
            }
        });

        // Opens the image choice only when camera and storage permissions are held, otherwise the
        // explanation dialog.
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.hasCameraAndStoragePermission(CreateRecipeActivity.this)) {
                    showImageSourceDialog();
                } else {
                    showPermissionDialog();
                }
            }
        });

        setupViewPager(savedInstanceState);
        // Registration must happen during onCreate, before the activity reaches the started state.
        registerLaunchers();

        // Edit mode needs both edit set to 1 and a non-empty recipe id.
        if (editMode == 1 & !recipeId.equals("")) {
            deleteMealButton.setVisibility(View.VISIBLE);
            recipe = recipeStore.getMyRecipe(recipeId);
            // loadRecipeImage, which also fills both fragments from the recipe, runs 500 ms later
            // on the main thread instead of right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecipeImage();
                }
            }, 500);
        } else {
            createEmptyRecipe();
        }

        // Deletes only a stored recipe in edit mode, then flags the same refresh targets as saving
        // and closes.
        deleteMealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 1 & !recipeId.equals("")) {
                    recipeStore.removeRecipe(recipeId);
                    try { com.syrarex.lifestyle.activity.MyItemsActivity.pendingRefreshTab = 3; } catch (Exception ignored) {}
                    try { FoodActivity.refreshPosition = 3; } catch (Exception ignored) {}
                    finish();
                }
            }
        });
    }

    /**
     * Stores both fragments under the same keys setupViewPager reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, getString(R.string.recipe1), ingredientsFragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.recipe2), stepsFragment);
    }

    /**
     * Asks the ingredients fragment to refresh its list.
     */
    public void refreshIngredients() {
        ingredientsFragment.refreshFoodList();
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while the upload started below is running.
     */
    public void showSavingDialog() {
        LayoutInflater inflater = LayoutInflater.from(CreateRecipeActivity.this);
        View view = inflater.inflate(R.layout.alert_loading_layout, null);
        dialogBuilder = new AlertDialog.Builder(CreateRecipeActivity.this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleText = view.findViewById(R.id.alert_title);
        titleText.setText(getString(R.string.saving_recipe));
        // Called after the dialog is in alertDialog, so the uploader receives this dialog.
        uploadRecipe();
    }

    /**
     * Formats the current time at a fixed +3:30 offset as yyyy_MM_dd_HH_mm_ss; 09:00:00 UTC gives
     * 12_30_00 in the time part, and two crops in the same second get the same name.
     */
    public String createTimestamp() {
        TimeZone tehran = TimeZone.getTimeZone("GMT+3:30");
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        dateFormat.setTimeZone(tehran);
        Date date = new Date();
        String now = dateFormat.format(date);
        return now;
    }

    /**
     * Writes into AppConstants.authToken. On IOException the field keeps its previous value, or
     * takes originalFile when it has none.
     */
    public void compressImage() {
        try {
            // Scales to fit within 640 by 640 and writes a JPEG at the current jpegQuality.
            compressedFile = new Compressor(CreateRecipeActivity.this)
                    .setMaxWidth(640)
                    .setMaxHeight(640)
                    .setQuality(jpegQuality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(AppConstants.authToken)
                    .compressToFile(originalFile);
        } catch (IOException e) {
            if (compressedFile == null) {
                compressedFile = originalFile;
            }
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static recipe with a new instance when not editing a stored one.
     */
    public void createEmptyRecipe() {
        recipe = new MyRecipe("", "", 1, "", 0, "", "", "");
    }

    /**
     * Fills both fragments from the recipe, then loads the stored image, if it has one, from the
     * server.
     */
    public void loadRecipeImage() {

        ingredientsFragment.loadRecipeInfo();
        stepsFragment.loadRecipeInfo();

        if (!recipe.getImage().equals("")) {
            // The image name is appended as an imageName query parameter after the user token.
            String imageUrl = AppConstants.recipeImageUrl + userToken + "&imageName=" + recipe.getImage();
            Glide.with(CreateRecipeActivity.this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .into(mealPhoto);
        }
    }
}
