/*
 * Shows one body measure's history as a strip of bars and keeps the header, measure picker and
 * period chips in step with it. onCreate reads and clamps the start measure, builds the picker and
 * chips, and hooks a tap listener onto the bar list. onResume then calls loadBars, as does every
 * later change of measure or period. loadBars refills the shared bars list newest first, averages
 * it for weeks or months, colours weight bars against the goal and attaches a fresh bar adapter.
 * The selection lives in public static fields that the adapters read, so each load resets it to
 * the newest bar.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BarChartAdapter;
import app.adapter.BarChartAdapter2;
import app.adapter.BodyAdapter;
import app.adapter.FoodCatAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.ChartItem;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The body log: one measure at a time (weight, body fat, waist, neck, hips, chest, arm, thigh,
 * calf), chosen in a row of body items (BodyAdapter), shown as bars (BarChartAdapter2 for weight in
 * the user's weight unit, BarChartAdapter for the other measures) of the latest 90 entries, or of
 * weekly or monthly averages (period chips, FoodCatAdapter mode 8). Tapping a bar selects it: its
 * bubble shows and the header shows its value and date. The add button opens AddBodySize for the
 * measure (AddBodySize2, the body-fat calculator, for body fat); the chart button opens the same
 * measure in ChartActivity. Optional int extra "bodyId" (1 weight, 3 body fat, 4-10 as AddBodySize's
 * sizeType) picks the first measure shown.
 */
public class BodyActivity extends AppCompatActivity {

    /** The bar whose bubble BarChartAdapter shows (0 is the newest bar). */
    public static int selectedBarPosition = 0;
    /** The same selection, read by BarChartAdapter2 (weight bars). */
    public static int selectedBarIndex = 0;
    /** The body item last tapped in BodyAdapter; updateSelectedBody() shows it. */
    public static ChartItem selectedBodyItem;

    /**
     * Measure ids shared with AddBodySize's sizeType and ChartActivity's bodyId extra; the picker
     * lists 1, 3 and 4 to 10, so 2 never appears among its items.
     */
    public static final int BODY_WEIGHT = 1;
    public static final int BODY_FAT = 3;

    private ImageView backButton, chartButton, bodyImage;
    private TextView titleText, bodyTitle, bodyDesc, lastValueText, changeText, selectedValueText,
            selectedDateText, emptyText, addButton;
    private LinearLayout emptyLayout, addLayout;
    private RecyclerView bodyRecycler, periodRecycler, barRecycler;

    /**
     * Final and handed to BodyAdapter, so loadBodyItems only ever refills it in place and the
     * adapter keeps seeing the same list.
     */
    private final List<ChartItem> bodyItems = new ArrayList<>();
    private final List<FoodCat> periods = new ArrayList<>();
    /**
     * The shown bars, index 0 the newest; the bar adapters, the static selection and the header
     * all index into this one list, which loadBars clears and refills in place.
     */
    private final List<ChartBar> bars = new ArrayList<>();
    private BodyAdapter bodyAdapter;
    private FoodCatAdapter periodAdapter;
    /**
     * Recreated on every non-empty load as either bar adapter type, hence the wildcard; it stays
     * null until the first load that has data, which selectBar checks.
     */
    private RecyclerView.Adapter<?> barAdapter;

    private LifestyleDatabase database;
    /**
     * The measure now shown; loadBars, formatMeasure, the add button and the chart button all read
     * it, and updateSelectedBody changes it.
     */
    private int bodyId = BODY_WEIGHT;
    /** 1 the latest 90 entries, 2 weekly averages, 3 monthly averages. */
    private int period = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored locale is applied to the base context before ViewPump wraps it, so both take
        // effect for every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body);

        backButton = findViewById(R.id.back_btn);
        chartButton = findViewById(R.id.chart_btn);
        bodyImage = findViewById(R.id.body_img);
        titleText = findViewById(R.id.page_title);
        bodyTitle = findViewById(R.id.body_title);
        bodyDesc = findViewById(R.id.body_desc);
        lastValueText = findViewById(R.id.last_value_txt);
        changeText = findViewById(R.id.change_txt);
        selectedValueText = findViewById(R.id.selected_value_txt);
        selectedDateText = findViewById(R.id.selected_date_txt);
        emptyText = findViewById(R.id.body_empty);
        emptyLayout = findViewById(R.id.empty_layout);
        addLayout = findViewById(R.id.add_btn_layout);
        addButton = findViewById(R.id.add_btn);
        bodyRecycler = findViewById(R.id.body_recycler);
        periodRecycler = findViewById(R.id.period_recycler);
        barRecycler = findViewById(R.id.bar_recycler);

