/*
 * Collects the user's weight on an onboarding page in pounds, kilograms, or stones plus pounds,
 * and keeps all three forms in step. Pounds and kilograms share one input field whose unit label
 * is swapped, while stones uses two separate fields. Each unit button converts the visible input
 * with updateWeightValues, switches start_id, and then lets refreshInputs fill the new unit's
 * fields. isValidWeight re-reads and range-checks the kilogram value. saveWeight and getWeightKg
 * then use the values as last computed.
 */
package app.onboarding;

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
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.StartActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Locale;

public class WeightFragment extends Fragment {

    private View rootView;
    private Display display;
    private Activity activity;
    private Typeface lightFont, boldFont;
    private ImageView startImage;
    private TextView startText, kglbsUnit, lbsUnit, stUnit, weightAlert, lbsBtn, kgBtn, stBtn;
    private AppCompatEditText kglbsInput, stInput, lbsInput;
    private LinearLayout kglbsLayout, stLayout;
    private int stones;
    /**
     * kg and lbs hold the whole weight; lbs2 holds only the pounds left over after whole stones.
     */
    private float kg, lbs, lbs2;
    /**
     * Active unit: 1 is pounds, 2 is kilograms, 3 is stones and pounds. onCreateView sets it to 2,
     * and while it is 0 the values are only re-rounded.
     */
    private int start_id = 0;

    @Override
    public void onDetach() {super.onDetach();this.activity=null;}

    /**
     * Derives every weight field from the current unit's inputs, using 2.205 pounds per kilogram
     * and 14 pounds per stone, and treats blank or unreadable text as 0. In kilogram mode, 80 kg
     * gives about 176.4 lb, which is 12 stones with about 8.4 lb left over. In stone mode, 10 st 7
     * lb gives 147 lb and about 66.67 kg, rounded below to 66.7.
     */
    public void updateWeightValues() {
        if (start_id == 1) {
            lbs = parseFloatSafe(kglbsInput.getText().toString());
            kg = lbs / 2.205f;
            // The cast truncates, so stones counts whole stones only and the remainder goes to
            // lbs2.
            stones = (int) (lbs / 14);
            lbs2 = lbs - (stones * 14);
        } else if (start_id == 2) {
            kg = parseFloatSafe(kglbsInput.getText().toString());
            lbs = kg * 2.205f;
            stones = (int) (lbs / 14);
            lbs2 = lbs - (stones * 14);
        } else if (start_id == 3) {
            stones = parseIntSafe(stInput.getText().toString());
            lbs2 = parseFloatSafe(lbsInput.getText().toString());
            lbs = stones * 14 + lbs2;
            kg = lbs / 2.205f;
        }
        // round every value to one decimal place
        kg = parseFloatSafe(String.format(Locale.US, "%.1f", kg));
        // Locale.US keeps the decimal separator as '.', which Float.parseFloat requires. Under a
        // comma-decimal locale the parse would fail and the value would fall to 0.
        lbs = parseFloatSafe(String.format(Locale.US, "%.1f", lbs));
        lbs2 = parseFloatSafe(String.format(Locale.US, "%.1f", lbs2));
    }

    /**
     * Accepts 30 to 130 kg inclusive after a fresh reading of the inputs, so the rounded kilogram
     * value is checked whatever unit was typed. Otherwise both the inline alert and a toast are
     * shown; empty input yields 0 kg and fails.
     */
    public boolean isValidWeight() {
        updateWeightValues();
        if ((kg <= 130.0f) & (kg >= 30.0f)) {
            weightAlert.setVisibility(View.GONE);
            return true;
        } else {
            weightAlert.setVisibility(View.VISIBLE);
            showWeightAlert();
            return false;
        }
    }

    /**
     * Writes the last computed values without re-reading the inputs, so updateWeightValues or
     * isValidWeight must have run after the last edit. Floats are stored in Java's default
     * float-to-string form, such as "80.0".
     */
    public void saveWeight() {
        StartActivity.registrationData.put("weightUnit", start_id + "");
        StartActivity.registrationData.put("weightLbs", lbs + "");
        StartActivity.registrationData.put("weightKg", kg + "");
        StartActivity.registrationData.put("weightSt", stones + "");
        StartActivity.registrationData.put("weightLbs2", lbs2 + "");

        PreferenceStore.peekInstance().setUserWeight(kg);
    }

    /**
     * Returns the kilogram value as last computed, not the current text of the fields.
     */
    public float getWeightKg() {
        return kg;
    }

    /**
     * Fills the current unit's fields from the stored values. In pound and kilogram mode a zero is
     * written as "0.0", which the shared field's watcher then clears because it starts with 0.
     * Stone mode leaves zero fields blank directly.
     */
    public void refreshInputs() {
        if (start_id == 1) {
            kglbsInput.setText(lbs + "");

        } else if (start_id == 2) {
            kglbsInput.setText(kg + "");

        } else if (start_id == 3) {
            String stText = "", lbsText = "";
            if (stones > 0) stText = stones + "";
            if (lbs2 > 0) lbsText = lbs2 + "";
            stInput.setText(stText);
            lbsInput.setText(lbsText);

        }
    }

