/*
 * Collects a support ticket (a category, a title and a body) and posts it to the server. The user
 * picks one of five fixed categories from a dialog list, and selectCategory records that pick in
 * selectedCatIndex and in each FoodCat's selected flag. The send button runs validateInput and
 * then calls one of two methods. showLoading opens a blocking dialog and calls sendTicket.
 * showNoInternetDialog's retry button leads back to showLoading. Every dialog is stored in the
 * shared alertDialog field, so the network callbacks dismiss whichever dialog was opened last. A
 * successful reply sets SupportActivity.needsRefresh and closes the screen.
 */
package com.syrarex.lifestyle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapter.FoodCatAdapter;

import app.database.AuthHelper;
import app.database.LocaleHelper;
import app.database.ErrorMessages;

import app.session.AppConstants;
import app.session.PreferenceStore;

import text.HtmlTextHelper;

public class NewTicketActivity extends AppCompatActivity {

    private FloatingActionButton sendButton;
    private ImageView backButton;
    private TextView ticketNameTxt, ticketName, foodCatText, ticketTimeDesc;
    private TextView alertTitle, alertDesc;
    private Button tryButton, cancelButton;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Shared by every show method and reassigned each time a dialog opens; the button handlers and
     * network callbacks dismiss whatever this holds at that moment.
     */
    private AlertDialog alertDialog;
    private Typeface boldTypeface, lightTypeface, mediumTypeface;
    private Display display;
    private int index = -1;
    private AppCompatEditText titleInput, descInput;
    private LinearLayout catLayout;
    private RecyclerView catRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private FoodCatAdapter catAdapter;
    /**
     * Filled once by loadCategories in onCreate, so selection flags persist across picker openings
     * because each new adapter gets this same list.
     */
    private List<FoodCat> foodCats = new ArrayList<>();
    /**
     * -1 means no category is chosen yet; otherwise it is a position 0–4 in foodCats, set only by
     * selectCategory.
     */
    private int selectedCatIndex = -1;



