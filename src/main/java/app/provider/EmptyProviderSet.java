/*
 * A null-object ProviderSet used when no encoder or decoder set is registered for a type pair.
 * Every getter returns null, and one shared instance serves all type pairs.
 */
package app.provider;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

import java.io.File;

public class EmptyProviderSet<T, Z> implements ProviderSet<T, Z> {
    private static final ProviderSet<?, ?> EMPTY = new EmptyProviderSet<Object, Object>();


    /**
     * The unchecked cast succeeds for any T and Z because generic types are erased, and the
     * instance only ever returns null.
     */
    public static <T, Z> ProviderSet<T, Z> empty() {
        return (ProviderSet<T, Z>) EMPTY;
    }


    @Override
    public Encoder<T> getSourceEncoder() {
        return null;
    }


    @Override
    public ResourceEncoder<Z> getEncoder() {
        return null;
    }


    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return null;
    }


    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }
}
