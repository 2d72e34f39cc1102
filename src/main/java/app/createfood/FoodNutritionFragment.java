/*
 * Lets the user enter one food's energy and nutrient amounts and copies them to and from the
 * shared CreateFoodActivity.currentFood object. onCreateView must run before any other public
 * method. It binds fifteen numeric fields and their layouts, makes each a one-line signed decimal
 * input, and gives each a watcher that empties the field when its text starts with a space or a
 * minus sign. It also picks the energy hint from the stored energy unit. After that,
 * populateFields, validateInputs, saveValues and updateLabels read or write those views, using
 * parseDoubleOrZero and formatValue to turn text into numbers and back.
 */
package app.createfood;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * Nutrition entry page. Values move between its fields and the static CreateFoodActivity.currentFood:
 * populateFields fills the fields from it, and saveValues writes them back. Calorie, protein, carb
 * and fat are required; the other eleven fields are optional.
 */
public class FoodNutritionFragment extends Fragment {
    /**
     * Inflated page layout; the lookups in onCreateView search it for every view this class keeps.
     */
    private View rootView;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onCreateView, showToast and the font
     * loading all use it as their context.
     */
    private Activity activity;
    /**
     * Default display of the host window, read once in onCreateView.
     */
    private Display display;

    /**
     * Two heading texts whose wording updateLabels switches; onCreateView gives both the medium
     * font.
     */
    private TextView nutInfoText;
    private TextView addInfoText;

    /**
     * Required fields: validateInputs rejects the form while any of these four is empty, and
     * saveValues always writes all four.
     */
    private AppCompatEditText calorieInput;
    private AppCompatEditText proteinInput;
    private AppCompatEditText carbInput;
    private AppCompatEditText fatInput;

    /**
     * Optional fields: saveValues writes each one only when it holds text, and populateFields
     * fills each one only when the stored value is zero or more.
     */
    private AppCompatEditText transFatInput;
    private AppCompatEditText satFatInput;
    private AppCompatEditText polyFatInput;
    private AppCompatEditText monoFatInput;
    private AppCompatEditText fiberInput;
    private AppCompatEditText sugarInput;
    private AppCompatEditText sodiumInput;
    private AppCompatEditText cholesterolInput;
    private AppCompatEditText potassiumInput;
    private AppCompatEditText ironInput;
    private AppCompatEditText calciumInput;

    /**
     * Wrappers around the inputs; the first four are what validateInputs pulses, and calorieLayout
     * also carries the energy-unit hint set in onCreateView.
     */
    private TextInputLayout calorieLayout;
    private TextInputLayout proteinLayout;
    private TextInputLayout carbLayout;
    private TextInputLayout fatLayout;
    private TextInputLayout transFatLayout;
    private TextInputLayout satFatLayout;
    private TextInputLayout polyFatLayout;
    private TextInputLayout monoFatLayout;
    private TextInputLayout fiberLayout;
    private TextInputLayout sugarLayout;
    private TextInputLayout sodiumLayout;
    private TextInputLayout cholesterolLayout;
    private TextInputLayout potassiumLayout;
    private TextInputLayout ironLayout;
    private TextInputLayout calciumLayout;

    /**
     * Typefaces loaded from app font resources in onCreateView; the two heading texts get
     * mediumFont.
     */
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface mediumFont;

    /**
     * Drops the activity reference when the fragment leaves its host; onAttach sets it again on
     * the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Checks the four required fields in a fixed order (calorie, protein, carb, fat) and stops at
     * the first empty one, so each call reports at most one problem. It checks only for empty
     * text: "." or "-" pass here, and saveValues then stores 0 for them. It needs onCreateView to
     * have bound the views, and a live activity for the toast.
     */
    public boolean validateInputs() {
        if (calorieInput.getText().toString().equals("")) {
            final Techniques animation = Techniques.Pulse;
            // Pulses the whole wrapper layout once for 500 ms, so the user can see which field is
            // missing; repeat(0) plays the animation once with no extra cycles.
            YoYo.with(animation).duration(500).repeat(0).playOn(calorieLayout);
            showToast(getString(R.string.food_cal_error));
            return false;
        } else if (proteinInput.getText().toString().equals("")) {
            final Techniques animation = Techniques.Pulse;
            YoYo.with(animation).duration(500).repeat(0).playOn(proteinLayout);
            showToast(getString(R.string.food_prot_error));
            return false;
        } else if (carbInput.getText().toString().equals("")) {
            final Techniques animation = Techniques.Pulse;
            YoYo.with(animation).duration(500).repeat(0).playOn(carbLayout);
            showToast(getString(R.string.food_carb_error));
            return false;
        } else if (fatInput.getText().toString().equals("")) {
            final Techniques animation = Techniques.Pulse;
            YoYo.with(animation).duration(500).repeat(0).playOn(fatLayout);
            showToast(getString(R.string.food_fat_error));
            return false;
        }

        // All four required fields hold text; the optional fields are never checked.
        return true;
    }

