/*
 * Gathers the device's build fields and its screen size in dp into one JSON object, and exposes it
 * as a JSON array string. The constructor does all the work and reads the size through
 * DisplayInfo, so it needs an activity that has a window manager. toJsonString then returns text
 * of the form [{"model":"...",...}].
 */
package app.database;

import android.app.Activity;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private float widthDp, heightDp;
    private DisplayInfo displayInfo;
    private JSONObject deviceJson;
    private JSONArray deviceArray;

    public DeviceInfo(Activity activity) {
        displayInfo = new DisplayInfo(activity);
        widthDp = displayInfo.getWidthDp();
        heightDp = displayInfo.getHeightDp();

        this.deviceArray = new JSONArray();
        this.deviceJson = new JSONObject();
        try {
            // Each value is turned into a string with "" +, so numeric fields such as SDK_INT and
            // TIME are sent as text.
            deviceJson.put("model", "" + Build.MODEL);
            deviceJson.put("manufacture", "" + Build.MANUFACTURER);
            deviceJson.put("brand", "" + Build.BRAND);
            deviceJson.put("board", "" + Build.BOARD);
            deviceJson.put("device", "" + Build.DEVICE);
            deviceJson.put("bootloader", "" + Build.BOOTLOADER);
            deviceJson.put("incremental", "" + Build.VERSION.INCREMENTAL);
            deviceJson.put("sdk_int", "" + Build.VERSION.SDK_INT);
            deviceJson.put("version_code", "" + Build.VERSION.RELEASE);
            deviceJson.put("product", "" + Build.PRODUCT);
            deviceJson.put("display", "" + Build.DISPLAY);
            deviceJson.put("hardware", "" + Build.HARDWARE);
            deviceJson.put("host", "" + Build.HOST);
            deviceJson.put("id", "" + Build.ID);
            deviceJson.put("type", "" + Build.TYPE);
            deviceJson.put("time", "" + Build.TIME);
            deviceJson.put("dpwith", "" + widthDp);
            deviceJson.put("dphight", "" + heightDp);
        } catch (JSONException e) {
            // A failed put only prints the trace; the object still goes into the array with the
            // keys added before the failure.
            e.printStackTrace();
        }
        // The array holds exactly this one object.
        deviceArray.put(deviceJson);
    }

    public String toJsonString() {
        return deviceArray.toString();
    }
}
