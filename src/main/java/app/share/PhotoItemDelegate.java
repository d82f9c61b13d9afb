/*
 * Renders a photo transfer entry as a thumbnail tile with a selection check box, a spinning
 * progress wheel and a status icon. bindHolder reaches the typed bindItem overload for a full
 * bind, while the generic bindItem override only refreshes status through updateStatus. The holder
 * keeps the bound entry so the check box can toggle it, and taps either toggle selection or go to
 * listener.onItemClick depending on selectionMode.hasMore(). There is no operate button or byte
 * counter; transfer state only decides whether the wheel and the status icon are visible.
 */
package app.share;

import com.bumptech.glide.RequestManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;
import com.bumptech.glide.Priority;

/**
 * Binds photo thumbnails as view type 1. The overrides cast blindly, so only PhotoViewHolder
 * holders and FileEntry items may reach this binder.
 */
public class PhotoItemDelegate extends CollectionItemBinder {

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts select the typed overload, which calls bind and so draws thumbnail, check box
        // and status together.
        bindItem((PhotoViewHolder) holder, (FileEntry) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        onClick((PhotoViewHolder) holder, (FileEntry) item, position);
    }

    @Override
    public void bindItem(CollectionViewHolder holder, Object data, int position) {
        // Refreshes only the wheel and status icon; thumbnail and check box stay as last bound.
        bindStatus((PhotoViewHolder) holder, (FileEntry) data, position);
    }

    public PhotoItemDelegate(RequestManager context, DataSource<FileEntry> listener, boolean outgoing, CollectionAdapter.HasMoreChecker selectionMode) {
        this.context = context;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.outgoing = outgoing;
    }

    public PhotoViewHolder createViewHolder() {
        // Inflated from viewContext with no parent, as for the other row types.
        final View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new PhotoViewHolder(view);
    }

    public void bindItem(PhotoViewHolder holder, final FileEntry item, int position) {
        holder.bind(item);
    }

    public void onClick(PhotoViewHolder holder, FileEntry fileInfo, int position) {
        holder.onSelectClick(fileInfo);
    }

    public void bindStatus(PhotoViewHolder holder, FileEntry item, int position) {
        holder.updateStatus(item);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_photos_item;
    }

    public class PhotoViewHolder extends CollectionViewHolder {
        /**
         * These initializers run after the superclass constructor and before the constructor body,
         * so selectView exists when its listener is attached.
         */
        private ImageView iconView = (ImageView) findViewById(R.id.icon_iv);
        private ImageView selectView = (ImageView) findViewById(R.id.select_iv);
        private ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progress);
        private ImageView statusView = (ImageView) findViewById(R.id.status_iv);
        private FileEntry item;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is read at click time, so the toggle applies to the entry bound last.
                    toggleSelection(item);
                }
            });
        }

        private void toggleSelection(FileEntry fileInfo) {
            // The check icon is redrawn after the listener call, from
            // MessageStateHelper.isSelected, so it reflects the state the toggle produced.
            listener.onItemToggle(fileInfo);
            selectView.setImageResource(MessageStateHelper.isSelected(fileInfo) ? R.drawable.common_check_on : R.drawable.common_check_off);
        }

        private void onSelectClick(FileEntry fileInfo) {
            // In selection mode a tap toggles like the check box; otherwise it goes to the
            // listener as a plain click.
            if (selectionMode.hasMore()) {
                toggleSelection(fileInfo);
            } else {
                listener.onItemClick(fileInfo);
            }
        }

        public void bind(final FileEntry fileInfo) {
            item = fileInfo;
            // Outgoing entries whose local path FileUtils.isPreviewable accepts load from that
            // path; incoming entries and non-previewable paths use the remote URL.
            String pathUri = outgoing && FileUtils.isPreviewable(fileInfo.getPath()) ? fileInfo.getPath() : fileInfo.getRemoteUrl();
            ImageLoadHelper.loadUrl(context, pathUri, iconView, R.drawable.file_picture_default_cover, Priority.NORMAL, null);
            // The check icon is set even while hidden so a recycled tile does not show another
            // entry's state.
            selectView.setVisibility(selectionMode.hasMore() ? View.VISIBLE : View.GONE);
            selectView.setImageResource(MessageStateHelper.isSelected(item) ? R.drawable.common_check_on : R.drawable.common_check_off);
            updateStatus(item);
        }

        /**
         * A state outside these five matches no case, so the wheel and status icon keep whatever
         * the previous bind left on this tile.
         */
        public void updateStatus(FileEntry fileInfo) {//更新状态
            switch (TransStateHelper.getChunkState(fileInfo, outgoing)) {
                case IDLE:
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                // Only PROCESSING shows and spins the wheel; every other listed state stops it and
                // hides it.
                case PROCESSING:
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.spin();
                    statusView.setVisibility(View.GONE);
                    break;
                case PAUSE:
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                // SUCCESS is the only state that shows the status icon; its image is not set here.
                case SUCCESS:
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
