/*
 * Lets the user pick an image from an album or the camera through a bottom list dialog, then crops
 * it and reports the cropped file path. show builds the dialog, and onSourceChosen asks for
 * permission and starts PhotoPickFragment or SnapActivity. The host activity must pass its results
 * to onActivityResult, which sends an album URI to startCrop and hands a checked crop path to
 * PickListener.onAvatarPathSelected. With observeResults set, the open dialog also listens on
 * FileEventCenter and starts a crop for each MediaItem2 dispatched.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.snap.SnapActivity;

import java.io.File;

/**
 * 选择文件的dialog,目前用于选择图片
 */
public class CoverPicker {
    private Activity activity;
    private PickerDialog dialog;
    public PickListener listener;
    /**
     * Passed to PhotoPickFragment as need_crop, where it decides whether a picked photo returns as
     * an activity result or as a FileEventCenter message.
     */
    private boolean needCrop;
    private String cropShape;
    private boolean observeResults;

    class PickerDialog extends BottomListDialog {

        public PickerDialog(Context context, boolean observeResults) {
            super(context);
            // Writes the outer field, so this value overrides the one given to the CoverPicker
            // constructor; dismiss reads it again to decide whether to unregister.
            CoverPicker.this.observeResults = observeResults;
            if (observeResults) {
                FileEventCenter.getInstance().addListener(mediaListener);
            }
        }

        private FileEventCenter.ChatListener mediaListener = new FileEventCenter.ChatListenerAdapter() {
            @Override
            public void onMessage(MediaItem2 item) {
                // The crop is started from a TaskRunner callback instead of directly inside the
                // event handler; the exception argument is not checked.
                TaskRunner.run(new TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        startCrop(Uri.fromFile(new File(item.getPath())));
                    }
                }, 0L, 10L);
            }
        };

        @Override
        public void dismiss() {
            super.dismiss();
            if (mediaListener != null && observeResults) {
                FileEventCenter.getInstance().removeListener(mediaListener);
            }
        }
    }

    public interface PickListener {
        void onSourceSelected(int source);

        void onAvatarPathSelected(String path);
    }

    public CoverPicker(Activity activity, boolean needCrop, PickListener listener, boolean observeResults) {
        this.activity = activity;
        this.needCrop = needCrop;
        this.listener = listener;
        this.observeResults = observeResults;
    }

    public void setCropShape(String shape) {
        this.cropShape = shape;
    }

    public void show() {
        if (activity == null) {
            return;
        }
        // Each call makes a new dialog and, when observing, a new registration; the field keeps
        // only the latest dialog, which is the one onActivityResult dismisses.
        dialog = new PickerDialog(activity, observeResults);
        dialog.setTitleVisible(false);
        dialog.setCancelText(activity.getString(R.string.common_operate_cancel));
        // This local shadows the PickListener field of the same name; inside onSourceChosen the
        // name refers to the field again.
        final OnItemSelectListener listener = itemId -> onSourceChosen(itemId);
        // item ids: 258 = album, 259 = camera
        dialog.addItem(
                new ListDialogItem()
                        .setText(activity.getString(R.string.prof_choose_from_album))
                        .setItemId(258)
                        .setListener(listener)
                        .setTextColor(activity.getResources().getColor(R.color.color_191919)));

        dialog.addItem(
                new ListDialogItem()
                        .setText(activity.getString(R.string.prof_take_photo))
                        .setItemId(259)
                        .setListener(listener)
                        .setTextColor(activity.getResources().getColor(R.color.color_191919)));


        dialog.show();
    }

    private void onSourceChosen(int itemId) {
        switch (itemId) {
            case 258:
                openAlbum();
                break;
            case 259:
                requestCamera();
                break;
        }

        // Called for every chosen id right after the flow starts, before any permission answer or
        // result arrives.
        if (listener != null) {
            listener.onSourceSelected(itemId);
        }
    }

    private void openAlbum() {
        PermissionManager.getInstance().request(activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                openAlbumFragment();
            }

            @Override
            public void onDenied(String message) {

            }
        });
    }

    private void openAlbumFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_crop", needCrop);
        PhotoPickFragment photoFragment = new PhotoPickFragment();
        photoFragment.setArguments(bundle);
        // request code 288: album result
        CommonActivity.startForResult(activity, photoFragment, 288);
    }

    private void requestCamera() {
        PermissionManager.getInstance().request(activity, PermissionManager.CAMERA_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                launchCamera();
            }

            @Override
            public void onDenied(String message) {

            }
        });
    }

    private void launchCamera() {
        try {
            Intent intent = new Intent(activity, SnapActivity.class);
            intent.putExtra("key_profile_takephoto", true);

            // request code 289: camera result
            activity.startActivityForResult(intent, 289);
        } catch (Exception e) {

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 288:
                    if (data != null) {
                        // The picked image URI, which PhotoPickFragment sets when need_crop is
                        // true, is cropped next.
                        startCrop(data.getData());
                    }
                    break;
                case 290:
                    if (data != null) {
                        String path = data.getStringExtra("result_avatar_path");
                        // The path must be non-empty and name an existing file before the listener
                        // sees it.
                        if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
                            if (listener != null) {
                                listener.onAvatarPathSelected(path);
                            }
                        }
                    }
                    break;
            }
        }
        // The dialog is dismissed after any result, which also drops its FileEventCenter listener.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Used by both the album result and the dialog's FileEventCenter listener; storage permission
     * is requested before every crop, and a denial ends the flow silently.
     */
    public void startCrop(Uri uri) {
        PermissionManager.getInstance().request(activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                performCrop(uri);
            }

            @Override
            public void onDenied(String message) {
            }
        });
    }

    private void performCrop(Uri uri) {
        // Null becomes an empty shape, so create never gets null and neither ratio below matches.
        if (cropShape == null) {
            cropShape = "";
        }
        // The output always goes to mask.jpg in the cache directory, so each crop overwrites the
        // previous one.
        ImageCropper cropper = ImageCropper.create(uri, Uri.fromFile(new File(activity.getCacheDir(), "mask.jpg")), cropShape);
        if (TextUtils.equals(cropShape, "circle")) {
            cropper.setAspectRatio(1, 1);
        }

        // 1.77 to 1 is roughly 16:9; any shape other than circle or rect sets no ratio.
        if (TextUtils.equals(cropShape, "rect")) {
            cropper.setAspectRatio(1.77f, 1f);
        }

        cropper.setOutputSize(400, 400);
        // request code 290: crop result
        cropper.start(activity, 290);
    }


}
