/*
 * Shows logged food entries in a RecyclerView, mixing entry rows with loading rows that stand for
 * null list elements. Each bound row formats quantity and energy and picks labels and icons from
 * the entry's type code. It also wires two clicks: the button area deletes the entry from
 * LifestyleDatabase and from the list, then tells the host screen to refresh, and the row body
 * opens a detail screen matched to the type. A scroll listener set up in the constructor asks for
 * more data once the end of the list comes into view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddQuickActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.activity.ViewMealActivity;
import com.syrarex.lifestyle.activity.ViewRecipeActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import listener.LoadMoreListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public class FoodLogAdapter extends RecyclerView.Adapter {
    /**
     * View type codes: getItemViewType returns itemType for a non-null element and progressType
     * for a null one, and onCreateViewHolder checks them to pick the layout.
     */
    private final int itemType = 1;
    private final int progressType = 0;
    /**
     * Backing list shared with the caller; a delete removes the row from it in place.
     */
    private List<LogFoodReport> items;
    private Activity activity;
    private LifestyleDatabase logDatabase;
    /**
     * Holds the entry of the last bound row, so click handlers reassign it from their own position
     * before using it.
     */
    private LogFoodReport selectedItem;
    /**
     * Only chooses the button icon: the add icon when true, the delete icon otherwise.
     */
    private boolean addMode;
    /**
     * Passed on as an extra to the meal, recipe and quick-add screens.
     */
    private int mealId;
    /**
     * sourceMode picks the host callback after a delete: 1 calls MealOverviewActivity.reloadData,
     * 2 calls FoodActivity.refreshRecipeTab, and any other value calls neither; sourceId is only
     * stored.
     */
    private int sourceMode, sourceId;

    // Load More Listener
    private LoadMoreListener loadMoreListener;
    /**
     * Set when a load-more request fires, so later scroll events do not repeat it while it stays
     * true.
     */
    private boolean loadMoreRequested;
    /**
     * Number of rows before the end that already count as reaching the end.
     */
    private int visibleThreshold = 1;
    private WrapContentLinearLayoutManager layoutManager;
    private int totalItemCount, lastVisiblePos;
    private RecyclerView recyclerView;

    /**
     * Stores the arguments and opens a LifestyleDatabase on the activity; the activity must be the
     * class that sourceMode expects, or the cast after a delete fails.
     */
    public FoodLogAdapter(List<LogFoodReport> items, Activity activity, RecyclerView recyclerView, boolean addMode, int sourceMode, int sourceId, int mealId) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.addMode = addMode;
        this.sourceMode = sourceMode;
        this.sourceId = sourceId;
        this.mealId = mealId;
        logDatabase = new LifestyleDatabase(activity);

        // The scroll listener is attached only when the list uses WrapContentLinearLayoutManager;
        // with any other layout manager no load-more request is made.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager){
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and last visible position 19, 20 <= 19 + 1 holds and
                    // the request fires; at position 17 it does not.
                    if (!loadMoreRequested && (totalItemCount <= (lastVisiblePos + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener exists, so no further request is
                        // attempted while it stays set.
                        loadMoreRequested = true;
                    }
                }
            });
        }

    }

    /**
     * Rounds to one decimal with Locale.US so the dot separator parses back, then drops a zero
     * fraction: 3.04 becomes "3.0", then 3.0f, shown as "3"; 1.5 stays "1.5".
     */
    public String formatQuantity(double quantity) {
        String tmp = String.format(Locale.US, "%.1f", quantity);
        float value = parseQuantity(tmp);
        int intQty = (int) value;
        if (value == intQty)
            return "" + intQty;
        else
            return "" + value;
    }

    /**
     * BigDecimal is built from the exact binary value of the double and rounded HALF_UP; negative
     * places throw IllegalArgumentException. Example: roundTo(152.5, 0) gives 153.0.
     */
    public double roundTo(double value, int places){
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns 0f when Float.parseFloat rejects the text with NumberFormatException, instead of
     * letting it propagate.
     */
    public float parseQuantity(String quantityString) {
        float quantity = 0f;
        try {
            quantity = Float.parseFloat(quantityString);
        }catch (NumberFormatException nfe){
            quantity = 0f;
        }
        return quantity;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks a loading row, which gets a progress holder.
        return (items.get(position)!= null ? itemType : progressType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are recycled, so each visibility, text and icon below is set in both branches to
        // clear what a previous entry left behind.
        if (holder instanceof FoodViewHolder){
            selectedItem = items.get(position);
            FoodViewHolder foodHolder = (FoodViewHolder) holder;
            foodHolder.quantityText.setText(formatQuantity(selectedItem.getQuantity()) +" "+selectedItem.getUnitName());
            // Energy is the stored calorie times AppConstants.scale, rounded half up to a whole
            // number: 152.5 with scale 1 shows "153" followed by the unit label.
            foodHolder.calorieText.setText((int)roundTo(selectedItem.getCalorie()*AppConstants.scale, 0) + " " + AppConstants.energyUnitLabel);
            // Type 4 entries show a fixed quick-entry name and hide the quantity line.
            if (selectedItem.getType()==4) {
                foodHolder.foodName.setText(activity.getString(R.string.quick_name));
                foodHolder.quantityText.setVisibility(View.GONE);
            }else {
                foodHolder.foodName.setText(selectedItem.getName());
                foodHolder.quantityText.setVisibility(View.VISIBLE);
            }
            // The brand line shows unless the brand is empty or the literal text "null".
            if (!selectedItem.getBrand().equals("")&!selectedItem.getBrand().equals("null")){
                foodHolder.brandLayout.setVisibility(View.VISIBLE);
                foodHolder.brandText.setText(selectedItem.getBrand());
            }else{
                foodHolder.brandLayout.setVisibility(View.GONE);
                foodHolder.brandText.setText("");;
            }
            // The listener captures this bind's position and rereads the entry from the list at
            // click time.
            foodHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = items.get(position);
                    // Type 4 entries are deleted through deleteFoodLog, and every other type
                    // through deleteLogFood.
                    if (selectedItem.getType()==4)
                        logDatabase.deleteFoodLog(selectedItem);
                    else
                        logDatabase.deleteLogFood(selectedItem);
                    items.remove(position);
                    // A full refresh rebinds every row, so the positions captured by the other
                    // rows' listeners match the shortened list again.
                    notifyDataSetChanged();
                    if (sourceMode == 1){
                        ((MealOverviewActivity)activity).reloadData();
                    }else if (sourceMode == 2){
                        ((FoodActivity)activity).refreshRecipeTab();
                    }
                }
            });

            if (selectedItem.getVerify()==1) {
                foodHolder.verifyIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_verify));
                foodHolder.verifyIcon.setVisibility(View.VISIBLE);
            }else {
                foodHolder.verifyIcon.setImageResource(0);
                foodHolder.verifyIcon.setVisibility(View.GONE);
            }

            if (addMode)
                foodHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_add));
            else
                foodHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_delete));

            // Type 2 rows get the meal tag and type 3 rows the recipe tag; other types hide the
            // tag.
            if (selectedItem.getType() == 2){
                foodHolder.mealLayout.setVisibility(View.VISIBLE);
                foodHolder.mealLabel.setText(activity.getString(R.string.meal));
            }else if (selectedItem.getType() == 3){
                foodHolder.mealLayout.setVisibility(View.VISIBLE);
                foodHolder.mealLabel.setText(activity.getString(R.string.recipe));
            }else
                foodHolder.mealLayout.setVisibility(View.GONE);

            // Opens the screen for the entry's type, passing the entry as the serializable extra
            // "logFoodReport" along with a "creation" code; types outside 1 to 4 do nothing.
            foodHolder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = items.get(position);
                    if (selectedItem.getType() == 1) {
                        Intent intent = new Intent(activity, ViewFoodActivity.class);
                        intent.putExtra("creation", 700);
                        Bundle args = new Bundle();
                        args.putSerializable("logFoodReport", selectedItem);
                        intent.putExtras(args);
                        activity.startActivity(intent);
                    }else if (selectedItem.getType() == 2){
                        Intent intent = new Intent(activity, ViewMealActivity.class);
                        intent.putExtra("mealName", selectedItem.getName());
                        // The meal screen gets mealId under the key "mealId2", while the recipe
                        // and quick-add screens get it under "mealId".
                        intent.putExtra("creation", 700);
                        intent.putExtra("mealId2", mealId);
                        Bundle args = new Bundle();
                        args.putSerializable("logFoodReport", selectedItem);
                        intent.putExtras(args);
                        activity.startActivity(intent);
                    } else if (selectedItem.getType() == 3){
                        Intent intent = new Intent(activity, ViewRecipeActivity.class);
                        intent.putExtra("recipeName", selectedItem.getName());
                        intent.putExtra("creation", 700);
                        intent.putExtra("mealId", mealId);
                        Bundle args = new Bundle();
                        args.putSerializable("logFoodReport", selectedItem);
                        intent.putExtras(args);
                        activity.startActivity(intent);
                    } else if (selectedItem.getType()==4){
                        Intent intent = new Intent(activity, AddQuickActivity.class);
                        // Quick entries open the add screen with creation code 800 instead of 700.
                        intent.putExtra("creation", 800);
                        intent.putExtra("mealId", mealId);
                        Bundle args = new Bundle();
                        args.putSerializable("logFoodReport", selectedItem);
                        intent.putExtras(args);
                        activity.startActivity(intent);
                    }
                }
            });

        }else {
            // Any holder that is not a FoodViewHolder belongs to a loading row, whose spinner runs
            // indeterminately.
            FoodProgressHolder userViewHolder = (FoodProgressHolder) holder;
            userViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A viewType of itemType inflates an entry row; every other value inflates the loading
        // row.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == itemType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.meal_overview_item_layout, parent, false);
            viewHolder = new FoodViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new FoodProgressHolder(view);
        }
        return viewHolder;
    }


    /**
     * Inner rather than static, because it reads the adapter's activity to load the font.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder{
        private TextView foodName, calorieText, quantityText, brandText, mealLabel;
        private RelativeLayout foodLayout;
        private ImageView deleteButton, verifyIcon;
        private LinearLayout buttonLayout, mealLayout, brandLayout;

        public FoodViewHolder(@NonNull View itemView) {
            super(itemView);
            foodName = itemView.findViewById(R.id.food_name);
            calorieText = itemView.findViewById(R.id.food_cal);
            quantityText = itemView.findViewById(R.id.food_val);
            brandText = itemView.findViewById(R.id.food_brand);
            mealLabel = itemView.findViewById(R.id.meal_label);
            foodLayout = itemView.findViewById(R.id.food_layout);
            deleteButton = itemView.findViewById(R.id.delete_item);
            verifyIcon = itemView.findViewById(R.id.food_verify);
            buttonLayout = itemView.findViewById(R.id.btn_layout);
            mealLayout = itemView.findViewById(R.id.meal_layout);
            brandLayout = itemView.findViewById(R.id.brand_layout);

            Typeface boldFont = ResourcesCompat.getFont(activity, R.font.medium);
            ResourcesCompat.getFont(activity, R.font.light);

            foodName.setTypeface(boldFont);
            calorieText.setTypeface(boldFont);
            quantityText.setTypeface(boldFont);
            mealLabel.setTypeface(boldFont);
            brandText.setTypeface(boldFont);

            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static because it needs no adapter state; it holds only the spinner.
     */
    public static class FoodProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public FoodProgressHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}
