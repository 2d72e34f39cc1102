/*
 * Wraps another LoadProvider and lets single encoders or decoders be overridden per instance. Each
 * getter returns the local field when it is non-null and otherwise asks the wrapped provider; the
 * model loader always comes from the wrapped one. clone yields a copy whose overrides can be
 * changed without touching the original.
 */
package app.provider;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.File;

public class FallbackLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
    /**
     * Final and never null-checked, so it must be non-null for any getter that falls through to
     * it.
     */
    private final LoadProvider<A, T, Z, R> wrapped;
    private ResourceDecoder<File, Z> cacheDecoder;
    private ResourceEncoder<Z> encoder;
    private ResourceTranscoder<Z, R> transcoder;
    private Encoder<T> sourceEncoder;
    private ResourceDecoder<T, Z> sourceDecoder;

    public FallbackLoadProvider(LoadProvider<A, T, Z, R> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        return sourceEncoder != null ? sourceEncoder : wrapped.getSourceEncoder();
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        return transcoder != null ? transcoder : wrapped.getTranscoder();
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return encoder != null ? encoder : wrapped.getEncoder();
    }

    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return sourceDecoder != null ? sourceDecoder : wrapped.getSourceDecoder();
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return cacheDecoder != null ? cacheDecoder : wrapped.getCacheDecoder();
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return wrapped.getModelLoader();
    }


    /**
     * Object.clone makes a shallow copy. The clone shares wrapped and the current override
     * objects, but setting a field on one copy does not change the other.
     */
    @Override
    public FallbackLoadProvider<A, T, Z, R> clone() {
        try {
            return (FallbackLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * Passing null removes the override, so getSourceDecoder falls back to the wrapped provider
     * again.
     */
    public void setSourceDecoder(ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    public void setSourceEncoder(Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }
}
