/*
 * Shows five selectable activity-level cards and keeps the chosen one in selectedIndex, where 0
 * means none and 1 to 5 match the cards in order. onCreateView looks up the views, sets fonts,
 * makes the underlined info text open a web page, and gives each card a click listener that sets
 * the index and calls updateSelectionUi to repaint. The host calls animateInitialPulse to ask
 * whether a card is chosen; if none is, the cards pulse. It calls saveSelection to write the index
 * into the static GoalActivity.goal and restoreSelection to read it back. These methods touch
 * views created in onCreateView, so they only work after it has run.
 */
package app.goal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

/**
 * The selection lives only in selectedIndex and in GoalActivity.goal. onSaveInstanceState stores
 * nothing extra, so after the view is rebuilt the choice returns only through restoreSelection.
 */
public class ActivityLevelFragment extends Fragment
{

    private View rootView;
    /**
     * Set in onAttach and cleared in onDetach. onCreateView and the info-link handler dereference
     * it, so both rely on the fragment being attached to an Activity.
     */
    private Activity activity;
    private Display display;
    private TextView startTxt4, actTitle1, actTitle2, actTitle3, actTitle4, actTitle5, actTxt1, actTxt2, actTxt3, actTxt4, actTxt5, actInfo, actAlert;
    private CardView act1Layout, act2Layout, act3Layout, act4Layout, act5Layout;
    private Typeface lightTypeface, boldTypeface;

    /**
     * 0 means no card is chosen, and 1 to 5 map to act1Layout through act5Layout. For any other
     * value updateSelectionUi matches no branch and changes nothing.
     */
    private int selectedIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; with any other context the field stays null, which
        // onCreateView cannot work with.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_page_5, container, false);
        // The window pans instead of resizing when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();

        startTxt4 = rootView.findViewById(R.id.start_txt4);
        actTitle1 = rootView.findViewById(R.id.act_title1);
        actTitle2 = rootView.findViewById(R.id.act_title2);
        actTitle3 = rootView.findViewById(R.id.act_title3);
        actTitle4 = rootView.findViewById(R.id.act_title4);
        actTitle5 = rootView.findViewById(R.id.act_title5);
        actTxt1 = rootView.findViewById(R.id.act_txt1);
        actTxt2 = rootView.findViewById(R.id.act_txt2);
        actTxt3 = rootView.findViewById(R.id.act_txt3);
        actTxt4 = rootView.findViewById(R.id.act_txt4);
        actTxt5 = rootView.findViewById(R.id.act_txt5);
        actInfo = rootView.findViewById(R.id.act_info);
        actAlert = rootView.findViewById(R.id.act_alert);

        act1Layout = rootView.findViewById(R.id.act1_layout);
        act2Layout = rootView.findViewById(R.id.act2_layout);
        act3Layout = rootView.findViewById(R.id.act3_layout);
        act4Layout = rootView.findViewById(R.id.act4_layout);
        act5Layout = rootView.findViewById(R.id.act5_layout);
        
        // Both fonts come from app resources: bold for the five card titles, light for the card
        // texts, the info line and the alert line.
        lightTypeface = ResourcesCompat.getFont(activity, R.font.light);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

        actTitle1.setTypeface(boldTypeface);
        actTitle2.setTypeface(boldTypeface);
        actTitle3.setTypeface(boldTypeface);
        actTitle4.setTypeface(boldTypeface);
        actTitle5.setTypeface(boldTypeface);
        actTxt1.setTypeface(lightTypeface);
        actTxt2.setTypeface(lightTypeface);
        actTxt3.setTypeface(lightTypeface);
        actTxt4.setTypeface(lightTypeface);
        actTxt5.setTypeface(lightTypeface);
        actInfo.setTypeface(lightTypeface);
        actAlert.setTypeface(lightTypeface);

