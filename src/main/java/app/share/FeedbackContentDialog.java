/*
 * Shows a full-screen feedback form where the user types a message and attaches up to three
 * images, with the first slot pre-filled by a screenshot of the host activity. Tapping a slot
 * records it in pendingAttachLayout and opens the gallery as request 1. That result goes to the
 * system cropper as request 2, which writes into cameraFile, and the decoded file is then shown in
 * the recorded slot. On submit, the text and image bytes are written to the cache folder, zipped
 * by CacheZipper and uploaded, and the loose files are then removed. cameraFile is deleted when
 * the fragment is destroyed.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.lenovo.anyshare.feedback.ImageAttachLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FeedbackContentDialog extends CancelableDialogFragment {

    /**
     * Holds the image slots, each an ImageAttachLayout; its child count is what caps the slots at
     * three.
     */
    private LinearLayout attachContainer;
    private TextView submitButton;
    private EditText contentInput;
    /**
     * Crop output file, made on the first crop and reused by later crops until onDestroy deletes
     * it.
     */
    private File cameraFile;

    /**
     * Maps each slot whose bytes were written on submit to its cache path, so those files can be
     * deleted after zipping.
     */
    private Map<ImageAttachLayout,String> attachedImages = new HashMap<>();

    /**
     * Slot the user last tapped; the request 2 result is shown in it and then the field is
     * cleared.
     */
    private ImageAttachLayout pendingAttachLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a translucent window theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
        if(getArguments() == null)
            return;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside the form do not dismiss it; getDialog is null when the fragment is not
        // shown as a dialog.
        if(getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.feedback_content_dialog_view, container, false);
        attachContainer = v.findViewById(R.id.attach_content);
        submitButton = v.findViewById(R.id.submit);
        submitButton.setOnClickListener(clickListener);
        v.findViewById(R.id.cancel).setOnClickListener(clickListener);

        contentInput = v.findViewById(R.id.edit_text_send_msg);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the message has at least one character; attached
                // images alone do not enable it.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        // Adds an empty slot before the first slot is given the screenshot.
        notifyStringListener();

        ImageAttachLayout screenshot = (ImageAttachLayout) attachContainer.getChildAt(0);
        // Fills the first slot with a capture of the host screen minus the status bar; the host
        // must be a BaseActivity3 or this cast throws.
        screenshot.setImageBitmap(FeedbackPopups.captureScreen((BaseActivity3) getActivity()));

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fullscreen hides the status bar, and keep-screen-on stops the display sleeping while the
        // form is open.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as backing out of the gallery, are ignored, but super
        // is still called at the end.
        if(resultCode == Activity.RESULT_OK)
            switch (requestCode){
                // Gallery pick: the chosen image URI goes to the cropper rather than being shown
                // directly.
                case 1:
                    if(data != null && data.getData() != null){
                        cropImage(data.getData());
                    }else
                        ToastUtils.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
                    break;
                // Crop done: the cropper wrote into cameraFile, so the image is read back from
                // there and shown in the slot tapped earlier.
                case 2:
                    if(cameraFile != null && cameraFile.exists()){
                        Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
                        if(bitmap != null){
                            pendingAttachLayout.setImageBitmap(bitmap);
                            pendingAttachLayout = null;
                        }else
                            ToastUtils.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
                    }else
                        ToastUtils.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
                    break;
            }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The single crop file is shared by every crop, so it is kept until the dialog goes away.
        if(cameraFile != null && cameraFile.exists())
            cameraFile.delete();
        super.onDestroy();
    }

    /**
     * Appends a new empty slot unless the container already has three; with two slots it adds a
     * third, and with three it does nothing. Each slot gets its own listener, which keeps an empty
     * trailing slot available.
     */
    private void notifyStringListener(){
        if(attachContainer.getChildCount() >= 3)
            return;
        final ImageAttachLayout attachLayout = (ImageAttachLayout) LayoutInflater.from(getActivity()).inflate(R.layout.feedback_content_image_attach_layout, null);
        attachLayout.setOnOperateClickListener(new ImageAttachLayout.OnOperateClickListener() {
            @Override
            public void onImageAdded() {
                // Filling a slot opens the next empty one, up to the cap.
                notifyStringListener();
            }

            @Override
            public void onImageDeleted() {
                // Removes only the deleted slot, and only if other slots remain, so the container
                // never becomes empty.
                if(attachContainer.getChildCount() > 1)
                    attachContainer.removeView(attachLayout);

                // If the slot now at the end still holds an image, a new empty one is appended;
                // for example, with three filled slots and one deleted, two filled slots remain
                // and an empty third is added.
                ImageAttachLayout imageView = (ImageAttachLayout) attachContainer.getChildAt(attachContainer.getChildCount() - 1);
                if(imageView.hasImage())
                    notifyStringListener();
            }

            @Override
            public void onClick(ImageAttachLayout v) {
                // Remembered so the crop result can be placed in this slot later.
                pendingAttachLayout = v;
                pickImage();
            }
        });

        attachContainer.addView(attachLayout);
    }

    private void pickImage() {
        try {
            // crop in later
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            // Limits the picker to images in shared external storage; the result arrives in
            // onActivityResult as request 1.
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(galleryIntent, 1);
        } catch (final Exception e) {
            ToastUtils.show("could not pick picture!", Toast.LENGTH_SHORT);
        }
    }

    private void cropImage(final Uri uri) {
        // try to crop picture start from gallery
        try {
            // Asks a crop screen for a 1:1 square scaled to 150 by 150 pixels.
            final Intent cropIntent = new Intent("com.android.camera.action.CROP", null);
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("scale", true);
            // The cropped image is written to the output file instead of coming back in the result
            // Intent.
            cropIntent.putExtra("return-data", false);

            // Create a file to store the result
            if (cameraFile == null)
                cameraFile = createCameraFile();
            // Without a file, for example when external storage is not mounted, the crop cannot
            // start.
            if (cameraFile == null) {
                ToastUtils.show(R.string.personal_avatar_nickname_initial_fail, Toast.LENGTH_SHORT);
                return;
            }

            // The output file is created ahead of time, and the cropper package gets read and
            // write access to the picked image URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android 7.0 and above
                ensureFileExists(cameraFile);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            cropIntent.putExtra("output", Uri.fromFile(cameraFile));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true); // no face detection
            // The result arrives as request 2; any failure building or starting this, including
            // having no crop app, ends in a toast.
            startActivityForResult(cropIntent, 2);
        } catch (final Exception e) {
            ToastUtils.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Creates missing parent folders and then an empty file; an existing file is left as it is.
     */
    private void ensureFileExists(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
    }

    /**
     * On Lollipop and later, returns null when external storage is not mounted, else a uniquely
     * named .tmp file in the app temp folder; the file itself is not created here.
     */
    private static File createCameraFile() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            return new File(AppState.getTempDirectory(), UUID.randomUUID().toString() + ".tmp");
        }else
            return AppState.create((String) null).toFile();
    }

    /**
     * Writes the bytes to the named file of the cache folder and returns its path.
     */
    private static String writeToCache(String name, byte[] bytes) throws IOException {
        CacheFile file = CacheFile.create(AppState.getCacheDir(), name);
        OutputStream out = file.openOutputStream();
        try {
            out.write(bytes);
        } finally {
            // Closed in finally, so a failed write still releases the stream before the exception
            // propagates.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Cancel only dismisses; submit packs and uploads the feedback through TaskRunner, and its
     * callback then dismisses the dialog and reports the outcome.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.submit:
                    TaskRunner.run(new TaskRunner.TaskCallback() {
                        @Override
                        public void execute() throws Exception {
                            // Writes each slot that holds image bytes, and the typed text, to the
                            // cache folder before the archive is built, so the archive packs them.
                            for(int i = 0; i < attachContainer.getChildCount(); i++){
                                ImageAttachLayout imageAttachLayout = (ImageAttachLayout) attachContainer.getChildAt(i);
                                if(!attachedImages.containsValue(imageAttachLayout) && imageAttachLayout.getImageBytes() != null)
                                    attachedImages.put(imageAttachLayout, writeToCache("feedback_" + i + ".jpg", imageAttachLayout.getImageBytes()));
                            }
                            // The message is saved as UTF-8 in feedback.txt; slot images use
                            // feedback_ plus their index, for example feedback_0.jpg for the
                            // screenshot slot.
                            String textPath = writeToCache("feedback.txt", contentInput.getText().toString().getBytes("UTF-8"));
                            CacheFile cacheFile = CacheZipper.zipCacheFiles();
                            // The written files are packed now, so a later feedback does not carry
                            // them again.
                            new File(textPath).delete();
                            for (String path : attachedImages.values())
                                new File(path).delete();
                            // A null archive means packing failed, so the callback reports failure.
                            if (cacheFile != null) {
                                cacheFile.upload();
                            } else {
                                throw new IOException("feedback archive not made");
                            }
                        }

                        @Override
                        public void callback(Exception e) {
                            dismiss();
                            // A null exception means execute finished, so the success text shows;
                            // any exception, including the missing-archive one, shows the failure
                            // text.
                            ToastUtils.show(e != null ? R.string.feedback_content_dialog_view_toast_failed : R.string.feedback_content_dialog_view_toast_success, Toast.LENGTH_LONG);
                        }
                    });
                    break;
            }

        }
    };
}
