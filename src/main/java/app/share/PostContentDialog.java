/*
 * Shows a full-screen bottom sheet for picking photos, videos, music or files to post, then turns
 * the picked items into a chat message. Each picker button asks for storage permission and opens
 * ContentActivity for its media type with contentCallback, which receives the chosen entries in
 * onBatch. handleSelectedItems gathers them on a background task, folds their media types into
 * one, and on callback sends a single item as a plain message or wraps several in a folder
 * collection. The message then goes to the post editor when sendToChat is set, otherwise to the
 * group info page. chatId and tag feed the analytics reports, and a broadcast receiver closes the
 * dialog when the content flow finishes.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.content.ContentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PostContentDialog extends BaseDialogFragment2 {
    private View rootView;
    private String chatId;
    private String tag;
    private String extraContent;
    /**
     * Chooses where a built message goes: the post editor when true, the group info page when
     * false.
     */
    private boolean sendToChat = false;

    /**
     * Keeps the entrance animation to one run per instance even though onStart runs again each
     * time the dialog comes back to the foreground.
     */
    private boolean animated;
    /**
     * Registered on the host activity in onViewCreated and unregistered in onDestroy, so it lives
     * exactly as long as the fragment's view setup.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.meldalia.action.CONTENT_FINISH")) {
                dismiss();
            }
        }
    };

    /**
     * Handed to ContentActivity.start by every picker; only the batch event is handled.
     */
    private FileEventCenter.ChatListener contentCallback = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onBatch(List<MediaItem2> entries) {
            handleSelectedItems(entries);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme without a title lets the mask and the button sheet cover the screen
        // without a dialog frame.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window fills the screen and is anchored to the bottom, so the mask view behind the
        // buttons receives taps outside them.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.post_content_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Registered after the views exist; onDestroy unregisters it from the same activity.
        registerFinishReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // rootView is set by initViews during onViewCreated, which runs before onStart.
        playEntranceAnimation(rootView);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void playEntranceAnimation(View view) {
        // Without a view there is nothing to animate; the flag also stops a second run.
        if (animated || rootView == null) {
            return;
        }
        animated = true;
        View photoGroup = view.findViewById(R.id.photo_group);
        View videoGroup = view.findViewById(R.id.video_group);
        View musicGroup = view.findViewById(R.id.music_group);
        View fileGroup = view.findViewById(R.id.file_group);
        // Each group starts one common_80 dimension below its resting place and slides up to 0
        // over 200 ms; start delays of 0, 30, 60 and 90 ms stagger them, so the file group ends at
        // 90 + 200 = 290 ms.
        float dimension = view.getResources().getDimension(R.dimen.common_80);
        ObjectAnimator photoAnimator = ObjectAnimator.ofFloat(photoGroup, "translationY", dimension, 0);
        photoAnimator.setDuration(200);
        photoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Each group is made visible only when its own slide begins, so a delayed group
                // does not show before its turn.
                photoGroup.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator videoAnimator = ObjectAnimator.ofFloat(videoGroup, "translationY", dimension, 0);
        videoAnimator.setDuration(200);
        videoAnimator.setStartDelay(30);
        videoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                videoGroup.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator musicAnimator = ObjectAnimator.ofFloat(musicGroup, "translationY", dimension, 0);
        musicAnimator.setDuration(200);
        musicAnimator.setStartDelay(60);
        musicAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                musicGroup.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator fileAnimator = ObjectAnimator.ofFloat(fileGroup, "translationY", dimension, 0);
        fileAnimator.setDuration(200);
        fileAnimator.setStartDelay(90);
        fileAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fileGroup.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // with() starts all four together; the stagger comes only from each animator's own start
        // delay.
        animatorSet.play(photoAnimator).with(videoAnimator).with(musicAnimator).with(fileAnimator);
        animatorSet.start();
    }

    @Override
    protected int getWindowAnimStyle() {
        return R.style.post_dialog_animstyle;
    }

    /**
     * Reports the publish popup at once using whatever tag is set so far, so call setTag before
     * setChatId for the tag to be included.
     */
    public void setChatId(String chatId) {
        this.chatId = chatId;
        reportPublish();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public void setSendToChat(boolean sendToChat) {
        this.sendToChat = sendToChat;
    }

    public boolean isSendToChat() {
        return sendToChat;
    }

    protected void initViews(View rootView) {
        this.rootView = rootView;
        // Tapping the mask around the buttons closes the dialog, like the cancel button but
        // without the cancel report.
        rootView.findViewById(R.id.mask).setOnClickListener(this::onMaskClick);
        ((ImageView) rootView.findViewById(R.id.photo)).setOnClickListener(this::onPhotoClick);
        ((ImageView) rootView.findViewById(R.id.video)).setOnClickListener(this::onVideoClick);
        ((ImageView) rootView.findViewById(R.id.music)).setOnClickListener(this::onMusicClick);
        ((ImageView) rootView.findViewById(R.id.file)).setOnClickListener(this::onFileClick);
        ((ImageView) rootView.findViewById(R.id.cancel)).setOnClickListener(this::onCancelClick);
    }

    private void onMaskClick(View view) {
        dismiss();
    }

    private void onPhotoClick(View view) {
        // The picker opens only after storage permission is granted; a denial is only logged and
        // the dialog stays open.
        PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onGranted");
                pickPhoto();
            }

            @Override
            public void onDenied(String permission) {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void onVideoClick(View view) {
        PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onGranted");
                pickVideo();
            }

            @Override
            public void onDenied(String permission) {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void onMusicClick(View view) {
        PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onGranted");
                pickMusic();
            }

            @Override
            public void onDenied(String permission) {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void onFileClick(View view) {
        PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onGranted");
                // Opens the general file picker and reports the file choice.
                notifyDismiss();
            }

            @Override
            public void onDenied(String permission) {
                Logger.d("PostDialogFragment", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void onCancelClick(View view) {
        dismiss();
        // Closes the dialog and then logs the cancel click when a chatId is set.
        reportCancel();
    }

    private void notifyDismiss() {
        // Every picker passes the same callback, so results from any media type end up in
        // handleSelectedItems.
        ContentActivity.start(getActivity(), MediaType.FILE, contentCallback);
        reportFilePublish();
    }

    private void pickMusic() {
        ContentActivity.start(getActivity(), MediaType.MUSIC, contentCallback);
        reportMusicPublish();
    }

    private void pickVideo() {
        ContentActivity.start(getActivity(), MediaType.VIDEO, contentCallback);
        reportVideoPublish();
    }

    private void pickPhoto() {
        ContentActivity.start(getActivity(), MediaType.PHOTO, contentCallback);
        reportPhotoPublish();
    }

    private void handleSelectedItems(List<? extends ContentEntry> entries) {
        // execute builds mediaItems and type, and callback then reads those two fields to build
        // and route the message.
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            List<MediaItem2> mediaItems;
            MediaType type;

            @Override
            public void execute() {
                mediaItems = new ArrayList<>();
                for (ContentEntry entry : entries) {
                    // Single media items are taken as they are; folder entries are expanded into
                    // their items below.
                    if (entry instanceof MediaItem2) {
                        MediaItem2 mediaItem = (MediaItem2) entry;
                        mediaItems.add(mediaItem);
                        MediaType contentType = FileInfoFactory.getContentType(mediaItem);
                        mergeType(contentType);
                    } else if (entry instanceof BaseItem) {
                        BaseItem baseItem = (BaseItem) entry;
                        // Unloaded folders are loaded here; a LoadException is swallowed and the
                        // loop goes on with whatever getItems then returns.
                        if (!baseItem.isLoaded()) {
                            try {
                                DataRepository.getInstance().getContentLoader().load(baseItem);
                            } catch (LoadException ignore) {
                            }
                        }
                        for (MediaItem2 mediaItem : baseItem.getItems()) {
                            MediaType contentType = FileInfoFactory.getContentType(mediaItem);
                            mergeType(contentType);
                            mediaItems.add(mediaItem);
                        }
                    }
                }
            }

            @Override
            public void callback(Exception e) {
                // Any type other than video, music or photo, including null when nothing was
                // merged, becomes FILE.
                if (type != MediaType.VIDEO && type != MediaType.MUSIC && type != MediaType.PHOTO) {
                    type = MediaType.FILE;
                }
                if (mediaItems.isEmpty()) {
                    // Nothing usable was picked, so only a toast is shown.
                    ToastUtils.show(R.string.post_empty_files, Toast.LENGTH_SHORT);
                } else if (mediaItems.size() == 1) {
                    // A single item is sent as a plain message rather than wrapped in a
                    // collection.
                    ChatMessage msg = MessageSender.createMessage(
                            AccountManager.getInstance().getUid(), 1L,
                            mediaItems.get(0), 3);
                    // The flag lets buildShareMessage reuse this message instead of copying it.
                    FolderFlagUtils.setNewCreated(msg, true);
                    if (isSendToChat()) {
                        openShareActivity(msg);
                    } else {
                        PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), msg);
                    }
                } else {
                    // Two or more items become one folder collection with the first item as its
                    // cover and a caption matching the merged type.
                    sendWithContent(FileInfoFactory.buildCollection(mediaItems,
                            !mediaItems.isEmpty() ? mediaItems.get(0) : null, getCollectionText(), type));
                }
            }

            // The first type found is kept and any different later type turns the batch into FILE:
            // PHOTO then PHOTO stays PHOTO, PHOTO then VIDEO gives FILE, and FILE then stays FILE.
            private void mergeType(MediaType contentType) {
                if (type == null) {
                    type = contentType;
                } else if (type != contentType) {
                    type = MediaType.FILE;
                }
            }

            private String getCollectionText() {
                // FILE and any other type fall back to the generic collection caption.
                String collectionText = getString(R.string.file_collection_text);
                if (type == MediaType.VIDEO) {
                    collectionText = getString(R.string.file_collection_text_video);
                } else if (type == MediaType.MUSIC) {
                    collectionText = getString(R.string.file_collection_text_music);
                } else if (type == MediaType.PHOTO) {
                    collectionText = getString(R.string.file_collection_text_photo);
                }
                return collectionText;
            }
        });
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meldalia.action.CONTENT_FINISH");
        getActivity().registerReceiver(finishReceiver, intentFilter);
    }

    private void sendWithContent(FolderInfo folderInfo) {
        ChatMessage msg = new ChatMessage().initBasic(
                AccountManager.getInstance().getUid(),
                AccountManager.getInstance().getUid(),
                -1L, 3)
                .setFolderContent(folderInfo);
        // Marked as new so buildShareMessage reuses it rather than copying it.
        FolderFlagUtils.setNewCreated(msg, true);
        if (isSendToChat()) {
            openShareActivity(msg);
        } else {
            PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), msg);
        }
    }

    private void openShareActivity(ChatMessage msg) {
        Bundle bundle = new Bundle();
        // The message is passed serialized under session_msg; extra_content is added only when
        // non-empty, and the editor is started for result with request code 1000.
        bundle.putString("session_msg", AppContext.serialize(buildShareMessage(msg)));
        if (!TextUtils.isEmpty(extraContent)) {
            bundle.putString("extra_content", extraContent);
        }
        CommonActivity.startForResultWithArgs(getActivity(), new EditPostFragment(), bundle, 1000);
    }

    /**
     * 新创建的消息直接复用，否则先复制一份；返回的消息均以 -3 标识
     */
    private ChatMessage buildShareMessage(ChatMessage msg) {
        // Both branches stamp the message with the current user id and keep its send type and post
        // id.
        if (FolderFlagUtils.isNewCreated(msg)) {
            return msg.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                    -3L, -3L, 3,
                    msg.getSendType(), msg.getPostId());
        }
        ChatMessage newMsg = msg.copy();
        newMsg.updateTranStatus(newMsg.getTranStatus());
        return newMsg.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                -3L, -3L, 3,
                msg.getSendType(), msg.getPostId());
    }

    /**
     * Each report is skipped without a chatId and adds the tag param only when it is non-empty;
     * this one logs the popup being shown on the chat's /Publish path.
     */
    private void reportPublish() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        Tracker.showPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, params);
    }

    private void reportPhotoPublish() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        // Logs a click on the /Photo sub-path of the same /Publish popup.
        Tracker.clickPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, "/Photo", params);
    }

    private void reportVideoPublish() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        // Logs a click on the /Video sub-path of the /Publish popup.
        Tracker.clickPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, "/Video", params);
    }

    private void reportMusicPublish() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        // Logs a click on the /Music sub-path of the /Publish popup.
        Tracker.clickPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, "/Music", params);
    }

    private void reportFilePublish() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        // Logs a click on the /File sub-path of the /Publish popup.
        Tracker.clickPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, "/File", params);
    }

    private void reportCancel() {
        if (chatId == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        // Logs a click on the /Cancel sub-path of the /Publish popup.
        Tracker.clickPopup(PathBuilder.createFrom(chatId)
                .append("/Publish").build(), null, "/Cancel", params);
    }
}