    /**
     * Copies the form into CreateFoodActivity.currentFood, so it must follow onCreateView and
     * normally validateInputs. Required fields are always written, and text that does not parse
     * becomes 0. Calorie is divided by AppConstants.scale whatever energy unit is active, while
     * populateFields multiplies by 4.184 only for unit 2.
     */
    public void saveValues() {
        // For example, "250" becomes 250.0 and is then divided by AppConstants.scale before it is
        // stored.
        CreateFoodActivity.currentFood.setCalorie(parseDoubleOrZero(calorieInput.getText().toString()) / AppConstants.scale);
        CreateFoodActivity.currentFood.setProtein(parseDoubleOrZero(proteinInput.getText().toString()));
        CreateFoodActivity.currentFood.setCarb(parseDoubleOrZero(carbInput.getText().toString()));
        CreateFoodActivity.currentFood.setFat(parseDoubleOrZero(fatInput.getText().toString()));

        // Optional fields are written only when non-empty, so a blank field leaves the value
        // CreateFoodActivity.currentFood already held. Text such as "." is non-empty and is written as 0.
        if (!transFatInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setTransFat(parseDoubleOrZero(transFatInput.getText().toString()));
        }
        if (!satFatInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setSatFat(parseDoubleOrZero(satFatInput.getText().toString()));
        }
        if (!polyFatInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setPolyFat(parseDoubleOrZero(polyFatInput.getText().toString()));
        }
        if (!monoFatInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setMonoFat(parseDoubleOrZero(monoFatInput.getText().toString()));
        }
        if (!fiberInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setFiber(parseDoubleOrZero(fiberInput.getText().toString()));
        }
        if (!sugarInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setSugar(parseDoubleOrZero(sugarInput.getText().toString()));
        }
        if (!sodiumInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setSodium(parseDoubleOrZero(sodiumInput.getText().toString()));
        }
        if (!cholesterolInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setCholesterol(parseDoubleOrZero(cholesterolInput.getText().toString()));
        }
        if (!potassiumInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setPotassium(parseDoubleOrZero(potassiumInput.getText().toString()));
        }
        if (!ironInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setIron(parseDoubleOrZero(ironInput.getText().toString()));
        }
        if (!calciumInput.getText().toString().equals("")) {
            CreateFoodActivity.currentFood.setCalcium(parseDoubleOrZero(calciumInput.getText().toString()));
        }
    }

    /**
     * Rounds a value to one decimal place and drops a trailing ".0". For example, 12.04 gives
     * "12.0", then 12.0f, then n = 12, equal to res, so the result is "12". The value 7.26 gives
     * "7.3", then 7.3f, then n = 7, not equal, so the result is "7.3". The result comes from a
     * float, so it carries float precision and float's toString form.
     */
    public String formatValue(double val) {
        // Locale.US forces a dot as the decimal separator, so the rounded text always parses with
        // Float.parseFloat even when the device locale uses a comma.
        float res = parseFloatOrZero(String.format(Locale.US, "%.1f", val));

        // The int cast truncates toward zero: -2.5 gives -2, which does not equal res, so the text
        // keeps "-2.5".
        int n = (int) res;

        if (res == n) {
            return n + "";
        } else {
            return res + "";
        }
    }

