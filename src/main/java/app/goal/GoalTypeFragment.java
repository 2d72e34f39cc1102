/*
 * Lets the user pick one of three weight goals by tapping a card, and keeps the choice in the
 * static GoalActivity.flowType. There, 0 means nothing is picked, and 1, 2 and 3 match the lose,
 * maintain and gain cards. Each tap sets flowType, restyles the cards through
 * highlightSelectedGoal and asks the host GoalActivity to apply its weight settings.
 * checkGoalSelected lets a caller hold the user on this screen while flowType is 0; saveGoalType
 * writes the choice into the shared goal, and loadGoalType reads it back. onCreateView resets
 * flowType to 0, so loadGoalType must run after it to restore a saved type.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

public class GoalTypeFragment extends Fragment {

    private Display display;
    private View rootView;

    /**
     * Set in onAttach and cleared in onDetach. onCreateView uses it, and the card listeners cast
     * it to GoalActivity.
     */
    private Activity activity;

    private CardView loseCard,maintainCard,gainCard;
    private TextView loseTitleView,gainTitleView,maintainTitleView,loseTxtView,gainTxtView,maintainTxtView,goalTitleView;
    private ImageView loseImage,maintainImage,gainImage;
    private Typeface boldFont,lightFont;

    public GoalTypeFragment() {
        // fragment empty constructor.
    }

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
     * Returns true once a goal is chosen. While flowType is 0 it pulses the three cards one after
     * another, at 0, 200 and 400 ms, and returns false.
     */
    public boolean checkGoalSelected(){
        if(GoalActivity.flowType == 0){
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(loseCard);

            new Handler().postDelayed(new Runnable(){
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(maintainCard);
                }
            }, 200);

            new Handler().postDelayed(new Runnable(){
                public void run() {
                    YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(gainCard);
                }
            }, 400);

            return false;
        }
        return true;
    }

    /**
     * Stores whatever flowType holds, 0 if no card was tapped, so call this after
     * checkGoalSelected returns true.
     */
    public void saveGoalType(){
        GoalActivity.goal.setType(GoalActivity.flowType);
    }

    /**
     * The selected card gets the purple background, the white icon and white text. The other two
     * cards get a white background, the plain icon and black text, and then the selected card
     * pulses. A flowType outside 1..3 leaves all cards unchanged.
     */
    public void highlightSelectedGoal(){
        if(GoalActivity.flowType == 1){
            loseCard.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            maintainCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            gainCard.setCardBackgroundColor(getResources().getColor(R.color.white));

            loseImage.setImageResource(R.drawable.weight_lose_white);
            maintainImage.setImageResource(R.drawable.weight_maintain);
            gainImage.setImageResource(R.drawable.weight_gain);

            loseTitleView.setTextColor(getResources().getColor(R.color.white));
            maintainTitleView.setTextColor(getResources().getColor(R.color.black));
            gainTitleView.setTextColor(getResources().getColor(R.color.black));

            loseTxtView.setTextColor(getResources().getColor(R.color.white));
            maintainTxtView.setTextColor(getResources().getColor(R.color.black));
            gainTxtView.setTextColor(getResources().getColor(R.color.black));

            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(loseCard);
        } else if(GoalActivity.flowType == 2){
            loseCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            maintainCard.setCardBackgroundColor(getResources().getColor(R.color.purple_500));
            gainCard.setCardBackgroundColor(getResources().getColor(R.color.white));

            loseImage.setImageResource(R.drawable.weight_lose);
            maintainImage.setImageResource(R.drawable.weight_maintain_white);
            gainImage.setImageResource(R.drawable.weight_gain);

            loseTitleView.setTextColor(getResources().getColor(R.color.black));
            maintainTitleView.setTextColor(getResources().getColor(R.color.white));
            gainTitleView.setTextColor(getResources().getColor(R.color.black));

            loseTxtView.setTextColor(getResources().getColor(R.color.black));
            maintainTxtView.setTextColor(getResources().getColor(R.color.white));
            gainTxtView.setTextColor(getResources().getColor(R.color.black));

            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(maintainCard);
        } else if(GoalActivity.flowType == 3){
            loseCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            maintainCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            gainCard.setCardBackgroundColor(getResources().getColor(R.color.purple_500));

            loseImage.setImageResource(R.drawable.weight_lose);
            maintainImage.setImageResource(R.drawable.weight_maintain);
            gainImage.setImageResource(R.drawable.weight_gain_white);

            loseTitleView.setTextColor(getResources().getColor(R.color.black));
            maintainTitleView.setTextColor(getResources().getColor(R.color.black));
            gainTitleView.setTextColor(getResources().getColor(R.color.white));

            loseTxtView.setTextColor(getResources().getColor(R.color.black));
            maintainTxtView.setTextColor(getResources().getColor(R.color.black));
            gainTxtView.setTextColor(getResources().getColor(R.color.white));

            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(gainCard);
        }
    }

    /**
     * Needs the views bound in onCreateView, and must run after it, because onCreateView sets
     * flowType back to 0.
     */
    public void loadGoalType() {
        GoalActivity.flowType = GoalActivity.goal.getType();
        highlightSelectedGoal();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.goal_page_2, container, false);

        // Pans the window instead of resizing it when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        display = activity.getWindowManager().getDefaultDisplay();

        goalTitleView = rootView.findViewById(R.id.goal_txt1);

        loseTitleView = rootView.findViewById(R.id.lose_title);
        maintainTitleView = rootView.findViewById(R.id.maintain_title);
        gainTitleView = rootView.findViewById(R.id.gain_title);

        loseTxtView = rootView.findViewById(R.id.lose_txt);
        maintainTxtView = rootView.findViewById(R.id.maintain_txt);
        gainTxtView = rootView.findViewById(R.id.gain_txt);

        loseCard = rootView.findViewById(R.id.lose_weight_layout);
        gainCard = rootView.findViewById(R.id.gain_weight_layout);
        maintainCard = rootView.findViewById(R.id.maintain_weight_layout);

        loseImage = rootView.findViewById(R.id.weight_lose_img);
        maintainImage = rootView.findViewById(R.id.weight_maintain_img);
        gainImage = rootView.findViewById(R.id.weight_gain_img);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        loseTitleView.setTypeface(boldFont);
        maintainTitleView.setTypeface(boldFont);
        gainTitleView.setTypeface(boldFont);

        loseTxtView.setTypeface(lightFont);
        maintainTxtView.setTypeface(lightFont);
        gainTxtView.setTypeface(lightFont);

        // Every newly built view starts with no goal chosen, so checkGoalSelected fails until a
        // card is tapped or loadGoalType runs.
        GoalActivity.flowType = 0;

        // flowType is set before highlightSelectedGoal because that method reads it. The host must
        // be a GoalActivity, or the cast throws ClassCastException.
        loseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoalActivity.flowType = 1;
                highlightSelectedGoal();

                ((GoalActivity)activity).applyWeightSettings();
            }
        });

        // Same steps as the lose card, for flowType 2.
        maintainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoalActivity.flowType = 2;
                highlightSelectedGoal();
                ((GoalActivity)activity).applyWeightSettings();
            }
        });

        // Same steps as the lose card, for flowType 3.
        gainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoalActivity.flowType = 3;
                highlightSelectedGoal();
                ((GoalActivity)activity).applyWeightSettings();
            }
        });

        return rootView;
    }

}
