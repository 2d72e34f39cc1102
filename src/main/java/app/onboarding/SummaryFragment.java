package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.session.HashUtil;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.StartActivity;

/**
 * Last onboarding page (page 7 of StartActivity), reached from the sign-up page's email button:
 * the email address and password of the new account. StartActivity's create-account button calls
 * isSummaryValid and then saveSummary, which puts "email" and "password" into registrationData for
 * the register_user_data request. The password is sent as its SHA-256 hash, the form in which the
 * login screen sends it.
 */
public class SummaryFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private TextView titleText, alertText;
    private AppCompatEditText emailInput, passwordInput, confirmInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_7, container, false);

        // Panning keeps the focused field visible above the soft keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        titleText = rootView.findViewById(R.id.start_txt7);
        alertText = rootView.findViewById(R.id.summary_alert);
        emailInput = rootView.findViewById(R.id.email_txt);
        passwordInput = rootView.findViewById(R.id.password_txt);
        confirmInput = rootView.findViewById(R.id.confirm_password_txt);

        Typeface lightFont = ResourcesCompat.getFont(activity, R.font.light);
        Typeface boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        titleText.setTypeface(boldFont);
        alertText.setTypeface(lightFont);

        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alertText.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Checks, in order: email present, email of the form the other account screens accept,
     * password present, password at least 8 characters, confirmation equal to the password. The
     * first failing check shows its message under the fields.
     */
    public boolean isSummaryValid() {
        String email = text(emailInput).trim();
        String password = text(passwordInput);
        String confirm = text(confirmInput);

        if (email.length() == 0) {
            return fail(R.string.email_error2);
        }
        if (!email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+")) {
            return fail(R.string.email_error);
        }
        if (password.length() == 0) {
            return fail(R.string.pass_error2);
        }
        if (password.length() < 8) {
            return fail(R.string.error_pass6);
        }
        if (!password.equals(confirm)) {
            return fail(R.string.confirm_error);
        }
        alertText.setVisibility(View.GONE);
        return true;
    }

    /**
     * Puts the email and the password hash into registrationData.
     */
    public void saveSummary() {
        StartActivity.registrationData.put("email", text(emailInput).trim());
        StartActivity.registrationData.put("password", HashUtil.sha256(text(passwordInput)));
    }

    private boolean fail(int messageId) {
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(getString(messageId));
        return false;
    }

    private static String text(AppCompatEditText input) {
        return input.getText() == null ? "" : input.getText().toString();
    }
}
