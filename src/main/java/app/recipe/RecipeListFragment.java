/*
 * Shows the user's recipes as a list split into alphabetic sections and loaded in pages.
 * onCreateView binds the views and calls setupRecipeList, which resets the paging state, gives the
 * adapter the items list and loads page 0. Later pages come from the adapter's load-more callback:
 * it advances pageIndex and, after 100 ms, calls loadRecipes to fetch the next page, add letter
 * headers and append the result. The adapter keeps the list it was given, so loadRecipes must
 * append to that same list rather than replace it. The floating button opens the recipe creator,
 * which is limited to VIP users once recipes exist.
 */
package app.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.MealOverviewSectionAdapter;
import app.database.LifestyleDatabase;
import app.database.PremiumPrompt;
import app.database.UserSession;
import listener.LoadMoreListener;

import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.l4digital.fastscroll.FastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecipeListFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private Display display;
    private FloatingActionButton createRecipeButton;
    private TextView mealAboutView;
    private TextView mealAboutDescView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MealOverviewSectionAdapter adapter;
    private LifestyleDatabase mealRepository;
    private FastScroller fastScroller;
    private Typeface mediumTypeface, boldTypeface;
    private RelativeLayout emptyLayout;
    /**
     * Page number passed to getRecipes; it starts at 0 and goes up by one for each load-more.
     */
    private int pageIndex = 0;
    private List<MealOverviewItem> items = new ArrayList<>();
    private List<MealOverviewItem> fetchedItems = new ArrayList<>();
    private List<MealOverviewItem> groupedItems = new ArrayList<>();
    /**
     * Kept across pages, so a page that continues the previous page's letter does not add a second
     * header for it.
     */
    private String lastSectionLetter = "";
    private PremiumPrompt promptHelper = new PremiumPrompt();
    private UserSession userSession = new UserSession();
    private boolean canCreateRecipe = false;
    /**
     * Static, so every instance shares it. It is cleared while a page is pending and set again
     * only when a page returns rows; an empty page therefore leaves it false and stops further
     * loading.
     */
    public static Boolean canLoadMore = true;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onCreateView, setupRecipeList and the click handler all assume the
        // fragment is attached.
        this.activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void updateEmptyState() {
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
            fastScroller.setEnabled(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends page pageIndex with its headers to items. The adapter is told about the inserted
     * range only when the page has rows. Example: items holds 10, and the page has 5 recipes under
     * two new letters, so groupedItems is 7, items becomes 17 and positions 10 to 16 are reported
     * as inserted.
     */
    public void loadRecipes() {
        fetchedItems = new ArrayList<>();
        fetchedItems = mealRepository.getRecipes(pageIndex);
        groupIntoSections();
        items.addAll(groupedItems);

        if (!fetchedItems.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoadTrigger();
            int fetchedItemCount = groupedItems.size();
            adapter.notifyItemRangeInserted(items.size() - fetchedItemCount, fetchedItemCount);
        }

        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Example: names "apple", "Avocado", "bread" with lastSectionLetter "" give [A, apple,
     * Avocado, B, bread]. A header is a MealOverviewItem with id "-1", the letter as its name and
     * zero values. The first character is used directly, so every food name must be non-empty.
     */
    public void groupIntoSections() {
        groupedItems = new ArrayList<>();
        if (!fetchedItems.isEmpty()) {

            for (int i = 0; i < fetchedItems.size(); i++) {

                MealOverviewItem item = fetchedItems.get(i);

                String currentChar = "" + item.getFoodName().charAt(0);
                // Locale.US keeps the upper-casing the same whatever the device locale is.
                String currentSectionLetter = currentChar.toUpperCase(Locale.US);

                if (!lastSectionLetter.equals(currentSectionLetter)) {
                    // Create header section
                    MealOverviewItem sectionItem = new MealOverviewItem(
                            "-1",
                            currentSectionLetter,
                            "",
                            0.0F,
                            0,
                            0.0,
                            ""
                    );
                    groupedItems.add(sectionItem);
                    lastSectionLetter = currentSectionLetter;
                }
                groupedItems.add(item);
            }
        }
    }

    /**
     * Must run after the views are bound in onCreateView; it clears the letter, items, page and
     * flag before the first load.
     */
    public void setupRecipeList() {
        lastSectionLetter = "";
        items = new ArrayList<>();
        pageIndex = 0;
        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager((WrapContentLinearLayoutManager) layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops a changed row from cross-fading when the adapter
        // updates it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The adapter holds this items list; later pages reach the screen only by being appended
        // to it.
        adapter = new MealOverviewSectionAdapter(items, activity, recyclerView, false, 3);
        recyclerView.setAdapter(adapter);

        loadRecipes();

        // The fast scroller is attached, with the adapter as its section indexer, only when the
        // first page has rows.
        if (items.isEmpty()) {
            fastScroller.setVisibility(View.GONE);
            fastScroller.setEnabled(false);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
            fastScroller.setSectionIndexer(adapter);
            fastScroller.attachRecyclerView(recyclerView);
            fastScroller.setEnabled(true);
        }

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Makes only one page load pending at a time; loadRecipes sets the flag again only
                // if that page returns rows.
                if (canLoadMore) {

                    canLoadMore = false;
                    pageIndex++;
                    // The Handler is bound to the looper of the calling thread, so the delayed
                    // loadRecipes runs on the thread that got the callback.
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecipes();
                            adapter.resetLoadTrigger();
                        }

                    }, 100);
                }
            }
        });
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

        rootView = inflater.inflate(R.layout.created_recipe_page, container, false);

        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager wm = activity.getWindowManager();
        display = wm.getDefaultDisplay();

        mealAboutView = (TextView) rootView.findViewById(R.id.meal_about);
        mealAboutDescView = (TextView) rootView.findViewById(R.id.meal_about_desc);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.food_recycler);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        createRecipeButton = (FloatingActionButton) rootView.findViewById(R.id.create_recipe);
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroll);

        mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

        mealAboutView.setTypeface(boldTypeface);
        mealAboutDescView.setTypeface(mediumTypeface);

        mealRepository = new LifestyleDatabase(activity);
        canCreateRecipe = userSession.isVip();
        setupRecipeList();

        createRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recipes the creator opens for anyone; once recipes exist, non-VIP users
                // get premium prompt 3 instead.
                if (!items.isEmpty()) {
                    if (!canCreateRecipe) {
                        promptHelper.show(activity, display, 3);
                    } else {
                        Intent intent = new Intent(activity, CreateRecipeActivity.class);
                        intent.putExtra("enterType", 1);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, CreateRecipeActivity.class);
                    intent.putExtra("enterType", 1);
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
