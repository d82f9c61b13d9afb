/*
 * Serves Glide's URL image loads over OkHttp. By default the factory hands each loader a lazily
 * built shared client with 15-second timeouts. Each loader keeps one client per timeout value
 * requested in Glide's options, derived from that base client. For every request it pairs the
 * model with a fetcher that uses the matching client.
 */
package app.share;

import okhttp3.OkHttpClient;
import android.util.SparseArray;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

public class OkHttpStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;
    /**
     * Keys are timeouts in milliseconds. The constructor seeds the cache with the base client
     * under its connect timeout, which is 15000 for the shared client.
     */
    private SparseArray<OkHttpClient> clientCache;

    public OkHttpStreamLoader(final OkHttpClient client) {
        this.client = client;

        clientCache = new SparseArray<>();
        clientCache.put(client.connectTimeoutMillis(), client);
    }

    @Override
    public synchronized LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        int timeout = options.get(HttpGlideUrlLoader.TIMEOUT);
        OkHttpClient client = clientCache.get(timeout);
        if (client == null) {
            // newBuilder keeps the base client's connection pool and dispatcher, so the
            // per-timeout clients share connections.
            client = this.client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            clientCache.put(timeout, client);
        }
        // The GlideUrl itself serves as the cache key.
        return new LoadData<InputStream>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    public static class OkHttpStreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient getSharedClient() {
            // Double-checked locking on the volatile field builds the shared client once, even
            // when factories are created concurrently.
            if (sharedClient == null) {
                synchronized (OkHttpStreamLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(15, TimeUnit.SECONDS)
                                .build();
                    }
                }
            }

            return sharedClient;
        }

        public OkHttpStreamLoaderFactory() {
            this(getSharedClient());
        }

        public OkHttpStreamLoaderFactory(final OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpStreamLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
