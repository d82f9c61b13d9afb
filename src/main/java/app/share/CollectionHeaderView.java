/*
 * Builds the header shown above a shared collection's item list: cover image, type name, item
 * count, sender avatar and a row of action buttons. The constructor inflates the layout, looks up
 * the child views and greys out every action. bind then fills the views from a MessageGroup and
 * re-enables forward and WhatsApp when the collection allows it. The WhatsApp action prepares a
 * message in the background, posts it through MessageManager and relies on a registered
 * MessageHandler to share it and close the loading dialog. The owner must call unregisterListener
 * when it is torn down, and the FragmentManager passed in hosts that dialog.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentManager;

/**
 * The view is created in code with a FragmentManager rather than inflated from XML, because the
 * loading dialog needs a manager to show itself.
 */
public class CollectionHeaderView extends ConstraintLayout {

    /**
     * Used only by showLoading to attach the loading dialog.
     */
    private FragmentManager fragmentManager;
    /**
     * Set by bind only for a non-empty group, and read later by the click handlers and
     * sendToWhatsapp, so those always see the last successful bind.
     */
    private MessageGroup collection;

    private ImageView coverView;
    private TextView fileNameView;
    private Group openGroup;
    private TextView openButton;
    private TextView filesSizeView;
    private ImageView userIconView;
    private TextView userNameView;
    private View whatsappArea;
    private ImageView whatsappIcon;
    private TextView whatsappView;
    private View forwardArea;
    private ImageView forwardIcon;
    private TextView forwardView;
    private View likeArea;
    private ImageView likeIcon;
    private TextView likeView;
    private View downloadArea;
    private TextView downloadView;
    private ImageView downloadIcon;
    private View favoriteArea;
    private ImageView favoriteIcon;
    private TextView favoriteView;
    /**
     * Non-null while a dialog from showLoading is on screen; hideLoading dismisses it and clears
     * the field.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on the first WhatsApp share and registered once; later shares reuse the same handler
     * until unregisterListener removes it.
     */
    private MessageHandler transferListener;

