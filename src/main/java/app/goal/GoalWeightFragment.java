/*
 * Collects a starting weight for a goal in kilograms, pounds, or stones plus pounds, converts
 * between these units and checks the range before the weight is saved. The three toggle buttons
 * call showKgMode, showLbsMode or showStMode. Each one first rebuilds the shared weight fields
 * from the inputs of the old mode, then changes unitMode and rewrites the visible inputs in the
 * new unit. isWeightValid and getWeightKg recompute the fields before they use them, but
 * saveWeight does not, so it has to run after one of them. restoreMode reloads the stored weight
 * from the shared goal and applies the unit saved in preferences.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;
import java.util.Locale;

public class GoalWeightFragment extends Fragment {

    private View rootView;
    private ImageView startImage;
    private TextView startText, unitLabel, lbsUnitLabel, stUnitLabel, alertText;
    private AppCompatEditText kgLbsInput, lbsInput, stInput;

    /**
     * Shared results of recalculateWeights, each rounded to one decimal. In stones mode the total
     * in pounds is split into whole stones plus the leftover pounds in weightLbsRemainder.
     */
    private float weightKg;
    private float weightLbs;
    private float weightLbsRemainder;
    private int stones;
    private TextView lbsButton, kgButton, stButton;
    private LinearLayout kgLbsLayout, stLayout;

    /**
     * Created in onCreateView and used only by saveWeight to store the dated weight entry.
     */
    private LifestyleDatabase sizeRepository;

    private Display display;
    private Activity activity;
    private Typeface boldFont, lightFont;

    // mode: 0 – initial, 1 – lbs, 2 – kg, 3 – st
    private int unitMode = 0;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds a year-month-day string with a zero-padded month and day. Calendar months start at
     * zero, so month index 2 becomes "03".
     */
    public String currentDateString() {
        Calendar c = Calendar.getInstance();
        String date = c.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1) + "-"
                + String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * Reads the input boxes of the current unitMode and derives all three representations from
     * them. For example, in mode 2 the input "63" gives 138.915 lb, then 9 stones (138.915 / 14 =
     * 9.92, truncated) and 12.915 lb left over, which round to 138.9 and 12.9. In mode 3 the
     * inputs 10 and 7 give 147 lb and 66.7 kg. In mode 0 no input is read and only the rounding
     * runs.
     */
    public void recalculateWeights() {
        if (unitMode == 1) {
            weightLbs = parseFloatOrZero(kgLbsInput.getText().toString());
            weightKg = weightLbs / 2.205f;
            stones = (int) (weightLbs / 14f);
            weightLbsRemainder = weightLbs - 14 * stones;
        } else if (unitMode == 2) {
            weightKg = parseFloatOrZero(kgLbsInput.getText().toString());
            weightLbs = weightKg * 2.205f;
            stones = (int) (weightLbs / 14f);
            weightLbsRemainder = weightLbs - 14 * stones;
        } else if (unitMode == 3) {
            stones = parseIntOrZero(stInput.getText().toString());
            weightLbsRemainder = parseFloatOrZero(lbsInput.getText().toString());
            weightLbs = weightLbsRemainder + 14 * stones;
            weightKg = weightLbs / 2.205f;
        }
        // Rounds by formatting and parsing again. Locale.US keeps a dot as the decimal mark, so
        // parseFloatOrZero accepts the text; a locale that writes a comma would make the parse
        // fall back to 0.
        weightLbs = parseFloatOrZero(String.format(Locale.US, "%.1f", weightLbs));
        weightKg = parseFloatOrZero(String.format(Locale.US, "%.1f", weightKg));
        weightLbsRemainder = parseFloatOrZero(String.format(Locale.US, "%.1f", weightLbsRemainder));
    }

    /**
     * The range is 30 to 130 kg inclusive and is checked after rounding. An empty or unparsable
     * input counts as 0 kg and fails. On failure the inline alert is shown together with a toast.
     */
    public boolean isWeightValid() {
        recalculateWeights();
        boolean isValid = (weightKg >= 30) & (weightKg <= 130);
        if (isValid) {
            alertText.setVisibility(View.GONE);
            return true;
        } else {
            alertText.setVisibility(View.VISIBLE);
            showWeightAlert();
            return false;
        }
    }

    public float getWeightKg() {
        recalculateWeights();
        return weightKg;
    }

    /**
     * Stores weightKg as it was last computed, so getWeightKg or isWeightValid must run first. The
     * value goes to the shared goal object and is also saved as an entry dated with
     * currentDateString.
     */
    public void saveWeight() {
        GoalActivity.goal.setInitWeight(weightKg);
        SizeItem body = new SizeItem(0, weightKg, currentDateString());
        sizeRepository.saveWeight(body);
    }

    /**
     * The order matters here. recalculateWeights reads the inputs while unitMode still names the
     * old unit, and only then is the mode switched so that updateInputs writes the same weight in
     * kilograms.
     */
    public void showKgMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_on));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        lbsButton.setTextColor(getResources().getColor(R.color.black));
        kgButton.setTextColor(getResources().getColor(R.color.white));
        stButton.setTextColor(getResources().getColor(R.color.black));
        recalculateWeights();
        unitMode = 2;
        updateInputs();
        unitLabel.setText(getString(R.string.weight_txt2));
        kgLbsLayout.setVisibility(View.VISIBLE);
        stLayout.setVisibility(View.GONE);
    }

    /**
     * Same sequence as showKgMode. The values are read in the old unit before unitMode becomes 1,
     * and then they are shown in pounds.
     */
    public void showLbsMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_off));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        lbsButton.setTextColor(getResources().getColor(R.color.white));
        kgButton.setTextColor(getResources().getColor(R.color.black));
        stButton.setTextColor(getResources().getColor(R.color.black));
        recalculateWeights();
        unitMode = 1;
        updateInputs();
        unitLabel.setText(getString(R.string.weight_txt1));
        kgLbsLayout.setVisibility(View.VISIBLE);
        stLayout.setVisibility(View.GONE);
    }

    /**
     * Clears only the text boxes and the alert. The weight fields keep their values until
     * recalculateWeights runs again.
     */
    public void clearInputs() {
        kgLbsInput.setText("");
        stInput.setText("");
        lbsInput.setText("");
        alertText.setVisibility(View.GONE);
    }

    /**
     * unitMode is forced to 2 and the stored initial weight is written into the kilogram box, so
     * recalculateWeights reads it as kilograms. The preference codes differ from unitMode: a
     * preference of 1 means kg (mode 2), 2 means lbs (mode 1), and any other value means stones.
     */
    public void restoreMode() {
        unitMode = 2;
        kgLbsInput.setText("" + GoalActivity.goal.getInitWeight());
        recalculateWeights();
        if (PreferenceStore.peekInstance().getWeightUnit() == 1) showKgMode();
        else if (PreferenceStore.peekInstance().getWeightUnit() == 2) showLbsMode();
        else showStMode();
    }

    /**
     * Writes the shared fields into the boxes of the current mode. The floats are turned into text
     * with plain concatenation, so a whole number looks like "70.0". In stones mode a zero count
     * of stones or a zero remainder leaves its box empty instead of showing 0.
     */
    public void updateInputs() {
        String kgText = "", fullStText = "", ltbsText = "";
        if (unitMode == 1) {
            kgText = "" + weightLbs;
            kgLbsInput.setText(kgText);
        } else if (unitMode == 2) {
            kgText = "" + weightKg;
            kgLbsInput.setText(kgText);
        } else if (unitMode == 3) {
            if (stones > 0) fullStText = "" + stones;
            if (weightLbsRemainder > 0) ltbsText = "" + weightLbsRemainder;
            stInput.setText(fullStText);
            lbsInput.setText(ltbsText);
        }
    }

    /**
     * Same read-then-switch order as the other mode methods. The kilogram and pound box is hidden
     * and the two-box stones layout is shown. Unlike the other two modes, the unit label is left
     * unchanged.
     */
    public void showStMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_off));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_on));
        lbsButton.setTextColor(getResources().getColor(R.color.black));
        kgButton.setTextColor(getResources().getColor(R.color.black));
        stButton.setTextColor(getResources().getColor(R.color.white));
        recalculateWeights();
        unitMode = 3;
        updateInputs();
        kgLbsLayout.setVisibility(View.GONE);
        stLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the host activity captured in onAttach and cleared in onDetach.
     */
    public void showWeightAlert() {
        Toast.makeText(activity, getString(R.string.weight_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for empty or malformed text instead of throwing, so a blank stones box counts as
     * zero stones.
     */
    public int parseIntOrZero(String s) {
        int a = 0;
        try {
            a = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            a = 0;
        }
        return a;
    }

    /**
     * Returns 0 for empty or malformed text, including a lone "." or "-" typed partway through an
     * entry.
     */
    public float parseFloatOrZero(String s) {
        float a = 0;
        try {
            a = Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            a = 0;
        }
        return a;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Keeps the host so onCreateView can use it for the window, fonts, database and image
            // loading. The lifecycle calls onAttach before onCreateView.
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_page_3, container, false);

        // Pan mode shifts the window so the focused input box stays visible above the keyboard,
        // rather than resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();

        startImage = rootView.findViewById(R.id.start_img4);
        startText = rootView.findViewById(R.id.start_txt4);

        kgLbsInput = rootView.findViewById(R.id.kglbs_txt);
        lbsInput = rootView.findViewById(R.id.lbs_txt);
        stInput = rootView.findViewById(R.id.st_txt);
        unitLabel = rootView.findViewById(R.id.kglbs_unit);
        lbsUnitLabel = rootView.findViewById(R.id.lbs_unit);
        stUnitLabel = rootView.findViewById(R.id.st_unit);

        alertText = rootView.findViewById(R.id.weight_alert);

        lbsButton = rootView.findViewById(R.id.lbs_btn);
        kgButton = rootView.findViewById(R.id.kg_btn);
        stButton = rootView.findViewById(R.id.st_btn);
        kgLbsLayout = rootView.findViewById(R.id.kglbs_layout);
        stLayout = rootView.findViewById(R.id.st_layout);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        kgLbsInput.setTypeface(boldFont);
        lbsInput.setTypeface(boldFont);
        stInput.setTypeface(boldFont);

        alertText.setTypeface(lightFont);

        sizeRepository = new LifestyleDatabase(activity);

        // Starts every new view in kilograms with zero weights. restoreMode can later replace
        // both.
        weightKg = 0f;
        weightLbs = 0;
        stones = 0;
        unitMode = 2;

        // Loads the header image with both memory and disk caching turned off, so it is decoded
        // again each time the view is created.
        Glide.with(activity)
                .load(R.drawable.start_weight)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(startImage);

        // signed decimal number
        kgLbsInput.setInputType(12290);
        // The stones box takes whole numbers only, which matches parseIntOrZero.
        stInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        lbsInput.setInputType(12290);

        // The watcher removes itself before changing the text, because setText would otherwise
        // call it again from inside itself. It adds itself back on both the normal path and the
        // exception path.
        kgLbsInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    kgLbsInput.removeTextChangedListener(this);
                    String text = kgLbsInput.getText().toString();
                    if (!text.equals("")) {
                        // Any text that starts with a space or a zero is wiped completely, so a
                        // value such as "0.5" cannot be entered in this box.
                        if (text.startsWith(" ") | text.startsWith("0")) {
                            kgLbsInput.setText("");
                        }
                    }
                    kgLbsInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    kgLbsInput.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        lbsInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    lbsInput.removeTextChangedListener(this);
                    String text = lbsInput.getText().toString();
                    if (!text.equals("")) {
                        // Only a leading space is rejected here, so a leftover pound value such as
                        // "0.5" is still accepted.
                        if (text.startsWith(" ")) {
                            lbsInput.setText("");
                        }
                    }
                    lbsInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    lbsInput.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        stInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    stInput.removeTextChangedListener(this);
                    String text = stInput.getText().toString();
                    if (!text.equals("")) {
                        // Wipes the stones box when it starts with a space. Leading zeros are
                        // allowed here, unlike in the kilogram and pound box.
                        if (text.startsWith(" ")) {
                            stInput.setText("");
                        }
                    }
                    stInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    stInput.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Each toggle calls its mode method, which carries the current weight over into the chosen
        // unit instead of clearing it.
        lbsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLbsMode();
            }
        });

        kgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKgMode();
            }
        });

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStMode();
            }
        });

        return rootView;
    }
}
