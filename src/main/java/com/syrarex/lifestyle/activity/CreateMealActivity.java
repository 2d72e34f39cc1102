/*
 * Lets the user build or edit a stored meal: a name, a list of food entries, an optional cropped
 * photo, and live nutrition totals, daily-goal shares and a macro pie chart. onCreate loads the
 * meal or starts an empty one, then fills the list from its JSON content. onResume takes foods
 * handed over through static AppConstants fields, and each change reruns updateTotals,
 * updateMacroProgress and updatePieChart. Photos go from camera or gallery through the cropper
 * into onActivityResult, which compresses and previews them. On create, a pending photo is
 * uploaded through ImageUploader when online; otherwise saveMeal serializes and stores the meal,
 * and every dialog shares alertDialog.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.session.AppConstants;
import app.session.FileUtils;
import app.session.ImageUploader;
import app.session.PermissionUtils;
import app.session.PreferenceStore;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FoodItemAdapter2;

import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The class is also the click listener for the eleven locked-nutrient rows that updateVipRows
 * wires up. No other view in this class is given it, so onClick needs no view check.
 */
public class CreateMealActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backBtn;
    private ImageView deleteMealBtn;
    private ImageView mealPhoto;
    private ImageView emptyCircle;
    private TextView createNameTxt;
    private TextView mealInfoTxt;
    private TextView nutrInfoTxt;
    private TextView addPhotoTxt;
    private TextView mealContentTxt;
    private TextView addToMealTxt;
    private TextView percentYourDaily;
    private TextView carbPer;
    private TextView carbGram;
    private TextView carbTxt;
    private TextView proteinPer;
    private TextView proteinGram;
    private TextView proteinTxt;
    private TextView fatPer;
    private TextView fatGram;
    private TextView fatTxt;
    private TextView calorieVal;
    private TextView calorieTxt;
    private TextView dailyCal;
    private TextView dailyProtein;
    private TextView dailyCarb;
    private TextView dailyFat;
    private TextView dailyCalPer;
    private TextView dailyProteinPer;
    private TextView dailyCarbPer;
    private TextView dailyFatPer;
    private TextView dailyCalTotal;
    private TextView dailyProteinTotal;
    private TextView dailyCarbTotal;
    private TextView dailyFatTotal;
    private TextView factCal;
    private TextView factProt;
    private TextView factCarb;
    private TextView factFiber;
    private TextView factSugar;
    private TextView factFat;
    private TextView factFatTrans;
    private TextView factFatSat;
    private TextView factFatPoly;
    private TextView factFatMono;
    private TextView factOther;
    private TextView factChol;
    private TextView factSod;
    private TextView factPot;
    private TextView factIron;
    private TextView factCalc;
    private TextView factCalVal;
    private TextView factProtVal;
    private TextView factCarbVal;
    private TextView factFiberVal;
    private TextView factSugarVal;
    private TextView factFatVal;
    private TextView factFatTransVal;
    private TextView factFatSatVal;
    private TextView factFatPolyVal;
    private TextView factFatMonoVal;
    private TextView factCholVal;
    private TextView factSodVal;
    private TextView factPotVal;
    private TextView factIronVal;
    private TextView factCalcVal;

    private TextView vip1Text;
    private TextView vip2Text;
    private TextView vip3Text;
    private TextView vip4Text;
    private TextView vip5Text;
    private TextView vip6Text;
    private TextView vip7Text;
    private TextView vip8Text;
    private TextView vip9Text;
    private TextView vip10Text;
    private TextView vip11Text;

    private ProgressBar calProgress;
    private ProgressBar proteinProgress;
    private ProgressBar carbProgress;
    private ProgressBar fatProgress;
    private AppBarLayout appBarLayout;
    private View backColor;
    private LinearLayout collapseLayout;
    private LinearLayout addToMealLayout;
    private LinearLayout photoLayout;
    private ExpandableLayout expandableLayout;
    private LinearLayout vip1Layout;
    private LinearLayout vip2Layout;
    private LinearLayout vip3Layout;
    private LinearLayout vip4Layout;
    private LinearLayout vip5Layout;
    private LinearLayout vip6Layout;
    private LinearLayout vip7Layout;
    private LinearLayout vip8Layout;
    private LinearLayout vip9Layout;
    private LinearLayout vip10Layout;
    private LinearLayout vip11Layout;
    private ImageView collapseImg;

    /**
     * Adapter over foodContents, created in setupRecycler; onResume notifies it after adding or
     * replacing an entry.
     */
    private FoodItemAdapter2 foodAdapter;
    private AppCompatEditText inputName;
    private TextInputLayout inputNameLayout;
    private PieChart pieMacro;

    private FloatingActionButton createButton;
    private RecyclerView foodRecycler;

    private AlertDialog.Builder alertBuilder;
    /**
     * Holds the most recently built dialog. Every show*Dialog method overwrites it, and the button
     * listeners and ImageUploader dismiss whatever it holds at that moment.
     */
    private AlertDialog alertDialog;
    private TextView alertTitle;
    private TextView alertDesc;
    private TextView cancelBtn;
    private TextView grantBtn;
    private ImageView storageImg;
    private Button cameraBtn;
    private Button galleryBtn;
    private Button deleteBtn;
    private LinearLayout alertBack;
    private TextView tryBtn;
    /**
     * Assigned in registerLaunchers during onCreate; the photo dialog launches through these, so
     * they must be set before it can open.
     */
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<String> mediaPickerLauncher;

    private LifestyleDatabase mealRepo;
    private BudgetProvider budgetLoader;
    /**
     * Daily goals from BudgetProvider, read by updateMacroProgress on each refresh of the totals.
     */
    private Budget budget;
    /**
     * Record being edited or created. loadFoodItems parses its content at start, and saveMeal with
     * serializeItems fills its content, name and calorie just before storing.
     */
    private MyMeal meal;

    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface mediumTypeface;

    private String cachedName = "";
    private String cachedPath = "";
    /**
     * Timestamp name of the freshly cropped photo. A non-empty name together with a non-null
     * compressedFile sends the create button down the upload path. It is cleared on photo delete,
     * on a failed read and at the start of saveMeal.
     */
    private String imageName = "";
    /**
     * Set from the "mealId" extra. A non-empty id with editMode 1 means the stored meal is
     * updated; otherwise a new one is inserted.
     */
    private String mealId = "";
    /**
     * Read when the instance is constructed, before onCreate, and used only in the remote image
     * URL of an existing meal.
     */
    private String userToken = PreferenceStore.peekInstance().getTokenId();
    /**
     * Output location handed to the camera app. The camera launcher callback crops this URI rather
     * than anything in the result intent, so it must keep its value until that callback runs.
     */
    private Uri cameraUri;
    private Uri cropUri;

    private int enterType = 0;
    private int editMode = 0;
    /**
     * Shares of the daily goals, kept in fields because the delayed animation runnable in
     * updateMacroProgress reads them half a second later.
     */
    private int calPercent;
    private int proteinPercent;
    private int fatPercent;
    private int carbPercent;
    private File photoDir;

    private double proteinGoal;
    private double calorieGoal;
    private double carbGoal;
    private double fatGoal;
    /**
     * Running sums rebuilt from zero by every updateTotals call; the display treats the
     * cholesterol, sodium, potassium, iron and calcium sums as milligrams.
     */
    private double monoFatTotal;
    private double polyFatTotal;
    private double satFatTotal;
    private double transTotal;
    private double fatTotal;
    private double sodiumTotal;
    private double cacTotal;
    private double ironTotal;
    private double sugarTotal;
    private double carbTotal;
    private double fiberTotal;
    private double potassiumTotal;
    private double cholTotal;
    private double proteinTotal;
    private double caloriesTotal;

    /**
     * Macro energy shares from updatePieChart; carbs and protein are whole numbers and fat is the
     * remainder to 100.
     */
    private float fatPct;
    private float carbPct;
    private float proteinPct;

    /**
     * Copy of the cropped image read through FileUtils. compressImage always compresses from this
     * file, never from an earlier compressed result.
     */
    private File originalFile = null;
    /**
     * The file shown in the preview and uploaded; it can be the very same object as originalFile
     * when no compression was needed.
     */
    private File compressedFile = null;

    private UserSession membership = new UserSession();
    /**
     * Read once in onCreate from UserSession; updateVipRows shows either the extra nutrient values
     * or the lock rows according to it.
     */
    private boolean isVip = false;

    /**
     * Shared by chooseCompressQuality, the compression loop in onActivityResult and compressImage.
     * The loop lowers the quality, reruns compressImage, then reads the new size back into
     * fileSize.
     */
    private int jpegQuality;
    private long fileSize;

    /**
     * Reassigned by setupRecycler and again by loadFoodItems, so anything that keeps a reference
     * must take it after loadFoodItems has run.
     */
    private List<FoodContent> foodContents = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Returns a FileProvider content URI for a new file named after the current time in
     * milliseconds plus ".jpg". It returns null when getPhotoDir fails, in which case the capture
     * intent gets a null output extra.
     */
    private Uri createCameraUri()
    {
        Uri photoUri = null;
        // getPhotoDir also overwrites the photoDir field with the same result.
        File photoDir = getPhotoDir();

        if (photoDir != null)
        {
            Time photoTime = new Time();
            photoTime.setToNow();
            long timeMs = System.currentTimeMillis();
            File photoFile = new File(photoDir, timeMs + ".jpg");
            // The authority string must match a provider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            photoUri = FileProvider.getUriForFile(this, "com.syrarex.lifestyle.provider", photoFile);
        }

        return photoUri;
    }

    /**
     * Returns the directory named by AppConstants.authToken, creating it if needed. It returns
     * null when external storage is not mounted or the directory cannot be made.
     */
    private File getPhotoDir()
    {
        photoDir = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            photoDir = new File(AppConstants.authToken);
            // mkdirs is only attempted when the directory is missing; a failure is reported by
            // toast and turns the result null.
            if (!photoDir.exists() && !photoDir.mkdirs())
            {
                Toast.makeText(this, "Failed to create directory " + photoDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                photoDir = null;
            }
        }

        return photoDir;
    }

    /**
     * Wires up the whole screen, and the order matters. meal must be set, loaded or empty, before
     * setupRecycler, because loadFoodItems reads its content. Totals are drawn only after the list
     * exists. Launchers are registered last but still inside onCreate, since androidx requires
     * registration before the activity is started.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_create);
        // Portrait is forced on every API level except 26.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        backColor = (View) findViewById(R.id.back_color);
        deleteMealBtn = (ImageView) findViewById(R.id.delete_meal_btn);
        mealPhoto = (ImageView) findViewById(R.id.meal_photo);
        emptyCircle = (ImageView) findViewById(R.id.empty_circle);
        createNameTxt = (TextView) findViewById(R.id.create_name_txt);
        mealInfoTxt = (TextView) findViewById(R.id.meal_info_txt);
        nutrInfoTxt = (TextView) findViewById(R.id.nutr_info_txt);
        addPhotoTxt = (TextView) findViewById(R.id.add_photo);
        mealContentTxt = (TextView) findViewById(R.id.meal_content_txt);
        addToMealTxt = (TextView) findViewById(R.id.add_to_meal);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        collapseImg = (ImageView) findViewById(R.id.collapse_img);
        createButton = (FloatingActionButton) findViewById(R.id.create_button);
        inputName = (AppCompatEditText) findViewById(R.id.input_name);
        inputNameLayout = (TextInputLayout) findViewById(R.id.input_name_layout);
        percentYourDaily = (TextView) findViewById(R.id.percent_your_daily);
        calProgress = (ProgressBar) findViewById(R.id.cal_progress);
        proteinProgress = (ProgressBar) findViewById(R.id.protein_progress);
        carbProgress = (ProgressBar) findViewById(R.id.carb_progress);
        fatProgress = (ProgressBar) findViewById(R.id.fat_progress);
        carbPer = (TextView) findViewById(R.id.carb_per);
        carbGram = (TextView) findViewById(R.id.carb_gram);
        carbTxt = (TextView) findViewById(R.id.carb_txt);
        proteinPer = (TextView) findViewById(R.id.protein_per);
        proteinGram = (TextView) findViewById(R.id.protein_gram);
        proteinTxt = (TextView) findViewById(R.id.protein_txt);
        fatPer = (TextView) findViewById(R.id.fat_per);
        fatGram = (TextView) findViewById(R.id.fat_gram);
        fatTxt = (TextView) findViewById(R.id.fat_txt);
        calorieVal = (TextView) findViewById(R.id.calorie_val);
        calorieTxt = (TextView) findViewById(R.id.calorie_txt);
        dailyCal = (TextView) findViewById(R.id.daily_cal);
        dailyProtein = (TextView) findViewById(R.id.daily_protein);
        dailyCarb = (TextView) findViewById(R.id.daily_carb);
        dailyFat = (TextView) findViewById(R.id.daily_fat);
        dailyCalPer = (TextView) findViewById(R.id.daily_cal_per);
        dailyProteinPer = (TextView) findViewById(R.id.daily_protein_per);
        dailyCarbPer = (TextView) findViewById(R.id.daily_carb_per);
        dailyFatPer = (TextView) findViewById(R.id.daily_fat_per);
        dailyCalTotal = (TextView) findViewById(R.id.daily_cal_total);
        dailyProteinTotal = (TextView) findViewById(R.id.daily_protein_total);
        dailyCarbTotal = (TextView) findViewById(R.id.daily_carb_total);
        dailyFatTotal = (TextView) findViewById(R.id.daily_fat_total);
        pieMacro = (PieChart) findViewById(R.id.pie_macro);
        collapseLayout = (LinearLayout) findViewById(R.id.collapse_layout);
        addToMealLayout = (LinearLayout) findViewById(R.id.add_to_meal_layout);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        foodRecycler = (RecyclerView) findViewById(R.id.food_recycler);
        factCal = (TextView) findViewById(R.id.fact_cal);
        factProt = (TextView) findViewById(R.id.fact_prot);
        factCarb = (TextView) findViewById(R.id.fact_carb);
        factFiber = (TextView) findViewById(R.id.fact_fiber);
        factSugar = (TextView) findViewById(R.id.fact_sugar);
        factFat = (TextView) findViewById(R.id.fact_fat);
        factFatTrans = (TextView) findViewById(R.id.fact_fat_trans);
        factFatSat = (TextView) findViewById(R.id.fact_fat_sat);
        factFatPoly = (TextView) findViewById(R.id.fact_fat_poly);
        factFatMono = (TextView) findViewById(R.id.fact_fat_mono);
        factOther = (TextView) findViewById(R.id.fact_other);
        factChol = (TextView) findViewById(R.id.fact_chol);
        factSod = (TextView) findViewById(R.id.fact_sod);
        factPot = (TextView) findViewById(R.id.fact_pot);
        factIron = (TextView) findViewById(R.id.fact_iron);
        factCalc = (TextView) findViewById(R.id.fact_calc);
        factCalVal = (TextView) findViewById(R.id.fact_cal_val);
        factProtVal = (TextView) findViewById(R.id.fact_prot_val);
        factCarbVal = (TextView) findViewById(R.id.fact_carb_val);
        factFiberVal = (TextView) findViewById(R.id.fact_fiber_val);
        factSugarVal = (TextView) findViewById(R.id.fact_sugar_val);
        factFatVal = (TextView) findViewById(R.id.fact_fat_val);
        factFatTransVal = (TextView) findViewById(R.id.fact_fat_trans_val);
        factFatSatVal = (TextView) findViewById(R.id.fact_fat_sat_val);
        factFatPolyVal = (TextView) findViewById(R.id.fact_fat_poly_val);
        factFatMonoVal = (TextView) findViewById(R.id.fact_fat_mono_val);
        factCholVal = (TextView) findViewById(R.id.fact_chol_val);
        factSodVal = (TextView) findViewById(R.id.fact_sod_val);
        factPotVal = (TextView) findViewById(R.id.fact_pot_val);
        factIronVal = (TextView) findViewById(R.id.fact_iron_val);
        factCalcVal = (TextView) findViewById(R.id.fact_calc_val);

        vip1Text = (TextView) findViewById(R.id.vip1);
        vip2Text = (TextView) findViewById(R.id.vip2);
        vip3Text = (TextView) findViewById(R.id.vip3);
        vip4Text = (TextView) findViewById(R.id.vip4);
        vip5Text = (TextView) findViewById(R.id.vip5);
        vip6Text = (TextView) findViewById(R.id.vip6);
        vip7Text = (TextView) findViewById(R.id.vip7);
        vip8Text = (TextView) findViewById(R.id.vip8);
        vip9Text = (TextView) findViewById(R.id.vip9);
        vip10Text = (TextView) findViewById(R.id.vip10);
        vip11Text = (TextView) findViewById(R.id.vip11);

        vip1Layout = (LinearLayout) findViewById(R.id.vip1_layout);
        vip2Layout = (LinearLayout) findViewById(R.id.vip2_layout);
        vip3Layout = (LinearLayout) findViewById(R.id.vip3_layout);
        vip4Layout = (LinearLayout) findViewById(R.id.vip4_layout);
        vip5Layout = (LinearLayout) findViewById(R.id.vip5_layout);
        vip6Layout = (LinearLayout) findViewById(R.id.vip6_layout);
        vip7Layout = (LinearLayout) findViewById(R.id.vip7_layout);
        vip8Layout = (LinearLayout) findViewById(R.id.vip8_layout);
        vip9Layout = (LinearLayout) findViewById(R.id.vip9_layout);
        vip10Layout = (LinearLayout) findViewById(R.id.vip10_layout);
        vip11Layout = (LinearLayout) findViewById(R.id.vip11_layout);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);

        // Defaults come first, so a missing extra leaves a new-meal screen; Bundle.getInt yields 0
        // for absent keys.
        mealId = "";
        editMode = 0;
        enterType = 0;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // The null check keeps mealId as "" rather than null, so the later equals("") checks
            // cannot throw.
            if(extras.getString("mealId") != null)
                mealId = extras.getString("mealId");
            editMode = extras.getInt("edit");
            enterType = extras.getInt("enterType");
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mealRepo = new LifestyleDatabase(this);

        budgetLoader = new BudgetProvider();
        // Goals are read only here; onResume does not reload them.
        budget = budgetLoader.getBudget(this);


        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        createNameTxt.setTypeface(boldTypeface);
        mealInfoTxt.setTypeface(mediumTypeface);
        nutrInfoTxt.setTypeface(mediumTypeface);
        addPhotoTxt.setTypeface(mediumTypeface);
        mealContentTxt.setTypeface(mediumTypeface);
        addToMealTxt.setTypeface(mediumTypeface);
        calorieVal.setTypeface(boldTypeface);
        percentYourDaily.setTypeface(mediumTypeface);
        carbGram.setTypeface(mediumTypeface);
        proteinGram.setTypeface(mediumTypeface);
        fatGram.setTypeface(mediumTypeface);
        carbTxt.setTypeface(lightTypeface);
        proteinTxt.setTypeface(lightTypeface);
        fatTxt.setTypeface(lightTypeface);
        dailyCal.setTypeface(lightTypeface);
        dailyProtein.setTypeface(lightTypeface);
        dailyCarb.setTypeface(lightTypeface);
        dailyFat.setTypeface(lightTypeface);
        dailyCalPer.setTypeface(lightTypeface);
        dailyProteinPer.setTypeface(lightTypeface);
        dailyCarbPer.setTypeface(lightTypeface);
        dailyFatPer.setTypeface(lightTypeface);
        dailyCalTotal.setTypeface(lightTypeface);
        dailyProteinTotal.setTypeface(lightTypeface);
        dailyCarbTotal.setTypeface(lightTypeface);
        dailyFatTotal.setTypeface(lightTypeface);
        factCal.setTypeface(boldTypeface);
        factProt.setTypeface(boldTypeface);
        factCarb.setTypeface(boldTypeface);
        factFiber.setTypeface(lightTypeface);
        factSugar.setTypeface(lightTypeface);
        factFat.setTypeface(boldTypeface);
        factFatTrans.setTypeface(lightTypeface);
        factFatSat.setTypeface(lightTypeface);
        factFatPoly.setTypeface(lightTypeface);
        factFatMono.setTypeface(lightTypeface);
        factOther.setTypeface(boldTypeface);
        factChol.setTypeface(lightTypeface);
        factSod.setTypeface(lightTypeface);
        factPot.setTypeface(lightTypeface);
        factIron.setTypeface(lightTypeface);
        factCalc.setTypeface(lightTypeface);
        factCalVal.setTypeface(boldTypeface);
        factProtVal.setTypeface(boldTypeface);
        factCarbVal.setTypeface(boldTypeface);
        factFiberVal.setTypeface(lightTypeface);
        factSugarVal.setTypeface(lightTypeface);
        factFatVal.setTypeface(boldTypeface);
        factFatTransVal.setTypeface(lightTypeface);
        factFatSatVal.setTypeface(lightTypeface);
        factFatPolyVal.setTypeface(lightTypeface);
        factFatMonoVal.setTypeface(lightTypeface);
        factCholVal.setTypeface(lightTypeface);
        factSodVal.setTypeface(lightTypeface);
        factPotVal.setTypeface(lightTypeface);
        factIronVal.setTypeface(lightTypeface);
        factCalcVal.setTypeface(lightTypeface);

        vip1Text.setTypeface(mediumTypeface);
        vip2Text.setTypeface(mediumTypeface);
        vip3Text.setTypeface(mediumTypeface);
        vip4Text.setTypeface(mediumTypeface);
        vip5Text.setTypeface(mediumTypeface);
        vip6Text.setTypeface(mediumTypeface);
        vip7Text.setTypeface(mediumTypeface);
        vip8Text.setTypeface(mediumTypeface);
        vip9Text.setTypeface(mediumTypeface);
        vip10Text.setTypeface(mediumTypeface);
        vip11Text.setTypeface(mediumTypeface);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Fraction of the app bar collapsed, from 0 when fully open to 1 when fully
                // collapsed. verticalOffset is zero or negative, hence the abs.
                float totalScroll = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                // Below 40% the photo row stays fully visible. For example, an offset of -120 over
                // a range of 200 gives 0.6: the backdrop goes to alpha 0.6 and the photo row to
                // 0.4.
                if(totalScroll >= 0.4)
                {
                    backColor.setAlpha(totalScroll);
                    photoLayout.setAlpha(1.0f - totalScroll);
                }
                else
                {
                    backColor.setAlpha(0f);
                    photoLayout.setAlpha(1.0f);
                }
            }
        });

        inputName.setInputType(InputType.TYPE_CLASS_TEXT);
        inputName.setMaxLines(1);
        // Rejects names that start with a space by wiping the field.
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is removed while it edits the text, because setText would call
                    // afterTextChanged again and recurse.
                    inputName.removeTextChangedListener(this);
                    String str = inputName.getText().toString();
                    // Any leading space empties the entire field, so " soup" becomes ""; trailing
                    // and inner spaces stay.
                    if (!str.equals("") && str.startsWith(" ")) {
                        inputName.setText("");
                    }
                    inputName.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    inputName.addTextChangedListener(this);
                }
            }
        });

        // Validation comes first. A pending photo (compressed file plus stamp name) needs a
        // connection for the upload; otherwise the meal is saved at once.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(CreateMealActivity.this);
                if(validateInput())
                {
                    // The & operator evaluates both sides; imageName is never null here, so the
                    // equals call is harmless when compressedFile is null.
                    if((compressedFile != null) & !imageName.equals(""))
                    {
                        // While offline nothing is saved; the retry dialog reopens the saving path
                        // once a connection is found.
                        if(isNetworkAvailable())
                            showSavingDialog();
                        else
                            showNoInternetDialog();
                    }
                    else
                        saveMeal();
                }
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo sources open only with camera and storage permission; without it the
                // explanation dialog is shown first.
                if(PermissionUtils.hasCameraAndStoragePermission(CreateMealActivity.this))
                    showImageSourceDialog();
                else
                    showPermissionDialog();
            }
        });

        // Toggles the detailed-facts panel. The arrow rotation and row background follow the new
        // state, and the next tap reads that state back through isExpanded.
        collapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandableLayout.isExpanded())
                {
                    expandableLayout.collapse();
                    collapseImg.setRotation(0);
                    collapseLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                else
                {
                    expandableLayout.expand();
                    collapseImg.setRotation(180);
                    collapseLayout.setBackgroundColor(getResources().getColor(R.color.gray_light2));
                }
            }
        });

        // Opens the food picker with creation 100; when this screen resumes, onResume appends
        // whatever AppConstants.selectedFood holds.
        addToMealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputName.clearFocus();
                Intent intent = new Intent(CreateMealActivity.this, FoodActivity.class);
                intent.putExtra("creation", 100);
                startActivity(intent);
            }
        });

        // Energy unit preference 2 selects the kJ label; the values themselves are scaled through
        // AppConstants.scale elsewhere.
        if(PreferenceStore.peekInstance().getEnergyUnit() == 2)
            calorieTxt.setText(getString(R.string.kj));
        else
            calorieTxt.setText(getString(R.string.kcal));

        isVip = membership.isVip();

        // Edit mode needs both the edit flag and an id; if either is missing, the screen starts a
        // new empty meal. The delete button is shown only here.
        if((editMode == 1) & !mealId.equals(""))
        {
            deleteMealBtn.setVisibility(View.VISIBLE);
            meal = mealRepo.getMeal(mealId);
            populateMealFields();
        }
        else
        {
            initEmptyMeal();
        }

        deleteMealBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same guard as at load time, so the button does nothing for a new meal.
                if((editMode == 1) & !mealId.equals(""))
                {
                    mealRepo.removeMeal(mealId);
                    // Flags tab 2 for refresh on the two list screens; the try blocks keep a
                    // failure there from blocking finish.
                    try { MyItemsActivity.pendingRefreshTab = 2; } catch (Exception e) {}
                    try { FoodActivity.refreshPosition = 2; } catch (Exception e) {}
                    finish();
                }
            }
        });

        // Clears any food left over from an earlier screen, so the first onResume after onCreate
        // does not append it.
        AppConstants.selectedFood = null;

        setupRecycler();

        // Draws totals and the pie for the loaded items; updateTotals also starts the goal
        // progress animation.
        updateTotals();
        updatePieChart();
        updateVipRows();

        // Kept inside onCreate because registerForActivityResult must run before the activity is
        // started.
        registerLaunchers();
    }

    /**
     * Consumes the two static handoff slots: selectedFood is appended as a new entry, and
     * featuredFood replaces the entry at selectedIndex. Each slot is cleared after use so a later
     * resume does not apply it twice, and totals are recomputed after each change.
     */
    @Override
    protected void onResume()
    {
        if(AppConstants.selectedFood != null)
        {
            FoodContent food = AppConstants.selectedFood;
            foodContents.add(food);
            foodAdapter.notifyDataSetChanged();
            AppConstants.selectedFood = null;
            refreshMealView();
        }
        if(AppConstants.featuredFood != null)
        {
            FoodContent food = AppConstants.featuredFood;
            // selectedIndex must be a valid position in foodContents; otherwise set throws
            // IndexOutOfBoundsException.
            foodContents.set(AppConstants.selectedIndex, food);
            foodAdapter.notifyItemChanged(AppConstants.selectedIndex);
            AppConstants.featuredFood = null;
            // The index is reset to 0 together with clearing the food.
            AppConstants.selectedIndex = 0;
            refreshMealView();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * If nothing has focus, a throwaway View supplies the token. Because that View is not
     * attached, its token is null, and that null is passed to hideSoftInputFromWindow.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Callback of the GetContent launcher: a picked URI goes straight to the cropper after any
     * earlier crop result is cleared.
     */
    private void handlePickedImage(Uri uri) {
        if (uri != null) {
            cropUri = null;
            startCrop(uri);
            return;
        }
        Toast.makeText(this, getString(R.string.image_open_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used after the list changes. It recomputes the sums (and with them the goal bars), toggles
     * the empty marker and redraws the pie.
     */
    public void refreshMealView()
    {
        updateTotals();

        if(foodContents.isEmpty())
            emptyCircle.setVisibility(View.VISIBLE);
        else
            emptyCircle.setVisibility(View.GONE);

        updatePieChart();
    }

    /**
     * The loading dialog cannot be dismissed by the user. Its reference goes to ImageUploader, so
     * it must be stored in alertDialog before uploadMealImage runs.
     */
    public void showSavingDialog()
    {
        @SuppressLint("InflateParams") View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertLayout);
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        // ColorDrawable(0) is fully transparent, leaving only the inflated layout visible. It is
        // set after show(), once the dialog has its window.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertTitle = (TextView) alertLayout.findViewById(R.id.alert_title);
        alertTitle.setText(getString(R.string.saving_meal));
        uploadMealImage();
    }

    /**
     * Reads the four goals from budget, writes goal shares and goal totals as text, then animates
     * the four bars. A share over 100 appears in full in the text, while ProgressBar clamps the
     * bar at its maximum.
     */
    public void updateMacroProgress()
    {
        calorieGoal = budget.getCalorie();
        proteinGoal = budget.getProtein();
        carbGoal = budget.getCarb();
        fatGoal = budget.getFat();

        // The share compares kcal with the kcal goal, so it is the same in kJ mode; only the shown
        // goal is multiplied by AppConstants.scale, like the total in updateTotals. For
        // example, 650 total and a goal of 2000 give 32.5, which rounds to 33%. roundTo
        // cannot take NaN or infinity, so each goal must be non-zero.
        calPercent = (int) roundTo((caloriesTotal / calorieGoal) * 100.0, 0);
        proteinPercent = (int) roundTo((proteinTotal / proteinGoal) * 100.0, 0);
        carbPercent = (int) roundTo((carbTotal / carbGoal) * 100.0, 0);
        fatPercent = (int) roundTo((fatTotal / fatGoal) * 100.0, 0);

        dailyCalPer.setText(calPercent + "%");
        dailyProteinPer.setText(proteinPercent + "%");
        dailyCarbPer.setText(carbPercent + "%");
        dailyFatPer.setText(fatPercent + "%");
        // Only the energy goal is scaled; the protein, carb and fat goals are grams in both energy
        // modes.
        dailyCalTotal.setText("" + (int) roundTo(calorieGoal * AppConstants.scale, 0));
        dailyProteinTotal.setText(((int) roundTo(proteinGoal, 0)) + "g");
        dailyCarbTotal.setText(((int) roundTo(carbGoal, 0)) + "g");
        dailyFatTotal.setText(((int) roundTo(fatGoal, 0)) + "g");

        // The bars start moving 500 ms after this call. Each runs from its current progress to the
        // new share over 500 ms, so repeated refreshes animate from wherever the bar stopped.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator calAnimation = ObjectAnimator.ofInt(calProgress, "progress", calProgress.getProgress(), calPercent);
                calAnimation.setDuration(500);
                calAnimation.setInterpolator(new LinearInterpolator());
                calAnimation.start();

                ObjectAnimator carbAnimation = ObjectAnimator.ofInt(carbProgress, "progress", carbProgress.getProgress(), carbPercent);
                carbAnimation.setDuration(500);
                carbAnimation.setInterpolator(new LinearInterpolator());
                carbAnimation.start();

                ObjectAnimator proteinAnimation = ObjectAnimator.ofInt(proteinProgress, "progress", proteinProgress.getProgress(), proteinPercent);
                proteinAnimation.setDuration(500);
                proteinAnimation.setInterpolator(new LinearInterpolator());
                proteinAnimation.start();

                ObjectAnimator fatAnimation = ObjectAnimator.ofInt(fatProgress, "progress", fatProgress.getProgress(), fatPercent);
                fatAnimation.setDuration(500);
                fatAnimation.setInterpolator(new LinearInterpolator());
                fatAnimation.start();
            }
        }, 500);
    }

    /**
     * For VIP users it shows the eleven extra nutrient values and hides their eleven lock rows;
     * otherwise it does the reverse. Calories, protein, carbs and fat are not touched, so they
     * stay visible either way. All lock rows get this activity as listener, so tapping any of them
     * opens AccountActivity.
     */
    public void updateVipRows()
    {
        if(isVip)
        {
            factFiberVal.setVisibility(View.VISIBLE);
            factSugarVal.setVisibility(View.VISIBLE);
            factFatTransVal.setVisibility(View.VISIBLE);
            factFatSatVal.setVisibility(View.VISIBLE);
            factFatPolyVal.setVisibility(View.VISIBLE);
            factFatMonoVal.setVisibility(View.VISIBLE);
            factCholVal.setVisibility(View.VISIBLE);
            factSodVal.setVisibility(View.VISIBLE);
            factPotVal.setVisibility(View.VISIBLE);
            factIronVal.setVisibility(View.VISIBLE);
            factCalcVal.setVisibility(View.VISIBLE);

            vip1Layout.setVisibility(View.GONE);
            vip2Layout.setVisibility(View.GONE);
            vip3Layout.setVisibility(View.GONE);
            vip4Layout.setVisibility(View.GONE);
            vip5Layout.setVisibility(View.GONE);
            vip6Layout.setVisibility(View.GONE);
            vip7Layout.setVisibility(View.GONE);
            vip8Layout.setVisibility(View.GONE);
            vip9Layout.setVisibility(View.GONE);
            vip10Layout.setVisibility(View.GONE);
            vip11Layout.setVisibility(View.GONE);

        }
        else
        {
            factFiberVal.setVisibility(View.GONE);
            factSugarVal.setVisibility(View.GONE);
            factFatTransVal.setVisibility(View.GONE);
            factFatSatVal.setVisibility(View.GONE);
            factFatPolyVal.setVisibility(View.GONE);
            factFatMonoVal.setVisibility(View.GONE);
            factCholVal.setVisibility(View.GONE);
            factSodVal.setVisibility(View.GONE);
            factPotVal.setVisibility(View.GONE);
            factIronVal.setVisibility(View.GONE);
            factCalcVal.setVisibility(View.GONE);

            vip1Layout.setVisibility(View.VISIBLE);
            vip2Layout.setVisibility(View.VISIBLE);
            vip3Layout.setVisibility(View.VISIBLE);
            vip4Layout.setVisibility(View.VISIBLE);
            vip5Layout.setVisibility(View.VISIBLE);
            vip6Layout.setVisibility(View.VISIBLE);
            vip7Layout.setVisibility(View.VISIBLE);
            vip8Layout.setVisibility(View.VISIBLE);
            vip9Layout.setVisibility(View.VISIBLE);
            vip10Layout.setVisibility(View.VISIBLE);
            vip11Layout.setVisibility(View.VISIBLE);
        }

        vip1Layout.setOnClickListener(this);
        vip2Layout.setOnClickListener(this);
        vip3Layout.setOnClickListener(this);
        vip4Layout.setOnClickListener(this);
        vip5Layout.setOnClickListener(this);
        vip6Layout.setOnClickListener(this);
        vip7Layout.setOnClickListener(this);
        vip8Layout.setOnClickListener(this);
        vip9Layout.setOnClickListener(this);
        vip10Layout.setOnClickListener(this);
        vip11Layout.setOnClickListener(this);
    }

    /**
     * Reached only from the lock rows; every tap opens the account screen, whichever row it was.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(CreateMealActivity.this, AccountActivity.class);
        startActivity(intent);
    }

    /**
     * The name is checked before the items, so each tap shows at most one message.
     */
    public boolean validateInput()
    {
        // The watcher has already cleared names with a leading space, so a name that passes here
        // does not start with one.
        if(inputName.getText().toString().equals(""))
        {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(inputNameLayout);
            showToast(getString(R.string.meal_name_error));
            return false;
        }

        if(foodContents.isEmpty())
        {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(addToMealLayout);
            showToast(getString(R.string.meal_item_error));
            return false;
        }

        return true;
    }

    /**
     * Writes foodContents to meal's content as a JSON array, one object per entry. Each object
     * holds the amount, the unit id and a full copy of the food's values and units, so
     * loadFoodItems can rebuild each FoodItem from the meal alone. An empty list writes "[]",
     * which loadFoodItems skips.
     */
    public void serializeItems() {

        JSONArray namesArray = new JSONArray();

        if (!foodContents.isEmpty()) {
            for (int i = 0; i < foodContents.size(); i++) {
                FoodContent food = foodContents.get(i);

                JSONObject foodObject = new JSONObject();
                try {
                    foodObject.put("foodVal", food.getFoodVal());
                    foodObject.put("unitId", food.getUnitId());
                    foodObject.put("foodId", food.getFoodItem().getFoodId());
                    foodObject.put("name", food.getFoodItem().getName());
                    foodObject.put("brand", food.getFoodItem().getBrand());
                    foodObject.put("verify", food.getFoodItem().getVerify());
                    foodObject.put("catId", food.getFoodItem().getCatId());
                    foodObject.put("cal", food.getFoodItem().getCal());
                    foodObject.put("pro", food.getFoodItem().getPro());
                    foodObject.put("car", food.getFoodItem().getCar());
                    foodObject.put("fib", food.getFoodItem().getFib());
                    foodObject.put("sug", food.getFoodItem().getSug());
                    foodObject.put("fat", food.getFoodItem().getFat());
                    foodObject.put("tra", food.getFoodItem().getTra());
                    foodObject.put("sfa", food.getFoodItem().getSfa());
                    foodObject.put("puf", food.getFoodItem().getPuf());
                    foodObject.put("muf", food.getFoodItem().getMuf());
                    foodObject.put("cho", food.getFoodItem().getCho());
                    foodObject.put("sod", food.getFoodItem().getSod());
                    foodObject.put("pot", food.getFoodItem().getPot());
                    foodObject.put("iro", food.getFoodItem().getIro());
                    foodObject.put("cac", food.getFoodItem().getCac());

                    JSONArray unitArray = new JSONArray();

                    if (!food.getFoodItem().getUnits().isEmpty()) {
                        for (int j = 0; j < food.getFoodItem().getUnits().size(); j++) {
                            FoodUnit unit = food.getFoodItem().getUnits().get(j);
                            JSONObject unitObject = new JSONObject();
                            try {
                                unitObject.put("id", unit.getId());
                                unitObject.put("name", unit.getName());
                                unitObject.put("gram", unit.getGram());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            unitArray.put(unitObject);
                        }
                    }

                    // Units are stored as a JSON string inside the object, not as a nested array;
                    // loadFoodItems reads them with getString and parses that string again.
                    foodObject.put("units", unitArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An entry is added even when a put failed, holding the keys written before the
                // failure.
                namesArray.put(foodObject);
            }
        }

        // Replaces any previous content of the meal.
        meal.setContent(namesArray.toString());
    }

    /**
     * یک رشته تایم‌استمپ بر اساس زمان فعلی (GMT+3:30) تولید می‌کند.
     * فرمت: yyyy_MM_dd_HH_mm_ss
     */
    public String buildFileStamp() {
        // The stamp has second precision, so two crops within the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:30"));
        return sdf.format(new Date());
    }

    /**
     * Compresses originalFile to a JPEG capped at 640 px in width and height, at jpegQuality, into
     * the AppConstants.authToken directory. On IOException compressedFile keeps its previous
     * value. That value is null on the first pass of the onActivityResult loop, where the null
     * then leads to the failure branch.
     */
    public void compressImage()
    {
        try {
            compressedFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(640)
                    .setQuality(jpegQuality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(AppConstants.authToken)
                    .compressToFile(originalFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh meal for create mode. loadFoodItems later parses its content: "[]" is skipped, and any
     * other text that is not a JSON array throws JSONException there, which is caught and leaves
     * the list empty.
     */
    public void initEmptyMeal()
    {
        meal = new MyMeal("", "", "",0d, "", "");
    }

    /**
     * Fills the form from an existing meal; the food list is filled separately by loadFoodItems.
     */
    public void populateMealFields()
    {
        // setText runs the name watcher, so a stored name that starts with a space shows empty.
        inputName.setText(meal.getName());

        if (!meal.getImage().equals("")) {
            // The remote URL joins AppConstants.mealImageUrl, the user's token and the stored
            // image name. A photo picked in this session is shown from the local file in
            // showImagePreview instead.
            String imageUrl = AppConstants.mealImageUrl + userToken + "&imageName=" + meal.getImage();
            Glide.with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .into(mealPhoto);
        }
    }

    /**
     * Cancelable explanation dialog; only the grant button goes on to the system permission
     * request.
     */
    public void showPermissionDialog()
    {
        @SuppressLint("InflateParams") View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_permission_grant_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertLayout);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertTitle = (TextView) alertLayout.findViewById(R.id.alert_title);
        alertDesc = (TextView) alertLayout.findViewById(R.id.alert_desc);
        grantBtn = (TextView) alertLayout.findViewById(R.id.grant_btn);
        cancelBtn = (TextView) alertLayout.findViewById(R.id.cancel_btn);
        alertBack = (LinearLayout) alertLayout.findViewById(R.id.alert_back);
        storageImg = (ImageView) alertLayout.findViewById(R.id.storage_img);
        storageImg.setVisibility(View.VISIBLE);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        alertTitle.setText(getString(R.string.grant_permission_camera_storage));
        alertDesc.setText(getString(R.string.permission_meal_desc));
        alertBack.setBackgroundColor(getResources().getColor(R.color.meal));

        grantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                requestStoragePermission();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public void requestStoragePermission()
    {
        PermissionUtils.requestBasePermissions(this);
    }

    /**
     * Records the original size in fileSize for the compression loop and sets the starting
     * quality. Every size band sets 95, so the start is 95 whatever the size.
     */
    public void chooseCompressQuality()
    {
        fileSize = originalFile.length();

        if((fileSize > 204800) && (fileSize < 1048576))
            jpegQuality = 95;
        else if((fileSize > 1048576) && (fileSize < 3145728))
            jpegQuality = 95;
        else if((fileSize > 3145728) && (fileSize < 6291456))
            jpegQuality = 95;
        else
            jpegQuality = 95;
    }

    /**
     * The locale-adjusted context is wrapped by ViewPump, so inflation passes through ViewPump
     * with the chosen locale's resources.
     */
    @Override
    protected void attachBaseContext(Context baseContext)
    {
        Context selectedContext = LocaleHelper.applyLocale(baseContext);
        android.content.ContextWrapper contextWrapper = ViewPumpContextWrapper.wrap(selectedContext);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Rounds half up on the exact binary value of the double. For example 32.5 gives 33 and -2.5
     * gives -3, but 2.675 to two digits gives 2.67, because its stored value lies just below
     * 2.675. A negative digit count throws IllegalArgumentException.
     */
    public double roundTo( double number, int numDigitsAfterDecPoint ){
        if ( numDigitsAfterDecPoint < 0 )
            throw new IllegalArgumentException();

        BigDecimal bigDecimal = new BigDecimal( number );
        bigDecimal = bigDecimal.setScale( numDigitsAfterDecPoint, RoundingMode.HALF_UP );
        return bigDecimal.doubleValue();
    }

    /**
     * Recomputes all fifteen sums from foodContents and writes them into the facts panel and macro
     * labels. It then calls updateMacroProgress, which reads these sums, so the goal bars are
     * current after any call here.
     */
    public void updateTotals()
    {
        caloriesTotal = 0;
        proteinTotal = 0;
        carbTotal = 0;
        fatTotal = 0;
        transTotal = 0;
        satFatTotal = 0;
        polyFatTotal = 0;
        monoFatTotal = 0;
        fiberTotal = 0;
        sugarTotal = 0;
        sodiumTotal = 0;
        cholTotal = 0;
        potassiumTotal = 0;
        ironTotal = 0;
        cacTotal = 0;

        for(int i=0; i<foodContents.size(); i++)
        {
            FoodContent foodContent = foodContents.get(i);
            double gram = 0;

            // Finds the gram weight of the entry's chosen unit. If several units share the id, the
            // last one wins; if none matches, gram stays 0 and the entry adds nothing.
            for(int j=0; j<foodContent.getFoodItem().getUnits().size(); j++)
            {
                FoodUnit unit = foodContent.getFoodItem().getUnits().get(j);

                if(unit.getId() == foodContent.getUnitId())
                    gram = unit.getGram();
            }

            // Food values are per 100 g. Example: a 150 g unit with amount 2 gives 1.5 × 2 = 3, so
            // 52 kcal per 100 g adds 156. The float cast narrows gram/100 before the
            // multiplication.
            double multiplier = (float)(gram / 100) * foodContent.getFoodVal();

            caloriesTotal += foodContent.getFoodItem().getCal() * multiplier;
            proteinTotal += foodContent.getFoodItem().getPro() * multiplier;
            carbTotal += foodContent.getFoodItem().getCar() * multiplier;
            fatTotal += foodContent.getFoodItem().getFat() * multiplier;
            transTotal += foodContent.getFoodItem().getTra() * multiplier;
            satFatTotal += foodContent.getFoodItem().getSfa() * multiplier;
            polyFatTotal += foodContent.getFoodItem().getPuf() * multiplier;
            monoFatTotal += foodContent.getFoodItem().getMuf() * multiplier;
            fiberTotal += foodContent.getFoodItem().getFib() * multiplier;
            sugarTotal += foodContent.getFoodItem().getSug() * multiplier;
            sodiumTotal += foodContent.getFoodItem().getSod() * multiplier;
            cholTotal += foodContent.getFoodItem().getCho() * multiplier;
            potassiumTotal += foodContent.getFoodItem().getPot() * multiplier;
            ironTotal += foodContent.getFoodItem().getIro() * multiplier;
            cacTotal += foodContent.getFoodItem().getCac() * multiplier;
        }

        // Energy is shown multiplied by AppConstants.scale and rounded; the stored sum stays
        // unscaled.
        calorieVal.setText("" + (int) roundTo((AppConstants.scale * caloriesTotal), 0));

        factCalVal.setText((int) roundTo((AppConstants.scale * caloriesTotal), 0) + " " + AppConstants.energyUnitLabel);
        factProtVal.setText(formatAmount(proteinTotal) + " g");
        factCarbVal.setText(formatAmount(carbTotal) + " g");
        factFatVal.setText(formatAmount(fatTotal) + " g");
        factFatTransVal.setText(formatAmount(transTotal) + " g");
        factFiberVal.setText(formatAmount(fiberTotal) + " g");
        factSugarVal.setText(formatAmount(sugarTotal) + " g");
        factFatSatVal.setText(formatAmount(satFatTotal) + " g");
        factFatPolyVal.setText(formatAmount(polyFatTotal) + " g");
        factFatMonoVal.setText(formatAmount(monoFatTotal) + " g");

        // Milligram sums of 1000 or more switch to grams: 1500 mg shows "1.5 g", while 950 mg
        // shows "950 mg".
        if(cholTotal >= 1000)
            factCholVal.setText(formatAmount(cholTotal/1000) + " g");
        else
            factCholVal.setText(formatAmount(cholTotal) + " mg");

        if(sodiumTotal >= 1000)
            factSodVal.setText(formatAmount(sodiumTotal/1000) + " g");
        else
            factSodVal.setText(formatAmount(sodiumTotal) + " mg");

        if(potassiumTotal >= 1000)
            factPotVal.setText(formatAmount(potassiumTotal/1000) + " g");
        else
            factPotVal.setText(formatAmount(potassiumTotal) + " mg");

        if(ironTotal >= 1000)
            factIronVal.setText(formatAmount(ironTotal/1000) + " g");
        else
            factIronVal.setText(formatAmount(ironTotal) + " mg");

        if(cacTotal >= 1000)
            factCalcVal.setText(formatAmount(cacTotal/1000) + " g");
        else
            factCalcVal.setText(formatAmount(cacTotal) + " mg");

        proteinGram.setText(formatAmount(proteinTotal) + " g");
        carbGram.setText(formatAmount(carbTotal) + " g");
        fatGram.setText(formatAmount(fatTotal) + " g");

        // Must come after the sums above, which it reads to compute the goal shares.
        updateMacroProgress();
    }

    /**
     * Computes each macro's share of energy at 4 kcal/g for carbs and protein and 9 for fat.
     * Example: 50 g carbs (200), 20 g protein (80) and 10 g fat (90) give 370. Carbs 54.05 rounds
     * to 54, protein 21.62 to 22, and fat takes 100 - 54 - 22 = 24 instead of its own 24.32, so
     * the three sum to 100.
     */
    public void updatePieChart()
    {
        float carbCal = (float)(carbTotal * 4.0);
        float proteinCal = (float)(proteinTotal * 4.0);
        float fatCal = (float)(fatTotal * 9.0);

        float totalPct = carbCal + proteinCal + fatCal;

        // With no macros at all, every share is 0 and the chart gets three zero slices.
        if(totalPct > 0)
        {
            carbPct = (carbCal / totalPct) * 100;
            proteinPct = (proteinCal / totalPct) * 100;
            fatPct = (fatCal / totalPct) * 100;

            carbPct = (int)roundTo(carbPct, 0);
            proteinPct = (int)roundTo(proteinPct, 0);
            fatPct = 100 - carbPct - proteinPct;
        }
        else
        {
            carbPct = 0;
            proteinPct = 0;
            fatPct = 0;
        }

        carbPer.setText(((int)carbPct) + "%");
        proteinPer.setText(((int)proteinPct) + "%");
        fatPer.setText(((int)fatPct) + "%");

        // This order pairs with the colors below: carbs red, protein orange, fat blue.
        final float[] pieVal = { carbPct, proteinPct, fatPct };
        final String[] pieDesc = { getString(R.string.carb), getString(R.string.protein), getString(R.string.fat) };

        pieMacro.setRotationEnabled(true);
        pieMacro.setUsePercentValues(true);
        pieMacro.setTransparentCircleColor(getResources().getColor(R.color.white));
        pieMacro.setTransparentCircleAlpha(110);
        pieMacro.setHoleRadius(85);
        pieMacro.setHoleColor(getResources().getColor(R.color.white));
        pieMacro.setTransparentCircleRadius(25);
        pieMacro.highlightValues(null);
        pieMacro.setDrawMarkers(true);
        pieMacro.setDrawEntryLabels(true);
        pieMacro.setDrawCenterText(false);
        pieMacro.setCenterTextSize(12f);

        ArrayList<PieEntry> NoOfEmp = new ArrayList<>();
        ArrayList<String> yVal = new ArrayList<>();

        // Each entry carries its index as data rather than as a label.
        for(int i=0; i<pieVal.length; i++)
            NoOfEmp.add(new PieEntry(pieVal[i], (Integer) i));

        for(int i=1; i<pieDesc.length; i++)
            yVal.add(pieDesc[i]);

        PieDataSet dataSet = new PieDataSet(NoOfEmp, "");

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueTextSize(12f);
        dataSet.setDrawValues(false);
        dataSet.setValueTypeface(lightTypeface);
        dataSet.setValueTextColor(getResources().getColor(R.color.white));

        // This overload takes color resource ids and resolves them through the given context.
        dataSet.setColors(new int[] { R.color.red, R.color.orange, R.color.blue }, this);

        PieData dataPie = new PieData(dataSet);
        pieMacro.setData(dataPie);
        pieMacro.getLegend().setEnabled(false);

        pieMacro.getDescription().setEnabled(false);
        pieMacro.animateY(1400, Easing.EaseInOutQuad);
        pieMacro.highlightValues(null);

        pieMacro.invalidate();
    }

    /**
     * True only when an active network reports connected; no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Formats to one decimal with the US locale, so the decimal point is '.' and parses back, then
     * drops a trailing ".0". For example 12.04 gives "12" and 3.46 gives "3.5".
     */
    public String formatAmount(double amount)
    {
        String amountString = String.format(java.util.Locale.US,"%.1f", amount);
        float amountF = parseFloatSafe(amountString);
        int wholeAmount = (int) amountF;

        if(amountF == wholeAmount)
            return "" + wholeAmount;
        else
            return "" + amountF;
    }

    /**
     * Offers camera and gallery, plus delete only when the meal already has an image name. The
     * shared alertDialog now points to this dialog, which the button listeners dismiss.
     */
    public void showImageSourceDialog()
    {
        @SuppressLint("InflateParams") View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_select_img_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertLayout);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertTitle = (TextView) alertLayout.findViewById(R.id.alert_title);
        cameraBtn = (Button) alertLayout.findViewById(R.id.camera_btn);
        galleryBtn = (Button) alertLayout.findViewById(R.id.gallery_btn);
        deleteBtn = (Button) alertLayout.findViewById(R.id.delete_btn);

        if (meal.getImage().equals(""))
            deleteBtn.setVisibility(View.GONE);
        else
            deleteBtn.setVisibility(View.VISIBLE);

        alertTitle.setBackgroundColor(getResources().getColor(R.color.meal));
        alertTitle.setText(getString(R.string.select_meal_photo));

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without any camera, a toast is shown and the dialog stays open.
                if(CreateMealActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                {
                    // The URI is kept in cameraUri because the capture result does not carry it;
                    // the camera app writes the photo there.
                    cameraUri = createCameraUri();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    cameraLauncher.launch(intent);
                    alertDialog.dismiss();
                }
                else
                    Toast.makeText(CreateMealActivity.this , CreateMealActivity.this.getString(R.string.camera_error), Toast.LENGTH_LONG).show();
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The image content chooser of activity 1.2.4 (the photo picker contract
                    // needs activity 1.7+, which this build cannot link).
                    mediaPickerLauncher.launch("image/*");
                } else {
                    // Before API 33 the gallery pick goes through ACTION_PICK on the external
                    // images collection, and the result arrives in galleryLauncher.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryLauncher.launch(galleryIntent);
                }
                alertDialog.dismiss();
            }
        });

        // Clears every photo reference in memory and on the meal, so the next create takes the
        // direct save path with no image name; no file is deleted here.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalFile = null;
                compressedFile = null;
                imageName = "";
                mealPhoto.setImageResource(0);
                meal.setImage("");
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens the cropper with a free-ratio rectangle; start(this) delivers the result to
     * onActivityResult under the crop screen's request code.
     */
    public void startCrop(Uri imageUri) {
        CropImage.activity(imageUri)
                .setActivityTitle(getString(R.string.crop_activity_title))
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setFixAspectRatio(false)
                .setCropMenuCropButtonTitle(getString(R.string.crop_name))
                .setCropMenuCropButtonIcon(R.drawable.crop_icon)
                .start(this);
    }

    /**
     * Handles only the crop result. On success it copies the cropped image to originalFile and
     * gives it a new stamp name. If the copy is 204800 bytes or more, it compresses toward that
     * size before showing the preview. A cancelled crop leaves the previous photo state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: request code of the crop screen
        if (requestCode == 203)
        {
            if (resultCode == RESULT_OK)
            {
                // getActivityResult reads the crop outcome from the returned intent.
                cropUri = CropImage.getActivityResult(data).getUri();
                try
                {
                    // read selected image file information and update view
                    if (cropUri != null) {
                        // read image file information from Uri
                        originalFile = null;
                        compressedFile = null;
                        cachedName = "";
                        cachedPath = "";
                        // Each crop gets a new name, so re-cropping replaces the pending name.
                        imageName = buildFileStamp();
                        originalFile = FileUtils.fromUri(this, cropUri);
                        chooseCompressQuality();
                        cachedPath = "";

                        // Files under 204800 bytes are used as they are.
                        if(fileSize < 204800)
                            compressedFile = originalFile;
                        else
                        {
                            int jObj = 0;
                            do
                            {
                                if(fileSize > 204800)
                                {
                                    // The first pass keeps the starting quality and every later
                                    // pass drops it by 3: 95, 92, 89 and so on.
                                    jpegQuality -= jObj > 0 ? 1 * 3 : 0 * 3;
                                    compressImage();
                                    // compressImage leaves compressedFile null when the first
                                    // attempt fails; throwing here sends control to the catch
                                    // below.
                                    if(compressedFile == null)
                                        throw new IOException("Image compression failed");
                                    jObj++;
                                    // The new size is what the next pass checks against 204800.
                                    fileSize = compressedFile.length();

                                    // After the 21st attempt, made at quality 35, the loop stops
                                    // even if the file is still large. The original is kept when
                                    // the compressed copy came out bigger.
                                    if(jObj > 20)
                                    {
                                        if(compressedFile.length() > originalFile.length())
                                            compressedFile = originalFile;
                                        break;
                                    }
                                }
                                else
                                    break;
                            } while(true);
                        }
                    }
                    showImagePreview();
                }
                catch(IOException e)
                {
                    // Clearing the name makes the create button save without uploading.
                    imageName = "";
                    Toast.makeText(this, getString(R.string.image_read_failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Records the stamp name on the meal so saveMeal stores it, and shows the local compressed
     * file.
     */
    public void showImagePreview()
    {
        meal.setImage(imageName);
        Glide.with(this)
                .load(Uri.fromFile(compressedFile))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .into(mealPhoto);
    }

    /**
     * Fills meal from the form and stores it: update when editing an existing id, insert
     * otherwise. It then flags the list screens and closes.
     */
    public void saveMeal()
    {
        imageName = "";
        // serializeItems writes meal's content from the current list.
        serializeItems();
        meal.setName(inputName.getText().toString());

        if(!imageName.equals(""))
            meal.setImage(imageName);

        // Stores the unscaled energy sum; the screen shows it multiplied by AppConstants.scale.
        meal.setCalorie(caloriesTotal);

        boolean update = (editMode == 1);
        if(!mealId.equals("") & update)
            mealRepo.updateMeal(meal);
        else
            mealRepo.insertMeal(meal);

        // Same refresh flags as the delete button.
        try { MyItemsActivity.pendingRefreshTab = 2; } catch (Exception e) {}
        try { FoodActivity.refreshPosition = 2; } catch (Exception e) {}
        finish();
    }

    public void showToast(String msg){
        Toast.makeText(CreateMealActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setupRecycler()
    {
        foodContents = new ArrayList<>();

        layoutManager = new WrapContentLinearLayoutManager(this);
        foodRecycler.setLayoutManager(layoutManager);
        // Change animations are turned off, so notifyItemChanged in onResume redraws an entry
        // without a crossfade.
        RecyclerView.ItemAnimator itemAnimator = foodRecycler.getItemAnimator();

        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // loadFoodItems replaces foodContents, so the adapter is built afterwards from the filled
        // list rather than the empty one created above.
        loadFoodItems();

        foodAdapter = new FoodItemAdapter2(foodContents, this, false, 100);
        foodRecycler.setAdapter(foodAdapter);
    }

    /**
     * Rebuilds foodContents from meal's JSON content, in the format serializeItems writes, and
     * shows the empty marker when nothing was loaded.
     */
    public void loadFoodItems()
    {
        JSONArray namesArray, unitsArray;

        foodContents = new ArrayList<>();

        // Content of exactly "[]" skips parsing.
        if(!meal.getContent().equals("[]")) {

            JSONObject foodObject = new JSONObject();
            try {
                String foodData = meal.getContent();
                namesArray = new JSONArray(foodData);
                for (int i = 0; i < namesArray.length(); i++) {
                    foodObject = namesArray.getJSONObject(i);

                    String foodVal;
                    String unitId;
                    String foodId;
                    String name;
                    String brand;
                    String verify;
                    String catId;
                    String cal;
                    String pro;
                    String car;
                    String fib;
                    String sug;
                    String fat;
                    String tra;
                    String sfa;
                    String puf;
                    String muf;
                    String cho;
                    String sod;
                    String pot;
                    String iro;
                    String cac;
                    String units;

                    // getString turns the numbers stored by serializeItems back into text, and the
                    // parse helpers convert them. A missing key throws and ends the load.
                    foodVal = foodObject.getString("foodVal");
                    unitId = foodObject.getString("unitId");
                    foodId = foodObject.getString("foodId");
                    name = foodObject.getString("name");
                    brand = foodObject.getString("brand");
                    verify = foodObject.getString("verify");
                    catId = foodObject.getString("catId");
                    cal = foodObject.getString("cal");
                    pro = foodObject.getString("pro");
                    car = foodObject.getString("car");
                    fib = foodObject.getString("fib");
                    sug = foodObject.getString("sug");
                    fat = foodObject.getString("fat");
                    tra = foodObject.getString("tra");
                    sfa = foodObject.getString("sfa");
                    puf = foodObject.getString("puf");
                    muf = foodObject.getString("muf");
                    cho = foodObject.getString("cho");
                    sod = foodObject.getString("sod");
                    pot = foodObject.getString("pot");
                    iro = foodObject.getString("iro");
                    cac = foodObject.getString("cac");
                    units = foodObject.getString("units");

                    JSONObject unitObject = new JSONObject();

                    List<FoodUnit> unitList = new ArrayList<>();

                    try {
                        // units holds a JSON array encoded as a string.
                        unitsArray = new JSONArray(units);
                        for (int j = 0; j < unitsArray.length(); j++) {
                            unitObject = unitsArray.getJSONObject(j);

                            int id = parseIntSafe(unitObject.getString("id"));
                            String uName = unitObject.getString("name");
                            double gram = parseDoubleSafe(unitObject.getString("gram"));
                            FoodUnit foodUnit = new FoodUnit(id, uName, gram);
                            unitList.add(foodUnit);
                        }
                    } catch (JSONException e) {
                        // keep the units read so far
                    }

                    FoodItem foodItem = new FoodItem(foodId,
                            name,
                            brand,
                            parseIntSafe(verify),
                            parseIntSafe(catId),
                            parseDoubleSafe(cal),
                            parseDoubleSafe(pro),
                            parseDoubleSafe(car),
                            parseDoubleSafe(fib),
                            parseDoubleSafe(sug),
                            parseDoubleSafe(fat),
                            parseDoubleSafe(tra),
                            parseDoubleSafe(sfa),
                            parseDoubleSafe(puf),
                            parseDoubleSafe(muf),
                            parseDoubleSafe(cho),
                            parseDoubleSafe(sod),
                            parseDoubleSafe(pot),
                            parseDoubleSafe(iro),
                            parseDoubleSafe(cac),
                            unitList);

                    FoodContent foodContent = new FoodContent(parseDoubleSafe(foodVal),
                            parseIntSafe(unitId),
                            foodItem);

                    foodContents.add(foodContent);
                }
            } catch (JSONException e) {
                // stop at the first malformed entry
            }
        }

        if(foodContents.isEmpty())
            emptyCircle.setVisibility(View.VISIBLE);
        else
            emptyCircle.setVisibility(View.GONE);
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, including null and decimals such as "2.5".
     */
    public int parseIntSafe(String intVal)
    {
        int amount = 0;

        try {
            amount = Integer.parseInt(intVal);
        }
        catch (NumberFormatException e) {
            return 0;
        }

        return amount;
    }

    /**
     * Returns 0 for text Double.parseDouble rejects; exponent forms such as "1e3" are accepted.
     */
    public double parseDoubleSafe(String intVal)
    {
        double amount = 0;

        try {
            amount = Double.parseDouble(intVal);
        }
        catch (NumberFormatException e) {
            return 0;
        }

        return amount;
    }

    /**
     * Float counterpart of parseDoubleSafe, used by formatAmount to read back its own formatted
     * text.
     */
    public float parseFloatSafe(String intVal)
    {
        float amount = 0;

        try {
            amount = Float.parseFloat(intVal);
        }
        catch (NumberFormatException e) {
            return 0;
        }

        return amount;
    }

    /**
     * Called only from showSavingDialog, after the create button found a non-null compressedFile.
     * It passes the stamp name, the file path, the loading dialog and 3.
     */
    public void uploadMealImage()
    {
        // the uploader does its work from the constructor
        new ImageUploader(this, imageName, compressedFile.getAbsolutePath(), alertDialog, 3);
    }

    /**
     * Cancelable dialog. The retry button checks the connection again and stays open while still
     * offline; otherwise it moves on to the saving dialog.
     */
    public void showNoInternetDialog()
    {
        @SuppressLint("InflateParams") View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertLayout);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tryBtn = (TextView) alertLayout.findViewById(R.id.try_btn);
        cancelBtn = (TextView) alertLayout.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) alertLayout.findViewById(R.id.alert_title);
        alertDesc = (TextView) alertLayout.findViewById(R.id.alert_desc);
        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable())
                {
                    alertDialog.dismiss();
                    showSavingDialog();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Registers the three result launchers; it must run in onCreate, before the activity starts,
     * as registerForActivityResult requires.
     */
    public void registerLaunchers() {
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK continues; a cancelled capture changes nothing. The photo was
                // written to cameraUri, so the result intent is not used.
                if (result.getResultCode() == RESULT_OK) {
                    result.getData();
                    cropUri = null;
                    startCrop(cameraUri);
                }
            }
        });

        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    cropUri = null;
                    // The picked image's URI comes from the result intent's data.
                    Uri sourceUri = data.getData();
                    startCrop(sourceUri);
                }
            }
        });

        // GetContent delivers null when nothing is picked. That case also ends in the failure
        // toast in handlePickedImage.
        mediaPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::handlePickedImage
        );

    }

}
