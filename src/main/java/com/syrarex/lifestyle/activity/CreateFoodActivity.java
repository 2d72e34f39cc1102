/*
 * Runs a three-step wizard that creates a new custom food or edits an existing one, using
 * basic-info, serving and nutrition fragments held in a pager the user cannot swipe. The floating
 * button checks the current page's input before moving forward, and on the last page it saves the
 * food and closes the activity. The back arrow and the system back key both step backward one
 * page. The food being built is kept in the public static currentFood field. saveFood first calls
 * each fragment's save method and then writes that record to LifestyleDatabase. Edit mode needs an
 * "edit" extra of 1 and a non-empty "foodId" extra. In that mode the stored food is loaded, the
 * pages are refreshed after a short delay, and deleting the food becomes possible.
 */
package com.syrarex.lifestyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapter.TabPagerAdapter;
import app.createfood.FoodBasicInfoFragment;
import app.createfood.FoodNutritionFragment;
import app.createfood.FoodServingFragment;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import database.SlidePageTransformer;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.classes.NonSwipeableViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CreateFoodActivity extends AppCompatActivity {
    private Typeface boldFont, mediumFont, lightFont;
    private android.widget.TextView nameText, mealOverviewTitle;

    /**
     * Chooses the third-page description when moving from page 1 to page 2: true shows
     * create_food_desc3 and false shows create_food_desc33. Because the field is static, its value
     * outlives any single activity instance.
     */
    public static boolean isDefaultDesc = true;
    private android.widget.ImageView backButton, deleteButton;
    private NonSwipeableViewPager viewPager;
    private FloatingActionButton createButton;

    private TabPagerAdapter pagerAdapter;

    private FoodBasicInfoFragment firstPage;
    private FoodServingFragment secondPage;
    private FoodNutritionFragment thirdPage;

    /**
     * Replaced in every onCreate, either by the database record when editing or by initEmptyFood
     * otherwise, so a food left over from an earlier session never leaks into a new one.
     */
    public static MyFood currentFood;
    /**
     * Read from the "enterType" extra and only stored here.
     */
    private int enterType = 0;

    private String foodId = "";
    /**
     * Edit mode holds only when this is 1 and foodId is non-empty. Any other combination creates a
     * new food.
     */
    private int editMode = 0;


    /**
     * Resets currentFood to a blank record whose values are passed positionally to MyFood's
     * constructor. onCreate calls this whenever the activity is not editing.
     */
    public void initEmptyFood(){
        currentFood = new MyFood("", "", "", "", 1, 0, "", 0, "", 0.0, 1, 0.0, 0.0, 0.0, 0.0,
                -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, "");
    }

    private LifestyleDatabase lifestyleDatabase;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first, and ViewPump then wraps the localized
        // result.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Hides the soft keyboard for whichever window currently holds focus. The fallback View below
     * exists only to supply a window token when nothing is focused.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.

        android.view.View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new android.view.View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The 500 ms delay on a Handler bound to the calling (main) thread gives the pager time to
     * attach the fragments before their refresh methods read currentFood into the fields.
     */
    public void refreshPagesDelayed(){
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                firstPage.refreshView();
                secondPage.restoreUnitFromFood();
                thirdPage.populateFields();
            }
        }, 500);
    }

    /**
     * The three string resources serve as keys both for restoring fragments here and for storing
     * them in onSaveInstanceState, so both places must use the same keys. Restoring after
     * recreation reuses the existing fragment instances instead of making duplicates.
     */
    public void setupPages(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();

            firstPage = (FoodBasicInfoFragment) fm.getFragment(savedInstanceState, getString(R.string.food1));
            secondPage = (FoodServingFragment) fm.getFragment(savedInstanceState, getString(R.string.food2));
            thirdPage = (FoodNutritionFragment) fm.getFragment(savedInstanceState, getString(R.string.food3));

        } else {
            // Create new fragments
            firstPage = new FoodBasicInfoFragment();
            secondPage = new FoodServingFragment();
            thirdPage = new FoodNutritionFragment();
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(firstPage, getString(R.string.food1));
        pagerAdapter.addFragment(secondPage, getString(R.string.food2));
        pagerAdapter.addFragment(thirdPage, getString(R.string.food3));

        // With three pages, a limit of 3 keeps every page alive, so entered values survive moving
        // back and forth between pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new SlidePageTransformer());
        viewPager.setCurrentItem(0, true);

        // Each click validates only the page currently shown. A failed validation leaves the page
        // and title unchanged.
        createButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();
                hideKeyboard(CreateFoodActivity.this);
                if (currentPage == 0) {
                    if (firstPage.validateInput()) {
                        viewPager.setCurrentItem(1, true);
                        mealOverviewTitle.setText(getString(R.string.create_food_desc2));
                    }
                } else if (currentPage == 1) {
                    if (secondPage.validateInput()) {
                        viewPager.setCurrentItem(2, true);
                        if (isDefaultDesc) {
                            mealOverviewTitle.setText(getString(R.string.create_food_desc3));
                        } else {
                            mealOverviewTitle.setText(getString(R.string.create_food_desc33));
                        }
                        // The check icon marks the final step. goToPreviousPage restores the
                        // forward arrow whenever the user steps back.
                        createButton.setImageDrawable(getResources().getDrawable(R.drawable.menu_check));
                    }
                } else if (currentPage == 2) {
                    if (thirdPage.validateInputs()) {
                        saveFood();
                        // Sets static fields on other activities to 1 before finishing. The empty
                        // catch blocks swallow any exception these assignments raise.
                        try {
                            MyItemsActivity.pendingRefreshTab = 1;
                        } catch (Exception ex) { }
                        try {
                            FoodActivity.refreshPosition = 1;
                        } catch (Exception ex) { }
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The three fragment saves run before persisting so currentFood holds every page's values. The
     * same edit-mode test as in onCreate decides whether the record is updated or inserted as new.
     */
    public void saveFood(){
        firstPage.saveBasicInfo();
        secondPage.saveUnitToFood();
        thirdPage.saveValues();
        if(editMode == 1 & !foodId.equals("")){
            lifestyleDatabase.updateMyFood(currentFood);
        }else{
            lifestyleDatabase.insertFood(currentFood);
        }
    }


    /**
     * The icon is reset on every call because any backward step leaves the final page. On page 0
     * the activity simply finishes.
     */
    public void goToPreviousPage() {
        int currentPage = viewPager.getCurrentItem();

        createButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_forward1));

        if (currentPage == 0) {
            finish();
        } else if (currentPage == 1) {
            viewPager.setCurrentItem(0, true);
            mealOverviewTitle.setText(getString(R.string.create_food_desc1));
        } else if (currentPage == 2) {
            viewPager.setCurrentItem(1, true);
            mealOverviewTitle.setText(getString(R.string.create_food_desc2));
        }
    }

    /**
     * This and the next two methods forward calls from outside the activity to the matching page,
     * and they assume setupPages has already created the fragments.
     */
    public void setFirstPageSelection(int selectedCat) {
        firstPage.selectCat(selectedCat);
    }

    public void setSecondPageSelection(int selectedCat) {
        secondPage.selectCat(selectedCat);
    }

    public void refreshThirdPage() {
        thirdPage.updateLabels();
    }

    @Override
    public void onBackPressed() {
        goToPreviousPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_create);
        // Portrait is locked on every API level except 26 (O), where the orientation is left
        // unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        nameText = (android.widget.TextView) findViewById(R.id.create_name_txt);
        mealOverviewTitle = (android.widget.TextView) findViewById(R.id.create_desc);
        backButton = (android.widget.ImageView) findViewById(R.id.back_btn);
        deleteButton =  (android.widget.ImageView) findViewById(R.id.delete_btn);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        createButton = (FloatingActionButton) findViewById(R.id.create_button);

        enterType = 0;
        foodId = "";
        editMode = 0;

        // getInt returns 0 for a missing key, so an intent without "edit" opens in create mode.
        // foodId stays "" unless a non-null string was supplied.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.getString("foodId") != null) {
                foodId = extras.getString("foodId");
            }

            editMode = extras.getInt("edit");
            enterType = extras.getInt("enterType");
        }

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousPage();
            }
        });

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        nameText.setTypeface(boldFont);
        mealOverviewTitle.setTypeface(lightFont);
        mealOverviewTitle.setText(getString(R.string.create_food_desc1));

        lifestyleDatabase = new LifestyleDatabase(this);
        // Must run before the branch below so the fragments exist when refreshPagesDelayed later
        // calls them.
        setupPages(savedInstanceState);

        if(editMode == 1 & !foodId.equals("")){
            deleteButton.setVisibility(View.VISIBLE);
            currentFood = lifestyleDatabase.getMyFood(foodId);
            refreshPagesDelayed();
        }else{
            initEmptyFood();
        }

        // The listener re-checks edit mode, so a click while creating a new food does nothing.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode == 1 & !foodId.equals("")){
                    lifestyleDatabase.removeFood(foodId);
                    try {
                        MyItemsActivity.pendingRefreshTab = 1;
                    } catch (Exception ex) { }
                    try {
                        FoodActivity.refreshPosition = 1;
                    } catch (Exception ex) { }
                    finish();
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, getString(R.string.food1), firstPage);
        getSupportFragmentManager().putFragment(outState, getString(R.string.food2), secondPage);
        getSupportFragmentManager().putFragment(outState, getString(R.string.food3), thirdPage);
    }
}