        // The underline covers the whole string, from 0 to its length, so the info line reads as a
        // link.
        String str = getString(R.string.act_info);
        SpannableString content = new SpannableString(str);
        content.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        actInfo.setText(content);
        actInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Uri url = Uri.parse("https://app.example/sources");
                // The ACTION_VIEW intent lets any installed app that handles web URIs open the
                // page.
                Intent i = new Intent(Intent.ACTION_VIEW,url);
                // If no app can handle the intent, the exception is caught and ignored, so the tap
                // does nothing and nothing crashes.
                try
                {
                    activity.startActivity(i);
                }
                catch (ActivityNotFoundException e) {}
            }});

        // The index is reset each time the view is created, so a rebuilt page shows no choice
        // until restoreSelection loads the stored one.
        selectedIndex = 0;

        // Each card listener sets its own 1-based index and repaints. Tapping the third card, for
        // example, sets selectedIndex to 3, and updateSelectionUi turns that card purple with
        // white text.
        act1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedIndex = 1;
                updateSelectionUi();
            }
        });

        act2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedIndex = 2;
                updateSelectionUi();
            }
        });

        act3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedIndex = 3;
                updateSelectionUi();
            }
        });

        act4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedIndex = 4;
                updateSelectionUi();
            }
        });

        act5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedIndex = 5;
                updateSelectionUi();
            }
        });
        
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the fragment keeps no detached Activity. Code that uses
        // activity needs the fragment attached again.
        activity = null;
    }

    /**
     * Only the superclass state is saved; selectedIndex is not written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns 0 until a card is tapped or restoreSelection loads a nonzero value.
     */
    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * Writes the raw index, including 0 when nothing is chosen, into the static goal object on
     * GoalActivity, which must already exist.
     */
    public void saveSelection(){
        GoalActivity.goal.setActivity(selectedIndex);

    }
    /**
     * Returns true as soon as a card is chosen. Otherwise it pulses the cards in a wave, card 1 at
     * once and cards 2 to 5 at 200, 400, 600 and 800 ms, each pulse lasting 500 ms, and then
     * returns false.
     */
    public boolean animateInitialPulse(){
        if(selectedIndex !=0){
            return true;
        }else {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act1Layout);
            // Each no-argument Handler binds to the looper of the calling thread, so this method
            // must run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act2Layout);
                }
            }, 200);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act3Layout);
                }
            }, 400);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act4Layout);
                }
            }, 600);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act5Layout);
                }
            }, 800);
        }
        return false;
    }

    /**
     * Paints the chosen card purple_500 with white title and text, resets the other four to white
     * with black text, then pulses the chosen card. Every branch sets all fifteen colors, so no
     * highlight from an earlier choice is left behind.
     */
    public void updateSelectionUi(){
        if(selectedIndex == 1)
        {
            act1Layout.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            act2Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act3Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act4Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act5Layout.setCardBackgroundColor(getResources().getColor(R.color.white));

            actTitle1.setTextColor(getResources().getColor(R.color.white));
            actTitle2.setTextColor(getResources().getColor(R.color.black));
            actTitle3.setTextColor(getResources().getColor(R.color.black));
            actTitle4.setTextColor(getResources().getColor(R.color.black));
            actTitle5.setTextColor(getResources().getColor(R.color.black));
            actTxt1.setTextColor(getResources().getColor(R.color.white));
            actTxt2.setTextColor(getResources().getColor(R.color.black));
            actTxt3.setTextColor(getResources().getColor(R.color.black));
            actTxt4.setTextColor(getResources().getColor(R.color.black));
            actTxt5.setTextColor(getResources().getColor(R.color.black));
            // The pulse on the newly chosen card confirms the tap; the same call ends each of the
            // other four branches.
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act1Layout);
        }else if(selectedIndex == 2)
        {
            act1Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act2Layout.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            act3Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act4Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act5Layout.setCardBackgroundColor(getResources().getColor(R.color.white));

            actTitle1.setTextColor(getResources().getColor(R.color.black));
            actTitle2.setTextColor(getResources().getColor(R.color.white));
            actTitle3.setTextColor(getResources().getColor(R.color.black));
            actTitle4.setTextColor(getResources().getColor(R.color.black));
            actTitle5.setTextColor(getResources().getColor(R.color.black));
            actTxt1.setTextColor(getResources().getColor(R.color.black));
            actTxt2.setTextColor(getResources().getColor(R.color.white));
            actTxt3.setTextColor(getResources().getColor(R.color.black));
            actTxt4.setTextColor(getResources().getColor(R.color.black));
            actTxt5.setTextColor(getResources().getColor(R.color.black));
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act2Layout);
        }else if(selectedIndex == 3)
        {
            act1Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act2Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act3Layout.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            act4Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act5Layout.setCardBackgroundColor(getResources().getColor(R.color.white));

            actTitle1.setTextColor(getResources().getColor(R.color.black));
            actTitle2.setTextColor(getResources().getColor(R.color.black));
            actTitle3.setTextColor(getResources().getColor(R.color.white));
            actTitle4.setTextColor(getResources().getColor(R.color.black));
            actTitle5.setTextColor(getResources().getColor(R.color.black));
            actTxt1.setTextColor(getResources().getColor(R.color.black));
            actTxt2.setTextColor(getResources().getColor(R.color.black));
            actTxt3.setTextColor(getResources().getColor(R.color.white));
            actTxt4.setTextColor(getResources().getColor(R.color.black));
            actTxt5.setTextColor(getResources().getColor(R.color.black));
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act3Layout);
        }else if(selectedIndex == 4)
        {
            act1Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act2Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act3Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act4Layout.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            act5Layout.setCardBackgroundColor(getResources().getColor(R.color.white));

            actTitle1.setTextColor(getResources().getColor(R.color.black));
            actTitle2.setTextColor(getResources().getColor(R.color.black));
            actTitle3.setTextColor(getResources().getColor(R.color.black));
            actTitle4.setTextColor(getResources().getColor(R.color.white));
            actTitle5.setTextColor(getResources().getColor(R.color.black));
            actTxt1.setTextColor(getResources().getColor(R.color.black));
            actTxt2.setTextColor(getResources().getColor(R.color.black));
            actTxt3.setTextColor(getResources().getColor(R.color.black));
            actTxt4.setTextColor(getResources().getColor(R.color.white));
            actTxt5.setTextColor(getResources().getColor(R.color.black));
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act4Layout);
        }else if(selectedIndex == 5)
        {
            act1Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act2Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act3Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act4Layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            act5Layout.setCardBackgroundColor(getResources().getColor(R.color.purple_500));

            actTitle1.setTextColor(getResources().getColor(R.color.black));
            actTitle2.setTextColor(getResources().getColor(R.color.black));
            actTitle3.setTextColor(getResources().getColor(R.color.black));
            actTitle4.setTextColor(getResources().getColor(R.color.black));
            actTitle5.setTextColor(getResources().getColor(R.color.white));
            actTxt1.setTextColor(getResources().getColor(R.color.black));
            actTxt2.setTextColor(getResources().getColor(R.color.black));
            actTxt3.setTextColor(getResources().getColor(R.color.black));
            actTxt4.setTextColor(getResources().getColor(R.color.black));
            actTxt5.setTextColor(getResources().getColor(R.color.white));
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(act5Layout);
        }
    }

    /**
     * Reads the stored index from GoalActivity.goal and repaints. If the stored value is 0, no
     * branch matches and the cards keep their current colors.
     */
    public void restoreSelection(){
        selectedIndex = GoalActivity.goal.getActivity();
        updateSelectionUi();

    }

}
