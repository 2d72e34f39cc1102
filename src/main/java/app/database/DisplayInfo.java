/*
 * Converts the default display's pixel size to dp once, in the constructor, and returns the stored
 * values.
 */
package app.database;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {
    private float widthDp, heightDp;
    private Activity activity;

    public DisplayInfo(Activity activity) {
        this.activity = activity;

        WindowManager wm = activity.getWindowManager();

        // Pixel sizes come from the default display, while the density comes from the activity's
        // resources.
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = activity.getResources().getDisplayMetrics().density;
        // Dividing by density gives dp: 1080 px at density 2.75 is about 392.7 dp.
        widthDp = metrics.widthPixels / density;
        heightDp = metrics.heightPixels / density;

    }

    public float getHeightDp() {
        return heightDp;
    }

    public float getWidthDp() {
        return widthDp;
    }

}