    public void showWeightAlert() {
        Toast.makeText(activity, getString(R.string.weight_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for empty text, non-digits or an out-of-range number, each of which makes
     * Integer.parseInt throw.
     */
    public int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0.0 when the text is empty or not a number, since Float.parseFloat throws
     * NumberFormatException then.
     */
    public float parseFloatSafe(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; onCreateView and showWeightAlert use activity without
        // a null check.
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_4, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();
        startImage = (ImageView) rootView.findViewById(R.id.start_img4);
        startText = (TextView) rootView.findViewById(R.id.start_txt4);

        kglbsInput = (AppCompatEditText) rootView.findViewById(R.id.kglbs_txt);
        lbsInput = (AppCompatEditText) rootView.findViewById(R.id.lbs_txt);
        stInput = (AppCompatEditText) rootView.findViewById(R.id.st_txt);

        kglbsUnit = (TextView) rootView.findViewById(R.id.kglbs_unit);
        lbsUnit = (TextView) rootView.findViewById(R.id.lbs_unit);
        stUnit = (TextView) rootView.findViewById(R.id.st_unit);
        weightAlert = (TextView) rootView.findViewById(R.id.weight_alert);

        lbsBtn = (TextView) rootView.findViewById(R.id.lbs_btn);
        kgBtn = (TextView) rootView.findViewById(R.id.kg_btn);
        stBtn = (TextView) rootView.findViewById(R.id.st_btn);

        kglbsLayout = (LinearLayout) rootView.findViewById(R.id.kglbs_layout);
        stLayout = (LinearLayout) rootView.findViewById(R.id.st_layout);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        kglbsInput.setTypeface(boldFont);
        lbsInput.setTypeface(boldFont);
        stInput.setTypeface(boldFont);
        weightAlert.setTypeface(lightFont);

        // Each new view starts with zero values in kilogram mode.
        lbs = 0;
        kg = 0;
        stones = 0;
        start_id = 2;

        // Both Glide caches are skipped, so the illustration is loaded from the resource each
        // time.
        Glide.with(activity)
                .load(R.drawable.start_weight)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(startImage);

        // The shared field and the leftover-pounds field allow decimals and a sign, while the
        // stones field takes whole unsigned numbers only.
        kglbsInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        stInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        lbsInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        kglbsInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Detaching before setText keeps the clearing from firing this watcher again.
                    // It is reattached on both the normal path and the exception path.
                    kglbsInput.removeTextChangedListener(this);
                    String kglbsText = kglbsInput.getText().toString();
                    if (!kglbsText.equals("")) {
                        // Text starting with a space or a zero wipes the whole field, so no value
                        // below 1 can be typed in pounds or kilograms.
                        if (kglbsText.startsWith(" ") | kglbsText.startsWith("0")) kglbsInput.setText("");
                    }
                    kglbsInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    kglbsInput.addTextChangedListener(this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        stInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    stInput.removeTextChangedListener(this);
                    String stText = stInput.getText().toString();
                    if (!stText.equals("")) {
                        // Unlike the shared field, this field is cleared only by a leading space,
                        // so a stones value of 0 can be typed.
                        if (stText.startsWith(" ")) stInput.setText("");
                    }
                    stInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    stInput.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        lbsInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    lbsInput.removeTextChangedListener(this);
                    String lbsText = lbsInput.getText().toString();
                    if (!lbsText.equals("")) {
                        // Only a leading space clears the leftover-pounds field, so values such as
                        // 0 or 0.5 stay.
                        if (lbsText.startsWith(" ")) lbsInput.setText("");
                    }
                    lbsInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    lbsInput.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        lbsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lbsBtn.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
                kgBtn.setBackground(getResources().getDrawable(R.drawable.btn_off));
                stBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_off));

                lbsBtn.setTextColor(getResources().getColor(R.color.white));
                kgBtn.setTextColor(getResources().getColor(R.color.black));
                stBtn.setTextColor(getResources().getColor(R.color.black));

                // Values are read while start_id still names the old unit; refreshInputs then
                // writes them into the new unit's fields.
                updateWeightValues();
                start_id = 1;
                refreshInputs();

                // Pounds and kilograms share kglbsInput, so only the unit label changes between
                // those two modes.
                kglbsUnit.setText(getString(R.string.weight_txt1));
                kglbsLayout.setVisibility(View.VISIBLE);
                stLayout.setVisibility(View.GONE);
            }
        });
        kgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lbsBtn.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
                kgBtn.setBackground(getResources().getDrawable(R.drawable.btn_on));
                stBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_off));

                lbsBtn.setTextColor(getResources().getColor(R.color.black));
                kgBtn.setTextColor(getResources().getColor(R.color.white));
                stBtn.setTextColor(getResources().getColor(R.color.black));

                updateWeightValues();
                start_id = 2;
                refreshInputs();

                kglbsUnit.setText(getString(R.string.weight_txt2));
                kglbsLayout.setVisibility(View.VISIBLE);
                stLayout.setVisibility(View.GONE);
            }
        });
        stBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lbsBtn.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
                kgBtn.setBackground(getResources().getDrawable(R.drawable.btn_off));
                stBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_on));

                lbsBtn.setTextColor(getResources().getColor(R.color.black));
                kgBtn.setTextColor(getResources().getColor(R.color.black));
                stBtn.setTextColor(getResources().getColor(R.color.white));

                // Switching to stones splits the current total into whole stones and leftover
                // pounds before the two stone fields are shown.
                updateWeightValues();
                start_id = 3;
                refreshInputs();

                kglbsLayout.setVisibility(View.GONE);
                stLayout.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

}
