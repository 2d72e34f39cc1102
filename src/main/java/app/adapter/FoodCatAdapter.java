/*
 * Lists categories as rows with a check image and a name, and reports taps back to the screen that
 * created the list. The mode passed to the constructor picks which activity method gets the tapped
 * position, and the context is cast to that activity type. A tap sets only the tapped category's
 * flag and redraws only that row. Other rows keep whatever flag the list already holds, so earlier
 * choices are cleared outside this class, if at all.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.BodyActivity;
import com.syrarex.lifestyle.activity.ChartActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.EditProfileActivity;
import com.syrarex.lifestyle.activity.NewTicketActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.activity.ViewMyFoodActivity;

import java.util.List;

public class FoodCatAdapter extends RecyclerView.Adapter<FoodCatAdapter.FoodCatViewHolder> {

    private List<FoodCat> categories;
    private Context context;
    private Typeface mediumTypeface, boldTypeface;

    private FoodCat selectedCat;
    /**
     * Fixed at construction. Each value from 1 to 9 sends taps to one activity method; with any
     * other value a tap only marks and redraws the row.
     */
    private int mode;

    public FoodCatAdapter(List<FoodCat> categories, Context context, int mode) {
        this.categories = categories;
        this.context = context;
        this.mode = mode;
        // Fonts are resolved once per adapter, and the holder constructor gives each name view the
        // medium face.
        mediumTypeface = ResourcesCompat.getFont(context, R.font.medium);
        boldTypeface = ResourcesCompat.getFont(context, R.font.bold);
    }

    @Override
    public void onBindViewHolder(FoodCatViewHolder holder, final int position) {
        // Both branches set a drawable, so a recycled holder never keeps the check state of the
        // row it showed before.
        selectedCat = categories.get(position);

        if (selectedCat.isCatSel()) {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.cat_check));
        } else {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_nosel));
        }

        holder.nameView.setText(selectedCat.getCatName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. Each mode casts the context to one
                // activity class, so a tap throws ClassCastException unless the hosting activity
                // is of the type its mode expects.
                categories.get(position).setCatSel(true);
                // Only this row is rebound; a flag change on any other row would not show until
                // that row is bound again.
                notifyItemChanged(position);

                // The mode tells which screen owns this list
                if (mode == 1) {
                    ((CreateFoodActivity) context).setFirstPageSelection(position);
                } else if (mode == 2) {
                    ((CreateFoodActivity) context).setSecondPageSelection(position);
                } else if (mode == 3) {
                    ((ViewMyFoodActivity) context).selectCategory(position);
                } else if (mode == 4) {
                    ((ViewFoodActivity) context).selectCategory(position);
                } else if (mode == 5) {
                    ((NewTicketActivity) context).selectCategory(position);
                } else if (mode == 6) {
                    ((EditProfileActivity) context).selectSex(position);
                } else if (mode == 7) {
                    ((EditProfileActivity) context).selectCountry(position);
                } else if (mode == 8) {
                    ((BodyActivity) context).selectCategory(position);
                } else if (mode == 9) {
                    ((ChartActivity) context).selectCategory(position);
                }
            }
        });
    }

    @Override
    public FoodCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cat_item_layout, parent, false);

        return new FoodCatViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so whoever changes the list's size must
        // notify the adapter.
        return categories.size();
    }

    public class FoodCatViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkView;
        private TextView nameView;
        private LinearLayout itemLayout;

        public FoodCatViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.cat_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.cat_item_layout);
            checkView = (ImageView) itemView.findViewById(R.id.sel_img);

            nameView.setTypeface(mediumTypeface);
        }
    }
}
