/*
 * Shows the user's own exercises as a paged list split into one-letter sections, with a fast
 * scroller and a button that opens the exercise creation screen. onCreateView binds the views,
 * opens the database and calls setupAdapter, which resets the paging state, builds the adapter and
 * loads page 0 through loadNextPage. Each page is read from the database and passed through
 * groupItemsByLetter, which inserts one-letter header rows. The grouped rows are then appended to
 * items and reported to the adapter as an inserted range. Later pages are requested by the
 * adapter's load-more callback, gated by the static canLoadMore flag so a new request is ignored
 * while one is scheduled.
 */
package app.exercise.ui;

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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ExerciseOverviewAdapter;
import app.database.LifestyleDatabase;
import app.database.PremiumPrompt;
import app.database.UserSession;
import listener.LoadMoreListener;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.ExerciseOverviewItem;
import com.syrarex.lifestyle.activity.CreateExerciseActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.l4digital.fastscroll.FastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyExerciseFragment extends Fragment {

    private View rootView;
    private Activity activity;
    /**
     * Zero-based page index passed to getExerciseOverview; reset to 0 in setupAdapter and advanced
     * by one per accepted load-more request.
     */
    private int page = 0;
    private List<ExerciseOverviewItem> items = new ArrayList<>();
    private List<ExerciseOverviewItem> rawItems = new ArrayList<>();
    private List<ExerciseOverviewItem> groupedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private LifestyleDatabase exerciseDatabase;
    private ExerciseOverviewAdapter adapter;
    private FastScroller fastScroller;
    /**
     * Upper-cased first letter of the last row grouped so far; kept across pages so a page that
     * continues the previous page's letter gets no second header.
     */
    private String lastLetter = "";
    private FloatingActionButton createButton;
    private RelativeLayout emptyLayout;
    private Display display;
    private Typeface boldTypeface;
    private Typeface mediumTypeface;
    private TextView aboutText;
    private TextView aboutDescText;
    private RecyclerView.LayoutManager layoutManager;
    private PremiumPrompt popupHelper = new PremiumPrompt();
    private UserSession flagStore = new UserSession();
    /**
     * Read from flagStore.isVip() once per onCreateView; the create button checks it only when the
     * list already has rows.
     */
    private boolean canCreate = false;

    /**
     * Static, so the flag is shared by every instance of this fragment; it is set false when a
     * page load is scheduled and back to true only when that page brings rows, so an empty page
     * stops further paging.
     */
    public static Boolean canLoadMore = true;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * When no rows are loaded, shows the empty layout and hides and disables the scroller; the
     * non-empty branch only hides the empty layout and leaves the scroller as it was.
     */
    public void updateEmptyState(){
        if(items.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
            fastScroller.setEnabled(false);
        }
        else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public boolean isListEmpty(){
        if(items.isEmpty()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Example: with 10 rows shown and a page yielding 4 grouped rows, items grows to 14 and the
     * inserted range starts at 14 - 4 = 10 with count 4. An empty page adds nothing, sends no
     * notification and leaves canLoadMore as the caller set it.
     */
    public void loadNextPage() {

        rawItems = new ArrayList<>();
        rawItems = exerciseDatabase.getExerciseOverview(page);
        groupItemsByLetter();
        items.addAll(groupedItems);
        if (!groupedItems.isEmpty()) {
            canLoadMore = true;
            adapter.resetLoading();
            int nbNewItems = groupedItems.size();
            adapter.notifyItemRangeInserted(items.size() - nbNewItems, nbNewItems);
        }

        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a header row (id "-1", the letter as its name) before each row whose upper-cased first
     * letter differs from lastLetter. Sections are contiguous only if rows arrive sorted by first
     * letter; rows "apple", "Arm", "Back" yield A, apple, Arm, B, Back. Each name must be
     * non-empty, since charAt(0) is read.
     */
    public void groupItemsByLetter() {

        groupedItems = new ArrayList<>();
        if (!rawItems.isEmpty()) {
            for (int i = 0; i < rawItems.size(); i++) {
                ExerciseOverviewItem nextItem = rawItems.get(i);
                String nextItemLetter = "" + nextItem.getExerciseName().charAt(0);
                // Locale.US makes the upper-casing independent of the device locale, so "i" always
                // maps to "I".
                nextItemLetter = nextItemLetter.toUpperCase(Locale.US);

                // Insert a section header item whenever the first letter changes
                if (!lastLetter.equals(nextItemLetter)) {
                    ExerciseOverviewItem categoryItem = new ExerciseOverviewItem(
                            "-1", nextItemLetter, 0.0F, 0);
                    groupedItems.add(categoryItem);
                    lastLetter = nextItemLetter;
                }
                groupedItems.add(nextItem);
            }
        }
    }

    /**
     * Clears lastLetter, items and page before building a new adapter, so a later call reloads
     * from page 0 instead of appending to earlier rows.
     */
    public void setupAdapter() {
        this.lastLetter = "";
        items = new ArrayList<>();
        page = 0;
        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager((WrapContentLinearLayoutManager) layoutManager);
        // Turning off change animations stops the default animator from cross-fading rows when
        // they are rebound.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        adapter = new ExerciseOverviewAdapter(
                items, activity, recyclerView);
        recyclerView.setAdapter(adapter);
        loadNextPage();

        // The scroller gets the adapter as its section indexer and is attached only when the first
        // page returned rows; otherwise it stays hidden and disabled.
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
            fastScroller.setEnabled(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            fastScroller.setVisibility(View.VISIBLE);
            fastScroller.setSectionIndexer(adapter);
            fastScroller.attachRecyclerView(recyclerView);
            fastScroller.setEnabled(true);
        }

        // Called by the adapter when more rows are wanted; the flag check drops repeat calls while
        // a page is scheduled.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (canLoadMore) {
                    canLoadMore = false;
                    page++;

                    // Handler() binds to the looper of the calling thread, so the page is read 100
                    // ms later on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                            adapter.resetLoading();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Keeps the host only when the context is an Activity; onCreateView dereferences activity, so
     * it must be set by then.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exercise_page_my, container, false);

        // Makes the host window pan rather than resize when the soft keyboard appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();

        recyclerView = rootView.findViewById(R.id.exercise_recycler);
        fastScroller = rootView.findViewById(R.id.fastscroll);
        createButton = rootView.findViewById(R.id.create_exercise);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        aboutText = rootView.findViewById(R.id.meal_about);
        aboutDescText = rootView.findViewById(R.id.meal_about_desc);

        this.boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);
        this.mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);

        aboutText.setTypeface(boldTypeface);
        aboutDescText.setTypeface(mediumTypeface);

        // Must be created before setupAdapter, because loadNextPage reads from it.
        exerciseDatabase = new LifestyleDatabase(activity);
        canCreate = flagStore.isVip();

        setupAdapter();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the create screen opens regardless of canCreate; with rows
                // present, a false canCreate shows popupHelper instead.
                if (!items.isEmpty()) {
                    if (!canCreate) {
                        popupHelper.show(activity, display, 4);
                    } else {
                        Intent intent = new Intent(activity, CreateExerciseActivity.class);
                        intent.putExtra("enterType", 2);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, CreateExerciseActivity.class);
                    intent.putExtra("enterType", 2);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    /**
     * Detaches the scroller from the recycler view before the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        fastScroller.detachRecyclerView();
        super.onDestroyView();
    }
}
