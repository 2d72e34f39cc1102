/*
 * Binds a list of FoodContent entries into rows showing name, quantity with unit, energy, brand
 * and a verified badge, for screens where meals and recipes are built. onBindViewHolder first
 * stores the row's entry in selectedFood, then findUnit resolves its unit, and formatQuantity and
 * roundValue turn the numbers into text. The action icon removes the entry from the shared list
 * and asks the hosting activity to refresh. Tapping the row opens ViewFoodActivity with the
 * serialized entry and a "creation" code derived from creationMode. Both the adapter and the row
 * logic depend on the creationMode integer passed in the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LifestyleDatabase;
import app.session.AppConstants;

import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateMealActivity;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/*
*
*
* This adapter is used for the meal and recipe creation activities
*
*
* */

public class FoodItemAdapter2 extends RecyclerView.Adapter<FoodItemAdapter2.FoodViewHolder> {

    /**
     * The list is kept by reference and changed in place by the action icon, so the caller that
     * passed it in sees the removals.
     */
    private List<FoodContent> foods;
    private Activity activity;
    /**
     * Scratch fields overwritten on every bind and click; findUnit reads selectedFood, so
     * selectedFood must be set before it is called.
     */
    private FoodUnit selectedUnit;
    private FoodContent selectedFood;

    private boolean addMode;
    private LifestyleDatabase dialogHelper;
    /**
     * Chooses which activity class the host is cast to on removal, whether the button area shows,
     * and which "creation" extra ViewFoodActivity receives.
     */
    private int creationMode;


    public FoodItemAdapter2(List<FoodContent> foods, Activity activity, boolean addMode, int creationMode) {
        this.foods = foods;
        this.activity = activity;
        this.addMode = addMode;
        this.creationMode = creationMode;

        dialogHelper = new LifestyleDatabase(activity);
    }

    /**
     * Scans the entry's unit list for the id stored on the entry. If nothing matches, it returns a
     * placeholder with id 0, an empty name and 0 grams, so the row shows only the quantity and 0
     * energy.
     */
    public FoodUnit findUnit(){
        FoodUnit _selectedUnit=new FoodUnit(0,"",0.0);

        for(int i=0;i<selectedFood.getFoodItem().getUnits().size();i++){
            FoodUnit unit_=selectedFood.getFoodItem().getUnits().get(i);
            if(unit_.getId()==selectedFood.getUnitId()){
                _selectedUnit=unit_;
                break;
            }
        }

        return _selectedUnit;
    }

    /**
     * Rounds to one decimal, parses that back and drops a trailing ".0". For example, 2.04 becomes
     * "2.0" and then "2", while 1.5 stays "1.5". Because parsing falls back to 0, a value that
     * cannot be parsed shows as "0".
     */
    public String formatQuantity(double value)
    {
        String textVal=String.format(Locale.US,"%.1f",value);
        float quantity=parseFloatOrZero(textVal);

        int intVal=(int)quantity;

        if(quantity==intVal) return intVal+"";
        else return quantity+"";
    }

