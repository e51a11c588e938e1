/*
 * Builds ExoPlayer data sources that read through one shared disk cache. createDataSource fetches,
 * or creates on first use, the process-wide SimpleCache and wraps a fresh upstream source from
 * DefaultDataSourceFactory around it. Bytes found in the cache are served from disk, and
 * everything else is loaded upstream and written into the cache as it streams. All instances share
 * the static cache, so the size limit of whichever factory creates it first applies to every later
 * one.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * ExoPlayer data sources that keep the videos they load in a disk cache (at most maxCacheSize
 * bytes, least recently used first out; each cache file at most maxFileSize bytes), so looping
 * teaser clips and stories load once.
 */
public class CacheDataSourceFactory implements DataSource.Factory {

    // one cache per folder and process
    private static SimpleCache simpleCache;

    private final Context context;
    private final long maxCacheSize;
    private final long maxFileSize;
    private final DefaultDataSourceFactory upstreamFactory;

    public CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        // The application context is kept instead of the one passed in, so an activity handed to
        // the constructor is not held by the factory or by the static cache built from it.
        this.context = context.getApplicationContext();
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        this.upstreamFactory = new DefaultDataSourceFactory(this.context);
    }

    /**
     * Synchronized so two players starting together cannot both see null and open two SimpleCache
     * instances on the same folder, which SimpleCache rejects; maxCacheSize matters only on that
     * first call.
     */
    private static synchronized SimpleCache getCache(Context context, long maxCacheSize) {
        if (simpleCache == null) {
            simpleCache = new SimpleCache(new File(context.getCacheDir(), "media"),
                    new LeastRecentlyUsedCacheEvictor(maxCacheSize), new ExoDatabaseProvider(context));
        }
        return simpleCache;
    }

    @Override
    public DataSource createDataSource() {
        SimpleCache cache = getCache(context, maxCacheSize);
        // FLAG_BLOCK_ON_CACHE makes a read wait while another source holds the same cache span
        // instead of bypassing the cache; FLAG_IGNORE_CACHE_ON_ERROR switches to the upstream
        // source if reading the cache fails.
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(cache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