        // Fonts are loaded once and set only on the fixed header texts; rows drawn by the adapters
        // keep their own styling.
        Typeface boldFont = ResourcesCompat.getFont(this, R.font.bold);
        Typeface mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        Typeface lightFont = ResourcesCompat.getFont(this, R.font.light);
        titleText.setTypeface(boldFont);
        bodyTitle.setTypeface(boldFont);
        bodyDesc.setTypeface(lightFont);
        lastValueText.setTypeface(boldFont);
        changeText.setTypeface(mediumFont);
        selectedValueText.setTypeface(boldFont);
        selectedDateText.setTypeface(mediumFont);
        emptyText.setTypeface(mediumFont);
        addButton.setTypeface(mediumFont);

        database = new LifestyleDatabase(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("bodyId")) {
            // Only an explicit extra overrides the weight default, and getInt's fallback is that
            // same default.
            bodyId = extras.getInt("bodyId", BODY_WEIGHT);
        }
        // 2 is AddBodySize's other weight type; anything unknown shows the weight too.
        if (bodyId < BODY_WEIGHT || bodyId == 2 || bodyId > 10) {
            bodyId = BODY_WEIGHT;
        }
        // The static selection can still hold an item from an earlier instance of this screen;
        // clearing it lets the loop below pick from this instance's own list.
        selectedBodyItem = null;

        backButton.setOnClickListener(v -> finish());
        addLayout.setOnClickListener(v -> openAddScreen());
        // Passes the current measure and period on: weight opens the weight chart type, every
        // other measure the body type, with bodyId choosing which measure.
        chartButton.setOnClickListener(v -> {
            Intent intent = new Intent(BodyActivity.this, ChartActivity.class);
            intent.putExtra("chartType", bodyId == BODY_WEIGHT ? ChartActivity.TYPE_WEIGHT : ChartActivity.TYPE_BODY);
            intent.putExtra("bodyId", bodyId);
            intent.putExtra("period", period);
            startActivity(intent);
        });

        // The start measure is marked in the list before the adapter is attached, so the picker
        // draws it selected from the first frame.
        loadBodyItems(this, bodyItems, bodyId);
        bodyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bodyAdapter = new BodyAdapter(bodyItems, this);
        bodyRecycler.setAdapter(bodyAdapter);

        loadPeriods(this, periods, period);
        periodRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Mode 8 makes the chips call this activity's selectCategory with the tapped position.
        periodAdapter = new FoodCatAdapter(periods, this, 8);
        periodRecycler.setAdapter(periodAdapter);

