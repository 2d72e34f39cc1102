/*
 * Lists food entries with a name, calories per unit, unit name, an optional brand and a verified
 * badge, and opens a food's detail screen on tap. Null entries in the backing list become
 * indeterminate progress rows, and every other entry becomes a food row. A scroll listener asks a
 * LoadMoreListener for the next page near the end of the list, then waits until resetLoadingMore
 * is called. On tap, the entry is stored in currentItem, copied by buildFoodItem into a
 * serializable FoodItem, and sent to ViewFoodActivity with the meal id and creation value.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import listener.LoadMoreListener;

import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodItemShow;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.List;

public class FoodItemAdapter extends RecyclerView.Adapter {

    private int lastVisible, itemCount;
    private LoadMoreListener loadMoreListener;
    /**
     * With threshold 1 and 30 rows, a request fires once index 29 is visible, because 30 <= 29 +
     * 1, but not at index 28.
     */
    private int loadThreshold = 1;
    private boolean loadingMore;

    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Activity activity;
    private List<FoodItemShow> items;
    private FoodItemShow currentItem;
    /**
     * Both are passed on to the detail screen; a creation value above 0 also closes this activity
     * after the detail screen starts.
     */
    private int creation, mealId;

    /**
     * getItemViewType returns these codes; onCreateViewHolder builds a food row for TYPE_FOOD and
     * a progress row for any other code.
     */
    private final int TYPE_SECTION = 2;
    private final int TYPE_FOOD = 1;
    private final int TYPE_PROGRESS = 0;

    public FoodItemAdapter(List<FoodItemShow> items, Activity activity, RecyclerView recyclerView, int creation, int mealId) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.creation = creation;
        this.mealId = mealId;

        // Paging needs this layout manager; with any other, no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager)
        {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            // Asks the listener for more items once the end of the list comes near
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    if (!loadingMore && (itemCount <= (lastVisible + loadThreshold))) {
                        if (loadMoreListener != null) { loadMoreListener.onLoadMore(); }
                        // Set even when no listener is attached; only resetLoadingMore clears it
                        // again.
                        loadingMore = true;
                    }
                }
            });
        }
    }

    public class FoodViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView calories;
        private TextView brand;
        private TextView unit;
        private LinearLayout brandLayout;
        private RelativeLayout layout;
        private ImageView verifyImage;

        public FoodViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.food_name);
            calories = itemView.findViewById(R.id.food_cal);
            brand = itemView.findViewById(R.id.food_brand);
            unit = itemView.findViewById(R.id.food_unit);
            verifyImage = itemView.findViewById(R.id.food_verify);
            layout = itemView.findViewById(R.id.food_layout);
            brandLayout = itemView.findViewById(R.id.brand_layout);

            // Fonts are loaded in each holder's constructor, so this runs once per created row
            // view, not on every bind.
            Typeface typefaceMedium = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface typefaceLight = ResourcesCompat.getFont(activity, R.font.light);
            name.setTypeface(typefaceMedium);
            calories.setTypeface(typefaceMedium);
            brand.setTypeface(typefaceMedium);
            unit.setTypeface(typefaceMedium);
        }
    }

    public static class FoodProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public FoodProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_FOOD)
        {
            View v = LayoutInflater.from(activity).inflate(R.layout.food_item_layout, viewGroup, false);
            viewHolder = new FoodViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            viewHolder = new FoodProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof FoodViewHolder)
        {
            currentItem = items.get(position);
            FoodViewHolder foodHolder = (FoodViewHolder) viewHolder;
            foodHolder.name.setText(currentItem.getName());

            // Unit calories are cast to int, so 89.9 shows as 89. The label comes from the kcal
            // string resource.
            String cal = (int) (currentItem.getUnitCal()) + " " + activity.getString(R.string.kcal);
            foodHolder.calories.setText(cal);
            foodHolder.unit.setText(currentItem.getUnitName());

            // An empty brand or the literal text "null" hides the brand row and clears its text,
            // so a recycled row does not keep an earlier brand.
            if ((currentItem.getBrand().equals(""))  | (currentItem.getBrand().equals("null"))) {
                foodHolder.brandLayout.setVisibility(View.GONE);
                foodHolder.brand.setText("");
            }
            else {
                foodHolder.brandLayout.setVisibility(View.VISIBLE);
                foodHolder.brand.setText(currentItem.getBrand());
            }

            // Only a verify value of exactly 1 shows the badge; any other value clears the image
            // and hides it, which also resets recycled rows.
            if (currentItem.getVerify() == 1) {
                Drawable image  = activity.getResources().getDrawable(R.drawable.menu_verify);
                foodHolder.verifyImage.setImageDrawable(image);
                foodHolder.verifyImage.setVisibility(View.VISIBLE);
            }
            else {
                foodHolder.verifyImage.setImageResource(0);
                foodHolder.verifyImage.setVisibility(View.GONE);
            }

            foodHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentItem must hold the tapped entry before buildFoodItem runs, because
                    // that method reads this field and takes no parameter.
                    currentItem = items.get(position);
                    Intent intentFood = new Intent(activity, ViewFoodActivity.class);
                    intentFood.putExtra("mealId", mealId);
                    intentFood.putExtra("creation", creation);

                    Bundle b = new Bundle();
                    FoodItem foodItem = buildFoodItem();
                    b.putSerializable("foodItem", foodItem);
                    intentFood.putExtras(b);

                    activity.startActivity(intentFood);
                    // When creation is above 0 this screen is finished, so going back from the
                    // detail screen skips this list.
                    if (creation > 0) { activity.finish(); }
                }
            });

        }
        else
        {
            FoodProgressViewHolder progressHolder = (FoodProgressViewHolder) viewHolder;
            progressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = TYPE_PROGRESS;

        // Only null decides the type: every non-null entry becomes a food row.
        if (items.get(position) != null)
        {
            itemType = TYPE_FOOD;
        }

        return itemType;
    }

    /**
     * The owner calls this after adding a page so the scroll listener can request the next one.
     */
    public void resetLoadingMore() {
        loadingMore = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Copies currentItem's id, name, brand, verify flag, category id, the other numeric getters
     * and the units into a new FoodItem. If no row has been bound yet, currentItem is null and
     * this throws NullPointerException.
     */
    public FoodItem buildFoodItem() {
        FoodItem foodItem = new FoodItem(currentItem.getFoodId(), currentItem.getName(), currentItem.getBrand(),
                        currentItem.getVerify(), currentItem.getCatId(), currentItem.getCal(), currentItem.getPro(),
                        currentItem.getCar(), currentItem.getFib(), currentItem.getSug(), currentItem.getFat(),
                        currentItem.getTra(), currentItem.getSfa(), currentItem.getPuf(), currentItem.getMuf(),
                        currentItem.getCho(), currentItem.getSod(), currentItem.getPot(), currentItem.getIro(),
                        currentItem.getCac(), currentItem.getUnits());

        return foodItem;
    }

}
