/*
 * Plugs generated group avatars into Glide: a UserProfile model becomes a Bitmap created on the
 * device rather than downloaded. The loader gives each request a cache key and a fetcher, and the
 * factory creates loaders for Glide's registry. The fetcher calls AvatarUtils.createAvatar with
 * the profile's display name or id and its uuid, and reports the outcome through Glide's callback.
 */
package app.share;

import android.graphics.Bitmap;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DataFetcher.DataCallback;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.signature.ObjectKey;

public class GroupBitmapLoader implements ModelLoader<UserProfile, Bitmap> {
    public GroupBitmapLoader() {
    }

    @Override
    public LoadData<Bitmap> buildLoadData(UserProfile model, int width, int height, Options options) {
        return new LoadData<Bitmap>(new ObjectKey(buildCacheKey(model)),
                new GroupBitmapFetcher(model, width, height));
    }

    /**
     * The key joins uuid and display text, so a renamed profile gets a new cache entry instead of
     * the old image.
     */
    public static String buildCacheKey(UserProfile userProfile) {
        return userProfile.uuid + DisplayNameHelper.getDisplayOrId(userProfile);
    }

    @Override
    public boolean handles(UserProfile model) {
        // Every UserProfile is accepted, so this loader answers all loads of that model type.
        return true;
    }

    public static class GroupBitmapLoaderFactory implements ModelLoaderFactory<UserProfile, Bitmap> {

        @Override
        public ModelLoader<UserProfile, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new GroupBitmapLoader();
        }

        @Override
        public void teardown() {

        }
    }

    public class GroupBitmapFetcher implements DataFetcher<Bitmap> {

        private UserProfile model;
        /**
         * These defaults of 90 stay in place when Glide passes a non-positive width or height.
         */
        private int width = 90;
        private int height = 90;

        public GroupBitmapFetcher(UserProfile model, int width, int height) {
            this.model = model;
            if (width > 0) {
                this.width = width;
            }
            if (height > 0) {
                this.height = height;
            }
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
            // Generation runs synchronously inside loadData, so cancel and cleanup have nothing to
            // stop or release.
            Bitmap groupBitmap = AvatarUtils.createAvatar(DisplayNameHelper.getDisplayOrId(model), model.uuid);
            if (groupBitmap != null) {
                callback.onDataReady(groupBitmap);
            } else {
                callback.onLoadFailed(new Exception("GroupLoader failed"));
            }

        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bitmap came from the device, not the network.
            return DataSource.LOCAL;
        }
    }

}
