// Stand-in for com.onesignal:OneSignal 5 (only the members the app calls). The real SDK registers the
// device with OneSignal's servers under an app id; the code carries only the placeholder
// "YOUR_PUSH_APP_ID" and no outside host is reachable here, so this one just keeps what it is told.
package com.onesignal;

import android.content.Context;

import com.onesignal.debug.IDebugManager;
import com.onesignal.user.IUserManager;

/**
 * Only the app id, external id and initialized flag are recorded; OneSignal's SDK registers the
 * device and user with its servers.
 */
public final class OneSignal {
    private static final IDebugManager DEBUG = new IDebugManager();
    private static final IUserManager USER = new IUserManager();
    private static String appId;
    private static String externalId;
    private static boolean initialized;

    private OneSignal() {
    }

    public static IDebugManager getDebug() {
        return DEBUG;
    }

    public static IUserManager getUser() {
        return USER;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Remembers the app id; nothing is sent anywhere. */
    public static void initWithContext(Context context, String id) {
        appId = id;
        initialized = true;
    }

    public static void login(String id) {
        externalId = id;
    }

    public static void logout() {
        externalId = null;
    }

    /** The app id given to initWithContext (not in the real API; for tests). */
    public static String getAppId() {
        return appId;
    }

    /** The external id given to login (not in the real API; for tests). */
    public static String getExternalId() {
        return externalId;
    }
}
