/*
 * Glide model loader that makes a generated avatar Bitmap for one GroupMember from its display
 * name and user id, with no network or disk source. getSingleKey is both the load key here and the
 * request signature in ImageLoadHelper.loadSingleUser. A change of name or id therefore yields a
 * new cache entry.
 */
package app.share;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class SingleUserModelLoader implements ModelLoader<GroupMember, Bitmap> {
	public static class Factory implements ModelLoaderFactory<GroupMember, Bitmap> {

		@Override
		public ModelLoader<GroupMember, Bitmap> build(MultiModelLoaderFactory multiFactory) {
			return new SingleUserModelLoader();
		}

		@Override
		public void teardown() {

		}
	}

	@Override
	public boolean handles(GroupMember model) {
		// Accepts every GroupMember. ImageLoadHelper sends members here only when they have no
		// status URL.
		return true;
	}

	public SingleUserModelLoader() {
	}


	@Override
	public LoadData<Bitmap> buildLoadData(GroupMember model, int width, int height, Options options) {
		SingleUserModelLoader.SingleUserFetcher cFetcher = new SingleUserModelLoader.SingleUserFetcher(model, width, height);
		return new LoadData<>(new ObjectKey(getSingleKey(model)), cFetcher);
	}

	public static String getSingleKey(GroupMember groupInfo) {
		// The id and display name are joined with no separator: id "u1" with name "Ann" gives
		// "u1Ann".
		return groupInfo.getUserId() + groupInfo.getDisplayName();
	}

	public class SingleUserFetcher implements DataFetcher<Bitmap> {
		private GroupMember user;
		private int width = 90;
		private int height = 90;

		public SingleUserFetcher(GroupMember user, int width, int height) {
			super();
			this.user = user;

			// Non-positive sizes keep the 90 by 90 default.
			if(width > 0) {
				this.width = width;
			}
			if(height > 0) {
				this.height = height;
			}
		}

		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {
			// The avatar is drawn synchronously on the calling thread. A null result is reported
			// as a failure.
			Bitmap bmp = AvatarUtils.createAvatar(user.getDisplayName(), user.getUserId());

			if(bmp != null) {
				callback.onDataReady(bmp);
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
			return DataSource.LOCAL;
		}
	}
}
