/*
 * Shows selectable rows with a check image, a bold name and a light description, and marks a row
 * selected when it is tapped. A tap sets the tapped item's flag and rebinds only that row. In mode
 * 1 it also passes the position to EditProfileActivity's activity selection, and any other mode
 * stops at the row update. Earlier selections are not cleared here.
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

import com.syrarex.lifestyle.Model.FoodCatItem2;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.EditProfileActivity;

import java.util.List;

public class FoodCatItem2Adapter extends RecyclerView.Adapter<FoodCatItem2Adapter.CatItem2ViewHolder> {

    private List<FoodCatItem2> categories;
    private Context context;
    private Typeface lightTypeface, boldTypeface;

    private FoodCatItem2 selectedCat;
    /**
     * Only mode 1 is acted on, and in that mode the context must be an EditProfileActivity for the
     * cast in the click handler to succeed.
     */
    private int mode;

    public FoodCatItem2Adapter(List<FoodCatItem2> categories, Context context, int mode) {
        this.categories = categories;
        this.context = context;
        this.mode = mode;
        lightTypeface = ResourcesCompat.getFont(context, R.font.light);
        boldTypeface = ResourcesCompat.getFont(context, R.font.bold);
    }

    @Override
    public void onBindViewHolder(CatItem2ViewHolder holder, final int position) {
        selectedCat = categories.get(position);
        // Both branches set a drawable, so a recycled row loses the check mark of the item it
        // showed before.
        if (selectedCat.isCatSel()) {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.cat_check));
        } else {
            holder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_nosel));
        }

        holder.nameView.setText(selectedCat.getCatName());
        holder.descView.setText(selectedCat.getCatDesc());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from bind time and indexes the caller's list, so the flag set
                // here stays in the caller's data.
                categories.get(position).setCatSel(true);
                notifyItemChanged(position);
                if (mode == 1) {
                    ((EditProfileActivity) context).selectActivity(position);
                }
            }
        });
    }

    @Override
    public CatItem2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cat_item2_layout, parent, false);

        return new CatItem2ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CatItem2ViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkView;
        private TextView nameView, descView;
        private LinearLayout itemLayout;

        public CatItem2ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.cat_name);
            descView = (TextView) itemView.findViewById(R.id.cat_desc);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.cat_item_layout);
            checkView = (ImageView) itemView.findViewById(R.id.sel_img);

            // Both faces are loaded once in the adapter's constructor and shared by every holder.
            nameView.setTypeface(boldTypeface);
            descView.setTypeface(lightTypeface);
        }
    }
}
