package app.home;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BarChartAdapter2;
import app.adapter.StreakAdapter;
import app.database.LifestyleDatabase;

import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.StreakResult;
import com.syrarex.lifestyle.Model.StreakWeek;
import com.syrarex.lifestyle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stats tab of MainActivity, built from the database's report methods and the adapters made for
 * them: the logging streak (current run of logged days, best run, and this week's days through
 * StreakAdapter) and the weight history as bars (latest 90 entries, BarChartAdapter2). Both are
 * read again on every resume.
 */
public class StatsFragment extends Fragment {

    private Activity activity;
    private TextView titleText, streakTitle, currentStreakText, longestStreakText, weightTitle, emptyWeightText;
    private RecyclerView streakRecycler, weightRecycler;

    private final List<StreakWeek> streakWeeks = new ArrayList<>();
    private StreakAdapter streakAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_stats, container, false);
        activity = requireActivity();

        titleText = view.findViewById(R.id.page_title);
        streakTitle = view.findViewById(R.id.streak_title);
        currentStreakText = view.findViewById(R.id.current_streak_txt);
        longestStreakText = view.findViewById(R.id.longest_streak_txt);
        weightTitle = view.findViewById(R.id.weight_title);
        emptyWeightText = view.findViewById(R.id.empty_weight_txt);
        streakRecycler = view.findViewById(R.id.streak_recycler);
        weightRecycler = view.findViewById(R.id.weight_recycler);

        Typeface boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        Typeface mediumFont = ResourcesCompat.getFont(activity, R.font.medium);
        titleText.setTypeface(boldFont);
        streakTitle.setTypeface(boldFont);
        weightTitle.setTypeface(boldFont);
        currentStreakText.setTypeface(mediumFont);
        longestStreakText.setTypeface(mediumFont);

        streakRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        streakAdapter = new StreakAdapter(streakWeeks, activity);
        streakRecycler.setAdapter(streakAdapter);

        // The bars come newest first; a reversed horizontal list puts the newest at the right.
        weightRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LifestyleDatabase db = new LifestyleDatabase(activity);
        loadStreak(db);
        loadWeightBars(db);
    }

    /**
     * Current and longest streak in days, and the seven days of this week (Sunday first) marked
     * when a meal was logged.
     */
    public void loadStreak(LifestyleDatabase db) {
        StreakResult result = db.getStreakResult();
        int longest = result.getLongestStreak() == null ? 0 : result.getLongestStreak().getCount();
        currentStreakText.setText(getString(R.string.current_streak) + " " + result.getCurrentStreak());
        longestStreakText.setText(getString(R.string.longest_streak) + " " + longest);
        streakWeeks.clear();
        if (result.getStreakWeeks() != null) {
            streakWeeks.addAll(result.getStreakWeeks());
        }
        streakAdapter.notifyDataSetChanged();
    }

    /**
     * Weight bars of the latest 90 entries (period 1, plain weight rather than BMI). The bar
     * heights are tenths of the value, scaled against the highest bar.
     */
    public void loadWeightBars(LifestyleDatabase db) {
        List<ChartBar> bars = db.getWeightChartBars(1, 1);
        int maxValue = 0;
        for (ChartBar bar : bars) {
            maxValue = Math.max(maxValue, (int) bar.getChartShow());
        }
        if (bars.isEmpty() || maxValue <= 0) {
            weightRecycler.setVisibility(View.GONE);
            emptyWeightText.setVisibility(View.VISIBLE);
            return;
        }
        weightRecycler.setVisibility(View.VISIBLE);
        emptyWeightText.setVisibility(View.GONE);
        weightRecycler.setAdapter(new BarChartAdapter2(bars, maxValue, 1, activity));
    }
}
