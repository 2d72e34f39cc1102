/*
 * Hosts the food-adding screen: a search field with voice and barcode input above three tab
 * fragments. onCreate reads the creation type, meal id and date from the Intent to set the header
 * title, resets the static flags, wires the search controls and builds the tabs last. Searches run
 * through public static fields: the typed and barcode paths set searchText or barcodeTxt, jump to
 * the first tab, call reloadFoods on it and hide the keyboard. onResume acts on static flags that
 * any class can set, and it clears them after use. The tab fragments are saved and restored under
 * their tab-title keys.
 */
package com.syrarex.lifestyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.database.LocaleHelper;
import app.food.FoodPageFragment;
import app.food.FoodSearchFragment;
import app.food.MyFoodFragment;
import app.session.PermissionUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class FoodActivity extends AppCompatActivity  {

    /**
     * Static, so it outlives the instance and can be read outside this class. The typed-search and
     * barcode paths each set one of searchText and barcodeTxt and clear the other.
     */
    public static String searchText = "";
    public static String barcodeTxt = "";
    /**
     * Checked in onResume. When it is true, the first tab is reloaded and the flag is reset.
     */
    public static boolean refreshFoodTab = false;
    public static boolean micText = false;
    /**
     * When this is true at onResume, the barcode entry dialog is opened once and the flag is
     * cleared.
     */
    public static boolean barcodeDialog = false;
    /**
     * -1 means nothing to refresh. At 0 or more, onResume refreshes the list tabs; above 0, it
     * also opens that page in the saved-foods tab. It then sets the value back to -1.
     */
    public static int refreshPosition;

    // Variables
    private Typeface typefaceLight,typefaceBold,typefaceMedium;
    /**
     * At 0, the header shows the meal name chosen by mealId. 100 and 200 use fixed titles, and any
     * other value leaves the layout's text. It is also passed to each tab as the "creation"
     * argument.
     */
    private int creationType = 0;
    private int mealId=0;
    private String date="";

    private TextView mealTxt;
    private ImageView backImg,micImg,barcodeImg;
    private TextInputEditText searchEdt;
    private TextInputLayout searchLayout;

    private TabPagerAdapter tabPagerAdapter;
    /**
     * Its tab title string, food_tab1, is also its key in the saved instance state; the other two
     * tabs follow the same pattern.
     */
    private FoodSearchFragment tabRecipeSearch;
    private FoodPageFragment tabFoodDatabase;
    private MyFoodFragment tabMyFood;

    // Dialogs
    private AppCompatEditText barcodeEdt;
    /**
     * Shared by both dialogs. Opening either one overwrites these fields, so alert and the buttons
     * always refer to the most recently built dialog.
     */
    private Button yesBtn,noBtn;
    private AlertDialog alert;
    private AlertDialog.Builder builder;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab selected when setupTab runs. onResume sets it to 1 when micText is set.
     */
    private int currentTab = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Static, so any Activity can be passed. It closes the soft keyboard using the window token of
     * the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag value 0 puts no restriction on hiding, unlike HIDE_IMPLICIT_ONLY.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void refreshRecipeTab(){
        // Rebuilds the list in the food-page tab. That fragment is assigned in setupTab, so this
        // can only be used after setupTab has run.
        tabFoodDatabase.setupRecycler();
    }
    public void clearSearch1(){
        // Resets the search tab. The search-field watcher also calls this whenever the field
        // becomes empty.
        tabRecipeSearch.resetSearch();
    }

    /**
     * Builds and shows the manual barcode entry dialog. A non-empty number starts a barcode
     * search; an empty one only shows a toast.
     */
    public void barcodeDialog(){
        LayoutInflater inflaterLocation = LayoutInflater.from(this);
        View viewLocation = inflaterLocation.inflate(R.layout.alert_barcode_layout, null);

        builder = new AlertDialog.Builder(this);
        builder.setView(viewLocation);
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
        // Clearing the window background leaves only the inflated layout's own background visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = viewLocation.findViewById(R.id.alert_title);
        barcodeEdt = viewLocation.findViewById(R.id.barcode_txt);
        yesBtn = viewLocation.findViewById(R.id.search_btn);
        noBtn = viewLocation.findViewById(R.id.cancel_btn);

        title.setTypeface(typefaceMedium);
        barcodeEdt.setTypeface(typefaceMedium);
        // Number-only keyboard. The watcher below also checks the first character.
        barcodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);

        barcodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener detaches itself before any setText, so the change does not
                    // re-enter afterTextChanged. It is reattached on both the normal and the
                    // exception path.
                    barcodeEdt.removeTextChangedListener(this);
                    String text = barcodeEdt.getText().toString();
                    if (!text.equals("")){
                        // Input that starts with a space is wiped completely. A leading "0" is
                        // kept: UPC-A and many EAN-13 codes start with it (as in CreateFood's field).
                        if (text.startsWith(" ")){
                            barcodeEdt.setText("");
                        }
                    }
                    barcodeEdt.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    barcodeEdt.addTextChangedListener(this);
                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The barcode is stored in the static field, and the typed search is cleared,
                // before the tab is reloaded. Both values are therefore in place when the search
                // tab reloads.
                barcodeTxt = barcodeEdt.getText().toString();
                if (!barcodeTxt.equals("")){
                    searchEdt.setText("");
                    searchText = "";
                    // Switches to the first (search) tab before reloading it.
                    viewPager.setCurrentItem(0);
                    reloadTab1();
                    runSearch();
                    // The dialog closes only on a non-empty barcode. An empty one keeps it open
                    // and shows a toast.
                    alert.dismiss();
                }else {
                    Toast.makeText(FoodActivity.this, getString(R.string.enter_barcode_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    public void reloadTab1(){
        // Tab 1 is the FoodSearchFragment. Each search path calls this after setting searchText or
        // barcodeTxt.
        tabRecipeSearch.reloadFoods();
    }

    // Dialog Box
    private TextView title,description;
    private LinearLayout backLayout;

    /**
     * Explains the camera permission before asking for it. Only the grant button triggers the
     * system request, after this dialog is dismissed.
     */
    public void grantDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewLocation = inflater.inflate(R.layout.alert_permission_grant_layout, null);

        builder = new AlertDialog.Builder(this);
        builder.setView(viewLocation);
        builder.setCancelable(true);
        alert = builder.create();
        alert.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = viewLocation.findViewById(R.id.alert_title);
        description = viewLocation.findViewById(R.id.alert_desc);
        yesBtn = viewLocation.findViewById(R.id.grant_btn);
        noBtn = viewLocation.findViewById(R.id.cancel_btn);
        backLayout = viewLocation.findViewById(R.id.alert_back);

        title.setTypeface(typefaceBold);
        description.setTypeface(typefaceMedium);

        // The dialog header is tinted with the meal colour.
        backLayout.setBackgroundColor(getResources().getColor(R.color.meal));

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Dismissed before the request, so this dialog is already gone when the system
                // permission prompt appears.
                requestCameraPermission();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    public void runSearch(){
        // Only hides the keyboard. The search itself is started by reloadTab1 before each call.
        hideKeyboard(FoodActivity.this);
    }

    public void setupTab(Bundle savedInstanceState){
        // On recreation, the fragments restored by the FragmentManager are fetched by the same
        // tab-title keys that onSaveInstanceState used, instead of creating new instances.
        if (savedInstanceState!=null){
            tabRecipeSearch = (FoodSearchFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.food_tab1));
            tabFoodDatabase = (FoodPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.food_tab2));
            tabMyFood = (MyFoodFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.food_tab3));
        } else{
            tabRecipeSearch = new FoodSearchFragment();
            tabFoodDatabase = new FoodPageFragment();
            tabMyFood = new MyFoodFragment();
        }

        // Send values to the tab fragments
        Bundle bundle = new Bundle();
        bundle.putInt("mealId",mealId);
        bundle.putInt("creation",creationType);
        tabRecipeSearch.setArguments(bundle);
        tabFoodDatabase.setArguments(bundle);
        tabMyFood.setArguments(bundle);

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(tabRecipeSearch, getString(R.string.food_tab1));
        tabPagerAdapter.addFragment(tabFoodDatabase, getString(R.string.food_tab2));
        tabPagerAdapter.addFragment(tabMyFood, getString(R.string.food_tab3));
        viewPager.setAdapter(tabPagerAdapter);
        // With three pages, a limit of 3 keeps every tab's fragment retained while off screen.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates the tabs from the adapter titles, so customizeTabs must run
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);

        customizeTabs();
    }

    public void customizeTabs() {
        for (int i=0 ; i < tabLayout.getTabCount(); i++) {
            // A new TextView is inflated for each tab, so each tab owns its custom view. Font,
            // white text and centring are applied in code.
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
            tv.setTypeface(ResourcesCompat.getFont(this, R.font.medium));
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            tabLayout.getTabAt(i).setCustomView(tv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);

        // Same portrait rule as elsewhere: requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) { // Not on API level 26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mealTxt = findViewById(R.id.meal_txt);
        backImg = findViewById(R.id.back_btn);
        micImg = findViewById(R.id.mic_btn);
        barcodeImg = findViewById(R.id.barcode_btn);
        searchEdt = findViewById(R.id.search_txt);
        searchLayout = findViewById(R.id.input_search_layout);
        tabLayout = findViewById(R.id.tabLayout_id);
        viewPager = findViewById(R.id.tabs_viewPager_id);

        // Defaults are reset before reading extras, so a missing extra leaves 0, 0 and an empty
        // date.
        creationType = 0;
        mealId = 0;
        date = "";

        // Static flags live across instances, so they are cleared here to drop values left from an
        // earlier visit to this screen.
        refreshFoodTab = false;
        micText = false;
        barcodeTxt = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            creationType = extras.getInt("creation");
            mealId = extras.getInt("mealId");
            date = extras.getString("date");
        }

        // Example: creation 0 with mealId 2 gives the lunch string followed by the date in
        // brackets. A mealId outside 1 to 4 leaves only the bracketed date, with a leading space.
        if (creationType == 0){
            String mealTitle = "";
            if (mealId == 1){
                mealTitle = getString(R.string.breakfast);
            }
            else if (mealId == 2){
                mealTitle = getString(R.string.lunch);
            }
            else if (mealId == 3){
                mealTitle = getString(R.string.dinner);
            }
            else if (mealId == 4){
                mealTitle = getString(R.string.snack);
            }
            mealTxt.setText(""+mealTitle+" "+"("+date+")");
        } else if (creationType == 100){
            mealTxt.setText(getString(R.string.add_food_to_meal));
        }else if (creationType == 200){
            mealTxt.setText(getString(R.string.add_food_to_recipe));
        }

        // -1, so the first onResume performs no tab refresh.
        refreshPosition = -1;
        searchText = "";
        barcodeDialog = false;

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        micImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice search is offered only with an active network; otherwise a toast is shown.
                boolean internet = isNetworkAvailable();
                if (internet){
                    startVoiceSearch();
                }else{
                    Toast.makeText(FoodActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        barcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeScan();
            }
        });

        typefaceLight =  ResourcesCompat.getFont(FoodActivity.this, R.font.light);
        typefaceBold =  ResourcesCompat.getFont(FoodActivity.this, R.font.bold);
        typefaceMedium =  ResourcesCompat.getFont(FoodActivity.this, R.font.medium);

        mealTxt.setTypeface(typefaceBold);
        searchEdt.setTypeface(typefaceBold);

        currentTab = 0;

        searchEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    searchEdt.removeTextChangedListener(this);
                    String text = searchEdt.getText().toString();
                    if (!text.equals("")){
                        // Text starting with a space or a 0 is cleared entirely, not trimmed, so "
                        // a" and "0abc" both become empty. Because the watcher is detached at that
                        // point, clearing this way does not call clearSearch1.
                        boolean star = text.startsWith(" ");
                        boolean zero = text.startsWith("0");
                        if (star|zero){
                            searchEdt.setText("");
                        }
                    }else{
                        // A field that becomes empty resets the search tab.
                        clearSearch1();
                    }
                    // The icon tint follows the text read at the start of this call: gray when it
                    // was empty, blue1 otherwise.
                    if (text.equals("")){
                        searchLayout.setStartIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
                    }else {
                        searchLayout.setStartIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue1)));
                    }
                    searchEdt.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    searchEdt.addTextChangedListener(this);
                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action searches even when the field is empty, and returns true to
                // consume the action. Other actions return false and fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchText = searchEdt.getText().toString();
                    barcodeTxt = "";
                    viewPager.setCurrentItem(0);
                    reloadTab1();
                    runSearch();
                    return true;
                }
                return false;
            }
        });

        searchLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = searchEdt.getText().toString();
                // The start icon starts a search only when the field has text.
                if (!searchText.equals("")){
                    barcodeTxt = "";
                    viewPager.setCurrentItem(0);
                    reloadTab1();
                    runSearch();
                }
            }
        });

        searchLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires the watcher, which calls clearSearch1 for the now-empty
                // field.
                searchEdt.setText("");
                searchText = "";
                barcodeTxt = "";
                tabRecipeSearch.resetSearch();
                clearSearch1();
                runSearch();
            }
        });

        // Built last, after mealId and creationType are known, because the tab arguments are taken
        // from them.
        setupTab(savedInstanceState);
    }

    /**
     * Opens the scanner directly when camera permission is held. Otherwise the explanation dialog
     * is shown first.
     */
    public void barcodeScan() {
        boolean cameraPermission = PermissionUtils.hasCameraPermission(this);
        if (cameraPermission){
            startActivity(new Intent(this,BarcodeScannerActivity.class));
        }else{
            grantDialog();
        }
    }

    public void requestCameraPermission() {
        PermissionUtils.requestCameraPermissions(this);
    }

    public void startVoiceSearch() {
        Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition is requested in English with a fixed prompt. Request code 1234 is matched in
        // onActivityResult.
        recognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        recognize.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        try {
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // intent. The catch reports the failure with a toast instead of crashing.
            startActivityForResult(recognize,1234);
        } catch (Exception ex) {
            Toast.makeText(FoodActivity.this, getString(R.string.error_voice_recognition), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the voice request with RESULT_OK is handled, so a cancelled recognition changes
        // nothing.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            for (int i = 0; i < textMatchList.size(); i++){
                if (!textMatchList.isEmpty()){
                    // Search with the first recognized match
                    searchText = textMatchList.get(0);
                    // setText runs the search-field watcher, so a match starting with a space or 0
                    // clears the field while searchText keeps the match.
                    searchEdt.setText(searchText);
                    viewPager.setCurrentItem(0);
                    reloadTab1();
                    runSearch();
                }
            }
        }
    }

    // To Check Internet Connection
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline. Otherwise the network must report that it is
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void filterTab1(int type){
        // Forwards the chosen category to the search tab.
        tabRecipeSearch.onCategorySelected(type);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones setupTab reads on recreation, and both come from the same
        // title strings.
        getSupportFragmentManager().putFragment(outState, getString(R.string.food_tab1), tabRecipeSearch);
        getSupportFragmentManager().putFragment(outState, getString(R.string.food_tab2), tabFoodDatabase);
        getSupportFragmentManager().putFragment(outState, getString(R.string.food_tab3), tabMyFood);
    }

    @Override
    protected void onResume() {
        // Each flag below is acted on here and then reset, so each setting takes effect once.
        if (refreshFoodTab){
            viewPager.setCurrentItem(0);
            reloadTab1();
            runSearch();
            refreshFoodTab = false;
        }

        if(barcodeDialog){
            barcodeDialog();
            barcodeDialog = false;
        }

        // At 0 or above, the saved-foods tab's lists and the food-page list are refreshed.
        if (refreshPosition >= 0){
            if (tabMyFood != null) {
                tabMyFood.refreshMeals();
                tabMyFood.refreshFood();
                tabMyFood.refreshOverview();
                tabMyFood.refreshFavorites();
            }
            if (tabFoodDatabase != null){
                tabFoodDatabase.setupRecycler();
            }
        }
        // Above 0, the saved-foods tab also switches to that page. At 0, the lists refresh without
        // a page change.
        if (refreshPosition > 0){
            tabMyFood.selectPage(refreshPosition);
        }

        // micText moves the pager to the second tab and records it as the current tab.
        if ( micText ){
            currentTab = 1;
            viewPager.setCurrentItem(1);
        }
        micText = false;
        // Set back to -1, so a later resume without a new value skips the refresh.
        refreshPosition = -1;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending requests are cancelled only when the activity is actually finishing, not on a
        // plain pause.
        if (isFinishing()) {
            AppController.getInstance().cancelPendingRequests();
        }
    }
}
