/*
 * Shows two preference rows, one for mobile data and one for Wi-Fi, each with right-hand text
 * listing which media kinds (photo, audio, video, file) download automatically. Tapping either row
 * opens an AutoDownloadDialog to edit that set. When the view is created, refreshRightText reads
 * the user id and all eight flags from UserPrefs and builds both summaries. Opening a dialog loads
 * that row's four flags into the shared fields photoEnabled, audioEnabled, videoEnabled and
 * fileEnabled, then paints the boxes. Each box click flips one field, confirm writes the four
 * fields back under the dialog's key and refreshes the summaries, and cancel only dismisses.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.PreferenceItem;

/**
 * 自动下载设置
 */
public class AutoDownloadSettingsFragment extends BaseFragment {

    private PreferenceItem wifiItem;
    private PreferenceItem mobileItem;

    private AutoDownloadDialog mobileDialog;
    private AutoDownloadDialog wifiDialog;
    /**
     * Filled by refreshRightText's task; setDialogChecked and saveSettings read it, so they depend
     * on that load having run first.
     */
    private String userId;
    private String currentKey;

    /**
     * Working copy of the check states for whichever dialog was opened last. setDialogChecked
     * loads them from UserPrefs, the toggle handlers flip them, and only saveSettings writes them
     * back.
     */
    private boolean photoEnabled;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean fileEnabled;

    /**
     * Sends each dialog event to the matching handler below, passing through the key the dialog
     * was created with.
     */
    private AutoDownloadDialog.AutoDownloadCallback callback = new AutoDownloadDialog.AutoDownloadCallback() {
        @Override
        public void onConfirm(String key) {
            saveSettings(key);
        }

        @Override
        public void onCancel(String key) {
            onDialogCancelled(key);
        }

        @Override
        public void onPhotoChanged(String key) {
            onPhotoToggled(key);
        }

        @Override
        public void onAudioChanged(String key) {
            onAudioToggled(key);
        }

        @Override
        public void onVideoChanged(String key) {
            onVideoToggled(key);
        }

        @Override
        public void onFileChanged(String key) {
            onFileToggled(key);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.automatic_download_layout, container, false);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        setupTitleBar(contentView);
        setupPreferenceItems(contentView);
        refreshRightText();

    }

    private void setupTitleBar(View contentView) {
        BaseTitleBar baseTitleBar = contentView.findViewById(R.id.notice_title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar
                .TitleBarConfig
                .TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the whole host activity, not just this fragment.
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(R.string.settings_auto_download))
                .build();
        baseTitleBar.setConfig(titleBarConfig);
    }

