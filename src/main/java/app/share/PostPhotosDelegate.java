/*
 * Shows photo-set posts (view type 5) in a NineGridView. bind stores the message and its queued
 * flag on the holder, then bindImages builds one index-only PhotoItem per folder entry and
 * installs a fresh PhotoGridAdapter. The grid later asks PhotoLoader to draw each cell, and the
 * loader resolves the index against the stored message at that moment. For that reason currentPost
 * and queued must be set before the adapter is installed. Taps reach the adapter's onItemClick,
 * which chooses a router page by position, and onRecycled cancels the loads on every image view in
 * the grid.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class PostPhotosDelegate extends AbstractPostAdapter<Post, PostPhotosDelegate.PhotosHolder>
{

	public Activity activity;
	private RequestManager callback;
	private DiscoveryActionListener presenter;

	public PostPhotosDelegate(Activity activity, RequestManager callback,
			DiscoveryActionListener presenter)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		this.presenter = presenter;
	}

	@Override
	public void bindHolder(PhotosHolder holder, Post item, int pos)
	{
		holder.bind(item, pos);
	}

	@Override
	public PhotosHolder createHolder()
	{
		View v = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
		v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new PhotosHolder(v, activity, callback, presenter);
	}

	@Override
	public void bind(PhotosHolder holder, Post item,
			int count)
	{
		holder.updateCounts(item);
	}

	@Override
	public int getViewType()
	{
		return 5;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.post_holder_photos;
	}

	public class PhotosHolder extends PostViewHolder
	{

		private NineGridView nineGrid;

		/**
		 * Read by PhotoLoader at draw time to turn a cell's index back into a file entry.
		 */
		private ChatMessage currentPost;

		public boolean queued;

		public PhotosHolder(View itemView, Activity activity,
				RequestManager imageLoader, DiscoveryActionListener presenter)
		{
			super(itemView, activity, imageLoader, presenter);

			nineGrid = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
			// One loader per holder; as an inner class it reads this holder's currentPost and
			// queued fields.
			nineGrid.setImageLoader(new PhotoLoader());
		}

		@Override
		public void bind(Post item, int position)
		{
			super.bind(item, position);

			ChatMessage post = item.getMessage();
			if(post == null) {
				return;
			}
			// Set before bindImages so that cells drawn by the new adapter resolve against this
			// message, not the previous row's.
			currentPost = post;

			queued = post.isQueued();

			bindImages(post);
		}

		private void bindImages(ChatMessage post)
		{
			if(post == null) {
				return;
			}
			List<NineGridItem> images = new ArrayList<>();
			// Relies on getFolderInfo() and its item list being non-null. Each grid item holds
			// only its position, and the files are looked up later by PhotoLoader.
			for(int i = 0; i < post.getFolderInfo().getItems().size(); i++) {
				PhotoItem item = new PhotoItem(i);
				images.add(item);
			}
			PhotoGridAdapter imageAdapter = new PhotoGridAdapter(
					nineGrid.getContext(), post, images);
			// For example, 12 items with a grid maximum of 9 give 3. With 4 items the value is -5,
			// passed on unchanged.
			imageAdapter.setOverflowCount(post.getFolderInfo().getItemCount() - nineGrid.getMaxSize());
			nineGrid.setAdapter(imageAdapter);
		}

		@Override
		public void onRecycled()
		{
			super.onRecycled();

			if(nineGrid == null) {
				return;
			}
			// With no grid or no image views there is nothing to cancel.
			List<ImageView> imageViews = nineGrid.getImageViews();
			if(imageViews == null || imageViews.isEmpty()) {
				return;
			}
			for(ImageView iv : imageViews)
			{
				imageLoader.clear(iv);
			}
		}

		@Override
		public void onDetached()
		{
			super.onDetached();
		}

		class PhotoLoader implements NineGridView.ImageLoader
		{

			private PhotoLoader() {}

			@Override
			public void displayImage(Context context, ImageView imageView,
					NineGridItem item)
			{
				if(!(item instanceof PhotoItem)) {
					return;
				}
				PhotoItem photoItem = (PhotoItem) item;

				// Cells whose index falls outside the current message's item list, or whose folder
				// data is missing, are left as they are.
				if(currentPost == null ||
						currentPost.getFolderInfo() == null ||
						currentPost.getFolderInfo().getItems() == null ||
						photoItem.index < 0 ||
						photoItem.index >= currentPost.getFolderInfo().getItems().size())
				{
					return;
				}
				FileEntry file = currentPost.getFileAt(photoItem.index);

				String imageUrl = file.getRemoteUrl();
				// The remote URL is the default; a queued post whose file still exists locally
				// loads from the local path instead.
				if(queued &&
						FileUtils.exists(file.getPath()))
				{
					imageUrl = file.getPath();
				}
				ImageLoadHelper.loadUrl(imageLoader, imageUrl,
						imageView,
						R.drawable.common_photo_default_icon,
						R.drawable.common_photo_default_icon,
						Priority.NORMAL,
						null,
						true);
			}

		}

		public class PhotoItem implements NineGridItem
		{
			public int index;
			public PhotoItem(int index) {
				super();
				this.index = index;
			}
		}

		public class PhotoGridAdapter extends NineGridBaseAdapter
		{
			public ChatMessage post;
			public PhotoGridAdapter(Context context, ChatMessage post, List<NineGridItem> images) {
				super(context, images);
				this.post = post;
			}

			@Override
			protected void onItemClick(Context context, NineGridView nineGridView,
					int position, List<NineGridItem> items)
			{
				// The first branch covers a tap on the last grid slot (position + 1 equal to the
				// maximum, for example position 8 of 9), a missing post, or a position outside the
				// items. Short-circuiting keeps getFolderInfo() from being called on a null post.
				// Every other tap passes its position to openGroupSettingsPageWithCode.
				if (nineGrid.getMaxSize() == position + 1 || post == null
					|| position < 0 || position >= post.getFolderInfo().getItems().size())
				{
					PageRouter router = PageRouterHolder.getRouter();
					router.openGroupProfilePage(context, post);
				} else {
					PageRouter router = PageRouterHolder.getRouter();
					router.openGroupSettingsPageWithCode(context, post, position);
				}
			}
		}

	}

}
