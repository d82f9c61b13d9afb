/*
 * Adapter delegate for posts of view type -999 that uses the forbid_holder_file layout.
 * createHolder inflates that layout and wraps it in a ForbidFileHolder, bindHolder hands each post
 * and position to the holder's bind, and the three-argument bind only refreshes counts through
 * updateCounts. The activity, image loader and listener given to the constructor are kept only to
 * pass to each new holder, whose binding is exactly the PostViewHolder one.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class ForbidFileDelegate extends AbstractPostAdapter<Post, ForbidFileDelegate.ForbidFileHolder>
{

	public Activity activity;
	protected RequestManager callback;
	public DiscoveryActionListener presenter;

	public ForbidFileDelegate(Activity activity, RequestManager callback,
			DiscoveryActionListener presenter)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		this.presenter = presenter;
	}

	@Override
	public void bindHolder(ForbidFileHolder holder, Post item, int pos)
	{
		holder.bind(item, pos);
	}

	@Override
	public void bind(ForbidFileHolder holder, Post item,
			int count)
	{
		holder.updateCounts(item);
	}

	@Override
	public ForbidFileHolder createHolder()
	{
		// Inflating with a null parent drops the layout root's own parameters, so full-width,
		// wrap-height RecyclerView parameters are set here before the holder is built.
		View v = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
		v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new ForbidFileHolder(v, activity, callback, presenter);
	}

	@Override
	public int getViewType()
	{
		return -999;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.forbid_holder_file;
	}

	public class ForbidFileHolder extends PostViewHolder
	{
		public ForbidFileHolder(View itemView, Activity activity,
				RequestManager imageLoader, DiscoveryActionListener presenter)
		{
			super(itemView, activity, imageLoader, presenter);
		}

		@Override
		public void bind(Post item, int position)
		{
			super.bind(item, position);
		}
	}

}
