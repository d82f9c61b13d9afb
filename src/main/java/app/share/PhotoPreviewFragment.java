/*
 * Previews one picture from a message's files. The message and file index are read from the
 * arguments and refreshed from the download state on a background task. Then the picture is shown
 * in the zoomable PhotoView through a Glide RequestManager or, for long images, in a
 * SubsamplingScaleImageView reading the local path. A TransTaskManager listener, added after the
 * views are bound and removed in onDestroy, redraws the picture and toasts the outcome when this
 * message's transfer fails or succeeds. A tap on either view toggles the bars flag and reports it
 * to BadgeManager.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.widget.photoview.PhotoView;
import com.meldalia.imt.widget.subscaleview.ImageSource;
import com.meldalia.imt.widget.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.RequestManager;

/**
 * 单张图片预览
 */

public class PhotoPreviewFragment extends BaseFragment {
    private boolean isLongImage;
    private PhotoView photoView;
    private SubsamplingScaleImageView longPhotoView;
    private RequestManager attacher;
    private boolean barsVisible;
    /**
     * Written on the background task and read by the listener callback, so it is volatile. It is
     * null until loading finishes, which the null checks below depend on.
     */
    private volatile ChatMessage message;
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_photo_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Loading starts only after bindViews, so the onFinish callback finds the views and
        // attacher already assigned.
        popFromStack();
        TransTaskManager.getInstance().addListener(messageChangeListener);
    }

    @Override
    public void onDestroy() {
        TransTaskManager.getInstance().removeListener(messageChangeListener);
        // Cancels and releases any Glide request still bound to photoView.
        if (attacher != null) {
            attacher.clear(photoView);
        }
        super.onDestroy();
    }

    private void bindViews(View view) {
        barsVisible = true;
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        longPhotoView = (SubsamplingScaleImageView) view.findViewById(R.id.long_photo_view);
        attacher = ImageCacheUtil.getRequestManagerFor(this);

        // With CENTER_CROP as the minimum scale, a long image cannot be zoomed out past filling
        // the view.
        longPhotoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longPhotoView.setOnImageEventListener(imageEventListener);

        longPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreviousFragment();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreviousFragment();
            }
        });
    }

    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                // Runs in the background; arguments must carry key_item, and index defaults to 0
                // when key_index is absent.
                String msg = getArguments().getString("key_item");
                index = getArguments().getInt("key_index");
                Preconditions.checkNotNull(msg);
                message = (ChatMessage) AppContext.fromJson(msg);
                message = DownloadHelper.resolveLatestTask(message);
                Preconditions.checkNotNull(message);
                FileRecordManager.getInstance().unindex(message);
            }

            @Override
            public void onFinish(Exception ex) {
                if (message == null) {
                    return;
                }
                FileEntry file = message.getFileAt(index);
                //当前图片未下载成功
                if (!message.isQueued() && !file.getTransStatus().isStoppedManually()) {
                    photoView.setVisibility(View.VISIBLE);
                    longPhotoView.setVisibility(View.GONE);
                    ImageLoadHelper.loadUrlWithFallbacks(attacher, R.color.black, photoView,
                            file.getMediumUrl(), file.getRemoteUrl());
                } else {
                    if (!StringUtils.isBlank(file.getRemoteUrl())
                            && ImageSizeUtil.isLongImage(file.getWidth(), file.getHeight())) {
                        photoView.setVisibility(View.GONE);
                        longPhotoView.setVisibility(View.VISIBLE);
                        longPhotoView.setImage(ImageSource.uri(file.getPath()));
                    } else {
                        photoView.setVisibility(View.VISIBLE);
                        longPhotoView.setVisibility(View.GONE);
                        ImageLoadHelper.loadUrlWithFallbacks(attacher, R.color.black, photoView,
                                file.getPath(), file.getRemoteUrl());
                    }
                }
                isLongImage = message.isQueued();
            }
        });
    }

    private void getPreviousFragment() {
        // Reports the flag before flipping it: the first tap sends true and then stores false, and
        // the next tap sends false.
        BadgeManager.getInstance().notifyFlag(barsVisible);
        if (barsVisible) {
            barsVisible = false;
        } else {
            barsVisible = true;
        }
    }

    private TransListener messageChangeListener = new TransListener() {

        @Override
        public void onChange(TransListener.EventType state, final ChatMessage changedMessage, int disposition) {
            // Changes for other messages are ignored, as are changes arriving before message is set.
            if (message == null || message.getMessageId() != changedMessage.getMessageId()) {
                return;
            }
            // showPhoto runs from this task's onFinish callback, the same place where popFromStack
            // touches views. It uses the index read at load time.
            TaskRunner.execute(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback() {
                @Override
                public void onFinish(Exception e2) {
                    showPhoto(changedMessage.getFileAt(index), index);
                }
            });
        }
    };

    private SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onImageLoaded() {
            // Once the long view has decoded its image, PhotoView is hidden and cleared to
            // transparent so only the long view shows.
            photoView.setVisibility(View.GONE);
            photoView.setImageResource(R.color.transparent);
        }
    };

    /**
     * Only FAILED (a toast) and SUCCESS are handled; other states do nothing. On success it
     * rereads the file at this.index from the stored message, not the passed file. It shows the
     * file as a long image or through PhotoView, trying path, medium URL and remote URL in turn.
     */
    private void showPhoto(final FileEntry file, int index) {
        if (file == null) {
            return;
        }
        TransStateHelper.FolderState state = TransStateHelper.getChunkState(file, false);
        switch (state) {
            case FAILED:
                ToastUtils.show(R.string.album_download_failed, Toast.LENGTH_SHORT);
                break;
            case SUCCESS:
                if (!StringUtils.isBlank(message.getFileAt(this.index).getRemoteUrl())
                        && ImageSizeUtil.isLongImage(message.getFileAt(this.index).getWidth(),
                        message.getFileAt(this.index).getHeight())) {
                    longPhotoView.setVisibility(View.VISIBLE);
                    longPhotoView.setImage(ImageSource.uri(message.getFileAt(this.index).getPath()));
                } else {
                    //show original photo file
                    ImageLoadHelper.loadUrlWithFallbacks(attacher, R.color.black, photoView,
                            message.getFileAt(this.index).getPath(),
                            message.getFileAt(this.index).getMediumUrl(),
                            message.getFileAt(this.index).getRemoteUrl());
                }

                // The success toast naming the file is posted from a separate task's onFinish,
                // after the image load has been requested. getActivity must still return the
                // attached activity then.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception ex) {
                        ToastUtils.show(getActivity().getString(R.string.album_download_success,
                                FileUtils.getFileName(message.getFileAt(PhotoPreviewFragment.this.index).getPath())), 0);
                    }
                });
                break;
        }
    }

    @Override
    public String getTitle() {
        return "ChatPreviewDownload";
    }
}
