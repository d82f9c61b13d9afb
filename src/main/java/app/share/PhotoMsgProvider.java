/*
 * Binds single-photo chat messages into a RecyclerView row. The row holds a GIF-capable image view
 * sized from the file's dimensions, a forward icon once the message succeeds, and a retry mask
 * shown only when the transfer failed. The provider binds in a fixed order: share the item list,
 * bind the photo, update dividers, then bind the footer status and mask. Tapping the mask hides it
 * and resends the message; tapping the photo goes to the favorite listener.
 */
package app.share;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;

import pl.droidsonroids.gif.GifImageView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Priority;

public class PhotoMsgProvider extends AbstractItemBinder<ChatMessage, PhotoMsgProvider.PhotoMsgHolder> {
    private RequestManager host;
    private FavoriteActionListener listener;

    /**
     * The first argument, named listener, is the Glide RequestManager kept as host.
     */
    public PhotoMsgProvider(RequestManager listener, FavoriteActionListener listener2) {
        this.host = listener;
        this.listener = listener2;
    }

    @Override
    public PhotoMsgHolder createHolder() {
        return createHolderView();
    }

    public void bindMessage(PhotoMsgHolder holder, ChatMessage message, int position) {
        holder.setMessages(items);
        holder.bind(message, position);
        holder.updateDividers(message);
    }

    public void bindExtra(PhotoMsgHolder holder, ChatMessage message, int position) {
        holder.bindFooter(message, position);
    }

    @Override
    public void bindHolder(PhotoMsgHolder holder, ChatMessage message, int position) {
        bindMessage(holder, message, position);
        bindExtra(holder, message, position);
    }

    public PhotoMsgHolder createHolderView() {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new PhotoMsgHolder(view, host, listener);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_msg_holder_photo;
    }

    public class PhotoMsgHolder extends MessageViewHolder2 {
        private GifImageView photoView;
        /**
         * Params from the inflated layout. resizePhoto copies them each time, so the constraints
         * are kept and only width and height change.
         */
        private ConstraintLayout.LayoutParams photoLayoutParams;
        private Group maskGroup;
        private View maskView;

        public PhotoMsgHolder(View v, RequestManager requestManager, FavoriteActionListener listener) {
            super(v, requestManager, listener);
            photoView = (GifImageView) findView(R.id.msg_view);
            photoLayoutParams = (ConstraintLayout.LayoutParams) photoView.getLayoutParams();
            maskGroup = (Group) v.findViewById(R.id.mask_group);
            maskView = v.findViewById(R.id.mask_view);
        }

