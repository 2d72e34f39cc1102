/*
 * Reads Android's ANDROID_ID secure setting through the held context's content resolver.
 */
package database;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent with sign-up and login: Android's ANDROID_ID, the same value HelloActivity
 * sends when it registers the install.
 */
public class DeviceIdHelper {

    private final Context context;

    public DeviceIdHelper(Context context) {
        this.context = context;
    }

    /**
     * Null when the system has none.
     */
    public String getDeviceId() {
        // Nothing is cached; every call reads the setting again.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
