/*
 * Shows a paged, scrolling list of entries read from LifestyleDatabase, starting at page 0 and
 * appending the next page each time the adapter asks for more. onCreateView reads the "creation"
 * and "mealId" arguments, opens the database and calls setupList, which builds a fresh list,
 * layout manager and adapter and loads the first page through loadItems. The static canLoadMore
 * flag is shared by every instance of the class and keeps a second page request from starting
 * while one is pending.
 */
package app.food;

import android.app.Activity;
import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.MealOverviewAdapter;
import app.database.LifestyleDatabase;
import listener.LoadMoreListener;

public class MealOverviewFragment extends Fragment {

    private View rootView;

    private Activity activity;

    private Display display;

    private RecyclerView recyclerView;

    private RelativeLayout emptyLayout;

    private Typeface mediumFont;

    private Typeface boldFont;

    private TextView aboutTitle, aboutDescription;

    /**
     * Zero-based page index passed to getRecipes; setupList resets it and each accepted load-more
     * request increases it by one.
     */
    private int page = 0;

    private RecyclerView.LayoutManager layoutManager;

    private MealOverviewAdapter adapter;

    public static Boolean canLoadMore = true;

    /**
     * The same list object is handed to the adapter in setupList and loadItems appends to it in
     * place, so replacing it also needs a new adapter.
     */
    private List<MealOverviewItem> items = new ArrayList<>();

    private List<MealOverviewItem> newItems = new ArrayList<>();

    private LifestyleDatabase dataSource;

    private int creationType = 0;

    private int mealId = 0;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Stays true until some page has returned rows; before setupList runs it checks the initial
     * empty list.
     */
    public boolean hasNoItems() {
        if (items.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    // load all items of the current page
    public void loadItems() {
        newItems = new ArrayList<>();
        newItems = dataSource.getRecipes(page);
        items.addAll(newItems);
        // An empty page leaves canLoadMore false as onLoadMore set it, so paging stops until
        // setupList resets it.
        if (!newItems.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoadTrigger();
            int count = newItems.size();
            // The new rows sit at the tail: with 10 old and 5 new items the size is 15, so the
            // insert starts at 15 - 5 = 10 and covers 5 rows.
            adapter.notifyItemRangeInserted(items.size() - count, count);
        }
        // Visibility is recomputed on every load, so the empty placeholder shows only while no
        // page has produced any rows.
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void setupList() {
        // setupList can run again through MyFoodFragment.refreshOverview, so it starts over from
        // an empty list at page 0 instead of adding to old rows.
        items =new ArrayList<>();
        page = 0;
        canLoadMore = true;
        layoutManager= new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        // Change animations are turned off only when the current animator supports that setting.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        // creationType and mealId must already be read from the arguments, since the adapter
        // receives them here.
        adapter = new MealOverviewAdapter(items, activity, recyclerView, true, 4, creationType, mealId);
        recyclerView.setAdapter(adapter);
        loadItems();

        adapter.setLoadMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The flag is cleared before the delayed load so repeated triggers during the
                // delay are ignored; loadItems sets it back to true only if the next page has
                // rows.
                if (canLoadMore) {
                    canLoadMore = false;
                    // Load more results
                    page++;
                    // The no-argument Handler posts to the calling thread's Looper, so the load
                    // runs on that thread about 100 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadItems();
                            adapter.resetLoadTrigger();
                        }
                    },100); // time in milliseconds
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
        rootView = inflater.inflate(R.layout.myfood4_page, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();


        aboutTitle = rootView.findViewById(R.id.meal_about);
        aboutDescription = rootView.findViewById(R.id.meal_about_desc);

        recyclerView = rootView.findViewById(R.id.food_recycler);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        mediumFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.medium);
        boldFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.bold);

        aboutTitle.setTypeface(boldFont);
        aboutDescription.setTypeface(mediumFont);

        // Both default to 0 when no arguments were set or a key is missing.
        creationType = 0;
        mealId = 0;

        Bundle args = getArguments();
        if (args!= null) {
            creationType = args.getInt("creation", 0);
            mealId = args.getInt("mealId", 0);
        }

        // get data source connection
        dataSource = new LifestyleDatabase(activity);

        // Must come after dataSource is created, because setupList loads the first page at once.
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
