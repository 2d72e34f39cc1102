/*
 * Shows food categories as tappable tiles, each with a name and a picture found from the category
 * id, and passes a tapped tile's position to the hosting FoodActivity. Fonts are loaded once in
 * the constructor and shared by every view holder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.syrarex.lifestyle.activity.FoodActivity;

import java.util.List;

public class FoodCatAdapter2 extends RecyclerView.Adapter<FoodCatAdapter2.CatViewHolder> {

    private List<FoodCat> cats;
    private FoodCat currentCat;
    private Context context;
    private Typeface lightTypeface, boldTypeface, mediumTypeface;
    /**
     * Forced tile height; 0 or less keeps the layout's own height.
     */
    private int imageSize;

    public FoodCatAdapter2(List<FoodCat> cats, Context context, int imageSize) {
        this.cats = cats;
        this.context = context;
        this.imageSize = imageSize;

        lightTypeface = ResourcesCompat.getFont(context, R.font.light);
        boldTypeface = ResourcesCompat.getFont(context, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(context, R.font.medium);
    }

    public class CatViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout catLayout;
        private TextView catName;
        private ImageView catImage;

        public CatViewHolder(View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.cat_name);
            catImage = itemView.findViewById(R.id.cat_img);
            catLayout = itemView.findViewById(R.id.cat_layout);

            catName.setTypeface(mediumTypeface);
        }
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.food_cat_item_layout, viewGroup, false);
        CatViewHolder cvh = new CatViewHolder(itemView);
        return cvh;
    }

    @Override
    public void onBindViewHolder(CatViewHolder categoryViewHolder, final int position) {

        currentCat = cats.get(position);
        if (imageSize > 0) {
            // The tile layout's params object gets the new height and is then set on the whole
            // item view.
            ViewGroup.LayoutParams params = categoryViewHolder.catLayout.getLayoutParams();
            params.height = imageSize;
            categoryViewHolder.itemView.setLayoutParams(params);
        }
        categoryViewHolder.catName.setText(currentCat.getCatName());

        // Drawable names follow cat_ plus the id, so category 7 needs a drawable named cat_7.
        // getIdentifier returns 0 when no such drawable exists, and getDrawable then throws
        // Resources.NotFoundException.
        String myDrawableName = "cat_" + String.valueOf(currentCat.getCatId());
        int myDrawableResourceId = context.getResources().getIdentifier(myDrawableName, "drawable", context.getPackageName());
        Drawable image  = context.getResources().getDrawable(myDrawableResourceId);
        categoryViewHolder.catImage.setImageDrawable(image);

        // The context must be a FoodActivity or the cast throws ClassCastException. The position
        // passed is the one this tile had when it was bound.
        categoryViewHolder.catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCat = cats.get(position);
                ((FoodActivity)context).filterTab1(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }

}
