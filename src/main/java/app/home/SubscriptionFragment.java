/*
 * Shows the subscription plans and sells them through the shared billing client. fetchAccountData
 * posts to the server and fills AppConstants with plans, benefits and offer info. Billing is then
 * connected, and product details for the first four plan ids are queried in two batches. When both
 * batches have answered, store prices from allowed offers overwrite the server prices, and the
 * countdown and both lists are bound on the UI thread. Buy matches selectedAccountId to a queried
 * product and launches the cheapest allowed offer. Purchases from updates or queries are
 * acknowledged and passed to PurchaseSync.
 */
package app.home;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import logging.Logger;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.AccountBenefit;
import com.syrarex.lifestyle.Model.AccountInfo;
import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.classes.WrapContentGridLayoutManager;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AccountAdapter2;
import app.adapter.BenefitAdapter;
import app.database.AuthHelper;
import app.database.PurchaseSync;
import app.database.ErrorMessages;
import app.session.AppConstants;
import app.session.PreferenceStore;

/**
 * Subscription screen. It loads plans and benefits from the server, queries the billing client for
 * the matching products, fills in their prices and shows an offer countdown. The static fields
 * outlive any single instance and are reset in onCreateView.
 */
public class SubscriptionFragment extends Fragment {

    /**
     * Set true when Buy is pressed with no plan chosen, right before the account adapter is
     * redrawn.
     */
    public static boolean selectPending = false;
    /**
     * Product id of the chosen plan, and empty when none is chosen. Buy compares it with the
     * product ids of the queried details.
     */
    public static String selectedAccountId = "";
    /**
     * Sent as the profile id of the billing flow in launchBillingFlow.
     */
    public static String billingAccountTag = "";

    //variables
    private List<ProductDetails> purchases = new ArrayList<>();
    /**
     * True after billing setup fails or the product-details feature is unsupported. While true,
     * Buy shows the Google Play dialog instead of starting a purchase.
     */
    private boolean alreadyPurchased = false;
    private Activity activity;
    private View rootView;
    private Display display;
    private TextView offTxt, offerTxt, dayTxt, hourTxt, minTxt, secTxt, dayValue, hourValue, minValue, secValue, whyUpgrade;
    private Button buyBtn;
    private RecyclerView accountRecycler, infoRecycler;
    private RecyclerView.LayoutManager accountLayoutManager, infoLayoutManager;
    private AccountAdapter2 accountAdapter;
    private BenefitAdapter infoAdapter;
    private LinearLayout loadingLayout, internetLayout, serverLayout, googleLayout, timerLayout, buyLayout;
    private TextView tryInternetBtn, tryServerBtn, tryGoogleBtn;
    private Typeface boldFont, lightFont, mediumFont;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertBuilder;
    private Button logoutBtn, cancelBtn;
    private TextView alertTitle, alertDesc;
    private android.widget.ImageView barcodeImg, accountImg;
    private LinearLayout alertBack;
    /**
     * Offer countdown built by bindAccountInfo. onCreateView cancels any earlier one so that it
     * stops writing to views of an older layout.
     */
    private CountDownTimer countdownTimer;
    int seconds, minutes, hours, days;
    /**
     * Result of findSelectedPurchase, and null when no queried product matches selectedAccountId.
     */
    private ProductDetails selectedPurchase;
    private PurchaseSync purchaseHandler = new PurchaseSync();
    /**
     * A flag set to true means its batch has answered or was never needed. Both start true, so an
     * empty batch never holds back refreshAccountList.
     */
    private boolean firstGroupLoaded = true, secondGroupLoaded = true;

