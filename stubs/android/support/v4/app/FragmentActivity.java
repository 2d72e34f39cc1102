// Stand-in for the old Android support library's android.support.v4.app.FragmentActivity. Glide
// 3.7.0's Glide.with(...) overloads and RequestManagerRetriever's instanceof checks name this type;
// the app's activities are androidx ones, so none is an instance of it. No members.
package android.support.v4.app;

/**
 * Extends Activity directly, unlike the support library's FragmentActivity, which has other base
 * classes in between.
 */
public class FragmentActivity extends android.app.Activity {
}
