/*
 * Shows one preview image. Once the views are set up, popFromStack decodes the MediaItem2 from the
 * "key_item" argument. Its onComplete then shows the item either in the plain PhotoView or, for
 * images ImageSizeUtil calls long, in the subsampling view. A tap on either view sends the zoomed
 * flag through the BadgeManager singleton, so the pager can hide or show its title bar.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.photoview.PhotoView;
import com.meldalia.imt.widget.subscaleview.ImageSource;
import com.meldalia.imt.widget.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.RequestManager;

public class PreviewPhotoFragment extends BaseFragment {
    private MediaItem2 item;
    private PhotoView photoView;
    private SubsamplingScaleImageView longPhotoView;
    private RequestManager imageLoader;
    /**
     * Reset to true in initViews, so each newly created view sends true on its first tap.
     */
    private boolean zoomed;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews because onComplete switches and fills photoView and longPhotoView.
        popFromStack();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_photo_activity, container, false);

    }

    private void initViews(View view) {
        zoomed = true;
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        longPhotoView = (SubsamplingScaleImageView) view.findViewById(R.id.long_photo_view);

        // The Glide request manager is obtained for this fragment and used by ImageLoader.display
        // for ordinary images.
        imageLoader = ImageCacheUtil.getRequestManagerFor(this);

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

    // Reads the item in the background, then shows it in the fitting view
    private void popFromStack() {
        TaskRunner.executeAsync(new TaskRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                Bundle arguments = PreviewPhotoFragment.this.getArguments();
                String item = arguments.getString("key_item");
                // The decoded value goes into the field. The local String named item only shadows
                // it inside this method, so onComplete reads the field.
                PreviewPhotoFragment.this.item = (MediaItem2) AppContext.fromJson(item);
            }

            @Override
            public void onComplete(Exception e) {
                // If decoding gave null, neither view's visibility is changed and nothing is
                // loaded.
                if (item == null) {
                    return;
                }

                if (ImageSizeUtil.isLongImage(item)) {
                    photoView.setVisibility(View.GONE);
                    longPhotoView.setVisibility(View.VISIBLE);
                    longPhotoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // The long view loads straight from the item's URL through ImageSource.uri
                    // rather than through Glide.
                    longPhotoView.setImage(ImageSource.uri(item.getUrl()));
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    longPhotoView.setVisibility(View.GONE);
                    // The black colour resource is passed as the placeholder while the image
                    // loads.
                    ImageLoader.display(imageLoader, item, photoView, R.color.black);
                }
            }
        });
    }

    // Clears the placeholder photo view once the large image view reports its image
    private SubsamplingScaleImageView.DefaultOnImageEventListener imageEventListener = new SubsamplingScaleImageView.DefaultOnImageEventListener() {
        @Override
        public void onImageLoaded() {
            // Once the large view has its image, the PhotoView is hidden and its drawable set to
            // transparent.
            photoView.setVisibility(View.GONE);
            photoView.setImageResource(R.color.transparent);
        }
    };


    // Sends the current flag to the listeners, then flips it
    private void getPreviousFragment() {
        // The flag is sent before it flips. The first tap sends true and leaves false, so the
        // second tap sends false and restores true.
        BadgeManager.getInstance().notifyFlag(zoomed);

        if (zoomed) {
            zoomed = false;

        } else {
            zoomed = true;
        }
    }

    @Override
    public String getTitle() {
        // This fixed string is what the page reports as its title.
        return "ChatPreviewDownload";
    }

}
