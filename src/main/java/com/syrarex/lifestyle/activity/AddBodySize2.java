/*
 * Lets the user record waist, neck and, for gender 2, hip circumferences in centimetres or inches,
 * estimates a body-fat percentage from them and the stored height, and saves all values under one
 * chosen date. onCreate binds the views, reads the gender from PreferenceStore, greys out the hip
 * inputs for gender 1, fills the hints from the last stored sizes and loads the first page of
 * saved body-fat history. The float fields from waistCm to hipIn hold the values shared between
 * the text fields and the calculation. syncMeasurements reads whichever unit is visible and
 * derives the other, and it has to run before unitMode changes and before the values are checked
 * or saved. Saving needs isVip; otherwise the add button opens AccountActivity instead.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapter.BodySizeAdapter;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;

import app.session.PreferenceStore;

import listener.LoadMoreListener;

public class AddBodySize2 extends AppCompatActivity {

    /**
     * Rounds to one decimal through a Locale.US "%.1f" string and drops a trailing ".0". For
     * example, 80.04 becomes "80.0", then 80.0, then "80", while 80.26 becomes "80.3". The US
     * locale keeps the decimal separator a period so parseFloatSafe can read the string back.
     */
    public String formatSize(float value) {
        float rounded = parseFloatSafe(String.format(Locale.US, "%.1f", value));
        return  (rounded == (int) rounded
                        ? "" + (int) rounded
                        : "" + rounded);
    }
    /**
     * Builds a new dialog on every call and keeps it in dateDialog so that both button listeners
     * can dismiss it. Each button writes only the year, month and day into selectedDate, leaving
     * its time of day untouched, and then refreshes the add button label.
     */
    public void showDatePicker() {

        View layout = LayoutInflater.from(this).inflate(R.layout.alert_calendar_layout, null);
        dateDialogBuilder = new AlertDialog.Builder(this);
        dateDialogBuilder.setView(layout);
        dateDialogBuilder.setCancelable(true);

        dateDialog = dateDialogBuilder.create();
        dateDialog.show();
        // getWindow is used after show(), once the dialog window exists, and swaps the default
        // dialog background for a transparent one so only the inflated layout is seen.
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        todayButton = (Button) layout.findViewById(R.id.today_btn);
        doneButton = (Button) layout.findViewById((R.id.done_btn));
        datePicker = (DatePicker) layout.findViewById(R.id.date_picker);

        // The bounds use their own calendar, so a cancelled dialog leaves the date to be saved as
        // it was. The lower bound is in February 2000 and keeps today's day of month and time.
        Calendar bounds = Calendar.getInstance();
        // The upper limit is read before the calendar is moved back, so the picker cannot go past
        // the current moment.
        long maxDate = bounds.getTimeInMillis();
        bounds.set(Calendar.YEAR, 2000);
        bounds.set(Calendar.MONTH, Calendar.JANUARY);
        bounds.set(Calendar.MONTH, Calendar.FEBRUARY);
        long minDate = bounds.getTimeInMillis();

        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todayCalendar was captured when the activity was constructed, so "today" means
                // that moment, not the moment of the click.
                selectedDate.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                selectedDate.set(Calendar.MONTH, todayCalendar.get(Calendar.MONTH));
                selectedDate.set(Calendar.DAY_OF_MONTH, todayCalendar.get(Calendar.DAY_OF_MONTH));
                updateAddButtonText();
                dateDialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based just like Calendar.MONTH, so getMonth is copied
                // across without adjustment.
                selectedDate.set(Calendar.YEAR, datePicker.getYear());
                selectedDate.set(Calendar.MONTH, datePicker.getMonth());
                selectedDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                updateAddButtonText();
                dateDialog.dismiss();
            }
        });
    }
    /**
     * Writes the stored floats back into the fields of the unit now selected, and turns zero or
     * negative values into empty text so the hint shows. The inch and cm click handlers call it
     * after syncMeasurements has converted the values and unitMode has been switched. For example,
     * 90 typed in cm becomes 35.43 in, which is shown as "35.4". Any other unitMode writes
     * nothing.
     */
    public void updateEditTexts() {


        String waistCmText = waistCm > 0 ? formatSize(waistCm) : "";

        String neckCmText = neckCm > 0 ? formatSize(neckCm) : "";

        String hipCmText = hipCm > 0 ? formatSize(hipCm) : "";

        String waistInText = waistIn > 0 ? formatSize(waistIn) : "";

        String neckInText = neckIn > 0 ? formatSize(neckIn) : "";

        String hipInText = hipIn > 0 ? formatSize(hipIn) : "";

        if (unitMode == 1) {
            waistInEdit.setText(waistInText);
            neckInEdit.setText(neckInText);
            hipInEdit.setText(hipInText);
        } else if (unitMode == 2) {
            waistEdit.setText(waistCmText);
            neckEdit.setText(neckCmText);
            hipEdit.setText(hipCmText);
        }
    }
    /**
     * Looks up the newest stored value for sizeTypeId and formats it to one decimal with " cm", or
     * uses " ---" when nothing above zero is stored. fatLabel has to be set before the final
     * updateAddButtonText call, because the button text includes it.
     */
    public void updateBodyFatDisplay() {
        fatLabel = "";
        lastSizeLabel = "";

        double lastSize = sizeStore.getLastBodySize(sizeTypeId);
        String sizeValueText = " ---";
        if (lastSize > 0.0)
            sizeValueText = " " + String.format(Locale.US, "%.1f", lastSize) + " cm";

        fatLabel = fatLabel + getString(R.string.fat_size);
        lastSizeLabel = getString(R.string.last_size) + sizeValueText;

        setOtherUnitVisible(true);

        bodyImage.setImageDrawable(getResources().getDrawable(R.drawable.body_bodyfat));
        sizeNameText.setText(fatLabel);
        updateAddButtonText();
    }
    /**
     * Starts paging over from page 0 with an empty list and loads the first page before the
     * load-more listener is attached. Change animations are turned off on a SimpleItemAnimator so
     * that updated rows are not cross-faded.
     */
    public void setupRecycler() {
        sizeItems = new ArrayList();
        this.page = 0;
        canLoadMore = Boolean.valueOf(true);

        layoutManager = new WrapContentLinearLayoutManager(this);
        sizeRecycler.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = sizeRecycler.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        // loadMoreSizes appends to sizeItems and then reports the inserted range to this adapter,
        // so sizeItems must stay the list built just above.
        sizeAdapter = new BodySizeAdapter(sizeItems, this, sizeRecycler, sizeTypeId);
        sizeRecycler.setAdapter(sizeAdapter);
        loadMoreSizes();

        sizeAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // canLoadMore acts as a gate: it is closed here so a second callback before the
                // delayed load runs does nothing. loadMoreSizes opens it again only when a page
                // returned rows, so an empty page ends the paging.
                if (AddBodySize2.canLoadMore.booleanValue()) {
                    AddBodySize2.canLoadMore = Boolean.valueOf(false);
                    // The page is advanced before the delayed call so that loadMoreSizes asks for
                    // the next page.
                    AddBodySize2.this.page++;
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AddBodySize2.this.loadMoreSizes();
                            AddBodySize2.this.sizeAdapter.resetLoading();
                        }
                    }, 100L);
                }
            }
        });
    }
    public void setOtherUnitVisible(boolean visible) {
        if (visible) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            otherUnitLayout.setVisibility(0);
        } else {
            otherUnitLayout.setVisibility(8);
        }
    }
    public void showToast(String message) { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }
    /**
     * Any text Float.parseFloat rejects, including an empty field, gives 0. An empty box therefore
     * counts as zero and fails validation instead of throwing.
     */
    public float parseFloatSafe(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase))); }
    private ImageView backButton, vipImage, bodyImage, reminderButton, dateButton;
    private TextView lbsUnit;
    private TextView stUnit, weightAlert;
    private TextView addButton;
    private TextView bodyDesc, bodyEmpty;
    private TextView inchButton;
    private TextView cmButton;
    private TextView sizeNameText;
    private RecyclerView sizeRecycler;
    private BodySizeAdapter sizeAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private AppCompatEditText waistEdit, neckEdit, hipEdit, waistInEdit, neckInEdit, hipInEdit;
    private LinearLayout otherUnitLayout, cmLayout, inchLayout, emptyLayout, dateBtnLayout, addBtnLayout;
    private LinearLayout hipLayout, hipFeetLayout;
    private int defaultUnit = 0;
    /**
     * 1 means the inch fields are shown and 2 means the cm fields are shown; these are the values
     * the two unit buttons set.
     */
    private int unitMode = 2;
    /**
     * The store's type for body-fat entries; saveSizes writes waist, neck and hip under 4, 5 and
     * 6, and updateHints reads those same types.
     */
    private int sizeTypeId = 3;
    private UserSession subscription = new UserSession();
    private boolean isVip = Boolean.valueOf(false).booleanValue();
    /**
     * Static, so the paging gate is shared by every instance of this activity.
     */
    public static Boolean canLoadMore = Boolean.valueOf(true);
    /**
     * Page index passed to getSizeItems; it starts at 0 and is raised by one per load-more
     * callback.
     */
    private int page = 0;
    /**
     * Gender value from preferences. A value of 1 picks the waist and neck formula and disables
     * the hip inputs; any other value uses the formula with the hip.
     */
    private int bodyGender;
    private List<SizeItem> sizeItems = new ArrayList();
    private List<SizeItem> newItems = new ArrayList();
    private LifestyleDatabase sizeStore;
    private Typeface lightFont, boldFont, mediumFont;
    private String fatLabel = "";
    private String lastSizeLabel = "";
    private String monthName;
    private int day, month, year;
    private AlertDialog.Builder dateDialogBuilder;
    private AlertDialog dateDialog;
    private Button todayButton, doneButton;
    private DatePicker datePicker;
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * The date that gets saved; it starts at construction time and only the picker's buttons
     * change its year, month and day.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private Calendar spareCalendar1 = Calendar.getInstance();
    private Calendar spareCalendar2 = Calendar.getInstance();
    private SizeItem bodyFatItem, waistItem, neckItem, hipItem;
    /**
     * Measurement state shared by syncMeasurements, validateInputs, calculateBodyFat and
     * saveSizes; only the cm values are stored.
     */
    private float bodyFat, waistCm, neckCm, hipCm, waistIn, neckIn, hipIn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_body_size2);

        // Portrait is requested on every API level except 26.
        if(Build.VERSION.SDK_INT!=26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        backButton = (ImageView) findViewById(R.id.back_btn);
        reminderButton= (ImageView) findViewById(R.id.remdr_btn);

        lbsUnit = (TextView) findViewById(R.id.lbs_unit);
        stUnit = (TextView) findViewById(R.id.st_unit);

        addButton = (TextView) findViewById(R.id.add_btn);
        dateButton = (ImageView) findViewById(R.id.date_btn);

        addBtnLayout = (LinearLayout) findViewById(R.id.add_btn_layout);
        dateBtnLayout = (LinearLayout) findViewById(R.id.date_btn_layout);

        sizeRecycler = (RecyclerView) findViewById(R.id.size_recycler);

        bodyDesc = (TextView) findViewById(R.id.body_desc);
        vipImage = (ImageView) findViewById(R.id.vip_img);
        otherUnitLayout = (LinearLayout) findViewById(R.id.other_unit_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        bodyImage = (ImageView) findViewById(R.id.body_img);
        bodyEmpty = (TextView) findViewById(R.id.body_empty);
        weightAlert = (TextView) findViewById(R.id.weight_alert);

        sizeNameText = (TextView) findViewById(R.id.size_name_txt);
        waistEdit = (AppCompatEditText) findViewById(R.id.waist_txt);
        neckEdit = (AppCompatEditText) findViewById(R.id.neck_txt);
        hipEdit = (AppCompatEditText) findViewById(R.id.hip_txt);
        waistInEdit = (AppCompatEditText) findViewById(R.id.waist_in_txt);
        neckInEdit = (AppCompatEditText) findViewById(R.id.neck_in_txt);
        hipInEdit = (AppCompatEditText) findViewById(R.id.hip_in_txt);

        inchButton = (TextView) findViewById(R.id.inch_btn);
        cmButton = (TextView) findViewById(R.id.cm_btn);
        cmLayout = (LinearLayout) findViewById(R.id.cm_layout);
        inchLayout = (LinearLayout) findViewById(R.id.inch_layout);

        hipLayout  = (LinearLayout) findViewById(R.id.hip_layout);
        hipFeetLayout = (LinearLayout) findViewById(R.id.hip_feet_layout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBodySize2.this, ReminderDailyActivity.class);
                // ReminderDailyActivity receives reminderId 5 as an int extra.
                intent.putExtra("reminderId", 5);
                startActivity(intent);
            }
        });

        sizeStore = new LifestyleDatabase(this);
        // The VIP status is read only once here, so a change made in AccountActivity is not seen
        // by the add button until this activity is created again.
        isVip = subscription.isVip();

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        waistEdit.setTypeface(boldFont);
        neckEdit.setTypeface(boldFont);
        hipEdit.setTypeface(boldFont);

        waistInEdit.setTypeface(boldFont);
        neckInEdit.setTypeface(boldFont);
        hipInEdit.setTypeface(boldFont);

        sizeNameText.setTypeface(boldFont);
        weightAlert.setTypeface(lightFont);

        bodyEmpty.setTypeface(mediumFont);
        bodyDesc.setTypeface(lightFont);

        addButton.setTypeface(mediumFont);

        // These assignments fix centimetres and the body-fat type as the start state. They must
        // come before updateBodyFatDisplay, which reads sizeTypeId.
        defaultUnit = 2;
        waistCm = 0.0f;
        neckCm = 0.0f;
        hipCm = 0.0f;
        unitMode = 2;
        sizeTypeId = 3;

        bodyGender = PreferenceStore.peekInstance().getUserGenre();

        // The hip measurement is only used for gender 2
        if (bodyGender == 1)
        {
            // For gender 1 the hip rows are dimmed and disabled; hip is then neither checked by
            // validateInputs nor saved by saveSizes.
            hipLayout.setAlpha(0.2f);
            hipFeetLayout.setAlpha(0.2f);
            hipEdit.setEnabled(false);
            hipInEdit.setEnabled(false);
        }
        else
        {
            hipLayout.setAlpha(1);
            hipFeetLayout.setAlpha(1);
            hipEdit.setEnabled(true);
            hipInEdit.setEnabled(true);
        }

        // Also sets the add button text for the initial date, so fatLabel is filled before any
        // click.
        updateBodyFatDisplay();

        // The keyboard allows digits, a sign and a decimal point; leading spaces and zeros are
        // dealt with by the watchers below.
        waistEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        neckEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        hipEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        waistInEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        neckInEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        hipInEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inchButton.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
                cmButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
                inchButton.setTextColor(getResources().getColor(R.color.white));
                cmButton.setTextColor(getResources().getColor(R.color.black));
                // This has to run while unitMode still names the visible layout, so the values
                // come from the fields the user just typed in before they are converted into the
                // other unit.
                syncMeasurements();
                unitMode = 1;
                updateEditTexts();
                inchLayout.setVisibility(View.VISIBLE);
                cmLayout.setVisibility(View.GONE);
            }
        });

        cmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inchButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
                cmButton.setBackground(getResources().getDrawable(R.drawable.right_btn_on));
                inchButton.setTextColor(getResources().getColor(R.color.black));
                cmButton.setTextColor(getResources().getColor(R.color.white));
                syncMeasurements();
                unitMode = 2;
                updateEditTexts();
                cmLayout.setVisibility(View.VISIBLE);
                inchLayout.setVisibility(View.GONE);
            }
        });

        // Each watcher clears input that starts with a space or a zero
        waistEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher removes itself first, so that setText("") does not fire
                    // afterTextChanged again, and it re-adds itself on both the normal and the
                    // exception path. For example, "0.5" starts with "0" and is wiped, so values
                    // below 1 cannot be entered.
                    waistEdit.removeTextChangedListener(this);
                    String value = waistEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            waistEdit.setText("");
                        }
                    }
                    waistEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    waistEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        neckEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    neckEdit.removeTextChangedListener(this);
                    String value = neckEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            neckEdit.setText("");
                        }
                    }
                    neckEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    neckEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        hipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    hipEdit.removeTextChangedListener(this);
                    String value = hipEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            hipEdit.setText("");
                        }
                    }
                    hipEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    hipEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The inch fields use the same rule, so "05" typed in inches is cleared as well.
        waistInEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    waistInEdit.removeTextChangedListener(this);
                    String value = waistInEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            waistInEdit.setText("");
                        }
                    }
                    waistInEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    waistInEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        neckInEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    neckInEdit.removeTextChangedListener(this);
                    String value = neckInEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            neckInEdit.setText("");
                        }
                    }
                    neckInEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    neckInEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        hipInEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    hipInEdit.removeTextChangedListener(this);
                    String value = hipInEdit.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            hipInEdit.setText("");
                        }
                    }
                    hipInEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    hipInEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        dateBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showDatePicker();}
        });

        addBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP users are sent to AccountActivity with no validation. For VIP users
                // saveSizes runs only when validateInputs passes, and it finishes the activity.
                if (!isVip) {
                    Intent intent = new Intent(AddBodySize2.this, AccountActivity.class);
                    startActivity(intent);
                } else if (validateInputs()) { saveSizes(); }
            }
        });

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBodySize2.this, AccountActivity.class);
                startActivity(intent);
            }
        });
        // The VIP badge is only ever made visible here; for VIP users it keeps its inflated
        // visibility.
        if (!isVip) {
            vipImage.setVisibility(View.VISIBLE);
        }
        // resetSizeItems creates the items that saveSizes fills in, updateHints reads the last
        // stored sizes (which needs sizeStore and bodyGender set above), and setupRecycler loads
        // the first history page.
        resetSizeItems();
        updateHints();
        setupRecycler();
    }
    // Estimates body fat from the circumferences in cm and the stored height
    public void calculateBodyFat() {
        // Estimates a body-fat percentage with log10 formulas. For gender 1, waistCm must exceed
        // neckCm, which validateInputs ensures; otherwise the log is NaN or -Infinity. Example for
        // gender 1 with waist 90, neck 40 and height 180: log10(50)=1.699 and log10(180)=2.255, so
        // 495 / (1.0324 - 0.3241 + 0.3486) - 450 ≈ 18.4.
        int heightCm = PreferenceStore.peekInstance().getUserHeight();
        if (bodyGender == 1) {
            bodyFat = (float) (495.0D / (1.0324D - 0.19077D * Math.log10(waistCm - neckCm) + 0.15456D * Math.log10(heightCm)) - 450.0D);
        } else {
            // Worked example for any gender other than 1, with waist 80, hip 100, neck 34 and
            // height 165. log10(146) = 2.1644 and log10(165) = 2.2175, so 495 / (1.29579 - 0.7576
            // + 0.4901) - 450 ≈ 31.4.
            bodyFat = (float) (495.0D / (1.29579D - 0.35004D * Math.log10(waistCm + hipCm - neckCm) + 0.221D * Math.log10(heightCm)) - 450.0D);
        }
        // A denominator above 1.1 makes 495 divided by it less than 450, so the result would be
        // negative; it is clamped to 0 instead.
        if (bodyFat < 0.0f) { bodyFat = 0.0f; }
    }
    /**
     * Produces year-MM-dd with the month and day padded to two digits. Calendar.MONTH is
     * zero-based, so month index 2 becomes "03".
     */
    public String formatDate() {
        int selectedYear = selectedDate.get(Calendar.YEAR);
        int selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
        int selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);

        return  selectedYear + "-"
                + String.format(Locale.US, "%02d", selectedMonth) + "-"
                + String.format(Locale.US, "%02d", selectedDay);
    }
    /**
     * The other unit is derived by multiplying or dividing by 2.54 and rounding to two decimals
     * through a US-locale string. For example, 36 in gives 91.44 cm and 90 cm gives 35.43 in.
     * Empty fields parse to 0, which also makes the derived value 0. Any other unitMode leaves all
     * six fields unchanged.
     */
    public void syncMeasurements() {
        if (unitMode == 1) {
            waistIn = parseFloatSafe(waistInEdit.getText().toString());
            neckIn = parseFloatSafe(neckInEdit.getText().toString());
            hipIn = parseFloatSafe(hipInEdit.getText().toString());

            waistCm = parseFloatSafe(String.format(Locale.US, "%.2f", waistIn * 2.54f));
            neckCm = parseFloatSafe(String.format(Locale.US, "%.2f", neckIn * 2.54f));
            hipCm = parseFloatSafe(String.format(Locale.US, "%.2f", hipIn * 2.54f));

        } else if (unitMode == 2) {
            waistCm = parseFloatSafe(waistEdit.getText().toString());
            neckCm = parseFloatSafe(neckEdit.getText().toString());
            hipCm = parseFloatSafe(hipEdit.getText().toString());

            waistIn = parseFloatSafe(String.format(Locale.US, "%.2f", waistCm / 2.54f));
            neckIn = parseFloatSafe(String.format(Locale.US, "%.2f", neckCm / 2.54f));
            hipIn = parseFloatSafe(String.format(Locale.US, "%.2f", hipCm / 2.54f));
        }
    }
    public void updateEmptyView() {
        if (sizeItems.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Re-reads the fields first so the checks see the current text, then tests waist, neck and hip
     * in that order and stops at the first failure. The same message is shown in the alert label
     * and as a toast.
     */
    public boolean validateInputs() {
        syncMeasurements();
        weightAlert.setVisibility(View.INVISIBLE);
        if (waistCm <= 0.0f) {
            weightAlert.setText(getString(R.string.waist_alert));
            weightAlert.setVisibility(View.VISIBLE);
            showToast(getString(R.string.waist_alert));
            return false;
        }
        // For gender 1 the neck must also be smaller than the waist, which keeps waistCm - neckCm
        // positive for the logarithm in calculateBodyFat.
        if (neckCm <= 0.0f || (bodyGender == 1 && neckCm >= waistCm)) {
            weightAlert.setText(getString(R.string.neck_alert));
            weightAlert.setVisibility(View.VISIBLE);
            showToast(getString(R.string.neck_alert));
            return false;
        }
        // Only gender 2 requires a hip value.
        if ((bodyGender == 2) & (hipCm <= 0.0f)) {
            weightAlert.setText(getString(R.string.hip_alert));
            weightAlert.setVisibility(View.VISIBLE);
            showToast(getString(R.string.hip_alert));
            return false;
        }
        return true;
    }
    /**
     * Builds "<add text> <fatLabel> (day Mon, year)". The month abbreviations are fixed English
     * strings that do not depend on the locale; month index 0 gives "Jan".
     */
    public void updateAddButtonText() {
        day = selectedDate.get(Calendar.DAY_OF_MONTH);
        month = selectedDate.get(Calendar.MONTH);
        year = selectedDate.get(Calendar.YEAR);

        if (month == 0) { monthName = "Jan"; } else if (month == 1) { monthName = "Feb"; }
        else if (month == 2) { monthName = "Mar"; } else if (month == 3) { monthName = "Apr"; }
        else if (month == 4) { monthName = "May"; } else if (month == 5) { monthName = "Jun"; }
        else if (month == 6) { monthName = "Jul"; } else if (month == 7) { monthName = "Aug"; }
        else if (month == 8) { monthName = "Sep"; } else if (month == 9) { monthName = "Oct"; }
        else if (month == 10) { monthName = "Nov"; } else if (month == 11) { monthName = "Dec"; }

        String dateText = getString(R.string.add_weight_val) + " " + fatLabel + " (" + day + " " + monthName + ", " + year + ")";
        addButton.setText(dateText);
    }
    /**
     * Creates blank items with 0 and an empty string; saveSizes later sets each item's value and
     * date.
     */
    public void resetSizeItems() {
        bodyFatItem = new SizeItem(0, 0.0f, "");
        waistItem = new SizeItem(0, 0.0f, "");
        neckItem = new SizeItem(0, 0.0f, "");
        hipItem = new SizeItem(0, 0.0f, "");
    }
    /**
     * Uses the float fields as they stand without reading the text fields again, so it relies on
     * validateInputs having just synced them. Body fat, waist and neck always share one date
     * string, and hip is added only for gender 2. After a toast the activity finishes.
     */
    public void saveSizes() {
        calculateBodyFat();
        String dateValue = formatDate();

        bodyFatItem.setSizeVal(bodyFat);
        bodyFatItem.setSizeDate(dateValue);

        waistItem.setSizeVal(waistCm);
        waistItem.setSizeDate(dateValue);

        neckItem.setSizeVal(neckCm);
        neckItem.setSizeDate(dateValue);

        // Body fat goes under sizeTypeId (3), waist under 4 and neck under 5.
        sizeStore.saveBodySize(sizeTypeId, bodyFatItem);
        sizeStore.saveBodySize(4, waistItem);
        sizeStore.saveBodySize(5, neckItem);

        if (bodyGender == 2) {
            hipItem.setSizeVal(hipCm);
            hipItem.setSizeDate(dateValue);
            sizeStore.saveBodySize(6, hipItem);
        }
        showToast(getString(R.string.body_ok1));
        finish();
    }
    /**
     * The hints come from the last stored cm values. The inch hints divide by 2.54 without the
     * two-decimal step, so 90 cm gives 35.433, which is shown as "35.4". A stored value of zero
     * leaves the hint unchanged, and the inch fields set here are replaced at the next
     * syncMeasurements.
     */
    public void updateHints() {
        float waistCmSize = sizeStore.getLastBodySize(4);
        float neckCmSize = sizeStore.getLastBodySize(5);
        float hipCmSize = sizeStore.getLastBodySize(6);

        if (waistCmSize > 0.0f) {
            String cmText = "";

            cmText = cmText + formatSize(waistCmSize);

            waistIn = waistCmSize / 2.54f;
            waistEdit.setHint(cmText);
            waistInEdit.setHint(formatSize(waistIn));
        }
        if (neckCmSize > 0.0f) {
            String cmText = "";

            cmText = cmText + formatSize(neckCmSize);

            neckIn = neckCmSize / 2.54f;
            neckEdit.setHint(cmText);
            neckInEdit.setHint(formatSize(neckIn));
        }
        // The hip hint is filled only for gender 2, whose hip inputs are enabled.
        if ((bodyGender == 2) & (hipCmSize > 0.0f)) {
            String cmText = "";

            cmText = cmText + formatSize(hipCmSize);

            hipIn = hipCmSize / 2.54f;
            hipEdit.setHint(cmText);
            hipInEdit.setHint(formatSize(hipIn));
        }
    }
    /**
     * Fetches one page of items for sizeTypeId at the current page index and appends them to the
     * existing list. The inserted range starts at the old size: with 20 rows already shown and 10
     * new ones, positions 20 to 29 are reported. The empty view is shown only while no rows have
     * been loaded at all.
     */
    public void loadMoreSizes() {
        newItems = new ArrayList();
        newItems = sizeStore.getSizeItems(sizeTypeId, page);

        sizeItems.addAll(newItems);

        if (!newItems.isEmpty()) {
            // The paging gate is reopened only when this page had rows, so after an empty page no
            // further loads happen.
            canLoadMore = Boolean.valueOf(true);
            sizeAdapter.resetLoading();
            int addedCount = newItems.size();
            sizeAdapter.notifyItemRangeInserted(sizeItems.size() - addedCount, addedCount);
        }
        if (sizeItems.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