    private void setupPreferenceItems(View contentView) {
        mobileItem = contentView.findViewById(R.id.mobile_date);
        mobileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentKey = "mobile_date";
                // A new dialog is built on each tap. The key is set before show so the dialog's
                // title and click handlers see it, and setDialogChecked starts loading the saved
                // states for this key.
                mobileDialog = new AutoDownloadDialog();
                mobileDialog.setCallbackAndKey(callback, "mobile_date");
                setDialogChecked(mobileDialog, "mobile_date");
                mobileDialog.show(getFragmentManager(), "mobile_data");
            }
        });

        wifiItem = contentView.findViewById(R.id.wifi);
        wifiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentKey = "wifi";
                // Same steps as the mobile row, with the 'wifi' key selecting the Wi-Fi
                // preferences.
                wifiDialog = new AutoDownloadDialog();
                wifiDialog.setCallbackAndKey(callback, "wifi");
                setDialogChecked(wifiDialog, "wifi");
                wifiDialog.show(getFragmentManager(), "wifi");
            }
        });
    }

    /**
     * Reads the user id and the eight flags in execute, then builds the two summaries in callback.
     * Photo is read with true and the other three with false, the same pairs setDialogChecked
     * uses, so each summary and its dialog start from the same values.
     */
    private void refreshRightText() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            boolean mediaPhoto;
            boolean mediaAudio;
            boolean mediaVideo;
            boolean mediaFile;

            boolean wifiPhoto;
            boolean wifiAudio;
            boolean wifiVideo;
            boolean wifiFile;

            @Override
            public void execute() {
                // Kept in the field because the dialog loads and saveSettings reuse this id.
                userId = String.valueOf(AccountManager.getInstance().getUid());

                mediaPhoto = UserPrefs.isMediaDataPhoto(userId, true);
                mediaAudio = UserPrefs.isMediaDataAudio(userId, false);
                mediaVideo = UserPrefs.isMediaDataVideo(userId, false);
                mediaFile = UserPrefs.isMediaDataFile(userId, false);

                wifiPhoto = UserPrefs.isWifiPhoto(userId, true);
                wifiAudio = UserPrefs.isWifiAudio(userId, false);
                wifiVideo = UserPrefs.isWifiVideo(userId, false);
                wifiFile = UserPrefs.isWifiFile(userId, false);
            }

            @Override
            public void callback(Exception e) {
                String mediaPhotoRightText = mediaPhoto ? getResources().getString(R.string.common_content_photo) : getResources().getString(R.string.common_content_null);
                String wifiPhotoRightText = wifiPhoto ? getResources().getString(R.string.common_content_photo) : getResources().getString(R.string.common_content_null);
                String mediaAudioRightText;
                String mediaVideoRightText;
                String mediaFileRightText;
                String wifiAudioRightText;
                String wifiVideoRightText;
                String wifiFileRightText;
                // Each item after photo gets a '、' prefix only when the item before it is enabled;
                // a disabled item adds the common_content_null string instead. Example: photo on,
                // audio off, video on and file on give photo text + null text + video text + '、' +
                // file text. Video has no separator because it follows a disabled audio, while
                // file gets one because it follows an enabled video.
                if (mediaPhoto) {
                    if (mediaAudio) {
                        mediaAudioRightText = "、" + getResources().getString(R.string.common_content_audio);
                    } else {
                        mediaAudioRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (mediaAudio) {
                        mediaAudioRightText = getResources().getString(R.string.common_content_audio);
                    } else {
                        mediaAudioRightText = getResources().getString(R.string.common_content_null);
                    }
                }

                if (mediaAudio) {
                    if (mediaVideo) {
                        mediaVideoRightText = "、" + getResources().getString(R.string.common_content_video);
                    } else {
                        mediaVideoRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (mediaVideo) {
                        mediaVideoRightText = getResources().getString(R.string.common_content_video);
                    } else {
                        mediaVideoRightText = getResources().getString(R.string.common_content_null);
                    }
                }


                if (mediaVideo) {
                    if (mediaFile) {
                        mediaFileRightText = "、" + getResources().getString(R.string.common_content_file);
                    } else {
                        mediaFileRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (mediaFile) {
                        mediaFileRightText = getResources().getString(R.string.common_content_file);
                    } else {
                        mediaFileRightText = getResources().getString(R.string.common_content_null);
                    }
                }


                // The Wi-Fi summary repeats the same chain with the wifi flags.
                if (wifiPhoto) {
                    if (wifiAudio) {
                        wifiAudioRightText = "、" + getResources().getString(R.string.common_content_audio);
                    } else {
                        wifiAudioRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (wifiAudio) {
                        wifiAudioRightText = getResources().getString(R.string.common_content_audio);
                    } else {
                        wifiAudioRightText = getResources().getString(R.string.common_content_null);
                    }
                }


                if (wifiAudio) {
                    if (wifiVideo) {
                        wifiVideoRightText = "、" + getResources().getString(R.string.common_content_video);
                    } else {
                        wifiVideoRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (wifiVideo) {
                        wifiVideoRightText = getResources().getString(R.string.common_content_video);
                    } else {
                        wifiVideoRightText = getResources().getString(R.string.common_content_null);
                    }
                }


                if (wifiVideo) {
                    if (wifiFile) {
                        wifiFileRightText = "、" + getResources().getString(R.string.common_content_file);
                    } else {
                        wifiFileRightText = getResources().getString(R.string.common_content_null);
                    }
                } else {
                    if (wifiFile) {
                        wifiFileRightText = getResources().getString(R.string.common_content_file);
                    } else {
                        wifiFileRightText = getResources().getString(R.string.common_content_null);
                    }
                }

                // Written straight into the rows, so setupPreferenceItems must have bound both
                // rows before this callback runs.
                mobileItem.setRightText(mediaPhotoRightText + mediaAudioRightText + mediaVideoRightText + mediaFileRightText);
                wifiItem.setRightText(wifiPhotoRightText + wifiAudioRightText + wifiVideoRightText + wifiFileRightText);
            }
        });
    }

    /**
     * keyStr picks the flag set ('mobile_date' or 'wifi'); any other key reads nothing and leaves
     * the shared fields as they were. The boxes are painted only in callback, after all four
     * values are in the fields.
     */
    private void setDialogChecked(AutoDownloadDialog dialog, String keyStr) {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                if (TextUtils.equals("mobile_date", keyStr)) {
                    photoEnabled = UserPrefs.isMediaDataPhoto(userId, true);
                    audioEnabled = UserPrefs.isMediaDataAudio(userId, false);
                    videoEnabled = UserPrefs.isMediaDataVideo(userId, false);
                    fileEnabled = UserPrefs.isMediaDataFile(userId, false);
                }
                if (TextUtils.equals("wifi", keyStr)) {
                    photoEnabled = UserPrefs.isWifiPhoto(userId, true);
                    audioEnabled = UserPrefs.isWifiAudio(userId, false);
                    videoEnabled = UserPrefs.isWifiVideo(userId, false);
                    fileEnabled = UserPrefs.isWifiFile(userId, false);
                }
            }

            @Override
            public void callback(Exception e) {
                setDialogChecked(dialog, "photo", photoEnabled);
                setDialogChecked(dialog, "audio", audioEnabled);
                setDialogChecked(dialog, "video", videoEnabled);
                setDialogChecked(dialog, "file", fileEnabled);
            }
        });
    }

    /**
     * Thin wrapper that passes the type string on to the dialog's switch.
     */
    private void setDialogChecked(AutoDownloadDialog dialog, String type, boolean isChecked) {
        dialog.setCheckState(type, isChecked);
    }

    /**
     * Flips the shared flag first, then repaints only the dialog matching keyStr. An unknown key
     * still flips the flag but redraws nothing, and a null key throws at equals.
     */
    private void onPhotoToggled(String keyStr) {
        // 照片状态取反
        photoEnabled = !photoEnabled;
        if (keyStr.equals("mobile_date")) {
            setDialogChecked(mobileDialog, "photo", photoEnabled);
        }
        if (keyStr.equals("wifi")) {
            setDialogChecked(wifiDialog, "photo", photoEnabled);
        }
    }

    private void onAudioToggled(String keyStr) {
        // 音频状态取反
        audioEnabled = !audioEnabled;
        if (keyStr.equals("mobile_date")) {
            setDialogChecked(mobileDialog, "audio", audioEnabled);
        }
        if (keyStr.equals("wifi")) {
            setDialogChecked(wifiDialog, "audio", audioEnabled);
        }
    }

    /**
     * Same pattern as the photo and audio handlers, applied to video.
     */
    private void onVideoToggled(String keyStr) {
        videoEnabled = !videoEnabled;
        if (keyStr.equals("mobile_date")) {
            setDialogChecked(mobileDialog, "video", videoEnabled);
        }
        if (keyStr.equals("wifi")) {
            setDialogChecked(wifiDialog, "video", videoEnabled);
        }
    }

    /**
     * Same pattern again, for the file row.
     */
    private void onFileToggled(String keyStr) {
        fileEnabled = !fileEnabled;
        if (keyStr.equals("mobile_date")) {
            setDialogChecked(mobileDialog, "file", fileEnabled);
        }
        if (keyStr.equals("wifi")) {
            setDialogChecked(wifiDialog, "file", fileEnabled);
        }
    }

    /**
     * Stores the four working flags under the preferences for keyStr and dismisses that dialog. It
     * then rereads everything through refreshRightText so the row summary shows what was stored.
     * With an unknown key nothing is written, but the refresh still runs.
     */
    private void saveSettings(String keyStr) {
        if (keyStr.equals("mobile_date")) {
            UserPrefs.setMediaDataPhoto(userId, photoEnabled);
            UserPrefs.setMediaDataAudio(userId, audioEnabled);
            UserPrefs.setMediaDataVideo(userId, videoEnabled);
            UserPrefs.setMediaDataFile(userId, fileEnabled);

            mobileDialog.dismiss();
        }
        if (keyStr.equals("wifi")) {
            UserPrefs.setWifiPhoto(userId, photoEnabled);
            UserPrefs.setWifiAudio(userId, audioEnabled);
            UserPrefs.setWifiVideo(userId, videoEnabled);
            UserPrefs.setWifiFile(userId, fileEnabled);

            wifiDialog.dismiss();
        }
        // 更新UI
        refreshRightText();
    }

    /**
     * Dismisses without writing. The edited working flags stay in the fields until the next dialog
     * opens and reloads them from UserPrefs.
     */
    private void onDialogCancelled(String keyStr) {
        if (keyStr.equals("mobile_date")) {
            mobileDialog.dismiss();
        }
        if (keyStr.equals("wifi")) {
            wifiDialog.dismiss();
        }
    }
}
