/*
 * Derives VIP status only from the stored expiry string; it writes nothing and keeps no state.
 */
package app.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.session.PreferenceStore;

/**
 * The one VIP (subscription) check of the app. The server decides the entitlement: after login
 * and after every purchase sync it returns the subscription's expiry date, which is stored in the
 * preferences under expire_date ("-1" when there is none). A user is VIP while that date lies in
 * the future.
 */
public class UserSession {

    /** The server's date format; the server's times are UTC. */
    private static final String EXPIRE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * True only when a stored expiry date parses and is later than now. "-1", an empty or an
     * unreadable date all mean not VIP. Read on every call, so a sync that stores a new date is
     * seen by the next check.
     */
    public boolean isVip() {
        String expireDate = PreferenceStore.getInstance().getExpireDate();
        if (expireDate == null) return false;
        expireDate = expireDate.trim();
        // Trimmed first, so " -1 " is treated like "-1".
        if (expireDate.isEmpty() || expireDate.equals("-1")) return false;

        // A new formatter on each call; SimpleDateFormat instances are not thread-safe, so none is
        // shared.
        SimpleDateFormat format = new SimpleDateFormat(EXPIRE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        try {
            Date expiry = format.parse(expireDate);
            // Strictly later: an expiry equal to the current millisecond already counts as
            // expired.
            return expiry != null && expiry.getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
