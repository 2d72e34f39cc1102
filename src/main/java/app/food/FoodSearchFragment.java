/*
 * Shows a food picker that starts as a grid of twenty fixed categories and switches to a paged
 * list of foods fetched from the server. Choosing a category, or pressing a retry button, builds a
 * fresh list and adapter, starting with onCategorySelected and reloadFoods. loadFoodPage checks
 * connectivity, and loadFoodList posts the query with the current page number and appends the
 * parsed foods. Paging shares state across these methods: foodList, pageNum, the static
 * canLoadMore flag, and a null entry appended as a loading footer. Each later-page response or
 * failure removes that footer before new rows are added. The search text and barcode are read from
 * static fields of FoodActivity when each request is sent.
 */
package app.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.FoodItemShow;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.classes.WrapContentGridLayoutManager;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import app.adapter.FoodCatAdapter2;
import app.adapter.FoodItemAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase;
import app.database.PremiumPrompt;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

import listener.LoadMoreListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment relies on the Activity stored in onAttach for the window, fonts, database, adapters
 * and network checks, so its view code only works while it is attached.
 */
public class FoodSearchFragment extends Fragment {
    
    /**
     * Filled by loadCategories in a fixed order, so a grid position maps straight to an entry
     * here.
     */
    private List<FoodCat> catList = new ArrayList<>();
    /**
     * Backs the food adapter, which is given this same list, and may end with a null entry that
     * stands for the loading footer while a later page is fetched.
     */
    private List<FoodItemShow> foodList = new ArrayList<>();
    private List<FoodUnit> unitList = new ArrayList<>();
    /**
     * Holds only the foods parsed from the latest page, so that page's rows can be counted for the
     * insert notification.
     */
    private List<FoodItemShow> searchResults = new ArrayList<>();    
    
    /**
     * Sent as the catId request parameter; resetSearch sets it back to 0, and onCategorySelected
     * sets it to the chosen category's id.
     */
    private int catId = 0;
    /**
     * Read from the fragment arguments, defaulting to 0, and passed to every FoodItemAdapter built
     * here.
     */
    private int creation = 0;
    /**
     * Static, so one flag is shared by every instance and by any other class that reads it. It is
     * cleared when a page is requested, set again after a page with data arrives, and cleared for
     * good when the server reports no more data.
     */
    public static Boolean canLoadMore = true;

    private Activity activity;
    private int mealId = 0;
    private Display display;
    private RecyclerView catRecycler, foodRecycler;
    private TextView catNameText, catTitleText, tryInternetButton, tryServerButton, retryButton, mealAboutText, mealAboutDescText, createFoodText;
    private FoodCatAdapter2 catAdapter;
    private LinearLayout catLayout, loadingLayout, internetLayout, serverLayout, retryLayout, foodCatLayout, createFoodLayout;
    private ImageView clearCatButton;
    private RelativeLayout noFoodLayout;
    private FoodItemAdapter foodAdapter;    
    
    /**
     * pageNum counts from 0; page 0 uses the full-screen loading layout and the empty-state
     * layout, while later pages use the list footer and the retry bar. catHeight ends up as the
     * pixel height of one category row.
     */
    private int pageNum = 0, catHeight;
    private float density;
    private RecyclerView.LayoutManager layoutManager;
    private View rootView;
    private Typeface typefaceBold, typefaceMedium, typefaceLight;
    
