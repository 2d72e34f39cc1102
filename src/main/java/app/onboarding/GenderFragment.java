/*
 * Lets the user pick one of two options with a pair of toggle-style buttons and records the choice
 * in genre as the string code "1" or "2", which is later validated and saved. onCreateView resets
 * genre to empty and wires both click listeners, so a choice exists only after a button press on
 * the current view. isGenreValid gates on that code and reports errors through genderText and a
 * toast. saveGenre writes the string to StartActivity.registrationData and its integer form to
 * PreferenceStore.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.session.PreferenceStore;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.StartActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GenderFragment extends Fragment{

    private Display display;
    private Activity activity;
    private View rootView;
    private ImageView imageView;
    private TextView subtitleView;
    private Button maleButton;
    private Button femaleButton;
    private TextView genderText;
    private Typeface typeface;
    /**
     * Holds "" until a button is pressed, then "1" for the left button or "2" for the right;
     * isGenreValid accepts nothing else.
     */
    private String genre = "";

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public boolean isGenreValid(){

        // Rejects the initial empty value, so calling this before any button press shows the
        // error.
        if (genre.equals("1") | genre.equals("2")){
            return true;
        } else {
            // The error overwrites the prompt in genderText; a later button press restores the
            // normal text and colour.
            genderText.setText(getString(R.string.genre_error));
            genderText.setTextColor(getResources().getColor(R.color.papaya));
            showGenreError();
            return false;
        }
    }

    public void saveGenre(){
        StartActivity.registrationData.put("genre", genre);
        // parseGenre turns "1" or "2" into 1 or 2; an unset empty value would become 0.
        PreferenceStore.peekInstance().setUserGenre(parseGenre(genre));
    }

    public void showGenreError(){
        String string_text = getString(R.string.genre_error);
        Toast.makeText(activity, string_text, Toast.LENGTH_SHORT).show();
    }

    public int parseGenre(String number){
        try{
            return Integer.parseInt(number);
        } catch (NumberFormatException e){
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView uses this reference without a null check.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_2, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager wm = activity.getWindowManager();
        display = wm.getDefaultDisplay();

        imageView = (ImageView)rootView.findViewById(R.id.start_img2);
        subtitleView = (TextView)rootView.findViewById(R.id.start_txt2);
        genderText = (TextView)rootView.findViewById(R.id.gender_txt);
        maleButton = (Button)rootView.findViewById(R.id.male_btn);
        femaleButton = (Button)rootView.findViewById(R.id.female_btn);
        typeface = ResourcesCompat.getFont(activity, R.font.light);

        genderText.setTypeface(typeface);
        // Reset on every view creation, so a choice made before the view was recreated has to be
        // made again.
        genre = "";

        Glide.with(activity)
                .load(R.drawable.start_gender)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener sets the state of both buttons, so after any press exactly one
                // shows the on drawable and white text.
                maleButton.setBackground(getResources().getDrawable(R.drawable.left_btn_on));
                femaleButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
                maleButton.setTextColor(getResources().getColor(R.color.white));
                femaleButton.setTextColor(getResources().getColor(R.color.black));
                genderText.setText(getString(R.string.genre_male_txt));
                genderText.setTextColor(getResources().getColor(R.color.black_trans));
                // Pressing the same button again only reapplies the same state and code.
                genre = "1";
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
                femaleButton.setBackground(getResources().getDrawable(R.drawable.right_btn_on));
                maleButton.setTextColor(getResources().getColor(R.color.black));
                femaleButton.setTextColor(getResources().getColor(R.color.white));
                genderText.setText(getString(R.string.genre_female_txt));
                genderText.setTextColor(getResources().getColor(R.color.black_trans));
                // Mirrors the left button's listener with the drawables and colours swapped,
                // ending with code 2.
                genre = "2";
            }
        });

        return rootView;
    }

}
