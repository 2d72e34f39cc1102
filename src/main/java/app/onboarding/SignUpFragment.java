/*
 * Shows the sign-up choices page and forwards each tap to the hosting StartActivity, which does
 * the actual work. onCreateView inflates the page and looks up the three tappable views. Only
 * after that does it call setupClickListeners, which needs those views to be non-null.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.StartActivity;

public class SignUpFragment extends Fragment {

    private View rootView;
    private Display display;
    private Activity activity;
    private TextView titleText, emailButton;
    private LinearLayout facebookLayout, googleLayout;

    @Override
    public void onDetach() {super.onDetach();this.activity=null;}

    /**
     * Each handler casts the stored activity to StartActivity, so the fragment must be hosted
     * there. The Google entry starts Google sign-in, the Facebook entry only calls
     * clearErrorState, and the email button opens the create-account page.
     */
    public void setupClickListeners() {
        googleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((StartActivity) activity).launchGoogleSignIn();
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((StartActivity) activity).clearErrorState();
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((StartActivity) activity).showCreateAccountPage();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; onCreateView uses activity without a null check, and
        // onDetach clears it again.
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_page_6, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();
        titleText = (TextView) rootView.findViewById(R.id.start_txt1);
        emailButton = (TextView) rootView.findViewById(R.id.signup_email);
        facebookLayout = (LinearLayout) rootView.findViewById(R.id.signup_facebook_layout);
        googleLayout = (LinearLayout) rootView.findViewById(R.id.signup_google_layout);

        setupClickListeners();

        return rootView;
    }

}
