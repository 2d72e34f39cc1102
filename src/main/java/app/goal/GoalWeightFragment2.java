/*
 * Collects a goal body weight in one of three unit modes (pounds, kilograms, or stones plus
 * pounds) and keeps a kilogram value that the host GoalActivity checks and stores. onCreateView
 * finds the views, sets input filters and wires the unit buttons. Each button converts whatever
 * was typed under the old mode into the shared weight fields, switches unitMode, and rewrites the
 * inputs in the new unit. validateWeight tests the kilogram value against a fixed range and
 * against the activity's current weight according to GoalActivity.flowType, and saveGoalWeight
 * writes to the shared GoalActivity.goal.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.session.PreferenceStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

import java.util.Locale;

public class GoalWeightFragment2 extends Fragment {

    /**
     * Shared conversion state. convertWeight fills all three from the current input, each rounded
     * to one decimal, and updateInputFields reads them back into the fields.
     */
    private float weightKg, weightLbs, remainderLbs;
    /**
     * unitMode 1 is pounds, 2 kilograms and 3 stones plus pounds. With any other value
     * convertWeight only re-rounds the existing state and updateInputFields writes nothing.
     */
    private int unitMode = 0, stones;

    private LinearLayout stLayout, kgLbsLayout;
    private Display display;
    private TextView kgButton, lbsButton, stButton, stUnit, lbsUnit, startTxt, kglbsUnit, weightAlert;
    private Typeface lightTypeface, boldTypeface;
    private ImageView medalIcon, startImg;
    private View rootView;
    private AppCompatEditText kglbsInput, lbsInput, stInput;
    private Activity activity;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so every method that dereferences activity (onCreateView,
        // validateWeight, showToast) needs the fragment to be attached.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * convertWeight runs while unitMode still holds the previous mode, so it reads the old input
     * before the mode changes. Example: 154 typed in pounds gives 11 st and remainder 0, so the
     * stone field shows 11 and the pounds field is left empty.
     */
    public void selectStMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_off));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_on));
        lbsButton.setTextColor(getResources().getColor(R.color.black));
        kgButton.setTextColor(getResources().getColor(R.color.black));
        stButton.setTextColor(getResources().getColor(R.color.white));
        convertWeight();
        unitMode = 3;
        updateInputFields();
        kgLbsLayout.setVisibility(View.GONE);
        stLayout.setVisibility(View.VISIBLE);
    }

    public void selectLbsMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_off));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        lbsButton.setTextColor(getResources().getColor(R.color.white));
        kgButton.setTextColor(getResources().getColor(R.color.black));
        stButton.setTextColor(getResources().getColor(R.color.black));
        // Same order as selectStMode: the value is read in the old unit, then written back as
        // pounds.
        convertWeight();
        unitMode = 1;
        updateInputFields();
        kglbsUnit.setText(getString(R.string.weight_txt1));
        kgLbsLayout.setVisibility(View.VISIBLE);
        stLayout.setVisibility(View.GONE);
    }

    public void selectKgMode() {
        lbsButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        kgButton.setBackground(getResources().getDrawable(R.drawable.btn_on));
        stButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        lbsButton.setTextColor(getResources().getColor(R.color.black));
        kgButton.setTextColor(getResources().getColor(R.color.white));
        stButton.setTextColor(getResources().getColor(R.color.black));
        // Same order again, so switching from 154 lbs writes 69.8 into the field.
        convertWeight();
        unitMode = 2;
        updateInputFields();
        kglbsUnit.setText(getString(R.string.weight_txt2));
        kgLbsLayout.setVisibility(View.VISIBLE);
        stLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise activity stays null and onCreateView's first
        // use of it throws.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_page_4, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();
        startImg = rootView.findViewById(R.id.start_img4);
        startTxt = rootView.findViewById(R.id.start_txt4);
        medalIcon = rootView.findViewById(R.id.medal_icon);
        kglbsInput = rootView.findViewById(R.id.kglbs_txt);
        lbsInput = rootView.findViewById(R.id.lbs_txt);
        stInput = rootView.findViewById(R.id.st_txt);
        kglbsUnit = rootView.findViewById(R.id.kglbs_unit);
        lbsUnit = rootView.findViewById(R.id.lbs_unit);
        stUnit = rootView.findViewById(R.id.st_unit);
        weightAlert = rootView.findViewById(R.id.weight_alert);
        lbsButton = rootView.findViewById(R.id.lbs_btn);
        kgButton = rootView.findViewById(R.id.kg_btn);
        stButton = rootView.findViewById(R.id.st_btn);
        kgLbsLayout = rootView.findViewById(R.id.kglbs_layout);
        stLayout = rootView.findViewById(R.id.st_layout);

        lightTypeface = ResourcesCompat.getFont(activity, R.font.light);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

        kglbsInput.setTypeface(boldTypeface);
        lbsInput.setTypeface(boldTypeface);
        stInput.setTypeface(boldTypeface);
        weightAlert.setTypeface(lightTypeface);
        // Each new view starts at zero in kilogram mode, so no values carry over from an earlier
        // view.
        weightKg = 0;
        weightLbs = 0;
        stones = 0;
        unitMode = 2;


        // Memory and disk caching are both turned off, so Glide decodes these images again on
        // every view creation.
        Glide.with(activity).load(R.drawable.start_weight).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(startImg);
        Glide.with(activity).load(R.drawable.medal_icon).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(medalIcon);

        // The kg/lbs and remainder fields accept decimals and a sign. The stone field takes whole
        // numbers only, which suits parseIntSafe in convertWeight.
        kglbsInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        stInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        lbsInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        kglbsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    // The watcher removes itself before setText so that clearing the field does
                    // not re-enter afterTextChanged. It is added back on both the normal path and
                    // the exception path.
                    kglbsInput.removeTextChangedListener(this);
                    String value = kglbsInput.getText().toString();

                    if (!value.equals("")) {

                        // A leading space or zero empties the whole field, so 0.5 or 05 cannot
                        // stay typed here. This also empties the field when updateInputFields
                        // writes 0.0 for a zero weight. The single | checks both conditions, with
                        // the same result as ||.
                        if (value.startsWith(" ") | value.startsWith("0")) {

                            kglbsInput.setText("");

                        }

                    }

                    kglbsInput.addTextChangedListener(this);

                } catch (Exception e) {

                    e.printStackTrace();
                    kglbsInput.addTextChangedListener(this);

                }

            }
        });

        lbsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    lbsInput.removeTextChangedListener(this);
                    String value = lbsInput.getText().toString();

                    if (!value.equals("")) {

                        // Only a leading space clears this field, so a remainder such as 0.5 is
                        // kept.
                        if (value.startsWith(" ")) {

                            lbsInput.setText("");

                        }

                    }

                    lbsInput.addTextChangedListener(this);

                } catch (Exception e) {

                    e.printStackTrace();
                    lbsInput.addTextChangedListener(this);

                }

            }
        });

        stInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    stInput.removeTextChangedListener(this);
                    String value = stInput.getText().toString();

                    if (!value.equals("")) {

                        // Stones follow the same rule as the remainder field: only a leading space
                        // clears them.
                        if (value.startsWith(" ")) {

                            stInput.setText("");

                        }

                    }

                    stInput.addTextChangedListener(this);

                } catch (Exception e) {

                    e.printStackTrace();
                    stInput.addTextChangedListener(this);

                }

            }
        });

        // Choosing the mode that is already active still parses and rewrites the field, which
        // rounds the text to one decimal; for example, 72.46 kg becomes 72.5.
        lbsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectLbsMode();

            }
        });

        kgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectKgMode();

            }
        });

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectStMode();

            }
        });


        return rootView;
    }

    // Recomputes kg, lbs and stones/lbs from the current input (1 kg = 2.205 lbs, 1 st = 14 lbs)
    public void convertWeight() {

        if (unitMode == 1) {

            // Example: 154 lbs gives stones (int)(154/14) = 11, remainderLbs 0, and 154/2.205 ≈
            // 69.84, which later rounds to 69.8 kg.
            weightLbs = parseFloatSafe(kglbsInput.getText().toString());
            weightKg = weightLbs / 2.205f;
            // The int cast truncates, so 30 lbs becomes 2 st with a remainder of 2 lbs.
            stones = (int) (weightLbs / 14);
            remainderLbs = weightLbs - (stones * 14);

        } else if (unitMode == 2) {

            weightKg = parseFloatSafe(kglbsInput.getText().toString());
            weightLbs = weightKg * 2.205f;
            stones = (int) (weightLbs / 14);
            remainderLbs = weightLbs - (stones * 14);

        } else if (unitMode == 3) {

            // In stone mode the two fields are added together. For example, 10 st and 5.5 lbs give
            // 145.5 lbs, and 145.5/2.205 ≈ 65.99, which rounds to 66.0 kg.
            stones = parseIntSafe(stInput.getText().toString());
            remainderLbs = parseFloatSafe(lbsInput.getText().toString());
            weightLbs = (stones * 14) + remainderLbs;
            weightKg = weightLbs / 2.205f;

        }

        // Rounding goes through a Locale.US string so the decimal separator is always a dot, which
        // Float.parseFloat accepts.
        weightKg = parseFloatSafe(String.format(Locale.US, "%.1f", weightKg));
        weightLbs = parseFloatSafe(String.format(Locale.US, "%.1f", weightLbs));
        remainderLbs = parseFloatSafe(String.format(Locale.US, "%.1f", remainderLbs));

    }

    /**
     * Writes the stored values back in the current unit. Float concatenation always shows at least
     * one decimal, such as 70.0.
     */
    public void updateInputFields() {

        String stStr = "", lbsStr = "";

        if (unitMode == 1) {

            kglbsInput.setText(stStr + weightLbs);

        } else if (unitMode == 2) {

            kglbsInput.setText(stStr + weightKg);

        } else if (unitMode == 3) {

            // In stone mode a zero part leaves its field empty instead of showing 0.
            if (stones > 0) {

                stStr = stStr + stones;

            }

            if (remainderLbs > 0) {

                lbsStr = lbsStr + remainderLbs;

            }

            stInput.setText(stStr);
            lbsInput.setText(lbsStr);

        }

    }

    /**
     * Converts first, so the check always uses the current text rather than stale state. Each
     * failure shows its message both inline and as a toast.
     */
    public boolean validateWeight() {

        convertWeight();

        // The bounds are inclusive: 30.0 and 130.0 pass, 29.9 fails. An empty field counts as 0
        // and fails here.
        if ((weightKg <= 130f) & (weightKg >= 30f)) {

            // The cast requires the host to be a GoalActivity; any other host throws
            // ClassCastException.
            double currentWeight = ((GoalActivity) activity).getWeightValue();

            // With flowType 1 the goal must be strictly below the current weight; any other
            // flowType needs it strictly above. A goal equal to the current weight fails either
            // way.
            if (GoalActivity.flowType == 1) {

                if (weightKg < currentWeight) {

                    weightAlert.setVisibility(View.GONE);
                    return true;

                } else {

                    weightAlert.setVisibility(View.VISIBLE);
                    weightAlert.setText(getString(R.string.weight_alert_lose));
                    showToast(getString(R.string.weight_alert_lose));
                    return false;

                }

            } else {

                if (weightKg > currentWeight) {

                    weightAlert.setVisibility(View.GONE);
                    return true;

                } else {

                    weightAlert.setVisibility(View.VISIBLE);
                    weightAlert.setText(getString(R.string.weight_alert_gain));
                    showToast(getString(R.string.weight_alert_gain));
                    return false;

                }
            }

        } else {

            weightAlert.setVisibility(View.VISIBLE);
            weightAlert.setText(getString(R.string.weight_alert));
            showToast(getString(R.string.weight_alert));
            return false;

        }

    }

    /**
     * Does not call convertWeight, so weightKg reflects the text only as of the last
     * validateWeight, getWeightKg or mode switch. With flowType 2 the typed value is ignored and
     * the initial weight is stored as the goal.
     */
    public void saveGoalWeight() {

        if (GoalActivity.flowType != 2) {

            GoalActivity.goal.setGoalWeight(weightKg);

        } else {

            GoalActivity.goal.setGoalWeight(GoalActivity.goal.getInitWeight());

        }

    }

    /**
     * Re-parses the inputs before returning, so the result matches the current text.
     */
    public float getWeightKg() {

        convertWeight();
        return weightKg;

    }

    /**
     * Only the fields and the alert are reset. unitMode and the numeric state stay until the next
     * convertWeight, which then reads the empty fields as zero.
     */
    public void clearInputs() {

        kglbsInput.setText("");
        stInput.setText("");
        lbsInput.setText("");
        weightAlert.setVisibility(View.GONE);

    }

    /**
     * Forcing kilogram mode and placing the stored goal in that field lets the following select
     * call convert from kilograms into the preferred unit. That call runs convertWeight again and
     * rewrites the fields.
     */
    public void loadGoalWeight() {

        unitMode = 2;
        kglbsInput.setText("" + GoalActivity.goal.getGoalWeight());
        convertWeight();

        // Preference value 1 selects kilograms, 2 pounds, and any other value stones.
        if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
            // kg - metric
            selectKgMode();

        } else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
            // lbs
            selectLbsMode();

        } else  {
            selectStMode();

        }

    }

    public void showToast(String message) {

        // Uses the attached activity as the toast context.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Empty or non-numeric text returns 0. Decimal text such as 5.5 also returns 0, because
     * Integer.parseInt accepts whole numbers only.
     */
    public int parseIntSafe(String value) {

        int output;

        try {

            output = Integer.parseInt(value);

        } catch (NumberFormatException e) {

            output = 0;

        }

        return output;

    }

    /**
     * Float.parseFloat ignores surrounding whitespace and accepts forms such as 1e2. Any
     * NumberFormatException, including one from empty text, returns 0f.
     */
    public float parseFloatSafe(String value) {

        float output;

        try {

            output = Float.parseFloat(value);

        } catch (NumberFormatException e) {

            output = 0f;

        }

        return output;

    }
}
