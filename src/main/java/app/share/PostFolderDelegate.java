/*
 * Renders folder posts (view type 4) whose message carries a FolderInfo: a main cover, a title
 * with inline icons, an optional recommendation tag, two sub-item thumbnails and an "N+" overflow
 * count. FolderHolder.bind runs four steps in order. setCoverRatio reshapes the two sub-covers for
 * video or non-video, bindFolderTitle builds the title and tag, loadCover picks a local or a
 * remote cover, and bindSubCovers fills the thumbnails, start markers and count. The holder caches
 * the sub-covers' ConstraintLayout parameters and the last applied ratio key, so the layout
 * changes only when the media type differs from the previous row. onRecycled cancels all three
 * image loads.
 */
package app.share;

import android.app.Activity;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class PostFolderDelegate extends AbstractPostAdapter<Post, PostFolderDelegate.FolderHolder>
{

	public Activity activity;
	protected RequestManager callback;
	public DiscoveryActionListener presenter;

	public PostFolderDelegate(Activity activity, RequestManager callback,
			DiscoveryActionListener presenter)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		this.presenter = presenter;
	}

	@Override
	public void bindHolder(FolderHolder holder, Post item, int pos)
	{
		holder.bind(item, pos);
	}

	@Override
	public void bind(FolderHolder holder, Post item,
			int count)
	{
		holder.updateCounts(item);
	}

	@Override
	public FolderHolder createHolder()
	{
		View v = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
		v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new FolderHolder(v, activity, callback, presenter);
	}

	@Override
	public int getViewType()
	{
		return 4;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.post_holder_folder;
	}

	public class FolderHolder extends PostViewHolder
	{
		private ImageView folderCover;
		private TextView folderTitle;
		private ImageView subItemCover, subItemCover2;
		private TextView totalSize, videoMostLike;

		private View coverStart, subCoverStart, subFileStartIcon;

		private ConstraintLayout.LayoutParams subItemCoverParams, subItemCover2Params;

		/**
		 * These two values are only keys compared against currentRatio to detect a change. The
		 * layout itself receives the dimension ratio strings instead.
		 */
		private float videoRatio = 0.3f;
		private float defaultRatio = 0.25f;

		/**
		 * Starts at 0, which matches neither key, so the first bind of each holder always applies
		 * a ratio.
		 */
		private float currentRatio;

		public FolderHolder(View itemView, Activity activity,
				RequestManager imageLoader, DiscoveryActionListener presenter)
		{
			super(itemView, activity, imageLoader, presenter);

			folderCover = (ImageView) itemView.findViewById(R.id.folder_cover);
			folderTitle = (TextView) itemView.findViewById(R.id.folder_title);
			subItemCover = (ImageView) itemView
					.findViewById(R.id.sub_item_cover);
			subItemCover2 = (ImageView) itemView
					.findViewById(R.id.sub_item_cover2);
			coverStart = itemView.findViewById(R.id.cover_start);
			subCoverStart = itemView.findViewById(R.id.sub_cover_start);
			subFileStartIcon = itemView.findViewById(R.id.sub_file_start_icon);
			totalSize = (TextView) itemView.findViewById(R.id.total_size);
			videoMostLike = (TextView) itemView.findViewById(R.id.video_most_like);
			subItemCoverParams = (ConstraintLayout.LayoutParams) subItemCover.getLayoutParams();
			subItemCover2Params = (ConstraintLayout.LayoutParams) subItemCover2.getLayoutParams();
		}

		@Override
		public void bind(Post item, int position)
		{
			super.bind(item, position);

			// A null message or a message without folder info stops binding before any folder view
			// is touched.
			ChatMessage post = item.getMessage();
			if(post == null) {
				return;
			}
			FolderInfo folder = post.getFolderInfo();
			if(folder == null) {
				return;
			}
			setCoverRatio(folder.getType());
			bindFolderTitle(item, folder);
			loadCover(folder, post.isQueued());
			bindSubCovers(folder, post.isQueued());
		}

		private void setCoverRatio(MediaType type) {
			if (type == MediaType.VIDEO) {
				// ConstraintLayout reads "W,3:4" as a width derived from the height at 3 to 4, so
				// a sub-cover 160 px tall becomes 120 px wide. "W,1:1" makes it square.
				applyRatio(videoRatio, "W,3:4");
			} else {
				applyRatio(defaultRatio, "W,1:1");
			}
		}

		private void applyRatio(float ratio, String dimensionRatio) {
			// Exact float comparison works here because currentRatio only ever holds 0 or one of
			// the two key fields passed in by setCoverRatio.
			if (currentRatio == ratio) {
				return;
			}

			currentRatio = ratio;

			{
				// The parameter objects were fetched once in the constructor and are the views'
				// own, so they are edited in place.
				subItemCoverParams.dimensionRatio = dimensionRatio;
				// validate() turns the ratio string into its value (ratio).
				subItemCoverParams.validate();
			}

			{
				subItemCover2Params.dimensionRatio = dimensionRatio;
				// validate() turns the ratio string into its value (ratio).
				subItemCover2Params.validate();
			}
		}

		private void bindFolderTitle(Post item, FolderInfo folderInfo)
		{
			// A null folder hides the title and also returns before the recommendation tag is set.
			if(folderInfo == null) {
				folderTitle.setVisibility(View.GONE);
				return;
			}

			boolean isNameEmpty = TextUtils.isEmpty(folderInfo.getName());
			folderTitle.setVisibility(isNameEmpty ?
					View.GONE :
					View.VISIBLE);

			if(isNameEmpty) {
				folderTitle.setText("");
			}
			else {
				// The leading spaces are slots for image spans. Position 0 always gets the type
				// logo; for an HD video, position 2 gets the HD badge and three more spaces
				// follow. For example, an HD video named "Trip" shows logo, space, HD badge, three
				// spaces, "Trip". A music folder or a non-HD video shows logo, two spaces, "Trip".
				SpannableStringBuilder builder = new SpannableStringBuilder("   ");
				int logoResId = R.drawable.post_folder_file_icon;
				// Music and video use their own logos, and any other type keeps the generic file
				// icon.
				if(folderInfo.getType() == MediaType.MUSIC) {
					logoResId = R.drawable.post_folder_music_icon;
				}
				else if(folderInfo.getType() == MediaType.VIDEO) {
					logoResId = R.drawable.post_video_icon;
					if (item.isHd) {
						ImageSpan hdSpan = new ImageSpan(PostFolderDelegate.this.context, R.drawable.hd);
						builder.setSpan(hdSpan, 2, 3, 1);
						builder.append("   ");
					} else {
						builder.append("");
					}
				}
				ImageSpan logoIconSpan = new ImageSpan(PostFolderDelegate.this.context, logoResId);
				builder.setSpan(logoIconSpan, 0, 1, 1);
				// A non-empty collectionDisplayName replaces the folder name and is parsed as
				// HTML, with the compact flag on API 24 and up. Otherwise the plain name is
				// appended without markup parsing.
				Spanned title = TextUtils.isEmpty(item.collectionDisplayName) ?
						new SpannedString(folderInfo.getName()) :
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? Html.fromHtml(item.collectionDisplayName, Html.FROM_HTML_MODE_COMPACT)
							: Html.fromHtml(item.collectionDisplayName);
				builder.append(title);
				folderTitle.setText(builder);
			}

			// Runs even when the name is empty. Values 1 to 6 show the tag, each with its own
			// string resource, and 0 hides it. Any other value leaves the tag's visibility and
			// text as the previous bind left them.
			switch (item.recommendType) {
				case 0:
					videoMostLike.setVisibility(View.GONE);
					break;
				case 1:
					videoMostLike.setVisibility(View.VISIBLE);
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(R.string.common_content_new));
					break;
				case 2:
					videoMostLike.setVisibility(View.VISIBLE);
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(R.string.content_video_tag_most_save));
					break;
				case 3:
					videoMostLike.setVisibility(View.VISIBLE);
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(R.string.content_video_tag_most_like));
					break;
				case 4:
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(
							R.string.content_video_tag_most_share));
					videoMostLike.setVisibility(View.VISIBLE);
					break;
				case 5:
					videoMostLike.setVisibility(View.VISIBLE);
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(R.string.common_content_hot));
					break;
				case 6:
					videoMostLike.setText(PostFolderDelegate.this.context.getResources().getString(
							R.string.content_video_tag_first_release));
					videoMostLike.setVisibility(View.VISIBLE);
					break;
				default:break;
			}
		}

		private void loadCover(FolderInfo folderInfo, boolean isQueued) {
			int defaultRes;
			// The folder type picks the default drawable handed to the loader: music, video or a
			// generic file background.
			if(folderInfo.getType() == MediaType.MUSIC) {
				defaultRes = R.drawable.post_folder_music_default_bg;
			}
			else if(folderInfo.getType() == MediaType.VIDEO){
				defaultRes = R.drawable.common_video_default_icon;
			}else {
				defaultRes = R.drawable.post_folder_file_default_bg;
			}
			// The local uploader item is used only while the post is queued, an uploader exists
			// and its local file is still on disk. In every other case the cover loads from the
			// folder's thumbnail URL.
			if(isQueued &&
					folderInfo.getUploader() != null &&
					FileUtils.exists(folderInfo.getUploader().getLocalPath()))
			{
				ImageLoadHelper.loadContentItem(imageLoader,
						folderInfo.getUploader(),
						folderCover,
						defaultRes);
			}
			else {
				ImageLoadHelper.loadUrl(imageLoader, folderInfo.getThumbUrl(), folderCover,
						defaultRes, Priority.NORMAL, null);
			}
		}

		private void bindSubCovers(FolderInfo folderInfo, boolean isQueued)
		{
			if(folderInfo == null) {
				return;
			}
			List<FileEntry> items = folderInfo.getItems();
			// With no items or a single item, the method returns before touching the count, the
			// start markers or the sub-covers.
			if(items == null || items.size() <= 1) {
				return;
			}
			if(folderInfo.getType() == MediaType.MUSIC
				|| folderInfo.getType() == MediaType.VIDEO)
			{
				// Three items fit in the row, so the overflow is the count beyond three. For
				// example, 5 items show "2+", while 2 or 3 items give 0 or less and hide the
				// count.
				int moreCount = items.size() - 3;
				if(moreCount <= 0) {
					totalSize.setVisibility(View.GONE);
					// For music and video, the two cover markers always show, and the sub-file
					// marker shows only when there is no overflow count.
					coverStart.setVisibility(View.VISIBLE);
					subCoverStart.setVisibility(View.VISIBLE);
					subFileStartIcon.setVisibility(View.VISIBLE);
				}
				else {
					totalSize.setVisibility(View.VISIBLE);
					totalSize.setText(moreCount + "+");
					coverStart.setVisibility(View.VISIBLE);
					subCoverStart.setVisibility(View.VISIBLE);
					subFileStartIcon.setVisibility(View.GONE);
				}
			}
			else {
				int moreCount = items.size() - 3;
				if(moreCount <= 0) {
					totalSize.setVisibility(View.GONE);
				}
				else {
					totalSize.setVisibility(View.VISIBLE);
					totalSize.setText(moreCount + "+");
				}
				// Other folder types show the same overflow count but hide every start marker.
				coverStart.setVisibility(View.GONE);
				subCoverStart.setVisibility(View.GONE);
				subFileStartIcon.setVisibility(View.GONE);
			}

			// With exactly two items, the thumbnails come from items 0 and 1. With three or more,
			// items 1 and 2 are shown and item 0 is skipped.
			if(items.size() == 2) {
				FileIconLoader.loadFileThumbnail(imageLoader, items.get(0), subItemCover,
						isQueued, true);
				FileIconLoader.loadFileThumbnail(imageLoader, items.get(1), subItemCover2,
						isQueued,	true);
			}
			else if(items.size() > 2){
				FileIconLoader.loadFileThumbnail(imageLoader, items.get(1), subItemCover,
						isQueued,	true);
				FileIconLoader.loadFileThumbnail(imageLoader, items.get(2), subItemCover2,
						isQueued,	true);
			}
		}

		@Override
		public void onRecycled()
		{
			super.onRecycled();

			// Clearing all three views cancels pending Glide loads, so no image from an earlier
			// folder appears in the reused row.
			imageLoader.clear(folderCover);
			imageLoader.clear(subItemCover);
			imageLoader.clear(subItemCover2);
		}

		@Override
		public void onDetached()
		{
			super.onDetached();
		}
	}

}
