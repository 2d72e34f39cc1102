/*
 * Lets the user enter one blood pressure reading (systolic and diastolic), date it within the last
 * 30 days, and save it, while showing earlier readings in a paged list. onCreate picks mmHg or kPa
 * from the stored preference, which sets the labels, input types and thresholds; each keystroke
 * recolours a status light, and saving converts kPa to mmHg before storing. The chosen date lives
 * in recordCalendar, which the date dialog writes and savePressure reads through formatDateTime.
 * The list is filled page by page: setupPressureList builds the adapter, then loadPressureData
 * appends each page into the same list the adapter was given.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.AdviceAdapter;
import app.adapter.PressureAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import listener.LoadMoreListener;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.AdviceItem;
import com.syrarex.lifestyle.Model.PressureItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds views, unit thresholds, paging state and dialog state; the calendars and the dialog field
 * are shared between the dialog handlers and the save path, so the date dialog must run before
 * save for a picked date to take effect.
 */
public class AddBloodPressure extends AppCompatActivity {

    private RecyclerView pressureRecycler;
    private RecyclerView.LayoutManager pressureLayoutManager;


    private ImageView backButton;
    private ImageView reminderButton;
    private ImageView infoButton;
    private ImageView vipImage;
    private TextView bloodNameText;
    private TextView emptyText;
    private TextView idealPressureText;
    private TextView addButton;

    private TextView sysUnitText;
    private TextView diaUnitText;

    private AppCompatEditText sysInput;
    private AppCompatEditText diaInput;

    /**
     * Static, so its value is shared by every instance of this screen; it is the gate that lets
     * only one page load be pending at a time.
     */
    public static Boolean reloadEnabled = Boolean.TRUE;
    private PressureAdapter pressureAdapter;
    /**
     * Zero-based page number passed to the repository; it grows by one per load-more event and is
     * reset to 0 in setupPressureList.
     */
    private int pageIndex = 0;
    /**
     * The list handed to the pressure adapter; loadPressureData appends to this same object, so it
     * must not be reassigned after the adapter is built.
     */
    private List<PressureItem> pressureList = new ArrayList<>();
    private List<PressureItem> loadedItems = new ArrayList<>();

    private LinearLayout addButtonLayout;
    private LinearLayout dateButtonLayout;
    private LinearLayout emptyLayout;

    private View sysLightView;
    private View diaLightView;

    /**
     * Readings at or above these values turn the light orange; both are set in onCreate for the
     * active unit and read by updateLightColor.
     */
    private float sysThreshold;
    private float diaThreshold;

    private LifestyleDatabase pressureRepository;

    /**
     * Reading being built; resetPressureItem creates it and savePressure fills its values and date
     * just before storing it.
     */
    private PressureItem newPressureItem;

    private List<AdviceItem> adviceItems = new ArrayList<>();

    /**
     * Reused by both the advice dialog and the date dialog, so the dismiss handlers close
     * whichever dialog was created last.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private androidx.appcompat.app.AlertDialog.Builder dialogBuilder;

    private Typeface lightFont;
    private Typeface mediumFont;
    private Typeface boldFont;
    private TextView alertTitleText;
    private TextView sourceText;

    private TextView cancelButton;
    private Display display;
    private UserSession premiumChecker = new UserSession();
    /**
     * Cached VIP state read once in onCreate; it decides whether the add button saves or opens the
     * account screen.
     */
    private boolean hasAccount=false;

    private RecyclerView adviceRecycler;
    private RecyclerView.LayoutManager adviceLayoutManager;
    private AdviceAdapter adviceAdapter;

    private Button todayButton;
    private Button doneButton;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private String monthLabel;
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;

