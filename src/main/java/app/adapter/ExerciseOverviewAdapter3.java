/*
 * Shows a scrollable list of exercise entries grouped under letter headers, with loading rows, and
 * opens an entry for editing on tap. Each entry in the backing list sets its own row type: a null
 * entry becomes an indeterminate progress row, an entry whose id is "-1" a header, and any other
 * entry an exercise row. A scroll listener asks a LoadMoreListener for more data near the end of
 * the list, then stays quiet until resetLoadingMore is called. Deleting an exercise removes it
 * from the database and the list, drops its header if no exercise under that letter is left, and
 * then asks the hosting MyItemsActivity to refresh.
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
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.activity.MyItemsActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.util.List;
import java.util.Locale;

/**
 * The fast scroller gets the label for a position from getSectionText.
 */
public class ExerciseOverviewAdapter3 extends RecyclerView.Adapter implements FastScroller.SectionIndexer {

    private WrapContentLinearLayoutManager layoutManager;

    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder; any
     * code other than the section and exercise ones yields a progress row.
     */
    private final int TYPE_SECTION = 2;
    private final int TYPE_EXERCISE = 1;
    private final int TYPE_PROGRESS = 0;

    private List<ExerciseOverviewItem> items;
    /**
     * Scratch field overwritten by every bind and every click handler, so click handlers read the
     * item from items again instead of relying on the value left from binding.
     */
    private ExerciseOverviewItem currentItem;
    private Activity activity;
    private RecyclerView recyclerView;

    /**
     * Database helper created with the activity; this class uses it only to delete an exercise by
     * id.
     */
    private LifestyleDatabase exerciseStore;

    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is requested until resetLoadingMore clears it, so scrolling near
     * the end does not fire repeated requests while a page is loading.
     */
    private boolean loadingMore;

    /**
     * Distance from the end that triggers a load: with 1 and a list of 20 rows, a request fires
     * once index 19 is visible, because 20 <= 19 + 1, but not at index 18, because 20 <= 19 is
     * false.
     */
    private int loadThreshold = 1;
    /**
     * Both are refreshed from the layout manager on every scroll event.
     */
    private int itemCount, lastVisible;

