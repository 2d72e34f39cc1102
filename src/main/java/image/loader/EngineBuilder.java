package image.loader;

import android.content.Context;

import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;

import bitmap.DecodeFormat;

import j3.Engine;

import k3.BitmapPool;
import k3.LruBitmapPool;

import l3.Cache;
import l3.InternalCacheFactory;
import l3.LruResourceCache;
import l3.MemoryCache;
import l3.MemorySizeCalculator;

import java.util.concurrent.ExecutorService;

/**
 * Builds an ImageLoader. Each dependency left null gets a default, and any value already set is
 * kept, including values set by an earlier call.
 */
public class EngineBuilder {
    private final Context appContext;
    private Engine engine;
    private ExecutorService sourceExecutor;
    private ExecutorService diskExecutor;
    private BitmapPool bitmapPool;
    private MemoryCache memoryCache;
    private Cache.MemoryCacheFactory memoryCacheFactory;
    private DecodeFormat diskCacheStrategy;

    public EngineBuilder(Context context) {
        appContext = context.getApplicationContext();
    }

    ImageLoader createEngine() {
        if (sourceExecutor == null) {
            // Clamped to at least one so the source pool is never created with zero threads.
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            sourceExecutor = new FifoPriorityThreadPoolExecutor(cores);
        }
        if (diskExecutor == null) {
            // A single thread, so disk tasks run one at a time.
            diskExecutor = new FifoPriorityThreadPoolExecutor(1);
        }

        // The bitmap pool and memory cache sizes both come from this one calculator instance.
        MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator(appContext);

        if (bitmapPool == null) {
            int bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
            bitmapPool = new LruBitmapPool(bitmapPoolSize);
        }
        if (memoryCache == null) {
            memoryCache = new LruResourceCache(memorySizeCalculator.getMemoryCacheSize());
        }
        if (memoryCacheFactory == null) {
            memoryCacheFactory = new InternalCacheFactory(appContext);
        }
        // An engine that was already set keeps whatever cache it was built with, while ImageLoader
        // below always receives the current memoryCache.
        if (engine == null) {
            engine = new Engine(memoryCache, memoryCacheFactory, diskExecutor, sourceExecutor);
        }
        if (diskCacheStrategy == null) diskCacheStrategy = DecodeFormat.DEFAULT;

        return new ImageLoader(engine, memoryCache, bitmapPool, appContext, diskCacheStrategy);
    }
}
