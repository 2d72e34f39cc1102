/*
 * Collects the user's age on an onboarding page with one numeric field and records it as a birth
 * year. onAttach captures the host Activity that onCreateView uses for the window, the fonts and
 * the image, and the views exist only after onCreateView has run. isAgeValid and saveAge both read
 * the field through parseAge, which maps unparsable text to 0. saveAge writes to
 * StartActivity.registrationData and PreferenceStore and applies no range check of its own.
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

import java.util.Calendar;

public class AgeFragment extends Fragment{

    private Display display;
    /**
     * Created once in the constructor, so saveAge subtracts from the year that was current when
     * the fragment was built, not when it saves.
     */
    private Calendar calendar;
    private Activity activity;
    private View rootView;
    private ImageView imageView;
    private TextView subtitleView;
    private TextView alertView;
    private AppCompatEditText ageInput;
    private Typeface typeface;
    private Typeface boldTypeface;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so showAgeError and onCreateView depend on the fragment being
        // attached when they run.
        activity = null;
    }

    public AgeFragment(){
        calendar = Calendar.getInstance();
    }

    public boolean isAgeValid(){
        int age = parseAge(ageInput.getText().toString());
        // Accepts 7 through 99 inclusive. Empty or non-numeric text parses to 0 and is rejected,
        // and so is 100.
        boolean isValid = (age <= 99) & (age >= 7);
        if(isValid){
            alertView.setVisibility(View.GONE);
            return true;
        }else{
            alertView.setVisibility(View.VISIBLE);
            showAgeError();
        }
        return false;
    }

    // stores the birth year derived from the entered age
    public void saveAge(){
        // For example, an age of 30 gives the current year minus 30, which is then padded to a
        // first-of-January string for PreferenceStore; the stored value is a year, not an age.
        int age = calendar.get(Calendar.YEAR)-parseAge(ageInput.getText().toString());
        StartActivity.registrationData.put("age", age+"");
        String tempAge = age+"-01-01";
        PreferenceStore.peekInstance().setUserAge(tempAge);
    }

    public void showAgeError(){
        String string_text = getString(R.string.years_alert);
        Toast.makeText(activity, string_text, Toast.LENGTH_SHORT).show();
    }

    public int parseAge(String number){
        try{
            return Integer.parseInt(number);
        } catch (NumberFormatException e){
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_3, container, false);

        // onCreateView needs activity to be set. It is only assigned when the context is an
        // Activity.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager wm = activity.getWindowManager();
        display = wm.getDefaultDisplay();

        imageView = (ImageView)rootView.findViewById(R.id.start_img3);
        subtitleView = (TextView)rootView.findViewById(R.id.start_txt3);
        ageInput = (AppCompatEditText) rootView.findViewById(R.id.age_txt);
        alertView = (TextView)rootView.findViewById(R.id.age_alert);
        typeface = ResourcesCompat.getFont(activity, R.font.light);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

        ageInput.setTypeface(boldTypeface);
        alertView.setTypeface(typeface);
        // Digits only, so no sign or decimal point can be entered.
        ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        Glide.with(activity)
                .load(R.drawable.start_age)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // The watcher removes itself before calling setText, because setText would
                    // otherwise fire afterTextChanged again from inside this call.
                    ageInput.removeTextChangedListener(this);
                    String text = ageInput.getText().toString();
                    // a leading zero or space clears the field
                    if (!text.equals("")){
                        if (text.startsWith("0") | text.startsWith(" ")){
                            // The whole entry is cleared, not just the first character, so typing
                            // 0 leaves the field empty.
                            ageInput.setText("");
                        }
                    }
                    ageInput.addTextChangedListener(this);
                } catch (Exception e){
                    e.printStackTrace();
                    // Re-adding the watcher on the catch path keeps it attached even if reading or
                    // clearing the text throws.
                    ageInput.addTextChangedListener(this);
                }
            }
        });

        return rootView;
    }

}
