/*
 * Shows the exercises the user has logged in a RecyclerView, with letter section headers (rows
 * whose exercise id is the string "-1"), exercise rows and a spinner row for each null entry. Each
 * exercise row shows its stored calories scaled by AppConstants.scale and its minutes, and tapping
 * it opens ExerciseItemActivity in edit mode. The delete handler removes the exercise from
 * LifestyleDatabase and from the list, drops its letter header through removeSectionIfEmpty if no
 * row under it is left, and then asks the host ExerciseActivity to refresh its tab. Paging works
 * as in the other adapters: a scroll listener calls the LoadMoreListener once the last row is
 * visible, and resetLoading re-arms it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import listener.LoadMoreListener;
import app.session.AppConstants;

import com.syrarex.lifestyle.Model.ExerciseOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.util.List;
import java.util.Locale;

public class ExerciseOverviewAdapter extends RecyclerView.Adapter implements FastScroller.SectionIndexer {

    /**
     * Held by reference, not copied. Section headers are entries with exercise id "-1"; null
     * entries become progress rows.
     */
    private List<ExerciseOverviewItem> exercises;
    private Activity activity;
    private RecyclerView recyclerView;

    private final int TYPE_SECTION = 2;
    private final int TYPE_EXERCISE = 1;
    private final int TYPE_PROGRESS = 0;

    private LoadMoreListener loadMoreListener;
    private boolean loading;

    private int lastVisibleItem, totalItemCount;

    private int loadMoreThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Row most recently bound or clicked; each bind and click overwrites it.
     */
    private ExerciseOverviewItem selectedItem;

    private double userWeight;
    /**
     * Also used by the delete handler to remove an exercise by its id.
     */
    private LifestyleDatabase userPrefs;

    public ExerciseOverviewAdapter(List<ExerciseOverviewItem> exercises, Activity activity, RecyclerView recyclerView) {
        this.exercises = exercises;
        this.activity = activity;
        this.recyclerView = recyclerView;

        userPrefs = new LifestyleDatabase(activity);
        userWeight = userPrefs.getLastWeight();

        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();

        // The layout manager must be attached before construction; with any other manager type no
        // load-more listener is added.
        if (mLayoutManager instanceof WrapContentLinearLayoutManager) {

            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Fires when the last row is visible: 15 items with last visible position 14
                    // gives 15 <= 15. The flag is set even without a listener and blocks further
                    // requests until resetLoading.
                    if (!loading && totalItemCount <= (lastVisibleItem + loadMoreThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }

                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Removes the letter header for exerciseName's first character when no exercise row under that
     * letter is left. The list is scanned once, the last matching header seen is remembered, and
     * the scan stops at the first matching exercise row. exerciseName must be non-empty.
     */
    public void removeSectionIfEmpty(String exerciseName) {
        String firstChar = "" + exerciseName.charAt(0);
        // Locale.US keeps the upper-casing independent of the device language.
        String firstUpperChar = firstChar.toUpperCase(Locale.US);
        int found = 0;
        int deleteIndex = -1;

        for (int i=0; i<exercises.size(); i++) {
            ExerciseOverviewItem item = exercises.get(i);
            String upperCaseExerciseName = item.getExerciseName();

            // A header matches only on the upper-case letter, since header names are compared with
            // firstUpperChar alone.
            if (upperCaseExerciseName.startsWith(firstUpperChar) & item.getExerciseId().equals("-1")) {
                deleteIndex = i;
            }
            else if ((upperCaseExerciseName.startsWith(firstChar) | upperCaseExerciseName.startsWith(firstUpperChar)) & !item.getExerciseId().equals("-1")) {
                found = 1;
                break;
            }
        }

        // Example: deleting "push ups" gives "p" and "P". A header "P" at index 5 sets deleteIndex
        // to 5; if a row "Plank" remains, found is 1 and nothing is removed, otherwise index 5 is
        // removed and the list is redrawn.
        if (found == 0 & deleteIndex != -1) {
            exercises.remove(deleteIndex);
            notifyDataSetChanged();
        }
    }

    public void resetLoading() {
        this.loading = false;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    // Provide text to the scroller widget based on the position
    @Override
    public CharSequence getSectionText(int position) {
        // A null progress entry gives an empty label; any other entry gives the first character of
        // its name.
        if (exercises.get(position) != null) {
            return String.valueOf(exercises.get(position).getExerciseName().charAt(0));
        }
        else {
            return "";
        }
    }

    // Return the size of your data set
    @Override
    public int getItemCount() {
        return exercises.size();
    }

    // Determines the appropriate ViewType according to the sections added to the adapter
    @Override
    public int getItemViewType(int position) {

        // Ids are Strings here, so the header test uses equals with "-1".
        if (exercises.get(position) != null) {
            if (exercises.get(position).getExerciseId().equals("-1")) {
                return TYPE_SECTION;
            }
            else {
                return TYPE_EXERCISE;
            }
        }
        else {
            return TYPE_PROGRESS;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            selectedItem = exercises.get(position);

            // Bind the section text into the section view (for section items)
            ((SectionViewHolder) holder).sectionText.setText(selectedItem.getExerciseName());
        }
        else if (holder instanceof ExerciseOverviewViewHolder) {
            // Kept in the shared field so the click handlers below can reuse it.
            selectedItem = exercises.get(position);

            ExerciseOverviewViewHolder exerciseHolder = (ExerciseOverviewViewHolder) holder;
            exerciseHolder.nameView.setText(selectedItem.getExerciseName());
            // Stored calories times AppConstants.scale, cut toward zero by the int cast: 150.7 at
            // scale 1 shows 150.
            exerciseHolder.calorieView.setText((int)(AppConstants.scale * selectedItem.getExerciseCal()) + " " + AppConstants.energyUnitLabel);
            exerciseHolder.timeView.setText(selectedItem.getExerciseMin() + " " + activity.getString(R.string.minutes2));

            exerciseHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = exercises.get(position);

                    // Unlike the plain exercise list, the id is passed as stored, no MET is sent,
                    // and enterType and edit are both 1.
                    Intent i = new Intent(activity, ExerciseItemActivity.class);
                    i.putExtra("exerciseId", selectedItem.getExerciseId());
                    i.putExtra("exerciseName", selectedItem.getExerciseName());
                    i.putExtra("enterType", 1);
                    i.putExtra("edit", 1);

                    activity.startActivity(i);
                }
            });

            // deleteButton starts GONE in the holder's constructor, so this listener runs only
            // once the button is shown.
            exerciseHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = exercises.get(position);
                    // The name is saved before removal because the item at position is gone after
                    // remove.
                    String exerciseName = selectedItem.getExerciseName();

                    // Database row first, then the list entry, then the full redraw, so the list
                    // the header cleanup scans no longer holds the deleted row.
                    userPrefs.removeExercise(selectedItem.getExerciseId());
                    exercises.remove(position);
                    notifyDataSetChanged();

                    // Runs after the row is removed so the scan sees no trace of it; the next line
                    // casts the host to ExerciseActivity, so this adapter must be hosted by that
                    // activity.
                    removeSectionIfEmpty(exerciseName);

                    ((ExerciseActivity) activity).refreshMyExerciseTab();
                }
            });
        }
        else {
            //ProgressViewHolder
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    // Called when RecyclerView needs a new ViewHolder of the given type to represent an item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv;
        if (viewType == TYPE_SECTION) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.section_item, parent, false);
            rcv = new SectionViewHolder(itemView);
        }
        else if (viewType == TYPE_EXERCISE) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.exercise_overview_item_layout, parent, false);
            rcv = new ExerciseOverviewViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.progress_item, parent, false);
            rcv = new ProgressViewHolder(itemView);
        }

        return rcv;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionText;

        public SectionViewHolder(View v) {
            super(v);

            sectionText = (TextView) v.findViewById(R.id.section_txt);
            Typeface typeface = ResourcesCompat.getFont(activity, R.font.bold);
            sectionText.setTypeface(typeface);
        }
    }

    /**
     * Row for one logged exercise, with name, calories, minutes and a delete button; the
     * RelativeLayout takes the edit click.
     */
    public class ExerciseOverviewViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, calorieView, timeView;
        private RelativeLayout layout;
        private ImageView deleteButton;

        public ExerciseOverviewViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.exercise_name);
            calorieView = (TextView) v.findViewById(R.id.exercise_calorie);
            timeView = (TextView) v.findViewById(R.id.exercise_time);

            layout = (RelativeLayout) v.findViewById(R.id.exercise_layout);
            deleteButton = (ImageView) v.findViewById(R.id.delete_item);

            Typeface mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface lightTypeface = ResourcesCompat.getFont(activity, R.font.light);

            nameView.setTypeface(mediumTypeface);
            calorieView.setTypeface(mediumTypeface);
            timeView.setTypeface(mediumTypeface);

            // Hidden when each row is created.
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