    // keeps only letters, combining marks, digits, punctuation and separators
    private String cleanText(String text) {
        // Symbols such as currency signs are dropped while spaces survive, e.g. "Cost $5" becomes
        // "Cost 5".
        return text.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}]", "");
    }

    @Override
    protected void attachBaseContext(Context context) {

        // The locale is applied first and the result is wrapped by ViewPump, so both take effect
        // before any layout of this activity is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    @SuppressLint("InflateParams")
    public void showLoading() {

        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(promptView);

        // Not cancelable, so the loading dialog can only be closed by the response or error
        // callbacks.
        dialogBuilder.setCancelable(false);

        //create alert dialog
        alertDialog = dialogBuilder.create();

        alertDialog.show();
        // The window exists only after show(), so the transparent background is set afterwards.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertTitle = promptView.findViewById(R.id.alert_title);

        alertTitle.setText(getString(R.string.sending_ticket));

        // Called after alertDialog holds the loading dialog, because both callbacks in sendTicket
        // dismiss alertDialog.
        sendTicket();
    }

    /**
     * Checks run in the order category, title, body; the first failure shows its toast and returns
     * false. The title needs at least 3 characters after cleaning and the body at least 4, e.g.
     * title "Hi!" and body "help" pass.
     */
    public boolean validateInput() {

        // This setText also fires the title watcher, e.g. "$ Hello" cleans to " Hello", the
        // watcher clears it to "", and the title check then fails.
        titleInput.setText(cleanText(titleInput.getText().toString()));

        if (selectedCatIndex != -1) {

            if (titleInput.getText().length() > 2) {

                if (descInput.getText().length() > 3) {

                    return true;

                } else {

                    Toast.makeText(NewTicketActivity.this, getString(R.string.select_txt), Toast.LENGTH_SHORT).show();

                    return false;
                }


            } else {

                Toast.makeText(NewTicketActivity.this, getString(R.string.select_title), Toast.LENGTH_SHORT).show();

                return false;

            }

        } else {

            Toast.makeText(NewTicketActivity.this, getString(R.string.select_subjetc), Toast.LENGTH_SHORT).show();

            return false;

        }

    }

    /**
     * Resets every flag so that selectCategory can then mark exactly one entry.
     */
    public void clearCatSelection() {

        for (int i = 0; i < foodCats.size(); i++) {

            foodCats.get(i).setCatSel(false);
        }
    }

    /**
     * Ids 1–5 sit at positions 0–4, so position i maps to id i+1; all start unselected and the old
     * list is replaced.
     */
    public void loadCategories() {

        foodCats = new ArrayList<>();

        FoodCat cat1 = new FoodCat(1, "Criticism and suggestion", false);
        foodCats.add(cat1);

        FoodCat cat2 = new FoodCat(2, "Bug report", false);
        foodCats.add(cat2);

        FoodCat cat3 = new FoodCat(3, "Upgrade issues", false);
        foodCats.add(cat3);

        FoodCat cat4 = new FoodCat(4, "Guidance request", false);
        foodCats.add(cat4);

        FoodCat cat5 = new FoodCat(5, "Other", false);
        foodCats.add(cat5);
    }

    /**
     * A new layout manager and adapter are built on each call because catRecycler is a fresh view
     * from the newly inflated picker dialog.
     */
    public void setupCatList() {

        layoutManager = new WrapContentLinearLayoutManager(this);

        catRecycler.setLayoutManager(layoutManager);

        catAdapter = new FoodCatAdapter(foodCats, this, 5);

        catRecycler.setAdapter(catAdapter);

    }

    /**
     * Returns false when there is no active network (null) or it is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("InflateParams")
    public void showCatPicker() {

        // Each call inflates a new picker layout, so the list view and its adapter are rebuilt
        // every time.
        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(promptView);

        dialogBuilder.setCancelable(true);

        //create alert dialog
        alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        catRecycler = promptView.findViewById(R.id.chart_recycler);

        Point size = new Point();

        display.getSize(size);

        int width = size.x;

        int height = size.y;

        // Sizes the dialog to 80% of the screen width and 50% of its height, e.g. 1080x1920 gives
        // 864x960; it is set after show() so the window exists.
        alertDialog.getWindow().setLayout((int) (width * 0.8), (int) (height * 0.5));

        // Must follow the lookup of catRecycler above, since setupCatList attaches to that view.
        setupCatList();

        if (selectedCatIndex != -1) {

            // Scrolls the earlier pick into view when reopening the picker.
            catRecycler.scrollToPosition(selectedCatIndex);
        }
    }

    @SuppressLint("InflateParams")
    public void showNoInternetDialog() {

        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(promptView);

        dialogBuilder.setCancelable(true);

        //create alert dialog
        alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The buttons are looked up in the newly inflated view, so each dialog gets its own
        // listeners.
        tryButton = promptView.findViewById(R.id.try_btn);
        cancelButton = promptView.findViewById(R.id.cancel_btn);

        alertTitle = promptView.findViewById(R.id.alert_title);
        alertDesc = promptView.findViewById(R.id.alert_desc);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // While still offline a tap does nothing and the dialog stays open.
                if (isNetworkAvailable()) {


                    // Dismissed before showLoading because showLoading replaces alertDialog; in
                    // the reverse order the new loading dialog would be closed instead.
                    alertDialog.dismiss();

                    showLoading();


                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });

    }

    /**
     * catIndex must be a valid position in foodCats (0–4). Clearing before setting leaves exactly
     * one category flagged.
     */
    public void selectCategory(int catIndex) {

        foodCatText.setText(foodCats.get(catIndex).getCatName());

        clearCatSelection();

        foodCats.get(catIndex).setCatSel(true);

        selectedCatIndex = catIndex;

        // Closes the dialog held in alertDialog, which is the picker opened by showCatPicker.
        alertDialog.dismiss();
    }

    /**
     * Posts the ticket form to AppConstants.userUrl through the app's shared Volley queue; Volley
     * delivers the outcome to one of the two listeners on the main thread.
     */
    public void sendTicket() {

        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String dataResponse) {

                Logger.tag("tagconvertstr11").log("[" + dataResponse + "]");

                String state;

                try {

                    JSONObject jsonObject = new JSONObject(dataResponse);

                    // A reply without "state", or one that is not JSON, throws JSONException and
                    // goes to the catch block.
                    state = jsonObject.getString("state");

                    alertDialog.dismiss();

                    // "-1" logs the user out, "0" shows an error, "1" is success; any other state
                    // only closes the loading dialog and leaves the form as it is.
                    if (state.equals("-1")) {

                        AuthHelper.logout(NewTicketActivity.this);

                    } else if (state.equals("0")) {

                        Toast.makeText(NewTicketActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();

                    } else if (state.equals("1")) {

                        // Set before finish so SupportActivity can see it when it regains focus.
                        SupportActivity.needsRefresh = true;

                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    alertDialog.dismiss();

                    Toast.makeText(NewTicketActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();


                }

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError nError) {

                alertDialog.dismiss();

                ErrorMessages.getErrorCode(nError, NewTicketActivity.this);

                // Its retry button resends the same form through showLoading.
                showNoInternetDialog();
            }
        };

        StringRequest formRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl, resListener, errListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so these fields are read
                // at send time, not when the request is created.
                Map<String, String> params = new HashMap<>();

                params.put("funcName", "send_user_ticket");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());


                // The subject sent is the picked FoodCat's 1-based id, which TicketAdapter reads
                // back as the subject id. Picking "Bug report" (id 2) sends "2".
                params.put("subject", "" + foodCats.get(selectedCatIndex).getCatId());

                // Sent as typed, after validateInput has cleaned it; only the body is passed
                // through HtmlTextHelper.encode.
                params.put("title", titleInput.getText().toString());

                params.put("body", HtmlTextHelper.encode(descInput.getText().toString()));

                return params;
            }
        };

        // Each attempt times out after 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        formRequest.setRetryPolicy(new DefaultRetryPolicy(

                10 * 1000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(formRequest);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ticket);

        // Forces portrait on every SDK level except API 26 (O), where the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        ticketNameTxt = findViewById(R.id.ticket_name_txt);

        ticketName = findViewById(R.id.ticket_name);

        foodCatText = findViewById(R.id.food_cat_sel);

        backButton = findViewById(R.id.back_btn);

        sendButton = findViewById(R.id.send_button);

        titleInput = findViewById(R.id.input_title);

        descInput = findViewById(R.id.input_desc);

        catLayout = findViewById(R.id.cat_layout);

        ticketTimeDesc = findViewById(R.id.ticket_time_desc);

        titleInput.setInputType(InputType.TYPE_CLASS_TEXT);

        titleInput.setMaxLines(1);

        descInput.setInputType(InputType.TYPE_CLASS_TEXT);

        // The body uses the same input type as the title but allows multiple lines.
        descInput.setSingleLine(false);

        // Kept for showCatPicker, which sizes its dialog from this display.
        display = getWindowManager().getDefaultDisplay();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lightTypeface = ResourcesCompat.getFont(this, R.font.light);

        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);

        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        ticketNameTxt.setTypeface(boldTypeface);

        ticketName.setTypeface(lightTypeface);

        ticketTimeDesc.setTypeface(lightTypeface);

        index = -1;

        selectedCatIndex = -1;

        // Must run before the picker can open, since setupCatList and selectCategory read
        // foodCats.
        loadCategories();


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent when validation fails, because validateInput has already shown
                // the reason.
                if (validateInput()) {

                    if (isNetworkAvailable()) {

                        showLoading();

                    } else {

                        showNoInternetDialog();
                    }

                }

            }
        });

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(final Editable s) {

                try {


                    // The watcher detaches itself so that its own setText does not re-enter
                    // afterTextChanged. It is re-attached on both the normal path and the catch
                    // path, so it never stays detached.
                    titleInput.removeTextChangedListener(this);


                    String temp = titleInput.getText().toString();


                    // a leading space clears the input
                    if (!temp.equals("")) {


                        if (temp.startsWith(" ")) {


                            // Typing " a" empties the whole field, so a title cannot begin with a
                            // space.
                            titleInput.setText("");

                        }
                    }


                    titleInput.addTextChangedListener(this);

                } catch (Exception e) {


                    e.printStackTrace();


                    titleInput.addTextChangedListener(this);

                }

            }
        });

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(final Editable s) {

                try {


                    descInput.removeTextChangedListener(this);


                    String temp = descInput.getText().toString();


                    if (!temp.equals("")) {


                        // Same rule as the title, e.g. pasting "  text" clears the entire body.
                        if (temp.startsWith(" ")) {


                            descInput.setText("");

                        }
                    }


                    descInput.addTextChangedListener(this);

                } catch (Exception e) {


                    e.printStackTrace();


                    descInput.addTextChangedListener(this);

                }

            }
        });

        // Tapping the category row opens the picker dialog.
        catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCatPicker();
            }
        });


    }
}
