package com.syrarex.lifestyle.account;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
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

/** The account tests' side door: what the server stand-in keeps, the accounts they start from, and fresh installs. */
final class AccountServer {

    private static String androidId;

    private AccountServer() {
    }

    static String newEmail() {
        return "u" + System.nanoTime() + "@test.com";
    }

    /** A form post to the stand-in, as the app sends them. */
    static JSONObject call(String funcName, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("funcName=" + funcName);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.accountUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(download(connection), StandardCharsets.UTF_8));
    }

    /** A user signed up with email and password (profile Ann, 71.5 kg, 172 cm); returns the email. */
    static String register(String password) throws Exception {
        String email = newEmail();
        JSONObject reply = call("register_user_data", "email", email, "password", HashUtil.sha256(password), "name", "Ann",
                "genre", "2", "age", "1990", "weightKg", "71.5", "heightCm", "172", "deviceId", "seed", "pushId", "seed");
        if (!reply.getString("state").equals("1")) throw new AssertionError(reply.toString());
        return email;
    }

    /** What check_login_data answers for this email and password. */
    static String loginState(String email, String password) throws Exception {
        return call("check_login_data", "email", email, "password", HashUtil.sha256(password)).getString("state");
    }

    static byte[] download(String url) throws Exception {
        return download((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] download(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The first row of a query on the stand-in's SQLite file, as text. */
    static String[] row(String sql, String... args) {
        try (SQLiteDatabase server = SQLiteDatabase.openDatabase(System.getProperty("lifestyle.serverData"), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = server.rawQuery(sql, args)) {
            if (!c.moveToFirst()) throw new AssertionError("no row: " + sql);
            String[] values = new String[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = c.getString(i);
            return values;
        }
    }

    /** The first value of a query on the app's own database, or null. */
    static String local(String sql, String... args) {
        try (Cursor c = LifestyleDatabase2.database.rawQuery(sql, args)) {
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
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        if (LifestyleDatabase2.database != null) LifestyleDatabase2.database.close();
        LifestyleDatabase2.database = null;
        new File(app.getDir("databases", Context.MODE_PRIVATE), "papayafit_db.db").delete();
        new LifestyleDatabase(app).openDatabase();
        app.getSharedPreferences("intro_data", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
        androidId = id;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The session sign-up or login leaves, on today's page. */
    static void session(String token, String userId, String email) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setTokenId(token);
        prefs.setIdentifier(userId);
        prefs.setUserEmail(email);
        prefs.setActiveDay(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }
}