        // Newest bar at the right: the bars come newest first and the list is laid out reversed.
        barRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // Returns true only for a completed single tap, so drags and flings that scroll the strip
        // are not taken as bar selections.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // onInterceptTouchEvent always returns false, so the strip keeps scrolling normally while
        // a tap over a bar selects it.
        barRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (tapDetector.onTouchEvent(e)) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The adapter position, not the child index, is used because the strip is
                        // scrolled and laid out reversed; position 0 is the newest bar.
                        int position = rv.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            selectBar(position);
                        }
                    }
                }
                return false;
            }
        });

        // Picks the item loadBodyItems marked; loadBodyItems marks at most one item, and if none
        // matches the selection stays null and showBodyItem looks it up by bodyId.
        for (ChartItem item : bodyItems) {
            if (item.getBodySel() == 1) {
                selectedBodyItem = item;
            }
        }
        // Only the header is filled here; the bars are loaded in onResume, which always follows
        // onCreate.
        showBodyItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entries added or deleted in AddBodySize/AddBodySize2 show when coming back.
        loadBars();
    }

    /**
     * The measures of the body log, in the order of the picker. bodySel 1 marks the one with
     * selectedId. Also used by ChartActivity's body picker.
     */
    public static void loadBodyItems(Context context, List<ChartItem> items, int selectedId) {
        // Clearing first means a list already held by an adapter is refilled rather than appended
        // to.
        items.clear();
        // The four arrays are parallel: index i of ids, names, images and descs describes one
        // measure, so they must be edited together and keep the same length.
        int[] ids = {BODY_WEIGHT, BODY_FAT, 4, 5, 6, 7, 8, 9, 10};
        int[] names = {R.string.weight_value, R.string.fat_size, R.string.waist_size, R.string.neck_size,
                R.string.hips_size, R.string.chest_size, R.string.arm_size, R.string.thigh_size, R.string.calf_size};
        int[] images = {R.drawable.body_weight, R.drawable.body_bodyfat, R.drawable.body_waist, R.drawable.body_neck,
                R.drawable.body_hip, R.drawable.body_chest, R.drawable.body_arm, R.drawable.body_thigh, R.drawable.body_calf};
        int[] descs = {R.string.body_weight_desc, R.string.body_fat_desc, R.string.body_waist_desc, R.string.body_neck_desc,
                R.string.body_hips_desc, R.string.body_chest_desc, R.string.body_arm_desc, R.string.body_thigh_desc,
                R.string.body_calf_desc};
        for (int i = 0; i < ids.length; i++) {
            String name = context.getString(names[i]);
            // The add button text is the add_weight_val prefix followed by the measure's name.
            String addText = context.getString(R.string.add_weight_val) + " " + name;
            // bodySel is 1 only for the id equal to selectedId; an id not in the list leaves every
            // item unmarked.
            items.add(new ChartItem(ids[i], name, addText, images[i], ids[i] == selectedId ? 1 : 0,
                    name, context.getString(descs[i])));
        }
    }

    /** The three period chips: days (or entries), weeks, months. Also used by ChartActivity. */
    public static void loadPeriods(Context context, List<FoodCat> cats, int selectedPeriod) {
        cats.clear();
        // Exactly one chip is marked when selectedPeriod is 1, 2 or 3; any other value leaves all
        // three unmarked.
        cats.add(new FoodCat(1, context.getString(R.string.chart_period_days), selectedPeriod == 1));
        cats.add(new FoodCat(2, context.getString(R.string.chart_period_weeks), selectedPeriod == 2));
        cats.add(new FoodCat(3, context.getString(R.string.chart_period_months), selectedPeriod == 3));
    }

    /** Called by BodyAdapter after a tap, with selectedBodyItem set to the tapped measure. */
    public void updateSelectedBody() {
        // Nothing happens until BodyAdapter has set the static selection.
        if (selectedBodyItem == null) {
            return;
        }
        // Switching measure reloads the bars, which also moves the bar selection back to the
        // newest bar.
        bodyId = selectedBodyItem.getBodyId();
        showBodyItem();
        loadBars();
    }

    /** Called by the period chips (FoodCatAdapter mode 8): 0 days, 1 weeks, 2 months. */
    public void selectCategory(int position) {
        // Only the tapped chip stays marked; position maps to period as position + 1, e.g. the
        // weeks chip at position 1 gives period 2.
        for (int i = 0; i < periods.size(); i++) {
            periods.get(i).setCatSel(i == position);
        }
        periodAdapter.notifyDataSetChanged();
        period = position + 1;
        loadBars();
    }

    private void showBodyItem() {
        // The current selection is kept only when it already matches bodyId; otherwise the item
        // with that id is looked up, so an item left from another measure or an earlier screen is
        // replaced.
        if (selectedBodyItem == null || selectedBodyItem.getBodyId() != bodyId) {
            for (ChartItem item : bodyItems) {
                if (item.getBodyId() == bodyId) {
                    selectedBodyItem = item;
                }
            }
        }
        // The header is left as it is when no picker item carries bodyId.
        if (selectedBodyItem == null) {
            return;
        }
        bodyTitle.setText(selectedBodyItem.getBodyTitle());
        bodyDesc.setText(selectedBodyItem.getBodyDesc());
        bodyImage.setImageResource(selectedBodyItem.getBodyImg());
        addButton.setText(selectedBodyItem.getBodyAddTxt());
        // Scrolls the picker so the shown measure is on screen.
        for (int i = 0; i < bodyItems.size(); i++) {
            if (bodyItems.get(i).getBodyId() == bodyId) {
                bodyRecycler.scrollToPosition(i);
            }
        }
    }

    /** Weight opens AddBodySize's weight log, body fat the calculator, the others their size log. */
    public void openAddScreen() {
        Intent intent;
        // Body fat opens AddBodySize2 with no extra; every other id, weight included, is passed to
        // AddBodySize as sizeType, so these ids must match AddBodySize's size types.
        if (bodyId == BODY_FAT) {
            intent = new Intent(this, AddBodySize2.class);
        } else {
            intent = new Intent(this, AddBodySize.class);
            intent.putExtra("sizeType", bodyId);
        }
        startActivity(intent);
    }

    /** Reads the bars of the measure and period, newest first, and shows them. */
    public void loadBars() {
        // Weight has its own query and the other measures share getChartBars keyed by bodyId; both
        // rows arrive newest first, which the averaging and the reversed strip rely on.
        List<ChartBar> raw = bodyId == BODY_WEIGHT
                ? database.getWeightChartBars(1, period)
                : database.getChartBars(bodyId, period);
        bars.clear();
        // Period 1 shows the rows as they come; weeks and months are averaged here, so rows from
        // two different weeks become two bars.
        bars.addAll(period == 1 ? raw : averageByPeriod(raw, period));
        // Colouring runs on the final list because each bar is compared with the next, older bar
        // in it.
        if (bodyId == BODY_WEIGHT) {
            colorWeightBars();
        }

        // maxShow is the largest chartShow cut to an int; it scales the bars and decides whether
        // there is anything to draw.
        int maxShow = 0;
        for (ChartBar bar : bars) {
            maxShow = Math.max(maxShow, (int) bar.getChartShow());
        }
        // The selection returns to the newest bar on every load, since the old index may not exist
        // in the new list.
        selectedBarPosition = 0;
        selectedBarIndex = 0;
        // An empty list and a list whose chartShow values are all zero both show the empty state
        // and blank header texts.
        if (bars.isEmpty() || maxShow <= 0) {
            barRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.body_chart_empty));
            lastValueText.setText("---");
            changeText.setText("");
            selectedValueText.setText("");
            selectedDateText.setText("");
            return;
        }
        barRecycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // Some head room over the highest bar for its value text.
        int maxValue = (int) (maxShow * 1.15f) + 1;
        // Weight bars use BarChartAdapter2 and every other measure BarChartAdapter with bodyId; a
        // new adapter is built on each load so it gets the new maxValue along with the refilled
        // list.
        if (bodyId == BODY_WEIGHT) {
            barAdapter = new BarChartAdapter2(bars, maxValue, 1, this);
        } else {
            barAdapter = new BarChartAdapter(bars, maxValue, bodyId, this);
        }
        barRecycler.setAdapter(barAdapter);
        // Position 0 is the newest bar, which the reversed layout places at the right.
        barRecycler.scrollToPosition(0);

        // The change compares the newest bar with the oldest shown, not with the one before it:
        // e.g. 80 now and 83 at the oldest gives -3, formatted in the measure's unit.
        float newest = bars.get(0).getChartVal();
        float oldest = bars.get(bars.size() - 1).getChartVal();
        lastValueText.setText(formatMeasure(newest));
        float change = newest - oldest;
        // A single bar has nothing to compare with, so no change is shown; equal ends show the
        // change without a sign.
        if (bars.size() < 2) {
            changeText.setText("");
        } else {
            changeText.setText(getString(R.string.body_change) + " " + (change > 0 ? "+" : change < 0 ? "-" : "")
                    + formatMeasure(Math.abs(change)));
        }
        showSelectedBar();
    }

    /** Called when a bar is tapped: moves the bubble to it and shows its value and date. */
    public void selectBar(int position) {
        // Positions outside the current list are ignored, such as a tap that arrives after the
        // list shrank.
        if (position < 0 || position >= bars.size()) {
            return;
        }
        // Both static fields are set because each bar adapter reads its own one.
        selectedBarPosition = position;
        selectedBarIndex = position;
        // Every bar is redrawn so the old bubble hides and the new one shows; barAdapter is still
        // null before the first load that has data.
        if (barAdapter != null) {
            barAdapter.notifyDataSetChanged();
        }
        showSelectedBar();
    }

    private void showSelectedBar() {
        // Skips an index beyond the list; loadBars resets the index to 0 before calling here, and
        // an empty list never reaches this point from loadBars.
        if (selectedBarPosition >= bars.size()) {
            return;
        }
        ChartBar bar = bars.get(selectedBarPosition);
        selectedValueText.setText(formatMeasure(bar.getChartVal()));
        selectedDateText.setText(bar.getAddDate());
    }

    /**
     * Weight bars are green (1) when they moved the way the goal wants since the older bar (down
     * for a loss or no goal, up for a gain goal, at most 0.5 kg either way to maintain) and red
     * (2) otherwise; the oldest bar has nothing to compare with (0).
     */
    private void colorWeightBars() {
        // No goal counts as type 0, which falls to the default rule that a drop in weight is good.
        Goal goal = database.getGoal();
        int goalType = goal == null ? 0 : goal.getType();
        for (int i = 0; i < bars.size(); i++) {
            ChartBar bar = bars.get(i);
            // The last bar is the oldest, since bars run newest first.
            if (i == bars.size() - 1) {
                bar.setChartColor(0);
                continue;
            }
            // Change since the older neighbour, e.g. 80.2 after 80.8 is -0.6: green for a loss
            // goal, red for maintaining because it exceeds 0.5, red for a gain goal.
            float change = bar.getChartVal() - bars.get(i + 1).getChartVal();
            boolean good;
            if (goalType == 3) {
                good = change >= 0f;
            } else if (goalType == 2) {
                good = Math.abs(change) <= 0.5f;
            } else {
                good = change <= 0f;
            }
            bar.setChartColor(good ? 1 : 2);
        }
    }

    /**
     * Averages raw-dated bars (newest first) per week (period 2) or month (period 3), newest group
     * first, labelled with the group's first day or month.
     */
    public static List<ChartBar> averageByPeriod(List<ChartBar> raw, int period) {
        // Walks the rows once and closes a group whenever the key changes, so rows of one group
        // must be adjacent; date order guarantees that.
        List<ChartBar> result = new ArrayList<>();
        String currentKey = null;
        float sum = 0f;
        int count = 0;
        for (ChartBar bar : raw) {
            // The key is the Sunday of the row's week or the first of its month, or the raw text
            // itself when it is not a date.
            String key = ChartActivity.periodKey(bar.getAddDate(), period);
            if (currentKey != null && !currentKey.equals(key)) {
                result.add(averageBar(currentKey, sum, count, period));
                sum = 0f;
                count = 0;
            }
            currentKey = key;
            sum += bar.getChartVal();
            count++;
        }
        // Flushes the last open group; an empty input gives an empty list.
        if (currentKey != null && count > 0) {
            result.add(averageBar(currentKey, sum, count, period));
        }
        return result;
    }

    private static ChartBar averageBar(String key, float sum, int count, int period) {
        // Rounds the mean to one decimal through US-formatted text so the decimal point parses in
        // any locale, e.g. a sum of 241.5 over 3 rows gives 80.5.
        float value = Float.parseFloat(String.format(Locale.US, "%.1f", sum / count));
        // The second argument is ten times the rounded average, truncated, e.g. 80.5 gives 805.
        return new ChartBar(value, (int) (value * 10), ChartActivity.periodLabel(key, period), 0);
    }

    /** A value of the shown measure in the user's unit: kg, lbs or st+lbs; %, cm or inches. */
    public String formatMeasure(float value) {
        // Weight is stored in kg and converted for display; body fat is a plain percentage.
        if (bodyId == BODY_WEIGHT) {
            return formatWeight(this, value);
        }
        if (bodyId == BODY_FAT) {
            return formatNumber(value) + " %";
        }
        // getChartBars already converted the sizes to inches when the body unit is 2.
        if (PreferenceStore.peekInstance().getBodyUnit() == 1) {
            return formatNumber(value) + " " + getString(R.string.size_txt1);
        }
        return formatNumber(value) + " " + getString(R.string.size_txt2);
    }

    /** A weight stored in kg in the user's weight unit (1 kg, 2 lbs, 3 stones and pounds). */
    public static String formatWeight(Context context, float kg) {
        // Any weight unit other than 2 or 3 falls back to kg.
        int unit = PreferenceStore.peekInstance().getWeightUnit();
        if (unit == 2) {
            // e.g. 80 kg × 2.205 = 176.4 lbs.
            return formatNumber(kg * 2.205f) + " " + context.getString(R.string.weight_txt1);
        } else if (unit == 3) {
            // e.g. 80 kg is 176.4 lbs, which gives 12 stones (168 lbs) and 8.4 lbs left over.
            float pounds = kg * 2.205f;
            int stones = (int) (pounds / 14f);
            return stones + " " + context.getString(R.string.weight_txt3) + " "
                    + formatNumber(pounds - stones * 14) + " " + context.getString(R.string.weight_txt1);
        }
        return formatNumber(kg) + " " + context.getString(R.string.weight_txt2);
    }

    /** One decimal, without a trailing ".0". */
    public static String formatNumber(float value) {
        // Rounds to one decimal through US-formatted text, then drops a zero decimal: 80.04 gives
        // "80" and 80.06 gives "80.1".
        float rounded = Float.parseFloat(String.format(Locale.US, "%.1f", value));
        if (rounded == (int) rounded) {
            return String.valueOf((int) rounded);
        }
        return String.valueOf(rounded);
    }
}
