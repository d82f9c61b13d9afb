package app.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.share.aca;
import app.share.acb;
import app.share.ace;
import app.share.afv;
import app.share.aga;
import app.share.agx;
import app.share.xp;
import app.share.xt;
import app.share.yg;
import app.share.yq;
import app.share.yx;

public class GroupModelLoader implements aca<GroupInfo, Bitmap> {
	// Maximum number of member avatars combined into one group avatar
	private static int maxUsers = 5;

	public static class Factory implements acb<GroupInfo, Bitmap> {

		@Override
		public aca<GroupInfo, Bitmap> a(ace multiFactory) {
			return new GroupModelLoader();
		}

		@Override
		public void a() {

		}
	}

	public GroupModelLoader() {
	}


	@Override
	public aca.a<Bitmap> a(GroupInfo model, int width, int height, yq options) {
		GroupModelLoader.GroupFetcher cFetcher = new GroupModelLoader.GroupFetcher(model, width, height);
		return new aca.a<>(new agx(getGroupKey(model)), cFetcher);
	}

	@Override
	public boolean a(GroupInfo model) {
		return true;
	}

	/**
	 * The key joins userId and a hash of the avatar string for the first min(5, size) sorted
	 * members. With 3 members it has 3 such pairs. It uses the same order and limit as
	 * GroupFetcher, so key and image stay in step.
	 */
	public static String getGroupKey(GroupInfo groupInfo) {
		List<GroupMember> members = groupInfo.getSortedMembers();
		int limit = maxUsers;
		if (members.size() < limit) {
			limit = members.size();
		}

		String key = "";
		for(int i = 0; i < limit; i++) {
			String ukey = getAvatarKey(members.get(i).getUser());
			key = key + members.get(i).getUserId() + FileUtils.hash(ukey);
		}

		return key;
	}

	private static String getAvatarKey(UserProfile userProfile) {
		return UserPrivacyText.getStatus(userProfile);
	}

	public class GroupFetcher implements yx<Bitmap> {
		private GroupInfo group;
		/**
		 * 90 by 90 is used when the requested size is zero or negative.
		 */
		private int width = 90;
		private int height = 90;

		public GroupFetcher(GroupInfo group, int width, int height) {
			super();
			this.group = group;

			if(width > 0) {
				this.width = width;
			}
			if(height > 0) {
				this.height = height;
			}
		}

		@Override
		public void a(xt priority, yx.a<? super Bitmap> callback) {
			List<Bitmap> bitmaps = new ArrayList<>();
			List<GroupMember> members = group.getSortedMembers();
			// A null or empty member list fails at once, without producing a composite.
			if(members != null && !members.isEmpty()) {
				int limit = maxUsers;
				if (members.size() < limit) {
					limit = members.size();
				}

				for(int i = 0; i < limit; i++) {
					GroupMember member = members.get(i);
					if(member == null) {
						continue;
					}

					UserProfile user = member.getUser();

					String key = getAvatarKey(user);
					Bitmap bmp;
					// Members with an avatar string are loaded from it. Members without one get a
					// generated avatar from their display name and uuid.
					if(!TextUtils.isEmpty(key)) {
						aga options = new aga()
								.a(xt.IMMEDIATE)
								.a(R.drawable.default_user_icon)
								.b(R.drawable.default_user_icon);

						afv<Bitmap> futureBmp = xp.b(AppContext.get())
								.f()
								.a(options)
								.a(key)
								.a(width, height);

						try {
							// Blocks up to 3 seconds per member, so five slow members can take
							// about 15 seconds. Any single failure or timeout fails the whole
							// group.
							bmp = futureBmp.get(3, TimeUnit.SECONDS);
						} catch (Exception e) {
							e.printStackTrace();
							callback.a(new Exception("GroupLoader failed"));

							return;
						}
					} else {
						bmp = AvatarUtils.createAvatar(UserPrivacyText.getDisplayOrId(user), user.getUuid());
					}

					// A null bitmap still takes a slot, so positions match the member order.
					if(bmp != null) {
						bitmaps.add(bmp);
					} else {
						bitmaps.add(null);
					}
				}
				Bitmap groupAvatar = null;

				// This list is empty only when every member in the limit was null.
				if(bitmaps.isEmpty()) {
					callback.a(new Exception("GroupLoader failed"));
				} else {
					groupAvatar = AvatarGroupRenderer.createGroupAvatar(width, height, bitmaps);

					if(groupAvatar != null) {
						callback.a(groupAvatar);
					} else {
						callback.a(new Exception("GroupLoader failed"));
					}
				}
			}  else {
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