        @Override
        public void bind(final ChatMessage message, int position) {
            super.bind(message, position);
            bindPhoto(message);
            // The mask handler is rebound per message, so a recycled row resends the message it
            // now shows.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick(message);
                }
            });
        }

        public void bindFooter(ChatMessage message, int position) {
            updateStatus(message);
            updateMaskVisibility(message);
        }

        @Override
        protected void updateStatus(final ChatMessage message) {
            super.updateStatus(message);
            if (message.getStatus() == ChatMessage.MsgStatus.FAILED) {
                return;
            }
            if (message.getStatus() == ChatMessage.MsgStatus.SUCCEED) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.chat_msg_forward_icon);
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContentClick(message);
                    }
                });
            }
        }

        /**
         * The mask is hidden right away, before resend reports any result; resend comes from the
         * base holder.
         */
        private void onStatusClick(ChatMessage msg) {
            maskGroup.setVisibility(View.GONE);
            resend(msg);
        }

        private void updateMaskVisibility(ChatMessage message) {
            // Only FAILED shows the mask. Every other state, including any not listed, hides it.
            switch (TransStateHelper.getState(message)) {
                case IDLE:
                    maskGroup.setVisibility(View.GONE);
                    break;
                case PROCESSING:
                    maskGroup.setVisibility(View.GONE);
                    break;
                case PAUSE:
                    maskGroup.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    maskGroup.setVisibility(View.GONE);
                    break;
                case FAILED:
                    maskGroup.setVisibility(View.VISIBLE);
                    break;
                default:
                    maskGroup.setVisibility(View.GONE);
                    break;
            }
        }

        private void bindPhoto(final ChatMessage message) {
            FileEntry fileInfo = message.getFileInfo();
            resizePhoto(itemView.getContext(), photoView, fileInfo);
            RoundedCorners roundedCorners = new RoundedCorners((int) itemView.getContext().getResources().getDimension(R.dimen.common_3));
            MultiTransformation multi = new MultiTransformation<>(new CenterCrop(), roundedCorners);
            String path = null;
            // A local file is used when the message is queued or its transfer was stopped
            // manually, but only if the file still exists. Otherwise the remote URL is loaded.
            if (message.isQueued() && FileUtils.exists(fileInfo.getPath())) {
                path = fileInfo.getPath();
            } else if (fileInfo.getTransStatus().isStoppedManually() && FileUtils.exists(fileInfo.getPath())) {
                path = fileInfo.getPath();
            } else {
                path = fileInfo.getRemoteUrl();
            }
            ImageLoadHelper.loadUrl(imageLoader, path, photoView, R.drawable.chat_media_bg, Priority.NORMAL, multi);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(message);
                }
            });
        }

        private void onPhotoClick(ChatMessage message) {
            // A null listener makes photo taps do nothing.
            if (listener != null) {
                listener.onItemAdded(message);
            }
        }

        /**
         * With dimensions of 140, 40 and 157 px: a taller-than-wide 50x100 image scales up to
         * 70x140, and 200x1400 gives a width of 20, clamped to 40x140. Width equal to or above
         * height takes the 157 px width branch, so 100x50 becomes 157x78 and 1570x314 gets a
         * height of 32, clamped to 40. A zero width or height is replaced by 140 on its own, so
         * 0x0 becomes 140x140 and ends up 157x157.
         */
        private void resizePhoto(Context context, View view, FileEntry fileEntry) {
            //修改照片大小处理
            int photoMaxHeight = (int) context.getResources().getDimension(R.dimen.common_140);
            int photoMaxWidth = (int) context.getResources().getDimension(R.dimen.common_140);
            int photoMinWidth = (int) context.getResources().getDimension(R.dimen.common_40);

            int imageWidth = fileEntry.getWidth() == 0 ? photoMaxWidth : fileEntry.getWidth();
            int imageHeight = fileEntry.getHeight() == 0 ? photoMaxHeight : fileEntry.getHeight();

            Logger.error("PhotoMsgViewHolder", "picSize:w:" + imageWidth + ",h:" + imageHeight);

            // Square images count as horizontal and take the fixed-width branch.
            boolean vertical = imageWidth < imageHeight;

            int finalWidth;
            int finalHeight;
            if (vertical) {
                float ratio = (float) imageHeight / (float) photoMaxHeight;
                if (ratio <= 1f) {
                    finalWidth = imageWidth * photoMaxHeight / imageHeight;
                    finalHeight = photoMaxHeight;
                } else {
                    finalHeight = photoMaxHeight;
                    finalWidth = (int) Math.ceil((float) imageWidth / ratio);
                    if (finalWidth < photoMinWidth) {
                        finalWidth = photoMinWidth;
                    }
                }
            } else {
                finalWidth = (int) context.getResources().getDimension(R.dimen.common_157);

                float ratio = (float) imageWidth / (float) finalWidth;
                if (ratio <= 1f) {
                    finalHeight = imageHeight * finalWidth / imageWidth;
                } else {
                    finalHeight = (int) Math.ceil((float) imageHeight / ratio);
                    if (finalHeight < photoMinWidth) {
                        finalHeight = photoMinWidth;
                    }
                    if (finalHeight < photoMinWidth) {
                        finalWidth = finalWidth * photoMinWidth / finalHeight;
                    }
                }
            }

            // A new params object is built from the saved original, so each bind starts from the
            // layout's constraints rather than from the last resize.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(photoLayoutParams);
            params.width = finalWidth;
            params.height = finalHeight;
            view.setLayoutParams(params);
        }
    }
}
