/*
 * Binds forwarded file posts (view type 101, post_holder_file_forward layout), taking the file
 * data from the post's originalPost rather than from the post itself. createHolder builds a
 * FileHolder that finds the cover, start icon, file name and expandable description views once.
 * bind then fills them from the first file entry of the original message, loads the thumbnail
 * through FileIconLoader and the description through ExpandHelper. The collapsed flag lives on the
 * Post and the expand listener writes it back, so a row rebound after scrolling comes back in the
 * state the user left it. onRecycled cancels the cover's image load.
 */
package app.share;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.ExpandableTextView;
import com.bumptech.glide.RequestManager;

public class PostFileDelegate extends AbstractPostAdapter<Post, PostFileDelegate.FileHolder>
{

	public Activity activity;
	protected RequestManager callback;
	public DiscoveryActionListener presenter;

	public PostFileDelegate(Activity activity, RequestManager callback,
			DiscoveryActionListener presenter)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		this.presenter = presenter;
	}

	@Override
	public void bindHolder(FileHolder holder, Post item, int pos)
	{
		holder.bind(item, pos);
	}

	@Override
	public void bind(FileHolder holder, Post item, int count)
	{
		holder.updateCounts(item);
	}

	@Override
	public FileHolder createHolder()
	{
		// A null parent drops the layout root's parameters, so RecyclerView parameters (full
		// width, wrapped height) are set explicitly.
		View v = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
		v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new FileHolder(v, activity, callback, presenter);
	}

	@Override
	public int getViewType()
	{
		return 101;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.post_holder_file_forward;
	}

	public class FileHolder extends PostViewHolder
	{
		private ImageView fileCover;

		private View startIcon;
		private TextView fileName;
		private ExpandableTextView originalDescription;

		public FileHolder(View itemView, Activity activity,
				RequestManager imageLoader, DiscoveryActionListener presenter)
		{
			super(itemView, activity, imageLoader, presenter);

			fileCover = (ImageView) itemView.findViewById(R.id.file_cover);
			startIcon = itemView.findViewById(R.id.start_icon);
			fileName = (TextView) itemView.findViewById(R.id.file_name);
			originalDescription = (ExpandableTextView) itemView.findViewById(
					R.id.original_description);
		}

		@Override
		public void bind(final Post item, int position)
		{
			super.bind(item, position);

			// Reads the forwarded original's message, not the item's own. With no message or no
			// first file, the method stops before touching any file view.
			ChatMessage post = item.originalPost.getMessage();
			if(post == null) {
				return;
			}

			FileEntry fileAt = post.getFileAt(0);
			if (fileAt == null) {
				return;
			}
			final boolean isTitleEmpty = TextUtils.isEmpty(fileAt.getTitle());
			// The name shows when either the title or the display name is set.
			fileName.setVisibility(isTitleEmpty && TextUtils.isEmpty(fileAt.getDisplayName())
					? View.GONE : View.VISIBLE);
			// A display name takes priority over the title and is parsed as HTML. API 24 and up
			// take the compact mode flag, while older releases only have the one-argument form.
			if (!TextUtils.isEmpty(fileAt.getDisplayName())) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					fileName.setText(
							Html.fromHtml(
									fileAt.getDisplayName(), Html.FROM_HTML_MODE_COMPACT));
				}else{
					fileName.setText(
							Html.fromHtml(fileAt.getDisplayName()));
				}
			}else{
				fileName.setText(isTitleEmpty ? "" : fileAt.getTitle());
			}
			// The start icon shows only for a raw type of exactly 3 and is hidden for every other
			// type.
			startIcon.setVisibility(post.getRawType() == 3 ?
					View.VISIBLE : View.GONE);

			// This return comes before the thumbnail and the description, so without a transfer
			// task neither of them is bound.
			if (fileAt.getTransferTask() == null) {
				return;
			}

			FileIconLoader.loadFileThumbnail(imageLoader, fileAt,
					fileCover, post.isUnfinished(), true);

			ExpandHelper.setUserMessage(originalDescription, item.originalPost.user, item.originalPost.description,
					item.isCollapsed(), new ExpandableTextView.OnExpandListener() {
						@Override
						public void onCollapse() {
							item.setCollapsed(true);
						}

						@Override
						public void onExpand() {
							item.setCollapsed(false);
						}
					});
			originalDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDescriptionClick(item);
				}
			});
		}

		@Override
		public void onRecycled()
		{
			super.onRecycled();
			// Cancels any pending Glide load into the cover so it cannot land on this view after
			// the view is reused for another row.
			imageLoader.clear(fileCover);
		}

		@Override
		public void onDetached()
		{
			super.onDetached();
		}
	}

}
