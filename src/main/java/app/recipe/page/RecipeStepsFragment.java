package app.recipe.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;

/**
 * Second page of recipe creation: the preparation steps, kept in the instruction field of the
 * shared CreateRecipeActivity.recipe. ViewRecipeActivity shows that field as HTML, so the typed
 * text is stored HTML-escaped with its line breaks as &lt;br&gt;, and read back the same way.
 * The steps are optional.
 */
public class RecipeStepsFragment extends Fragment {

    private Activity activity;
    private View rootView;

    private TextView instructionTitle, instructionDesc;
    private AppCompatEditText instructionInput;

    private Typeface lightFont, mediumFont;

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
        rootView = inflater.inflate(R.layout.create_recipe_page2, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        instructionTitle = rootView.findViewById(R.id.instruction_title);
        instructionDesc = rootView.findViewById(R.id.instruction_desc);
        instructionInput = rootView.findViewById(R.id.input_instruction);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        instructionTitle.setTypeface(mediumFont);
        instructionDesc.setTypeface(lightFont);
        instructionInput.setTypeface(mediumFont);

        // CreateRecipeActivity sets recipe in onCreate, before the pager creates this view, so a
        // recipe opened for editing shows its steps at once.
        if (CreateRecipeActivity.recipe != null) {
            loadRecipeInfo();
        }

        return rootView;
    }

    /**
     * Writes the steps into CreateRecipeActivity.recipe (called when the recipe is saved).
     */
    public void saveRecipe() {
        if (instructionInput == null) {
            return;
        }
        String text = instructionInput.getText().toString().trim();
        // Each line is escaped on its own (escapeHtml would turn the line break itself into
        // "&#10;", which HTML shows as a space), then the lines are joined with <br>.
        String[] lines = text.split("\n", -1);
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                html.append("<br>");
            }
            html.append(Html.escapeHtml(lines[i]));
        }
        CreateRecipeActivity.recipe.setInstruction(html.toString());
    }

    /**
     * Fills the field from CreateRecipeActivity.recipe (a recipe opened for editing).
     */
    public void loadRecipeInfo() {
        if (instructionInput == null) {
            return;
        }
        String instruction = CreateRecipeActivity.recipe.getInstruction();
        if (instruction == null || instruction.equals("")) {
            instructionInput.setText("");
        } else {
            instructionInput.setText(HtmlCompat.fromHtml(instruction, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim());
        }
    }
}
