/*
 * Shows the stored exercises as an alphabetical list split into letter sections, loaded one
 * database page at a time, with a fast scroller, an empty-state layout and a create button.
 * onCreateView binds the views, opens LifestyleDatabase, reads the VIP flag and calls
 * setupRecyclerView. setupRecyclerView resets paging, attaches the adapter, loads page 0 and
 * registers the load-more listener. Each loadNextPage fetches a page, lets groupByLetter add
 * header rows, and appends the result to items, the list handed to the adapter. page, lastLetter
 * and the static canLoadMore carry state from one load to the next.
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

import app.adapter.ExerciseOverviewAdapter3;
import app.database.LifestyleDatabase;
import app.database.PremiumPrompt;
import app.database.UserSession;

import com.syrarex.lifestyle.Model.ExerciseOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateExerciseActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.l4digital.fastscroll.FastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.LoadMoreListener;

public class ExerciseOverviewFragment extends Fragment {
    private View rootView;
    private Display display;
    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ExerciseOverviewAdapter3 adapter;
    private Typeface mediumTypeface, boldTypeface;
    private TextView aboutView, descriptionView;
    private FastScroller fastScroller;

    private FloatingActionButton createButton;
    private int page = 0;

    private LifestyleDatabase dataSource;
    /**
     * Static, so every instance of this fragment class shares one flag. The listener clears it
     * before queuing a load, and loadNextPage sets it back only when the fetched page had rows. An
     * empty page therefore stops further loading until setupRecyclerView runs again.
     */
    public static Boolean canLoadMore = true;
    private RelativeLayout emptyLayout;
    private List<ExerciseOverviewItem> items = new ArrayList<>();
    private List<ExerciseOverviewItem> newItems = new ArrayList<>();
    private List<ExerciseOverviewItem> groupedItems = new ArrayList<>();
    /**
     * Upper-cased initial of the last row grouped so far. It is kept across pages so a letter that
     * spans two pages gets only one header, and it must be cleared together with items, as
     * setupRecyclerView does.
     */
    private String lastLetter = "";
    private PremiumPrompt dialog = new PremiumPrompt();
    private UserSession prefs = new UserSession();
    private boolean canCreate = false;
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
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

    public void loadNextPage() {
        newItems = new ArrayList<>();
        newItems = dataSource.getExerciseOverview(page);
        // Must run after the fetch and before the append, because it reads newItems and lastLetter
        // and fills groupedItems.
        groupByLetter();
        items.addAll(groupedItems);
        if (!newItems.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoadingMore();
            // Example: with 10 rows shown and lastLetter A, a page of apple, Arm, bench groups
            // into apple, Arm, B, bench. items grows to 14, so 14 minus 4 notifies 4 inserts
            // starting at position 10.
            int curSize = items.size();
            int totalItems = groupedItems.size();
            adapter.notifyItemRangeInserted(curSize - totalItems, totalItems);
        }
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void groupByLetter() {
        groupedItems = new ArrayList<>();
        if (!newItems.isEmpty()) {
            for (int i = 0; i < newItems.size(); i++) {
                ExerciseOverviewItem gpItem = newItems.get(i);
                // The section key is the first character upper-cased with Locale.US, so apple and
                // Arm fall under the same A header.
                String currentLetter = "" + gpItem.getExerciseName().charAt(0);
                currentLetter = currentLetter.toUpperCase(Locale.US);
                // A header item with id "-1" starts each new initial letter
                if (!lastLetter.equals(currentLetter)) {
                    ExerciseOverviewItem newGpItem = new ExerciseOverviewItem("-1", currentLetter, 0.0f, 0);
                    groupedItems.add(newGpItem);
                    lastLetter = currentLetter;
                }
                groupedItems.add(gpItem);
            }
        }
    }

    /**
     * Paging state is reset before anything else because loadNextPage relies on page, lastLetter
     * and a fresh items list. The adapter must also exist before loadNextPage notifies it.
     */
    public void setupRecyclerView() {
        lastLetter = "";
        items = new ArrayList<>();
        page = 0;
        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        adapter = new ExerciseOverviewAdapter3(items, activity, recyclerView);
        recyclerView.setAdapter(adapter);

        loadNextPage();

        // Fast-scroller visibility is decided once, from the first page only, and the adapter
        // serves as its section indexer.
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
                if (canLoadMore) {
                    // Clearing the flag before posting means repeated callbacks during the delay
                    // neither queue duplicate loads nor skip pages.
                    canLoadMore = false;
                    page++;
                    // A Handler built without a Looper posts to the calling thread's looper, so
                    // the load runs about 100 ms later, outside the adapter's callback.
                    // resetLoadingMore runs afterwards whether or not the page had rows.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                            adapter.resetLoadingMore();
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
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.created_exercise_page, container, false);
        // Adjust-pan is set on the host activity's window, so it applies to that whole activity.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();
        aboutView = rootView.findViewById(R.id.meal_about);
        descriptionView = rootView.findViewById(R.id.meal_about_desc);
        recyclerView = rootView.findViewById(R.id.exercise_recycler);
        fastScroller = rootView.findViewById(R.id.fastscroll);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        createButton = rootView.findViewById(R.id.create_exercise);
        mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);
        aboutView.setTypeface(boldTypeface);
        descriptionView.setTypeface(mediumTypeface);
        dataSource = new LifestyleDatabase(activity);
        canCreate = prefs.isVip();
        // Must follow the view lookups and dataSource creation above, since it uses all of them.
        setupRecyclerView();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows the button always opens the creator. Once rows exist, users without
                // the VIP flag get the premium prompt with code 4 instead.
                if (!items.isEmpty()) {
                    if (!canCreate) {
                        dialog.show(activity, display, 4);
                    } else {
                        Intent intent = new Intent(activity, CreateExerciseActivity.class);
                        intent.putExtra("enterType", 1);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, CreateExerciseActivity.class);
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
