// Stand-in for the old Android support library's android.support.v4.app.Fragment. Glide 3.7.0's
// Glide.with(...) overloads name this type, so javac needs it to pick with(Activity)/with(Context),
// and Glide's instanceof checks load it at run time. The app uses androidx fragments, so nothing
// ever is an instance of this class; it has no members.
package android.support.v4.app;

/**
 * Implements no interfaces, unlike the support library's Fragment, which implements
 * ComponentCallbacks.
 */
public class Fragment {
}
