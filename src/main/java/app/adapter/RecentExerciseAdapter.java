/*
 * Lists recent exercises in a RecyclerView that also feeds a FastScroller, using three row kinds:
 * section headers, exercise rows, and null entries shown as loading spinners. An entry whose
 * exercise id is "-1" is treated as a header that shows its name. Exercise rows show either the
 * stored calories and minutes or, for non-personal entries, an estimate for 30 minutes built from
 * the MET value and the user's last weight, which is read at construction. Paging works like a
 * latch: the scroll listener calls the listener set through setOnLoadMoreListener near the end of
 * the list and sets loading, and resetLoading must be called after new items arrive to allow the
 * next request.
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

import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.util.List;

public class RecentExerciseAdapter extends RecyclerView.Adapter implements FastScroller.SectionIndexer {
    /**
     * Written by every bind and click. estimateCalories reads it, so it must be set just before
     * that call.
     */
    private RecentExercise selectedExercise;
    private List<RecentExercise> exercises;
    private Activity activity;
    private LifestyleDatabase userProfile;
    private RecyclerView recyclerView;
    final private int sectionType = 2;
    final private int exerciseType = 1;
    final private int progressType = 0;
    private boolean loading;
    /**
     * Read from the database once in the constructor; later weight entries do not change estimates
     * until a new adapter is built.
     */
    private double userWeight;
    private LoadMoreListener loadMoreListener;
    private int lastVisiblePosition, totalItemCount;
    private WrapContentLinearLayoutManager layoutManager;
    private int loadThreshold = 1;

    public void resetLoading() {
        loading = false;
    }

    @Override
    public CharSequence getSectionText(int position) {
        if (exercises.get(position) != null) {
            return String.valueOf(exercises.get(position).getName().charAt(0));
        } else {
            return "";
        }
    }

    public RecentExerciseAdapter(List<RecentExercise> list, Activity errorVar, RecyclerView recyclerView) {
        exercises = list;
        activity = errorVar;
        this.recyclerView = recyclerView;
        userProfile = new LifestyleDatabase(errorVar);

        userWeight = userProfile.getLastWeight();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Without this layout manager no scroll listener is attached and paging never starts.
        if (lm instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) lm;

            // ask the listener for more items once the list is scrolled near its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: 40 items with position 39 visible gives 40 <= 40, so one load is
                    // requested, and further scrolling is ignored until resetLoading is called.
                    if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    @Override
    public int getItemViewType(int itemPosition) {
        // The null check comes first because spinner entries have no exercise id.
        if (exercises.get(itemPosition) != null) {
            if (exercises.get(itemPosition).getExerciseId().equals("-1")) {
                return sectionType;
            } else {
                return exerciseType;
            }
        } else {
            return progressType;
        }
    }

    /**
     * Example: MET 8 and weight 70 give 8 * 30 * 3.5 * 70 / 200 = 294, before AppConstants.scale
     * is applied.
     */
    public float estimateCalories() {
        return (float)((selectedExercise.getMet() * 30.0 * 3.5 * userWeight) / 200.0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            selectedExercise = exercises.get(position);
            ((SectionViewHolder)holder).sectionText.setText(selectedExercise.getName());
        } else if (holder instanceof RecentExerciseViewHolder) {

            selectedExercise = exercises.get(position);
            RecentExerciseViewHolder viewHolder = (RecentExerciseViewHolder)holder;

            viewHolder.nameText.setText(selectedExercise.getName());

            String calorieText;
            String minuteText;

            // A personal value of 1 uses the logged calories and minutes. Every other value uses
            // the 30-minute estimate, which is why 30 is written out as the minutes.
            if (selectedExercise.getPersonal() == 1) {

                calorieText = ((int)(AppConstants.scale * selectedExercise.getCalorie())) + " " + AppConstants.energyUnitLabel;
                minuteText = " / " + selectedExercise.getMinute() + " " + activity.getString(R.string.minutes2);
            } else {
                calorieText = ((int)(AppConstants.scale * estimateCalories())) + " " + AppConstants.energyUnitLabel;
                minuteText = " / " + 30 + " " +activity.getString(R.string.minutes2);
            }

            viewHolder.calorieText.setText(calorieText + minuteText);

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View errorVar) {
                    selectedExercise = exercises.get(position);
                    Intent intent = new Intent(activity, ExerciseItemActivity.class);
                    // The receiving activity gets the id, name, MET, the personal flag as "edit"
                    // and enterType 2, rather than a whole object.
                    intent.putExtra("exerciseId", selectedExercise.getExerciseId());
                    intent.putExtra("exerciseName", selectedExercise.getName());
                    intent.putExtra("met", selectedExercise.getMet());

                    intent.putExtra("edit", selectedExercise.getPersonal());
                    intent.putExtra("enterType", 2);

                    activity.startActivity(intent);
                }
            });
        } else {
            // Anything that is neither a section holder nor an exercise holder is a spinner row.
            RecentProgressViewHolder viewHolder = (RecentProgressViewHolder)holder;
            viewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder;

        // Types come from getItemViewType; any value other than the section and exercise types
        // gets the spinner layout.
        if (type == sectionType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.section_item, parent, false);
            holder = new SectionViewHolder(view);
        } else if (type == exerciseType) {
            View vg = LayoutInflater.from(activity).inflate(R.layout.exercise_item_layout, parent, false);
            holder = new RecentExerciseViewHolder(vg);
        } else {
            View vg = LayoutInflater.from(activity).inflate(R.layout.progress_item, parent, false);
            holder = new RecentProgressViewHolder(vg);
        }
        return holder;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * An inner class so it can load fonts through the adapter's activity; only the medium font is
     * applied.
     */
    public class RecentExerciseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView calorieText;
        private RelativeLayout layout;

        public RecentExerciseViewHolder(View errorVar) {
            super(errorVar);
            nameText = (TextView)errorVar.findViewById(R.id.exercise_name);
            calorieText = (TextView)errorVar.findViewById(R.id.exercise_calorie);
            layout = (RelativeLayout)errorVar.findViewById(R.id.exercise_layout);

            Typeface boldTypeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface lightTypeface = ResourcesCompat.getFont(activity, R.font.light);

            nameText.setTypeface(boldTypeface);
            calorieText.setTypeface(boldTypeface);
        }
    }

    public static class RecentProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public RecentProgressViewHolder(View errorVar) {
            super(errorVar);
            progressBar = (ProgressBar)errorVar.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Section headers use the bold font and get no click listener.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);

            sectionText = (TextView)itemView.findViewById(R.id.section_txt);

            Typeface boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);
            sectionText.setTypeface(boldTypeface);
        }
    }
}
