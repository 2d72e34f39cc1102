/*
 * Hosts a three-tab exercise search screen: a search field and a voice button feed a shared static
 * query string, and the tabs hold a search list, a recent list and a personal exercise list.
 * onCreate wires the header, search field and buttons, then setupViewPager builds or restores the
 * three fragments and binds them to the ViewPager and TabLayout. Every way of submitting a query
 * (keyboard search action, start icon, clear icon, speech result) sets searchText and then calls
 * resetSearch, which jumps to the first tab and asks its fragment to refresh. A firstLaunch flag,
 * cleared 500 ms after setup, keeps onResume from refreshing the recent and personal tabs during
 * the first display.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.adapter.TabPagerAdapter;

import app.database.LocaleHelper;

import app.exercise.ui.ExerciseListFragment;
import app.exercise.ui.MyExerciseFragment;

import app.exercise.ui.RecentExerciseFragment;

public class ExerciseActivity extends AppCompatActivity {

    private ImageView backButton, micButton;
    /**
     * Public and static, so one query value is shared by every user of this class; onCreate resets
     * it to empty and every submit path writes it before calling resetSearch.
     */
    public static String searchText = "";
    private TextView exerciseNameView;
    private Typeface lightTypeface, boldTypeface;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextInputEditText searchEditText;
    private TextInputLayout searchInputLayout;
    /**
     * Index of the selected tab, kept in step by the page listener; resetSearch reads it to avoid
     * switching to a page that is already shown.
     */
    private int currentTab = 0;
    /**
     * True until 500 ms after setupViewPager runs; while true, onResume skips refreshing the
     * recent and personal tabs.
     */
    private boolean firstLaunch = true;

    private ExerciseListFragment searchFragment;
    private RecentExerciseFragment favoriteFragment;
    private MyExerciseFragment myExerciseFragment;
    /**
     * Filled from the "date" intent extra and shown in parentheses after the screen title.
     */
    private String currentDate = "";

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-adjusted context from LocaleHelper is what ViewPump wraps, so this activity's
        // resources and inflation go through both.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Returns true when the personal fragment has not been created yet or its list is empty, and
     * false only when it exists and holds items.
     */
    public boolean isMyExerciseTabReady() {
        return (myExerciseFragment != null ? myExerciseFragment.isListEmpty() : true);
    }

    /**
     * Dereferences the fragment directly, so this must only be called after setupViewPager has
     * assigned it.
     */
    public void refreshMyExerciseTab(){
        myExerciseFragment.setupAdapter();
    }

    public void hideKeyboard(){
        hideSoftKeyboard(ExerciseActivity.this);
    }

    // Hide keyboard event
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // When nothing has focus, a new View stands in so there is still a view to ask for a
        // window token.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }

    //Setup view tabs
    public void setupViewPager(Bundle savedInstanceState) {
        //Init Fragments here
        if (savedInstanceState != null) {
            // On recreation the fragments are looked up under the same tab-title keys that
            // onSaveInstanceState writes, so those key strings must match in both places.
            searchFragment = (ExerciseListFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.ex_tab1));
            favoriteFragment = (RecentExerciseFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.ex_tab2));
            myExerciseFragment = (MyExerciseFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.ex_tab3));
        } else {
            searchFragment = new ExerciseListFragment();
            favoriteFragment = new RecentExerciseFragment();
            myExerciseFragment = new MyExerciseFragment();
        }
        // Fragments are added in tab order; position 0 must be the search fragment because
        // resetSearch selects item 0 and then refreshes searchFragment.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(searchFragment, getString(R.string.ex_tab1));
        pagerAdapter.addFragment(favoriteFragment, getString(R.string.ex_tab2));
        pagerAdapter.addFragment(myExerciseFragment, getString(R.string.ex_tab3));
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and only three pages, no tab's page is dropped when swiping away from
        // it.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Only selection matters here; the new index is stored for resetSearch.
            @Override
            public void onPageSelected(int position) {
                //Sync to the viewPager position
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // currentTab is 0 at this point because onCreate sets it just before calling
        // setupViewPager.
        viewPager.setCurrentItem(currentTab);
        // Must run after setupWithViewPager, since that call creates the tabs whose views are
        // replaced here.
        setupTabViews();
        // The 500 ms delay lets the first onResume, which follows onCreate, pass without
        // refreshing the tabs; later resumes, such as returning from another screen, do refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstLaunch = false;
            }
        }, 500);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void resetSearch() {
        // Switches page only when not already on the search tab, but always refreshes the search
        // list with the current searchText.
        if (currentTab != 0) {
            currentTab = 0;
            viewPager.setCurrentItem(0);
        }
        searchFragment.refreshList();
    }

    public void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets its own inflated TextView with the medium font, white text and centred
            // gravity in place of the default tab view.
            TextView tv = (TextView) LayoutInflater.from(ExerciseActivity.this).inflate(R.layout.custom_tab2, null);
            tv.setTypeface(ResourcesCompat.getFont(ExerciseActivity.this, R.font.medium));
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            tabLayout.getTabAt(i).setCustomView(tv);
        }
    }

    // Call Google speech recognition input Activity
    public void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition is requested in English regardless of the app locale; the result comes back
        // to onActivityResult under request code 1234.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Speech recognition demo");
        try {
            // If no activity can handle the speech intent, the exception is caught and a toast is
            // shown instead.
            startActivityForResult(intent, 1234);
        } catch (Exception e) {
            Toast.makeText(ExerciseActivity.this,
                    getString(R.string.error_voice_recognition),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Voice speech recognition result handler
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in startVoiceSearch; cancelled recognitions are ignored.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = (data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            for (int i = 0; i < thingsYouSaid.size(); i++) {
                if (!thingsYouSaid.isEmpty()) {
                    // Only the first result in the list is used; it is put into the field and the
                    // search tab is refreshed with it.
                    searchText = thingsYouSaid.get(0);
                    // Set search text to textfield
                    searchEditText.setText(searchText);							// Set edittext to voice recognition value
                    // Reset search tab
                    resetSearch();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores each fragment under its tab-title key so setupViewPager can fetch the same
        // instances after recreation.
        super.onSaveInstanceState(savedInstanceState);
        //Save fragments states
        getSupportFragmentManager().putFragment(savedInstanceState, getString(R.string.ex_tab1), searchFragment);
        getSupportFragmentManager().putFragment(savedInstanceState, getString(R.string.ex_tab2), favoriteFragment);
        getSupportFragmentManager().putFragment(savedInstanceState, getString(R.string.ex_tab3), myExerciseFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);

        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        exerciseNameView = (TextView) findViewById(R.id.exercise_name_txt);
        backButton = (ImageView) findViewById(R.id.back_btn);
        micButton = (ImageView) findViewById(R.id.mic_btn);
        searchEditText = (TextInputEditText) findViewById(R.id.search_txt);
        searchInputLayout = (TextInputLayout) findViewById(R.id.input_search_layout);

        tabLayout = findViewById(R.id.tabLayout_id);
        viewPager = findViewById(R.id.tabs_viewPager_id);
        // Clears the static query so a new screen does not start with text left by an earlier
        // instance.
        searchText = "";
        firstLaunch = true;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Voice search is only started with a connection; otherwise a toast is shown.
                if (isNetworkAvailable())
                    startVoiceSearch();
                else
                    Toast.makeText(ExerciseActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        //Get Typeface
        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // If extras exist but carry no "date", this becomes null and the title ends with
            // "(null)".
            currentDate = data.getString("date");
        }

        exerciseNameView.setTypeface(boldTypeface);
        searchEditText.setTypeface(boldTypeface);
        String exerciseTitle = getString(R.string.exercise1) + " (" + currentDate + ")";
        exerciseNameView.setText(exerciseTitle);
        currentTab = 0;
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is removed before setText so the clearing below does not
                    // re-enter afterTextChanged, and it is re-added on both the normal and the
                    // exception path.
                    searchEditText.removeTextChangedListener(this);
                    String inputText = searchEditText.getText().toString();
                    // Because | binds tighter than &&, this clears any non-empty text that starts
                    // with a space or the digit 0; for example " run" or "0abc" is wiped.
                    if (!inputText.equals("") && inputText.startsWith(" ") | inputText.startsWith("0")) {
                        searchEditText.setText("");
                    }

                    // Start icon is gray for empty input and blue otherwise; the check uses the
                    // text read at the start of this call.
                    if (inputText.equals("")) {
                        searchInputLayout.setStartIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
                    } else {
                        searchInputLayout.setStartIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue1)));
                    }
                    searchEditText.addTextChangedListener(this);
                } catch (Exception p) {
                    p.printStackTrace();
                    searchEditText.addTextChangedListener(this);
                }
            }
        });

        // Search on the keyboard search action
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action is consumed; other actions return false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = searchEditText.getText().toString();
                    resetSearch();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Search with the entered text
        searchInputLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = searchEditText.getText().toString();
                // Empty input does nothing here, unlike the clear icon, which always resets.
                if (!searchText.equals("")) {
                    resetSearch();
                    hideKeyboard();
                }
            }
        });

        // Clear the search text
        searchInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the field and the static query, then refreshes the search tab with
                // an empty query.
                searchEditText.setText("");
                searchText = "";
                resetSearch();
                hideKeyboard();
            }
        });

        //Display tab data
        setupViewPager(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending requests are cancelled only when the activity is closing, not on a temporary
        // pause.
        if (isFinishing()) {
            AppController.getInstance().cancelPendingRequests();
        }
    }

    /**
     * Skipped on the first resume after creation (see firstLaunch); later resumes rebuild the
     * personal and recent tab adapters, when those fragments exist, before super.onResume runs.
     */
    @Override
    protected void onResume() {
        //Refresh the my exercise and recent tabs
        if (!firstLaunch) {
            if (myExerciseFragment != null)
                myExerciseFragment.setupAdapter();

            if (favoriteFragment != null)
                favoriteFragment.setupAdapter();
        }
        super.onResume();
    }

}
