/*
 * Shows a dialog with four check rows (photo, audio, video and file), a title chosen from a key
 * string, and OK and cancel buttons. Every click is forwarded to an AutoDownloadCallback along
 * with that key. The dialog keeps no checked state of its own: the owner decides what a click
 * means and paints each box back through setCheckState. setCallbackAndKey must be called before
 * the dialog is shown, because view binding reads the key for the title and every click handler
 * calls the listener.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.others.download.widget.CheckView;

public class AutoDownloadDialog extends TemplateDialogFragment {

    private TextView titleText;
    private CheckView photoCheck;
    private CheckView audioCheck;
    private CheckView videoCheck;
    private CheckView fileCheck;
    /**
     * Returned unchanged with every callback, so one callback object can tell which dialog fired.
     */
    private String key;
    private AutoDownloadCallback listener;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        bindViews(contentView);
    }

    @Override
    public void bindViews(View view) {
        bindConfirmButton(view);
        bindCancelButton(view);
        bindTitle(view);
    }

    /**
     * Besides the title, this binds the four check rows. A row only reports its click with the key
     * and never changes its own picture, so a box changes only when the callback answers with
     * setCheckState.
     */
    private void bindTitle(View contentView) {
        titleText = contentView.findViewById(R.id.title_text);
        photoCheck = contentView.findViewById(R.id.checkbox_view_stub1);
        // 照片点击事件
        photoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoChanged(key);
            }
        });

        audioCheck = contentView.findViewById(R.id.checkbox_view_stub2);
        // 音频选中监听事件
        audioCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudioChanged(key);
            }
        });

        videoCheck = contentView.findViewById(R.id.checkbox_view_stub3);
        // 视频选中监听事件
        videoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoChanged(key);
            }
        });

        fileCheck = contentView.findViewById(R.id.checkbox_view_stub4);
        // 文件选中监听事件
        fileCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileChanged(key);
            }
        });

        // 设置标题栏显示
        updateTitle("");
        setCheckLabels();
    }

    /**
     * Picks the title from the stored key field. 'mobile_date' selects the mobile-data title,
     * 'wifi' selects the Wi-Fi caption, and any other key leaves the title text unchanged.
     */
    public void updateTitle(String keyStr) {
        if (TextUtils.equals(key, "mobile_date")) {
            titleText.setText(R.string.settings_automatic_download_title_mobile_data);
        }
        if (TextUtils.equals(key, "wifi")) {
            titleText.setText(R.string.common_content_wifi_caps);
        }
    }

    public void setCheckLabels() {
        photoCheck.setText(R.string.common_content_photo);
        audioCheck.setText(R.string.common_content_audio);
        videoCheck.setText(R.string.common_content_video);
        fileCheck.setText(R.string.common_content_file);
    }

    /**
     * Paints one box by swapping the row's image background between the on and off drawables. Any
     * type other than photo, audio, video or file does nothing, and a null type throws, because a
     * switch on a String calls hashCode. It relies on bindTitle having assigned the four rows.
     */
    public void setCheckState(String type, boolean isChecked) {
        switch (type) {
            case "photo":
                photoCheck.getImageView().setBackgroundResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_off);
                break;
            case "audio":
                audioCheck.getImageView().setBackgroundResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_off);
                break;
            case "video":
                videoCheck.getImageView().setBackgroundResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_off);
                break;
            case "file":
                fileCheck.getImageView().setBackgroundResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_off);
                break;
        }
    }

    /**
     * Returns quietly when the layout has no OK view, so no confirm action is bound. Otherwise the
     * click hands the key to onConfirm, and dismissing the dialog is left to the callback.
     */
    private void bindConfirmButton(View contentView) {
        TextView content = contentView.findViewById(R.id.quit_ok);
        if (content == null) {
            return;
        }
        content.setText(getResources().getString(R.string.common_operate_ok_caps));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(key);
            }
        });
    }

    /**
     * Same shape as the confirm button but reports onCancel; this dialog does not dismiss itself
     * here either.
     */
    private void bindCancelButton(View contentView) {
        TextView content = contentView.findViewById(R.id.quit_cancel);
        if (content == null) {
            return;
        }
        content.setText(getResources().getString(R.string.common_operate_cancel_caps));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(key);
            }
        });
    }

    public void setCallbackAndKey(AutoDownloadCallback callback, String keyStr) {
        this.listener = callback;
        this.key = keyStr;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.automatic_download_dialog_layout;
    }

    /**
     * Each method gets the key given to setCallbackAndKey.
     */
    public interface AutoDownloadCallback {
        void onConfirm(String key);

        void onCancel(String key);

        void onPhotoChanged(String key);

        void onAudioChanged(String key);

        void onVideoChanged(String key);

        void onFileChanged(String key);
    }
}