    private boolean isSearchMode = true;
    /**
     * Shown from the create-food button instead of opening CreateFoodActivity when isLimited is
     * false and canCreate is true.
     */
    private PremiumPrompt createFoodGate = new PremiumPrompt();
    private UserSession configChecker = new UserSession();
    /**
     * Created in onCreateView and queried in onResume for whether the user already has foods of
     * their own.
     */
    private LifestyleDatabase accessChecker;
    private boolean isLimited = false, canCreate = false;
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes isNetworkAvailable return false after detach instead of
        // using a stale Activity.
        this.activity = null;
    }

    /**
     * Posts one page request and handles the reply on the main thread through Volley. Callers set
     * the page state and place any footer first: loadFoodPage for a normal fetch, and retryLoad
     * for a retry.
     */
    public void loadFoodList() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr").debug("[" + response + "]");
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.getString("state");

                    Logger.tag("state").debug(state + "");
                    loadingLayout.setVisibility(View.GONE);

                    // The reply's state field picks the path: "-1" logs the user out, "0" means no
                    // foods on this page, and any other value carries a data array.
                    if (state.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else if (state.equals("0")) {
                        canLoadMore = false;
                        
                        // On a later page the last entry is the null footer added before the
                        // request, so it is removed. On page 0 there is no footer, and an empty
                        // reply means the search found nothing.
                        if (pageNum > 0) {
                            foodList.remove(foodList.size() - 1);
                            foodAdapter.notifyItemRemoved(foodList.size());
                        } else {
                            noFoodLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        
                        // The footer must come out before new rows are appended; otherwise it
                        // would sit in the middle of the list.
                        if (pageNum > 0) {
                            foodList.remove(foodList.size() - 1);
                            foodAdapter.notifyItemRemoved(foodList.size());
                        }
                    
                        canLoadMore = true;
                        foodAdapter.resetLoadingMore();
                        
                        String data = obj.getString("data");
                        JSONArray myData1 = new JSONArray(data);

                        Logger.tag("data1").debug(myData1.toString());
                        // A new list per reply, so the insert count below covers only this page.
                        searchResults = new ArrayList<>();
                        
                        for (int i = 0; i < myData1.length(); i++) {
                            JSONObject myData = (JSONObject) myData1.getJSONObject(i);
                            String foodId = myData.getString("foodId");
                            String name = myData.getString("name");
                            String brand = myData.getString("brand");
                            String verify = myData.getString("verify");
                            // This local String shadows the catId field inside the loop, so
                            // parsing a food never changes the category being queried.
                            String catId = myData.getString("catId");
                            String cal = myData.getString("cal");
                            String pro = myData.getString("pro");
                            String car = myData.getString("car");
                            String fib = myData.getString("fib");
                            String sug = myData.getString("sug");
                            String fat = myData.getString("fat");
                            String tra = myData.getString("tra");
                            String sfa = myData.getString("sfa");
                            String puf = myData.getString("puf");
                            String muf = myData.getString("muf");
                            String cho = myData.getString("cho");
                            String sod = myData.getString("sod");
                            String pot = myData.getString("pot");
                            String iro = myData.getString("iro");
                            String cac = myData.getString("cac");
                            String units = myData.getString("units");
                            String mainUnit = myData.getString("mainUnit");
                            String unitCal = myData.getString("unitCal");
                            
                            // A new unit list is built for each food and handed to that food's
                            // FoodItemShow, so items do not share one list.
                            unitList = new ArrayList<>();
                            // A food is added only when its units field is neither the text "null"
                            // nor empty. A food whose units are missing is parsed but left out of
                            // the results.
                            boolean unitBool = !units.equals("null") & !units.equals("");
                            
                            if (unitBool) {
                                JSONArray myDataUnit = new JSONArray(units);
                                for (int j = 0; j < myDataUnit.length(); j++) {
                                    JSONObject uDt = (JSONObject) myDataUnit.getJSONObject(j);
                                    String id = uDt.getString("i");
                                    String name2 = uDt.getString("n");
                                    String gram = uDt.getString("g");
                                    // Each unit object uses the short keys i, n and g, for id,
                                    // name and grams. A value that will not parse becomes 0
                                    // instead of aborting the page; for example, a gram value of
                                    // "abc" gives 0.0.
                                    FoodUnit aUnit = new FoodUnit(parseIntOrZero(id), name2, parseDoubleOrZero(gram));
                                    unitList.add(aUnit);
                                }
                                FoodItemShow aFood = new FoodItemShow(foodId, name, brand, parseIntOrZero(verify), parseIntOrZero(catId), parseDoubleOrZero(cal), parseDoubleOrZero(pro), parseDoubleOrZero(car), parseDoubleOrZero(fib), parseDoubleOrZero(sug), parseDoubleOrZero(fat), parseDoubleOrZero(tra), parseDoubleOrZero(sfa), parseDoubleOrZero(puf), parseDoubleOrZero(muf), parseDoubleOrZero(cho), parseDoubleOrZero(sod), parseDoubleOrZero(pot), parseDoubleOrZero(iro), parseDoubleOrZero(cac), unitList, mainUnit, parseDoubleOrZero(unitCal));
                                searchResults.add(aFood);
                            }
                        }
                        
                        foodList.addAll(searchResults);
                        
                        if (!searchResults.isEmpty()) {
                            int sumSize = searchResults.size();
                            // For example, foodList at 20 after a 10-item page inserts 10 rows from position 10.
                            foodAdapter.notifyItemRangeInserted(foodList.size() - sumSize, sumSize);
                        }
                    }                    
                } catch (JSONException e) {
                    // A malformed reply still hides the loading spinner, so page 0 does not stay
                    // stuck on it.
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into a code. "1" shows the server-problem
                // layout, and any other code shows the no-internet layout, each with its own retry
                // button.
                String dbError = ErrorMessages.getErrorCode(error, activity);
                Logger.tag("dbError:").debug(dbError);
                
                // A failure on a later page keeps the rows already shown. It removes the footer
                // and offers the inline retry bar instead of replacing the list with an error
                // screen.
                if (pageNum > 0) {
                    foodList.remove(foodList.size() - 1);
                    foodAdapter.notifyItemRemoved(foodList.size());
                    showRetry();
                    Logger.tag("removed").debug("removed");
                } else {
                    if (dbError.equals("1")) {
                        loadingLayout.setVisibility(View.GONE);
                        internetLayout.setVisibility(View.GONE);
                        serverLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        internetLayout.setVisibility(View.VISIBLE);
                        serverLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Every parameter is sent as a form field in a POST to the shared user endpoint, and
        // getParams is called when Volley builds the body.
        Request<String> request = new StringRequest(Request.Method.POST, AppConstants.userUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "get_food_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                // String concatenation turns a null search text or barcode into the text "null"
                // rather than throwing.
                params.put("queryTxt", FoodActivity.searchText + "");
                params.put("barcodeTxt", FoodActivity.barcodeTxt + "");
                params.put("catId", catId + "");
                params.put("pageNum", pageNum + "");
                return params;
            }
        };
        
        // Volley's policy here means a 10 second timeout, one retry, and a backoff multiplier of
        // 1, so the retry also waits 10 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        
        // The shared queue lets resetSearch cancel this request through AppController.
        AppController.getInstance().addToRequestQueue(request);
    }
    
    public void hideRetry() {
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * The click listener is attached each time the bar is shown. Pressing retry does nothing while
     * offline, so the bar stays up until a network is available.
     */
    public void showRetry() {
        retryLayout.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    retryLayout.setVisibility(View.GONE);
                    // Paging is blocked while the retried page is in flight. pageNum is not
                    // changed, so the same page that failed is requested again.
                    canLoadMore = false;
                    showLoadingMore();
                    retryLoad();
                }
            }
        });
    }

    /**
     * Calls loadFoodList directly, skipping loadFoodPage's connectivity check and layout changes,
     * because showRetry has already checked the network and added the footer.
     */
    public void retryLoad() {
        loadFoodList();
    }  
    
    /**
     * The null entry becomes the loading footer. The insert notice is posted to the recycler's
     * queue, because RecyclerView rejects adapter changes made while it is laying out or
     * scrolling.
     */
    public void showLoadingMore() {    
        foodList.add(null);
        foodRecycler.post(new Runnable() {
            @Override
            public void run() {
                foodAdapter.notifyItemInserted(foodList.size() - 1);
            }
        });
    }
    
    public void setupCategoryRecycler() {
        loadCategories();
        // The grid has four columns.
        layoutManager = new WrapContentGridLayoutManager(activity, 4);
        catRecycler.setLayoutManager(layoutManager);

        // The category layout's height is only known after the first layout pass and reads 0
        // before it, so sizing waits 10 ms on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                catHeight = catLayout.getHeight();
                // split the layout height, minus the recycler margins, into five rows
                int catMr = (int) ((getResources().getInteger(R.integer.food_search_cat_recycler_mr_b) - 0.5f) * density);
                // Worked example: a 1000 px layout, a margin resource of 10 and a density of 2
                // give catMr = (9.5 * 2) = 19 px, so each row is (1000 - 38) / 5 = 192 px.
                catHeight = (catHeight - (catMr * 2)) / 5;
                
                catAdapter = new FoodCatAdapter2(catList, activity, catHeight);
                catRecycler.setAdapter(catAdapter);
            }
        }, 10);
    }
    
    /**
     * Reached from reloadFoods only when isSearchMode is false. It resets paging to page 0 and
     * attaches a list adapter whose load-more callback advances pageNum and refreshes after 100
     * ms.
     */
    public void setupCategoryFoodList() {
        foodList = new ArrayList<>();
        pageNum = 0;        
        canLoadMore = true;
        layoutManager = new WrapContentLinearLayoutManager(activity);
        catRecycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = catRecycler.getItemAnimator();

        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        foodAdapter = new FoodItemAdapter(foodList, activity, foodRecycler, creation, mealId);
        catRecycler.setAdapter(foodAdapter);
        refreshResults();

        foodAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    pageNum += 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshResults();
                            foodAdapter.resetLoadingMore();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Starts a search from page 0 with a fresh list and adapter, so any earlier results are
     * dropped. It then fetches the first page at the end of the method.
     */
    public void setupSearchFoodList() {
        foodList = new ArrayList<>();
        pageNum = 0;
        canLoadMore = true;
        hideRetry();
        layoutManager = new WrapContentLinearLayoutManager(activity);
        foodRecycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = foodRecycler.getItemAnimator();

        // With change animations off, rows updated in place do not cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        foodAdapter = new FoodItemAdapter(foodList, activity, foodRecycler, creation, mealId);
        foodRecycler.setAdapter(foodAdapter);

        foodAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    //add progressbar loading item to foodList
                    foodList.add(null);

                    foodRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            foodAdapter.notifyItemInserted(foodList.size() - 1);                            
                        }
                    });

                    // Clearing the flag right away keeps repeated scroll callbacks from queueing
                    // more pages. The reply sets it back to true only when the page had data.
                    canLoadMore = false;
                    pageNum += 1;

                    // The 100 ms delay lets the posted footer insert run before the request goes
                    // out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFoodPage();
                            foodAdapter.resetLoadingMore();
                        }
                    }, 100);
                }
            }
        });

        loadFoodPage();
    }    
    
    /**
     * Turns unparseable text into 0 instead of throwing. For example, "12" gives 12 and "1.5"
     * gives 0. A null argument also gives 0, because Integer.parseInt reports null with
     * NumberFormatException.
     */
    public int parseIntOrZero(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same fallback for decimals. For example, "3.5" gives 3.5 and "" gives 0.0.
     */
    public double parseDoubleOrZero(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    @Override
    public void onResume() {
        // Re-read on every resume, so a food created in CreateFoodActivity is reflected when the
        // user returns. This depends on onCreateView having created accessChecker first.
        canCreate = accessChecker.hasMyFoods();
        super.onResume();
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Returns the screen to the category grid and drops paging state. The barcode label is kept
     * when a barcode is still set, while the typed search text is always cleared.
     */
    public void resetSearch() {
        if (!FoodActivity.barcodeTxt.equals("")) {
            catNameText.setText(getString(R.string.barcode));
            clearCatButton.setVisibility(View.VISIBLE);
        } else {
            catNameText.setText(getString(R.string.all));
            clearCatButton.setVisibility(View.GONE);
        }

        catRecycler.setVisibility(View.VISIBLE);
        foodRecycler.setVisibility(View.GONE);
        internetLayout.setVisibility(View.GONE);
        serverLayout.setVisibility(View.GONE);
        noFoodLayout.setVisibility(View.GONE);        
        loadingLayout.setVisibility(View.GONE);
        hideRetry();
        // Volley does not deliver replies for cancelled requests, so a late page cannot append to
        // the freshly reset list.
        AppController.getInstance().cancelPendingRequests();
        FoodActivity.searchText = "";
        catId = 0;
        foodList = new ArrayList<>();
        searchResults = new ArrayList<>();
        pageNum = 0;
        canLoadMore = true;
    }
    
    /**
     * Fixed ids 1 to 20 in this order, so the grid position i holds the category whose id is i +
     * 1.
     */
    public void loadCategories() {
        catList = new ArrayList<>();
        catList.add(new FoodCat(1, "Baby foods", false));
        catList.add(new FoodCat(2, "Beef & Veal", false));
        catList.add(new FoodCat(3, "Cereals", false));
        catList.add(new FoodCat(4, "Dairy", false));
        catList.add(new FoodCat(5, "Drinks", false));
        catList.add(new FoodCat(6, "Fastfood", false));
        catList.add(new FoodCat(7, "Fats & Oils", false));
        catList.add(new FoodCat(8, "Fruits", false));
        catList.add(new FoodCat(9, "Legumes", false));
        catList.add(new FoodCat(10, "Mutton & Lamb", false));
        catList.add(new FoodCat(11, "Nuts & Seeds", false));
        catList.add(new FoodCat(12, "Pickles", false));
        catList.add(new FoodCat(13, "Pork", false));
        catList.add(new FoodCat(14, "Poultry", false));
        catList.add(new FoodCat(15, "Salads", false));
        catList.add(new FoodCat(16, "Seafood", false));
        catList.add(new FoodCat(17, "Snacks", false));
        catList.add(new FoodCat(18, "Spices & Condiments", false));
        catList.add(new FoodCat(19, "Sweets & Desserts", false));
        catList.add(new FoodCat(20, "Vegetables", false));
    }

    public void refreshResults() {
        searchResults = new ArrayList<>();
        foodList.addAll(searchResults);
        if (!searchResults.isEmpty()) {
            canLoadMore = true;
            foodAdapter.resetLoadingMore();
            List<List<FoodItemShow>> result = Arrays.asList(searchResults);
            int sumSize = result.size();
            foodAdapter.notifyItemRangeInserted(foodList.size() - sumSize, sumSize);
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.food_page_search, container, false);
        // With pan mode, the soft keyboard shifts the window rather than resizing this layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();
        catRecycler = (RecyclerView) rootView.findViewById(R.id.cat_recycler);        
        foodRecycler = (RecyclerView) rootView.findViewById(R.id.food_recycler);
        
        catNameText = (TextView) rootView.findViewById(R.id.food_cat);
        catTitleText = (TextView) rootView.findViewById(R.id.food_cat_txt);
        foodCatLayout = (LinearLayout) rootView.findViewById(R.id.food_cat_layout);
        clearCatButton = (ImageView) rootView.findViewById(R.id.clear_cat);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        internetLayout = (LinearLayout) rootView.findViewById(R.id.internet_layout);
        serverLayout = (LinearLayout) rootView.findViewById(R.id.server_layout);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
        noFoodLayout = (RelativeLayout) rootView.findViewById(R.id.no_food_layout);
        createFoodLayout = (LinearLayout) rootView.findViewById(R.id.create_food_layout);
        tryInternetButton = (TextView) rootView.findViewById(R.id.try_internet_btn);
        tryServerButton = (TextView) rootView.findViewById(R.id.try_server_btn);
        retryButton = (TextView) rootView.findViewById(R.id.retry_btn);
        mealAboutText = (TextView) rootView.findViewById(R.id.meal_about);
        mealAboutDescText = (TextView) rootView.findViewById(R.id.meal_about_desc);
        createFoodText = (TextView) rootView.findViewById(R.id.create_food_txt);
        catLayout = (LinearLayout) rootView.findViewById(R.id.cat_layout);        
        
        typefaceBold = ResourcesCompat.getFont(activity, R.font.bold);
        typefaceMedium = ResourcesCompat.getFont(activity, R.font.medium);
        typefaceLight = ResourcesCompat.getFont(activity, R.font.light);
        
        // This must run before onResume, which queries it.
        accessChecker = new LifestyleDatabase(activity);
        isLimited = configChecker.isVip();
        
        catNameText.setTypeface(typefaceMedium);
        catTitleText.setTypeface(typefaceMedium);        
        mealAboutText.setTypeface(typefaceBold);
        mealAboutDescText.setTypeface(typefaceMedium);
        createFoodText.setTypeface(typefaceMedium);
        
        density = getResources().getDisplayMetrics().density;
        creation = 0;
        mealId = 0;
        
        // Without arguments, creation and mealId stay 0.
        Bundle bundle = getArguments();
        
        if (bundle != null) {
            creation = bundle.getInt("creation", 0);
            mealId = bundle.getInt("mealId", 0);
        }

        //create an onclick listener to clear category
        clearCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The barcode is cleared first, so resetSearch shows the "all" label and hides
                // this button.
                FoodActivity.barcodeTxt = "";
                resetSearch();        
            }
        });

        tryInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both error-screen buttons restart the search from page 0 rather than retrying a
                // single page.
                setupSearchFoodList();
            }
        });

        tryServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupSearchFoodList();
            }
        });
        
        createFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides of the single & are evaluated. The prompt appears only for a user who
                // is not VIP and already has foods; every other case opens the create-food screen.
                if (!isLimited & canCreate) {
                    createFoodGate.show(activity, display, 1);
                } else {
                    
                    Intent cfIntent = new Intent(activity, CreateFoodActivity.class);
                    startActivity(cfIntent);
                }
            }
        });
        // Runs last, so every view and listener is in place before the delayed sizing callback
        // uses catLayout.
        setupCategoryRecycler();
        return rootView;
    }

    public boolean isNetworkAvailable() {
        if (this.activity != null) {
            // Returns false when detached or when the active network is missing or not connected.
            ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void loadFoodPage() {
        if (isNetworkAvailable()) {
            // Only the first page uses the full-screen spinner; later pages already show the list
            // footer.
            if (pageNum == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }

            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            noFoodLayout.setVisibility(View.GONE);
            loadFoodList();
        } else {
            // Offline on a later page, the footer added by the load-more callback is removed and
            // the retry bar is shown. On page 0, the no-internet screen is shown instead.
            if (pageNum > 0) {
                foodList.remove(foodList.size() - 1);
                foodAdapter.notifyItemRemoved(foodList.size());
                showRetry();
            } else {
                internetLayout.setVisibility(View.VISIBLE);
                serverLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * which is a grid position, not an id. For example, position 0 selects "Baby foods" with catId
     * 1, whose name then labels the search.
     */
    public void onCategorySelected(int which) {
        clearCatButton.setVisibility(View.VISIBLE);
        catNameText.setText(catList.get(which).getCatName());

        catId = catList.get(which).getCatId();
        reloadFoods();
    }

    /**
     * Swaps the grid for the list and rebuilds it from page 0. The search list path is taken
     * whenever isSearchMode is true.
     */
    public void reloadFoods() {
        catRecycler.setVisibility(View.GONE);
        foodRecycler.setVisibility(View.VISIBLE);

        if (isSearchMode) {
            setupSearchFoodList();
        } else {
            setupCategoryFoodList();
        }
    }
}
