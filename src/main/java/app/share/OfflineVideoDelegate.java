/*
 * Adapter delegate that shows media items as video rows, with view type 2 and the transfer videos
 * layout. Each holder is fixed to a completed look when built. Binding fills the cover, name, size
 * and, for video items only, the duration.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class OfflineVideoDelegate extends BaseTransferItemProvider<MediaItem2, OfflineVideoDelegate.VideoViewHolder> {
    public OfflineVideoDelegate(RequestManager context) {
        this.context = context;
    }

    @Override
    public VideoViewHolder createHolder() {
        View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void bindHolder(VideoViewHolder holder, MediaItem2 item, int position) {
        holder.bind(item);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_videos_item;
    }

    public class VideoViewHolder extends TransferItemHolder{

        private TextView nameView;
        private ImageView coverView;
        private TextView durationView;
        private TextView sizeView;
        private ProgressBar progressBar;
        private ImageView statusView;
        private ImageView operateButton;
        private TextView failedView;

        /**
         * Private, but still callable from the outer delegate's createHolder because Java lets an
         * enclosing class use a nested class's private members. It hides the operate button,
         * failure text and progress bar and shows the success drawable; bind does not change
         * these, so every row looks finished.
         */
        private VideoViewHolder(View view) {
            super(view);

            coverView = (ImageView) view.findViewById(R.id.video);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            nameView = (TextView) view.findViewById(R.id.video_name);
            sizeView = (TextView) view.findViewById(R.id.file_size_tv);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            statusView = (ImageView) view.findViewById(R.id.status_iv);

            operateButton = (ImageView) itemView.findViewById(R.id.operate_btn);
            failedView = (TextView) itemView.findViewById(R.id.child_item_failed);

            operateButton.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.chat_file_success);
        }

        public void bind(MediaItem2 item) {
            loadCover(item);
            bindInfo(item);
        }



        private void loadCover(MediaItem2 mediaItem2){
            ImageLoader.load(context, mediaItem2, coverView);
        }

        /**
         * Size is formatted by SizeFormatter. The duration view is shown for VideoItem instances
         * and hidden otherwise, so each bind sets its visibility explicitly whatever the previous
         * item was.
         */
        private void bindInfo(MediaItem2 mediaItem2) {
            nameView.setText(mediaItem2.getName());
            sizeView.setText(SizeFormatter.format(mediaItem2.getSize()));
            if (mediaItem2 instanceof VideoItem) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(NumberFormatter.formatDuration(((VideoItem) mediaItem2).getDuration()));
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }
}
