/*
 * Shows logged exercise reports in a RecyclerView with delete and open actions, and treats null
 * entries in the list as loading rows. getItemViewType maps each entry to a report row or a
 * spinner row, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills report
 * rows and wires their click handlers. A scroll listener, added only when the RecyclerView uses
 * WrapContentLinearLayoutManager, calls loadMoreListener when the end of the list comes into view
 * and then sets loading so it stops firing. Deleting removes the report from the database and from
 * the shared list, then has the hosting ExerciseOverviewActivity refresh its empty state and
 * calorie total.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import listener.LoadMoreListener;
import app.session.AppConstants;

import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.activity.ExerciseOverviewActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;

public class ExerciseOverviewAdapter2 extends RecyclerView.Adapter {
    /**
     * Set by each bind and each click, so it holds whichever report was touched last.
     */
    private LogExerciseReport selectedReport;
    private List<LogExerciseReport> reports;
    private Activity activity;
    /**
     * Database helper, used here only by the delete action.
     */
    private LifestyleDatabase userProfile;
    private RecyclerView recyclerView;
    final private int exerciseType = 1;
    final private int progressType = 0;
    /**
     * Once true, the scroll listener stops requesting more items.
     */
    private boolean loading;

    private LoadMoreListener loadMoreListener;
    private int totalItemCount, lastVisiblePosition;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * How many positions from the end the last visible item may be before a load is requested.
     */
    private int loadThreshold = 1;

    public ExerciseOverviewAdapter2(List<LogExerciseReport> list, Activity activity, RecyclerView recyclerView) {
        reports = list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        userProfile = new LifestyleDatabase(activity);

        // Without this layout manager no scroll listener is added, so the list does not ask for
        // more items.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            // ask the listener for more items once the list is scrolled near its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 items and last visible position 19, 20 <= 19 + 1 holds, so
                    // one load is requested. loading is set even when no listener is registered.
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
        return reports.size();
    }

    @Override
    public int getItemViewType(int itemPosition) {
        // A null entry stands for a pending-load row and gets the spinner layout.
        if (reports.get(itemPosition) != null) {
            return exerciseType;
        } else {
            return progressType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ExerciseOverviewViewHolder) {

            selectedReport = reports.get(position);
            ExerciseOverviewViewHolder viewHolder = (ExerciseOverviewViewHolder)holder;

            viewHolder.nameText.setText(selectedReport.getName());
            // Calories are multiplied by AppConstants.scale and truncated to an int before
            // AppConstants.energyUnitLabel is appended.
            viewHolder.calorieText.setText(((int)(AppConstants.scale * selectedReport.getCalorie()) + " " + AppConstants.energyUnitLabel));

            // The word Minutes is fixed text here rather than a string resource.
            String minuteText = selectedReport.getMinute() + " Minutes";

            viewHolder.timeText.setText(minuteText);

            // An exclude flag of 1 shows the exclude badge. The views are hidden explicitly
            // otherwise because holders are reused.
            if (selectedReport.getExclude() == 1) {
                viewHolder.excludeLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.excludeLayout.setVisibility(View.GONE);
            }

            if (selectedReport.getPersonal() == 2) {
                viewHolder.airLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.airLayout.setVisibility(View.GONE);
            }

            // The listener captures the bind-time position. After the removal,
            // notifyDataSetChanged rebinds the rows so their listeners capture the new positions.
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View errorVar) {

                    selectedReport = reports.get(position);
                    // The database row is deleted first, then the list entry. The two casts below
                    // require the hosting activity to be an ExerciseOverviewActivity, or a
                    // ClassCastException is thrown.
                    userProfile.deleteLogExercise(selectedReport);
                    reports.remove(position);
                    notifyDataSetChanged();

                    ((ExerciseOverviewActivity)activity).updateEmptyLayout();
                    ((ExerciseOverviewActivity)activity).updateCalorieTotal();
                }
            });

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View errorVar) {
                    selectedReport = reports.get(position);

                    // Reports with a personal value of 2 only show a toast. Others open
                    // ExerciseItemActivity with the whole report passed as a Serializable extra
                    // under "logExerciseReport".
                    if (selectedReport.getPersonal() == 2) {
                        showAirToast();
                    } else {
                        Intent intent = new Intent(activity, ExerciseItemActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("logExerciseReport", selectedReport);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });

        } else {
            // Any holder that is not a report row is a spinner row; only its indeterminate mode is
            // set.
            OverviewProgressViewHolder viewHolder = (OverviewProgressViewHolder)holder;
            viewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder;

        // Every type other than exerciseType, which here means progressType, gets the
        // progress_item layout.
        if (type == exerciseType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.exercise_overview_item_layout, parent, false);
            holder = new ExerciseOverviewViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new OverviewProgressViewHolder(view);
        }
        return holder;
    }

    public void showAirToast() {
        Toast.makeText(activity, activity.getString(R.string.air_selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * An inner class so it can load fonts through the adapter's activity.
     */
    public class ExerciseOverviewViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView calorieText;
        private TextView timeText;
        private TextView excludeText;
        private TextView airLabel;

        private RelativeLayout layout;
        private ImageView deleteImage;
        private LinearLayout excludeLayout;
        private LinearLayout airLayout;

        public ExerciseOverviewViewHolder(View errorVar) {
            super(errorVar);
            nameText = (TextView)errorVar.findViewById(R.id.exercise_name);
            calorieText = (TextView)errorVar.findViewById(R.id.exercise_calorie);
            timeText = (TextView)errorVar.findViewById(R.id.exercise_time);
            excludeText = (TextView)errorVar.findViewById(R.id.exercise_exclude);
            airLabel = (TextView)errorVar.findViewById(R.id.air_label);

            layout = (RelativeLayout)errorVar.findViewById(R.id.exercise_layout);
            deleteImage = (ImageView)errorVar.findViewById(R.id.delete_item);
            excludeLayout = (LinearLayout)errorVar.findViewById(R.id.exclude_layout);
            airLayout = (LinearLayout)errorVar.findViewById(R.id.air_layout);

            // The medium font is held in a variable named boldTypeface and applied to all five
            // labels.
            Typeface boldTypeface = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface lightTypeface = ResourcesCompat.getFont(activity, R.font.light);

            nameText.setTypeface(boldTypeface);
            calorieText.setTypeface(boldTypeface);
            timeText.setTypeface(boldTypeface);
            excludeText.setTypeface(boldTypeface);
            airLabel.setTypeface(boldTypeface);
        }
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    public static class OverviewProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public OverviewProgressViewHolder(View errorVar) {
            super(errorVar);
            progressBar = (ProgressBar)errorVar.findViewById(R.id.progressBar1);
        }
    }
}