    /**
     * Created with the moment this activity object was built; the date dialog starts on it and the
     * today button copies it.
     */
    private Calendar pickerCalendar = Calendar.getInstance();
    /**
     * Date and time the reading will be saved with; starts at construction time and is only
     * changed by the date dialog buttons.
     */
    private Calendar recordCalendar = Calendar.getInstance();
    private Calendar spareCalendar1 = Calendar.getInstance();
    private Calendar spareCalendar2 = Calendar.getInstance();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns text into a float, returning 0 for anything unparsable, so "12.5" gives 12.5 while ""
     * or "-" give 0; callers treat 0 as no value.
     */
    public float parseFloatOrZero(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
    /**
     * The locale is applied first and the ViewPump wrapper goes outermost, so view inflation is
     * intercepted on the already localised context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context contextLang = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(contextLang));
    }

    /**
     * Builds a "year-MM-dd HH:mm:ss" string from recordCalendar, adding 1 to the zero-based month
     * so index 2 prints as 03; Locale.US keeps the digits ASCII whatever the app language.
     */
    public String formatDateTime(){
        return recordCalendar.get(Calendar.YEAR) + "-" +
                String.format(Locale.US, "%02d",(recordCalendar.get(Calendar.MONTH) + 1)) + "-" +
                String.format(Locale.US, "%02d", recordCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                String.format(Locale.US, "%02d", recordCalendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format(Locale.US, "%02d",recordCalendar.get(Calendar.MINUTE)) + ":" +
                String.format(Locale.US, "%02d",recordCalendar.get(Calendar.SECOND));
    }

    /**
     * Shows the empty placeholder when no readings are listed and hides it otherwise, the same
     * check loadPressureData makes after each page.
     */
    public void updateEmptyView() {
        if (pressureList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only checks that each field has text, in systolic-then-diastolic order, toasting the first
     * missing one; non-numeric text still passes and later parses as 0.
     */
    public boolean validateInputs() {
        if (sysInput.getText().toString().equals("")) {
            showToast(getString(R.string.systolic_error));
            return false;
        }
        if (diaInput.getText().toString().equals("")) {
            showToast(getString(R.string.diastolic_error));
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_pressure);
        // Portrait is locked on every API level except 26, where the orientation is left to the
        // system.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bloodNameText = findViewById(R.id.blood_name_txt);
        emptyText = findViewById(R.id.pressure_empty);

        backButton = findViewById(R.id.back_btn);
        reminderButton = findViewById(R.id.remdr_btn);
        infoButton = findViewById(R.id.info_btn);
        vipImage = findViewById(R.id.vip_img);

        sysInput = findViewById(R.id.sys_txt);
        diaInput = findViewById(R.id.dia_txt);
        sysUnitText = findViewById(R.id.sys_unit);
        diaUnitText = findViewById(R.id.dia_unit);
        idealPressureText = findViewById(R.id.ideal_pressure);

        addButton = findViewById(R.id.add_btn);
        addButtonLayout = findViewById(R.id.add_btn_layout);
        dateButtonLayout = findViewById(R.id.date_btn_layout);
        emptyLayout = findViewById(R.id.empty_layout);

        sysLightView = findViewById(R.id.light_sys);
        diaLightView = findViewById(R.id.light_dia);

        pressureRecycler = findViewById(R.id.pressure_recycler);

        display = getWindowManager().getDefaultDisplay();


        // Unit 1 selects mmHg labels and thresholds; any other value falls through to kPa.
        if (PreferenceStore.peekInstance().getPressureUnit() == 1) {
            sysUnitText.setText(getString(R.string.mmhg));
            diaUnitText.setText(getString(R.string.mmhg));
            sysThreshold = 130.0f;
            diaThreshold = 80.0f;
            // mmHg readings are whole numbers, so only plain digits are accepted.
            sysInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            diaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            sysUnitText.setText(getString(R.string.kpa));
            diaUnitText.setText(getString(R.string.kpa));
            // kPa equivalents of 130 / 80 mmHg
            sysThreshold = 17.331022f;
            diaThreshold = 10.665245f;
            // kPa values are fractional, so the keyboard also allows a decimal point and a sign.
            sysInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            diaInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        }

        pressureRepository = new LifestyleDatabase(this);

        // A non-VIP user sees the VIP badge, which opens the account screen.
        hasAccount = premiumChecker.isVip();
        if (!hasAccount) {
            vipImage.setVisibility(View.VISIBLE);
        }

        vipImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent activity = new Intent(AddBloodPressure.this, AccountActivity.class);
                startActivity(activity);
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
                Intent activity = new Intent(AddBloodPressure.this, ReminderIntervalActivity.class);
                activity.putExtra("reminderId", 6);
                startActivity(activity);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAdviceDialog();
            }
        });

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        bloodNameText.setTypeface(boldFont);
        sysInput.setTypeface(boldFont);
        diaInput.setTypeface(boldFont);
        emptyText.setTypeface(mediumFont);
        addButton.setTypeface(mediumFont);
        idealPressureText.setTypeface(boldFont);

        String valueTxt;
        // Builds the normal-range hint, for example "< 130 / < 80" in mmHg, or the kPa thresholds
        // rounded to one decimal.
        if (PreferenceStore.peekInstance().getPressureUnit() == 1) {
            valueTxt = getString(R.string.normal) + " < 130 / < 80";
        } else {
            // formatDecimal turns these into "17.3" and "10.7".
            valueTxt = getString(R.string.normal) + " < " + formatDecimal(17.331022262573242) + " / < " + formatDecimal(10.665245056152344);
        }
        // The unit is read back from sysUnitText, so this must run after the unit labels were set
        // above.
        valueTxt = valueTxt + " " + sysUnitText.getText().toString();
        idealPressureText.setText(valueTxt);

        sysInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Detached first so the setText below does not fire this watcher again from
                    // inside itself.
                    sysInput.removeTextChangedListener(this);
                    String value = sysInput.getText().toString();
                    if (!value.equals("")) {
                        // A leading space or zero empties the field, so a value cannot start with
                        // 0; both checks run because the operator is the non-short-circuit or.
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            sysInput.setText("");
                        }
                    }
                    // Empty or unparsable text gives 0, which updateLightColor shows as gray; type
                    // 1 selects the systolic light.
                    float sysValue = parseFloatOrZero(value);
                    updateLightColor(sysValue, 1);
                    // Reattached so later keystrokes are watched again.
                    sysInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reattached in the failure path too, otherwise one exception would stop all
                    // further updates for this field.
                    sysInput.addTextChangedListener(this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        diaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    diaInput.removeTextChangedListener(this);
                    String value = diaInput.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            diaInput.setText("");
                        }
                    }
                    float diaValue = parseFloatOrZero(value);
                    // Type 2 selects the diastolic light.
                    updateLightColor(diaValue, 2);
                    diaInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    diaInput.addTextChangedListener(this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is for VIP users only; others are sent to the account screen and nothing
                // is stored.
                if (!hasAccount) {
                    Intent activity = new Intent(AddBloodPressure.this, AccountActivity.class);
                    startActivity(activity);
                } else {
                    if (validateInputs()) {
                        savePressure();
                    }
                }
            }
        });

        dateButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Order matters: the item must exist before any save, the label reads recordCalendar, and
        // the list setup builds the adapter before the first page is loaded.
        resetPressureItem();

        updateDateLabel();

        setupPressureList();

    }

    /**
     * Copies day, month and year from recordCalendar and writes them into the add button text, so
     * the button always shows the date a save would use.
     */
    public void updateDateLabel() {
        day = recordCalendar.get(Calendar.DAY_OF_MONTH);
        month = recordCalendar.get(Calendar.MONTH);
        year = recordCalendar.get(Calendar.YEAR);

        // Maps the zero-based Calendar month to an English abbreviation, for example 0 to Jan and
        // 11 to Dec.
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

        // Produces text shaped like "<add> <blood pressure> (5 Mar, year)" from the two string
        // resources.
        String updatedText = getString(R.string.add_weight_val) + " " + getString(R.string.blood_presure) +
                " (" + day +
                " " + monthLabel +
                ", " + year + ")";
        addButton.setText(updatedText);
    }


    /**
     * Starts a blank reading with zero values and an empty date; savePressure overwrites all three
     * before storing.
     */
    public void resetPressureItem() {
        newPressureItem = new PressureItem(0, 0f, 0f, "");
    }

    /**
     * Reads both fields, converts kPa to mmHg when needed, stamps the date from recordCalendar,
     * stores the item and closes the screen.
     */
    public void savePressure() {
        float sysVal;
        float diaVal;
        if (PreferenceStore.peekInstance().getPressureUnit() == 1) {
            sysVal = parseFloatOrZero(sysInput.getText().toString());
            diaVal = parseFloatOrZero(diaInput.getText().toString());
        } else {
            // kPa input is stored as mmHg
            sysVal = parseFloatOrZero(sysInput.getText().toString()) * 7.501f;
            diaVal = parseFloatOrZero(diaInput.getText().toString()) * 7.501f;
        }
        newPressureItem.setSysVal(sysVal);
        newPressureItem.setDiaVal(diaVal);
        newPressureItem.setPressureDate(formatDateTime());
        pressureRepository.savePressure(newPressureItem);
        showToast(getString(R.string.pressure_ok));
        // The screen closes right after saving, so the list here is not refreshed with the new
        // reading.
        finish();
    }

    /**
     * Fetches the page at pageIndex and appends it to pressureList, then tells the adapter which
     * rows are new and updates the empty placeholder.
     */
    public void loadPressureData() {
        loadedItems = new ArrayList<>();
        loadedItems = pressureRepository.getPressureItems(pageIndex);
        pressureList.addAll(loadedItems);
        int pressureCount = 0;
        if (!loadedItems.isEmpty()) {
            // Re-opens the load-more gate only when rows came back; an empty page leaves it false
            // after onLoadMore closed it, so paging stops at the end of the data.
            reloadEnabled = true;
            pressureAdapter.resetLoadTrigger();
            // Start and count of the new rows: with 20 items already listed and 10 loaded, the
            // call receives 20 and 10.
            pressureCount = loadedItems.size();
            pressureAdapter.notifyItemRangeInserted(pressureList.size() - pressureCount,
                    pressureCount);
        }
        // Checked against the whole list, not the page, so an empty later page keeps earlier rows
        // visible.
        if (pressureList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses adviceRecycler from the advice dialog layout, so it must run after showAdviceDialog has
     * found that view; it rebuilds the list on every opening.
     */
    public void setupAdviceRecycler() {
        adviceLayoutManager = new WrapContentLinearLayoutManager(this);
        adviceRecycler.setLayoutManager(adviceLayoutManager);
        buildAdviceList();
        adviceAdapter = new AdviceAdapter(adviceItems, this);
        adviceRecycler.setAdapter(adviceAdapter);
    }

    /**
     * Creates six advice entries, the first with an empty title; titles are the same in both units
     * while the texts use the mmHg set (suffix 11, 22, ...) or the kPa set (suffix 111, 222, ...).
     */
    public void buildAdviceList() {
        adviceItems = new ArrayList<>();
        AdviceItem adviceItem;
        if (PreferenceStore.peekInstance().getPressureUnit() == 1) {
            adviceItem = new AdviceItem("", getString(R.string.blood_pressure_advice));
            adviceItems.add(adviceItem);
            AdviceItem adviceItem1 = new AdviceItem(getString(R.string.blood_pressure_advice1), getString(R.string.blood_pressure_advice11));
            adviceItems.add(adviceItem1);
            AdviceItem adviceItem2 = new AdviceItem(getString(R.string.blood_pressure_advice2), getString(R.string.blood_pressure_advice22));
            adviceItems.add(adviceItem2);
            AdviceItem adviceItem3 = new AdviceItem(getString(R.string.blood_pressure_advice3), getString(R.string.blood_pressure_advice33));
            adviceItems.add(adviceItem3);
            AdviceItem adviceItem4 = new AdviceItem(getString(R.string.blood_pressure_advice4), getString(R.string.blood_pressure_advice44));
            adviceItems.add(adviceItem4);
            AdviceItem adviceItem5 = new AdviceItem(getString(R.string.blood_pressure_advice5), getString(R.string.blood_pressure_advice55));
            adviceItems.add(adviceItem5);
        } else {
            adviceItem = new AdviceItem("", getString(R.string.blood_pressure_advice));
            adviceItems.add(adviceItem);
            AdviceItem adviceItem1 = new AdviceItem(getString(R.string.blood_pressure_advice1), getString(R.string.blood_pressure_advice111));
            adviceItems.add(adviceItem1);
            AdviceItem adviceItem2 = new AdviceItem(getString(R.string.blood_pressure_advice2), getString(R.string.blood_pressure_advice222));
            adviceItems.add(adviceItem2);
            AdviceItem adviceItem3 = new AdviceItem(getString(R.string.blood_pressure_advice3), getString(R.string.blood_pressure_advice333));
            adviceItems.add(adviceItem3);
            AdviceItem adviceItem4 = new AdviceItem(getString(R.string.blood_pressure_advice4), getString(R.string.blood_pressure_advice444));
            adviceItems.add(adviceItem4);
            AdviceItem adviceItem5 = new AdviceItem(getString(R.string.blood_pressure_advice5), getString(R.string.blood_pressure_advice555));
            adviceItems.add(adviceItem5);
        }

    }

    /**
     * Colours the systolic light for type 1 or the diastolic light for type 2: gray for 0, orange
     * at or above the unit threshold, green below it; other type values change nothing.
     */
    public void updateLightColor(float bpValue, int type) {
        if (type == 1) {
            if (bpValue == 0) {
                sysLightView.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                // For example 135 mmHg is at least 130 and turns orange, while 125 stays green; in
                // kPa, 17.5 is above 17.331022 and turns orange.
                if (bpValue >= sysThreshold) {
                    sysLightView.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    sysLightView.setBackgroundColor(getResources().getColor(R.color.chart_green));
                }
            }
        } else if (type == 2) {
            if (bpValue == 0) {
                diaLightView.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                if (bpValue >= diaThreshold) {
                    diaLightView.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    diaLightView.setBackgroundColor(getResources().getColor(R.color.chart_green));
                }
            }
        }
    }

    /**
     * Rounds to one decimal and drops a trailing ".0": 17.331022 gives "17.3", while 130.0 gives
     * "130".
     */
    public String formatDecimal(double value) {
        String valStr = String.format(Locale.US, "%.1f", value);
        float valFloat = parseFloatOrZero(valStr);
        int dec = (int) valFloat;
        // A value equal to its integer part had only a zero decimal, so the integer form is
        // printed instead.
        if (valFloat == dec) {
            valStr = "" + dec;
        } else {
            valStr = "" + valFloat;
        }
        return valStr;
    }

    /**
     * Shows the advice dialog sized to 90% of the screen, with a clickable source line and the
     * advice list.
     */
    public void showAdviceDialog() {
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_advice_layout2, null);
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setView(alertLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        // The window is styled and sized after show, when it is attached and its layout can be
        // changed.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // For example a 1080 by 2340 display gives a 972 by 2106 dialog.
        dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.9));// set layout width and height

        cancelButton = alertLayout.findViewById(R.id.cancel_btn);

        alertTitleText = alertLayout.findViewById(R.id.alert_title);
        adviceRecycler = alertLayout.findViewById(R.id.advice_recycler);
        sourceText = alertLayout.findViewById(R.id.papaya_source);

        alertTitleText.setTypeface(boldFont);
        sourceText.setTypeface(lightFont);

        String adviceTxt = getString(R.string.papaya_source1) + " " + getString(R.string.papaya_source2);
        sourceText.setMovementMethod(LinkMovementMethod.getInstance());
        // The source text is parsed as HTML and given a link movement method so its links can be
        // tapped.
        sourceText.setText(Html.fromHtml(adviceTxt));

        // Runs after adviceRecycler was found above, since setupAdviceRecycler reads that field.
        setupAdviceRecycler();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a date picker followed by a time picker; only the today or done buttons change
     * recordCalendar, so closing the dialog otherwise keeps the previous date.
     */
    public void showDatePickerDialog() {

        View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_calendar_red_layout, null);
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setView(alertLayout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        todayButton = alertLayout.findViewById(R.id.today_btn);
        doneButton = alertLayout.findViewById(R.id.done_btn);
        datePicker = alertLayout.findViewById(R.id.date_picker);
        timePicker = alertLayout.findViewById(R.id.time_picker);

        // selectable range: the last 30 days up to now, on its own calendar so that a cancelled
        // dialog leaves the date to be saved as it was
        Calendar bounds = Calendar.getInstance();
        long maxDate = bounds.getTimeInMillis();
        // DAY_OF_YEAR arithmetic rolls across month and year boundaries, so 30 days back works
        // near the start of a year.
        bounds.add(Calendar.DAY_OF_YEAR, -30);
        long minDate = bounds.getTimeInMillis();

        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);

        // The picker opens on pickerCalendar's day, not on the date last chosen.
        datePicker.init(pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH),
                pickerCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // Picking a date swaps the date picker for the time picker, so the time is
                        // chosen second.
                        view.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                    }
                });

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every field from pickerCalendar, so "today" means the moment this
                // activity was created, seconds included.
                recordCalendar.set(Calendar.YEAR, pickerCalendar.get(Calendar.YEAR));
                recordCalendar.set(Calendar.MONTH, pickerCalendar.get(Calendar.MONTH));
                recordCalendar.set(Calendar.DAY_OF_MONTH, pickerCalendar.get(Calendar.DAY_OF_MONTH));
                recordCalendar.set(Calendar.HOUR_OF_DAY, pickerCalendar.get(Calendar.HOUR_OF_DAY));
                recordCalendar.set(Calendar.MINUTE, pickerCalendar.get(Calendar.MINUTE));
                recordCalendar.set(Calendar.SECOND, pickerCalendar.get(Calendar.SECOND));
                updateDateLabel();
                dialog.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Combines the picked date with the picked hour and minute; getHour and getMinute
                // are API 23 methods.
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
                recordCalendar.set(Calendar.YEAR, datePicker.getYear());
                recordCalendar.set(Calendar.MONTH, datePicker.getMonth());
                recordCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                recordCalendar.set(Calendar.HOUR_OF_DAY, hour);
                recordCalendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed because the picker has no seconds, so the saved string ends
                // in ":00".
                recordCalendar.set(Calendar.SECOND, 0);
                updateDateLabel();
                dialog.dismiss();
            }
        });

    }

    /**
     * Resets paging, builds the adapter over a fresh list, loads page 0, then installs the
     * load-more listener that fetches later pages.
     */
    public void setupPressureList() {
        // Must be replaced before the adapter is built, because the adapter is given this object
        // and later pages are appended to it.
        pressureList = new ArrayList<>();
        pageIndex = 0;
        reloadEnabled = true;
        pressureLayoutManager = new WrapContentLinearLayoutManager(this);
        pressureRecycler.setLayoutManager(pressureLayoutManager);
        RecyclerView.ItemAnimator itemAnimator =
                pressureRecycler.getItemAnimator();
        // Change animations are turned off so updated rows are not cross-faded.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        pressureAdapter = new PressureAdapter(pressureList, this, pressureRecycler);
        pressureRecycler.setAdapter(pressureAdapter);
        // The first page loads before the listener exists, so it cannot start a second load at the
        // same time.
        loadPressureData();
        pressureAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Closing the gate here blocks further load-more events until loadPressureData
                // finds more rows.
                if (reloadEnabled) {
                    reloadEnabled = false;
                    pageIndex = pageIndex + 1;
                    // The load runs 100 ms later on the main thread's looper, outside the scroll
                    // callback that raised the event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPressureData();
                            pressureAdapter.resetLoadTrigger();
                        }
                    }, 100);
                }
            }
        });
    }


}