    public CollectionHeaderView(Context context, FragmentManager fragmentManager) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.transfer_collection_header, this);
        this.fragmentManager = fragmentManager;

        coverView = findViewById(R.id.cover);
        fileNameView = findViewById(R.id.file_name);
        openGroup = findViewById(R.id.open_group);
        openButton = findViewById(R.id.open_btn);
        userIconView = findViewById(R.id.user_icon);
        userNameView = findViewById(R.id.user_name);
        whatsappArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = findViewById(R.id.whatsapp_icon);
        whatsappView = findViewById(R.id.whatsapp);
        forwardArea = findViewById(R.id.forward_click_area);
        forwardIcon = findViewById(R.id.forward_icon);
        forwardView = findViewById(R.id.forward);
        likeArea = findViewById(R.id.like_click_area);
        likeIcon = findViewById(R.id.like_icon);
        likeView = findViewById(R.id.like);
        downloadArea = findViewById(R.id.download_click_area);
        downloadIcon = findViewById(R.id.download_icon);
        downloadView = findViewById(R.id.download);
        favoriteArea = findViewById(R.id.favorite_click_area);
        favoriteIcon = findViewById(R.id.favorite_icon);
        favoriteView = findViewById(R.id.favorite);
        filesSizeView = findViewById(R.id.files_size);

        // Everything starts disabled, so a header whose bind returns early for a null or empty
        // group offers no usable action.
        disableActions();
    }

    /**
     * For like only the icon is disabled, not its click area; the other four controls have their
     * area, icon and label greyed with the 30% transparent black.
     */
    private void disableActions() {
        likeIcon.setEnabled(false);
        likeView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
        whatsappArea.setEnabled(false);
        whatsappIcon.setEnabled(false);
        whatsappView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
        forwardArea.setEnabled(false);
        forwardIcon.setEnabled(false);
        forwardView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
        downloadArea.setEnabled(false);
        downloadIcon.setEnabled(false);
        downloadView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
        favoriteArea.setEnabled(false);
        favoriteIcon.setEnabled(false);
        favoriteView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
    }

    /**
     * bind indexes messages.get(0) below, so the early return for null or empty groups is what
     * keeps those lookups in range; an early return also leaves collection and the previous
     * listeners unchanged.
     */
    public void bind(MessageGroup collection, String portal) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        this.collection = collection;
        // The Open/Install/Play button is shown only when the whole group reports FINISHED.
        openGroup.setVisibility(collection.getState() == TransferTask.TaskState.FINISHED ? VISIBLE : GONE);
        updateActionText();
        fileNameView.setText(FileInfoFactory.getContentTypeName(AppContext.get(), collection.category));
        filesSizeView.setText(collection.messages.size() + " " + getResources().getString(R.string.chat_trans_collection_countText));
        // The first message's direction decides the label and icon for the whole group: SEND shows
        // upload, anything else shows download.
        boolean isSend = collection.messages.get(0).getDirection() == DownloadItem.Direction.SEND;
        downloadView.setText(getResources().getString(isSend ? R.string.common_operate_upload : R.string.common_operate_download));
        downloadIcon.setImageResource(isSend ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);
        // For a finished group the download icon is selected and its label darkened, while
        // downloadArea keeps the disabled state set in the constructor.
        if (collection.getState() == TransferTask.TaskState.FINISHED) {
            downloadIcon.setSelected(true);
            downloadView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        // The cover is taken from the first message of the group.
        ImageLoader.load(ImageLoader2.with(getContext()), collection.messages.get(0), coverView, false);
        SessionViewBinder.bindTaskAvatar(ImageLoader2.with(getContext()), collection, userNameView, userIconView);

        // Forwarding is only offered for finished collections outside the transfer portal
        boolean isTransPortal = TextUtils.equals(portal, "trans");
        // For example, a FINISHED group with portal "trans" gives false, and a FINISHED group with
        // a null portal gives true, because TextUtils.equals(null, "trans") is false.
        boolean enableForward = collection.getState() == TransferTask.TaskState.FINISHED && !isTransPortal;
        forwardArea.setEnabled(enableForward);
        forwardIcon.setEnabled(enableForward);
        forwardView.setTextColor(getResources().getColor(enableForward ? R.color.color_333333 : R.color.common_black_transparent_30));
        // A disabled area does not deliver clicks on Android, so this listener only runs when
        // enableForward was true at bind time.
        forwardArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferLauncher.startEntry(getContext(), (ChatEntry) collection);
                if (CollectionHeaderView.this.collection != null) {
                    // The role sent to tracking is "sender" when the group's getTimestamp() equals
                    // the current account uid, and "receiver" otherwise.
                    ShareTracker.logEventDeferred("/F2FCollection", "/Forward",
                            "/0", portal,
                            CollectionHeaderView.this.collection.category.name().toLowerCase(),
                            CollectionHeaderView.this.collection.getTimestamp() == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }
            }
        });

        whatsappArea.setEnabled(enableForward);
        whatsappIcon.setEnabled(enableForward);
        whatsappView.setTextColor(getResources().getColor(enableForward ? R.color.color_333333 : R.color.common_black_transparent_30));
        // WhatsApp follows the same enable rule as forward, so both are usable only for finished
        // groups outside the "trans" portal.
        whatsappArea.setOnClickListener(v -> sendToWhatsapp(portal, v));
        // The open button sits in openGroup, so it can only be tapped on finished groups.
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFiles(portal);
            }
        });
    }

    /**
     * The loading dialog stays up past this method. A null prepared message closes it at once;
     * otherwise it closes only when the handler sees a refresh, cancel or delete. The tracking
     * event is logged as soon as the task is scheduled, before preparation finishes.
     */
    private void sendToWhatsapp(String portal, View v) {
        showLoading();
        TaskRunner.run(new TaskRunner.TaskCallback() {
            ChatMessage message;

            @Override
            public void doInBackground() {
                // The prepared message is kept in a field of the callback so onPostExecute can
                // read what doInBackground produced; the error argument is not consulted, only
                // whether message is null.
                message = TransferLauncher.prepareGroupTask(getContext(), collection);
            }

            @Override
            public void onPostExecute(Exception error) {
                if (message != null) {
                    forwardFiles(message);
                } else {
                    hideLoading();
                }
            }
        });

        if (collection != null) {
            ShareTracker.logEventDeferred("/F2FCollection", "/Whatsapp", "/0",
                    portal, collection.category.name().toLowerCase(), collection.getTimestamp() == AccountManager.getInstance().getUid() ? "sender" : "receiver");
        }
    }

    /**
     * The owning fragment calls this from onDestroy so the shared handler stops receiving events
     * after the page is gone.
     */
    public void unregisterListener() {
        MessageManager.removeMessageHandler(transferListener);
    }

    /**
     * The handler is registered before the post is sent, so the refresh for this post cannot
     * arrive before anyone is listening.
     */
    private void forwardFiles(ChatMessage message) {
        if (transferListener == null) {
            transferListener = new MessageHandler() {
                @Override
                public boolean accept(Message2 event) {
                    // Only Post events reach the handle methods of this handler.
                    return event instanceof Post;
                }

                @Override
                public void handleCancel(Message2 event) {
                    // Cancel and delete only dismiss the dialog, and runOnUi keeps the dismissal
                    // on the UI thread whatever thread delivered the event.
                    TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onPostExecute(Exception error) {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void handleDelete(Message2 event) {
                    TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onPostExecute(Exception error) {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void handlePost(Message2 event) {
                }

                @Override
                public void handleRefresh(Message2 event) {
                    if (!(event instanceof Post)) {
                        return;
                    }

                    // The dialog is dismissed before the message is checked, so a refresh without
                    // a message still closes it.
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onPostExecute(Exception error) {
                            hideLoading();
                        }
                    });

                    ChatMessage message = ((Post) event).getMessage();
                    if (message == null) {
                        return;
                    }

                    // The message carried by the refreshed event is the one handed to WhatsApp,
                    // not the one prepared in sendToWhatsapp. The handler does not match the event
                    // to the post sent below and acts on any Post that accept lets through.
                    WhatsAppShare.shareItem(getContext(), message, false);
                }
            };
            MessageManager.addMessageHandler(transferListener);
        }

        Post post = new Post();
        post.user = AccountManager.getInstance().getAccount();
        post.setMessage(message);
        post.postVisibility = 4;
        // Posts as the current account with the prepared message attached.
        MessageManager.getInstance().postMessage(post);
    }

    private void showLoading() {
        // Each call creates a fresh dialog and replaces the field; the message text comes from the
        // arguments bundle under "message".
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getContext().getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(fragmentManager, "sendCode");
    }

    private void hideLoading() {
        // Clearing the field makes a second call a no-op, for example when both a cancel and a
        // refresh arrive for the same share.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Photos open in the collection viewer with only the finished, non-collection items, starting
     * at index 0. For example, 5 photos with 3 finished pass those 3. Every other category opens
     * just the first message's file.
     */
    private void openFiles(String portal) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        if (collection.category == MediaType.PHOTO) {
            List<MediaItem2> openItems = new ArrayList<>();
            for (TransferItem item : collection.messages) {
                if ((!item.isCollection() && item.getStatus() == TransferTask.TaskState.FINISHED)) {
                    openItems.add(item.getTask().getMediaItem());
                }
            }
            OfflineDetailOpener.launchCollectionDetail(getContext(), openItems, 0, portal);
        } else {
            FileOpenUtils.openFile(getContext(), collection.messages.get(0).getTask().getFilePath());
        }
        if (collection != null) {
            ShareTracker.logEventDeferred("/F2FCollection",
                    "/Open", "/0",
                    portal, collection.category.name().toLowerCase(), collection.getTimestamp() == AccountManager.getInstance().getUid() ? "sender" : "receiver");
        }
    }

    /**
     * Only APP, FILE and MUSIC set a label; any other category, such as PHOTO, keeps whatever text
     * the button already had from the layout or an earlier bind.
     */
    private void updateActionText() {
        switch (collection.category) {
            case APP:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_install_caps));
                break;
            case FILE:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_open_caps));
                break;
            case MUSIC:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_play_caps));
                break;
        }
    }

}
