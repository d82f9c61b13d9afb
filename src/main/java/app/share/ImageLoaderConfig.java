package app.share;

/**
 * Start-up settings handed to Preferences.init: the cache that backs the stored values.
 */
public class ImageLoaderConfig {
    private final Cache cache;

    private ImageLoaderConfig(Builder builder) {
        this.cache = builder.cache;
    }

    public Cache getCache() {
        return cache;
    }

    public static class Builder {
        private Cache cache;

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
