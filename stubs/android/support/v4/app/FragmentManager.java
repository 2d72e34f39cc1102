// Stand-in for the old Android support library's android.support.v4.app.FragmentManager, named in
// Glide 3.7.0's RequestManagerRetriever signatures (see Fragment.java here). No members.
package android.support.v4.app;

public abstract class FragmentManager {
}
