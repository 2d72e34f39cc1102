/*
 * Builds and shows the premium upsell dialog on demand; each show call inflates a fresh layout and
 * stores the dialog in a field that both button listeners dismiss. The type constants only choose
 * the description text, and the dialog reuses the logout layout's views with new texts, image and
 * color.
 */
package app.database;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;

/**
 * The dialog a free user sees on trying to create a second own food, meal, recipe or exercise:
 * it says the feature needs a premium account and offers the subscription screen
 * (AccountActivity). Built on the shared alert_logout_layout like the app's other two-button
 * alerts.
 */
public class PremiumPrompt {

    /**
     * Values for the type argument of show; any other value shows the food text.
     */
    public static final int FOOD = 1, MEAL = 2, RECIPE = 3, EXERCISE = 4;

    /**
     * The dialog of the latest show call; the button listeners read it when clicked.
     */
    private AlertDialog dialog;

    /**
     * type: 1 food, 2 meal, 3 recipe, 4 exercise; it picks the description. The dialog is 90% of
     * the display's width. "Upgrade" opens AccountActivity; "later" or a tap outside closes it.
     */
    public void show(final Activity activity, Display display, int type) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.alert_logout_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        // A transparent window background means only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without a display the dialog keeps its default width.
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Example: a display 1080 px wide gives a dialog 972 px wide, whose height follows its
            // content.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9f),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The logout layout's ids are reused: its logout button becomes "upgrade" and its image
        // view shows the crown.
        Button upgradeButton = layout.findViewById(R.id.logout_btn);
        Button laterButton = layout.findViewById(R.id.cancel_btn);
        TextView titleText = layout.findViewById(R.id.alert_title);
        TextView descText = layout.findViewById(R.id.alert_desc);
        ImageView image = layout.findViewById(R.id.barcode_img);
        View back = layout.findViewById(R.id.alert_back);

        Typeface bold = ResourcesCompat.getFont(activity, R.font.bold);
        Typeface medium = ResourcesCompat.getFont(activity, R.font.medium);
        titleText.setTypeface(bold);
        descText.setTypeface(medium);

        image.setImageResource(R.drawable.premium_crown);
        // The alert_back view is given the meal color as its background.
        back.setBackgroundColor(activity.getResources().getColor(R.color.meal));
        titleText.setText(activity.getString(R.string.premium_prompt_title));
        int desc;
        // FOOD and any unknown type fall through to the default.
        switch (type) {
            case MEAL: desc = R.string.premium_prompt_meal; break;
            case RECIPE: desc = R.string.premium_prompt_recipe; break;
            case EXERCISE: desc = R.string.premium_prompt_exercise; break;
            default: desc = R.string.premium_prompt_food; break;
        }
        descText.setText(activity.getString(desc));
        upgradeButton.setText(activity.getString(R.string.premium_prompt_upgrade));
        laterButton.setText(activity.getString(R.string.premium_prompt_later));

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the subscription screen opens, so returning from it does not show
                // the prompt again.
                dialog.dismiss();
                activity.startActivity(new Intent(activity, AccountActivity.class));
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
