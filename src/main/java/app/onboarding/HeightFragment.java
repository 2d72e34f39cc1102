/*
 * Collects the user's height on an onboarding page, in either centimetres or feet plus inches, and
 * keeps both forms in step. The two unit buttons first convert whatever is in the visible fields
 * with updateHeightValues, then switch start_id and let refreshInputs fill the other unit's
 * fields. isValidHeight re-reads the inputs and range-checks the centimetre value. saveHeight then
 * copies the last computed values into StartActivity's registrationData map and PreferenceStore.
 * All of this relies on the activity captured in onAttach, which onDetach clears again.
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

public class HeightFragment extends Fragment {

    private View rootView;
    private Display display;
    private Activity activity;
    private Typeface lightFont, boldFont;
    private ImageView startImage;
    private TextView startText, feetUnit, inchUnit, cmUnit, heightAlert, inchBtn, cmBtn;
    private AppCompatEditText cmInput, feetInput, inchInput;
    private LinearLayout inchLayout, cmLayout;
    /**
     * Last computed height in both forms; written only by updateHeightValues and onCreateView, and
     * read by saveHeight and refreshInputs.
     */
    private int feet, inch, cm;
    private double inches;
    /**
     * Active unit: 1 means feet and inches, 2 means centimetres. onCreateView sets it to 2, and
     * while it is 0 updateHeightValues and refreshInputs do nothing.
     */
    private int start_id = 0;
    private int ft = 0, in = 0;

    @Override
    public void onDetach() {super.onDetach();this.activity=null;}

    /**
     * Derives all height fields from whichever inputs the current start_id shows, and treats blank
     * or non-numeric text as 0. In feet mode, 5 ft 10 in gives 70 inches and 177.8 cm, rounded up
     * to 178. In centimetre mode, 178 cm gives about 70.08 inches, so feet is 5 and inch is
     * truncated to 10.
     */
    public void updateHeightValues() {
        if (start_id == 1) {
            feet = parseIntSafe(feetInput.getText().toString());
            inch = parseIntSafe(inchInput.getText().toString());
            inches = (feet * 12) + inch;
            double heightInCm = inches * 2.54;
            // Math.ceil rounds any fraction up, so the stored centimetre value is never below the
            // exact conversion.
            cm = (int) Math.ceil(heightInCm);
        } else if (start_id == 2) {
            cm = parseIntSafe(cmInput.getText().toString());
            inches = cm / 2.54;
            feet = (int) (inches / 12);
            ft = feet;
            inch = (int) (inches - (feet * 12));
            in = inch;
        }
    }

    /**
     * Accepts 50 to 300 cm inclusive, judged on a fresh reading of the inputs. Outside that range
     * both the inline alert view and a toast are shown; empty fields give cm 0 and fail.
     */
    public boolean isValidHeight() {
        updateHeightValues();
        if ((cm <= 300) & (cm >= 50)) {
            heightAlert.setVisibility(View.GONE);
            return true;
        } else {
            heightAlert.setVisibility(View.VISIBLE);
            showHeightAlert();
            return false;
        }
    }

    /**
     * Stores the values as last computed without re-reading the fields, so updateHeightValues or
     * isValidHeight must have run after the last edit. The unit is stored as "1" or "2".
     */
    public void saveHeight() {
        StartActivity.registrationData.put("heightUnit", start_id + "");
        StartActivity.registrationData.put("heightCm", cm + "");
        StartActivity.registrationData.put("heightFeet", feet + "");
        StartActivity.registrationData.put("heightInch", inch + "");

        PreferenceStore.peekInstance().setUserHeight(cm);
    }

    /**
     * Writes the stored values into the current unit's fields; a zero becomes an empty string, so
     * the field is left blank instead of showing 0.
     */
    public void refreshInputs() {
        String cmText = cm > 0 ? cm + "" : "";
        String feetText = feet > 0 ? feet + "" : "";
        String inchText = inch > 0 ? inch + "" : "";
        if (start_id == 1) {
            feetInput.setText(feetText);
            inchInput.setText(inchText);
        } else if (start_id == 2) {
            cmInput.setText(cmText);
        }
    }

    /**
     * Needs activity to be set, so it only works while the fragment is attached.
     */
    public void showHeightAlert() {
        Toast.makeText(activity, getString(R.string.height_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 for empty text, non-digits or a number beyond int range, since Integer.parseInt
     * throws NumberFormatException for each.
     */
    public int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; onCreateView dereferences activity directly, so the
        // host must be an Activity.
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_5, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();
        startImage = (ImageView) rootView.findViewById(R.id.start_img5);
        startText = (TextView) rootView.findViewById(R.id.start_txt4);

        cmUnit = (TextView) rootView.findViewById(R.id.cm_unit);
        feetUnit = (TextView) rootView.findViewById(R.id.feet_unit);
        inchUnit = (TextView) rootView.findViewById(R.id.inch_unit);
        cmInput = (AppCompatEditText) rootView.findViewById(R.id.cm_txt);
        feetInput = (AppCompatEditText) rootView.findViewById(R.id.feet_txt);
        inchInput = (AppCompatEditText) rootView.findViewById(R.id.inch_txt);
        heightAlert = (TextView) rootView.findViewById(R.id.height_alert);
        inchBtn = (TextView) rootView.findViewById(R.id.inch_btn);
        cmBtn = (TextView) rootView.findViewById(R.id.cm_btn);
        cmLayout = (LinearLayout) rootView.findViewById(R.id.cm_layout);
        inchLayout = (LinearLayout) rootView.findViewById(R.id.inch_layout);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        cmInput.setTypeface(boldFont);
        feetInput.setTypeface(boldFont);
        inchInput.setTypeface(boldFont);
        heightAlert.setTypeface(lightFont);

        // Each new view starts with zero values in centimetre mode.
        cm = 0;
        feet = 0;
        inch = 0;
        start_id = 2;

        // Both Glide caches are turned off, so the illustration is loaded from the resource every
        // time.
        Glide.with(activity)
                .load(R.drawable.start_height)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(startImage);

        // TYPE_CLASS_NUMBER without decimal or signed flags asks the keyboard for whole, unsigned
        // numbers only.
        cmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        feetInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        inchInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        cmInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {
                try {
                    // The watcher detaches itself before setText, so clearing the field does not
                    // call it again. It is reattached on both the normal path and the exception
                    // path.
                    cmInput.removeTextChangedListener(this);
                    String cmText = cmInput.getText().toString();
                    if (!cmText.equals("")) {
                        // Text starting with a space or a zero wipes the whole field, so a
                        // centimetre value cannot begin with 0.
                        if (cmText.startsWith(" ") | cmText.startsWith("0")) cmInput.setText("");
                    }
                    cmInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    cmInput.addTextChangedListener(this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        inchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inchBtn.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
                cmBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_off));

                inchBtn.setTextColor(getResources().getColor(R.color.white));
                cmBtn.setTextColor(getResources().getColor(R.color.black));

                // The order matters: values are read while start_id still names the old unit, and
                // refreshInputs then fills the new unit's fields from them.
                updateHeightValues();
                start_id = 1;
                refreshInputs();

                inchLayout.setVisibility(View.VISIBLE);
                cmLayout.setVisibility(View.GONE);
            }
        });
        cmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inchBtn.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
                cmBtn.setBackground(getResources().getDrawable(R.drawable.right_btn_on));

                inchBtn.setTextColor(getResources().getColor(R.color.black));
                cmBtn.setTextColor(getResources().getColor(R.color.white));

                updateHeightValues();
                start_id = 2;
                refreshInputs();

                cmLayout.setVisibility(View.VISIBLE);
                inchLayout.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

}
