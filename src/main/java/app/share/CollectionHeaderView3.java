/*
 * A ConstraintLayout header for the collection page that shows the cover, name, item count and
 * sender, with a row of actions: WhatsApp share, forward, like, download or upload, favorite and
 * open. The constructor inflates the layout, caches the child views and wires every click listener
 * once. The listeners read fields only when clicked, so nothing needs re-wiring later. setInfo
 * supplies the message, folder, sender record and queued flag, then refresh binds the user and
 * content and sets which actions are enabled. The action handlers guard against a missing message
 * and send click events with type and identity parameters. The download handler asks for storage
 * permission and branches on the folder's transfer state. The fragment calls updateOpenState after
 * a transfer finishes, to show the open button.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import com.bumptech.glide.Priority;

public class CollectionHeaderView3 extends ConstraintLayout {
    /**
     * The owning fragment supplies the image loader scope, the host activity and the child
     * fragment manager for dialogs.
     */
    private BaseFragment fragment;

    private ChatMessage collection;
    /**
     * Starts from the constructor argument, flips on each accepted favorite click, and goes back
     * to false if the favorite request fails.
     */
    private boolean favorite;
    /**
     * Copied from the message's queued state in setInfo; it chooses the upload or download
     * wording, icon and action.
     */
    private boolean upload;

    private ImageView cover;
    private TextView fileName;
    private Group openGroup;
    private TextView openButton;

    private ImageView userIcon;
    private TextView userName;
    private FollowButton followButton;

    private View whatsappArea;
    private ImageView whatsappIcon;
    private TextView whatsappText;

    private View forwardArea;
    private ImageView forwardIcon;
    private TextView forwardText;

    private View likeArea;
    private ImageView likeIcon;
    private TextView likeText;

    private View downloadArea;
    private ImageView downloadIcon;
    private TextView downloadText;

    private View favoriteArea;
    private ImageView favoriteIcon;
    private TextView favoriteText;

    private TextView sizeText;

    private LottieAnimationView favoriteAnimation;

    private UserProfile user;
    private FolderInfo file;
    private LoadingDialog loadingDialog;

    public CollectionHeaderView3(Activity activity, BaseFragment fragment, boolean favorite) {
        super(activity);
        this.fragment = fragment;
        this.favorite = favorite;

        // Inflating with this view as the root attaches the layout's children here, which the
        // findViewById calls below rely on.
        LayoutInflater.from(activity).inflate(R.layout.transfer_collection_header, this);
        cover = (ImageView) findViewById(R.id.cover);

        fileName = (TextView) findViewById(R.id.file_name);
        openGroup = (Group) findViewById(R.id.open_group);
        openButton = (TextView) findViewById(R.id.open_btn);

        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        followButton = (FollowButton) findViewById(R.id.follow_btn);
        // The follow button gets its activity and options now; its user arrives later in bindUser.
        setupFollowButton(activity);

        whatsappArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon);
        whatsappText = (TextView) findViewById(R.id.whatsapp);

        forwardArea = findViewById(R.id.forward_click_area);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardText = (TextView) findViewById(R.id.forward);

        likeArea = findViewById(R.id.like_click_area);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeText = (TextView) findViewById(R.id.like);

        downloadArea = findViewById(R.id.download_click_area);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        downloadText = (TextView) findViewById(R.id.download);

        favoriteArea = findViewById(R.id.favorite_click_area);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        favoriteText = (TextView) findViewById(R.id.favorite);

        sizeText = (TextView) findViewById(R.id.files_size);
        favoriteAnimation = (LottieAnimationView) findViewById(R.id.favorite_animation);
        // Lottie loads the animation from the named asset file; it stays hidden until
        // playAnimation starts it.
        favoriteAnimation.setAnimation("favorite.json");

        setupListeners();
    }

    public void setInfo(ChatMessage info) {
        // A null message is ignored, keeping whatever was bound before.
        if (info == null) return;
        this.collection = info;

        file = info.getFolderInfo();
        // The sender comes from the contact cache and may be null, in which case bindUser skips
        // the user row.
        user = ChatContactCache.getInstance().getRecord(collection.getSenderId());
        upload = info.isQueued();

        refresh();
    }

    private void refresh() {
        if (collection == null) return;

        bindUser();
        bindContent();
    }

    private void bindUser() {
        if (user == null) return;
        ImageLoadHelper.loadUser(
                ImageLoader2.with(fragment),
                user,
                userIcon
        );
        userName.setText(DisplayNameHelper.getDisplayName(user));
        followButton.setUser(user);
    }

    private void bindContent() {
        bindCover();
        bindInfo();
        bindActions();
    }

    private void bindCover() {
        // Music folders use their own placeholder image; every other type uses the default photo
        // placeholder.
        int mImageResId = (file.getType() == MediaType.MUSIC)
                ? R.drawable.icon_music_header
                : R.drawable.common_photo_default_icon;
        ImageLoadHelper.loadUrl(
                ImageLoader2.with(fragment),
                file.getThumbUrl(),
                cover,
                mImageResId,
                Priority.NORMAL,
                null
        );
    }

    private void bindInfo() {
        // The label is the folder's loaded count followed by the count string, for example "12 "
        // plus the string.
        long size = file.getLoadedCount();
        sizeText.setText(size + " " + getResources().getString(R.string.chat_trans_collection_countText));

        downloadText.setText(getResources().getString(upload ? R.string.common_operate_upload : R.string.common_operate_download));
        downloadIcon.setImageResource(upload ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);

        // An empty name hides the name row instead of showing a blank line.
        if (!TextUtils.isEmpty(file.getName())) {
            fileName.setVisibility(View.VISIBLE);
            fileName.setText(file.getName());
        } else {
            fileName.setVisibility(View.GONE);
        }
    }

    private void bindActions() {
        if (collection == null) return;

        // The like action is always shown disabled and greyed.
        likeIcon.setEnabled(false);
        likeText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

        // Until the message reaches SUCCEED, the WhatsApp, forward, download and favorite actions
        // are disabled and greyed.
        if (collection.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
            whatsappArea.setEnabled(false);
            whatsappIcon.setEnabled(false);
            whatsappText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

            forwardArea.setEnabled(false);
            forwardIcon.setEnabled(false);
            forwardText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

            downloadArea.setEnabled(false);
            downloadIcon.setEnabled(false);
            downloadText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

            favoriteArea.setEnabled(false);
            favoriteIcon.setEnabled(false);
            favoriteText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
        } else if (collection.getTranStatus().isStoppedManually() && collection.getFolderInfo().getType() != MediaType.PHOTO) {
            downloadArea.setEnabled(false);
            downloadIcon.setSelected(true);
            openGroup.setVisibility(View.VISIBLE);
            updateOpenButtonText();
        }
    }

    private void setupFollowButton(Activity activity) {
        followButton.setActivity(activity);
        followButton.setDismissAfterFollowed(true);
        followButton.setPortal("file_detail");
    }

    private void setupListeners() {
        // The animation view is visible only while an animation is running.
        favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteAnimation.setVisibility(GONE);
            }
        });

        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionHeaderView3.this.onOpenClick();
            }
        });

        whatsappArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionHeaderView3.this.onWhatsappClick();
            }
        });

        forwardArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionHeaderView3.this.onForwardClick();
            }
        });

        favoriteArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps caught by ViewUtils.isFastClick are ignored.
                if (ViewUtils.isFastClick(favoriteArea)) return;
                onFavoriteClick();

            }
        });

        downloadArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
    }

    private void onOpenClick() {
        // Open needs at least one item and a manually stopped transfer. Photos open a router page
        // at index 0, and other types open the first entry's file path.
        if (file == null || file.getItems().isEmpty()) return;
        if (!collection.getTranStatus().isStoppedManually()) return;
        if (collection.getFolderInfo().getType() == MediaType.PHOTO) {
            PageRouterHolder.getRouter().openGroupSettingsPageWithCode(getContext(), collection, 0);
        } else {
            FileEntry entry = file.getItems().get(0);
            FileOpenUtils.openFile(fragment.getActivity(), entry.getPath());
        }
    }

    private void onWhatsappClick() {
        if (collection == null) return;

        Tracker.clickVe(EventBuilder.of("/Collection").append("/Whatsapp").append("/0").build());

        // When WhatsApp is not installed, only a three-second toast is shown.
        if (!WhatsAppShare.isWhatsAppInstalled(getContext())) {
            ToastUtils.show(getContext(), getResources().getString(R.string.content_install_whatsapp), 3000);
        } else {
            // The loading dialog stays up until the share call reports back; both the result path
            // and the error path hide it on the UI thread.
            showLoading();
            ShareDispatcher shareDispatcher = new ShareDispatcher();
            shareDispatcher.shareContent(collection, AccountManager.getInstance().getAccount(), "chat", new Callback<String>() {
                @Override
                public void onResult(String s) {
                    TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                        @Override
                        public void callback(Exception e) {
                            hideLoading();
                            WhatsAppShare.shareItem(getContext(), collection, true);
                        }
                    });
                }

                @Override
                public void onError(int num, int total) {
                    TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                        @Override
                        public void callback(Exception e) {
                            hideLoading();
                            ToastUtils.showText("Create short url failed", 3000);
                        }
                    });
                }
            });
        }
    }

    /**
     * Called by the fragment's transfer listener when a FINISHED event arrives for this message.
     */
    public void updateOpenState() {
        if (collection == null) return;

        if (collection.getTranStatus().isStoppedManually() && collection.getFolderInfo().getType() != MediaType.PHOTO) {
            downloadArea.setEnabled(false);
            downloadIcon.setSelected(true);
            openGroup.setVisibility(View.VISIBLE);
            updateOpenButtonText();
        }
    }

    private void updateOpenButtonText() {
        // APP, FILE and MUSIC set the install, open or play label; any other type keeps the
        // current text.
        switch (collection.getFolderInfo().getType()) {
            case APP:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_install_caps));
                break;
            case FILE:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_open_caps));
                break;
            case MUSIC:
                openButton.setText(getContext().getResources().getString(R.string.common_operate_play_caps));
                break;
            default:
                break;
        }
    }


    public void onFavoriteClick() {
        if (collection == null || file == null) return;
        // The click is tracked before the login check, so it is counted even when the guard stops
        // it.
        Tracker.clickVe(EventBuilder.of("/Collection").append("/Favorite").append("/0").build(), null, getParams());
        // When LoginChecker.guardActivity returns true, the click ends here.
        if (LoginChecker.guardActivity(fragment.getActivity())) {
            return;
        }

        // A negative collection id makes the click do nothing: the flag and icon stay as they are.
        if (collection.getFolderInfo().getCollectionId() < 0L) {
            return;
        }

        // The icon changes immediately. Only switching to favorite sends a request; switching off
        // changes just the local flag and icon.
        favorite = !favorite;
        favoriteIcon.setSelected(favorite);
        if (favorite) {
            favorite(collection);
            favoriteAnimation.playAnimation();
        }

    }

    private void favorite(final ChatMessage message) {
        if (message == null) return;

        // The request is built inside a runnable run by TaskRunner, and both callbacks post their
        // UI changes back through runOnUiThread.
        TaskRunner.executeRunnable(new Runnable() {
            @Override
            public void run() {
                FileRecordManager.getInstance().discard(message);
                List<ChatMessage> messages = new LinkedList<>();
                messages.add(message);
                // The message is sent as a one-element list with 0L and 0 as the remaining
                // arguments.
                ApiFacade.addFavorites(messages, 0L, 0, new Callback() {
                    @Override
                    public void onResult(Object result) {
                        TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                            @Override
                            public void callback(Exception e) {
                                favorite = true;
                                ToastUtils.showResource(R.string.chat_menu_favorite_success, 3000);
                            }
                        });
                    }
                    @Override
                    public void onError(int id, int subId) {
                        TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                            @Override
                            public void callback(Exception e) {
                                // A failed request reverts the optimistic toggle, so the flag and
                                // icon go back to unfavorited.
                                favorite = false;
                                favoriteIcon.setSelected(false);
                                ToastUtils.showResource(R.string.chat_menu_favorite_fail, 3000);
                            }
                        });
                    }
                });
            }
        });

    }

    private void onForwardClick() {
        if (collection == null) return;

        // Type-one accounts get a share-link dialog shown through the fragment's child fragment
        // manager; other accounts go to a router page.
        if (AccountManager.getInstance().isTypeOneAccount()) {
            ShareLinkDialog dialog = new ShareLinkDialog(collection, fragment, fragment.getChildFragmentManager(), null, 204, false);
            dialog.setPortal("Collection");
            dialog.show();
        } else {
            PageRouterHolder.getRouter().openGroupInfoPage(fragment.getActivity(), collection);
        }
        Tracker.clickVe(EventBuilder.of("/Collection").append("/Forward").append("/0").build(), null, getParams());
    }

    private void onDownloadClick() {
        // Taps within 3000 ms of the last accepted one are dropped, before the message is even
        // checked.
        if (ViewUtils.isFastClickWithin(downloadArea, 3000L)) return;
        if (collection == null) return;

        // Nothing happens when permission is denied; all the work is done in onGranted.
        PermissionManager.getInstance().request(fragment.getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // PROCESSING only shows a toast. PAUSE and FAILED restart the task in the current
                // direction, IDLE starts a download, and other states do nothing.
                switch (TransStateHelper.resolveFolderState(collection)) {
                    case PROCESSING:
                        showTransferringToast();
                        break;
                    case PAUSE:
                    case FAILED:
                        resumeOrStart();
                        break;
                    case IDLE:
                        downloadFile();
                        break;
                    default:
                        break;
                }

                // Tracking runs after the switch for every granted case, including those that
                // started nothing; post_id is added only when positive.
                LinkedHashMap<String, String> params = getParams();
                params.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
                if (collection.getPostId() > 0L) {
                    params.put("post_id", String.valueOf(collection.getPostId()));
                }
                Tracker.clickVe(
                        EventBuilder.of("/Collection")
                                .append(upload ? "/Sendall" : "/Downloadall")
                                .append("/0").build(),
                        null,
                        params
                );
            }

            @Override
            public void onDenied(String type) {

            }
        });
    }

    private void showTransferringToast() {
        ToastUtils.showResource(upload ? R.string.transfer_detail_uploading : R.string.transfer_detail_downloading, 3000);
    }

    private void resumeOrStart() {
        if (upload) {
            uploadFile();
        } else {
            downloadFile();
        }
    }

    private void uploadFile() {
        TaskStarter.processIncoming(collection);
    }

    private void downloadFile() {
        // Starts the download task with -1 and null as its last arguments, then shows the start
        // tip for the current direction.
        DownloadHelper.startDownloadTask(fragment.getActivity(), collection, -1, null);
        DownloadToast.showTransferStartTip(getContext(), upload);
    }

    private void showLoading() {
        // A new dialog is created on each call; hideLoading dismisses it and clears the field, so
        // a second hide does nothing.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getResources().getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(fragment.getChildFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", getStasType());
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    private String getStasType() {
        // Uses the same mapping as the fragment's statistics: PHOTO, VIDEO and MUSIC by name,
        // everything else "file".
        if (file.getType() == MediaType.PHOTO) {
            return "photo";
        } else if (file.getType() == MediaType.VIDEO) {
            return "video";
        } else if (file.getType() == MediaType.MUSIC) {
            return "music";
        } else {
            return "file";
        }
    }

}
