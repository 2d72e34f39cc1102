/*
 * Builds the tabbed screen of saved food items: a ViewPager with two child fragments, or four when
 * the "creation" argument is 0, plus buttons that open the create activities and the quick calorie
 * screen. onCreateView reads the arguments and premium status, then setupPages creates or restores
 * the child fragments, passes them the same arguments and wires the tabs. The child instances are
 * saved in onSaveInstanceState and looked up again in setupPages under the same string-resource
 * keys, so those two methods must stay in step. The create buttons check the item count of a child
 * fragment and show a premium prompt instead of opening the activity when a non-premium user
 * already has items.
 */
package app.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddQuickActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.CreateMealActivity;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.MyItemsActivity;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabPagerAdapter;
import app.database.PremiumPrompt;
import app.database.UserSession;

public class MyFoodFragment extends Fragment {

    private View rootView;

    private Activity activity;

    private Display display;

    /**
     * Index of the page to show; reset to 0 in each onCreateView and changed by selectPage.
     */
    private int currentPage = 0;

    /**
     * 0 is the normal mode with four tabs; any other value from the arguments limits the pager to
     * the first two tabs.
     */
    private int creationType = 0;

    private int mealId  =0;

    private Typeface mediumFont;

    private Typeface lightFont;

    private TextView createFoodText;

    private TextView createRecipesText;

    private TextView createMealText;

    private TextView addCalorieText;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private LinearLayout myLayout;

    /**
     * These initial instances are replaced in setupPages, either with new ones or with the ones
     * restored from saved state.
     */
    private MyFood1Fragment favoritesFragment = new MyFood1Fragment();

    private MyFood2Fragment mealsFragment = new MyFood2Fragment();

    private MyFood3Fragment foodFragment = new MyFood3Fragment();

    private MealOverviewFragment overviewFragment = new MealOverviewFragment();

    private TabPagerAdapter pagerAdapter;

    private RelativeLayout createFoodLayout, createMealLayout, createRecipeLayout, addCalorieLayout;

    /**
     * show is given the activity, the display and a per-button code of 1, 2 or 3.
     */
    private PremiumPrompt premiumPrompt = new PremiumPrompt();

    private UserSession userStatus = new UserSession();

