/*
 * Shows food, meal or recipe rows grouped under letter headers, with fast-scroll labels taken from
 * each row's first character. An item whose foodId is "-1" is a header showing its name, and a
 * null entry is a progress row. Deleting a row removes the record from LifestyleDatabase and from
 * the list. The removal also drops that letter's header when no other row starts with that letter,
 * then asks the hosting MyItemsActivity to refresh the matching list. Load-more works as in the
 * plain adapter: a scroll listener fires once near the end and stays blocked until
 * resetLoadTrigger is called.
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
import com.syrarex.lifestyle.activity.MyItemsActivity;
import com.syrarex.lifestyle.activity.ViewMealActivity;
import com.syrarex.lifestyle.activity.ViewMyFoodActivity;
import com.syrarex.lifestyle.activity.ViewRecipeActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.l4digital.fastscroll.FastScroller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public class MealOverviewSectionAdapter extends RecyclerView.Adapter implements FastScroller.SectionIndexer {

    /**
     * Holds header items (foodId "-1"), food items and null progress placeholders in display
     * order. The caller's list is used directly, so removals here change it.
     */
    private List<MealOverviewItem> items;
    private Activity activity;
    /**
     * Overwritten by each bind and click, so it only reflects the item last touched.
     */
    private MealOverviewItem selectedItem;
    /**
     * loadTriggered is set after each load-more call and cleared only by resetLoadTrigger.
     */
    private boolean addMode,loadTriggered;
    /**
     * mode 1 is foods, 2 is meals and 3 is recipes. It picks both the store delete call and the
     * activity opened on tap.
     */
    private int mode;
    /**
     * Used by the delete handler to remove the tapped record from the database.
     */
    private LifestyleDatabase store;

    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder matches on.
     */
    private final int sectionViewType = 2;
    private final int foodViewType = 1;
    private final int progressViewType = 0;
    /**
     * Rows before the end at which a load is requested.
     */
    private int loadThreshold = 1;
    private int totalItemCount,lastVisibleItem;

    private LoadMoreListener loadMoreListener;

    /**
     * Inner class so it can use the activity to load the bold header font.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView sectionText;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            sectionText = (TextView)itemView.findViewById(R.id.section_txt);
            Typeface typeface = ResourcesCompat.getFont(activity, R.font.bold);
            sectionText.setTypeface(typeface);
        }

    }

    /**
     * The constructor hides the row button. Binding sets its icon and listener but never makes it
     * visible again.
     */
    public class SectionFoodViewHolder extends RecyclerView.ViewHolder {

        private TextView foodNameText,quantityText,calorieText,brandText;
        private ImageView deleteButton,verifiedIcon;
        private LinearLayout buttonLayout,brandLayout,mealLayout;
        private RelativeLayout foodLayout;


        public SectionFoodViewHolder(View itemView) {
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

            // The button area stays visible and the meal area is hidden for every row in this
            // adapter.
            buttonLayout.setVisibility(View.VISIBLE);
            mealLayout.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }

    }

    public MealOverviewSectionAdapter(List<MealOverviewItem> items, Activity activity, RecyclerView mRecyclerView, boolean addMode, int mode) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = mRecyclerView;
        this.addMode = addMode;
        this.mode = mode;
        this.store = new LifestyleDatabase(activity);

        // Without this layout manager type no scroll listener is added, so load-more never fires.
        if(recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: 30 rows with row 29 last visible gives 30 <= 30, so loading starts
                    // once; further scrolling does nothing until resetLoadTrigger.
                    if (!loadTriggered && (totalItemCount <= (lastVisibleItem + loadThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even without a listener, so a later listener waits for a reset.
                        loadTriggered = true;
                    }
                }
            });
        }
    }

    /**
     * foodName must be non-empty, since charAt(0) throws otherwise. The list must hold no null
     * entries while this runs, since each item's name is read.
     */
    public void removeUnusedSection(String foodName){
        //Section item can only be deleted if no item
        //starts with the same initial
        boolean section = false;
        // title1 keeps the first character as typed, and title2 is its upper-case form, which is
        // the form header names are matched against.
        String title1 = "" + foodName.charAt(0);
        String title2 = title1.toUpperCase(Locale.US);
        int secPos = -1;
        MealOverviewItem tempItem;

        // Example: deleting "apple" gives "a" and "A". A header "A" at index 0 is recorded. If no
        // non-header row starts with "a" or "A", index 0 is removed; if one does, the loop stops
        // and the header stays.
        for(int k=0;k<items.size();k++){
            tempItem = items.get(k);
            String tempFoodName = tempItem.getFoodName();
            // Only headers starting with the upper-case letter are recorded. If several match, the
            // last one seen before any break is kept.
            if(tempFoodName.startsWith(title2) & tempItem.getFoodId().equals("-1")){
                secPos = k;
            }else if((tempFoodName.startsWith(title1) | tempFoodName.startsWith(title2)) & !tempItem.getFoodId().equals("-1")){
                section = true;
                break;
            }
        }

        // The header is removed only when one was found and no remaining item uses its letter.
        if(secPos!=-1 & !section){
            items.remove(secPos);
            notifyDataSetChanged();
        }

    }

    /**
     * Rounds to one decimal and drops a trailing ".0". For example, 3.98 is formatted as "4.0",
     * parsed and returned as "4", while 0.75 gives "0.8".
     */
    public String formatQuantity(double val){

        //Limit 1 decimal place
        String myVal = String.format(Locale.US, "%.1f", val);
        // Locale.US keeps a dot separator, so the parse back does not fall into the zero fallback.
        float actVal = parseFloatSafe(myVal);

        //If value is exactly equal to int value
        int intVal = (int)actVal;
        // A float with no fraction prints as an int. Otherwise the float's own text, such as
        // "0.8", is returned.
        if(actVal == intVal){
            return "" + intVal;
        }else{
            return "" + actVal;
        }

    }

    /**
     * Half-up rounding at the given scale. A negative scale throws IllegalArgumentException.
     */
    public double roundTo(double d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();

        // The BigDecimal carries the exact binary value of the double, so the tie-break applies to
        // that value. For example, 99.5 is exact and rounds to 100.0.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * The owner must call this after adding the loaded rows, or no further load is requested.
     */
    public void resetLoadTrigger(){
        loadTriggered = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Any text that does not parse as a number gives 0.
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
    public CharSequence getSectionText(int position) {
        //For FastScroller
        return items.get(position) != null ? String.valueOf(items.get(position).getFoodName().charAt(0)) : "";
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position) != null) {
            // The "-1" id is what marks a row as a header rather than a stored item.
            return items.get(position).getFoodId().equals("-1") ? sectionViewType : foodViewType;
        } else {
            return progressViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Headers only set their text. Food rows fill every field and wire two click handlers.
        if(viewHolder instanceof SectionHeaderViewHolder) {

            selectedItem = items.get(position);

            SectionHeaderViewHolder sectionFoodViewHolder = (SectionHeaderViewHolder) viewHolder;
            sectionFoodViewHolder.sectionText.setText(selectedItem.getFoodName());

        }else if(viewHolder instanceof SectionFoodViewHolder) {

            selectedItem = items.get(position);

            SectionFoodViewHolder foodViewHolder = (SectionFoodViewHolder) viewHolder;

            foodViewHolder.foodNameText.setText(selectedItem.getFoodName());
            // Calories times AppConstants.scale, rounded half up and cut to an int. With scale 1
            // and 120.5 calories the text is "121" followed by the unit label.
            foodViewHolder.calorieText.setText(((int)roundTo((AppConstants.scale * selectedItem.getFoodCal()),0)) + " " + AppConstants.energyUnitLabel);
            foodViewHolder.quantityText.setText(formatQuantity(selectedItem.getFoodVal()) + " " + selectedItem.getFoodUnit());

            // The brand shows only when it is neither empty nor the literal "null". Both branches
            // set the text so recycled holders start clean.
            if(!selectedItem.getFoodBrand().equals("") & !selectedItem.getFoodBrand().equals("null")){
                ((SectionFoodViewHolder) viewHolder).brandLayout.setVisibility(View.VISIBLE);
                ((SectionFoodViewHolder) viewHolder).brandText.setText(selectedItem.getFoodBrand());
            }else{
                ((SectionFoodViewHolder) viewHolder).brandLayout.setVisibility(View.GONE);
                ((SectionFoodViewHolder) viewHolder).brandText.setText("");
            }

            // The position is captured at bind time. notifyDataSetChanged rebinds all rows, which
            // refreshes the position each listener holds.
            foodViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedItem =  items.get(position);
                    String foodName = selectedItem.getFoodName();
                    // Each mode deletes from a different table and then refreshes the matching
                    // list. Any other mode does nothing. The activity must be a MyItemsActivity
                    // for the cast that follows.
                    if(mode == 1){
                        store.removeFood(selectedItem.getFoodId());
                        items.remove(position);
                        notifyDataSetChanged();
                        // Runs after the removal, so the deleted row no longer counts as a user of
                        // its letter and an empty header is dropped.
                        removeUnusedSection(foodName);
                        ((MyItemsActivity)activity).refreshFoodItems();
                    }else if(mode == 2){
                        store.removeMeal(selectedItem.getFoodId());
                        items.remove(position);
                        notifyDataSetChanged();
                        removeUnusedSection(foodName);
                        ((MyItemsActivity)activity).refreshMealItems();
                    }else if(mode == 3){
                        store.removeRecipe(selectedItem.getFoodId());
                        items.remove(position);
                        notifyDataSetChanged();
                        removeUnusedSection(foodName);
                        ((MyItemsActivity)activity).refreshRecipeItems();
                    }

                }
            });

            // Both branches set the icon, because holders are reused and would keep the previous
            // row's icon.
            if(selectedItem.getFoodVerify() == 1){
                foodViewHolder.verifiedIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_verify));
                foodViewHolder.verifiedIcon.setVisibility(View.VISIBLE);
            }else{
                foodViewHolder.verifiedIcon.setImageResource(0);
                foodViewHolder.verifiedIcon.setVisibility(View.GONE);
            }

            // Only the icon depends on addMode. The click handler does not change.
            if(addMode){
                foodViewHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_add));
            }else{
                foodViewHolder.deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_delete));
            }

            foodViewHolder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedItem =  items.get(position);

                    // Unlike the plain adapter, mode 1 here opens ViewMyFoodActivity and passes no
                    // creation flag or meal id. Modes 2 and 3 pass edit = 1, and any other mode
                    // ignores the tap.
                    if(mode == 1){
                        //My items mode
                        Intent viewFoodIntent = new Intent(activity, ViewMyFoodActivity.class);
                        viewFoodIntent.putExtra("foodName",selectedItem.getFoodName());
                        viewFoodIntent.putExtra("foodCat",selectedItem.getFoodUnit());
                        viewFoodIntent.putExtra("foodId",selectedItem.getFoodId());
                        activity.startActivity(viewFoodIntent);
                    }else if(mode == 2){
                        //My meals mode
                        Intent viewMealIntent = new Intent(activity, ViewMealActivity.class);
                        viewMealIntent.putExtra("mealName",selectedItem.getFoodName());
                        viewMealIntent.putExtra("mealId",selectedItem.getFoodId());
                        viewMealIntent.putExtra("edit",1);
                        activity.startActivity(viewMealIntent);
                    }else if(mode == 3){
                        //My recipes mode
                        Intent viewRecipeIntent = new Intent(activity, ViewRecipeActivity.class);
                        viewRecipeIntent.putExtra("recipeName",selectedItem.getFoodName());
                        viewRecipeIntent.putExtra("recipeId",selectedItem.getFoodId());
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
        // The header type gets the section layout and the food type the shared row layout.
        // Anything else gets the progress layout.
        if(viewType == sectionViewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.section_item_meal, viewGroup, false);
            viewHolder = new SectionHeaderViewHolder(view);
        }else if(viewType == foodViewType){
            View view = LayoutInflater.from(activity).inflate(R.layout.meal_overview_item_layout, viewGroup, false);
            viewHolder = new SectionFoodViewHolder(view);
        }else {
            View v = LayoutInflater.from(activity).inflate(R.layout.progress_item, viewGroup, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

}
