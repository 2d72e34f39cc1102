/*
 * Shows a list of exercises in a RecyclerView with three row kinds: section headers (items whose
 * id is -1), exercise rows, and a spinner row for each null entry. Each exercise row shows an
 * estimated energy burn for 30 minutes, computed from the item's MET value and a user weight read
 * once in the constructor. Tapping a row opens ExerciseItemActivity with the item's id, name and
 * MET. A scroll listener asks the LoadMoreListener for more data when the last row comes into
 * view, and the loading flag blocks repeat requests until resetLoading is called. getSectionText
 * feeds the first letter of each name to the fast-scroll widget.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import listener.LoadMoreListener;
import app.session.AppConstants;

import com.syrarex.lifestyle.Model.ExerciseItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.util.List;

public class ExerciseAdapter extends RecyclerView.Adapter implements FastScroller.SectionIndexer {

    /**
     * Held by reference, not copied, so changes the caller makes appear once a notify method runs.
     * A null entry becomes a progress row and an entry with id -1 becomes a section header.
     */
    private List<ExerciseItem> exercises;
    private Activity activity;
    private RecyclerView recyclerView;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than section or exercise gets the progress layout.
     */
    private final int TYPE_SECTION = 2;
    private final int TYPE_EXERCISE = 1;
    private final int TYPE_PROGRESS = 0;

    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is triggered until resetLoading is called; while it is true the
     * scroll listener sends no further requests.
     */
    private boolean loading;

    private int lastVisibleItem, totalItemCount;

    private int loadMoreThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private WrapContentLinearLayoutManager layoutManager;

    private String[] sectionNames;
    /**
     * Row most recently bound or clicked. It is overwritten on every bind and every click, and
     * calculateCalories reads it.
     */
    private ExerciseItem selectedItem;

    /**
     * Read once here, so a weight saved after the adapter is built shows only in a new adapter.
     */
    private double userWeight;
    private LifestyleDatabase userPrefs;

    public ExerciseAdapter(List<ExerciseItem> exercises, String[] sectionNames, Activity activity, RecyclerView recyclerView) {
        this.exercises = exercises;
        this.sectionNames = sectionNames;
        this.activity = activity;
        this.recyclerView = recyclerView;

        userPrefs = new LifestyleDatabase(activity);
        userWeight = userPrefs.getLastWeight();

        // The layout manager must already be attached before this constructor runs. If it is not a
        // WrapContentLinearLayoutManager, no scroll listener is added and load-more never fires.
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();

        if (mLayoutManager instanceof WrapContentLinearLayoutManager) {

            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // With a threshold of 1 the request fires once the last row is visible: 20
                    // items with last visible position 19 gives 20 <= 20. The flag is set even
                    // when no listener exists, so a listener set later waits for resetLoading.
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
     * MET * 30 * 3.5 * weight / 200, i.e. energy for 30 minutes. MET 8 and weight 70 give
     * 8*30*3.5*70/200 = 294. selectedItem must point at the wanted row before this is called.
     */
    public float calculateCalories() {
        return (float)((selectedItem.getMet() * 30 * 3.5 * userWeight)/200);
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
        // its name, so names must be non-empty.
        if (exercises.get(position) != null) {
            return String.valueOf(exercises.get(position).getName().charAt(0));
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

        // Null means the loading row, and id -1 marks a section header kept in the same list as
        // the exercises.
        if (exercises.get(position) != null) {
            if (exercises.get(position).getId() == -1) {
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
            ((SectionViewHolder) holder).sectionText.setText(selectedItem.getName());
        }
        else if (holder instanceof ExerciseViewHolder) {
            // Must be set before calculateCalories below, which reads this field rather than
            // taking the item as an argument.
            selectedItem = exercises.get(position);

            ExerciseViewHolder exerciseHolder = (ExerciseViewHolder) holder;
            exerciseHolder.nameView.setText(selectedItem.getName());

            // The int cast truncates toward zero, so 294.9 scaled by 1 shows 294. The number is
            // followed by AppConstants.energyUnitLabel and the 30-minute suffix.
            String thirtyMinutesStr = (int)(AppConstants.scale * calculateCalories()) + " " + AppConstants.energyUnitLabel + " / 30 " + activity.getString(R.string.minutes2);
            exerciseHolder.calorieView.setText(thirtyMinutesStr);

            exerciseHolder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-reads the item at the position captured when this row was bound, because
                    // selectedItem may since have moved to another row.
                    selectedItem = exercises.get(position);

                    Intent i = new Intent(activity, ExerciseItemActivity.class);
                    // The id is sent as a String by prefixing an empty string; the MET value is
                    // sent as its own extra.
                    i.putExtra("exerciseId", "" + selectedItem.getId());
                    i.putExtra("exerciseName", selectedItem.getName());
                    i.putExtra("met", selectedItem.getMet());

                    activity.startActivity(i);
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
            View itemView = LayoutInflater.from(activity).inflate(R.layout.exercise_item_layout, parent, false);
            rcv = new ExerciseViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.progress_item, parent, false);
            rcv = new ProgressViewHolder(itemView);
        }

        return rcv;
    }

    /**
     * Inner class because it needs the activity to load the bold font.
     */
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
     * The whole RelativeLayout takes the click, and the name and calorie views use the medium
     * font.
     */
    public class ExerciseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, calorieView;
        private RelativeLayout layout;

        public ExerciseViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.exercise_name);
            calorieView = (TextView) v.findViewById(R.id.exercise_calorie);
            layout = (RelativeLayout) v.findViewById(R.id.exercise_layout);

            Typeface mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface lightTypeface = ResourcesCompat.getFont(activity, R.font.light);

            nameView.setTypeface(mediumTypeface);
            calorieView.setTypeface(mediumTypeface);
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