    public ExerciseOverviewAdapter3(List<ExerciseOverviewItem> items, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;

        exerciseStore = new LifestyleDatabase(activity);

        // Paging only works with this layout manager; with any other, layoutManager stays null and
        // no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager)
        {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            // Asks the listener for more items once the end of the list comes near
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    if (!loadingMore && (itemCount <= (lastVisible + loadThreshold))) {
                        if (loadMoreListener != null) { loadMoreListener.onLoadMore(); }
                        // Set even when no listener is attached, so after the first trigger
                        // nothing more fires until resetLoadingMore runs.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionText = itemView.findViewById(R.id.section_txt);

            // The font is fetched in the holder's constructor, so this runs once per created
            // header view, not on every bind.
            Typeface typefaceBold = ResourcesCompat.getFont(activity, R.font.bold);
            sectionText.setTypeface(typefaceBold);
        }
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView calories;
        private TextView duration;
        private RelativeLayout itemLayout;
        private ImageView deleteButton;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.exercise_name);
            calories = itemView.findViewById(R.id.exercise_calorie);
            duration = itemView.findViewById(R.id.exercise_time);
            itemLayout = itemView.findViewById(R.id.exercise_layout);
            deleteButton = itemView.findViewById(R.id.delete_item);

            Typeface typefaceMedium = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface typefaceLight = ResourcesCompat.getFont(activity, R.font.light);
            name.setTypeface(typefaceMedium);
            calories.setTypeface(typefaceMedium);
            duration.setTypeface(typefaceMedium);

            // Every exercise row is created with the delete icon gone, and binding does not change
            // its visibility.
            deleteButton.setVisibility(View.GONE);
        }
    }

    public static class ExerciseProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ExerciseProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Headers and exercises get their own layouts; the progress layout is the fallback for any
        // other type.
        if (viewType == TYPE_SECTION)
        {
            View v = LayoutInflater.from(activity).inflate(R.layout.section_item, viewGroup, false);
            viewHolder = new SectionViewHolder(v);
        }
        else if (viewType == TYPE_EXERCISE)
        {
            View viewChat = LayoutInflater.from(activity).inflate(R.layout.exercise_overview_item_layout, viewGroup, false);
            viewHolder = new ExerciseViewHolder(viewChat);
        }
        else
        {
            View v = LayoutInflater.from(activity).inflate(R.layout.progress_item, viewGroup, false);
            viewHolder = new ExerciseProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof SectionViewHolder)
        {
            currentItem = items.get(position);

            SectionViewHolder headerHolder = (SectionViewHolder) viewHolder;
            // A header row shows the header entry's name as its text.
            headerHolder.sectionText.setText(currentItem.getExerciseName());
        }
        else if (viewHolder instanceof ExerciseViewHolder)
        {
            currentItem = items.get(position);
            ExerciseViewHolder exerciseHolder = (ExerciseViewHolder) viewHolder;
            exerciseHolder.name.setText(currentItem.getExerciseName());
            // Calories are multiplied by the app-wide scale and truncated, not rounded, before the
            // unit label is added: with a scale of 1.5 and 101 stored calories the text starts
            // with "151".
            exerciseHolder.calories.setText((int) (AppConstants.scale * currentItem.getExerciseCal()) + " " + AppConstants.energyUnitLabel);
            exerciseHolder.duration.setText(currentItem.getExerciseMin() + " " + activity.getString(R.string.minutes2));

            // Delete runs in this order: database row, list entry, a header left empty, and last
            // the activity refresh. The name is saved first because removeEmptySection needs its
            // first letter after the item is gone. The position used is the one this row had when
            // it was bound.
            exerciseHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentItem = items.get(position);
                    String nameHeader = currentItem.getExerciseName();
                    exerciseStore.removeExercise(currentItem.getExerciseId());
                    items.remove(position);
                    notifyDataSetChanged();
                    removeEmptySection(nameHeader);
                    ((MyItemsActivity)activity).refreshExerciseItems();
                }
            });

            // Opens the exercise screen with the entry's id and name, plus the fixed values
            // enterType 1 and edit 1.
            exerciseHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentItem = items.get(position);
                    Intent intentBreakfast = new Intent(activity, ExerciseItemActivity.class);
                    intentBreakfast.putExtra("exerciseId", currentItem.getExerciseId());
                    intentBreakfast.putExtra("exerciseName", currentItem.getExerciseName());
                    intentBreakfast.putExtra("enterType", 1);
                    intentBreakfast.putExtra("edit", 1);
                    activity.startActivity(intentBreakfast);
                }
            });
        }
        else
        {
            // Null entries end up here; the bar is indeterminate because there is no progress
            // value to show.
            ExerciseProgressViewHolder progressHolder = (ExerciseProgressViewHolder) viewHolder;
            progressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = TYPE_PROGRESS;

        // Examples: a null entry gives a progress row, id "-1" a header, and id "42" an exercise
        // row. A non-null entry must have a non-null id, or equals throws.
        if (items.get(position) != null)
        {
            String exerciseId = items.get(position).getExerciseId();

            if (exerciseId.equals("-1"))
            {
                itemType = TYPE_SECTION;
            }
            else
            {
                itemType = TYPE_EXERCISE;
            }
        }

        return itemType;
    }

    /**********************************************************************************************/
    /* ScrollSection interface
    /**********************************************************************************************/

    @Override
    public CharSequence getSectionText(int position) {
        String sectionName = "";
        // Null entries, which are progress rows, get an empty label; a non-null entry with an
        // empty name makes charAt(0) throw StringIndexOutOfBoundsException.
        if (items.get(position) != null)
        {
            sectionName = items.get(position).getExerciseName();
            // Only the first character is kept, so "Running" gives "R", and a header and its
            // exercises share one label.
            sectionName = String.valueOf(sectionName.charAt(0));
        }

        return sectionName;
    }

    /**********************************************************************************************/
    /* On load more listener
    /**********************************************************************************************/

    public void resetLoadingMore() {
        // The owner must call this after adding each page, or the scroll listener never asks for
        // another one.
        loadingMore = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**********************************************************************************************/
    /* Section
    /**********************************************************************************************/

    // Removes the header of the given name's letter when no exercise under it is left
    public void removeEmptySection(String sectionName) {
        int checkSectionIndex = -1;
        boolean isNotHeader = false;

        // The first character is matched in two forms: as given, and upper-cased with Locale.US.
        // Headers match only the upper-case form; exercises match either form.
        sectionName = String.valueOf(sectionName.charAt(0));
        String sectionName1 = sectionName.toUpperCase(Locale.US);

        // The loop keeps the last matching header index and stops at the first exercise under the
        // letter, since such an exercise means the header is still needed.
        for (int i = 0; i<items.size(); i++) {
            ExerciseOverviewItem item = items.get(i);
            String name = item.getExerciseName();

            if ((name.startsWith(sectionName1)) & (item.getExerciseId().equals("-1"))) {
                checkSectionIndex = i;
            }
            else if ((name.startsWith(sectionName) | (name.startsWith(sectionName1))) & (!item.getExerciseId().equals("-1"))){
                isNotHeader = true;
                break;
            }
        }

        // Example: after deleting "Rowing", the list [header "R", "Running", header "S"] still has
        // "Running", so the header stays; in [header "R", header "S", "Swim"] nothing starts with
        // R or r, so index 0 is removed.
        if (((!isNotHeader) & (checkSectionIndex != -1))){
            items.remove(checkSectionIndex);
            notifyDataSetChanged();
        }
    }

}