    /**
     * Shows the stored food in the fields and needs the views from onCreateView. Each setText
     * fires that field's watcher, so a negative required value, whose text begins with "-", is
     * cleared at once and the field shows empty.
     */
    public void populateFields() {
        // With energy unit 2 the stored calorie is multiplied by 4.184 before display. For
        // example, 250 becomes about 1046.0000038, which formatValue turns into "1046".
        // onCreateView checks the same unit to choose the calorie hint.
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {
            calorieInput.setText(formatValue(CreateFoodActivity.currentFood.getCalorie() * 4.184f) + "");
        } else {
            calorieInput.setText(formatValue(CreateFoodActivity.currentFood.getCalorie()) + "");
        }

        // The three required macros use the number's default Java text with no formatValue
        // rounding, so a stored 5.0 shows as "5.0".
        proteinInput.setText(CreateFoodActivity.currentFood.getProtein() + "");
        carbInput.setText(CreateFoodActivity.currentFood.getCarb() + "");
        fatInput.setText(CreateFoodActivity.currentFood.getFat() + "");

        // A negative stored value skips the optional field and leaves whatever text it already
        // has, so zero is shown and anything below zero is not.
        if (CreateFoodActivity.currentFood.getTransFat() >= 0) {
            transFatInput.setText(CreateFoodActivity.currentFood.getTransFat() + "");
        }
        if (CreateFoodActivity.currentFood.getSatFat() >= 0) {
            satFatInput.setText(CreateFoodActivity.currentFood.getSatFat() + "");
        }
        if (CreateFoodActivity.currentFood.getPolyFat() >= 0) {
            polyFatInput.setText(CreateFoodActivity.currentFood.getPolyFat() + "");
        }
        if (CreateFoodActivity.currentFood.getMonoFat() >= 0) {
            monoFatInput.setText(CreateFoodActivity.currentFood.getMonoFat() + "");
        }
        if (CreateFoodActivity.currentFood.getFiber() >= 0) {
            fiberInput.setText(CreateFoodActivity.currentFood.getFiber() + "");
        }
        if (CreateFoodActivity.currentFood.getSugar() >= 0) {
            sugarInput.setText(CreateFoodActivity.currentFood.getSugar() + "");
        }
        if (CreateFoodActivity.currentFood.getSodium() >= 0) {
            sodiumInput.setText(CreateFoodActivity.currentFood.getSodium() + "");
        }
        if (CreateFoodActivity.currentFood.getCholesterol() >= 0) {
            cholesterolInput.setText(CreateFoodActivity.currentFood.getCholesterol() + "");
        }
        if (CreateFoodActivity.currentFood.getPotassium() >= 0) {
            potassiumInput.setText(CreateFoodActivity.currentFood.getPotassium() + "");
        }
        if (CreateFoodActivity.currentFood.getIron() >= 0) {
            ironInput.setText(CreateFoodActivity.currentFood.getIron() + "");
        }
        if (CreateFoodActivity.currentFood.getCalcium() >= 0) {
            calciumInput.setText(CreateFoodActivity.currentFood.getCalcium() + "");
        }
    }

    /**
     * Picks one of two label pairs by the static flag CreateFoodActivity.isDefaultDesc; only these two texts
     * change.
     */
    public void updateLabels() {
        if (CreateFoodActivity.isDefaultDesc) {
            nutInfoText.setText(getString(R.string.nut_info));
            addInfoText.setText(getString(R.string.add_info));
        } else {
            nutInfoText.setText(getString(R.string.nut_info1));
            addInfoText.setText(getString(R.string.add_info1));
        }
    }

    /**
     * Short toast shown through the stored activity; callers reach it from validateInputs.
     */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses decimal text and returns 0 on a NumberFormatException, so "" and "." both give 0 and
     * "3." gives 3.0. Double.parseDouble trims surrounding whitespace before parsing. A null
     * argument still throws, but every caller here passes the result of toString(), which is never
     * null.
     */
    public double parseDoubleOrZero(String val) {
        try {
            return Double.parseDouble(val);
        } catch (NumberFormatException ignored) {
        }

        return 0;
    }

    /**
     * Float version of the same parse-or-zero rule, used by formatValue to read back its own
     * Locale.US text.
     */
    public float parseFloatOrZero(String val) {
        try {
            return Float.parseFloat(val);
        } catch (NumberFormatException ignored) {
        }

        return 0;
    }

