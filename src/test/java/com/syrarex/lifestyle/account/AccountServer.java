/*
 * Drives the account tests against the server the app talks to, and resets the app between them.
 * call builds the app's form-encoded POST to AppConstants.accountUrl and parses the JSON reply.
 * register and loginState are built on call, and both hash the password with HashUtil.sha256.
 * freshInstall clears the static database handles, the database file, the intro preferences and
 * the push token, then records the ANDROID_ID it sets, which androidId() returns. session writes
 * the preferences a signed-in user has.
 */
package com.syrarex.lifestyle.account;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.syrarex.lifestyle.server.StandIn;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.database.LifestyleDatabase;
import app.database.LifestyleDatabase2;
import app.session.AppConstants;
import app.session.HashUtil;
import app.session.PreferenceStore;

/**
 * The account tests' side door: form posts to the server stand-in, the accounts they start from, and fresh
 * installs (StandIn reads what the stand-in keeps).
 */
final class AccountServer {

    /**
     * Last id given to freshInstall; only freshInstall sets it, so it stays null until that has
     * run once.
     */
    private static String androidId;

    private AccountServer() {
    }

    static String newEmail() {
        // nanoTime differs on every call within a run, so each sign-up gets an email the server
        // has not seen before.
        return "u" + System.nanoTime() + "@mail.test-site.com";
    }

    /** A form post to the stand-in, as the app sends them. */
    static JSONObject call(String funcName, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("funcName=" + funcName);
        // keysAndValues must alternate key then value; only the values are URL-encoded, so keys
        // must already be form-safe.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.accountUrl).openConnection();
        // Enabling output turns the HttpURLConnection request into a POST carrying the form body
        // written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is read through StandIn.download and parsed whole as one JSON object.
        return new JSONObject(new String(StandIn.download(connection), StandardCharsets.UTF_8));
    }

    /** A user signed up with email and password (profile Ann, 71.5 kg, 172 cm); returns the email. */
    static String register(String password) throws Exception {
        String email = newEmail();
        JSONObject reply = call("register_user_data", "email", email, "password", HashUtil.sha256(password), "name", "Ann",
                "genre", "2", "age", "1990", "weightKg", "71.5", "heightCm", "172", "deviceId", "seed", "pushId", "seed");
        // Any state other than "1" fails the test at once, with the server's full reply as the
        // message.
        if (!reply.getString("state").equals("1")) throw new AssertionError(reply.toString());
        return email;
    }

    /** What check_login_data answers for this email and password. */
    static String loginState(String email, String password) throws Exception {
        // The password is hashed exactly as in register, so the same plain text matches the stored
        // account.
        return call("check_login_data", "email", email, "password", HashUtil.sha256(password)).getString("state");
    }

    /** The first value of a query on the app's own database, or null. */
    static String local(String sql, String... args) {
        try (Cursor c = LifestyleDatabase2.database.rawQuery(sql, args)) {
            // Only column 0 of the first row is read; a query with no rows gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String androidId() {
        return androidId;
    }

    /**
     * The app as just installed on a device with this ANDROID_ID and started (AppController opens the
     * database): no preferences, the asset database, no push token.
     */
    static void freshInstall(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // Both static handles are closed and cleared before the file is deleted, so no open handle
        // points at a removed file.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        if (LifestyleDatabase2.database != null) LifestyleDatabase2.database.close();
        LifestyleDatabase2.database = null;
        new File(app.getDir("databases", Context.MODE_PRIVATE), "papayafit_db.db").delete();
        // Opening after the delete builds the database again as shipped in the assets.
        new LifestyleDatabase(app).openDatabase();
        // commit writes synchronously, so the cleared preferences are in place before the test
        // goes on.
        app.getSharedPreferences("intro_data", Context.MODE_PRIVATE).edit().clear().commit();
        FirebaseMessaging.getInstance().deleteToken();
        androidId = id;
        // Stored in Settings.Secure, so code that reads ANDROID_ID sees the same value androidId()
        // returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The session sign-up or login leaves, on today's page. */
    static void session(String token, String userId, String email) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setTokenId(token);
        prefs.setIdentifier(userId);
        prefs.setUserEmail(email);
        // Locale.US keeps the day in ASCII digits whatever the device locale; the date itself uses
        // the default time zone.
        prefs.setActiveDay(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }
}
