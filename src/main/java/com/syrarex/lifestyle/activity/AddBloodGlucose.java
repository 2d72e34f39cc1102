/*
 * Screen for logging one blood glucose reading. The user types a value in the unit chosen in
 * PreferenceStore, a colour bar rates it against the normal limit, and a dialog picks a date and
 * time within the last 30 days. The add button stores the reading in mg/dL through
 * LifestyleDatabase and closes the screen, or sends non-VIP users to AccountActivity instead.
 * Earlier readings load page by page into a RecyclerView whenever the adapter asks for more, and
 * the static reloadFlag lets only one page request run at a time. selectedCalendar is the state
 * that the date dialog writes and saveGlucose reads.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.AdviceAdapter;
import app.adapter.GlucoseLogAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.AdviceItem;
import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import listener.LoadMoreListener;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity state is built in onCreate; the views must be found there before createGlucoseItem,
 * updateDateLabel and setupRecordList run, since each of them touches those views.
 */
public class AddBloodGlucose extends AppCompatActivity {

    /**
     * Asked once in onCreate for the VIP status; the answer is cached in isVip and not refreshed
     * while the screen stays open.
     */
    private UserSession subscriptionHelper = new UserSession();
    /**
     * False hides nothing but shows vipImage and turns the add button into a link to
     * AccountActivity.
     */
    private boolean isVip = false;
    private AppCompatEditText sugarEditText;
    private TextView glucoseEmptyText, sugarUnitText, sourceText;
    /**
     * Static, so it is shared by every instance of this activity; it is true while another page
     * may be requested and false while a page load is pending or after a page came back empty.
     */
    public static Boolean reloadFlag = true;
    private TextView bloodNameText, idealSugarText, addButton, cancelButton, alertTitleText;
    private ImageView backButton, reminderButton, vipImage, infoButton, barcodeImage;
    private View lightSugarView;
    /**
     * One item is created per screen and filled only at save time with the value and date.
     */
    private GlucoseItem glucoseItem;
    private LinearLayout dateButtonLayout, emptyLayout, addButtonLayout;
    private RecyclerView sugarRecycler, adviceRecycler;
    private LifestyleDatabase glucoseRepository;
    /**
     * Orange threshold in the unit the user sees: 125 for mg/dL, or 125 * 0.0555 = 6.9375 for
     * mmol/L.
     */
    private float normalThreshold;
    /**
     * glucoseList is the very list handed to GlucoseLogAdapter, so rows are appended to it in
     * place; newGlucoseList holds only the latest page.
     */
    private List<GlucoseItem> newGlucoseList = new ArrayList<>(), glucoseList = new ArrayList<>();
    private GlucoseLogAdapter glucoseAdapter;
    private AdviceAdapter adviceAdapter;
    private RecyclerView.LayoutManager recyclerLayoutManager, adviceLayoutManager;
    /**
     * Page number passed to getGlucoseLogs; 0 is the newest page and each load-more adds one.
     */
    private int pageIndex = 0;
    private Display display;
    private Typeface lightTypeface, boldTypeface, mediumTypeface;
    private String monthLabel;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private List<AdviceItem> adviceList = new ArrayList<>();
    private int year, month, dayOfMonth, hour, minute;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and that context is then wrapped for ViewPump, so inflated
        // views see both.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * nowCalendar is fixed when the activity is created and is what Today and the date picker
     * start from; selectedCalendar starts at the same moment and is the date saved with the
     * reading.
     */
    private Calendar nowCalendar = Calendar.getInstance(), selectedCalendar = Calendar.getInstance();
    private Calendar minCalendar = Calendar.getInstance(), maxCalendar = Calendar.getInstance();
    private TimePicker timePicker;
    private DatePicker datePicker;
    private Button todayButton, doneButton;

    /**
     * Any text that is not a float, including the empty string, becomes 0, which updateColorBar
     * shows as grey.
     */
    public float parseFloatOrZero(String string) {
        try {
            return Float.parseFloat(string);
        } catch (NumberFormatException nfe) {
            return 0f;
        }
    }

