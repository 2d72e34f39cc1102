/*
 * A page in the food-creation flow where the user describes one serving: either a standard unit
 * picked from a list loaded from the local database, or a custom serving name, plus how many grams
 * or millilitres that serving equals. onCreateView binds the views, loads the units, selects list
 * position 13 as the default, and wires text watchers and radio listeners that keep
 * grams/millilitres and standard/custom each exclusive by hand. restoreUnitFromFood copies the
 * static CreateFoodActivity.currentFood into the widgets and saveUnitToFood copies them back.
 * validateInput checks the required fields, sets CreateFoodActivity.isDefaultDesc and asks the
 * host to refresh its third page. The host must attach first, because onCreateView uses the stored
 * activity at once.
 */
package app.createfood;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FoodCatAdapter;
import app.database.LifestyleDatabase;

public class FoodServingFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. It is used for fonts, the database, dialogs and
     * toasts, and validateInput casts it to CreateFoodActivity, so the host must be that activity.
     */
    private Activity activity;
    private TextView servingTxt, selectServingTxt, contentTxt, foodServingTxt; // text views
    private LinearLayout standardLayout, gramLayout, miliLayout, contentLayout; //  layouts
    private AppCompatEditText gramInput,miliInput, servingInput; // text inputs
    private RadioButton gramRadio,miliRadio, standardRadio, customRadio; //  radio buttons
    private TextView gramLabel, miliLabel; // text views
    private TextInputLayout servingLayout; // serving layout

    // font object
    private Typeface lightFont,boldFont, mediumFont;

    // database object
    private LifestyleDatabase catRepository;

    // category list
    private List<FoodCat> cats = new ArrayList<>();
    /**
     * A position in cats, with -1 meaning none has been chosen yet. selectCat and
     * selectCatIndexById set it, and saveUnitToFood and selectCat index cats with it directly, so
     * it must be a valid position by the time those run.
     */
    private int selectedCatIndex=-1;

    // view objects
    private RecyclerView catRecycler;
    private RecyclerView.LayoutManager catLayoutManager;
    /**
     * Rebuilt each time the picker dialog opens. It is handed the same cats list, so the selection
     * flags set by selectCat are what it shows.
     */
    private FoodCatAdapter catAdapter;
    private View rootView;

    // unit dialog
    private AlertDialog unitDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Used only to size the picker dialog relative to the screen.
     */
    private Display display;

    /*
     *
     * create fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        rootView = inflater.inflate(R.layout.create_food_page2, container, false);

        // resize window when keyboard shows
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // display object
        display = activity.getWindowManager().getDefaultDisplay();

        // add view objects
        servingTxt = rootView.findViewById(R.id.serving_txt);
        selectServingTxt = rootView.findViewById(R.id.select_serving);
        standardLayout = rootView.findViewById(R.id.standard_serving_layout);

        contentTxt = rootView.findViewById(R.id.content_txt);

        foodServingTxt = rootView.findViewById(R.id.food_serving);

        gramInput = rootView.findViewById(R.id.input_gram);
        miliInput = rootView.findViewById(R.id.input_mili);
        servingInput = rootView.findViewById(R.id.input_serving);

        //radio butons
        gramRadio = rootView.findViewById(R.id.rd1);
        miliRadio = rootView.findViewById(R.id.rd2);
        standardRadio = rootView.findViewById(R.id.rd3);
        customRadio = rootView.findViewById(R.id.rd4);

        // labels
        gramLabel = rootView.findViewById(R.id.gram_txt);
        miliLabel = rootView.findViewById(R.id.mili_txt);

        // layouts
        gramLayout = rootView.findViewById(R.id.gram_layout);
        miliLayout = rootView.findViewById(R.id.mili_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);
        servingLayout = rootView.findViewById(R.id.input_serving_layout);

        //font object
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);


        // for loading Font Face
        servingTxt.setTypeface(mediumFont);
        contentTxt.setTypeface(mediumFont);
        selectServingTxt.setTypeface(mediumFont);

        // database object
        catRepository = new LifestyleDatabase(activity);

        // load food cats
        loadCats();

        // select default cat
        selectCat(13);

        // show cat list
        standardLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the standard-serving row opens the unit picker. Standard mode enables this
            // row and custom mode disables and dims it.
            @Override
            public void onClick(View v) {
                showCatDialog();
            }
        });

        // for gram input
        gramInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The keyboard allows digits, a decimal point and a sign, so a value like "-2.5" can be
        // typed; parseAmount later turns it into -2.5.
        gramInput.setMaxLines(1);

        // The millilitre field uses the same numeric rules as the gram field.
        miliInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        miliInput.setMaxLines(1);

        // add watcher to gram input

        gramInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // The field is cleared only when its text is non-empty and starts with a space, so
                // " 5" becomes "" while "5 " is kept.
                try {
                    // remove the listener first so it isn't called again
                    gramInput.removeTextChangedListener(this);

                    String value=gramInput.getText().toString();
                    if(!value.equals("")) {
                        if(value.startsWith(" ")){
                            gramInput.setText("");
                        }
                    }
                    // Re-attaching here restores watching for the next edit. The catch block does
                    // the same, so an exception never leaves the field without its watcher.
                    gramInput.addTextChangedListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    gramInput.addTextChangedListener(this);
                }

            }
        });

        // add watcher to mili input

        miliInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same leading-space rule as the gram watcher, applied to the millilitre field.
                try {
                    // remove the listener first so it isn't called again
                    miliInput.removeTextChangedListener(this);

                    String value=miliInput.getText().toString();
                    if(!value.equals("")) {
                        if(value.startsWith(" ")){
                            miliInput.setText("");
                        }
                    }
                    miliInput.addTextChangedListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    miliInput.addTextChangedListener(this);
                }

            }
        });

        // add watcher to serving input
        servingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Besides the leading-space rule, every change of the serving name relabels both
                // unit radios through updateCustomLabel. Even programmatic clears such as
                // servingInput.setText("") therefore rewrite the labels to "1 ? =".
                try {
                    // remove the listener first so it isn't called again
                    servingInput.removeTextChangedListener(this);

                    String value=servingInput.getText().toString();
                    if(!value.equals("")) {
                        if(value.startsWith(" ")){
                            servingInput.setText("");
                        }
                    }
                    servingInput.addTextChangedListener(this);

                    // update label
                    updateCustomLabel();

                } catch (Exception e) {
                    e.printStackTrace();
                    servingInput.addTextChangedListener(this);
                }

            }
        });
        
        // Applies the initial look for whatever radios are already checked, including gram, which
        // selectCat(13) just checked. This runs before the radio listeners are attached, so only
        // this method's direct effects happen here.
        refreshUnitSelection();

        // add change event listener
        gramRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener reads the radio's own state, so it acts only when this radio
                // becomes checked. Unchecking the millilitre radio fires that radio's listener,
                // which does nothing because it is now unchecked.
                if(gramRadio.isChecked()){
                    miliRadio.setChecked(false);
                    miliInput.setEnabled(false);
                    gramInput.setEnabled(true);
                    // Only the active unit keeps a value. saveUnitToFood also reads only the
                    // checked unit's field.
                    miliInput.setText("");

                    //set mili text color
                    miliRadio.setTextColor(getResources().getColor(R.color.gray));
                    miliLabel.setTextColor(getResources().getColor(R.color.gray));

                    //set gram text color
                    gramRadio.setTextColor(getResources().getColor(R.color.black));
                    gramLabel.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // add change event listener
        miliRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Mirror of the gram listener: when millilitres become active, the gram field is
                // disabled and emptied and the colours swap.
                if(miliRadio.isChecked()){
                    gramRadio.setChecked(false);
                    gramInput.setEnabled(false);
                    miliInput.setEnabled(true);
                    gramInput.setText("");

                    //set gram text color
                    gramRadio.setTextColor(getResources().getColor(R.color.gray));
                    gramLabel.setTextColor(getResources().getColor(R.color.gray));

                    //set mili text color
                    miliRadio.setTextColor(getResources().getColor(R.color.black));
                    miliLabel.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // add change event listener
        standardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The order here matters. Clearing servingInput fires its watcher, which writes "1
                // ? =" labels and shows contentLayout, and selectCat afterwards overwrites both
                // from the current unit. selectCat also re-checks grams and resets the amounts, so
                // switching back to standard discards typed values.
                if(standardRadio.isChecked()){

                    // uncheck serving option
                    customRadio.setChecked(false);
                    // disable
                    servingInput.setEnabled(false);
                    standardLayout.setEnabled(true);
                    // clear text
                    servingInput.setText("");
                    // active layout
                    standardLayout.setAlpha(1f);

                    //set  radio text color
                    customRadio.setTextColor(getResources().getColor(R.color.gray));
                    standardRadio.setTextColor(getResources().getColor(R.color.black));

                    // dim serving layout
                    servingLayout.setAlpha(0.5f);

                    // select cat
                    selectCat(selectedCatIndex);
                }
            }
        });

        // add change event listener
        customRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Custom mode keeps the current gram/millilitre amounts. It only enables the name
                // field, dims the standard row, and relabels the radios from the typed name.
                if(customRadio.isChecked()){

                    // uncheck serving option
                    standardRadio.setChecked(false);
                    // disable
                    servingInput.setEnabled(true);
                    standardLayout.setEnabled(false);

                    // dim layout
                    standardLayout.setAlpha(.5f);

                    //set radio text color
                    standardRadio.setTextColor(getResources().getColor(R.color.gray));
                    customRadio.setTextColor(getResources().getColor(R.color.black));

                    // active serving layout
                    servingLayout.setAlpha(1f);

                    // update custom label
                    updateCustomLabel();
                }
            }
        });



        return rootView;
    }


    /*
     *
     * keep reference to host activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored. onCreateView dereferences activity immediately, so
        // the fragment must be hosted by an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    /**
     * Saves nothing beyond the default fragment state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     *
     * release activity reference
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // After this, any method that uses activity, such as showToast, showCatDialog or
        // validateInput, must not run.
        this.activity = null;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /*
     *
     * refresh unit select
     */
    public void refreshUnitSelection(){

        // Repeats the four radio listeners' effects from the current checked states. Grams take
        // priority over millilitres when both are checked, and standard takes priority over
        // custom, because of the else-if chains.
        if(gramRadio.isChecked()){
            miliRadio.setChecked(false);
            miliInput.setEnabled(false);
            gramInput.setEnabled(true);
            miliInput.setText("");

            //set mili text color
            miliRadio.setTextColor(getResources().getColor(R.color.gray));
            miliLabel.setTextColor(getResources().getColor(R.color.gray));

            //set gram text color
            gramRadio.setTextColor(getResources().getColor(R.color.black));
            gramLabel.setTextColor(getResources().getColor(R.color.black));
        }
        else if(miliRadio.isChecked()){
            gramRadio.setChecked(false);
            gramInput.setEnabled(false);
            miliInput.setEnabled(true);
            gramInput.setText("");

            //set gram text color
            gramRadio.setTextColor(getResources().getColor(R.color.gray));
            gramLabel.setTextColor(getResources().getColor(R.color.gray));

            //set mili text color
            miliRadio.setTextColor(getResources().getColor(R.color.black));
            miliLabel.setTextColor(getResources().getColor(R.color.black));
        }

        // As in the standard listener, the serving name is cleared before selectCat runs, so the
        // unit's labels win over the "1 ? =" the watcher writes. selectedCatIndex must be a valid
        // position here.
        if(standardRadio.isChecked()){

            // uncheck serving option
            customRadio.setChecked(false);
            // disable
            servingInput.setEnabled(false);
            standardLayout.setEnabled(true);
            // clear text
            servingInput.setText("");
            // active layout
            standardLayout.setAlpha(1f);

            //set  radio text color
            customRadio.setTextColor(getResources().getColor(R.color.gray));
            standardRadio.setTextColor(getResources().getColor(R.color.black));

            // dim serving layout
            servingLayout.setAlpha(0.5f);

            // select cat
            selectCat(selectedCatIndex);
        }
        else if(customRadio.isChecked()){

            // uncheck serving option
            standardRadio.setChecked(false);
            // enable
            servingInput.setEnabled(true);
            // The standard row is disabled and dimmed so the picker can't be opened while a custom
            // name is in use.
            standardLayout.setEnabled(false);

            // dim layout
            standardLayout.setAlpha(0.5f);

            //set  radio text color
            standardRadio.setTextColor(getResources().getColor(R.color.gray));
            customRadio.setTextColor(getResources().getColor(R.color.black));

            // active serving layout
            servingLayout.setAlpha(1f);

            // update custom label
            updateCustomLabel();
        }
    }


    /*
     *
     *validate input
     */
    public boolean validateInput(){

        // for standard serving
        if(standardRadio.isChecked()){

            // check unit list
            if(gramRadio.isChecked()&gramInput.getText().toString().equals("")){

                // The single & evaluates both operands, but the result is the same as with &&. An
                // empty field for the checked unit pulses that unit's row once for 500 ms, shows a
                // toast and fails.
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(gramLayout);

                showToast(getString(R.string.food_serving_error));
                return false;
            }

            // check unit list
            if(miliRadio.isChecked()&miliInput.getText().toString().equals("")){

                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(miliLayout);

                showToast(getString(R.string.food_serving_error));
                return false;
            }
        }
        // for custom
        if(customRadio.isChecked()){

            // check empty
            if(servingInput.getText().toString().equals("")){
                // In custom mode the serving name is checked first. For example, an empty name
                // together with an empty gram value reports only the name error, because the
                // method returns at the first failure.
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(servingLayout);
                showToast(getString(R.string.food_serving_error1));
                return false;
            }

            // check gram unit
            if(gramRadio.isChecked()&gramInput.getText().toString().equals("")){

                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(gramLayout);

                showToast(getString(R.string.food_serving_error));
                return false;
            }

            // check mili unit
            if(miliRadio.isChecked() & miliInput.getText().toString().equals("")){

                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(miliLayout);

                showToast(getString(R.string.food_serving_error));
                return false;
            }
        }

        // check weight unit
        if(gramRadio.isChecked()){
            // The static flag is true for grams and false for millilitres. If neither unit is
            // checked it keeps its earlier value. Validation does not save the unit;
            // saveUnitToFood does that separately.
            CreateFoodActivity.isDefaultDesc =true;
        }
        else if(miliRadio.isChecked()){
            CreateFoodActivity.isDefaultDesc =false;
        }

        // update info
        ((CreateFoodActivity)activity).refreshThirdPage();

        // Reached only when every check passed and the host page was refreshed.
        return true;
    }

    /*
     *
     *show popup
     */
    public void showToast(String message){
        // Short toast shown through the host activity, so it needs the fragment attached.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /*
     * take string and parse as double
     */
    public double parseAmount(String amount){
        // Returns 0 when the text doesn't parse, for example "", "-" or "1.2.3", and returns the
        // number otherwise, for example "12.5" gives 12.5. saveUnitToFood therefore stores 0
        // instead of failing.
        double value=0;
        try{
            value=Double.parseDouble(amount);
        }
        catch (NumberFormatException e){

        }
        return value;
    }


    /*
     * get custom label
     */
    public void updateCustomLabel(){

        // set input info
        String servingName=servingInput.getText().toString();
        // An empty name gives "1 ? =" and "cup" gives "1 cup =". Both unit radios get the same
        // label, and the content section is always made visible.
        String info="";
        if(servingName.equals("")){
            info="1 ? =";
        }
        else{
            info="1 "+servingName+" =";
        }

        gramRadio.setText(info);
        miliRadio.setText(info);
        // layout visible
        contentLayout.setVisibility(View.VISIBLE);

    }


    /*
     *
     * set selected serving cat
     */
    public void selectCat(int index){

        // show cat name and clear prev selection
        selectServingTxt.setText(cats.get(index).getCatName());
        // index must be a valid position in cats, including the default 13 chosen in onCreateView,
        // which needs at least 14 units. All flags are cleared before one is set, so exactly one
        // unit in the shared list is marked selected.
        clearCatSelection();

        // mark cat select
        cats.get(index).setCatSel(true);
        // save cat index
        selectedCatIndex=index;

        // change contnent
        String servingName=cats.get(index).getCatName();
        String info="1 "+servingName+" =";
        gramRadio.setText(info);
        miliRadio.setText(info);

        // change selection
        if(cats.get(index).getCatId()==1){
            contentLayout.setVisibility(View.GONE);
            gramRadio.setChecked(true);
            miliRadio.setChecked(false);
            gramInput.setText("1");
            miliInput.setText("");
        }
        else{
            contentLayout.setVisibility(View.VISIBLE);
            gramRadio.setChecked(true);
            miliRadio.setChecked(false);
            gramInput.setText("");
            miliInput.setText("");

        }

        // dismiss dialog
        if(unitDialog!=null){
            unitDialog.dismiss();
        }
    }


    /*
     *
     * show category dialog
     */
    public void showCatDialog(){

        // declare object
        View layoutTop = LayoutInflater.from(activity).inflate(R.layout.alert_cat_sel_layout, null);

        // dialog builder
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(layoutTop);
        dialogBuilder.setCancelable(true);
        unitDialog = dialogBuilder.create();
        // The dialog is shown before its window background and size are set, because changes to
        // the window layout made before show() can be overridden when it is shown.
        unitDialog.show();
        unitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // init cat recycler
        catRecycler = layoutTop.findViewById(R.id.chart_recycler);

        // invoke dialog size
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The dialog is sized to 80% of the display width and 70% of its height. For example, a
        // 1080×1920 display gives 864×1344.
        unitDialog.getWindow().setLayout((int) (width * 0.8), (int) (height * 0.7));

        // setup list
        setupCatList();

        // select cat index
        if(selectedCatIndex!=-1){
            // Scrolls to the current unit so it is visible when the list opens.
            catRecycler.scrollToPosition(selectedCatIndex);
        }


    }


    /*
     *
     * selecet unit cat
     */
    public void selectCatIndexById(int catId){

        // A linear scan. If no unit has the id, selectedCatIndex is left unchanged. If several
        // share it, the last match wins.
        for(int ind=0;ind<cats.size();ind++){
            if(cats.get(ind).getCatId()==catId){
                selectedCatIndex=ind;
            }
        }
    }


    /*
     *
     * load unit info from food
     */
    public void restoreUnitFromFood(){
        // for serving
        if(CreateFoodActivity.currentFood.getUnitId()>0){

            // set cat
            selectCatIndexById(CreateFoodActivity.currentFood.getUnitId());
            // select cat
            selectCat(selectedCatIndex);
            // select serving
            standardRadio.setChecked(true);
            // A unit id above 0 means a standard unit, while 0 or less means a custom name.
            // selectCat and the standard radio's listener both reset the gram/millilitre fields,
            // so the stored amount is applied only after the serving choice.
            customRadio.setChecked(false);

        }else {

            // check serving name
            servingInput.setText(CreateFoodActivity.currentFood.getUnitName());

            // select serving
            standardRadio.setChecked(false);
            // Setting the name first fires the serving watcher, which labels the radios. Checking
            // custom then enables the field without clearing it.
            customRadio.setChecked(true);
        }

        // determin unite type
        if(CreateFoodActivity.currentFood.getUnitType()==2){
            // radio button
            gramRadio.setChecked(false);
            // Type 2 restores millilitres and any other type restores grams. The value is written
            // from a double, so 250 appears as "250.0". Checking this radio fires its listener,
            // which clears the gram field.
            miliRadio.setChecked(true);
            // value
            miliInput.setText(""+CreateFoodActivity.currentFood.getUnitVal());

        }else {
            // radio button
            gramRadio.setChecked(true);
            miliRadio.setChecked(false);
            // value
            gramInput.setText(""+CreateFoodActivity.currentFood.getUnitVal());
        }
    }

    /*
     *
     * setup category list
     */
    public void setupCatList() {
        // A fresh layout manager and adapter are attached to each newly inflated dialog recycler,
        // all sharing the fragment's cats list.
        catLayoutManager = new WrapContentLinearLayoutManager(activity);
        catRecycler.setLayoutManager(catLayoutManager);
        catAdapter = new FoodCatAdapter(cats, activity, 2);
        catRecycler.setAdapter(catAdapter);
    }


    /*
     *
     * get cats
     */
    public void loadCats() {
        // cats ends up as whatever getFoodUnits returns. selectedCatIndex is not reset, so it
        // keeps referring to a position in the new list.
        cats = new ArrayList<>();
        cats = catRepository.getFoodUnits();
    }


    /*
     *
     *clear cat
     */
    public void clearCatSelection() {

        // Runs over every unit, so no earlier selection flag survives before selectCat marks the
        // new one.
        for (int ind = 0; ind < cats.size(); ind++) {
            cats.get(ind).setCatSel(false);
        }

    }

    /*
     *
     * save food info   id, name, type, val
     */
    public void saveUnitToFood(){
        // serving
        if(standardRadio.isChecked()){
            // Standard mode stores the selected unit's id and name. Custom mode stores id 0 with
            // the typed name, and restoreUnitFromFood reads that 0 back as custom.
            CreateFoodActivity.currentFood.setUnitId(cats.get(selectedCatIndex).getCatId());
            CreateFoodActivity.currentFood.setUnitName(cats.get(selectedCatIndex).getCatName());
        }
        else if(customRadio.isChecked()){
            CreateFoodActivity.currentFood.setUnitId(0);
            CreateFoodActivity.currentFood.setUnitName(servingInput.getText().toString());
        }

        // weight
        if(gramRadio.isChecked()){

            // Grams are stored as type 1 and millilitres as type 2, matching restoreUnitFromFood.
            // The amount goes through parseAmount, so an empty field saves 0.
            CreateFoodActivity.currentFood.setUnitVal(parseAmount(gramInput.getText().toString()));
            CreateFoodActivity.currentFood.setUnitType(1);
        }
        else if(miliRadio.isChecked()){
            CreateFoodActivity.currentFood.setUnitVal(parseAmount(miliInput.getText().toString()));
            CreateFoodActivity.currentFood.setUnitType(2);
        }
    }




}
