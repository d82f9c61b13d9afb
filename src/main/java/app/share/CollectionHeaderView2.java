/*
 * Header view for a shared media collection: it inflates a layout with a cover, a type name, a
 * file count, the sharing user and a row of action buttons, all greyed out when built. bind stores
 * the list, type and uuid and fills the header. The forward, open and WhatsApp click handlers
 * later read those stored fields. The WhatsApp path builds a chat message, posts it through
 * MessageManager and waits on a bus handler, which closes the wait dialog and on refresh opens the
 * WhatsApp share. The owner must call release to remove that handler from the bus.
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

import java.util.List;
import com.bumptech.glide.Glide;
import android.support.v4.app.FragmentManager;

/**
 * The wait dialog appears only if a FragmentManager is passed in; with null the WhatsApp flow
 * still runs but shows no dialog.
 */
public class CollectionHeaderView2 extends ConstraintLayout {

    //view
    private ImageView coverView;
    private TextView fileNameView;
    private TextView filesSizeView;
    private Group openGroup;
    private TextView openButton;

    private ImageView userIconView;
    private TextView userNameView;

    private View whatsappClickArea;
    private ImageView whatsappIcon;
    private TextView whatsappView;
    private View forwardClickArea;
    private ImageView forwardIcon;
    private TextView forwardView;
    private View likeClickArea;
    private ImageView likeIcon;
    private TextView likeView;
    private View downloadClickArea;
    private ImageView downloadIcon;
    private TextView downloadView;
    private View favoriteClickArea;
    private ImageView favoriteIcon;
    private TextView favoriteView;

    //data
    private FragmentManager fragmentManager;
    /**
     * Created on the first WhatsApp send and reused afterwards, so this view registers it with
     * MessageManager at most once.
     */
    private MessageHandler transferListener;
    /**
     * Stored by bind and read later by the click handlers and openFile, not taken from the click's
     * own arguments.
     */
    private List<MediaItem2> items;
    private MediaType type;

    /**
     * Holds the dialog last created; dismissWaitDialog sets it back to null, so a second dismiss
     * does nothing.
     */
    private LoadingDialog waitDialog;
    /**
     * Compared with the current account's uid to tag tracking events as sender or receiver.
     */
    private long uuid;

