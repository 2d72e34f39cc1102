package app.registry;

import android.content.Context;

import image.loader.EngineBuilder;
import image.loader.ImageLoader;

/**
 * Registration takes an EngineBuilder; unregistration takes an ImageLoader instead.
 */
public interface Registrar {
  void registerFeature(Context context, final EngineBuilder engineBuilder);

  void unregisterFeature(Context context, final ImageLoader imageLoader);
}
