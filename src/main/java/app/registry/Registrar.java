package app.registry;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/**
 * Registration takes a GlideBuilder; unregistration takes the Glide instance instead.
 */
public interface Registrar {
  void registerFeature(Context context, final GlideBuilder engineBuilder);

  void unregisterFeature(Context context, final Glide imageLoader);
}
