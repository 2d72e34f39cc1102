/*
 * Reads the user's subscription purchases through the Play Billing library, acknowledges them and
 * reports them to the server, which answers with an expiry date. initBilling starts the chain: it
 * installs the update listener, builds AppController.billingClient if needed and connects. A
 * successful setup calls queryPurchases, which passes each purchase to acknowledgePurchase and
 * then calls syncPurchases. syncPurchases stores the list, buildPlayPurchases turns it into
 * purchaseJson, and savePurchaseToServer posts that JSON and stores the returned expiry date. The
 * client, its listener and appState are static fields of AppController, not of this class.
 */
package app.database;

import logging.Logger;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.PlayPurchase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSync {
    private Activity activity;
    /**
     * Set by syncPurchases and read by buildPlayPurchases, so it must be set before that call.
     */
    private List<Purchase> purchases;
    private Gson gson = new Gson();
    /**
     * Read lazily by the request's getParams, so the request sends whatever value the field holds
     * when Volley builds the body.
     */
    private String purchaseJson = "";
    private List<PlayPurchase> playPurchases = new ArrayList<>();

    private void connectBillingClient() {
        AppController.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only an OK setup queries purchases; any other result code ends the chain
                    // with no query and no retry.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // reconnect right away
                connectBillingClient();
            }
        });
    }

    /**
     * Acknowledges only when the purchase state is PURCHASED and it is not acknowledged yet. The listener
     * ignores every result code, so a failed acknowledgement is not retried here.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        break;
                    default:
                        break;
                }
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                AppController.billingClient.acknowledgePurchase(params, acknowledgeListener);
            }
        }
    }

    public void initBilling(Activity activity) {
        this.activity = activity;
        if (isNetworkAvailable(activity)) {
            // The listener is stored in AppController.appHelper before the builder reads it, so a
            // newly built client gets this object. A client reused below keeps the listener it was
            // built with.
            setPurchasesUpdatedListener();
            // A new client is built when none exists or appState is not 1. An existing client is
            // disconnected and dropped first, and appState 1 then marks the built client as
            // current.
            if (AppController.billingClient == null | AppController.appState != 1
            ) {
                if (AppController.billingClient != null) {
                    AppController.billingClient.endConnection();
                    AppController.billingClient = null;
                }
                AppController.billingClient = BillingClient.newBuilder(activity)
                        .setListener(AppController.appHelper)
                        .enablePendingPurchases()
                        .build();
                AppController.appState = 1;
            }
            // Connects on every call, for a reused or a new client; with no network the whole
            // method does nothing.
            connectBillingClient();
        }
    }

    public void buildPlayPurchases() {
        // Both outputs are reset first, so each call reflects only the current purchases list; an
        // empty list gives purchaseJson "[]".
        purchaseJson = "";
        playPurchases = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            PlayPurchase playPurchase;
            // The booleans are sent as 1 or 0.
            int autoRenewing = (purchase.isAutoRenewing()) ? 1 : 0;
            int acknowledged = (purchase.isAcknowledged()) ? 1 : 0;
            // The account identifiers are null when the purchase was made without obfuscated ids;
            // they are then sent as empty strings. Only the first product is sent (a subscription
            // purchase holds one); a purchase without products sends an empty one.
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            String accountId = ids != null && ids.getObfuscatedAccountId() != null ? ids.getObfuscatedAccountId() : "";
            String profileId = ids != null && ids.getObfuscatedProfileId() != null ? ids.getObfuscatedProfileId() : "";
            List<String> products = purchase.getProducts();
            String productId = products.isEmpty() ? "" : products.get(0);
            playPurchase = new PlayPurchase(accountId, purchase.getOrderId(), productId, purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getPurchaseToken(), purchase.getQuantity(), autoRenewing, acknowledged, profileId);
            playPurchases.add(playPurchase);
        }
        // Gson writes the list as a JSON array with one object per purchase.
        purchaseJson = gson.toJson(playPurchases);
    }


    public void setPurchasesUpdatedListener() {
        // Each result code only breaks out of the switch; the purchases list passed in is not read
        // here.
        AppController.appHelper = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                          List<Purchase> purchases) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void queryPurchases() {
        PurchasesResponseListener purchaseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A non-OK query result leaves the stored expiry date unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                    // With no subscriptions the expiry date is set to "-1" without any server
                    // call.
                    if (!purchases.isEmpty()) {
                        syncPurchases(purchases, activity);
                    } else {
                        PreferenceStore.getInstance().setExpireDate("-1");
                    }
                }
            }
        };
        // Only subscription purchases are queried.
        AppController.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS).build(),
                        purchaseListener);
    }

    public boolean isNetworkAvailable(Activity activity) {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null from getActiveNetworkInfo means there is no active network, and that counts as
        // offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    public void savePurchaseToServer() {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                // The brackets show where an empty or whitespace-only body begins and ends in the
                // log.
                Logger.tag("tagconvertstr").debug("[" + jsonStr + "]");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String state = jsonObject.getString("state");
                    Logger.tag("state").debug(state);
                    // State "-1" logs the user out through AuthHelper. Any other state must come
                    // with expireDate, or the JSONException is caught and only printed.
                    if (state.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else {
                        String expire_date = jsonObject.getString("expireDate");
                        PreferenceStore.getInstance().setExpireDate(expire_date);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, using the text from ErrorMessages; nothing is stored
                // and there is no retry beyond Volley's own.
                String message = ErrorMessages.getErrorCode(error, activity);
                Logger.tag("dbError:").debug(message);
            }
        };


        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl,
                responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> request = new HashMap<>();
                request.put("funcName", "save_market_account_purchase");
                request.put("authtoken", PreferenceStore.getInstance().getTokenId());
                // Carries the JSON array built by buildPlayPurchases.
                request.put("purchseJsonStr", purchaseJson);
                return request;
            }
        };
        // 10 s timeout with one retry; with backoff 1, Volley doubles the retry's timeout to 20 s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1f);
        stringRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public void syncPurchases(List<Purchase> purchases, Activity activity) {
        this.activity = activity;
        this.purchases = purchases;
        // An empty list stops here, so no request is sent and purchaseJson keeps its earlier
        // value.
        if (!purchases.isEmpty()) {
            buildPlayPurchases();
            savePurchaseToServer();
        }
    }
}
