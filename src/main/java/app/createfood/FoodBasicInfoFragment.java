/*
 * Collects the first page of a new or edited food and keeps its widgets in step with the shared
 * CreateFoodActivity.currentFood. onCreateView wires the fields, loads the category list from
 * LifestyleDatabase and preselects the "none" entry, then fills the page if a food is already set.
 * The host activity calls validateInput before saveBasicInfo, which replaces currentFood with a
 * copy carrying this page's values. A barcode arrives in one of three ways: typed, from the
 * scanner through CreateFood's flags read in onResume, or from the manual dialog; all three end in
 * barcodeInput.
 */
package app.createfood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.BarcodeScannerActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FoodCatAdapter;
import app.database.LifestyleDatabase;
import app.session.PermissionUtils;

/**
 * Page 1 of CreateFoodActivity: name, brand, barcode and food category. The values move between
 * its fields and the static CreateFoodActivity.currentFood: refreshView fills the fields from it
 * (edit mode), and saveBasicInfo writes them back. Only the name is required.
 *
 * The barcode can be scanned (BarcodeScannerActivity with enterType "2", which hands the result
 * back through the statics of CreateFood) or typed in the field or in the scanner's "write
 * barcode" dialog.
 */
public class FoodBasicInfoFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the dialogs, font lookups and database all use it,
     * so those methods assume the fragment is attached.
     */
    private Activity activity;
    private View rootView;
    /**
     * Read for the screen size when the category dialog is sized.
     */
    private Display display;

    private TextView infoText, catText, selectCatText;
    private AppCompatEditText nameInput, brandInput, barcodeInput;
    private TextInputLayout nameLayout, brandLayout, barcodeLayout;
    private LinearLayout catLayout;
    private ImageView barcodeButton;

    private Typeface lightFont, boldFont, mediumFont;

    private LifestyleDatabase catRepository;

    /** Food categories; position 0 is the "none" entry with id 0 (see getFoodCats). */
    private List<FoodCat> cats = new ArrayList<>();
    /**
     * A position in cats, not a category id; saveBasicInfo turns it into the id and name it
     * stores.
     */
    private int selectedCatIndex = 0;

    /**
     * Kept so that selectCat can close the dialog after a pick made inside it.
     */
    private AlertDialog catDialog;
    private AlertDialog barcodeDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_food_page1, container, false);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens instead of being covered
        // by it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        display = activity.getWindowManager().getDefaultDisplay();

        infoText = rootView.findViewById(R.id.food_info_txt);
        nameLayout = rootView.findViewById(R.id.input_name_layout);
        nameInput = rootView.findViewById(R.id.input_name);
        brandLayout = rootView.findViewById(R.id.input_brand_layout);
        brandInput = rootView.findViewById(R.id.input_brand);
        barcodeLayout = rootView.findViewById(R.id.input_barcode_layout);
        barcodeInput = rootView.findViewById(R.id.input_barcode);
        barcodeButton = rootView.findViewById(R.id.barcode_btn);
        catText = rootView.findViewById(R.id.cat_txt);
        catLayout = rootView.findViewById(R.id.cat_layout);
        selectCatText = rootView.findViewById(R.id.select_cat);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        infoText.setTypeface(mediumFont);
        catText.setTypeface(mediumFont);
        selectCatText.setTypeface(mediumFont);
        nameInput.setTypeface(mediumFont);
        brandInput.setTypeface(mediumFont);
        barcodeInput.setTypeface(mediumFont);

        nameInput.setMaxLines(1);
        brandInput.setMaxLines(1);
        barcodeInput.setMaxLines(1);
        // Numeric keyboard only; the manual barcode dialog uses the same input type.
        barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        addLeadingSpaceFilter(nameInput);
        addLeadingSpaceFilter(brandInput);
        addLeadingSpaceFilter(barcodeInput);

        catRepository = new LifestyleDatabase(activity);
        // Loaded once per view; categories added elsewhere appear only after the view is
        // recreated.
        cats = catRepository.getFoodCats();
        // Marks the "none" entry, so a new food starts without a category; refreshView may move
        // the mark for an edited food.
        selectCat(0);

        catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatDialog();
            }
        });

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcode();
            }
        });

        // CreateFoodActivity sets currentFood in onCreate, before the pager creates this view, so
        // a food opened for editing shows at once (the activity's delayed refreshView repeats it).
        if (CreateFoodActivity.currentFood != null) {
            refreshView();
        }

        return rootView;
    }

    /**
     * Takes over a barcode scanned (or asked for) in BarcodeScannerActivity, once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before use, so the barcode is copied only once; later resumes keep
        // whatever the user has typed since.
        if (CreateFood.refreshPending) {
            CreateFood.refreshPending = false;
            barcodeInput.setText(CreateFood.barcodeQuery);
        }
        // Cleared first as well, so coming back to the screen again does not reopen the dialog.
        if (CreateFood.showBarcodeDialogPending) {
            CreateFood.showBarcodeDialogPending = false;
            showBarcodeDialog();
        }
    }

    /**
     * Fills the fields from CreateFoodActivity.currentFood (a food opened for editing).
     */
    public void refreshView() {
        // The activity may call this before the pager has created the view; in that case
        // onCreateView fills the fields itself.
        if (nameInput == null) {
            return;
        }
        nameInput.setText(CreateFoodActivity.currentFood.getName());
        brandInput.setText(CreateFoodActivity.currentFood.getBrand());
        barcodeInput.setText(CreateFoodActivity.currentFood.getBarcode());
        // The default 0 is the "none" entry, used when the food's category id is not in the list.
        // Example: a food with catId 7 listed at position 3 selects 3.
        int catIndex = 0;
        for (int ind = 0; ind < cats.size(); ind++) {
            if (cats.get(ind).getCatId() == CreateFoodActivity.currentFood.getCatId()) {
                catIndex = ind;
            }
        }
        selectCat(catIndex);
    }

    /**
     * The name is required; brand, barcode and category are optional.
     */
    public boolean validateInput() {
        // Trimmed before the check, so whitespace around the name does not count as content.
        if (nameInput.getText().toString().trim().equals("")) {
            // One 500 ms pulse on the name's layout points at the field that failed.
            YoYo.with(Techniques.Pulse)
                    .duration(500)
                    .repeat(0)
                    .playOn(nameLayout);
            showToast(getString(R.string.food_name_error));
            return false;
        }
        return true;
    }

    /**
     * Writes the page's values into CreateFoodActivity.currentFood.
     */
    public void saveBasicInfo() {
        // currentFood must already be set; the old object supplies every value this page does not
        // edit.
        MyFood food = CreateFoodActivity.currentFood;
        int catId = food.getCatId();
        String catName = food.getCatName();
        // An out-of-range index keeps the food's existing category instead of failing.
        if (selectedCatIndex >= 0 && selectedCatIndex < cats.size()) {
            catId = cats.get(selectedCatIndex).getCatId();
            catName = cats.get(selectedCatIndex).getCatName();
        }
        // MyFood has no setters for these fields, so the shared food is replaced by a copy that
        // carries this page's values. Pages 2 and 3 write into currentFood after this call. The
        // addDate is left empty: insertFood and updateMyFood stamp their own dates.
        CreateFoodActivity.currentFood = new MyFood(food.getFoodId(),
                nameInput.getText().toString().trim(),
                brandInput.getText().toString().trim(),
                barcodeInput.getText().toString().trim(),
                food.getShare(), catId, catName,
                food.getUnitId(), food.getUnitName(), food.getUnitVal(), food.getUnitType(),
                food.getCalorie(), food.getProtein(), food.getCarb(), food.getFat(),
                food.getTransFat(), food.getSatFat(), food.getPolyFat(), food.getMonoFat(),
                food.getFiber(), food.getSugar(), food.getSodium(), food.getCholesterol(),
                food.getPotassium(), food.getIron(), food.getCalcium(), "");
    }

    /**
     * Marks the category at this position (called by FoodCatAdapter in mode 1 through
     * CreateFoodActivity.setFirstPageSelection) and closes the category dialog.
     */
    public void selectCat(int index) {
        // Indexes outside the list are ignored, leaving the previous selection and the dialog as
        // they were.
        if (index < 0 || index >= cats.size()) {
            return;
        }
        // All flags are cleared first, so exactly one entry is marked as selected.
        for (int ind = 0; ind < cats.size(); ind++) {
            cats.get(ind).setCatSel(false);
        }
        cats.get(index).setCatSel(true);
        selectedCatIndex = index;
        selectCatText.setText(cats.get(index).getCatName());

        // Null until the dialog is first opened, as when onCreateView selects entry 0.
        if (catDialog != null) {
            catDialog.dismiss();
        }
    }

    public void showCatDialog() {
        View layoutTop = LayoutInflater.from(activity).inflate(R.layout.alert_cat_sel_layout, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(layoutTop);
        dialogBuilder.setCancelable(true);
        // A new dialog is built on every call and replaces the field, so selectCat closes the
        // newest one.
        catDialog = dialogBuilder.create();
        catDialog.show();
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        catDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView catRecycler = layoutTop.findViewById(R.id.chart_recycler);

        Point size = new Point();
        display.getSize(size);
        // 80% of the screen's width and 70% of its height; on a 1080 x 1920 display that is 864 x
        // 1344 pixels.
        catDialog.getWindow().setLayout((int) (size.x * 0.8), (int) (size.y * 0.7));

        catRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        // A mode 1 adapter over this fragment's own cats list, the same objects that selectCat
        // marks.
        catRecycler.setAdapter(new FoodCatAdapter(cats, activity, 1));
        // Opens the list at the current choice, which matters when it lies below the first screen.
        catRecycler.scrollToPosition(selectedCatIndex);
    }

    /**
     * Opens the scanner for this screen (enterType "2"), or asks for the camera first.
     */
    public void scanBarcode() {
        // The scanner starts only when this returns true; nothing here retries after a grant, so
        // the user taps the button again.
        if (PermissionUtils.requestCameraPermissions(activity)) {
            Intent intent = new Intent(activity, BarcodeScannerActivity.class);
            // The "2" mode is what routes the scan result into CreateFood's fields for onResume to
            // pick up.
            intent.putExtra("enterType", "2");
            startActivity(intent);
        }
    }

    /**
     * Lets the user type the barcode by hand (the scanner's "write barcode" button).
     */
    public void showBarcodeDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_barcode_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);
        barcodeDialog = builder.create();
        barcodeDialog.show();
        barcodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = view.findViewById(R.id.alert_title);
        final AppCompatEditText barcodeEdt = view.findViewById(R.id.barcode_txt);
        TextView okBtn = view.findViewById(R.id.search_btn);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);

        title.setTypeface(mediumFont);
        barcodeEdt.setTypeface(mediumFont);
        barcodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts from the current barcode, so the user edits it rather than retyping it.
        barcodeEdt.setText(barcodeInput.getText());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the trimmed text into the page field; setting it also runs that field's
                // leading-space watcher.
                barcodeInput.setText(barcodeEdt.getText().toString().trim());
                barcodeDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the page's barcode unchanged.
                barcodeDialog.dismiss();
            }
        });
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Text that starts with a space is wiped, as on the other pages.
     */
    private void addLeadingSpaceFilter(final AppCompatEditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed during its own setText, which would otherwise call
                // afterTextChanged again from inside itself.
                input.removeTextChangedListener(this);
                // Only a leading space clears the field: " ab" becomes empty, while "a b" is kept.
                if (input.getText().toString().startsWith(" ")) {
                    input.setText("");
                }
                // Added back so the next edit is checked too.
                input.addTextChangedListener(this);
            }
        });
    }
}
