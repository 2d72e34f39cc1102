package app.provider;

import util.ClassPairKey;

import java.util.HashMap;
import java.util.Map;

public class ProviderRegistry {
    private static final ClassPairKey lookupKey = new ClassPairKey();
    /**
     * 注册类对
     */
    private final Map<ClassPairKey, ProviderSet<?, ?>> providers = new HashMap<>();

    /**
     * Never returns null: a pair with no registration gets the shared empty set.
     */
    public <T, Z> ProviderSet<T, Z> find(Class<T> dataClass, Class<Z> resourceClass) {
        final ProviderSet<T, Z> result;
        // One static key is reused for every lookup, so it is held locked while it is set and
        // read.
        synchronized (lookupKey) {
            lookupKey.set(dataClass, resourceClass);
            result = (ProviderSet<T, Z>) providers.get(lookupKey);
        }

        return result != null ? result : EmptyProviderSet.<T, Z>empty();
    }


    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass,
                                ProviderSet<T, Z> ProviderSet) {
        providers.put(new ClassPairKey(dataClass, resourceClass), ProviderSet);
    }
}
