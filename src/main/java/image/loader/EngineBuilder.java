/*
 * Builds a Glide instance for the application context, giving each collaborator that is still null
 * a default before use. createEngine makes the two executors first, then sizes the bitmap pool and
 * memory cache from one MemorySizeCalculator and picks a disk-cache factory, and only then builds
 * the Engine from those pieces, so the order of the null checks matters. Each default is stored
 * back in its field, so a second call reuses the same executors, pool, caches and engine.
 */
package image.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;

import java.util.concurrent.ExecutorService;

public class EngineBuilder {
    /**
     * Application context rather than the caller's, so neither the builder nor the Glide it
     * returns keeps a short-lived Activity reachable.
     */
    private final Context appContext;
    private Engine engine;
    private ExecutorService sourceExecutor;
    private ExecutorService diskExecutor;
    private BitmapPool bitmapPool;
    private MemoryCache memoryCache;
    /**
     * A DiskCache.Factory handed to Engine; it defaults to a cache in the app's internal cache
     * directory.
     */
    private DiskCache.Factory memoryCacheFactory;
    private DecodeFormat diskCacheStrategy;

    public EngineBuilder(Context context) {
        appContext = context.getApplicationContext();
    }

    Glide createEngine() {
        if (sourceExecutor == null) {
            // One source thread per reported processor, and at least one; a 4-core device gets 4
            // threads.
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            sourceExecutor = new FifoPriorityThreadPoolExecutor(cores);
        }
        if (diskExecutor == null) {
            // A single disk thread runs disk-cache work one task at a time.
            diskExecutor = new FifoPriorityThreadPoolExecutor(1);
        }

        MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator(appContext);

        if (bitmapPool == null) {
            int bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
            bitmapPool = new LruBitmapPool(bitmapPoolSize);
        }
        if (memoryCache == null) {
            memoryCache = new LruResourceCache(memorySizeCalculator.getMemoryCacheSize());
        }
        if (memoryCacheFactory == null) {
            memoryCacheFactory = new InternalCacheDiskCacheFactory(appContext);
        }
        // An engine that was already set keeps whatever cache it was built with, while Glide
        // below always receives the current memoryCache.
        if (engine == null) {
            engine = new Engine(memoryCache, memoryCacheFactory, diskExecutor, sourceExecutor);
        }
        if (diskCacheStrategy == null) diskCacheStrategy = DecodeFormat.DEFAULT;

        // Glide receives the same memoryCache and bitmapPool instances that were stored above.
        return new Glide(engine, memoryCache, bitmapPool, appContext, diskCacheStrategy);
    }
}
