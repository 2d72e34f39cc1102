/*
 * Records one body measurement, either a weight or a body size, for a chosen date, and lists
 * earlier entries below the form. The kind of measurement comes from the integer extra "sizeType":
 * 1 and 2 get the weight panel with kg, lbs and stones-plus-pounds modes, and 3 to 10 get the
 * cm/inch panel. Typed text is parsed into shared fields by recalcValues or convertInches.
 * Switching unit re-reads the field under the old unit, then changes the unit code and rewrites
 * the text, so the value carries across. Saving runs validateInput, stores kgValue for types 1 and
 * 2 or cmValue for the rest with a yyyy-MM-dd date through LifestyleDatabase, and closes the
 * screen. The list pages through stored entries, guarded by the static canLoadMore flag.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.BodySizeAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import listener.LoadMoreListener;

public class AddBodySize extends AppCompatActivity
{
    private DatePicker datePicker;
    private TextView addButton;
    private ImageView bodyImage;
    private TextView bodyEmptyText;
    private TextView kglbsUnitText;
    private TextView lbsUnitText;
    private TextView stUnitText;
    private TextView sizeNameText;
    private TextView lastSizeText;
    private AppCompatEditText kglbsInput;
    private AppCompatEditText lbsInput;
    private AppCompatEditText stInput;
    private TextView cmUnitText;
    private TextView inchUnitText;
    private AppCompatEditText cmInput;
    private AppCompatEditText inchInput;
    private TextView weightAlertText;
    private TextView lbsButton;
    private TextView kgButton;
    private TextView stButton;
    private TextView inchButton;
    private TextView cmButton;
    /**
     * Static, so one flag is shared by every instance of this screen and survives between them. It
     * is cleared while a load-more request waits, and set again by setupAdapter or by a page that
     * returns items.
     */
    public static Boolean canLoadMore;
    private ImageView backButton;
    private ImageView reminderButton;
    private BodySizeAdapter adapter;
    private LinearLayout addBtnLayout;
    private LinearLayout dateBtnLayout;
    private ImageView dateButton;
    private RecyclerView sizeRecycler;
    private LinearLayout weightUnitLayout;
    private LinearLayout otherUnitLayout;
    private RecyclerView.LayoutManager layoutManager;
    private LifestyleDatabase sizeRepository;
    private LinearLayout emptyLayout;
    private ImageView vipImage;
    private androidx.appcompat.app.AlertDialog.Builder dateDialogBuilder;
    private androidx.appcompat.app.AlertDialog dateDialog;
    private Button todayButton;
    private Button doneButton;
    private Typeface boldFont;
    private Typeface lightFont;
    private Typeface mediumFont;
    private LinearLayout kglbsLayout;
    private LinearLayout stLayout;
    private LinearLayout cmLayout;
    private LinearLayout inchLayout;
    /**
     * Weight in kilograms. recalcValues keeps it, lbsValue, stones and remainderPounds in step,
     * each rounded to one decimal except the whole stones.
     */
    private float kgValue;
    private float lbsValue;
    private int stones;
    /**
     * Pounds left over after the whole stones; for example 176.4 lbs gives 12 stones with 8.4
     * here.
     */
    private float remainderPounds;
    /**
     * Active weight unit: 1 is lbs, 2 is kg, 3 is stones plus pounds. It decides which field
     * recalcValues reads and which refreshInputText writes.
     */
    private int weightUnit;
    /**
     * Taken from the intent extra: 1 and 2 are weight, 3 uses a "%" suffix, and 4 to 10 each pick
     * a label and image in updateHeader.
     */
    private int sizeType;
    private float inchValue;
    private float cmValue;
    /**
     * Active length unit: 1 is inch, 2 is cm. It decides which field convertInches reads and
     * refreshInputFields writes.
     */
    private int inputUnit0;
    private UserSession vipManager;
    private boolean isVip;
    /**
     * Zero-based page number passed to the repository. setupAdapter resets it and each load-more
     * callback increments it.
     */
    private int pageIndex;
    /**
     * One SizeItem is created per screen and filled only when saving.
     */
    private SizeItem newItem;
    /**
     * The same list object is handed to the adapter, so loadSizes appends to it in place rather
     * than replacing it.
     */
    private List<SizeItem> sizes;
    /**
     * Holds only the most recently loaded page, used to count how many rows were inserted.
     */
    private List<SizeItem> newSizes;
    /**
     * Measurement name, shown in the header and inside the add button text built by
     * updateDateLabel.
     */
    private String valueLabel0;
    private String lastValueLabel0;
    private String monthName;
    private String unitSuffix;
    /**
     * Date the entry is saved under. It starts at construction time and is changed only by the
     * date dialog.
     */
    private Calendar selectedDate;
    /**
     * Captured once when the activity is constructed; the dialog's today button copies its day,
     * month and year.
     */
    private Calendar todayCal;
    private int dayOfMonth;
    private int month;
    private int year;

    public AddBodySize() {
        this.weightUnit = 0;
        this.sizeType = 0;
        this.inputUnit0 = 0;
        this.vipManager = new UserSession();
        this.isVip = false;
        this.pageIndex = 0;
        this.sizes = new ArrayList<SizeItem>();
        this.newSizes = new ArrayList<SizeItem>();
        this.valueLabel0 = "";
        this.lastValueLabel0 = "";
        this.todayCal = Calendar.getInstance();
        this.selectedDate = Calendar.getInstance();
    }

    @Override
    protected void attachBaseContext(final Context context) {
        // The locale is applied to the context first, then the result is wrapped by ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_body_size);
        // Requests portrait orientation (value 1) on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            this.setRequestedOrientation(1);
        }
        this.backButton = (ImageView)this.findViewById(R.id.back_btn);
        this.reminderButton = (ImageView)this.findViewById(R.id.remdr_btn);
        this.kglbsInput = (AppCompatEditText)this.findViewById(R.id.kglbs_txt);
        this.lbsInput = (AppCompatEditText)this.findViewById(R.id.lbs_txt);
        this.stInput = (AppCompatEditText)this.findViewById(R.id.st_txt);
        this.kglbsUnitText = (TextView)this.findViewById(R.id.kglbs_unit);
        this.lbsUnitText = (TextView)this.findViewById(R.id.lbs_unit);
        this.stUnitText = (TextView)this.findViewById(R.id.st_unit);
        this.addButton = (TextView)this.findViewById(R.id.add_btn);
        this.dateButton = (ImageView)this.findViewById(R.id.date_btn);
        this.addBtnLayout = (LinearLayout)this.findViewById(R.id.add_btn_layout);
        this.dateBtnLayout = (LinearLayout)this.findViewById(R.id.date_btn_layout);
        this.sizeRecycler = (RecyclerView)this.findViewById(R.id.size_recycler);
        this.weightUnitLayout = (LinearLayout)this.findViewById(R.id.weight_unit_layout);
        this.otherUnitLayout = (LinearLayout)this.findViewById(R.id.other_unit_layout);
        this.emptyLayout = (LinearLayout)this.findViewById(R.id.empty_layout);
        this.bodyImage = (ImageView)this.findViewById(R.id.body_img);
        this.vipImage = (ImageView)this.findViewById(R.id.vip_img);
        this.bodyEmptyText = (TextView)this.findViewById(R.id.body_empty);
        this.weightAlertText = (TextView)this.findViewById(R.id.weight_alert);
        this.lbsButton = (TextView)this.findViewById(R.id.lbs_btn);
        this.kgButton = (TextView)this.findViewById(R.id.kg_btn);
        this.stButton = (TextView)this.findViewById(R.id.st_btn);
        this.sizeNameText = (TextView)this.findViewById(R.id.size_name_txt);
        this.lastSizeText = (TextView)this.findViewById(R.id.last_size);
        this.kglbsLayout = (LinearLayout)this.findViewById(R.id.kglbs_layout);
        this.stLayout = (LinearLayout)this.findViewById(R.id.st_layout);
        this.cmUnitText = (TextView)this.findViewById(R.id.cm_unit);
        this.inchUnitText = (TextView)this.findViewById(R.id.inch_unit);
        this.cmInput = (AppCompatEditText)this.findViewById(R.id.cm_txt);
        this.inchInput = (AppCompatEditText)this.findViewById(R.id.inch_txt);
        this.inchButton = (TextView)this.findViewById(R.id.inch_btn);
        this.cmButton = (TextView)this.findViewById(R.id.cm_btn);
        this.cmLayout = (LinearLayout)this.findViewById(R.id.cm_layout);
        this.inchLayout = (LinearLayout)this.findViewById(R.id.inch_layout);
        final Bundle extras = this.getIntent().getExtras();
        // When the extra is absent sizeType keeps 0. That value takes the body-size paths, and
        // updateHeader then sets no label or image.
        if (extras.get("sizeType") != null) {
            this.sizeType = extras.getInt("sizeType");
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.finish();
            }
        });
        this.reminderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent myIntent = new Intent(AddBodySize.this, ReminderDailyActivity.class);
                // Weight types open the reminder screen with id 4, and every other type with id 5.
                if (AddBodySize.this.sizeType == 1 | AddBodySize.this.sizeType == 2) {
                    myIntent.putExtra("reminderId", 4);
                }
                else {
                    myIntent.putExtra("reminderId", 5);
                }
                AddBodySize.this.startActivity(myIntent);
            }
        });
        // The repository must exist before updateHeader, which reads the last stored value from
        // it.
        this.sizeRepository = new LifestyleDatabase(this);
        this.isVip = this.vipManager.isVip();
        this.lightFont = ResourcesCompat.getFont(this, R.font.light);
        this.boldFont = ResourcesCompat.getFont(this, R.font.bold);
        this.mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        this.kglbsInput.setTypeface(this.boldFont);
        this.lbsInput.setTypeface(this.boldFont);
        this.stInput.setTypeface(this.boldFont);
        this.sizeNameText.setTypeface(this.boldFont);
        this.lastSizeText.setTypeface(this.boldFont);
        this.weightAlertText.setTypeface(this.lightFont);
        this.cmInput.setTypeface(this.boldFont);
        this.inchInput.setTypeface(this.boldFont);
        this.bodyEmptyText.setTypeface(this.mediumFont);
        this.addButton.setTypeface(this.mediumFont);
        // Starting state is kg and cm with zero values. The first select*Mode call at the end of
        // onCreate then reads the kg or cm field under these codes.
        this.kgValue = 0.0f;
        this.lbsValue = 0.0f;
        this.stones = 0;
        this.weightUnit = 2;
        this.inchValue = 0.0f;
        this.cmValue = 0.0f;
        this.inputUnit0 = 2;
        // Order matters: updateUnitLabel sets unitSuffix, updateHeader appends it to the
        // last-value text and fills lastValueLabel0, and only then is that text shown.
        this.updateUnitLabel();
        this.updateHeader();
        this.lastSizeText.setText(this.lastValueLabel0);
        // 12290 is TYPE_CLASS_NUMBER (2) with TYPE_NUMBER_FLAG_SIGNED (4096) and
        // TYPE_NUMBER_FLAG_DECIMAL (8192). The stones field uses the plain number class, 2, so it
        // takes whole numbers only.
        this.kglbsInput.setInputType(12290);
        this.stInput.setInputType(2);
        this.lbsInput.setInputType(12290);
        this.cmInput.setInputType(12290);
        this.inchInput.setInputType(12290);
        // Clears the field when the entry begins with a space or a zero
        this.kglbsInput.addTextChangedListener((TextWatcher)new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
            
            public void afterTextChanged(final Editable s) {
                try {
                    // The watcher removes itself before setText so clearing the field does not
                    // re-enter afterTextChanged, and it is re-added on both paths. Any text
                    // starting with "0" is cleared, "0.5" included, while "50" is kept.
                    AddBodySize.this.kglbsInput.removeTextChangedListener((TextWatcher)this);
                    final String value = AddBodySize.this.kglbsInput.getText().toString();
                    if (!value.equals("") && (value.startsWith(" ") | value.startsWith("0"))) {
                        AddBodySize.this.kglbsInput.setText("");
                    }
                    AddBodySize.this.kglbsInput.addTextChangedListener((TextWatcher)this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    AddBodySize.this.kglbsInput.addTextChangedListener((TextWatcher)this);
                }
            }
        });
        this.lbsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.selectLbsMode();
            }
        });
        this.kgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.selectKgMode();
            }
        });
        this.stButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.selectStoneMode();
            }
        });
        // The cm field gets the same leading-space and leading-zero rule; the inch, lbs and stone
        // fields have no such watcher here.
        this.cmInput.addTextChangedListener((TextWatcher)new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
            
            public void afterTextChanged(final Editable s) {
                try {
                    AddBodySize.this.cmInput.removeTextChangedListener((TextWatcher)this);
                    final String value = AddBodySize.this.cmInput.getText().toString();
                    if (!value.equals("") && (value.startsWith(" ") | value.startsWith("0"))) {
                        AddBodySize.this.cmInput.setText("");
                    }
                    AddBodySize.this.cmInput.addTextChangedListener((TextWatcher)this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    AddBodySize.this.cmInput.addTextChangedListener((TextWatcher)this);
                }
            }
        });
        this.inchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.selectInchMode();
            }
        });
        this.cmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.selectCmMode();
            }
        });
        this.dateBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AddBodySize.this.showDatePicker();
            }
        });
        this.addBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // A non-VIP user on a non-weight type is sent to the account screen instead of
                // saving. Weight types 1 and 2 save for anyone once validateInput passes, and
                // saveSize relies on the values that validation has just parsed.
                if (!AddBodySize.this.isVip & AddBodySize.this.sizeType != 1 & AddBodySize.this.sizeType != 2) {
                    final Intent myIntent = new Intent(AddBodySize.this, AccountActivity.class);
                    AddBodySize.this.startActivity(myIntent);
                }
                else if (AddBodySize.this.validateInput()) {
                    AddBodySize.this.saveSize();
                }
            }
        });
        this.vipImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent myIntent = new Intent(AddBodySize.this, AccountActivity.class);
                AddBodySize.this.startActivity(myIntent);
            }
        });
        // The VIP badge is made visible (0 is VISIBLE) under the same condition that blocks
        // saving.
        if (!this.isVip & (this.sizeType != 1 & this.sizeType != 2)) {
            this.vipImage.setVisibility(0);
        }
        this.createSizeItem();
        this.setupAdapter();
        // The initial mode follows the stored preference: weight unit 1 is kg, 2 is lbs and
        // anything else is stones; body unit 1 is cm and anything else is inch. Because the fields
        // are empty, the first recalc yields zeros, and refreshInputText writes "0.0", which the
        // leading-zero watcher clears.
        if (this.sizeType == 1 | this.sizeType == 2) {
            if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
                this.selectKgMode();
            }
            else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
                this.selectLbsMode();
            }
            else {
                this.selectStoneMode();
            }
        }
        else if (PreferenceStore.peekInstance().getBodyUnit() == 1) {
            this.selectCmMode();
        }
        else {
            this.selectInchMode();
        }
    }
    
    /**
     * Rebuilds paging from scratch: a fresh list, page 0 and canLoadMore true. It then creates the
     * adapter over that list and loads the first page before registering the load-more listener.
     */
    public void setupAdapter() {
        this.sizes = new ArrayList<SizeItem>();
        this.pageIndex = 0;
        AddBodySize.canLoadMore = true;
        this.layoutManager = new WrapContentLinearLayoutManager(this);
        this.sizeRecycler.setLayoutManager(this.layoutManager);
        final RecyclerView.ItemAnimator animator = this.sizeRecycler.getItemAnimator();
        // Change animations are switched off so that notifyDataSetChanged after a unit switch
        // redraws rows without animating them.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
        this.adapter = new BodySizeAdapter(this.sizes, this, this.sizeRecycler, this.sizeType);
        this.sizeRecycler.setAdapter(this.adapter);
        this.loadSizes();
        // Loads the next page when the list reaches its end
        this.adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag is cleared before the delayed load, so repeated callbacks during the
                // 100 ms wait do not request further pages. If the page comes back empty,
                // loadSizes leaves the flag false and paging stops.
                if (AddBodySize.canLoadMore) {
                    AddBodySize.canLoadMore = false;
                    ++AddBodySize.this.pageIndex;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AddBodySize.this.loadSizes();
                            AddBodySize.this.adapter.resetLoading();
                        }
                    }, 100L);
                }
            }
        });
    }
    
    /**
     * Writes the shared weight values into the field of the current weightUnit; callers run
     * recalcValues under the old unit first. For example, "80" in kg switched to lbs writes
     * "176.4", and switched to stones writes "12" and "8.4". The kg and lbs text is plain float
     * concatenation, such as "80.0", while the pounds field uses formatValue. Zero stones or zero
     * pounds leave that field empty.
     */
    public void refreshInputText() {
        final String inchStr = "";
        String cmStr = "";
        if (this.weightUnit == 1) {
            this.kglbsInput.setText(cmStr + this.lbsValue);
        }
        else if (this.weightUnit == 2) {
            this.kglbsInput.setText(cmStr + this.kgValue);
        }
        else if (this.weightUnit == 3) {
            String stStr = cmStr;
            if (this.stones > 0) {
                stStr = cmStr + this.stones;
            }
            String lbsStr = inchStr;
            if (this.remainderPounds > 0.0f) {
                lbsStr = inchStr + this.formatValue(this.remainderPounds);
            }
            this.stInput.setText(stStr);
            this.lbsInput.setText(lbsStr);
        }
        // The list is redrawn after every weight-unit switch.
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * A zero value gives empty text, otherwise formatValue rounds to one decimal. For example, 30
     * cm converts to 11.81 in and is shown as "11.8" when switching to inch.
     */
    public void refreshInputFields() {
        String inchStr = "";
        if (this.inchValue > 0.0f) {
            inchStr = this.formatValue(this.inchValue);
        }
        String cmStr = "";
        if (this.cmValue > 0.0f) {
            cmStr = this.formatValue(this.cmValue);
        }
        if (this.inputUnit0 == 1) {
            this.inchInput.setText(inchStr);
        }
        else if (this.inputUnit0 == 2) {
            this.cmInput.setText(cmStr);
        }
    }
    
    /**
     * Only chooses between the cm/inch panel with its toggle row (true) and the kg/lbs panel with
     * its toggle row (false). The select*Mode methods then pick which single field inside the
     * panel is visible.
     */
    public void setPanelVisibility(final boolean showLinear) {
        if (showLinear) {
            this.cmLayout.setVisibility(View.VISIBLE);
            this.inchLayout.setVisibility(View.GONE);
            this.kglbsLayout.setVisibility(View.GONE);
            this.stLayout.setVisibility(View.GONE);
            this.weightUnitLayout.setVisibility(View.GONE);
            this.otherUnitLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.kglbsLayout.setVisibility(View.VISIBLE);
            this.cmLayout.setVisibility(View.GONE);
            this.inchLayout.setVisibility(View.GONE);
            this.stLayout.setVisibility(View.GONE);
            this.weightUnitLayout.setVisibility(View.VISIBLE);
            this.otherUnitLayout.setVisibility(View.GONE);
        }
    }
    
    // Reads the weight in the active unit and derives kg, lbs and stones + pounds from it
    public void recalcValues() {
        if (this.weightUnit == 1) {
            this.lbsValue = this.parseFloatSafe(this.kglbsInput.getText().toString());
            // 2.205 lbs per kg in both directions; for example 176.4 lbs gives 80.0 kg after
            // rounding.
            this.kgValue = this.lbsValue / 2.205f;
            // The int cast drops the fraction, so 12.6 stones becomes 12 whole stones, and the
            // remainder is taken back in pounds.
            this.stones = (int)(this.lbsValue / 14.0f);
            this.remainderPounds = this.lbsValue - (float)(this.stones * 14);
        }
        else if (this.weightUnit == 2) {
            this.kgValue = this.parseFloatSafe(this.kglbsInput.getText().toString());
            this.lbsValue = this.kgValue * 2.205f;
            this.stones = (int)(this.lbsValue / 14.0f);
            this.remainderPounds = this.lbsValue - (float)(this.stones * 14);
        }
        else if (this.weightUnit == 3) {
            // The stones field is parsed as an integer and the pounds as a float; for example 12
            // st and 8.4 lbs give 176.4 lbs, which is 80.0 kg.
            this.stones = this.parseIntSafe(this.stInput.getText().toString());
            this.remainderPounds = this.parseFloatSafe(this.lbsInput.getText().toString());
            this.lbsValue = (float)(this.stones * 14) + this.remainderPounds;
            this.kgValue = this.lbsValue / 2.205f;
        }
        // Rounding goes through a Locale.US string so the decimal separator is always ".";
        // Float.parseFloat would reject a comma and return 0 via parseFloatSafe.
        this.kgValue = this.parseFloatSafe(String.format(Locale.US, "%.1f", this.kgValue));
        this.lbsValue = this.parseFloatSafe(String.format(Locale.US, "%.1f", this.lbsValue));
        this.remainderPounds = this.parseFloatSafe(String.format(Locale.US, "%.1f", this.remainderPounds));
    }
    
    /**
     * The field of the active unit is read as typed and the other unit is derived at 2.54 cm per
     * inch, rounded to two decimals. For example, 10 in gives 25.4 cm, and an empty field gives 0
     * for both.
     */
    public void convertInches() {
        if (this.inputUnit0 == 1) {
            this.inchValue = this.parseFloatSafe(this.inchInput.getText().toString());
            this.cmValue = this.parseFloatSafe(String.format(Locale.US, "%.2f", this.inchValue * 2.54f));
        }
        else if (this.inputUnit0 == 2) {
            this.cmValue = this.parseFloatSafe(this.cmInput.getText().toString());
            this.inchValue = this.parseFloatSafe(String.format(Locale.US, "%.2f", this.cmValue / 2.54f));
        }
    }
    
    /**
     * Calendar.MONTH is zero-based, so 0 maps to "Jan" and 11 to "Dec". The abbreviations are
     * fixed English whatever the locale. The button text is the add label, valueLabel0, and then
     * the day, month and year in brackets, so it must run after valueLabel0 is set.
     */
    public void updateDateLabel() {
        this.dayOfMonth = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        this.month = this.selectedDate.get(Calendar.MONTH);
        this.year = this.selectedDate.get(Calendar.YEAR);
        if (this.month == 0) {
            this.monthName = "Jan";
        }
        else if (this.month == 1) {
            this.monthName = "Feb";
        }
        else if (this.month == 2) {
            this.monthName = "Mar";
        }
        else if (this.month == 3) {
            this.monthName = "Apr";
        }
        else if (this.month == 4) {
            this.monthName = "May";
        }
        else if (this.month == 5) {
            this.monthName = "Jun";
        }
        else if (this.month == 6) {
            this.monthName = "Jul";
        }
        else if (this.month == 7) {
            this.monthName = "Aug";
        }
        else if (this.month == 8) {
            this.monthName = "Sep";
        }
        else if (this.month == 9) {
            this.monthName = "Oct";
        }
        else if (this.month == 10) {
            this.monthName = "Nov";
        }
        else if (this.month == 11) {
            this.monthName = "Dec";
        }
        final String monthTxt = this.getString(R.string.add_weight_val) + " " + this.valueLabel0 + " (" + this.dayOfMonth + " " + this.monthName + ", " + this.year + ")";
        this.addButton.setText(monthTxt);
    }
    
    /**
     * Empty or non-numeric text gives 0 instead of an exception. Validation then rejects that 0 as
     * out of range or not positive.
     */
    public int parseIntSafe(final String val) {
        try {
            return Integer.parseInt(val);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
    
    public float parseFloatSafe(final String val) {
        try {
            return Float.parseFloat(val);
        }
        catch (NumberFormatException e) {
            return 0.0f;
        }
    }
    
    /**
     * Rounds to one decimal, then drops a trailing ".0"; for example 8.0 gives "8" and 8.44 gives
     * "8.4".
     */
    public String formatValue(final float value) {
        final float parsed = this.parseFloatSafe(String.format(Locale.US, "%.1f", value));
        final int intPart = (int)parsed;
        if (parsed == (float)intPart) {
            return "" + intPart;
        }
        return "" + parsed;
    }
    
    /**
     * Builds the stored date as year-month-day. One is added to the month because Calendar months
     * start at 0, and month and day are padded to two digits.
     */
    public String formatDate() {
        return this.selectedDate.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", this.selectedDate.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", this.selectedDate.get(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * Sets the suffix once from the stored preferences, not from the toggle shown on screen. For
     * weight, preference 1 uses weight_txt2, the same label selectKgMode shows, 2 uses
     * weight_txt1, the lbs label, and anything else uses weight_txt3.
     */
    public void updateUnitLabel() {
        if (this.sizeType == 2 | this.sizeType == 1) {
            if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
                this.unitSuffix = " " + this.getString(R.string.weight_txt2);
            }
            else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
                this.unitSuffix = " " + this.getString(R.string.weight_txt1);
            }
            else {
                this.unitSuffix = " " + this.getString(R.string.weight_txt3);
            }
        }
        else if (this.sizeType == 3) {
            this.unitSuffix = " %";
        }
        else if (PreferenceStore.peekInstance().getBodyUnit() == 1) {
            this.unitSuffix = " " + this.getString(R.string.size_txt1);
        }
        else {
            this.unitSuffix = " " + this.getString(R.string.size_txt2);
        }
    }
    
    /**
     * Builds the "last value" line and the measurement label, picks the panel and image, then
     * refreshes the add button. Labels are reset to "" first, so repeated calls do not pile up
     * text. A stored value of zero or less shows " ---", and a sizeType outside 1 to 10 leaves the
     * label empty and the image unchanged.
     */
    public void updateHeader() {
        String lastText = "";
        this.valueLabel0 = "";
        this.lastValueLabel0 = "";
        if (this.sizeType == 2 | this.sizeType == 1) {
            // The last weight is treated as kilograms: it is shown as is for preference 1 and
            // multiplied by 2.205 for lbs or stones.
            final float lastWeight = this.sizeRepository.getLastWeight();
            if (lastWeight > 0.0f) {
                if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
                    lastText = " " + this.formatValue(lastWeight) + this.unitSuffix;
                }
                else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
                    lastText = " " + this.formatValue(lastWeight * 2.205f) + this.unitSuffix;
                }
                else if (PreferenceStore.peekInstance().getWeightUnit() == 3) {
                    // For example 80 kg gives 176.4 lbs, which is 12 stones and 8.4 lbs, and shows
                    // as " 12" plus the suffix, then " 8.4" and the lbs label.
                    final float totalLbs = lastWeight * 2.205f;
                    final int stones = (int)(totalLbs / 14.0f);
                    final float lbs = totalLbs - (float)(stones * 14);
                    lastText = " " + stones + this.unitSuffix + " " + this.formatValue(lbs) + " " + this.getString(R.string.weight_txt1);
                }
            }
            else {
                lastText += " ---";
            }
        }
        else {
            final float lastSize = this.sizeRepository.getLastBodySize(this.sizeType);
            if (lastSize > 0.0f) {
                lastText = " " + this.formatValue(lastSize) + this.unitSuffix;
            }
            else {
                lastText += " ---";
            }
        }
        if (this.sizeType == 2 | this.sizeType == 1) {
            this.valueLabel0 += this.getString(R.string.weight_value);
            this.lastValueLabel0 = this.getString(R.string.last_weight) + lastText;
            this.setPanelVisibility(false);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_weight));
        }
        else if (this.sizeType == 3) {
            this.valueLabel0 += this.getString(R.string.fat_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_bodyfat));
        }
        else if (this.sizeType == 4) {
            this.valueLabel0 += this.getString(R.string.waist_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_waist));
        }
        else if (this.sizeType == 5) {
            this.valueLabel0 += this.getString(R.string.neck_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_neck));
        }
        else if (this.sizeType == 6) {
            this.valueLabel0 += this.getString(R.string.hips_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_hip));
        }
        else if (this.sizeType == 7) {
            this.valueLabel0 += this.getString(R.string.chest_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_chest));
        }
        else if (this.sizeType == 8) {
            this.valueLabel0 += this.getString(R.string.arm_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_arm));
        }
        else if (this.sizeType == 9) {
            this.valueLabel0 += this.getString(R.string.thigh_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_thigh));
        }
        else if (this.sizeType == 10) {
            this.valueLabel0 += this.getString(R.string.calf_size);
            this.lastValueLabel0 = this.getString(R.string.last_size) + lastText;
            this.setPanelVisibility(true);
            this.bodyImage.setImageDrawable(this.getResources().getDrawable(R.drawable.body_calf));
        }
        this.sizeNameText.setText(this.valueLabel0);
        // Runs last so the add button text picks up the valueLabel0 just built.
        this.updateDateLabel();
    }
    
    /**
     * Shows the empty-state layout only while the accumulated list has no rows.
     */
    public void updateEmptyView() {
        if (this.sizes.isEmpty()) {
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Starts from zero and empty-string constructor arguments; saveSize overwrites the value and
     * date before storing.
     */
    public void createSizeItem() {
        this.newItem = new SizeItem(0, 0.0f, "");
    }
    
    /**
     * Stores kgValue for types 1 and 2 and cmValue for every other type, as parsed by the
     * preceding validateInput call. The activity then finishes, so each screen saves at most one
     * entry.
     */
    public void saveSize() {
        if (this.sizeType == 2 | this.sizeType == 1) {
            this.newItem.setSizeVal(this.kgValue);
            this.newItem.setSizeDate(this.formatDate());
            this.sizeRepository.saveWeight(this.newItem);
            this.showToast(this.getString(R.string.weight_ok));
        }
        else {
            this.newItem.setSizeVal(this.cmValue);
            this.newItem.setSizeDate(this.formatDate());
            this.sizeRepository.saveBodySize(this.sizeType, this.newItem);
            this.showToast(this.getString(R.string.body_ok));
        }
        this.finish();
    }
    
    /**
     * Types 1, 2 and 3 are parsed as weight and pass when kg is between 30 and 130 inclusive; for
     * example 176.4 lbs gives 80.0 kg and passes, while 20 kg fails. Other types convert lengths
     * and pass for any cm above 0; for example 10 in gives 25.4 cm and passes, and an empty field
     * fails. On success the alert is hidden with INVISIBLE, which keeps its space in the layout.
     */
    public boolean validateInput() {
        if (this.sizeType == 2 | this.sizeType == 1 | this.sizeType == 3) {
            this.recalcValues();
            if (this.kgValue >= 30.0f & this.kgValue <= 130.0f) {
                this.weightAlertText.setVisibility(View.INVISIBLE);
                return true;
            }
            this.weightAlertText.setText(this.getString(R.string.weight_alert));
            this.weightAlertText.setVisibility(View.VISIBLE);
            this.showToast(this.getString(R.string.weight_alert));
            return false;
        }
        else {
            this.convertInches();
            if (this.cmValue > 0.0f) {
                this.weightAlertText.setVisibility(View.INVISIBLE);
                return true;
            }
            this.weightAlertText.setText(this.getString(R.string.size_alert));
            this.weightAlertText.setVisibility(View.VISIBLE);
            this.showToast(this.getString(R.string.size_alert));
            return false;
        }
    }
    
    /**
     * Types 1, 2 and 3 read weight rows and other types read rows for their sizeType, both by
     * pageIndex. The page is appended to the shared list.
     */
    public void loadSizes() {
        this.newSizes = new ArrayList<SizeItem>();
        if (this.sizeType == 2 | this.sizeType == 1 | this.sizeType == 3) {
            this.newSizes = this.sizeRepository.getWeightItems(this.pageIndex);
        }
        else {
            this.newSizes = this.sizeRepository.getSizeItems(this.sizeType, this.pageIndex);
        }
        this.sizes.addAll(this.newSizes);
        if (!this.newSizes.isEmpty()) {
            AddBodySize.canLoadMore = true;
            this.adapter.resetLoading();
            final int len = this.newSizes.size();
            // The inserted range starts at the old list size; for example 20 rows plus a page of
            // 10 notifies an insert at 20 with count 10.
            this.adapter.notifyItemRangeInserted(this.sizes.size() - len, len);
        }
        this.updateEmptyView();
    }
    
    /**
     * A new dialog and view are built on every call. The dialog window gets a fully transparent
     * background, and the picker is limited to dates from the start of 2000 up to the present
     * moment.
     */
    public void showDatePicker() {
        final View v = LayoutInflater.from(this).inflate(R.layout.alert_calendar_layout, null);
        (this.dateDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this)).setView(v);
        this.dateDialogBuilder.setCancelable(true);
        (this.dateDialog = this.dateDialogBuilder.create()).show();
        this.dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.todayButton = (Button)v.findViewById(R.id.today_btn);
        this.doneButton = (Button)v.findViewById(R.id.done_btn);
        this.datePicker = (DatePicker)v.findViewById(R.id.date_picker);
        // Picker range: 1 Jan 2000 up to now, computed without touching the selected date
        final Calendar limitDate = Calendar.getInstance();
        limitDate.setTimeInMillis(System.currentTimeMillis());
        // The maximum is read before the same Calendar is moved back to the start of 2000 for the
        // minimum.
        final long maxDate = limitDate.getTimeInMillis();
        limitDate.set(Calendar.YEAR, 2000);
        limitDate.set(Calendar.MONTH, 0);
        limitDate.set(Calendar.DAY_OF_MONTH, 1);
        final long minDate = limitDate.getTimeInMillis();
        this.datePicker.setMinDate(minDate);
        this.datePicker.setMaxDate(maxDate);
        this.todayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Only year, month and day are copied from todayCal, so the time of day in
                // selectedDate is left as it was.
                AddBodySize.this.selectedDate.set(Calendar.YEAR, AddBodySize.this.todayCal.get(Calendar.YEAR));
                AddBodySize.this.selectedDate.set(Calendar.MONTH, AddBodySize.this.todayCal.get(Calendar.MONTH));
                AddBodySize.this.selectedDate.set(Calendar.DAY_OF_MONTH, AddBodySize.this.todayCal.get(Calendar.DAY_OF_MONTH));
                AddBodySize.this.updateDateLabel();
                AddBodySize.this.dateDialog.dismiss();
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Copies the picker's year, month and day into selectedDate, then refreshes the
                // button text and closes the dialog.
                AddBodySize.this.selectedDate.set(Calendar.YEAR, AddBodySize.this.datePicker.getYear());
                AddBodySize.this.selectedDate.set(Calendar.MONTH, AddBodySize.this.datePicker.getMonth());
                AddBodySize.this.selectedDate.set(Calendar.DAY_OF_MONTH, AddBodySize.this.datePicker.getDayOfMonth());
                AddBodySize.this.updateDateLabel();
                AddBodySize.this.dateDialog.dismiss();
            }
        });
    }
    
    public void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * recalcValues must run before weightUnit changes, so the text is read under the previous unit
     * and then rewritten in kg by refreshInputText.
     */
    public void selectKgMode() {
        this.lbsButton.setBackground(this.getResources().getDrawable(R.drawable.left_btn_off));
        this.kgButton.setBackground(this.getResources().getDrawable(R.drawable.btn_on));
        this.stButton.setBackground(this.getResources().getDrawable(R.drawable.right_btn_off));
        this.lbsButton.setTextColor(this.getResources().getColor(R.color.black));
        this.kgButton.setTextColor(this.getResources().getColor(R.color.white));
        this.stButton.setTextColor(this.getResources().getColor(R.color.black));
        this.recalcValues();
        this.weightUnit = 2;
        this.refreshInputText();
        this.kglbsUnitText.setText(this.getString(R.string.weight_txt2));
        this.kglbsLayout.setVisibility(View.VISIBLE);
        this.stLayout.setVisibility(View.GONE);
        this.cmLayout.setVisibility(View.GONE);
        this.inchLayout.setVisibility(View.GONE);
    }
    
    /**
     * Same read-then-switch order as selectKgMode, ending in lbs mode with the lbs label beside
     * the shared kg/lbs field.
     */
    public void selectLbsMode() {
        this.lbsButton.setBackground(this.getResources().getDrawable(R.drawable.left_btn_on));
        this.kgButton.setBackground(this.getResources().getDrawable(R.drawable.btn_off));
        this.stButton.setBackground(this.getResources().getDrawable(R.drawable.right_btn_off));
        this.lbsButton.setTextColor(this.getResources().getColor(R.color.white));
        this.kgButton.setTextColor(this.getResources().getColor(R.color.black));
        this.stButton.setTextColor(this.getResources().getColor(R.color.black));
        this.recalcValues();
        this.weightUnit = 1;
        this.refreshInputText();
        this.kglbsUnitText.setText(this.getString(R.string.weight_txt1));
        this.kglbsLayout.setVisibility(View.VISIBLE);
        this.stLayout.setVisibility(View.GONE);
        this.cmLayout.setVisibility(View.GONE);
        this.inchLayout.setVisibility(View.GONE);
    }
    
    /**
     * Same read-then-switch order, but shows the two-field stone panel and hides the single kg/lbs
     * field.
     */
    public void selectStoneMode() {
        this.lbsButton.setBackground(this.getResources().getDrawable(R.drawable.left_btn_off));
        this.kgButton.setBackground(this.getResources().getDrawable(R.drawable.btn_off));
        this.stButton.setBackground(this.getResources().getDrawable(R.drawable.right_btn_on));
        this.lbsButton.setTextColor(this.getResources().getColor(R.color.black));
        this.kgButton.setTextColor(this.getResources().getColor(R.color.black));
        this.stButton.setTextColor(this.getResources().getColor(R.color.white));
        this.recalcValues();
        this.weightUnit = 3;
        this.refreshInputText();
        this.kglbsLayout.setVisibility(View.GONE);
        this.stLayout.setVisibility(View.VISIBLE);
        this.cmLayout.setVisibility(View.GONE);
        this.inchLayout.setVisibility(View.GONE);
    }
    
    /**
     * convertInches runs before inputUnit0 changes, so the old unit's field is read and then the
     * inch value is written into the inch field.
     */
    public void selectInchMode() {
        this.inchButton.setBackground(this.getResources().getDrawable(R.drawable.left_btn_on));
        this.cmButton.setBackground(this.getResources().getDrawable(R.drawable.right_btn_off));
        this.inchButton.setTextColor(this.getResources().getColor(R.color.white));
        this.cmButton.setTextColor(this.getResources().getColor(R.color.black));
        this.convertInches();
        this.inputUnit0 = 1;
        this.refreshInputFields();
        this.inchLayout.setVisibility(View.VISIBLE);
        this.cmLayout.setVisibility(View.GONE);
        this.kglbsLayout.setVisibility(View.GONE);
        this.stLayout.setVisibility(View.GONE);
    }
    
    /**
     * Same read-then-switch order as selectInchMode, ending with the cm value written into the cm
     * field.
     */
    public void selectCmMode() {
        this.inchButton.setBackground(this.getResources().getDrawable(R.drawable.left_btn_off));
        this.cmButton.setBackground(this.getResources().getDrawable(R.drawable.right_btn_on));
        this.inchButton.setTextColor(this.getResources().getColor(R.color.black));
        this.cmButton.setTextColor(this.getResources().getColor(R.color.white));
        this.convertInches();
        this.inputUnit0 = 2;
        this.refreshInputFields();
        this.cmLayout.setVisibility(View.VISIBLE);
        this.inchLayout.setVisibility(View.GONE);
        this.kglbsLayout.setVisibility(View.GONE);
        this.stLayout.setVisibility(View.GONE);
    }
    
    static {
        // Sets the shared flag to true when the class is loaded, before any instance exists.
        AddBodySize.canLoadMore = true;
    }
}
