/*
 * Shows the food log entries for one meal in a list, or an empty-state layout when there are none.
 * The host passes a meal id in the fragment arguments. onCreateView reads it, then setupRecycler
 * loads the matching rows from LifestyleDatabase and binds them through FoodLogAdapter. The
 * activity captured in onAttach supplies the fonts, the database and the adapter, so the view must
 * be built while the fragment is attached.
 */
package app.food;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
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

import app.adapter.FoodLogAdapter;
import app.database.LifestyleDatabase;

import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FoodPageFragment extends Fragment {

    private View rootView;
    /**
     * Set in onAttach and cleared in onDetach. onCreateView dereferences it with no check, so it
     * relies on the host context being an Activity.
     */
    private Activity activity;
    private Display display;
    private LifestyleDatabase database;
    private TextView aboutView, aboutDescView;
    private RecyclerView recyclerView;
    private Typeface boldFont, mediumFont;
    private List<LogFoodReport> logs = new ArrayList<>(), logs2 = new ArrayList<>();
    private RelativeLayout emptyLayout;
    private FoodLogAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private int creation = 0, mealId = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.food_page_meal, container, false);
        // Pans the host window instead of resizing it when the soft keyboard opens. The setting
        // applies to the whole activity window, not only this fragment.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display=activity.getWindowManager().getDefaultDisplay();

        aboutView = rootView.findViewById(R.id.meal_about);
        aboutDescView = rootView.findViewById(R.id.meal_about_desc);
        recyclerView = rootView.findViewById(R.id.food_recycler);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        mediumFont = ResourcesCompat.getFont(activity,R.font.medium);
        boldFont = ResourcesCompat.getFont(activity,R.font.bold);
        database = new LifestyleDatabase(activity);


        aboutView.setTypeface(boldFont);
        aboutDescView.setTypeface(mediumFont);

        // Reset before the arguments are read so a rebuilt view does not keep values from an
        // earlier pass. With no arguments, or with a key missing, the value stays 0.
        creation = 0;
        mealId = 0;

        BaseBundle bundle = getArguments();
        if (bundle != null) {
            creation = bundle.getInt("creation", 0);
            mealId = bundle.getInt("mealId", 0);
        }

        setupRecycler();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public void updateEmptyState() {
        if (logs.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void reloadLogs() {
        // Assigns a new list object instead of filling the old one. setupRecycler calls this
        // before it creates the adapter, so the adapter is built from the freshly loaded list.
        logs = database.getLogFoodReports(mealId);

        if (logs.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void setupRecycler() {
        reloadLogs();

        // A new layout manager and adapter are created on each call and replace whatever was
        // attached to the RecyclerView before.
        layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FoodLogAdapter(logs, activity, recyclerView,false,2,0,mealId);
        recyclerView.setAdapter(adapter);
    }
}
