/*
 * Shared helpers for tests that talk to the server, whose SQLite file is found through the system
 * property lifestyle.serverData. signIn writes a users row there and stores the same token and id
 * in the PreferenceStore singleton. Screens read the session from that singleton, so signIn must
 * run before they are built, and buyPlan after signIn. await is the one way these tests let
 * replies from other threads run on the paused main looper. server and serverRow open the file
 * again on each call, so they see whatever the app has written so far.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.database.LifestyleDatabase;
import app.database.PurchaseSync;
import app.session.AppConstants;
import app.session.PreferenceStore;

/**
 * Test support for the jobs that reach the server stand-in: a signed-in user (a users row in the
 * stand-in's SQLite file, and its token and id stored in the app as a logged-in app has them), a
 * fresh diary database, waiting for Volley's replies, reads from the stand-in's file and downloads
 * from it. The account tests use the last three too.
 */
public final class StandIn {

    private StandIn() {
    }

    /** A new signed-in, unpaid user; returns its userId. */
    static String signIn() {
        // nanoTime makes the token, and the email built from it, new on every call, so each test
        // gets its own users row.
        String token = "t-" + System.nanoTime();
        String userId;
        try (SQLiteDatabase server = SQLiteDatabase.openDatabase(System.getProperty("lifestyle.serverData"), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // userId is assigned by the database, so it is read back through the token that was
            // just inserted.
            server.execSQL("INSERT INTO users (token, email) VALUES (?, ?)", new Object[]{token, token + "@example.com"});
            try (Cursor c = server.rawQuery("SELECT userId FROM users WHERE token = ?", new String[]{token})) {
                c.moveToFirst();
                userId = c.getString(0);
            }
        }
        PreferenceStore store = PreferenceStore.getInstance();
        store.setTokenId(token);
        store.setIdentifier(userId);
        store.setUserEmail(token + "@example.com");
        // "-1" is the unpaid marker that buyPlan waits to see replaced.
        store.setExpireDate("-1");
        return userId;
    }

    /**
     * Hands the app's purchase path the purchase of that plan, as Play Billing would after Buy (the
     * test's own call: nothing else does), and waits for the server's expiry; returns its time.
     */
    static long buyPlan(String userId, String productId) throws JSONException {
        // syncPurchases needs an Activity, so an empty one is built just to host the call.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long bought = System.currentTimeMillis();
        // The JSON follows Play Billing's purchase format, and the account id field carries the
        // userId so the purchase is tied to this user. The purchase time also makes the purchase
        // token unique.
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.3345-1234-5678-90123").put("packageName", "com.syrarex.lifestyle")
                .put("productId", productId).put("purchaseTime", bought).put("purchaseState", 0)
                .put("purchaseToken", "token-" + bought).put("obfuscatedAccountId", userId)
                .put("quantity", 1).put("autoRenewing", true).put("acknowledged", true);
        new PurchaseSync().syncPurchases(Collections.singletonList(new Purchase(json.toString(), "")), host);
        // Done once the app has stored an expiry from the server in place of the "-1" set by
        // signIn.
        await("the purchase saved", () -> !"-1".equals(PreferenceStore.getInstance().getExpireDate()));
        // This is the local time taken before the purchase was sent, not the server's expiry.
        return bought;
    }

    /** The app's diary database, fresh for this test (the connection is static). */
    static LifestyleDatabase freshDiary() {
        // The connection is static, so it is closed and cleared first. Otherwise openDatabase
        // would reuse the previous test's database.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        // Resetting scale keeps a value set by an earlier test from carrying over.
        AppConstants.scale = 1f;
        LifestyleDatabase db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on its own threads); the
     * looper's clock moves on with the real time, so the screens' delayed page loads run too.
     */
    public static void await(String what, BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. Otherwise it runs at most 300 rounds of a 50 ms sleep plus 50 ms of looper time,
        // about 15 seconds of real waiting.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                // The sleep gives Volley's threads time to post their replies, and idleFor then
                // runs them on the paused main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the last round, and the message names what was waited for.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** The first row the stand-in's file gives for the query, as text, or null. */
    public static String[] serverRow(String sql, String... args) {
        // Opened read-only and anew on each call, and closed by the try block along with the
        // cursor.
        try (SQLiteDatabase server = SQLiteDatabase.openDatabase(System.getProperty("lifestyle.serverData"), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = server.rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            String[] values = new String[c.getColumnCount()];
            // Every column is read as text, so numbers compare as strings such as "2".
            for (int i = 0; i < values.length; i++) values[i] = c.getString(i);
            return values;
        }
    }

    /** The first column of the first row the stand-in's file gives for the query, or null. */
    public static String server(String sql, String... args) {
        String[] row = serverRow(sql, args);
        return row == null ? null : row[0];
    }

    /** What the stand-in answers at this address (an image from LC_Download.php, say). */
    public static byte[] download(String url) throws IOException {
        return download(new URL(url).openConnection());
    }

    /** The reply to a request already made on this connection. */
    public static byte[] download(URLConnection connection) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the whole body into memory. For HTTP connections, an error status comes out as an
        // IOException from getInputStream.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toByteArray();
    }

    static int count(RecyclerView list) {
        // A list whose adapter is not yet set counts as 0, so await can poll it before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at that position, with the list laid out at a phone's size. */
    static View row(RecyclerView list, int position) {
        // Exact 1080 by 4000 pixel specs make the list bind its rows. Without this layout pass no
        // view holder exists. A position that does not fit in 4000 pixels also has no holder and
        // gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