    //methods
    private void connectBilling()
    {
        // Connection results arrive through this listener. On success the products and the
        // existing purchases are queried.
        AppController.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Response code 0 is BillingResponseCode.OK.
                if(billingResult.getResponseCode()==0) {
                    reloadPurchases();
                }
                else
                {
                    // Play Billing is unavailable: Buy then shows the Google Play notice.
                    alreadyPurchased = true;
                    // activity stays null until onAttach runs. Without the check the UI post would
                    // fail for a fragment that has not been attached.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                googleLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Each disconnect starts a new connection attempt with a fresh listener. A later
                // successful setup therefore reloads the products again.
                connectBilling();
            }
        });
    }
    private void queryProductDetails()
    {
        // Items 0 and 1 go into the first batch and items 2 and 3 into the second. Items past
        // index 3 are never queried. Example: with three plans, the first batch holds two ids and
        // the second holds one, and both flags stay false until their answers arrive.
        purchases = new ArrayList<>();
        List<QueryProductDetailsParams.Product> productGroup1 = new ArrayList<>(), productGroup2 = new ArrayList<>();

        firstGroupLoaded = true;
        secondGroupLoaded = true;

        if(AppConstants.accountItems.size()>0)
        {
            firstGroupLoaded = false;
            productGroup1.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(0).getAccountId()).setProductType("subs").build());
        }

        if(AppConstants.accountItems.size()>1)
        {
            productGroup1.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(1).getAccountId()).setProductType("subs").build());
        }

        if(AppConstants.accountItems.size()>2)
        {
            secondGroupLoaded = false;
            productGroup2.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(2).getAccountId()).setProductType("subs").build());
        }

        if(AppConstants.accountItems.size()>3)
        {
            productGroup2.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(3).getAccountId()).setProductType("subs").build());
        }

        // Products are queried only when the client supports product details. Otherwise Buy is
        // switched to the Google Play notice.
        if(AppController.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()==BillingClient.BillingResponseCode.OK){

            alreadyPurchased = false;

            if(!productGroup1.isEmpty())
            {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productGroup1).build();

                AppController.billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {

                        if(billingResult.getResponseCode()==0) {

                            // The two batches can answer in either order and both append to the
                            // same list.
                            purchases.addAll(details);

                            // A non-OK answer skips this block. Its flag then stays false, and
                            // refreshAccountList does not bind anything.
                            firstGroupLoaded = true;

                            // This call binds only once the other batch is also done, so just the
                            // second of the two answers shows the list.
                            refreshAccountList();
                        }
                    }
                });
            }

            if(!productGroup2.isEmpty())
            {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productGroup2).build();

                AppController.billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {

                        if(billingResult.getResponseCode()==0) {

                            purchases.addAll(details);

                            secondGroupLoaded = true;

                            refreshAccountList();
                        }
                    }
                });
            }

        }else{
            alreadyPurchased = true;
        }
    }
    /**
     * Acts only when the purchase is PURCHASED and not yet acknowledged. The listener reads the
     * result but does nothing with it.
     */
    private void acknowledgePurchase(Purchase purchase)
    {
        // The listener only reads the response code. Acknowledgement is sent through the purchase
        // token.
        AcknowledgePurchaseResponseListener consumeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                billingResult.getResponseCode();
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                AppController.billingClient.acknowledgePurchase(consumeParams, consumeListener);
            }
        }
    }
    public void refreshAccountList()
    {
        // Both flags must be true. The `&` here evaluates both sides, which gives the same result
        // as `&&` for plain booleans.
        if(firstGroupLoaded & secondGroupLoaded)
        {
            // Runs on the billing callback thread before the UI post. It rewrites the prices in
            // AppConstants.accountItems, which the new account adapter then shows.
            applyPriceDetails();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The info text and countdown are bound first, then both lists are rebuilt
                        // with fresh adapters on each refresh.
                        loadingLayout.setVisibility(View.GONE);
                        bindAccountInfo();
                        setupInfoRecycler();
                        setupAccountRecycler();
                    }
                });
            }
        }
    }
    public boolean isNetworkConnected() {
        // Requires activity to be set, which onAttach does.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network and it reports itself connected. A
        // missing network gives null here and therefore false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Called by initializeBilling when no plans are cached. With a connection it shows loading and
     * fetches. Without one it shows only the internet error layout.
     */
    public void showConnectionState()
    {
        if(isNetworkConnected()) {
            loadingLayout.setVisibility(View.VISIBLE);
            internetLayout.setVisibility(View.GONE);
            serverLayout.setVisibility(View.GONE);
            googleLayout.setVisibility(View.GONE);

            fetchAccountData();
        }
        else
        {
            internetLayout.setVisibility(View.VISIBLE);
            serverLayout.setVisibility(View.GONE);
            googleLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Reuses the logout dialog layout as a one-button notice. The logout button is hidden, and the
     * cancel button becomes "got it" and dismisses the dialog.
     */
    public void showGooglePlayError()
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogview = inflater.inflate(R.layout.alert_logout_layout, null);
        alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setView(dialogview);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        // Runs after show(). The window then exists, and clearing its background lets the layout's
        // own rounded background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        logoutBtn = (Button) dialogview.findViewById(R.id.logout_btn);
        cancelBtn = (Button) dialogview.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogview.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogview.findViewById(R.id.alert_desc);
        barcodeImg = (android.widget.ImageView) dialogview.findViewById(R.id.barcode_img);
        alertBack = (LinearLayout) dialogview.findViewById(R.id.alert_back);

        barcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.menu_googleplay));
        alertBack.setBackgroundColor(getResources().getColor(R.color.meal));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);

        alertTitle.setText(getString(R.string.error_googleplay_title));
        alertDesc.setText(getString(R.string.error_googleplay_desc));
        cancelBtn.setText(getString(R.string.got_it));

        logoutBtn.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Posts funcName and authtoken to AppConstants.userUrl. The response field "state" picks the
     * branch: "-1" logs out, "0" shows the server error, and "1" loads the data. Any other value
     * leaves the loading layout visible.
     */
    public void fetchAccountData()
    {
        Response.Listener<String> svrCallBack = new Response.Listener<String>() {
            @Override
            public void onResponse(String resultcallBack) {


                Logger.tag("tagconvertstr12").debug("[" + resultcallBack + "]");

                try {

                    JSONObject jsonObj = new JSONObject(resultcallBack);
                    String state = jsonObj.getString("state");

                    // Logs the user out through AuthHelper after hiding the loading layout.
                    if (state.equals("-1")) {
                        loadingLayout.setVisibility(View.GONE);

                        AuthHelper.logout(activity);
                    } else if (state.equals("0")) {
                        loadingLayout.setVisibility(View.GONE);
                        serverLayout.setVisibility(View.VISIBLE);

                        Toast.makeText(activity, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {

                        // accountData and infoData arrive as JSON-array strings, so each is parsed
                        // a second time below.
                        String accountData = jsonObj.getString("accountData");
                        String infoData = jsonObj.getString("infoData");
                        String off = jsonObj.getString("off");
                        String title = jsonObj.getString("title");
                        String subTitle = jsonObj.getString("subTitle");
                        String forbiddenTags = jsonObj.getString("forbiddenTags");
                        String date = jsonObj.getString("expireDate");

                        JSONArray array1 = new JSONArray(accountData);
                        JSONArray array2 = new JSONArray(infoData);

                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // Gson maps the benefit array straight onto AccountBenefit objects. The
                        // plan rows are read field by field instead.
                        AccountBenefit[] benefits = gson.fromJson(array2.toString(), AccountBenefit[].class);

                        // The plan list is replaced, not merged. Plans from an earlier fetch do
                        // not survive a new one.
                        AppConstants.accountItems = new ArrayList<>();

                        // A malformed row ends the loop early but keeps the rows already added.
                        // The rest of the response is still processed.
                        try {
                            for (int i = 0; i < array1.length(); i++) {

                                JSONObject row1 = array1.getJSONObject(i);

                                String accountId = row1.getString("accountId");
                                String month = row1.getString("month");
                                String oldPrice = row1.getString("oldPrice");
                                String price = row1.getString("price");
                                String priceUnit = row1.getString("priceUnit");
                                String offer = row1.getString("offer");

                                // Non-numeric text becomes 0 through the helpers. Example: an
                                // offer of "abc" gives 0, and a price of "12.5" gives 12.5.
                                int _month = parseIntOrZero(month);
                                double _oldPrice = parseFloatOrZero(oldPrice);
                                double _price = parseFloatOrZero(price);
                                int _offer = parseIntOrZero(offer);

                                AccountItem item = new AccountItem(accountId, _month, _oldPrice, _price, priceUnit, _offer);

                                AppConstants.accountItems.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AppConstants.accountBenefits = new ArrayList<>();
                        AppConstants.accountBenefits.addAll(Arrays.asList(benefits));

                        AppConstants.accountInfo = new AccountInfo(off,title,subTitle,forbiddenTags,date);

                        // Splits on commas only, with no trimming. Example: "a,b" gives [a, b],
                        // while "a, b" gives [a, " b"]. An empty or "null" value leaves
                        // forbiddenTags_ as it was before.
                        if(!(forbiddenTags.equals("") || forbiddenTags.equals("null")))
                            forbiddenTags_ = forbiddenTags.split(",");

                        // When the client is CONNECTED the products are queried directly; any
                        // other state connects first.
                        if(AppController.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                            reloadPurchases();
                        }
                        else
                            connectBilling();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks a field, is shown as the
                    // internet error.
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        Response.ErrorListener errCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // ErrorMessages maps the Volley error to a code. "1" shows the server error
                // layout, and any other code shows the internet error layout.
                String errorFirst = ErrorMessages.getErrorCode(error, activity);

                loadingLayout.setVisibility(View.GONE);

                if (errorFirst.equals("1")) {
                    serverLayout.setVisibility(View.VISIBLE);
                    internetLayout.setVisibility(View.GONE);
                } else {
                    serverLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        // Request method 1 is Volley's Request.Method.POST, so getParams supplies the form body.
        Request<String> strReq = new StringRequest(1, AppConstants.userUrl, svrCallBack, errCallBack) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "get_account_data");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                return params;
            }
        };
        // Allows a 10 second timeout, one retry, and a backoff multiplier of 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Must run after findSelectedPurchase has set selectedPurchase to a product.
     */
    public void launchBillingFlow()
    {
        String offerToken="";

        float price, minPrice = 0;

        // Picks the cheapest allowed offer by the price of its first pricing phase. Example:
        // offers at 4.99, 2.99 (all tags forbidden) and 3.99 give the 3.99 offer's token.
        for(int i = 0; i<selectedPurchase.getSubscriptionOfferDetails().size(); i++)
        {
            ProductDetails.SubscriptionOfferDetails offerDetail = selectedPurchase.getSubscriptionOfferDetails().get(i);

            if(hasUnblockedTag(offerDetail.getOfferTags())) {

                // Micros are divided by one million. Example: 4990000 gives 4.99.
                price = (float) offerDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000;

                // minPrice 0 also means "nothing picked yet". An offer whose first phase costs 0
                // is therefore replaced by the next allowed offer, whatever its price.
                if (minPrice == 0) {
                    minPrice = price;
                    offerToken = offerDetail.getOfferToken();
                } else if (price < minPrice) {
                    minPrice = price;
                    offerToken = offerDetail.getOfferToken();
                }
            }
        }

        // The account id comes from the stored user identifier and the profile id from
        // billingAccountTag. Exactly one product with the chosen offer token is bought.
        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(PreferenceStore.peekInstance().getIdentifier())
                .setObfuscatedProfileId(billingAccountTag)
                .setProductDetailsParamsList(java.util.Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedPurchase)
                        .setOfferToken(offerToken)
                        .build()))
                .build();

        AppController.billingClient.launchBillingFlow(activity, billingParams);
    }
    /**
     * Both queries are posted to the UI thread, because this is reached from billing and network
     * callbacks. Nothing happens while activity is null.
     */
    public void reloadPurchases() {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryProductDetails();
                    queryExistingPurchases();
                }
            });
        }
    }
    /**
     * Returns true if the tag list is empty or no forbidden list was loaded. Otherwise it returns
     * true unless every tag is forbidden. Example: tags [a, b] with forbidden [b] give 1 match out
     * of 2, so the result is true.
     */
    public boolean hasUnblockedTag(List<String> tags)
    {
        boolean finalresult = false;

        if(!tags.isEmpty() & forbiddenTags_!=null) {
            List<String> result = new ArrayList<>();

            for (int i = 0; i < tags.size(); i++) {
                String offertag = tags.get(i);
                // Matches are counted, not distinct tags. Example: tags [a, b] with forbidden [b,
                // b] give 2 matches, equal to the tag count, so the result is false.
                for (int j = 0; j < forbiddenTags_.length; j++) {
                    if (offertag.equals(forbiddenTags_[j]))
                        result.add(offertag);
                }
            }

            finalresult = !(tags.size()==result.size());
        }else
            finalresult = true;

        return finalresult;
    }
    /**
     * Unparsable text gives 0 instead of an exception. The float result is widened wherever a
     * double is stored.
     */
    public float parseFloatOrZero(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * For each queried product, the plan with the same id gets the lowest allowed price as its
     * price and the highest as its old price. Example: allowed offers at 9.99 and 6.99 give price
     * 6.99 and old price 9.99. Plans with no matching product keep their server prices.
     */
    public void applyPriceDetails()
    {
        if(!purchases.isEmpty())
        {
            double minPrice;
            double maxPrice;
            String priceUnit;

            for(int i=0; i<purchases.size(); i++)
            {
                ProductDetails product = purchases.get(i);

                for(int j=0; j<AppConstants.accountItems.size(); j++)
                {
                    AccountItem item = AppConstants.accountItems.get(j);

                    if(item.getAccountId().equals(product.getProductId()))
                    {
                        double price;

                        // These reset per plan. When no offer is allowed, the plan ends with price
                        // 0, old price 0 and an empty unit.
                        minPrice =0;
                        maxPrice =0;
                        priceUnit = "";

                        for (int k = 0; k < product.getSubscriptionOfferDetails().size(); k++) {
                            ProductDetails.SubscriptionOfferDetails offerDetail = product.getSubscriptionOfferDetails().get(k);

                            if(hasUnblockedTag(offerDetail.getOfferTags())) {

                                price = ((double) offerDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()) / 1000000;
                                // The currency comes from the last allowed offer examined.
                                priceUnit = offerDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                                if (minPrice == 0) {
                                    minPrice = price;
                                } else if (price < minPrice) {
                                    minPrice = price;
                                }

                                if (price > maxPrice) {
                                    maxPrice = price;
                                }
                            }
                        }

                        item.setPrice(minPrice);
                        item.setOldPrice(maxPrice);
                        item.setPriceUnit(priceUnit);

                    }
                }
            }
        }
    }

    @Override
    public void onResume() {

        // Billing is rebuilt when there is no client or appState is not 2. After onCreateView has
        // run initializeBilling, appState is 2, so a first resume does not repeat the setup.
        if((AppController.billingClient == null | !(AppController.appState == 2))) {
            initializeBilling();
        }

        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity is stored only when the context is an Activity. Many methods here read it
        // without a check.
        if (context instanceof Activity){
            activity =(Activity) context;
        }
    }

    public void initializeBilling()
    {
        // Must run before the builder below, because setListener takes the current
        // AppController.appHelper. A reused client keeps the listener it was built with.
        setPurchaseListener();

        if(AppController.billingClient == null | !(AppController.appState == 2))
        {
            // Any earlier connection is ended before the client is replaced, so two clients are
            // never left connected.
            if(AppController.billingClient!=null)
            {
                AppController.billingClient.endConnection();
                AppController.billingClient = null;
            }

            AppController.billingClient = BillingClient.newBuilder(activity)
                    .setListener(AppController.appHelper)
                    .enablePendingPurchases()
                    .build();

            // onResume and this method read this value to decide whether the shared client needs
            // building again.
            AppController.appState = 2;
        }

        // Plans already cached from an earlier fetch skip the server request and go straight to
        // billing.
        if(!AppConstants.accountItems.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
            if(AppController.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                reloadPurchases();
            }
            else
                connectBilling();
        }
        else
            showConnectionState();
    }

    public void setPurchaseListener() {
        AppController.appHelper = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                // On an OK result each purchase is acknowledged and the purchase list is then
                // re-queried, so PurchaseSync sees the full current set. All other results are
                // ignored.
                if ((billingResult.getResponseCode() == 0) && (purchases != null)) {

                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }

                    queryExistingPurchases();
                } else {
                    billingResult.getResponseCode();
                }
            }
        };
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, adds that zone's current offset, and
     * subtracts now. Example: with a +2 hour zone, an expiry three hours ahead gives 18,000,000
     * ms, which is five hours.
     */
    public long millisUntilExpiry(String expireDate)
    {
        long result = 0;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final TimeZone timeZone = TimeZone.getDefault();

        java.util.Calendar calendar1 = java.util.Calendar.getInstance();
        java.util.Calendar calendar2 = java.util.Calendar.getInstance();

        try {
            calendar1.setTime(df.parse(expireDate));

            int offset = timeZone.getOffset(calendar2.getTimeInMillis());
            calendar1.add(java.util.Calendar.MILLISECOND, offset);

            long t1 = calendar1.getTimeInMillis();
            long t2 = calendar2.getTimeInMillis();

            result = t1 - t2;
        }catch(java.text.ParseException ex)
        {
            // An unparsable date gives 0, and bindAccountInfo then hides the timer. A past date
            // gives a negative value and has the same effect.
            return 0;
        }

        return result;
    }
    public void findSelectedPurchase()
    {
        // Picks the first queried product whose id equals selectedAccountId. With no match,
        // selectedPurchase stays null.
        selectedPurchase = null;

        if(!purchases.isEmpty()) {
            for (int i = 0; i < purchases.size(); i++) {
                ProductDetails p = purchases.get(i);
                if (selectedAccountId.equals(p.getProductId())) {
                    selectedPurchase = p;
                    break;
                }
            }
        }
    }
    /**
     * Queries all subscription purchases. On OK each one is acknowledged; then a non-empty list
     * goes to PurchaseSync, and an empty one stores "-1" as the expire date. Non-OK results change
     * nothing.
     */
    public void queryExistingPurchases() {

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                if (billingResult.getResponseCode() == 0) {

                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }

                    if(!purchases.isEmpty()) {
                        purchaseHandler.syncPurchases(purchases, activity);
                    }else{
                        PreferenceStore.peekInstance().setExpireDate("-1");
                    }
                }
            }
        };

        AppController.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.main_page_4, container, false);

        // Pans the window instead of resizing it when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();

        offTxt = (TextView) rootView.findViewById(R.id.off_txt);
        offerTxt = (TextView) rootView.findViewById(R.id.offer_txt);
        dayTxt = (TextView) rootView.findViewById(R.id.day_txt);
        hourTxt = (TextView) rootView.findViewById(R.id.hour_txt);
        minTxt = (TextView) rootView.findViewById(R.id.min_txt);
        secTxt = (TextView) rootView.findViewById(R.id.sec_txt);
        dayValue = (TextView) rootView.findViewById(R.id.day_val);
        hourValue = (TextView) rootView.findViewById(R.id.hour_val);
        minValue = (TextView) rootView.findViewById(R.id.min_val);
        secValue = (TextView) rootView.findViewById(R.id.sec_val);
        accountRecycler = (RecyclerView) rootView.findViewById(R.id.account_recycler);
        infoRecycler = (RecyclerView) rootView.findViewById(R.id.info_recycler);
        whyUpgrade = (TextView) rootView.findViewById(R.id.why_upgrade);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        internetLayout = (LinearLayout) rootView.findViewById(R.id.internet_layout);
        serverLayout = (LinearLayout) rootView.findViewById(R.id.server_layout);
        googleLayout = (LinearLayout) rootView.findViewById(R.id.google_layout);
        tryInternetBtn = (TextView) rootView.findViewById(R.id.try_internet_btn);
        tryServerBtn = (TextView) rootView.findViewById(R.id.try_server_btn);
        tryGoogleBtn = (TextView) rootView.findViewById(R.id.try_google_btn);
        timerLayout = (LinearLayout) rootView.findViewById(R.id.timer_layout);
        buyBtn = (Button) rootView.findViewById(R.id.buy_btn);
        buyLayout = (LinearLayout) rootView.findViewById(R.id.buy_layout);
        accountImg = (android.widget.ImageView) rootView.findViewById(R.id.account_img);

        boldFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = androidx.core.content.res.ResourcesCompat.getFont(activity, R.font.medium);

        selectPending = false;

        // Loads the background image for the plan header through Glide.
        Glide.with(activity).load(R.drawable.vip_back).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).into(accountImg);

        offTxt.setTypeface(boldFont);
        offerTxt.setTypeface(mediumFont);
        dayTxt.setTypeface(mediumFont);
        hourTxt.setTypeface(mediumFont);
        minTxt.setTypeface(mediumFont);
        secTxt.setTypeface(mediumFont);
        dayValue.setTypeface(boldFont);
        hourValue.setTypeface(boldFont);
        minValue.setTypeface(boldFont);
        secValue.setTypeface(boldFont);
        whyUpgrade.setTypeface(mediumFont);
        buyBtn.setTypeface(mediumFont);

        // Clears the selection left by an earlier instance, because these static fields outlive
        // the fragment.
        selectPending = false;
        selectedAccountId = "";
        billingAccountTag = "";

        if(countdownTimer!=null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Both retry buttons rerun initializeBilling. It fetches again, or goes straight to
        // billing when plans are already cached.
        tryInternetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializeBilling();
            }
        });

        tryServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializeBilling();
            }
        });

        tryGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is shown first. A failed setup in connectBilling hides it again and
                // brings back the Google Play error layout.
                loadingLayout.setVisibility(View.VISIBLE);
                googleLayout.setVisibility(View.GONE);
                initializeBilling();
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!alreadyPurchased) {

                    // With no plan chosen, the adapter is redrawn with selectPending set and a
                    // toast asks for a choice.
                    if(selectedAccountId.equals("")) {
                        selectPending = true;
                        accountAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, getString(R.string.select_account), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        findSelectedPurchase();

                        // A null result means the chosen id was not among the queried products, so
                        // the product-expired toast is shown.
                        if(selectedPurchase != null)
                        {
                            // Launches only when the client is CONNECTED. Otherwise it connects,
                            // and the user has to press buy again.
                            if(AppController.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED)
                                launchBillingFlow();
                            else
                                connectBilling();
                        }
                        else
                            Toast.makeText(activity, getString(R.string.product_expired), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    showGooglePlayError();
            }
        });

        // Starts the load only after every view and listener is ready, because the billing
        // callbacks touch these views.
        initializeBilling();
        return rootView;
    }
    public void setupAccountRecycler()
    {
        // Two-column grid over AppConstants.accountItems, which applyPriceDetails has already
        // updated with store prices.
        accountLayoutManager = new WrapContentGridLayoutManager(activity, 2);
        accountRecycler.setLayoutManager((WrapContentGridLayoutManager) accountLayoutManager);
        accountAdapter = new AccountAdapter2(AppConstants.accountItems, activity);
        accountRecycler.setAdapter(accountAdapter);
    }
    public void setupInfoRecycler()
    {
        infoLayoutManager = new WrapContentLinearLayoutManager(activity);
        infoRecycler.setLayoutManager((WrapContentLinearLayoutManager) infoLayoutManager);
        infoAdapter = new BenefitAdapter(AppConstants.accountBenefits, activity);
        infoRecycler.setAdapter(infoAdapter);
    }
    public void bindAccountInfo()
    {
        // Shows the title and subtitle and reveals the buy area. The countdown appears only if the
        // expiry is still ahead.
        offTxt.setText(AppConstants.accountInfo.getTitle());
        offerTxt.setText(AppConstants.accountInfo.getSubTitle());
        whyUpgrade.setVisibility(View.VISIBLE);
        buyLayout.setVisibility(View.VISIBLE);

        long endTime = this.millisUntilExpiry(AppConstants.accountInfo.getExpireDate());

        if(endTime>0) {
            timerLayout.setVisibility(View.VISIBLE);

            // Ticks once a second for the remaining time returned by millisUntilExpiry.
            countdownTimer = new CountDownTimer(endTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    seconds = (int) (millisUntilFinished / 1000);
                    minutes = seconds / 60;
                    hours = minutes / 60;
                    days = hours / 24;

                    seconds = seconds % 60;

                    // Each unit is the total minus the part already counted in the larger unit.
                    // Example: 90,061,000 ms shows 1 day, 1 hour, 1 minute and 1 second.
                    dayValue.setText(""+ TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    hourValue.setText(""+ (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                    minValue.setText(""+ (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                    secValue.setText(""+ (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {

                    // Hides the countdown and drops the reference when the offer time runs out.
                    timerLayout.setVisibility(View.GONE);

                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }.start();
        }
        else
            timerLayout.setVisibility(View.GONE);
    }

    //Variables
    private String[] forbiddenTags_;
}