    @Override
    public void onBindViewHolder(final FoodViewHolder holder, final int position) {

        selectedFood=foods.get(position);
        holder.nameText.setText(selectedFood.getFoodItem().getName());

        selectedUnit=findUnit();

        holder.valText.setText(formatQuantity(selectedFood.getFoodVal())+" "+selectedUnit.getName());


        // Energy is the grams per unit divided by 100, times the quantity, times the per-100 g
        // value, times AppConstants.scale, rounded half-up to a whole number. For example, 50 g, 2
        // units and 120 at a scale of 1 give 0.5 × 2 × 120 = 120.
        double calVal=roundValue(AppConstants.scale*((float)(selectedUnit.getGram()/100.0)*selectedFood.getFoodVal()*selectedFood.getFoodItem().getCal()),0);
        holder.calText.setText((int)calVal+" "+AppConstants.energyUnitLabel);

        // The brand row is hidden when the brand is empty or is the literal text "null"; both
        // checks use the non-short-circuit & operator.
        Boolean brand=(!selectedFood.getFoodItem().getBrand().equals(""))&(!selectedFood.getFoodItem().getBrand().equals("null"));
        if(brand){
            holder.brandLayout.setVisibility(View.VISIBLE);
            holder.brandText.setText(selectedFood.getFoodItem().getBrand());
        }else{
            holder.brandLayout.setVisibility(View.GONE);
            holder.brandText.setText("");
        }

        // The handler uses the position captured at bind time. notifyDataSetChanged rebinds every
        // row, so the remaining rows get new positions after a removal.
        holder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFood=foods.get(position);
                foods.remove(selectedFood);
                notifyDataSetChanged();
                // Only modes 100 and 200 notify the host, casting it to CreateMealActivity or
                // CreateRecipeActivity; in other modes the removal updates just this list.
                if(creationMode==100){
                    ((CreateMealActivity)activity).refreshMealView();
                }else if(creationMode==200){
                    ((CreateRecipeActivity)activity).refreshIngredients();
                }
            }
        });

        // The button area is visible only when creationMode is none of 300, 400, 500 or 600; every
        // one of those four values hides it.
        Boolean hideBtn=(creationMode==300)|(creationMode==400);
        Boolean showBtn=(creationMode==600)|(creationMode==500);

        if(hideBtn){
            holder.buttonLayout.setVisibility(View.GONE);
        }else{
            if(showBtn){
                holder.buttonLayout.setVisibility(View.GONE);
            }else{
                holder.buttonLayout.setVisibility(View.VISIBLE);
            }
        }

        if(addMode){
            holder.actionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable. menu_add));
        }else{
            holder.actionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable. menu_delete));
        }

        // The verified badge appears only when getVerify() is exactly 1; otherwise its image is
        // cleared and it is hidden.
        if(selectedFood.getFoodItem().getVerify()==1){
            holder.verifyIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_verify));
            holder.verifyIcon.setVisibility(View.VISIBLE);
        }else{
            holder.verifyIcon.setImageResource(0);
            holder.verifyIcon.setVisibility(View.GONE);
        }

        holder.foodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedFood=foods.get(position);

                // The tapped index is stored in the global AppConstants.selectedIndex before the
                // new activity starts.
                AppConstants.selectedIndex=position;

                Intent viewFoodItemIntent=new Intent(activity, ViewFoodActivity.class);
                // The creation code maps 100→300, 200→400, 500→500 and 600→600. Any other mode
                // sends no "creation" extra at all.
                if(creationMode==100){
                    viewFoodItemIntent.putExtra("creation",300);
                }else{
                    if(creationMode==500){
                        viewFoodItemIntent.putExtra("creation",500);
                    }else{
                        if(creationMode==200){
                            viewFoodItemIntent.putExtra("creation",400);
                        }else if(creationMode==600){
                            viewFoodItemIntent.putExtra("creation",600);
                        }
                    }
                }

                Bundle bundle = new Bundle();
                // The entry is passed as a Serializable under the key "foodContent", so the
                // receiving activity works on a deserialized copy rather than on this list's
                // object.
                bundle.putSerializable("foodContent", selectedFood);
                viewFoodItemIntent.putExtras(bundle);

                activity.startActivity(viewFoodItemIntent);


            }
        });

    }

    @Override
    public FoodViewHolder onCreateViewHolder(ViewGroup v, int i) {
        View view= LayoutInflater.from(v.getContext()).inflate(R.layout.meal_overview_item_layout,v,false);
        return new FoodViewHolder(view);
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double and rounds half-up, so 119.5
     * becomes 120. A negative places argument throws IllegalArgumentException.
     */
    public double roundValue(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns 0 instead of throwing when the text is not a number.
     */
    public float parseFloatOrZero(String text) {
        try { return Float.parseFloat(text); }
        catch (NumberFormatException e) { return 0; }
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    public class FoodViewHolder extends RecyclerView.ViewHolder
    {

        private TextView nameText;
        private TextView calText;
        private TextView valText;
        private TextView brandText;
        private RelativeLayout foodLayout;
        private ImageView actionIcon;
        private ImageView verifyIcon;
        private LinearLayout buttonLayout;
        private LinearLayout mealLayout;
        private LinearLayout brandLayout;

        public FoodViewHolder(View itemView)
        {
            super(itemView);
            nameText=itemView.findViewById(R.id.food_name);
            calText=itemView.findViewById(R.id.food_cal);
            valText=itemView.findViewById(R.id.food_val);
            brandText=itemView.findViewById(R.id.food_brand);
            foodLayout=itemView.findViewById(R.id.food_layout);

            actionIcon=itemView.findViewById(R.id.delete_item);
            verifyIcon=itemView.findViewById(R.id.food_verify);

            buttonLayout=itemView.findViewById(R.id.btn_layout);
            brandLayout=itemView.findViewById(R.id.brand_layout);
            mealLayout=itemView.findViewById(R.id.meal_layout);



            // Fonts are loaded from the outer activity on every view holder creation. mealLayout
            // is hidden for every row, whatever the mode.
            Typeface medium = ResourcesCompat.getFont(activity, R.font.medium);
            Typeface light = ResourcesCompat.getFont(activity, R.font.light);

            nameText.setTypeface(medium);
            calText.setTypeface(medium);
            valText.setTypeface(medium);
            brandText.setTypeface(medium);

            mealLayout.setVisibility(View.GONE);

        }
    }
}
