/*
 * Lets the user set a daily macronutrient split as three percentage pickers for carbs, protein and
 * fat, which must add up to 100 before it can be saved. onCreate reads the stored split from
 * LifestyleDatabase, fills the preset list and the pickers, and wires the buttons. Every picker
 * change, reset or preset choice goes through updateTotal, which redraws the running sum. Saving
 * is open only to VIP users, read once from UserSession at creation; everyone else is sent to
 * AccountActivity instead. A valid save writes the split, asks the database to refresh the day and
 * goal figures, and closes the screen.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.MacroItem;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MacroListAdapter;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class NutritionGoalActivity extends AppCompatActivity {

    private ImageView backButton,resetButton, vipImage;
    private Macros macros;
    private TextView mealText,suggestionText, macroTotal, macroTotalDesc, saveGoalText;
    private RecyclerView macroRecycler;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Starts empty and is replaced by loadMacroItems. applyMacroItem indexes into whatever list
     * this field holds, so its positions must line up with the rows the adapter shows.
     */
    private List<MacroItem> macroItems = new ArrayList<>();
    private MacroListAdapter adapter;
    private CardView saveGoalButton;
    private Typeface boldFont, lightFont, mediumFont;
    private NumberPicker carbPicker, proteinPicker, fatPicker;
    private LinearLayout macroLayout;
    private AppBarLayout appBarLayout;
    private UserSession vipHelper = new UserSession();
    /**
     * Defaults to false and is set once in onCreate. onResume does not refresh it, so a change in
     * VIP status only takes effect when the screen is created again.
     */
    private boolean isVip = false;

    private LifestyleDatabase macroStore;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first, and that context is then wrapped by
        // ViewPump, so inflated views get both the chosen language and ViewPump's inflation hooks.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrition_goal);

        // Portrait is forced on every release except API 26, where no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mealText = findViewById(R.id.meal_txt);
        backButton = findViewById(R.id.back_btn);
        resetButton = findViewById(R.id.reset_btn);
        macroRecycler = findViewById(R.id.macro_recycler);
        macroTotal = findViewById(R.id.macro_total);
        macroTotalDesc = findViewById(R.id.macro_total_desc);
        carbPicker = findViewById(R.id.carb_picker);
        proteinPicker = findViewById(R.id.protein_picker);
        fatPicker = findViewById(R.id.fat_picker);
        suggestionText = findViewById(R.id.suggestion);
        saveGoalButton = findViewById(R.id.save_goal);
        macroLayout = findViewById(R.id.macro_layout);
        saveGoalText = findViewById(R.id.save_goal_txt);
        vipImage = findViewById(R.id.vip_img);
        appBarLayout = findViewById(R.id.appbar_layout);

        isVip = vipHelper.isVip();

        macroStore = new LifestyleDatabase(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaults();
            }
        });

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        mealText.setTypeface(boldFont);
        macroTotal.setTypeface(boldFont);
        macroTotalDesc.setTypeface(lightFont);
        suggestionText.setTypeface(mediumFont);
        saveGoalText.setTypeface(mediumFont);

        // Must run before setupPickers, which seeds the three pickers from the carb, protein and
        // fat values of this object.
        macros = macroStore.getMacros();

        setupMacroList();
        setupPickers();

        // Non-VIP users keep the layout's default label and the VIP badge. Only VIP users get the
        // save_goal label with the badge removed.
        if (isVip) {
            saveGoalText.setText(getString(R.string.save_goal));
            vipImage.setVisibility(View.GONE);
        }

        saveGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isVip) {

                    saveMacros();

                } else {

                    Intent accountIntent = new Intent(NutritionGoalActivity.this, AccountActivity.class);
                    startActivity(accountIntent);

                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the fixed preset list. The last three numbers of every preset add up to 100, so
     * picking any preset gives a valid total. The Lean muscle preset's 50, 20, 30 matches the
     * values resetDefaults applies.
     */
    public void loadMacroItems() {

        macroItems = new ArrayList<MacroItem>();

        MacroItem m1 = new MacroItem(1, "Ketogenic", 0,10, 15, 75);
        macroItems.add(m1);

        MacroItem m2 = new MacroItem(1, "High protein ketogenic", 0,10, 25, 65);
        macroItems.add(m2);

        MacroItem m3 = new MacroItem(1, "Low carbohydrate", 0,40, 25, 35);
        macroItems.add(m3);

        MacroItem m4 = new MacroItem(1, "Lean muscle", 0,50, 20, 30);
        macroItems.add(m4);

        MacroItem m5 = new MacroItem(1, "Blood sugar lowering", 0,52, 18, 30);
        macroItems.add(m5);

    }

    public void setupMacroList() {

        loadMacroItems();

        layoutManager = new WrapContentLinearLayoutManager(this);
        macroRecycler.setLayoutManager(layoutManager);

        adapter = new MacroListAdapter(macroItems, this, macroRecycler);
        macroRecycler.setAdapter(adapter);

    }

    /**
     * Each picker spans 1 to 100, so no single macro can be set to zero. The pickers are seeded
     * before their listeners are attached, and updateTotal is called once by hand to show the
     * starting sum.
     */
    public void setupPickers() {

        carbPicker.setMinValue(1);
        carbPicker.setMaxValue(100);
        carbPicker.setValue(macros.getCarb());

        proteinPicker.setMinValue(1);
        proteinPicker.setMaxValue(100);
        proteinPicker.setValue(macros.getProtein());

        fatPicker.setMinValue(1);
        fatPicker.setMaxValue(100);
        fatPicker.setValue(macros.getFat());

        updateTotal();

        // A scroll on any of the three pickers recomputes the total at once, so the colour and
        // text track the current values.
        carbPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotal();
            }
        });

        proteinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateTotal();
            }
        });

        fatPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTotal();
            }
        });

    }

    /**
     * NumberPicker.setValue does not fire the value-change listener, so updateTotal has to be
     * called explicitly after the three assignments. Without that call the total line would still
     * show the old sum.
     */
    public void resetDefaults() {

        carbPicker.setValue(50);
        proteinPicker.setValue(20);
        fatPicker.setValue(30);

        updateTotal();
        showResetMessage();

    }

    /**
     * Sums the three picker values and colours the result. For example, 50 + 20 + 30 = 100 is
     * shown in black, while 50 + 25 + 30 = 105 is shown in red. The label is the total_goal
     * string, a space, the sum and a percent sign.
     */
    public void updateTotal() {

        int carbTotal = carbPicker.getValue();
        int proteinTotal = proteinPicker.getValue();
        int fatTotal = fatPicker.getValue();

        int total = carbTotal + proteinTotal + fatTotal;

        if (total != 100) {
            macroTotal.setTextColor(getResources().getColor(R.color.red));
        } else {
            macroTotal.setTextColor(getResources().getColor(R.color.black));
        }

        macroTotal.setText(getString(R.string.total_goal) + " " + total + "%");


    }

    /**
     * Re-checks the sum from the pickers rather than relying on the colour shown, so a split that
     * misses 100 is never stored. With 40, 25 and 30 the total is 95: the macro block pulses once
     * for 500 ms, a toast explains the rule, and the screen stays open.
     */
    public void saveMacros() {

        int carbTotal = carbPicker.getValue();
        int proteinTotal = proteinPicker.getValue();
        int fatTotal = fatPicker.getValue();

        int total = carbTotal + proteinTotal + fatTotal;

        if (total != 100) {

            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(macroLayout);
            showTotalError();

        } else {

            // This local Macros shadows the field, so the object loaded in onCreate is left
            // unchanged.
            Macros macros = new Macros(carbTotal, proteinTotal, fatTotal);

            macroStore.saveMacros(macros);
            // Both refresh calls run only after the new split has been stored, day macros first
            // and then goal-calorie macros. finish then returns to the previous screen.
            macroStore.updateDayMacros();
            macroStore.updateMyGoalCalorieMacros();

            finish();

        }

    }

    /**
     * position indexes into macroItems, and an index outside the list throws. The programmatic
     * setValue calls leave the listeners silent, so the total is redrawn here by hand.
     */
    public void applyMacroItem(int position) {

        MacroItem selectedItem = macroItems.get(position);

        carbPicker.setValue(selectedItem.getMacroCarb());
        proteinPicker.setValue(selectedItem.getMacroProtein());
        fatPicker.setValue(selectedItem.getMacroFat());

        updateTotal();

    }

    public void showTotalError() {

        Toast toast = Toast.makeText(this, getString(R.string.macro_total_desc), Toast.LENGTH_SHORT);
        toast.show();

    }

    public void showResetMessage() {

        Toast toast = Toast.makeText(this, getString(R.string.macro_reset), Toast.LENGTH_SHORT);
        toast.show();

    }

}