    /**
     * Inflates the layout into this view, looks up each child once, then greys out the actions so
     * they cannot be used before bind.
     */
    public CollectionHeaderView2(Context context, FragmentManager fragmentManager) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.transfer_collection_header, this);
        this.fragmentManager = fragmentManager;

        coverView = (ImageView) findViewById(R.id.cover);
        fileNameView = (TextView) findViewById(R.id.file_name);

        openGroup = (Group) findViewById(R.id.open_group);
        openButton = (TextView) findViewById(R.id.open_btn);


        userIconView = (ImageView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.user_name);

        whatsappClickArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon);
        whatsappView = (TextView) findViewById(R.id.whatsapp);

        forwardClickArea = findViewById(R.id.forward_click_area);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardView = (TextView) findViewById(R.id.forward);

        likeClickArea = findViewById(R.id.like_click_area);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeView = (TextView) findViewById(R.id.like);
        downloadClickArea = findViewById(R.id.download_click_area);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        downloadView = (TextView) findViewById(R.id.download);
        favoriteClickArea = findViewById(R.id.favorite_click_area);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        favoriteView = (TextView) findViewById(R.id.favorite);

        filesSizeView = (TextView) findViewById(R.id.files_size);

        disableActions();

    }

    /**
     * Disables the click areas and icons and sets labels to the 30% transparent black; the like
     * row disables only its icon and greys its label.
     */
    private void disableActions() {
        likeIcon.setEnabled(false);
        likeView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

        whatsappClickArea.setEnabled(false);
        whatsappIcon.setEnabled(false);
        whatsappView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

        forwardClickArea.setEnabled(false);
        forwardIcon.setEnabled(false);
        forwardView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

        downloadClickArea.setEnabled(false);
        downloadIcon.setEnabled(false);
        downloadView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

        favoriteClickArea.setEnabled(false);
        favoriteIcon.setEnabled(false);
        favoriteView.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

    }

    public void bind(List<MediaItem2> list, MediaType type, boolean isOffline, long uuid, String peerDeviceId, String portalType) {
        // A null or empty list or a null type leaves the header as built and the fields unset,
        // since later steps read items.get(0) and type.name().
        if (list == null || list.isEmpty() || type == null) {
            return;
        }
        items = list;
        this.type = type;
        this.uuid = uuid;

        processHeaderBind(list, type, isOffline, uuid, peerDeviceId, portalType);

    }



    private void processHeaderBind(List<MediaItem2> list, MediaType type, boolean isOffline, long uuid, String peerDeviceId, String portalType) {
        // Shows the open group and labels it from the type, then sets the name, count and download
        // row; a list of 3 items shows "3 " followed by the count string.
        openGroup.setVisibility(VISIBLE);
        updateOpenButton(type);

        //set file name
        fileNameView.setText(FileInfoFactory.getContentTypeName(AppContext.get(), this.type));

        //set file count
        filesSizeView.setText(list.size() + " " + getResources().getString(R.string.chat_trans_collection_countText));

        //update download text
        downloadView.setText(getResources().getString(isOffline ?  R.string.common_operate_upload: R.string.common_operate_download));
        // The download label gets its normal colour back; isOffline picks the upload wording and
        // icon instead of download.
        downloadView.setTextColor(getResources().getColor(R.color.color_333333));
        downloadIcon.setImageResource(isOffline ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);
        downloadIcon.setSelected(true);

        // The cover comes from the first item only; bind has already made sure the list is
        // non-empty.
        ImageLoader.load(Glide.with(getContext()), items.get(0), coverView);

        //load user info
        SessionViewBinder.bindSessionView(Glide.with(getContext()), uuid, peerDeviceId, userNameView, userIconView);

        // isAnonymous is true only when portalType equals the literal "portal_type", and a null
        // portalType counts as false. When true, forward and WhatsApp stay disabled and greyed;
        // otherwise they are enabled with the normal colour.
        boolean isAnonymous = TextUtils.equals(portalType, "portal_type");
        forwardClickArea.setEnabled(!isAnonymous);
        forwardIcon.setEnabled(!isAnonymous);
        forwardView.setTextColor(getResources().getColor(isAnonymous ? R.color.common_black_transparent_30 : R.color.color_333333));
        // Listeners are replaced on every bind. They capture this call's portalType and uuid,
        // while items and type are read from the fields at click time.
        forwardClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //trigger to transfer
                TransferLauncher.startTransfer(getContext(), items, CollectionHeaderView2.this.type);
                // Logged after the transfer is started; the role is "sender" when the bound uuid
                // is the current account, else "receiver".
                if (items != null && !items.isEmpty()) {

                    ShareTracker.logEventDeferred("/F2FCollection", "/Forward", "/0", portalType, CollectionHeaderView2.this.type.name().toLowerCase(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }

            }
        });
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(portalType);
            }
        });

        whatsappClickArea.setEnabled(!isAnonymous);
        whatsappIcon.setEnabled(!isAnonymous);
        whatsappView.setTextColor(getResources().getColor(isAnonymous ? R.color.common_black_transparent_30 : R.color.color_333333));
        // The lambda captures this bind's portalType and uuid.
        whatsappClickArea.setOnClickListener(view1 -> onWhatsappClick(portalType, uuid, view1));
    }

    /**
     * Shows the wait dialog, builds the share message in the task's execute step and posts it in
     * callback. The dialog is dismissed by the transfer listener's cancel, delete or refresh
     * handling, or here when no message was built.
     */
    private void onWhatsappClick(String portalType, long uuid, View view1) {
        //start whatsapp to share
        showWaitDialog();
        // message is set in execute and read in callback. callback ignores e and decides only on
        // whether message was set: null closes the dialog, otherwise the message is posted.
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            ChatMessage message;
            @Override
            public void execute() {
                //build message
                message = TransferLauncher.buildListTask(getContext(), items, type);
            }

            @Override
            public void callback(Exception e) {
                //send to post
                if (message != null) {
                    sendTransfer(message);
                } else {
                    dismissWaitDialog();
                }
            }
        });
        // Logged once exec returns, whether or not a message is built later.
        if (items != null && !items.isEmpty()) {

            ShareTracker.logEventDeferred("/F2FCollection", "/Whatsapp", "/0", portalType, type.name().toLowerCase(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
        }
    }

    /**
     * Unregisters the bus handler added by sendTransfer. Owning fragments call this from
     * onDestroyView() so the handler does not outlive the view.
     */
    public void release() {
        MessageManager.removeMessageHandler(transferListener);
    }

    /**
     * Registers the bus handler on first use, then wraps the message in a Post from the current
     * account and hands it to MessageManager. The handler's cancel, delete and refresh callbacks
     * end the wait.
     */
    private void sendTransfer(ChatMessage message) {
        if (transferListener == null) {
            transferListener = new MessageHandler() {
                @Override
                public boolean accept(Message2 message) {
                    // Only Post messages are accepted, so the other callbacks receive posts only.
                    return message instanceof Post;
                }

                @Override
                public void handlePost(Message2 message) {
                }

                // Cancel and delete only close the wait dialog.
                @Override
                public void handleCancel(Message2 message) {
                    TaskRunner.post(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            dismissWaitDialog();
                        }
                    });
                }

                @Override
                public void handleRefresh(Message2 message) {
                    // Refresh queues the dialog dismissal first. If the message is a Post carrying
                    // a ChatMessage, it then queues the WhatsApp share of that inner message; a
                    // non-Post or an empty Post only closes the dialog.
                    TaskRunner.exec(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            //hide the wait dialog
                            dismissWaitDialog();
                        }
                    });
                    if (!(message instanceof Post)) {
                        return;
                    }
                    //show whatsapp app
                    ChatMessage post = ((Post) message).getMessage();
                    if (post == null) {
                        return;
                    }
                    TaskRunner.exec(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            WhatsAppShare.shareItem(getContext(), post, false);
                        }
                    });
                }

                @Override
                public void handleDelete(Message2 message) {
                    TaskRunner.post(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            //hide the wait dialog
                            dismissWaitDialog();
                        }
                    });
                }
            };
            MessageManager.addMessageHandler(transferListener);
        }
        Post post = new Post();
        // The post is attributed to the current account.
        post.user = AccountManager.getInstance().getAccount();
        post.setMessage(message);
        post.postVisibility = (4);
        MessageManager.getInstance().postMessage(post);
    }

    private void showWaitDialog() {
        // The wait text goes into the dialog's arguments under "message". The field is set even
        // when there is no FragmentManager, so later dismiss calls still reach it.
        waitDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getContext().getString(R.string.login_please_wait_tips));
        waitDialog.setArguments(args);
        if (fragmentManager != null) {
            waitDialog.show(fragmentManager, "sendCode");
        }
    }

    private void dismissWaitDialog() {
        // The null check and reset let several callers, the bus callbacks and the no-message path,
        // call this in turn with only the first one acting.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Photos open the collection detail at index 0 with the whole list; any other type opens only
     * the first item's file path.
     */
    private void openFile(String portalType) {

        if (items == null || items.isEmpty()) {
            return;
        }
        if (type == MediaType.PHOTO) {
            OfflineDetailOpener.launchCollectionDetail(getContext(), items, 0, portalType);
        } else {
            FileOpenUtils.openFile(getContext(), items.get(0).getFilePath());
        }
        if (items != null && !items.isEmpty()) {

            ShareTracker.logEventDeferred("/F2FCollection", "/Open", "/0", portalType, type.name().toLowerCase(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
        }

    }

    /**
     * FILE, APP and MUSIC get open, install and play labels; other types, such as PHOTO, keep the
     * text from the layout.
     */
    private void updateOpenButton(MediaType type) {
        switch (type) {
            case FILE:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_open_caps));
                break;
            case APP:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_install_caps));
                break;
            case MUSIC:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_play_caps));
                break;
        }
    }
}
