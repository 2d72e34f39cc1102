/*
 * Shows a list of food rows in a RecyclerView, where a null entry in the list becomes a spinning
 * progress row instead of a food row. When the RecyclerView uses a WrapContentLinearLayoutManager,
 * a scroll listener calls the LoadMoreListener once the last visible row gets near the end. It
 * then blocks further calls until resetLoadTrigger is invoked. Each food row shows the name, the
 * scaled and rounded calories, a formatted quantity, and an optional brand and verified icon. The
 * mode value decides which activity a row tap opens and whether the row's button removes it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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

import app.session.AppConstants;
import app.database.LifestyleDatabase;
import listener.LoadMoreListener;

import com.syrarex.lifestyle.Model.MealOverviewItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.activity.ViewMealActivity;
import com.syrarex.lifestyle.activity.ViewMyFoodActivity;
import com.syrarex.lifestyle.activity.ViewRecipeActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public class MealOverviewAdapter extends RecyclerView.Adapter {

    /**
     * The constructor keeps the caller's list reference, so a removal here changes the caller's
     * list, and rows the caller appends show up after a notify call.
     */
    private List<MealOverviewItem> items;
    private Activity activity;
    /**
     * Shared by bind and both click handlers and overwritten by each of them, so it only holds the
     * item most recently bound or tapped.
     */
    private MealOverviewItem selectedItem;
    private boolean addMode;
    /**
     * Set to true after a load-more call and cleared only by resetLoadTrigger, so at most one load
     * is requested per reset.
     */
    private boolean loadTriggered;
    /**
     * mode 1 to 4 each open a different activity on tap, and mode 2 also lets the row button
     * remove the row; creationFlag and mealId are only forwarded as intent extras.
     */
    private int mode,creationFlag,mealId;
    private LifestyleDatabase store;

    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * These two ids are returned by getItemViewType and matched in onCreateViewHolder to pick the
     * layout and holder.
     */
    private final int progressViewType = 0;
    private final int foodViewType = 1;
    /**
     * How many rows before the end the load is triggered.
     */
    private int loadThreshold = 1;
    private int totalItemCount,lastVisibleItem;

    private LoadMoreListener loadMoreListener;

    /**
     * An inner class rather than a static one, because the constructor needs the adapter's
     * activity to load fonts.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder {

        private TextView foodNameText,quantityText,calorieText,brandText;
        private ImageView deleteButton,verifiedIcon;
        private LinearLayout buttonLayout,brandLayout,mealLayout;
        private RelativeLayout foodLayout;

        public FoodViewHolder(View itemView) {
            super(itemView);
            this.foodNameText = (TextView)itemView.findViewById(R.id.food_name);
            this.calorieText = (TextView)itemView.findViewById(R.id.food_cal);
            this.quantityText = (TextView)itemView.findViewById(R.id.food_val);
            this.brandText = (TextView)itemView.findViewById(R.id.food_brand);
            this.foodLayout = (RelativeLayout)itemView.findViewById(R.id.food_layout);
            this.deleteButton = (ImageView)itemView.findViewById(R.id.delete_item);
            this.verifiedIcon = (ImageView)itemView.findViewById(R.id.food_verify);
            this.buttonLayout = (LinearLayout)itemView.findViewById(R.id.btn_layout);
            this.brandLayout = (LinearLayout)itemView.findViewById(R.id.brand_layout);
            this.mealLayout = (LinearLayout)itemView.findViewById(R.id.meal_layout);

            Typeface typeface = ResourcesCompat.getFont(activity, R.font.medium);
            ResourcesCompat.getFont(activity, R.font.light);

            foodNameText.setTypeface(typeface);
            calorieText.setTypeface(typeface);
            quantityText.setTypeface(typeface);
            brandText.setTypeface(typeface);

            // The meal section of the shared row layout is hidden for every row this adapter
            // creates.
            mealLayout.setVisibility(View.GONE);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }

    }

    public MealOverviewAdapter(List<MealOverviewItem> items, Activity activity, RecyclerView mRecyclerView, boolean addMode, int mode, int creationFlag, int mealId) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = mRecyclerView;
        this.addMode = addMode;
        this.mode = mode;
        this.creationFlag = creationFlag;
        this.mealId = mealId;
        this.store = new LifestyleDatabase(activity);

        // The listener is installed only for this layout manager type; with any other manager,
        // load-more is never called.
        if(recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    // Example: 20 rows with row 19 last visible gives 20 <= 19 + 1, so loading
                    // starts; with row 18 last visible, 20 <= 19 is false and nothing happens.
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (!loadTriggered && (totalItemCount <= (lastVisibleItem + loadThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later gets
                        // no call until resetLoadTrigger runs.
                        loadTriggered = true;
                    }
                }
            });
        }
    }

    /**
     * Rounds to one decimal and drops a trailing ".0". For example, 2.04 is formatted as "2.0",
     * parsed to 2.0f and returned as "2", while 1.26 becomes "1.3".
     */
    public String formatQuantity(double val){

        //Limit 1 decimal place
        String myVal = String.format(Locale.US, "%.1f", val);
        // Parsing back turns the text into a number that can be checked for a zero fraction.
        // Locale.US keeps the decimal point a dot, so the parse does not fail on a comma.
        float actVal = parseFloatSafe(myVal);

        //If value is exactly equal to int value
        int intVal = (int)actVal;
        if(actVal == intVal){
            return "" + intVal;
        }else{
            return "" + actVal;
        }

    }

    /**
     * Rounds half up at the given scale. A negative scale throws IllegalArgumentException.
     */
    public double roundTo(double d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();

        // The BigDecimal holds the exact binary value of the double, so a value stored just under
        // .5 rounds down. 2.5 is exact and becomes 3.0.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * The owner should call this once newly loaded rows have been added. Otherwise the scroll
     * listener never asks for more.
     */
    public void resetLoadTrigger(){
        loadTriggered = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Returns 0 instead of throwing when the text is not a number.
     */
    public float parseFloatSafe(String toParse){
        float retVal;
        try{
            retVal = Float.parseFloat(toParse);
        }catch(NumberFormatException e){
            retVal = 0.00f;
        }
        return retVal;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the place of the progress spinner row.
        return items.get(position) != null ? foodViewType : progressViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof FoodViewHolder) {

            // Fills the row from the item at this position and wires both click handlers to this
            // position.
            selectedItem = items.get(position);

            FoodViewHolder foodViewHolder = (FoodViewHolder) viewHolder;

            foodViewHolder.foodNameText.setText(selectedItem.getFoodName());
            // Calories are multiplied by AppConstants.scale, rounded half up and cut to an int.
            // For example, with scale 1 and 99.5 calories the text is "100" followed by the energy
            // unit label.
            foodViewHolder.calorieText.setText(((int)roundTo((AppConstants.scale * selectedItem.getFoodCal()),0)) + " " + AppConstants.energyUnitLabel);
            foodViewHolder.quantityText.setText(formatQuantity(selectedItem.getFoodVal()) + " " + selectedItem.getFoodUnit());

            // The brand is hidden when it is empty or is the literal text "null". Both branches
            // set the text, so a recycled holder does not keep an older brand.
            if(!selectedItem.getFoodBrand().equals("") & !selectedItem.getFoodBrand().equals("null")){
                ((FoodViewHolder) viewHolder).brandLayout.setVisibility(View.VISIBLE);
                ((FoodViewHolder) viewHolder).brandText.setText(selectedItem.getFoodBrand());
            }else{
                ((FoodViewHolder) viewHolder).brandLayout.setVisibility(View.GONE);
                ((FoodViewHolder) viewHolder).brandText.setText("");
            }

            // The listener uses the position captured at bind time. notifyDataSetChanged rebinds
            // every row, so the listeners are set again with the current positions.
            foodViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedItem =  items.get(position);

                    // Only mode 2 removes the row from the list. In other modes the tap just
                    // refreshes the list.
                    if(mode == 2) {
                        items.remove(position);
                    }

                    notifyDataSetChanged();

                }
            });

            // Both branches set the icon, because holders are reused and would otherwise keep the
            // previous row's icon.
            if(selectedItem.getFoodVerify() == 1){
                foodViewHolder.verifiedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_verify));
                foodViewHolder.verifiedIcon.setVisibility(View.VISIBLE);
            }else{
                foodViewHolder.verifiedIcon.setImageResource(0);
                foodViewHolder.verifiedIcon.setVisibility(View.GONE);
            }

            // Only the icon changes with addMode. The click handler is the same in both cases.
            if(addMode){
                foodViewHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_add));
            }else{
                foodViewHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_delete));
            }

            foodViewHolder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedItem =  items.get(position);

                    // Any mode other than 1 to 4 makes a tap do nothing.
                    if(mode == 1){
                        //Foods mode
                        Intent viewFoodIntent = new Intent(activity, ViewFoodActivity.class);
                        viewFoodIntent.putExtra("foodId",selectedItem.getFoodId());
                        // The fixed enterType of 10 is passed along with the creation flag and the
                        // mealId of the meal being built.
                        viewFoodIntent.putExtra("enterType",10);
                        viewFoodIntent.putExtra("creation",creationFlag);
                        viewFoodIntent.putExtra("mealId",mealId);
                        activity.startActivity(viewFoodIntent);
                        // When creationFlag is positive, this screen is closed after the food
                        // screen opens.
                        if(creationFlag>0)activity.finish();
                    }else if(mode == 2){
                        //My items mode
                        Intent viewFoodIntent = new Intent(activity, ViewMyFoodActivity.class);
                        viewFoodIntent.putExtra("foodName",selectedItem.getFoodName());
                        viewFoodIntent.putExtra("foodCat",selectedItem.getFoodUnit());
                        viewFoodIntent.putExtra("foodId",selectedItem.getFoodId());
                        viewFoodIntent.putExtra("creation",creationFlag);
                        viewFoodIntent.putExtra("mealId",mealId);
                        activity.startActivity(viewFoodIntent);
                        if(creationFlag>0)activity.finish();
                    }else if(mode == 3){
                        //Meals mode
                        Intent viewMealIntent = new Intent(activity, ViewMealActivity.class);
                        viewMealIntent.putExtra("mealName",selectedItem.getFoodName());
                        viewMealIntent.putExtra("mealId",selectedItem.getFoodId());
                        // The tapped item's id goes in "mealId", and this adapter's own mealId is
                        // passed separately as "mealId2".
                        viewMealIntent.putExtra("mealId2",mealId);
                        viewMealIntent.putExtra("edit",1);
                        activity.startActivity(viewMealIntent);
                    }else if(mode == 4){
                        //Recipes mode
                        Intent viewRecipeIntent = new Intent(activity, ViewRecipeActivity.class);
                        viewRecipeIntent.putExtra("recipeName",selectedItem.getFoodName());
                        viewRecipeIntent.putExtra("recipeId",selectedItem.getFoodId());
                        viewRecipeIntent.putExtra("mealId",mealId);
                        viewRecipeIntent.putExtra("edit",1);
                        activity.startActivity(viewRecipeIntent);
                    }

                }
            });

        } else {
            ((ProgressViewHolder)viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than the food type gets the progress layout.
        if(viewType == foodViewType){
            View view = LayoutInflater.from(activity).inflate(R.layout.meal_overview_item_layout, viewGroup, false);
            viewHolder = new FoodViewHolder(view);
        }else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

}
