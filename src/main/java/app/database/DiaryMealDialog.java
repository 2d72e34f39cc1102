/*
 * Shows a dialog of four meal cards and hands the chosen one to the calling activity. show2
 * inflates and shows the dialog, wires the card clicks and loads the card images. Each click
 * stores a slot number from 1 to 4 in selectedIndex and calls onMealSelected, which uses mealType
 * to pick the activity method that receives it. The activity passed to show2 must match mealType,
 * because onMealSelected casts it to that activity type.
 */
package app.database;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jrummyapps.android.animations.Technique;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ViewMealActivity;
import com.syrarex.lifestyle.activity.ViewMyFoodActivity;
import com.syrarex.lifestyle.activity.ViewRecipeActivity;

public class DiaryMealDialog {
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Activity activity;
    private Display display;
    private Technique animation;
    private RelativeLayout mainLayout;
    private ImageView breakfastImg, lunchImg, dinnerImg, snackImg;
    private CardView breakfastLayout, lunchLayout, dinnerLayout, snackLayout;
    private Typeface typeface;
    private int mealType, selectedIndex;
    private TextView selectDiaryText;

    public void onMealSelected() {
        // mealType 1 casts to ViewMyFoodActivity, 2 to ViewMealActivity and 3 to
        // ViewRecipeActivity. A mismatched activity throws ClassCastException, and any other
        // mealType only closes the dialog.
        if (mealType == 1) {
            ((ViewMyFoodActivity) activity).setMealId(selectedIndex);
            ((ViewMyFoodActivity) activity).addFoodToLog();
        } else if (mealType == 2) {
            ((ViewMealActivity) activity).setMealType(selectedIndex);
            ((ViewMealActivity) activity).saveFoodLog();
        } else if (mealType == 3) {
            ((ViewRecipeActivity) activity).setMealId(selectedIndex);
            ((ViewRecipeActivity) activity).saveRecipeLog();
        }
        // Dismisses after the activity call returns, so the dialog closes whichever branch ran.
        dialog.dismiss();
    }

    public void show2(Activity _activity, Display _display, int _mealType) {
        View layout = LayoutInflater.from(_activity).
                inflate(R.layout.dialog_diary_layout, null);
        this.activity = _activity;
        this.display = _display;
        // Kept for onMealSelected, which runs later from a card click rather than during show2.
        this.mealType = _mealType;


        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();

        // Clearing the window background leaves only the inflated layout's own drawing around the
        // cards.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        breakfastImg = layout.findViewById(R.id.breakfast_img);
        lunchImg = layout.findViewById(R.id.lunch_img);
        dinnerImg = layout.findViewById(R.id.dinner_img);
        snackImg = layout.findViewById(R.id.snack_img);

        mainLayout = layout.findViewById(R.id.main_layout);
        selectDiaryText = layout.findViewById(R.id.select_diary);
        breakfastLayout = layout.findViewById(R.id.breakfast_layout);
        lunchLayout = layout.findViewById(R.id.lunch_layout);
        dinnerLayout = layout.findViewById(R.id.dinner_layout);
        snackLayout = layout.findViewById(R.id.snack_layout);

        typeface = ResourcesCompat.getFont(activity, R.font.bold);
        selectDiaryText.setTypeface(typeface);

        // animateCards only posts its work, so the cards appear after their delays while the click
        // listeners below are set at once.
        animateCards();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        // A tap on the outer layout closes the dialog without a selection, so no activity method
        // is called.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        breakfastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Breakfast is slot 1; lunch, dinner and snack below are 2, 3 and 4, the value
                // passed on to setMealId or setMealType.
                selectedIndex = 1;
                onMealSelected();
            }
        });

        lunchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 2;
                onMealSelected();
            }
        });

        dinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 3;
                onMealSelected();
            }
        });

        snackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 4;
                onMealSelected();
            }
        });


        // Each image is loaded from a drawable resource through Glide, tied to the activity and
        // cached on disk and in memory.
        Glide.with(activity)
                .load(R.drawable.breakfast)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(breakfastImg);
        Glide.with(activity)
                .load(R.drawable.lunch)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(lunchImg);
        Glide.with(activity)
                .load(R.drawable.dinner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(dinnerImg);
        Glide.with(activity)
                .load(R.drawable.snack)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(snackImg);
    }

    public void animateCards() {
        // The no-argument Handler posts to the calling thread's looper, so this must run on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation = Technique.ZOOM_IN;
                // Each card becomes visible as its zoom-in starts. Breakfast and lunch start after
                // 50 ms and dinner and snack after 100 ms, giving two waves.
                animation.playOn(breakfastLayout);
                breakfastLayout.setVisibility(View.VISIBLE);
            }
        }, 50);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation = Technique.ZOOM_IN;
                animation.playOn(lunchLayout);
                lunchLayout.setVisibility(View.VISIBLE);
            }
        }, 50);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation = Technique.ZOOM_IN;
                animation.playOn(dinnerLayout);
                dinnerLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation = Technique.ZOOM_IN;
                animation.playOn(snackLayout);
                snackLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

}
