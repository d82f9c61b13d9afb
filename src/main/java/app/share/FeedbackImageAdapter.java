/*
 * Shows the feedback strip entries, photos and the add tile, from one list that the fragment
 * changes through addImage and reads through getImages. A cell shows the add drawable without a
 * delete button, or the loaded photo with one. Delete removes the entry and tells the listener,
 * which can then restore the add tile. Taps on a cell are reported with the attached RecyclerView
 * and the position.
 */
package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.ImageViewHolder> {

	public interface ImageActionListener {
		void onItemClick(RecyclerView recyclerView, View itemView, int position);
		void onImagesChanged();
	}

	private Context context;
	private RequestManager imageLoader;
	private List<FeedbackImage> images = new ArrayList<>();
	private ImageActionListener listener;
	/**
	 * When an insert brings the list to this size, the last entry is dropped, so the list never
	 * holds more than three entries.
	 */
	private int maxImages = 4;

	public List<FeedbackImage> getImages() {
		return images;
	}

	/**
	 * Example: with photo, photo, add, a third photo inserted at 0 makes four entries, and
	 * removing index 3 drops the add tile, leaving three photos. A null image is ignored, and a
	 * photo entry must carry a photo because its path is logged.
	 */
	public void addImage(FeedbackImage image, int position) {
		if (image == null) {
			return;
		}

		if (image.getItemType() != FeedbackImageAdapter.ITEM_TYPE_ADD) {
			images.add(position, image);
			Logger.debug("UI.FeedbackImageAdapter", "add photo: " + image.getPhoto().getPath());
		} else {
			images.add(position, image);
		}

		if (images.size() == maxImages) {
			images.remove(maxImages - 1);
		}

		notifyDataSetChanged();
	}

	public static final int ITEM_TYPE_IMG = 2;
	public static final int ITEM_TYPE_ADD = 1;

	public FeedbackImageAdapter(Context context, RequestManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public FeedbackImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.feedback_image_item,
				parent, false);
		return new FeedbackImageAdapter.ImageViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(final FeedbackImageAdapter.ImageViewHolder holder,final int position) {
		bindImage(holder, images.get(position));

		if (listener == null) {
			return;
		}

		// The click listener is attached only when a listener is set. Every change goes through
		// notifyDataSetChanged, which rebinds all cells, so the captured position stays current.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(recyclerView, v, position);
			}
		});
	}

	public class ImageViewHolder extends BaseViewHolder {
		ImageView imageView;
		ImageView deleteButton;

		public ImageViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.feedback_image);
			deleteButton = itemView.findViewById(R.id.feedback_delete_image);
		}

		public void bind(FeedbackImage feedbackImage) {
			if (feedbackImage.getItemType() == ITEM_TYPE_ADD) {
				imageView.setImageResource(feedbackImage.getResId());
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				ImageLoadHelper.loadContentItem(imageLoader, feedbackImage.getPhoto(), imageView, 0);
				deleteButton.setOnClickListener(v -> onDeleteClicked(feedbackImage, v));
			}
		}

		/**
		 * Removes the entry itself rather than a position, then rebinds everything before calling
		 * the listener, which reads the updated list.
		 */
		private void onDeleteClicked(FeedbackImage image, View v) {
			images.remove(image);
			notifyDataSetChanged();
			listener.onImagesChanged();
		}
	}

	/**
	 * Held between attach and detach so that clicks can report which RecyclerView they came from.
	 */
	private RecyclerView recyclerView;

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	protected void bindImage(ImageViewHolder holder, FeedbackImage image) {
		holder.bind(image);
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}
}
