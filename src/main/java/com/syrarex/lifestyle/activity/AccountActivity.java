/*
 * Subscription upgrade screen that loads plan and offer data from the app's server, prices each
 * plan from Google Play Billing, and launches the subscription purchase. Loading runs
 * requestAccountData (only when no plans are cached), then the billing connection, then
 * queryProducts and queryPurchases. Each of the two product queries sets its own ready flag, and
 * refreshViews fills the countdown, benefits and plan grid once both flags are set. Plans,
 * benefits and promotion info are kept in AppConstants statics, and the billing client and
 * purchase listener in AppController statics, so a later visit reuses them. The Buy button needs a
 * selected plan id and its ProductDetails before launchPurchaseFlow picks an offer, and results
 * come back through the listener made in createPurchaseListener.
 */
package com.syrarex.lifestyle.activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AccountAdapter;
import app.adapter.BenefitAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LocaleHelper;
import app.database.PurchaseSync;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.AccountBenefit;
import com.syrarex.lifestyle.Model.AccountInfo;
import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.classes.WrapContentGridLayoutManager;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import logging.Logger;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    private TextView offTxt,offerTxt,dayTxt,hourTxt,minTxt,secTxt,dayVal,hourVal,minVal,secVal,whyUpgradeTxt,tryInternetBtn,tryServerBtn,tryGoogleBtn,alertTitle,alertDesc;
    private LinearLayout loadingLayout,internetLayout,serverLayout,googleLayout,timerLayout,buyLayout,alertBack;
    private RecyclerView accountRecycler,infoRecycler;
    /**
     * Product details gathered by both query callbacks. queryProducts replaces it with a new list
     * before each round, and computePrices and findSelectedPurchase match its entries against plan
     * ids.
     */
    private List<ProductDetails> purchases= new ArrayList<>();
    private ImageView closeBtn,accountImg,barcodeImg;
    private CountDownTimer countDownTimer;
    private Button buyBtn;
    private Typeface boldTypeface,lightTypeface,mediumTypeface;
    /**
     * Whole seconds, minutes, hours and days remaining, rewritten on each countdown tick; the
     * digits on screen are computed separately with TimeUnit.
     */
    int secondsLeft, minutesLeft, hoursLeft, daysLeft;
    private RecyclerView.LayoutManager accountLayoutManager,infoLayoutManager;
    private AccountAdapter accountAdapter;
    private BenefitAdapter infoAdapter;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertBuilder;
    private Button logoutBtn,cancelBtn;
    /**
     * Set when the product-details feature check or the billing setup fails. While it is set, Buy
     * shows the Google Play dialog instead of a purchase flow.
     */
    private boolean billingUnavailable=false;
    private PurchaseSync purchaseHandler=new PurchaseSync();
    /**
     * One flag per product query group. A group starts false only when it has a plan to query, so
     * a group with no plans never holds up refreshViews.
     */
    private boolean firstGroupReady=true,secondGroupReady=true;
    /**
     * Public static so they are reachable outside this class. Here onCreate resets both to empty,
     * Buy reads selectedAccountId, and launchPurchaseFlow passes profileId as the purchase's
     * profile id.
     */
    public static String selectedAccountId = "",profileId="";
    /**
     * Taken from the "enterType" extra. The value 1 makes close and back open MainActivity before
     * finishing.
     */
    private int enterType=0;
    /**
     * Parsed from the server's comma-separated "forbiddenTags" value; it is left as it was when
     * the server sends an empty string or "null".
     */
    private String[] forbiddenTags;
    /**
     * Raised when Buy is tapped with no plan selected, just before the plan adapter is refreshed;
     * onCreate clears it.
     */
    public static boolean selectPrompted=false;
    /**
     * Set by findSelectedPurchase; null when no queried product matches the selected plan id.
     */
    private ProductDetails selectedDetails;

    /**
     * Only the first four plans are queried, split in pairs so that plans 0–1 and plans 2–3 go out
     * as two separate requests. With three plans, for example, the first request carries plans 0
     * and 1, the second carries plan 2, and both flags start false. A non-OK answer leaves its
     * flag false, so refreshViews does not get past its check in that round. With no plans at all,
     * neither query is sent and refreshViews is not called from here.
     */
    private void queryProducts() {
        purchases = new ArrayList<>();
        List<QueryProductDetailsParams.Product> firstData=new ArrayList<>(); List<QueryProductDetailsParams.Product> secondData=new ArrayList<>();
        firstGroupReady=true;secondGroupReady=true;
        if (AppConstants.accountItems.size()>0) {
            firstGroupReady=false;
            firstData.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(0).getAccountId()).setProductType("subs").build());
        }
        if (AppConstants.accountItems.size()>1) {
            firstData.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(1).getAccountId()).setProductType("subs").build());
        }
        if (AppConstants.accountItems.size()>2) {
            secondGroupReady=false;
            secondData.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(2).getAccountId()).setProductType("subs").build());
        }
        if (AppConstants.accountItems.size()>3) {
            secondData.add(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.accountItems.get(3).getAccountId()).setProductType("subs").build());
        }
        // The feature check runs before any query. When product details are not supported, nothing
        // is queried and only billingUnavailable is set.
        if(AppController.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()==BillingClient.BillingResponseCode.OK){
            billingUnavailable=false;
            if(!firstData.isEmpty()) {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(firstData).build();
                AppController.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> purchase) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                            // Both callbacks append to the same list, so it ends up holding the
                            // products of every group that answered OK, in arrival order.
                            purchases.addAll(purchase);
                            firstGroupReady = true;
                            // refreshViews checks both flags, so only the callback that completes
                            // the last pending group goes on to build the views.
                            refreshViews();
                        }
                    }
                });
            }
            if(!secondData.isEmpty()) {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(secondData).build();
                AppController.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> purchase) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                            purchases.addAll(purchase);
                            secondGroupReady = true;
                            refreshViews();
                        }
                    }
                });
            }
        }else{
            billingUnavailable=true;
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener consumeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };
        // A purchase is sent only when it is in PURCHASED state and not yet acknowledged. The
        // result reaching the listener is not acted on.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                AppController.billingClient.acknowledgePurchase(consumeParams,consumeListener);
            }
        }
    }

    /**
     * Connects AppController.billingClient; a successful setup starts both queries through
     * queryAllData.
     */
    private void connectBilling(){
        AppController.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryAllData();
                }else{
                    // Play Billing is unavailable (off a device it always is): Buy then shows the
                    // Google Play notice instead of reaching a plan list that was never built.
                    billingUnavailable=true;
                    // The view changes go through runOnUiThread so they run on the main thread
                    // whatever thread delivers the setup callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            googleLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost service connection is retried at once by starting a new connection with
                // the same handling.
                connectBilling();
            }
        });
    }

    /**
     * Linear scan of the queried products for the one whose product id equals selectedAccountId;
     * the first match wins. The field is cleared first so that a product from an earlier tap
     * cannot be reused.
     */
    public void findSelectedPurchase() {
        selectedDetails = null;
        if (!purchases.isEmpty()) {
            for (int i = 0; i < purchases.size(); i++) {
                ProductDetails product = purchases.get(i);
                if (selectedAccountId.equals(product.getProductId())) {
                    selectedDetails = product;
                    return;
                }
            }
        }
    }

    /**
     * Queries the user's owned subscriptions. On OK each one goes through acknowledgePurchase;
     * then a non-empty list is handed to PurchaseSync and an empty one stores "-1" as the expire
     * date. A non-OK result changes nothing.
     */
    public void queryPurchases() {
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    for (Purchase purchase : list) {
                        acknowledgePurchase(purchase);
                    }
                    if (!list.isEmpty()) {
                        purchaseHandler.syncPurchases(list, AccountActivity.this);
                    }else {
                        PreferenceStore.peekInstance().setExpireDate("-1");
                    }
                }
            }
        };
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType("subs").build();
        AppController.billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    /**
     * Two-column grid over the shared AppConstants.accountItems. When reached through
     * refreshViews, computePrices has already replaced those items' prices.
     */
    public void setupAccountList() {
        accountLayoutManager =new  WrapContentGridLayoutManager(this,2);
        accountRecycler.setLayoutManager(accountLayoutManager);
        accountAdapter = new AccountAdapter(AppConstants.accountItems,this);
        accountRecycler.setAdapter(accountAdapter);
    }

    /**
     * One-column list of the benefits parsed from the server's infoData.
     */
    public void setupInfoList() {
        infoLayoutManager =new  WrapContentLinearLayoutManager(this);
        infoRecycler.setLayoutManager(infoLayoutManager);
        infoAdapter = new BenefitAdapter(AppConstants.accountBenefits,this);
        infoRecycler.setAdapter(infoAdapter);
    }

    /**
     * Shows the promotion texts and, while the server's expire date is still ahead, runs a
     * one-second countdown in the timer row.
     */
    public void showAccountInfo() {
        offTxt.setText(AppConstants.accountInfo.getTitle());
        offerTxt.setText(AppConstants.accountInfo.getSubTitle());
        whyUpgradeTxt.setVisibility(View.VISIBLE);
        buyLayout.setVisibility(View.VISIBLE);
        // getRemainingMillis returns 0 for an unparsable date and a negative number for a past
        // one; both hide the timer row.
        long time=getRemainingMillis(AppConstants.accountInfo.getExpireDate());
        if (time > 0) {
            timerLayout.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    secondsLeft = (int) (millisUntilFinished / 1000);
                    minutesLeft = secondsLeft / 60;
                    hoursLeft = minutesLeft / 60;
                    daysLeft = hoursLeft / 24;
                    secondsLeft = secondsLeft % 60;
                    // Each unit shows its total minus the part the next larger unit already
                    // covers. For 90,061,000 ms, toHours gives 25 and toDays of that gives 1 day;
                    // hours are 25 − 24 = 1, minutes 1501 − 1500 = 1 and seconds 90061 − 90060 =
                    // 1.
                    dayVal.setText("" + TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    hourVal.setText("" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                    minVal.setText("" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                    secVal.setText("" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }
                @Override
                public void onFinish() {
                    // At zero the row is hidden and the field cleared, so onDestroy has no timer
                    // left to cancel.
                    timerLayout.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }.start();
        }else{
            timerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both flags must be true, which happens only after the last pending product query reports OK.
     * computePrices runs on the calling thread before the views are built, so the plan grid is
     * created with the Play prices already in the items. The view work is posted to the main
     * thread.
     */
    public void refreshViews(){
        if(firstGroupReady&secondGroupReady) {
            computePrices();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    showAccountInfo();
                    setupInfoList();
                    setupAccountList();
                }
            });
        }
    }

    /**
     * Reads the active network entry; a missing entry or one that is not connected gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Callers treat true as "offer usable". For example, tags ["a","b"] against forbidden ["b"]
     * give one match, 2 ≠ 1, so the result is true; tags ["b"] give 1 = 1, so the result is false
     * and the offer is skipped. An offer with no tags, or any offer while no forbidden list is
     * loaded, counts as usable. A tag listed twice in the forbidden list is counted twice.
     */
    public boolean hasForbiddenTag(List<String> tags){
        if(tags.isEmpty()|forbiddenTags==null){
            return true;
        }
        List<String> results=new ArrayList<>();
        for(int i=0;i<tags.size();i++){
            String tag=tags.get(i);
            for(int j=0;j<forbiddenTags.length;j++){
                if(tag.equals(forbiddenTags[j])){
                    results.add(tag);
                }
            }
        }
        return tags.size()!=results.size();
    }

    /**
     * Starts the server fetch only when a network is connected; otherwise only the internet error
     * panel is left visible.
     */
    public void updateNetworkState(){
        if (isNetworkAvailable()){
            loadingLayout.setVisibility(View.VISIBLE);
            internetLayout.setVisibility(View.GONE);serverLayout.setVisibility(View.GONE);
            requestAccountData();
        }else{
            internetLayout.setVisibility(View.VISIBLE);serverLayout.setVisibility(View.GONE);loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the logout dialog layout: its logout button is hidden, and the relabelled cancel
     * button just dismisses the dialog. The transparent window background is set after show().
     */
    public void showGooglePlayError() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_logout_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(view);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //=============initialize===========
        logoutBtn=view.findViewById(R.id.logout_btn);cancelBtn=view.findViewById(R.id.cancel_btn);
        alertTitle=view.findViewById(R.id.alert_title);alertDesc=view.findViewById(R.id.alert_desc);
        barcodeImg=view.findViewById(R.id.barcode_img);alertBack=view.findViewById(R.id.alert_back);
        //=============uiConfig===================
        barcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.menu_googleplay));alertBack.setBackgroundColor(getResources().getColor(R.color.meal));
        alertTitle.setTypeface(boldTypeface);alertDesc.setTypeface(mediumTypeface);
        alertTitle.setText(getString(R.string.error_googleplay_title));alertDesc.setText(getString(R.string.error_googleplay_desc));
        cancelBtn.setText(getString(R.string.got_it));logoutBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Fetches plans, benefits and promotion data from the app's server, then continues into
     * billing.
     */
    public void requestAccountData(){
        Response.Listener<String> listener=new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr12").log("[" + response + "]");
                String accountId, month, oldPrice, price, priceUnit, offer;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    // State "-1" logs the user out, "0" shows the server panel, and "1" carries
                    // the data. Any other state leaves the loading panel showing.
                    if(state.equals("-1")){
                        loadingLayout.setVisibility(View.GONE);
                        AuthHelper.logout(AccountActivity.this);
                    }else if(state.equals("0")){
                        loadingLayout.setVisibility(View.GONE);
                        serverLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(AccountActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    }else if(state.equals("1")) {
                        // accountData and infoData arrive as strings that themselves hold JSON
                        // arrays, so each is read with getString and then parsed again.
                        String accountData = jsonObject.getString("accountData");
                        String infoData = jsonObject.getString("infoData");
                        String off = jsonObject.getString("off");
                        String title = jsonObject.getString("title");
                        String subTitle = jsonObject.getString("subTitle");
                        String tags=jsonObject.getString("forbiddenTags");
                        String date=jsonObject.getString("expireDate");
                        JSONArray accountArray = new JSONArray(accountData);
                        JSONArray infoArray=new JSONArray(infoData);
                        AccountBenefit[] benefits;
                        benefits = new Gson().fromJson(infoArray.toString(), AccountBenefit[].class);
                        // The shared plan list is replaced before parsing. A malformed entry ends
                        // the loop through the inner catch, which keeps the plans parsed before it
                        // and still goes on to benefits and billing.
                        AppConstants.accountItems = new ArrayList<>();
                        try {
                            for (int i = 0; i < accountArray.length(); i++) {
                                jsonObject = accountArray.getJSONObject(i);
                                accountId = jsonObject.getString("accountId");
                                month= jsonObject.getString("month");
                                oldPrice= jsonObject.getString("oldPrice");
                                price=jsonObject.getString("price");
                                priceUnit=jsonObject.getString("priceUnit");
                                offer=jsonObject.getString("offer");
                                // A non-numeric month or offer becomes 0, and a non-numeric price
                                // 0.0; for example, "12" gives 12 while "12.5" gives 0 as a count.
                                // computePrices later overwrites the prices of plans that Play
                                // returns.
                                int iMonth = parseCount(month);
                                double dOldPrice = parsePrice(oldPrice);
                                double dPrice = parsePrice(price);
                                int iOffer = parseCount(offer);
                                AccountItem item = new AccountItem(accountId,iMonth,dOldPrice,dPrice,priceUnit,iOffer);
                                AppConstants.accountItems.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppConstants.accountBenefits=new ArrayList<>();
                        AppConstants.accountBenefits.addAll(Arrays.asList(benefits));
                        AppConstants.accountInfo=new AccountInfo(off,title,subTitle,tags,date);
                        // An empty or "null" value keeps forbiddenTags as it was; with no list
                        // loaded, every offer counts as usable.
                        if(!tags.equals("")&!tags.equals("null")) {
                            forbiddenTags = tags.split(",");
                        }
                        // With an already-connected client the queries start directly; otherwise
                        // connectBilling starts them once setup succeeds.
                        if(AppController.billingClient.getConnectionState()==BillingClient.ConnectionState.CONNECTED) {
                            queryAllData();
                        }else{
                            connectBilling();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages maps the Volley error to a code: "1" selects the server panel and
                // any other code selects the internet panel.
                String state= ErrorMessages.getErrorCode(error,AccountActivity.this);
                loadingLayout.setVisibility(View.GONE);
                if(state.equals("1")){
                    serverLayout.setVisibility(View.VISIBLE);
                    internetLayout.setVisibility(View.GONE);
                }else {
                    serverLayout.setVisibility(View.GONE);
                    internetLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        // method 1 is POST
        Request<String> stringRequest=new StringRequest(1, AppConstants.userUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // The server picks the operation from funcName and the user from the stored auth
                // token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("funcName", "get_account_data");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                return params;
            }
        };
        // 10-second timeout with one retry. Volley grows the timeout by timeout × multiplier, so
        // with 1.0 the retry waits 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Picks the cheapest usable offer of selectedDetails by the price of its first pricing phase,
     * converting micros to units (2,990,000 becomes 2.99). A minPrice of 0 means none is chosen
     * yet, so offers at 4.99 then 2.99 end on the 2.99 token, and a first phase priced at 0 is
     * replaced by the next usable offer. With no usable offer the token stays empty. Needs
     * selectedDetails to be non-null, which Buy checks first.
     */
    public void launchPurchaseFlow(){
        ProductDetails.SubscriptionOfferDetails selectedOffer;
        ProductDetails.PricingPhase pricingPhase;
        String offerToken= "";float minPrice=0;float currentPrice;
        for(int i=0;i<selectedDetails.getSubscriptionOfferDetails().size();i++){
            selectedOffer=selectedDetails.getSubscriptionOfferDetails().get(i);
            if(hasForbiddenTag(selectedOffer.getOfferTags())){
                pricingPhase=selectedOffer.getPricingPhases().getPricingPhaseList().get(0);
                currentPrice=pricingPhase.getPriceAmountMicros()/1000000f;
                if(minPrice==0){
                    offerToken=selectedOffer.getOfferToken();
                    minPrice=currentPrice;
                }else{
                    if(currentPrice<minPrice){
                        offerToken=selectedOffer.getOfferToken();
                        minPrice=currentPrice;
                    }
                }
            }
        }
        // The stored user identifier and profileId are attached as the purchase's account and
        // profile ids, and the single product goes with the chosen offer token. The outcome
        // arrives at the client's PurchasesUpdatedListener.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(PreferenceStore.peekInstance().getIdentifier())
                .setObfuscatedProfileId(profileId)
                .setProductDetailsParamsList(java.util.Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedDetails)
                        .setOfferToken(offerToken)
                        .build())).build();
        AppController.billingClient.launchBillingFlow(this,billingFlowParams);
    }

    /**
     * Both queries are posted to the main thread whichever thread calls this; callers include the
     * billing setup callback and the server response.
     */
    public void queryAllData(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryProducts();
                queryPurchases();
            }
        });
    }

    /**
     * Text that Float cannot parse gives 0: "9.99" becomes 9.99 and "n/a" becomes 0.
     */
    public float parsePrice(String price){
        try{
            return Float.parseFloat(price);
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * Only whole numbers parse: "3" gives 3 and "3.0" gives 0.
     */
    public int parseCount(String count){
        try{
            return Integer.parseInt(count);
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * For each queried product with a matching plan, the plan's price becomes the lowest
     * first-phase price among usable offers and its old price becomes the highest. For example,
     * offers at 9.99 and 5.99 give price 5.99 and old price 9.99. The currency is that of the last
     * usable offer. With no usable offer, both prices become 0 and the unit is empty.
     */
    public void computePrices(){
        if(!purchases.isEmpty()) {
            for (int i = 0; i < purchases.size(); i++) {
                ProductDetails purchase = purchases.get(i);
                for(int j=0;j<AppConstants.accountItems.size();j++) {
                    AccountItem item = AppConstants.accountItems.get(j);
                    if(item.getAccountId().equals(purchase.getProductId())) {
                        ProductDetails.SubscriptionOfferDetails selectedOffer;
                        ProductDetails.PricingPhase pricingPhase;
                        double minPrice=0,maxPrice=0;double currentPrice=0;
                        String unit="";
                        for(int k=0;k<purchase.getSubscriptionOfferDetails().size();k++) {
                            selectedOffer = purchase.getSubscriptionOfferDetails().get(k);
                            if(hasForbiddenTag(selectedOffer.getOfferTags())) {
                                pricingPhase = selectedOffer.getPricingPhases().getPricingPhaseList().get(0);
                                currentPrice=pricingPhase.getPriceAmountMicros()/1000000d;
                                unit=pricingPhase.getPriceCurrencyCode();
                                // A 0 minimum counts as unset, so a phase priced at 0 stays the
                                // minimum only when it comes after a priced offer.
                                if (minPrice == 0 || currentPrice < minPrice) {
                                    minPrice = currentPrice;
                                }
                                if(currentPrice>maxPrice){
                                    maxPrice=currentPrice;
                                }
                                Log.i("mPrice0",item.getAccountId()+" "+currentPrice);
                            }
                        }
                        item.setPrice(minPrice);item.setOldPrice(maxPrice);item.setPriceUnit(unit);
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    public void onBackPressed() {
        // For enterType 1, MainActivity is started and this activity finished; super.onBackPressed
        // still runs in either case.
        if(enterType==1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Portrait is requested on every API level except 26, where the orientation is left as
        // declared.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //=========initialize===================
        offTxt=findViewById(R.id.off_txt);offerTxt=findViewById(R.id.offer_txt);dayTxt=findViewById(R.id.day_txt);
        hourTxt=findViewById(R.id.hour_txt);minTxt=findViewById(R.id.min_txt);secTxt=findViewById(R.id.sec_txt);dayVal=findViewById(R.id.day_val);
        hourVal=findViewById(R.id.hour_val);minVal=findViewById(R.id.min_val);secVal=findViewById(R.id.sec_val);
        accountRecycler=findViewById(R.id.account_recycler);infoRecycler=findViewById(R.id.info_recycler);whyUpgradeTxt=findViewById(R.id.why_upgrade);
        loadingLayout=findViewById(R.id.loading_layout);internetLayout=findViewById(R.id.internet_layout);serverLayout=findViewById(R.id.server_layout);
        googleLayout=findViewById(R.id.google_layout); tryInternetBtn=findViewById(R.id.try_internet_btn);tryServerBtn=findViewById(R.id.try_server_btn);
        tryGoogleBtn=findViewById(R.id.try_google_btn);timerLayout=findViewById(R.id.timer_layout);buyLayout=findViewById(R.id.buy_layout);
        closeBtn=findViewById(R.id.close_btn);buyBtn=findViewById(R.id.buy_btn);accountImg=findViewById(R.id.account_img);
        boldTypeface= ResourcesCompat.getFont(this, R.font.bold);lightTypeface=ResourcesCompat.getFont(this, R.font.light);mediumTypeface=ResourcesCompat.getFont(this, R.font.medium);
        Glide.with(this).load(R.drawable.vip_back).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).into(accountImg);
        enterType=0;
        // getInt returns 0 when the extra is missing.
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            enterType = b.getInt("enterType");
        }
        offTxt.setTypeface(boldTypeface);offerTxt.setTypeface(mediumTypeface);dayTxt.setTypeface(mediumTypeface);hourTxt.setTypeface(mediumTypeface);
        minTxt.setTypeface(mediumTypeface);secTxt.setTypeface(mediumTypeface);dayVal.setTypeface(boldTypeface);
        hourVal.setTypeface(boldTypeface);minVal.setTypeface(boldTypeface);secVal.setTypeface(boldTypeface);
        whyUpgradeTxt.setTypeface(mediumTypeface);buyBtn.setTypeface(mediumTypeface);
        // The static selection state can survive from earlier visits, so it is cleared for each
        // new screen.
        billingUnavailable=false;selectPrompted=false;selectedAccountId="";profileId="";
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        tryInternetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccount();
            }
        });
        tryServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccount();
            }
        });
        // Unlike the other retry buttons, this one swaps the Google Play panel back to the loading
        // panel itself before reloading.
        tryGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                googleLayout.setVisibility(View.GONE);
                loadAccount();
            }
        });
        // Same exit rule as onBackPressed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(enterType==1) {
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy goes through three checks: billing is available, a plan is selected, and
                // Play returned a product for that plan. A selected plan that Play did not return
                // shows the expired-product message.
                if(!billingUnavailable) {
                    if (selectedAccountId.equals("")) {
                        selectPrompted = true;
                        accountAdapter.notifyDataSetChanged();
                        Toast.makeText(AccountActivity.this, getString(R.string.select_account), Toast.LENGTH_SHORT).show();
                    } else {
                        findSelectedPurchase();
                        if (selectedDetails!=null) {
                            // A disconnected client is reconnected instead. That path reruns the
                            // queries rather than launching the flow, so the purchase starts only
                            // on a later tap.
                            if (AppController.billingClient.getConnectionState() ==  BillingClient.ConnectionState.CONNECTED) {
                                launchPurchaseFlow();
                            } else {
                                connectBilling();
                            }
                        } else {
                            Toast.makeText(AccountActivity.this, getString(R.string.product_expired), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    showGooglePlayError();
                }
            }
        });
        loadAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so that no more updates reach this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * A fresh purchase listener is created first, but AppController.appHelper is read only when a
     * client is built below. An existing client with appState 3 therefore keeps the listener it
     * was built with. When plans are already cached, the server fetch is skipped and loading goes
     * straight to billing; otherwise the network check and server request run.
     */
    public void loadAccount() {
        createPurchaseListener();
        // rebuild the billing client unless this screen created the current one
        if (AppController.billingClient==null| AppController.appState!=3) {
            if(AppController.billingClient!=null){
                AppController.billingClient.endConnection();
                AppController.billingClient=null;
            }
            AppController.billingClient = BillingClient.newBuilder(this)
                    .setListener(AppController.appHelper)
                    .enablePendingPurchases()
                    .build();
            AppController.appState = 3;
        }
        if(!AppConstants.accountItems.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
            if(AppController.billingClient.getConnectionState()==BillingClient.ConnectionState.CONNECTED) {
                queryAllData();
            }else{
                connectBilling();
            }
        }else{
            updateNetworkState();
        }
    }

    /**
     * On OK with a list, each purchase is acknowledged and the owned subscriptions are queried
     * again so PurchaseSync sees the new state. USER_CANCELED and every other code are ignored.
     */
    public void createPurchaseListener(){
        AppController.appHelper = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK&&purchases!=null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                    queryPurchases();
                } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                    // cancelled by the user: nothing to do
                }
            }
        };
    }

    /**
     * Parses the server time "yyyy-MM-dd HH:mm:ss" in the default time zone, then adds that zone's
     * current offset, so the text is in effect read as UTC. In a zone three hours ahead, 12:00:00
     * parses to 09:00 UTC and the offset moves it back to 12:00 UTC. The result is that instant
     * minus now: negative once it has passed, and 0 if parsing fails.
     */
    public long getRemainingMillis(String remainingTime) {
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getDefault();
        long resultMillis = 0;
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar2.setTime(formater.parse(remainingTime));
            calendar2.add(Calendar.MILLISECOND, timeZone.getOffset(calendar1.getTimeInMillis()));
            resultMillis = calendar2.getTimeInMillis() - calendar1.getTimeInMillis();
        } catch (ParseException e) {
            // unparsable date: no time remaining
        }
        return resultMillis;
    }
}
