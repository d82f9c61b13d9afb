/*
 * Glide model loader that builds one group avatar Bitmap from the avatars of up to maxUsers
 * members. getGroupKey reads the first members of getSortedMembers, and ImageLoadHelper.loadGroup
 * also uses that key as its request signature. The key changes when those members or their avatar
 * URLs change. GroupFetcher loads the same leading members in the same sorted order: it fetches
 * each avatar synchronously through Glide, or generates one when the member has no URL. It then
 * hands the list to AvatarGroupRenderer.
 */
package app.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

public class GroupModelLoader implements ModelLoader<GroupInfo, Bitmap> {
	// Maximum number of member avatars combined into one group avatar
	private static int maxUsers = 5;

	public static class Factory implements ModelLoaderFactory<GroupInfo, Bitmap> {

		@Override
		public ModelLoader<GroupInfo, Bitmap> build(MultiModelLoaderFactory multiFactory) {
			return new GroupModelLoader();
		}

		@Override
		public void teardown() {

		}
	}

	public GroupModelLoader() {
	}


	@Override
	public LoadData<Bitmap> buildLoadData(GroupInfo model, int width, int height, Options options) {
		GroupModelLoader.GroupFetcher cFetcher = new GroupModelLoader.GroupFetcher(model, width, height);
		return new LoadData<>(new ObjectKey(getGroupKey(model)), cFetcher);
	}

	@Override
	public boolean handles(GroupInfo model) {
		return true;
	}

	public static String getGroupKey(GroupInfo groupInfo) {
		List<GroupMember> members = groupInfo.getSortedMembers();
		// Caps the count at maxUsers: 8 members give 5 entries and 2 members give 2, which matches
		// the fetcher's loop.
		int limit = maxUsers;
		if (members.size() < limit) {
			limit = members.size();
		}

		String key = "";
		for(int i = 0; i < limit; i++) {
			String ukey = getAvatarKey(members.get(i).getUser());
			// Each entry appends the user id, then the hash of that member's avatar URL, with no
			// separator. Ids 7 and 9 give "7" + hash(url7) + "9" + hash(url9). An empty member
			// list yields "".
			key = key + members.get(i).getUserId() + FileUtils.hash(ukey);
		}

		return key;
	}

	private static String getAvatarKey(UserProfile userProfile) {
		return DisplayNameHelper.getStatus(userProfile);
	}

	public class GroupFetcher implements DataFetcher<Bitmap> {
		private GroupInfo group;
		private int width = 90;
		private int height = 90;

		public GroupFetcher(GroupInfo group, int width, int height) {
			super();
			this.group = group;

			// Non-positive sizes keep the 90 by 90 default, so the renderer and the Glide
			// sub-requests always receive a positive size.
			if(width > 0) {
				this.width = width;
			}
			if(height > 0) {
				this.height = height;
			}
		}

		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {
			List<Bitmap> bitmaps = new ArrayList<>();
			List<GroupMember> members = group.getSortedMembers();
			if(members != null && !members.isEmpty()) {
				int limit = maxUsers;
				if (members.size() < limit) {
					limit = members.size();
				}

				for(int i = 0; i < limit; i++) {
					GroupMember member = members.get(i);
					// Null members are skipped, so the list can end up shorter than limit.
					if(member == null) {
						continue;
					}

					UserProfile user = member.getUser();

					String key = getAvatarKey(user);
					Bitmap bmp;
					// The member's status string serves as the image URL. Without one, a local
					// avatar is drawn from the display name and uuid.
					if(!TextUtils.isEmpty(key)) {
						RequestOptions options = new RequestOptions()
								.priority(Priority.IMMEDIATE)
								.placeholder(R.drawable.default_user_icon)
								.error(R.drawable.default_user_icon);

						FutureTarget<Bitmap> futureBmp = Glide.with(AppContext.get())
								.asBitmap()
								.apply(options)
								.load(key)
								.submit(width, height);

						try {
							// get blocks this fetcher's thread for up to 3 seconds. A timeout or
							// any other failure for one member fails the whole group avatar, not
							// just that slot.
							bmp = futureBmp.get(3, TimeUnit.SECONDS);
						} catch (Exception e) {
							e.printStackTrace();
							callback.onLoadFailed(new Exception("GroupLoader failed"));

							return;
						}
					} else {
						bmp = AvatarUtils.createAvatar(DisplayNameHelper.getDisplayOrId(user), user.getUuid());
					}

					if(bmp != null) {
						bitmaps.add(bmp);
					} else {
						// A null result still takes a slot, so each position in the list matches
						// the member order passed to the renderer.
						bitmaps.add(null);
					}
				}
				Bitmap groupAvatar = null;

				// Empty only when every member within the limit was null.
				if(bitmaps.isEmpty()) {
					callback.onLoadFailed(new Exception("GroupLoader failed"));
				} else {
					groupAvatar = AvatarGroupRenderer.createGroupAvatar(width, height, bitmaps);

					if(groupAvatar != null) {
						callback.onDataReady(groupAvatar);
					} else {
						callback.onLoadFailed(new Exception("GroupLoader failed"));
					}
				}
			}  else {
				// A null or empty member list fails the load without building anything.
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
