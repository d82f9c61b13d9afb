package app.share;

import android.graphics.Bitmap;

import app.share.aca;
import app.share.acb;
import app.share.ace;
import app.share.agx;
import app.share.xt;
import app.share.yg;
import app.share.yq;
import app.share.yx;

public class SingleUserModelLoader implements aca<GroupMember, Bitmap> {
	public static class Factory implements acb<GroupMember, Bitmap> {

		@Override
		public aca<GroupMember, Bitmap> a(ace multiFactory) {
			return new SingleUserModelLoader();
		}

		@Override
		public void a() {

		}
	}

	@Override
	public boolean a(GroupMember model) {
		return true;
	}

	public SingleUserModelLoader() {
	}


	@Override
	public aca.a<Bitmap> a(GroupMember model, int width, int height, yq options) {
		SingleUserModelLoader.SingleUserFetcher cFetcher = new SingleUserModelLoader.SingleUserFetcher(model, width, height);
		return new aca.a<>(new agx(getSingleKey(model)), cFetcher);
	}

	/**
	 * The key is userId followed by displayName, e.g. "7" and "Ann" give "7Ann".
	 */
	public static String getSingleKey(GroupMember groupInfo) {
		return groupInfo.getUserId() + groupInfo.getDisplayName();
	}

	public class SingleUserFetcher implements yx<Bitmap> {
		private GroupMember user;
		/**
		 * 90 by 90 is used when the requested size is zero or negative.
		 */
		private int width = 90;
		private int height = 90;

		public SingleUserFetcher(GroupMember user, int width, int height) {
			super();
			this.user = user;

			if(width > 0) {
				this.width = width;
			}
			if(height > 0) {
				this.height = height;
			}
		}

		@Override
		public void a(xt priority, yx.a<? super Bitmap> callback) {
			// The avatar is always generated from the display name and user id. Nothing is
			// fetched.
			Bitmap bmp = AvatarUtils.createAvatar(user.getDisplayName(), user.getUserId());

			if(bmp != null) {
				callback.a(bmp);
			} else {
				callback.a(new Exception("GroupLoader failed"));
			}
		}

		@Override
		public void b() {

		}

		@Override
		public void c() {

		}

		@Override
		public Class<Bitmap> a() {
			return Bitmap.class;
		}

		@Override
		public yg d() {
			return yg.LOCAL;
		}
	}
}
