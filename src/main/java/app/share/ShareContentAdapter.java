/*
 * Recycler adapter for shared media whose row type follows the media filter set by setFilter
 * rather than each item. It registers file, photo and video binders that share one Glide
 * RequestManager and ChatAction. refreshItem rebinds a single visible row in place after an item
 * changes, without refreshing the whole list.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import com.bumptech.glide.RequestManager;

public class ShareContentAdapter extends BaseRecyclerAdapter<AbstractMediaParam, CollectionViewHolder> {
	private MediaType contentType;
	private MessageGroup mediaSource;
	private RequestManager host;
	protected ChatAction loader;

	public ShareContentAdapter(RequestManager host, ChatAction loader) {
		super(null);
		this.host = host;
		this.loader = loader;
	}

	/** Holds back image loads, as while the screen is paused. */
	public void pause() {
		host.pauseRequests();
	}

	public void setFilter(MediaType contentType, MessageGroup source) {
		this.contentType = contentType;
		this.mediaSource = source;
		notifyDataSetChanged();
	}

	@Override
	protected int getViewType(AbstractMediaParam item) {
		// Every item gets the same view type: PHOTO gives 1, VIDEO 2 and anything else 3.
		// contentType has to be set through setFilter before rows are bound, since switching on
		// null throws.
		switch (contentType) {
		case PHOTO:
			return 1;
		case VIDEO:
			return 2;
		default:
			return 3;
		}
	}

	@Override
	public void registerBinders() {
		registerBinder(new TransferFilesItem(host, loader));
		// Only the photo binder receives mediaSource, as it stands when the binders are
		// registered.
		registerBinder(new TransferPhotosItem(host, loader, mediaSource));
		registerBinder(new TransferVideosItem(host, loader));
	}

	public void refreshItem(final TransferItem item, final RecyclerView recyclerView) {
		TaskRunner.execute(new TaskRunner.UiTask() {

			@Override
			public void callback(Exception e) {
				// Items no longer in the list are skipped, and a row that isn't on screen has no
				// holder, so nothing is bound.
				if (recyclerView != null && getItems().contains(item)) {
					int index = getItems().indexOf(item);
					getItems().set(index, item);
					// Adapter positions count header rows, so the header count is added to the
					// list index; e.g. index 2 with one header is position 3.
					RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index + getHeaderCount());

					if (holder != null) {
						if (holder instanceof CollectionViewHolder) {
							bindItem((CollectionViewHolder) holder, item);
						}
					}
				}
			}
		});
	}

	private void bindItem(CollectionViewHolder holder, TransferItem item) {
		// The binder is looked up by the holder's view type, and it receives the layout position
		// minus the headers, which is the list index.
		ItemBinder binder = getBinders().get(holder.getItemViewType());
		if (binder instanceof CollectionItemBinder) {
			((CollectionItemBinder) binder).bindItem(holder, item, holder.getLayoutPosition() - getHeaderCount());
		} else if (binder instanceof ItemBinder) {
			binder.bindHolder(holder, item, holder.getLayoutPosition() - getHeaderCount());
		}
	}
}
