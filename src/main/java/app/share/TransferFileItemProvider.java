/*
 * Binds plain MediaItem2 entries as file rows of view type 3 in the transfer list. createHolder
 * inflates the file layout with the binder's viewContext, and bindHolder passes each item to the
 * holder. The holder then loads the media icon through the inherited Glide manager and fills in
 * the name and the formatted size.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class TransferFileItemProvider extends BaseTransferItemProvider<MediaItem2, TransferFileItemProvider.FileItemHolder> {

    public TransferFileItemProvider(RequestManager context) {
        this.context = context;
    }

    @Override
    public int getViewType() {
        // Type 3 matches TransferItemAdapter.getViewType, which returns 3 for any media type other
        // than PHOTO or VIDEO.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_files_item;
    }

    @Override
    public FileItemHolder createHolder() {
        // Inflating with a null parent and attachToRoot false leaves attaching the view to the
        // list.
        View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new FileItemHolder(view);
    }

    @Override
    public void bindHolder(FileItemHolder holder, MediaItem2 legoMediaItem, int position) {
        holder.bind(legoMediaItem);
    }

    public class FileItemHolder extends TransferItemHolder {
        /**
         * common views
         */
        private TextView fileNameText;
        private TextView fileSizeText;
        private ImageView fileIconView;
        private ImageView statusIcon;

        /**
         * controlled views
         */
        private ProgressBar progressBar;
        private ImageView operateButton;
        private TextView failedText;

        public FileItemHolder(View itemView) {
            super(itemView);
            fileNameText = findView(R.id.file_name_tv);
            fileSizeText = findView(R.id.file_size_tv);
            fileIconView = findView(R.id.file_icon_iv);
            statusIcon = findView(R.id.status_iv);
            progressBar = findView(R.id.progress_bar);
            operateButton = itemView.findViewById(R.id.operate_btn);
            failedText = itemView.findViewById(R.id.child_item_failed);

            // The fixed completed look is set once here: success icon shown, and the failed text,
            // operate button and progress bar hidden. bind never changes these views, so every row
            // keeps this look when it is reused.
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.chat_file_success);
            failedText.setVisibility(View.GONE);
            operateButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        public void bind(MediaItem2 item) {
            loadIcon(item);
            bindText(item);
        }

        private void loadIcon(MediaItem2 item) {
            // context is the RequestManager that the constructor stored in the
            // BaseTransferItemProvider field.
            ImageLoader.loadMediaIcon(context, item, fileIconView);
        }

        private void bindText(MediaItem2 item) {
            fileNameText.setText(item.getName());
            fileSizeText.setText(SizeFormatter.formatSize(item.getSize()));
        }
    }

}
