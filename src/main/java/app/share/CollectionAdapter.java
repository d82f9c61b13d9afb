/*
 * Lists the file entries of one folder in a RecyclerView and gives every row the same view type,
 * chosen from the folder's media type. bindData stores the folder, data source and photo mode,
 * then replaces all items with the folder's items. registerBinders hands the image host, data
 * source, photo mode and the shared hasMore checker to three delegates, using whatever values
 * those fields hold when it runs. refreshItem swaps one entry on the UI thread and rebinds its
 * on-screen holder directly, without an adapter notify.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import com.bumptech.glide.RequestManager;

public class CollectionAdapter extends BaseRecyclerAdapter<FileEntry, CollectionViewHolder> {
    private RequestManager host; //加载图片专用
    private DataSource<FileEntry> dataSource;
    /**
     * Reads the hasMore field each time it is called, so delegates holding this checker see later
     * changes to the field without being re-registered.
     */
    private HasMoreChecker hasMoreChecker = new HasMoreChecker() {
        @Override
        public boolean hasMore() {
            return hasMore;
        }
    };
    private FolderInfo mediaInfo;
    private boolean isPhotoMode;
    private boolean hasMore;

    public CollectionAdapter(RequestManager host) {
        super(null);
        this.host = host;
    }

    /**
     * mediaInfo must be non-null: getItems is called on it here, and getViewType reads its type
     * for every row.
     */
    public void bindData(DataSource<FileEntry> dataSource, final FolderInfo mediaInfo, boolean isPhotoMode) {
        this.mediaInfo = mediaInfo;
        this.dataSource = dataSource;
        this.isPhotoMode = isPhotoMode;

        clearItems();
        addItems(mediaInfo.getItems());
    }

    @Override
    protected int getViewType(FileEntry item) {
        if (mediaInfo.getType() == MediaType.PHOTO) {
            return 1;
        } else if (mediaInfo.getType() == MediaType.VIDEO) {
            return 2;
        }

        return 3;
    }

    @Override
    public void registerBinders() {
        registerBinder(new FileItemDelegate(host, dataSource, isPhotoMode, hasMoreChecker));
        registerBinder(new PhotoItemDelegate(host, dataSource, isPhotoMode, hasMoreChecker));
        registerBinder(new VideoItemDelegate(host, dataSource, isPhotoMode, hasMoreChecker));
    }

    /**
     * contains and indexOf depend on FileEntry equality. set then stores the passed instance in
     * place of the equal entry already in the list.
     */
    public void refreshItem(final FileEntry fileInfo, final RecyclerView recyclerView) {
        TaskRunner.postToUi(new TaskRunner.TaskCallback2() {
            @Override
            public void execute(Exception error) {
                if (recyclerView != null && getItems().contains(fileInfo)) {
                    int pos = getItems().indexOf(fileInfo);
                    getItems().set(pos, fileInfo);

                    // Adapter position is the data index plus the header count, e.g. index 2 with
                    // one header is position 3. An off-screen row gives a null holder, so only the
                    // list entry changes and the row shows the new data when it is next bound.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos + getHeaderCount());
                    if (holder != null && holder instanceof CollectionViewHolder) {
                        bindHolder((CollectionViewHolder) holder, fileInfo);
                    }
                }
            }
        });
    }

    /**
     * Picks the binder registered for the holder's view type and passes the layout position minus
     * the header count as the data index.
     */
    private void bindHolder(CollectionViewHolder holder, FileEntry fileInfo) {
        ItemBinder binder = getBinders().get(holder.getItemViewType());
        if (binder instanceof CollectionItemBinder) {
            ((CollectionItemBinder) binder).bindItem(holder, fileInfo, holder.getLayoutPosition() - getHeaderCount());
        } else if (binder instanceof ItemBinder) {
            binder.bindHolder(holder, fileInfo, holder.getLayoutPosition() - getHeaderCount());
        }
    }

    public static interface HasMoreChecker<T> {
        boolean hasMore();
    }
}