    /**
     * Builds year-MM-dd HH:mm:ss from selectedCalendar with every field after the year zero-padded
     * to two digits; the month gets +1 because Calendar months run 0 to 11, and Locale.US keeps
     * the digits ASCII.
     */
    public String formatCalendarDateTime() {

        return selectedCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (selectedCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.DATE)) + " " + String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.MINUTE)) + ":" + String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.SECOND));

    }

    /**
     * Shows the empty-state layout only while glucoseList has no rows.
     */
    public void updateEmptyView() {

        if (glucoseList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only emptiness is checked; text that does not parse, such as a lone dot, passes here and
     * becomes 0 through parseFloatOrZero at save time.
     */
    public boolean validateInput() {

        if (sugarEditText.getText().toString().equals("")) {
            showToast(getString(R.string.glucose_error));
            return false;
        }
        return true;
    }

    /**
     * Copies day, month and year from selectedCalendar into the fields and writes them into the
     * add button text.
     */
    public void updateDateLabel() {

        dayOfMonth = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        month = selectedCalendar.get(Calendar.MONTH);
        year = selectedCalendar.get(Calendar.YEAR);

        // Calendar months are 0-based, so 0 maps to Jan and 11 to Dec; the abbreviations are fixed
        // English text and are not localised.
        if (month == 0) {
            monthLabel = "Jan";
        } else if (month == 1) {
            monthLabel = "Feb";
        } else if (month == 2) {
            monthLabel = "Mar";
        } else if (month == 3) {
            monthLabel = "Apr";
        } else if (month == 4) {
            monthLabel = "May";
        } else if (month == 5) {
            monthLabel = "Jun";
        } else if (month == 6) {
            monthLabel = "Jul";
        } else if (month == 7) {
            monthLabel = "Aug";
        } else if (month == 8) {
            monthLabel = "Sep";
        } else if (month == 9) {
            monthLabel = "Oct";
        } else if (month == 10) {
            monthLabel = "Nov";
        } else if (month == 11) {
            monthLabel = "Dec";
        }

        // The label reads as the add text, the blood sugar text, then the date in parentheses as
        // day, month abbreviation and year.
        String btnTextStr = getString(R.string.add_weight_val) + " " + getString(R.string.blood_sugar) + " (" + dayOfMonth + " " + monthLabel + ", " + year + ")";
        addButton.setText(btnTextStr);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_glucose);
        // Portrait is locked on every API level except 26, which keeps the manifest or system
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bloodNameText = (TextView) findViewById(R.id.blood_name_txt);
        glucoseEmptyText = (TextView) findViewById(R.id.glucose_empty);
        backButton = (ImageView) findViewById(R.id.back_btn);
        reminderButton = (ImageView) findViewById(R.id.remdr_btn);
        infoButton = (ImageView) findViewById(R.id.info_btn);
        sugarEditText = (AppCompatEditText) findViewById(R.id.sugar_txt);
        idealSugarText = (TextView) findViewById(R.id.ideal_sugar);
        sugarUnitText = (TextView) findViewById(R.id.sugar_unit);
        addButton = (TextView) findViewById(R.id.add_btn);
        addButtonLayout = (LinearLayout) findViewById(R.id.add_btn_layout);
        dateButtonLayout = (LinearLayout) findViewById(R.id.date_btn_layout);
        lightSugarView = (View) findViewById(R.id.light_sugar);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        vipImage = (ImageView) findViewById(R.id.vip_img);
        sugarRecycler = (RecyclerView) findViewById(R.id.sugar_recycler);

        display = getWindowManager().getDefaultDisplay();
        glucoseRepository = new LifestyleDatabase(this);

        // Non-VIP users see the VIP badge, which opens AccountActivity like the add button does.
        isVip = subscriptionHelper.isVip();
        if (!isVip) {
            vipImage.setVisibility(View.VISIBLE);
        }

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBloodGlucose.this, AccountActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBloodGlucose.this, ReminderIntervalActivity.class);
                // The reminder screen is told which reminder to edit through the reminderId extra.
                intent.putExtra("reminderId", 7);
                startActivity(intent);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdviceDialog();
            }
        });

        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        bloodNameText.setTypeface(boldTypeface);
        sugarEditText.setTypeface(boldTypeface);
        idealSugarText.setTypeface(boldTypeface);
        glucoseEmptyText.setTypeface(mediumTypeface);
        addButton.setTypeface(mediumTypeface);

        // Unit 1 is treated as mg/dL with whole-number input; any other value means mmol/L, where
        // decimals and a sign are allowed.
        if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {
            sugarUnitText.setText(getString(R.string.mgdl));
            normalThreshold = (float) 125;
            sugarEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            sugarUnitText.setText(getString(R.string.mmol));
            normalThreshold = (float) (125 * 0.0555);
            sugarEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        String idealSugarStr;

        // The mmol/L label uses 6.9375, which formatDecimal rounds to 6.9, so the label reads
        // Normal < 6.9 followed by the unit.
        if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {
            idealSugarStr = getString(R.string.normal) + " < 125";
        } else {
            idealSugarStr = getString(R.string.normal) + " < " + formatDecimal(6.9375);
        }

        idealSugarStr = idealSugarStr + " " + sugarUnitText.getText().toString();
        idealSugarText.setText(idealSugarStr);

        sugarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is detached while the field may be cleared, so setText does not
                    // call afterTextChanged again, and it is attached again on both the normal and
                    // the exception path.
                    sugarEditText.removeTextChangedListener(this);
                    String value = sugarEditText.getText().toString();

                    if (value != null && !value.equals("")) {
                        // A value that begins with a space or a zero is wiped, so no entry can
                        // start with 0, and this includes a value such as 0.5.
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            sugarEditText.setText("");
                        }
                    }
                    // The bar is coloured from the string read before any clearing, so it follows
                    // what was typed.
                    updateColorBar(parseFloatOrZero(value));

                    sugarEditText.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    sugarEditText.addTextChangedListener(this);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For non-VIP users the button only opens AccountActivity; nothing is checked or
                // saved.
                if (!isVip) {
                    Intent intent = new Intent(AddBloodGlucose.this, AccountActivity.class);
                    startActivity(intent);
                    return;
                }
                if (validateInput()) {
                    saveGlucose();
                }
            }
        });

        dateButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // The item must exist before saveGlucose runs, and updateDateLabel needs addButton, which
        // was found above.
        createGlucoseItem();
        updateDateLabel();
        setupRecordList();

    }

    /**
     * The item starts with zeros and an empty date; saveGlucose fills in the real value and date.
     */
    public void createGlucoseItem() {
        glucoseItem = new GlucoseItem(0, 0, "");
    }

    public void saveGlucose() {

        float glucoseVal;

        // Values are stored in mg/dL; mmol/L input is converted
        if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {
            glucoseVal = parseFloatOrZero(sugarEditText.getText().toString());
        } else {
            // Example: 6.9 mmol/L / 0.0555 gives about 124.32 mg/dL.
            glucoseVal = parseFloatOrZero(sugarEditText.getText().toString()) / 0.0555f;
        }

        glucoseItem.setGlucoseVal(glucoseVal);
        // The date comes from selectedCalendar, so a date picked in the dialog or reset by Today
        // is saved; otherwise the activity creation time is used.
        glucoseItem.setGlucoseDate(formatCalendarDateTime());
        glucoseRepository.insertGlucose(glucoseItem);
        showToast(getString(R.string.glucose_ok));

        // The screen closes right after the insert, so the list below is not refreshed here.
        finish();
    }

    /**
     * Fetches page pageIndex, appends it to the list the adapter already holds, and tells the
     * adapter only about the new range.
     */
    public void loadGlucoseList() {

        newGlucoseList = new ArrayList<>();
        newGlucoseList = glucoseRepository.getGlucoseLogs(pageIndex);
        glucoseList.addAll(newGlucoseList);
        if (newGlucoseList != null && !newGlucoseList.isEmpty()) {
            // reloadFlag goes back to true only when rows arrived; after an empty page it stays
            // false from onLoadMore, so paging stops.
            reloadFlag = true;
            glucoseAdapter.resetLoadMore();
            // Start and count of the new rows.
            int lastItem = newGlucoseList.size();
            // Example: 20 rows before and 10 new gives size 30, so the range starts at 20 and has
            // 10 rows.
            glucoseAdapter.notifyItemRangeInserted(glucoseList.size() - lastItem, lastItem);
        }

        // Same check as updateEmptyView, run after each page so the empty state follows the loaded
        // rows.
        if (glucoseList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * adviceRecycler must already be found in the dialog layout, which showAdviceDialog does
     * before calling this.
     */
    public void setupAdviceRecycler() {

        adviceLayoutManager = new WrapContentLinearLayoutManager(this);
        adviceRecycler.setLayoutManager(adviceLayoutManager);
        buildAdviceItems();
        adviceAdapter = new AdviceAdapter(adviceList, AddBloodGlucose.this);
        adviceRecycler.setAdapter(adviceAdapter);

    }

    /**
     * Builds four cards: a general advice card with an empty title, then three range categories
     * whose titles carry the unit and whose text joins three strings with line breaks. The mmol/L
     * branch reads the resources whose names end in 0.
     */
    public void buildAdviceItems() {

        // A fresh list on each call, so opening the dialog again does not duplicate cards.
        adviceList = new ArrayList<>();
        String titleText, contentText, titleStart, contentStart;

        if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {

            titleText = "";
            contentText = "";
            AdviceItem adviceItem = new AdviceItem(titleText, getString(R.string.blood_glucose_advice));
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice1) + " (" + getString(R.string.mgdl) + ")";
            titleStart = getString(R.string.blood_glucose_advice11);
            contentStart = getString(R.string.blood_glucose_advice12);
            contentText = getString(R.string.blood_glucose_advice13);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice2) + " (" + getString(R.string.mgdl) + ")";
            titleStart = getString(R.string.blood_glucose_advice21);
            contentStart = getString(R.string.blood_glucose_advice22);
            contentText = getString(R.string.blood_glucose_advice23);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice3) + " (" + getString(R.string.mgdl) + ")";
            titleStart = getString(R.string.blood_glucose_advice31);
            contentStart = getString(R.string.blood_glucose_advice32);
            contentText = getString(R.string.blood_glucose_advice33);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

        } else {

            titleText = "";
            contentText = "";
            AdviceItem adviceItem = new AdviceItem(titleText, getString(R.string.blood_glucose_advice));
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice1) + " (" + getString(R.string.mmol) + ")";
            titleStart = getString(R.string.blood_glucose_advice110);
            contentStart = getString(R.string.blood_glucose_advice120);
            contentText = getString(R.string.blood_glucose_advice130);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice2) + " (" + getString(R.string.mmol) + ")";
            titleStart = getString(R.string.blood_glucose_advice210);
            contentStart = getString(R.string.blood_glucose_advice220);
            contentText = getString(R.string.blood_glucose_advice230);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

            titleText = getString(R.string.blood_glucose_advice3) + " (" + getString(R.string.mmol) + ")";
            titleStart = getString(R.string.blood_glucose_advice310);
            contentStart = getString(R.string.blood_glucose_advice320);
            contentText = getString(R.string.blood_glucose_advice330);
            contentText = titleStart + "\n" + contentStart + "\n" + contentText;
            adviceItem = new AdviceItem(titleText, contentText);
            adviceList.add(adviceItem);

        }

    }

    /**
     * The value is in the display unit and compared with normalThreshold in that same unit; 0,
     * which also covers text that does not parse, is grey.
     */
    public void updateColorBar(float glucoseValue) {
        if (glucoseValue == 0) {
            lightSugarView.setBackgroundColor(getResources().getColor(R.color.gray));
        } else if (glucoseValue >= normalThreshold) {
            lightSugarView.setBackgroundColor(getResources().getColor(R.color.orange));
        } else {
            lightSugarView.setBackgroundColor(getResources().getColor(R.color.chart_green));
        }
    }

    /**
     * Rounds to one decimal and drops a trailing .0: 6.9375 gives 6.9, and 7.0 gives 7.
     */
    public String formatDecimal(double value) {
        // Locale.US forces a dot separator, so the result parses back with Float.parseFloat in
        // every locale.
        String roundedString = String.format(Locale.US, "%.1f", value);
        float floatVal = parseFloatOrZero(roundedString);
        int val = (int) floatVal;
        if (floatVal == val) {
            return "" + (int) floatVal;
        } else {
            return "" + floatVal;
        }
    }

    /**
     * The dialog shares the dialogBuilder and dialog fields with the date dialog, so opening one
     * replaces the reference to the other.
     */
    public void showAdviceDialog() {

        View layout = LayoutInflater.from(this).inflate(R.layout.alert_advice_layout2, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        // The background and size are set after show, because the dialog's window only takes
        // layout changes once it is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The dialog takes 90% of the display in each direction; for example a 1080 by 1920
        // display gives 972 by 1728.
        dialog.getWindow().setLayout((int) (width * 0.9), (int) ((height * 0.9)));

        cancelButton = (TextView) layout.findViewById(R.id.cancel_btn);
        alertTitleText = (TextView) layout.findViewById(R.id.alert_title);
        adviceRecycler = (RecyclerView) layout.findViewById(R.id.advice_recycler);
        barcodeImage = (ImageView) layout.findViewById(R.id.barcode_img);
        sourceText = (TextView) layout.findViewById(R.id.papaya_source);

        alertTitleText.setText(getString(R.string.blood_glucose_categories));
        barcodeImage.setImageDrawable(getDrawable(R.drawable.blood_sugar));
        alertTitleText.setTypeface(boldTypeface);
        sourceText.setTypeface(lightTypeface);

        String sourceStr = getString(R.string.papaya_source1) + " " + getString(R.string.papaya_source2);
        // LinkMovementMethod makes the links in the HTML source text respond to taps.
        sourceText.setMovementMethod(LinkMovementMethod.getInstance());
        sourceText.setText(Html.fromHtml(sourceStr));

        // Runs after adviceRecycler is looked up in this layout, which setupAdviceRecycler depends
        // on.
        setupAdviceRecycler();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The date picker is shown first; choosing a day swaps it for the time picker, and Done reads
     * both pickers into selectedCalendar.
     */
    public void showDatePickerDialog() {

        View layout = LayoutInflater.from(this).inflate(R.layout.alert_calendar_red_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        todayButton = (Button) layout.findViewById(R.id.today_btn);
        doneButton = (Button) layout.findViewById(R.id.done_btn);
        datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
        timePicker = (TimePicker) layout.findViewById(R.id.time_picker);

        // Only the last 30 days can be picked. The bounds use their own calendar, so a cancelled
        // dialog leaves the date to be saved as it was.
        Calendar bounds = Calendar.getInstance();
        long millis = bounds.getTimeInMillis();
        bounds.add(Calendar.DAY_OF_YEAR, -30);
        long millisBack = bounds.getTimeInMillis();
        datePicker.setMinDate(millisBack);
        datePicker.setMaxDate(millis);

        // The picker always opens on the activity creation date, not on the date chosen before.
        datePicker.init(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picking any day hides the date picker and shows the time picker, so the time is
                // chosen second.
                view.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
            }
        });

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today copies date, hour, minute and second from nowCalendar, the moment this
                // activity was created.
                selectedCalendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
                selectedCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
                selectedCalendar.set(Calendar.DATE, nowCalendar.get(Calendar.DATE));
                selectedCalendar.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
                selectedCalendar.set(Calendar.MINUTE, nowCalendar.get(Calendar.MINUTE));
                selectedCalendar.set(Calendar.SECOND, nowCalendar.get(Calendar.SECOND));
                updateDateLabel();
                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no day was picked, the date picker still holds its start date, so Done saves
                // that date with the time picker's hour and minute.
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
                selectedCalendar.set(Calendar.YEAR, datePicker.getYear());
                selectedCalendar.set(Calendar.MONTH, datePicker.getMonth());
                selectedCalendar.set(Calendar.DATE, datePicker.getDayOfMonth());
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
                selectedCalendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed because the pickers have no seconds.
                selectedCalendar.set(Calendar.SECOND, 0);
                updateDateLabel();
                dialog.dismiss();
            }
        });

    }

    /**
     * Starts paging from page 0 with a new list, so it must run before anything calls
     * loadGlucoseList.
     */
    public void setupRecordList() {

        glucoseList = new ArrayList<>();
        pageIndex = 0;
        reloadFlag = true;
        recyclerLayoutManager = new WrapContentLinearLayoutManager(this);
        sugarRecycler.setLayoutManager(recyclerLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = sugarRecycler.getItemAnimator();
        // Change animations are turned off when the animator supports it, so updated rows redraw
        // without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The adapter keeps glucoseList, which is why loadGlucoseList appends to it instead of
        // replacing it.
        glucoseAdapter = new GlucoseLogAdapter(glucoseList, AddBloodGlucose.this, sugarRecycler);
        sugarRecycler.setAdapter(glucoseAdapter);
        loadGlucoseList();

        glucoseAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag drops further load-more calls until the pending page has been handled.
                if (reloadFlag) {
                    reloadFlag = false;
                    pageIndex = pageIndex + 1;
                    // The Handler is made on the UI thread here, so the delayed load runs on that
                    // thread about 100 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGlucoseList();
                            glucoseAdapter.resetLoadMore();
                        }
                    }, 100);
                }
            }
        });

    }

    public void showToast(String message) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }

}
