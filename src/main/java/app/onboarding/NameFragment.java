/*
 * Collects the user's name in an onboarding text field, cleans and checks it, and saves it.
 * isNameValid strips disallowed characters, writes the cleaned text back into the field and then
 * checks its length. saveName reads the field again, so when it is called after a passing check it
 * stores the cleaned text. onAttach captures the host Activity that onCreateView needs, and the
 * views used by the other methods are found there. The saved name goes to both
 * StartActivity.registrationData and PreferenceStore.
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

public class NameFragment extends Fragment{

    private Display display;
    private Activity activity;
    private View rootView;
    private TextView alertView;
    private ImageView imageView;
    private TextView subtitleView;
    private AppCompatEditText nameInput;
    private Typeface typeface;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public boolean isNameValid(){
        String name = stripInvalidChars(nameInput.getText().toString());
        // Writing the text back also passes it through the text watcher installed in onCreateView.
        nameInput.setText(name);
        // Length counts UTF-16 chars after stripping, so at least three are needed. For example,
        // two letters followed by an emoji lose the emoji, leaving 2, and fail.
        if(name.length()>2) {
            alertView.setVisibility(View.GONE);
        }else{
            alertView.setVisibility(View.VISIBLE);
            showNameError();
            return false;
        }
        return true;
    }

    public void saveName(){
        StartActivity.registrationData.put("name", nameInput.getText().toString());
        PreferenceStore.peekInstance().setUserName(nameInput.getText().toString());

    }

    public void showNameError(){
        String string_text = getString(R.string.name_error);
        Toast.makeText(activity, string_text, Toast.LENGTH_SHORT).show();
    }

    // keeps only letters, combining marks, digits, punctuation and separators
    private String stripInvalidChars(String string){
        String pattern = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}]";
        // Emoji and other symbols, as well as control characters, fall outside these categories
        // and are removed. Spaces are kept because they are separators.
        String newString = string.replaceAll(pattern, "");
        return newString;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // onCreateView uses this reference without a null check.
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_1, container, false);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager wm = activity.getWindowManager();
        display = wm.getDefaultDisplay();

        alertView = (TextView)rootView.findViewById(R.id.name_alert);
        imageView = (ImageView)rootView.findViewById(R.id.start_img1);
        subtitleView = (TextView)rootView.findViewById(R.id.start_txt1);
        nameInput = (AppCompatEditText) rootView.findViewById(R.id.name_txt);
        typeface = ResourcesCompat.getFont(activity, R.font.light);

        // Single-line plain text input; setMaxLines(1) also limits the visible height to one line.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setMaxLines(1);
        alertView.setTypeface(typeface);

        Glide.with(activity)
                .load(R.drawable.start_name)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);


        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Removed before setText so that clearing the field does not re-enter this
                    // callback.
                    nameInput.removeTextChangedListener(this);
                    String text = nameInput.getText().toString();
                    // a leading space clears the field
                    if (!text.equals("")){
                        if (text.startsWith(" ")){
                            // Clears the whole entry rather than trimming it, so any text that
                            // starts with a space, typed or pasted, empties the field.
                            nameInput.setText("");
                        }
                    }
                    nameInput.addTextChangedListener(this);
                } catch (Exception e){
                    e.printStackTrace();
                    // The catch path re-adds the watcher so it stays attached after an exception.
                    nameInput.addTextChangedListener(this);
                }
            }
        });

        return rootView;
    }


}
