package app.database;

import logging.Logger;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.PlayPurchase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to Play Billing, acknowledges subscription purchases, and sends them as JSON to the
 * server. The expiry date the server returns is stored.
 */
public class PurchaseSync {
    private Activity activity;
    private List<Purchase> purchases;
    private Gson gson = new Gson();
    private String purchaseJson = "";
    private List<PlayPurchase> playPurchases = new ArrayList<>();

    /**
     * Purchases are queried only on an OK result. The second callback reconnects immediately, with
     * no delay or attempt limit.
     */
    private void connectBillingClient() {
        AppController.billingClient.startConnection(new a3.d_2() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void b() {
                // reconnect right away
                connectBillingClient();
            }
        });
    }

    /**
     * Acknowledges only when purchase.e() equals PURCHASED and purchase.j() is false. The listener
     * ignores every result code, so a failed acknowledgement is not retried here.
     */
    private void acknowledgePurchase(Purchase purchase) {
        a3.b_2 acknowledgeListener = new a3.b_2() {
            @Override
            public void a(BillingResult billingResult) {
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

        if (purchase.e() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.j()) {
                a3.a_2 params = a3.a_2.b()
                        .b(purchase.g())
                        .a();
                AppController.billingClient.acknowledgePurchase(params, acknowledgeListener);
            }
        }
    }

    /**
     * Does nothing while offline.
     */
    public void initBilling(Activity activity) {
        this.activity = activity;
        if (isNetworkAvailable(activity)) {
            // Must run before the builder below: setListener takes the value of
            // AppController.appHelper at build time.
            setPurchasesUpdatedListener();
            // The shared client is rebuilt when it is null or appState is not 1. An existing
            // client has its connection ended first.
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
            // Connects on every call, including when an existing client is reused.
            connectBillingClient();
        }
    }

    /**
     * Rebuilds the list and purchaseJson from scratch on each call. Boolean flags are stored as 1
     * or 0.
     */
    public void buildPlayPurchases() {
        purchaseJson = "";
        playPurchases = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            PlayPurchase playPurchase;
            int autoRenewing = (purchase.k()) ? 1 : 0;
            int acknowledged = (purchase.j()) ? 1 : 0;
            // Takes only the first element of purchase.d(); an empty list throws
            // IndexOutOfBoundsException.
            playPurchase = new PlayPurchase(purchase.a().a(), purchase.b(), (String) purchase.d().get(0), purchase.f(), purchase.e(), purchase.g(), purchase.h(), autoRenewing, acknowledged, purchase.a().b());
            playPurchases.add(playPurchase);
        }
        // If the loop throws, purchaseJson stays "".
        purchaseJson = gson.toJson(playPurchases);
    }


    /**
     * Every result code falls through without action. Only queryPurchases acknowledges and syncs
     * purchases.
     */
    public void setPurchasesUpdatedListener() {
        AppController.appHelper = new a3.g_2() {
            @Override
            public void a(BillingResult billingResult,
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

    /**
     * Queries subscriptions only, and billingClient must be non-null. On OK, each purchase is
     * acknowledged and a non-empty list is synced; an empty list stores the expiry date "-1". A
     * non-OK result stores nothing.
     */
    public void queryPurchases() {
        a3.f_2 purchaseListener = new a3.f_2() {
            @Override
            public void a(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                    if (!purchases.isEmpty()) {
                        syncPurchases(purchases, activity);
                    } else {
                        PreferenceStore.getInstance().setExpireDate("-1");
                    }
                }
            }
        };
        AppController.billingClient.queryPurchasesAsync(a3.h_2.a()
                                .b(BillingClient.ProductType.SUBS).a(),
                        purchaseListener);
    }

    public boolean isNetworkAvailable(Activity activity) {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    /**
     * Sends the current purchaseJson to the server. State "-1" clears the stored auth; any other
     * state stores the returned expireDate. A missing key is only printed.
     */
    public void savePurchaseToServer() {
        b3.o_2.b_2<String> responseListener = new b3.o_2.b_2<String>() {
            @Override
            public void a(String jsonStr) {
                Logger.tag("tagconvertstr").debug("[" + jsonStr + "]");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String state = jsonObject.getString("state");
                    Logger.tag("state").debug(state);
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

        b3.o_2.a_2 errorListener = new b3.o_2.a_2() {
            @Override
            public void a(b3.t_2 error) {
                String message = ErrorMessages.getErrorCode(error, activity);
                Logger.tag("dbError:").debug(message);
            }
        };


        c3.k_2 stringRequest = new c3.k_2(1, AppConstants.userUrl,
                responseListener, errorListener) {
            @Override
            protected Map<String, String> B() {
                Map<String, String> request = new HashMap<>();
                request.put("funcName", "save_market_account_purchase");
                request.put("authtoken", PreferenceStore.getInstance().getTokenId());
                request.put("purchseJsonStr", purchaseJson);
                return request;
            }
        };
        b3.e_2 retryPolicy = new b3.e_2(10000, 1, 1f);
        stringRequest.X(retryPolicy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * An empty list sends nothing. buildPlayPurchases must come first because savePurchaseToServer
     * reads purchaseJson.
     */
    public void syncPurchases(List<Purchase> purchases, Activity activity) {
        this.activity = activity;
        this.purchases = purchases;
        if (!purchases.isEmpty()) {
            buildPlayPurchases();
            savePurchaseToServer();
        }
    }
}
