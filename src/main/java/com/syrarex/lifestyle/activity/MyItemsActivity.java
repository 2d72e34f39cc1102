/*
 * Hosts four list fragments as tabs in a ViewPager: food, meal, recipe and exercise. On a fresh
 * start it creates the fragments. After recreation it takes them back from the FragmentManager
 * using the same string keys that onSaveInstanceState writes. Other code can set the static
 * pendingRefreshTab to 0 or more, and the next onResume then rebuilds every fragment's list and
 * clears the flag. onCreate sets it to -1 so that a stale request from an earlier instance is
 * ignored.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.recipe.ExerciseOverviewFragment;
import app.recipe.FoodOverviewFragment;
import app.recipe.MealOverviewFragment;
import app.recipe.RecipeListFragment;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.syrarex.lifestyle.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class MyItemsActivity extends AppCompatActivity {

    private TextView mealText;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private FoodOverviewFragment foodListFragment;
    private ExerciseOverviewFragment exerciseListFragment;
    private RecipeListFragment recipeListFragment;
    private MealOverviewFragment mealListFragment;
    private int currentTab = 0;
    private ImageView backBtn;

    private Typeface lightFont, boldFont, mediumFont;
    // A value of 0 or more makes onResume reload every list.
    public static int pendingRefreshTab;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * These delegate to the fragment's updateEmptyState and need setupViewPager to have assigned
     * the fragment fields first.
     */
    public void refreshExerciseItems() {
        exerciseListFragment.updateEmptyState();
    }

    public void refreshFoodItems() {
        foodListFragment.updateEmptyState();
    }

    public void refreshMealItems() {
        mealListFragment.updateEmptyState();
    }

    public void refreshRecipeItems() {
        recipeListFragment.updateEmptyState();
    }

    public void setupViewPager(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored fragments are looked up under the keys that onSaveInstanceState writes, so
            // the key strings must stay the same in both places.
            foodListFragment = (FoodOverviewFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.created1));
            mealListFragment = (MealOverviewFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.created2));
            recipeListFragment = (RecipeListFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.created3));
            exerciseListFragment = (ExerciseOverviewFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.created4));

        } else {
            foodListFragment = new FoodOverviewFragment();
            mealListFragment = new MealOverviewFragment();
            recipeListFragment = new RecipeListFragment();
            exerciseListFragment = new ExerciseOverviewFragment();
        }
        // Tab order follows the addFragment calls. Position 3 is exerciseListFragment, which
        // onPageSelected colours orange.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(foodListFragment, getString(R.string.created1));
        adapter.addFragment(mealListFragment, getString(R.string.created2));
        adapter.addFragment(recipeListFragment, getString(R.string.created3));
        adapter.addFragment(exerciseListFragment, getString(R.string.created4));
        viewPager.setAdapter(adapter);
        // A limit of 4 is more than the three other pages, so no page is destroyed when out of
        // view. The fragment references then stay usable for the refresh calls.
        viewPager.setOffscreenPageLimit(4);
        // setupWithViewPager creates one tab per adapter page, titled by the strings passed to
        // addFragment. styleTabs has to run after this so the tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);

        // The listener is added after setCurrentItem, so the app bar keeps its layout colour until
        // the first page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 3) {
                    appBarLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    appBarLayout.setBackgroundColor(getResources().getColor(R.color.meal));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        styleTabs();
    }

    public void styleTabs() {
        // Each tab gets its own inflated TextView as a custom view, with medium font, white text
        // and centre gravity. The cast assumes the custom_tab3 layout's root is a TextView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab3, null);
            tabTextView.setTypeface(ResourcesCompat.getFont(this, R.font.medium));
            tabTextView.setTextColor(getResources().getColor(R.color.white));
            tabTextView.setGravity(Gravity.CENTER);
            tabLayout.getTabAt(i).setCustomView(tabTextView);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myitems);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mealText = findViewById(R.id.meal_txt);
        backBtn = findViewById(R.id.back_btn);
        appBarLayout = findViewById(R.id.appbar_layout);
        tabLayout = findViewById(R.id.tabLayout_id);
        viewPager = findViewById(R.id.tabs_viewPager_id);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        mealText.setTypeface(boldFont);
        currentTab = 0;
        // -1 clears any request left in the static field by an earlier instance, so the first
        // onResume does not reload.
        pendingRefreshTab = -1;
        setupViewPager(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The reload runs before super.onResume, and each fragment is null-checked. The recipe
        // fragment rebuilds through setupRecipeList, the other three through setupRecyclerView.
        if (pendingRefreshTab >= 0) {
            if (foodListFragment != null) foodListFragment.setupRecyclerView();
            if (mealListFragment != null) mealListFragment.setupRecyclerView();
            if (recipeListFragment != null) recipeListFragment.setupRecipeList();
            if (exerciseListFragment != null) exerciseListFragment.setupRecyclerView();
        }
        // The flag is reset each time, so one request triggers exactly one reload.
        pendingRefreshTab = -1;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in setupViewPager, so the same four fragment instances come
        // back after recreation.
        getSupportFragmentManager().putFragment(outState, getString(R.string.created1), foodListFragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.created2), mealListFragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.created3), recipeListFragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.created4), exerciseListFragment);
    }
}