    /**
     * Keeps the context only when it is an Activity. onCreateView then reads its window and fonts
     * without a null check, so this fragment expects an Activity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Builds the page and binds every field. Each public method above needs this to have run
     * first, because the input, layout and text fields stay null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.create_food_page3, container, false);
        // Adjust-pan mode moves the window so the focused field stays above the keyboard, instead
        // of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();

        // Each lookup relies on the ids in create_food_page3; an id missing from that layout
        // leaves the field null, and the first use then throws.
        nutInfoText = rootView.findViewById(R.id.nut_info_txt);
        addInfoText = rootView.findViewById(R.id.add_info_txt);

        calorieInput = rootView.findViewById(R.id.input_calorie);
        proteinInput = rootView.findViewById(R.id.input_protein);
        carbInput = rootView.findViewById(R.id.input_carb);
        fatInput = rootView.findViewById(R.id.input_fat);

        transFatInput = rootView.findViewById(R.id.input_tfat);
        satFatInput = rootView.findViewById(R.id.input_sfat);
        polyFatInput = rootView.findViewById(R.id.input_poly);
        monoFatInput = rootView.findViewById(R.id.input_mono);
        fiberInput = rootView.findViewById(R.id.input_fiber);
        sugarInput = rootView.findViewById(R.id.input_sugar);
        sodiumInput = rootView.findViewById(R.id.input_sodium);
        cholesterolInput = rootView.findViewById(R.id.input_chol);
        potassiumInput = rootView.findViewById(R.id.input_potassium);
        ironInput = rootView.findViewById(R.id.input_iron);
        calciumInput = rootView.findViewById(R.id.input_calcium);

        // The layouts are looked up separately from their inputs because the pulse animation and
        // the hint both act on the wrapper, not on the edit text.
        calorieLayout = rootView.findViewById(R.id.input_calorie_layout);
        proteinLayout = rootView.findViewById(R.id.input_protein_layout);
        carbLayout = rootView.findViewById(R.id.input_carb_layout);
        fatLayout = rootView.findViewById(R.id.input_fat_layout);

        transFatLayout = rootView.findViewById(R.id.input_tfat_layout);
        satFatLayout = rootView.findViewById(R.id.input_sfat_layout);
        polyFatLayout = rootView.findViewById(R.id.input_poly_layout);
        monoFatLayout = rootView.findViewById(R.id.input_mono_layout);
        fiberLayout = rootView.findViewById(R.id.input_fiber_layout);
        sugarLayout = rootView.findViewById(R.id.input_sugar_layout);
        sodiumLayout = rootView.findViewById(R.id.input_sodium_layout);
        cholesterolLayout = rootView.findViewById(R.id.input_chol_layout);
        potassiumLayout = rootView.findViewById(R.id.input_potassium_layout);
        ironLayout = rootView.findViewById(R.id.input_iron_layout);
        calciumLayout = rootView.findViewById(R.id.input_calcium_layout);

        // Loads three typefaces through ResourcesCompat so that font resources also work on older
        // platform versions.
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        // Each field gets a numeric keyboard that allows a sign and a decimal point. The minus key
        // can still be typed, and the watchers below clear any text that starts with it.
        calorieInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        proteinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        carbInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        transFatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        satFatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        polyFatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        monoFatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fiberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sugarInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sodiumInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        cholesterolInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        potassiumInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ironInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        calciumInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // A one-line limit keeps each value on a single row.
        calorieInput.setMaxLines(1);
        proteinInput.setMaxLines(1);
        carbInput.setMaxLines(1);
        fatInput.setMaxLines(1);

        transFatInput.setMaxLines(1);
        satFatInput.setMaxLines(1);
        polyFatInput.setMaxLines(1);
        monoFatInput.setMaxLines(1);
        fiberInput.setMaxLines(1);
        sugarInput.setMaxLines(1);
        sodiumInput.setMaxLines(1);
        cholesterolInput.setMaxLines(1);
        potassiumInput.setMaxLines(1);
        ironInput.setMaxLines(1);
        calciumInput.setMaxLines(1);

        nutInfoText.setTypeface(mediumFont);
        addInfoText.setTypeface(mediumFont);

        // The fifteen watchers below share one pattern and act only after the text changes: if the
        // field's text starts with a space or "-", the whole field is emptied. Only the first
        // character is checked.
        calorieInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    // The watcher removes itself before calling setText, because setText would
                    // fire afterTextChanged again on this same watcher; it is added back once the
                    // change is made.
                    calorieInput.removeTextChangedListener(this);
                    String val = calorieInput.getText().toString();
                    // An empty field is left alone, so clearing the field does not start more
                    // work.
                    if (!val.equals("")) {
                        // Both checks test the old string val, so only one of them can match; for
                        // " 5" the field is emptied and the minus check then sees the same " 5"
                        // and does nothing.
                        if (val.startsWith(" ")) {
                            calorieInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            calorieInput.setText("");
                        }
                    }
                    // Adding the watcher back here keeps it active for the next edit; without it,
                    // a field would be cleaned only once.
                    calorieInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    calorieInput.addTextChangedListener(this);
                }
            }
        });

        // Same clean-up as the calorie watcher, applied to protein.
        proteinInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    proteinInput.removeTextChangedListener(this);
                    String val = proteinInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            proteinInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            proteinInput.setText("");
                        }
                    }
                    proteinInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    proteinInput.addTextChangedListener(this);
                }
            }
        });

        // Same clean-up as the calorie watcher, applied to carb.
        carbInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    carbInput.removeTextChangedListener(this);
                    String val = carbInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            carbInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            carbInput.setText("");
                        }
                    }
                    carbInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    carbInput.addTextChangedListener(this);
                }
            }
        });

        // Same clean-up as the calorie watcher, applied to fat; this is the last of the required
        // fields.
        fatInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    fatInput.removeTextChangedListener(this);
                    String val = fatInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            fatInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            fatInput.setText("");
                        }
                    }
                    fatInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fatInput.addTextChangedListener(this);
                }
            }
        });

        // From here each optional field gets the same watcher. Emptying such a field makes
        // saveValues skip it, so the value already stored for that nutrient stays as it was.
        transFatInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    transFatInput.removeTextChangedListener(this);
                    String val = transFatInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            transFatInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            transFatInput.setText("");
                        }
                    }
                    transFatInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    transFatInput.addTextChangedListener(this);
                }
            }
        });

        satFatInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    satFatInput.removeTextChangedListener(this);
                    String val = satFatInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            satFatInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            satFatInput.setText("");
                        }
                    }
                    satFatInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    satFatInput.addTextChangedListener(this);
                }
            }
        });

        polyFatInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    polyFatInput.removeTextChangedListener(this);
                    String val = polyFatInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            polyFatInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            polyFatInput.setText("");
                        }
                    }
                    polyFatInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    polyFatInput.addTextChangedListener(this);
                }
            }
        });

        monoFatInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    monoFatInput.removeTextChangedListener(this);
                    String val = monoFatInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            monoFatInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            monoFatInput.setText("");
                        }
                    }
                    monoFatInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    monoFatInput.addTextChangedListener(this);
                }
            }
        });

        fiberInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    fiberInput.removeTextChangedListener(this);
                    String val = fiberInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            fiberInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            fiberInput.setText("");
                        }
                    }
                    fiberInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fiberInput.addTextChangedListener(this);
                }
            }
        });

        sugarInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    sugarInput.removeTextChangedListener(this);
                    String val = sugarInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            sugarInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            sugarInput.setText("");
                        }
                    }
                    sugarInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sugarInput.addTextChangedListener(this);
                }
            }
        });

        sodiumInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    sodiumInput.removeTextChangedListener(this);
                    String val = sodiumInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            sodiumInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            sodiumInput.setText("");
                        }
                    }
                    sodiumInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sodiumInput.addTextChangedListener(this);
                }
            }
        });

        cholesterolInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    cholesterolInput.removeTextChangedListener(this);
                    String val = cholesterolInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            cholesterolInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            cholesterolInput.setText("");
                        }
                    }
                    cholesterolInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cholesterolInput.addTextChangedListener(this);
                }
            }
        });

        potassiumInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    potassiumInput.removeTextChangedListener(this);
                    String val = potassiumInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            potassiumInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            potassiumInput.setText("");
                        }
                    }
                    potassiumInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    potassiumInput.addTextChangedListener(this);
                }
            }
        });

        ironInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    ironInput.removeTextChangedListener(this);
                    String val = ironInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            ironInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            ironInput.setText("");
                        }
                    }
                    ironInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ironInput.addTextChangedListener(this);
                }
            }
        });

        calciumInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable e) {
                try {
                    calciumInput.removeTextChangedListener(this);
                    String val = calciumInput.getText().toString();
                    if (!val.equals("")) {
                        if (val.startsWith(" ")) {
                            calciumInput.setText("");
                        }
                        if (val.startsWith("-")) {
                            calciumInput.setText("");
                        }
                    }
                    calciumInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    calciumInput.addTextChangedListener(this);
                }
            }
        });

        // The hint follows the same energy-unit test as populateFields, so the label and the shown
        // number switch together when the unit is 2.
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {
            calorieLayout.setHint(getString(R.string.kj_name));
        } else {
            calorieLayout.setHint(getString(R.string.cal_name));
        }

        // The caller attaches this view; the fields set above keep pointing at its children until
        // the next onCreateView replaces them.
        return rootView;
    }

    /**
     * Only hands off to the base class; no field is cleared here, so the view references stay set
     * after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
