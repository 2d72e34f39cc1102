package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GoalSettingAdapter;
import app.database.LifestyleDatabase;

import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Goals tab of MainActivity: the goal rows of GoalSettingAdapter, built from the stored goal,
 * macro split and water goal the way MyGoalsActivity builds them. A tap opens the goal wizard
 * (id 1), the macro screen (id 3) or the water goal screen (id 4). The calorie (2) and step (5)
 * rows open dialogs that only MyGoalsActivity hosts, so this tab does not list them.
 * The rows are rebuilt on every resume, so a goal saved on another screen shows on return.
 */
public class GoalsFragment extends Fragment {

    private Activity activity;
    private RecyclerView goalRecycler;
    private TextView titleText;
    private final List<SettingItem> goalItems = new ArrayList<>();
    private GoalSettingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_goals, container, false);
        activity = requireActivity();

        titleText = view.findViewById(R.id.page_title);
        goalRecycler = view.findViewById(R.id.goal_recycler);
        titleText.setTypeface(ResourcesCompat.getFont(activity, R.font.bold));

        goalRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        adapter = new GoalSettingAdapter(goalItems, activity, goalRecycler);
        goalRecycler.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGoals();
    }

    /**
     * Rebuilds the rows: goal (name says whether a goal is set), macros "carb - protein - fat" in
     * percent, and the water goal as a count of glasses or bottles.
     */
    public void loadGoals() {
        LifestyleDatabase db = new LifestyleDatabase(activity);
        Goal goal = db.getGoal();
        Macros macros = db.getMacros();
        GoalWater goalWater = db.getGoalWater();

        goalItems.clear();
        String category = goal == null ? getString(R.string.my_goal0) : getString(R.string.my_goal1);
        goalItems.add(new SettingItem(1, category, "", R.drawable.setting_goal, false));

        String macrosText = "";
        if (macros != null) {
            macrosText = macros.getCarb() + " - " + macros.getProtein() + " - " + macros.getFat();
        }
        goalItems.add(new SettingItem(3, getString(R.string.my_goal3), macrosText, R.drawable.setting_nutrition, false));
        goalItems.add(new SettingItem(4, getString(R.string.my_goal4), getWaterGoalText(goalWater), R.drawable.setting_water, false));
        adapter.notifyDataSetChanged();
    }

    /**
     * Containers needed to reach the water goal, e.g. 2000 over 250 gives "8 glasses"; container
     * 1 counts glasses, any other value bottles. Empty when no water goal is stored.
     */
    private String getWaterGoalText(GoalWater goalWater) {
        if (goalWater == null || goalWater.getVolume() <= 0) {
            return "";
        }
        float value = goalWater.getGoal() / goalWater.getVolume();
        String text = (int) value + " ";
        if (goalWater.getContainer() == 1) {
            text += value == 1.0F ? getString(R.string.glass) : getString(R.string.glasses);
        } else {
            text += value == 1.0F ? getString(R.string.bottle) : getString(R.string.bottles);
        }
        return text;
    }
}
