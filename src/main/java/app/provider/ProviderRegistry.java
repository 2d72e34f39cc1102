/*
 * Maps a data class and resource class pair to its ProviderSet. Lookups for pairs never registered
 * get the shared empty set, whose getters all return null.
 */
package app.provider;

import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

public class ProviderRegistry {
    /**
     * One key object is reused for every lookup so that find allocates nothing. Synchronizing on
     * it keeps two threads from overwriting its classes in the middle of a lookup.
     */
    private static final MultiClassKey lookupKey = new MultiClassKey();
    /**
     * 注册类对
     */
    private final Map<MultiClassKey, ProviderSet<?, ?>> providers = new HashMap<>();

    public <T, Z> ProviderSet<T, Z> find(Class<T> dataClass, Class<Z> resourceClass) {
        final ProviderSet<T, Z> result;
        synchronized (lookupKey) {
            lookupKey.set(dataClass, resourceClass);
            result = (ProviderSet<T, Z>) providers.get(lookupKey);
        }

        return result != null ? result : EmptyProviderSet.<T, Z>empty();
    }


    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass,
                                ProviderSet<T, Z> ProviderSet) {
        // A new key is built here because the map keeps it, and reusing lookupKey would let later
        // lookups change a stored key. Registering the same pair again replaces the earlier set.
        providers.put(new MultiClassKey(dataClass, resourceClass), ProviderSet);
    }
}
