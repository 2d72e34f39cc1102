/*
 * Shows recently used exercises as a paged list split into one-letter sections, with a fast
 * scroller. onCreateView binds the views, opens the database and calls setupAdapter, which resets
 * the paging state, builds the adapter and loads page 0. loadNextPage reads one page with
 * getRecentExercises, and groupItemsByLetter inserts header rows into it. The grouped rows are
 * appended to items and reported to the adapter as an inserted range. The adapter's load-more
 * callback advances the page and schedules the next load, guarded by the static canLoadMore flag.
 */
package app.exercise.ui;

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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.RecentExerciseAdapter;
import app.database.LifestyleDatabase;
import listener.LoadMoreListener;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecentExerciseFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private int page = 0;
    private List<RecentExercise> items = new ArrayList<>();
    private List<RecentExercise> rawItems = new ArrayList<>();
    private List<RecentExercise> groupedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private LifestyleDatabase exerciseDatabase;
    private RecentExerciseAdapter adapter;
    private FastScroller fastScroller;
    /**
     * Carried across pages so a page whose first row continues the previous letter does not repeat
     * that letter's header.
     */
    private String lastLetter = "";
    private RelativeLayout emptyLayout;
    private Display display;
    private Typeface boldTypeface;
    private Typeface mediumTypeface;
    private TextView aboutText;
    private TextView aboutDescText;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Shared by all instances of this class; it is cleared when a load is scheduled and restored
     * only when a page returns rows, so an empty page ends paging.
     */
    public static Boolean canLoadMore = true;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    /**
     * Appends one grouped page and notifies the inserted range; for example, 7 rows shown plus 3
     * grouped rows gives size 10 and a range starting at 7 with length 3.
     */
    public void loadNextPage() {

        rawItems = new ArrayList<>();
        rawItems = exerciseDatabase.getRecentExercises(page);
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
     * A header row uses id "-1", the upper-cased letter as its name and zeros elsewhere, and is
     * added before each row whose first letter differs from lastLetter. Sections are contiguous
     * only if rows arrive sorted by name, and names must be non-empty, since charAt(0) is read.
     */
    public void groupItemsByLetter() {

        groupedItems = new ArrayList<>();
        if (!rawItems.isEmpty()) {
            for (int i = 0; i < rawItems.size(); i++) {
                RecentExercise nextItem = rawItems.get(i);
                String nextItemLetter = "" + nextItem.getName().charAt(0);
                nextItemLetter = nextItemLetter.toUpperCase(Locale.US);

                // Insert a section header item whenever the first letter changes
                if (!lastLetter.equals(nextItemLetter)) {
                    RecentExercise categoryItem = new RecentExercise(0,
                            "-1", nextItemLetter, 0.0, 0.0, 0);
                    groupedItems.add(categoryItem);
                    lastLetter = nextItemLetter;
                }
                groupedItems.add(nextItem);
            }
        }
    }

    /**
     * Resets lastLetter, items and page, so the list reloads from page 0 into a new adapter
     * instead of appending to earlier rows.
     */
    public void setupAdapter() {
        this.lastLetter = "";
        items = new ArrayList<>();
        page = 0;
        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager((WrapContentLinearLayoutManager) layoutManager);
        // Disabling change animations keeps rebound rows from cross-fading.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        adapter = new RecentExerciseAdapter(
                items, activity, recyclerView);
        recyclerView.setAdapter(adapter);
        loadNextPage();

        // The scroller gets the adapter as its section indexer and is attached here only if page 0
        // produced rows.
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

        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Ignores repeat requests while a page is scheduled; page is advanced before the
                // delayed load reads it.
                if (canLoadMore) {
                    canLoadMore = false;
                    page++;

                    // The Handler runs the load 100 ms later on the thread whose looper it was
                    // created on.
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
     * activity is set only when the context is an Activity and is cleared again in onDetach;
     * onCreateView requires it to be set.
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
        rootView = inflater.inflate(R.layout.exercise_page_recent, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();

        recyclerView = rootView.findViewById(R.id.exercise_recycler);
        fastScroller = rootView.findViewById(R.id.fastscroll);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        aboutText = rootView.findViewById(R.id.meal_about);
        aboutDescText = rootView.findViewById(R.id.meal_about_desc);

        this.boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);
        this.mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);

        aboutText.setTypeface(boldTypeface);
        aboutDescText.setTypeface(mediumTypeface);

        // Created before setupAdapter because the first loadNextPage reads from it.
        exerciseDatabase = new LifestyleDatabase(activity);

        setupAdapter();

        return rootView;
    }

    /**
     * Detaches the fast scroller before the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        fastScroller.detachRecyclerView();
        super.onDestroyView();
    }
}