    /**
     * Read once in onCreateView, so a change in status is not seen until the view is created
     * again.
     */
    private boolean isPremium = false;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys must match those used by getFragment in setupPages; the last two are saved only
        // in normal mode because only then are those fragments added to the pager.
        getChildFragmentManager().putFragment(outState, getString(R.string.myfood1), favoritesFragment);
        getChildFragmentManager().putFragment(outState, getString(R.string.myfood2), mealsFragment);
        if (creationType == 0) {
            getChildFragmentManager().putFragment(outState, getString(R.string.myfood3), foodFragment);
            getChildFragmentManager().putFragment(outState, getString(R.string.myfood4), overviewFragment);
        }
    }

    // select the current page
    public void selectPage(int page) {
        // Also updates currentPage so the same page is shown if setupPages runs again within this
        // view.
        currentPage = page;
        viewPager.setCurrentItem(page);
    }

    public void setupPages(Bundle savedInstanceState) {
        // On recreation the fragment manager already holds the old child instances, so they are
        // fetched under their keys instead of creating duplicates.
        if (savedInstanceState != null) {
            favoritesFragment = (MyFood1Fragment)getChildFragmentManager().getFragment(savedInstanceState, getString(R.string.myfood1));
            mealsFragment = (MyFood2Fragment)getChildFragmentManager().getFragment(savedInstanceState, getString(R.string.myfood2));
        } else {
            favoritesFragment = new MyFood1Fragment();
            mealsFragment = new MyFood2Fragment();
        }

        // Each child gets the same "creation" and "mealId" values this fragment received.
        Bundle args = new Bundle();
        args.putInt("creation", creationType);
        args.putInt("mealId", mealId);
        favoritesFragment.setArguments(args);
        mealsFragment.setArguments(args);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Tab order follows the order of addFragment calls, which the getTabAt indexes below rely
        // on.
        pagerAdapter.addFragment(favoritesFragment, getString(R.string.myfood1));
        pagerAdapter.addFragment(mealsFragment, getString(R.string.myfood2));

        if (creationType == 0) {
            if (savedInstanceState != null) {
                foodFragment = (MyFood3Fragment)getChildFragmentManager().getFragment(savedInstanceState, getString(R.string.myfood3));
                overviewFragment = (MealOverviewFragment)getChildFragmentManager().getFragment(savedInstanceState, getString(R.string.myfood4));
            } else {
                foodFragment = new MyFood3Fragment();
                overviewFragment = new MealOverviewFragment();
            }

            foodFragment.setArguments(args);
            overviewFragment.setArguments(args);

            pagerAdapter.addFragment(foodFragment, getString(R.string.myfood3));
            pagerAdapter.addFragment(overviewFragment, getString(R.string.myfood4));
        }
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the number of pages, 4 in normal mode and 2 otherwise, so
        // every page is kept around while the pager is shown.
        if (creationType == 0) {
            viewPager.setOffscreenPageLimit(4);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Shows currentPage, which onCreateView has set to 0 just before this method runs.
        viewPager.setCurrentItem(currentPage);

        // tab icons
        tabLayout.getTabAt(0).setIcon(R.drawable.menu_favorite_black).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
        tabLayout.getTabAt(1).setIcon(R.drawable.menu_meal_black).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
        // Tabs 2 and 3 exist only when four fragments were added in normal mode.
        if (creationType == 0) {
            tabLayout.getTabAt(2).setIcon(R.drawable.meal_black).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
            tabLayout.getTabAt(3).setIcon(R.drawable.menu_recipe_black).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
        }

        // Tab 0 is tinted directly because the listener below is attached only afterwards, and tab
        // 0 is the page shown at this point.
        final TabLayout.Tab tab = tabLayout.getTabAt(0);

        // tint the first tab's icon with the meal color
        if (tab != null) {
            tab.getIcon().setColorFilter(activity.getResources().getColor(R.color.meal), PorterDuff.Mode.SRC_IN);
        }

        // Selected tabs take the meal color and deselected ones go back to black; reselecting
        // leaves the tint unchanged.
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        tab.getIcon().setColorFilter(activity.getResources().getColor(R.color.meal), PorterDuff.Mode.SRC_IN);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        tab.getIcon().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                    }
                });
    }

    public void refreshFavorites() {
        if (favoritesFragment != null) {
            favoritesFragment.resetList();
        }
    }

    public void refreshMeals() {
        if (mealsFragment != null) {
            mealsFragment.resetList();
        }
    }

    /**
     * In a creation mode (creationType > 0) foodFragment and overviewFragment are never added to
     * the pager and have no views, so they are refreshed only when added.
     */
    public void refreshFood() {
        if (foodFragment != null && foodFragment.isAdded()) {
            foodFragment.resetList();
        }
    }

    /**
     * setupList rebuilds the adapter and reloads from page 0, so the overview list is replaced
     * rather than added to.
     */
    public void refreshOverview() {
        if (overviewFragment != null && overviewFragment.isAdded()) {
            overviewFragment.setupList();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.food_page_my, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The display is kept only to be passed to premiumPrompt.show.
        display = activity.getWindowManager().getDefaultDisplay();

        createFoodText = rootView.findViewById(R.id.create_food);
        createRecipesText = rootView.findViewById(R.id.create_recipes);
        createMealText = rootView.findViewById(R.id.create_meal);
        addCalorieText = rootView.findViewById(R.id.add_colorie);

        tabLayout = rootView.findViewById(R.id.tabLayout_id);
        viewPager = rootView.findViewById(R.id.tabs_viewPager_id);

        createFoodLayout = rootView.findViewById(R.id.create_food_layout);
        createMealLayout = rootView.findViewById(R.id.create_meal_layout);
        createRecipeLayout = rootView.findViewById(R.id.create_recipe_layout);
        addCalorieLayout = rootView.findViewById(R.id.add_calorie_layout);

        myLayout = rootView.findViewById(R.id.my_layout);

        mediumFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.medium);
        lightFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.light);

        createFoodText.setTypeface(mediumFont);
        createRecipesText.setTypeface(mediumFont);
        createMealText.setTypeface(mediumFont);
        addCalorieText.setTypeface(mediumFont);

        // Defaults of 0 mean normal mode with no meal when arguments are missing.
        creationType = 0;
        mealId = 0;

        Bundle args = getArguments();
        if (args!= null) {
            creationType = args.getInt("creation", 0);
            mealId = args.getInt("mealId", 0);
        }

        // check if premium
        isPremium = userStatus.isVip();

        // The row for the user's own items is hidden in any creation mode.
        if (creationType > 0) {
            myLayout.setVisibility(View.GONE);
        } else {
            myLayout.setVisibility(View.VISIBLE);
        }
        // The row opens the user's own foods, meals, recipes and exercises.
        myLayout.setOnClickListener(view -> startActivity(new Intent(activity, MyItemsActivity.class)));

        currentPage = 0;
        // creationType must be set before this call, since it decides how many pages and tabs are
        // built.
        setupPages(savedInstanceState);

        createFoodLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // free accounts are prompted once items exist
                if (!mealsFragment.hasNoItems()) {
                    // This button is gated on mealsFragment's items; premium users, or anyone
                    // while that list is empty, go straight to CreateFoodActivity with enterType
                    // 2.
                    if (!isPremium) {
                        premiumPrompt.show(activity, display, 1);
                    } else {
                        Intent createFood = new Intent(activity, CreateFoodActivity.class);
                        createFood.putExtra("enterType", 2);
                        startActivity(createFood);
                    }
                } else {
                    Intent createFood = new Intent(activity, CreateFoodActivity.class);
                    createFood.putExtra("enterType", 2);
                    startActivity(createFood);
                }
            }
        });

        createMealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // free accounts are prompted once items exist
                if (!foodFragment.hasNoItems()) {
                    // This button is gated on foodFragment's items and passes code 2 to the
                    // prompt.
                    if (!isPremium) {
                        premiumPrompt.show(activity, display, 2);
                    } else {
                        Intent createmeal = new Intent(activity, CreateMealActivity.class);
                        createmeal.putExtra("enterType", 2);
                        startActivity(createmeal);
                    }
                } else {
                    Intent createmeal = new Intent(activity, CreateMealActivity.class);
                    createmeal.putExtra("enterType", 2);
                    startActivity(createmeal);
                }
            }
        });

        createRecipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // free accounts are prompted once items exist
                if (!overviewFragment.hasNoItems()) {
                    // Gated on overviewFragment's list; in creation mode that fragment is never
                    // set up, so its list stays empty and the activity always opens.
                    if (!isPremium) {
                        premiumPrompt.show(activity, display, 3);
                    } else {
                        Intent createRecipe = new Intent(activity, CreateRecipeActivity.class);
                        createRecipe.putExtra("enterType", 2);
                        startActivity(createRecipe);
                    }
                } else {
                    Intent createRecipe = new Intent(activity, CreateRecipeActivity.class);
                    createRecipe.putExtra("enterType", 2);
                    startActivity(createRecipe);
                }
            }
        });

        addCalorieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent acc = new Intent(activity, AddQuickActivity.class);
                // Only the quick-add screen receives mealId; the create screens get only
                // enterType.
                acc.putExtra("mealId", mealId);
                startActivity(acc);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
