/*
 * Two static navigation helpers that clear or redirect the signed-in state and always finish the
 * calling screen.
 */
package app.database;

import android.app.Activity;
import android.content.Intent;

import com.syrarex.lifestyle.activity.HelloActivity;
import com.syrarex.lifestyle.activity.LoginActivity;

import app.session.PreferenceStore;

/**
 * Ends the signed-in session: when the user logs out, and whenever the server answers state "-1"
 * (the token is no longer valid).
 */
public class AuthHelper {

    /**
     * Forgets the session token, the account identifier and the subscription expiry, then opens
     * the welcome screen (sign up / sign in) as the only screen of a new task and closes the
     * calling one. The local database keeps its rows; they belong to the identifier and are read
     * again after the next login of the same account.
     */
    public static void logout(Activity activity) {
        PreferenceStore store = PreferenceStore.getInstance();
        // Cleared before the null check, so the session ends even when no screen is given.
        store.setTokenId("");
        store.setIdentifier("");
        // "-1" is the value that UserSession.isVip reads as no subscription.
        store.setExpireDate("-1");
        if (activity == null) return;
        Intent intent = new Intent(activity, HelloActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every screen of the current task, so Back cannot
        // return into the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sign-up found the email already registered: opens the login screen with the email filled
     * in (LoginActivity reads the "email" extra) and closes the calling screen.
     */
    public static void openLogin(Activity activity, String email) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // A null email is passed as an empty string, so the extra is always present.
        intent.putExtra("email", email == null ? "" : email);
        activity.startActivity(intent);
        activity.finish();
    }
}
