/*
 * Holds process-wide mutable state and fixed configuration as public static fields. These cover
 * display sizes, the current food, account and offer selections, permission lists, the session
 * token and user id, and server endpoint strings. Static blocks run in textual order when the
 * class first loads, so each field gets its starting value before any caller reads it. The
 * endpoint strings are built from baseUrl at that moment.
 */
package app.session;

import android.Manifest;
import android.net.Uri;

import com.syrarex.lifestyle.Model.AccountBenefit;
import com.syrarex.lifestyle.Model.AccountInfo;
import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.SpecialOffer;

import java.util.List;

public class AppConstants {

    /**
     * Defaults to 1.0, so multiplying a size by scale leaves it unchanged until some code assigns
     * a new value.
     */
    public static float scale;
    static { scale = (float) 1.0; }

    /**
     * energyUnitLabel starts empty, not null, so a plain isEmpty() check works before the first
     * assignment.
     */
    public static String energyUnitLabel;
    static { energyUnitLabel = ""; }

    /**
     * The selection and account fields from here through accountBenefits have no initializer, so
     * they stay null until assigned and every reader must handle null.
     */
    public static FoodContent selectedFood;
    public static FoodContent featuredFood;
    public static int selectedIndex;
    public static AccountInfo accountInfo;
    public static SpecialOffer specialOffer;
    public static List<AccountItem> accountItems;
    public static List<AccountBenefit> accountBenefits;
    /**
     * These float sizes are only starting values: they are public and non-final, so any code can
     * overwrite them at runtime.
     */
    public static float maxGraphValue;
    static { maxGraphValue = (float) 650.0; }
    public static float strideLength;
    static { strideLength = (float) 2.8; }
    public static float barWidth;
    static { barWidth = (float) 10.00; }
    public static float lineWidth;
    static { lineWidth = (float) 8.00; }
    public static float ringWidth;
    static { ringWidth = (float) 8.30; }
    public static float smallTextSize;
    static {smallTextSize = (float) 5.50; }
    public static float labelTextSize;
    static {labelTextSize = (float) 5.50; }
    public static float bodyTextSize;
    static { bodyTextSize = (float) 7.86; }
    public static float titleTextSize;
    static { titleTextSize = (float) 8.80; }
    public static float captionTextSize;
    static { captionTextSize = (float) 4.10; }
    public static float iconSize;
    static { iconSize = (float) 6.10; }
    public static float buttonSize;
    static { buttonSize = (float) 7.70; }
    public static float marginSize;
    static { marginSize = (float) 8.00; }

    // String array of the permissions needed for media access (storage and camera)
    public static String[] mediaPermissions;
    static {
        // Holds both storage permissions plus CAMERA, the union of storagePermissions and
        // cameraPermissions below, so one request can ask for all three at once.
        mediaPermissions = new String[3];
        mediaPermissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        mediaPermissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        mediaPermissions[2] = Manifest.permission.CAMERA;
    }
    public static String[] locationPermissions;
    static {
        locationPermissions = new String[1];
        locationPermissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
    }
    public static String[] storagePermissions;
    static {
        storagePermissions= new String[2];
        storagePermissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        storagePermissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static String[] cameraPermissions;
    static {
        cameraPermissions = new String[1];
        cameraPermissions[0] = Manifest.permission.CAMERA;
    }

    public static String[] activityPermissions;
    static {
        activityPermissions = new String[1];
        activityPermissions[0] = Manifest.permission.ACTIVITY_RECOGNITION;
    }

    /**
     * Session values start as empty strings rather than null, so checks such as isEmpty() work
     * before they are assigned.
     */
    public static String authToken;
    static { authToken = ""; }
    public static String userId;
    static { userId = ""; }

    /** The system property lifestyle.baseUrl, where set (runs and tests here), points at another server. */
    public static String baseUrl;
    static { baseUrl = System.getProperty("lifestyle.baseUrl", "https://app-service.example/app/V1.0/"); }
    /**
     * Final and built once at class load from baseUrl's value at that time, so assigning baseUrl
     * later does not change them. baseUrl's static block must stay above these lines, or the
     * concatenation would start with null.
     */
    public static final String accountUrl = baseUrl + "LayoutControler/User/LC_Account.php";
    public static final String userUrl = baseUrl + "LayoutControler/User/LC_User.php";
    public static final String uploadUrl = baseUrl + "LayoutControler/User/LC_Upload.php";
    public static final String logUrl = baseUrl + "LayoutControler/Log/LC_Log.php";
    /**
     * Each download URL ends with an empty authtoken query parameter, so the token value must be
     * appended to the string before use.
     */
    public static final String profileImageUrl = baseUrl + "LayoutControler/User/LC_Download.php?funcName=show_profile_image&authtoken=";
    public static final String progressImageUrl = baseUrl + "LayoutControler/User/LC_Download.php?funcName=show_progress_image&authtoken=";
    public static final String mealImageUrl = baseUrl + "LayoutControler/User/LC_Download.php?funcName=show_meal_image&authtoken=";
    public static final String recipeImageUrl = baseUrl + "LayoutControler/User/LC_Download.php?funcName=show_recipe_image&authtoken=";

    public static final Uri contentUri = Uri.parse("content://com.syrarex.lifestyle");
    /**
     * Derived from contentUri, so both share the same scheme and authority.
     */
    public static final Uri reminderUri = Uri.withAppendedPath(contentUri,"reminder-path");
}
