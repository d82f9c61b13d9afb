/*
 * A bottom-anchored share sheet with two horizontal rows: app targets from
 * ShareItemFactory.getShareItems, and operation items chosen by source and ownership flags.
 * Picking an app item dismisses the sheet and resolves a link. A stored shareUrl is used directly.
 * A message that is new and has postId 0 is first posted through forwardToChat, whose
 * MessageManager handler receives the short link. Otherwise createShortUrl reads or requests one.
 * The link then goes through shareWithChannel, which appends the account rstId and routes by
 * itemKey; operation items copy the link or call ShareActionListener, and showing and clicks are
 * reported to Tracker.
 */
package app.share;

import app.share.TaskRunner.TaskCallback2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ShareLinkDialog extends BaseDialog {

    /**
     * Tapping the footer dismisses the sheet unless the listener's canDismiss returns true.
     */
    private View footView;
    private RecyclerView appRecycler;
    private RecyclerView operateRecycler;
    private TextView titleView;
    private ForwardAvatarAdapter appAdapter;
    private ForwardAvatarAdapter operateAdapter;

    private ChatMessage message;
    private Post content;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private LoadingDialog loadingDialog;
    /**
     * The handler forwardToChat registers while a posted share waits for its short link; it is
     * null when nothing is pending.
     */
    private MessageHandler shareListener;

    /**
     * Set by the copy link item so that, when the link must first come from forwardToChat, the
     * result is copied rather than shared; copyLink clears it.
     */
    private boolean copyLinkPending;
    /**
     * The link to share. When it is empty, a link is first obtained from the message, and
     * createShortUrl stores the link it receives here.
     */
    private String shareUrl;
    /**
     * Starts as a no-op listener and is replaced only by a non-null argument, so it is never null.
     */
    private ShareActionListener actionListener = new NoOpShareActionListener();
    /**
     * The values 200, 201, 202 and 204 select the operate items, the title, the shareText path and
     * the reported type; any other value leaves the operate row empty.
     */
    private int source = -1;


    private boolean forwardEnabled;


    /**
     * Items are collected here, and the adapters receive copies of these lists.
     */
    private List<ListItem2> appItems = new ArrayList<>();
    private List<ListItem2> operateItems = new ArrayList<>();
    private boolean isOwn;
    private boolean isPrivate;
    private boolean showFileOptions;
    /**
     * True when the post has a positive setTopTimestamp. It is passed to getPinItems, so the pin
     * row offers unpin to top instead of pin to top.
     */
    private boolean hasAttachment;

    /**
     * Main constructor that the others delegate to. It calls setupItems at its end, before a
     * delegating constructor assigns content, message and shareUrl. The rows therefore depend only
     * on source, isOwn, isPrivate, showFileOptions and hasAttachment.
     */
    public ShareLinkDialog(Post post, Fragment fragment, FragmentManager fragmentManager, NoOpShareActionListener shareActionListener, int source, boolean isOwn, boolean showFileOptions, boolean forwardEnabled) {
        super(fragment.getContext(), R.style.Base_DialogTheme);
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
        this.isOwn = isOwn;
        this.forwardEnabled = forwardEnabled;
        this.source = source;
        if (shareActionListener != null) {
            actionListener = shareActionListener;
        }
        // A BaseFragment's title becomes the portal value sent with reports; setPortal can replace
        // it later.
        if (fragment instanceof BaseFragment) {
            portal = ((BaseFragment) fragment).getTitle();
        }
        if (post != null) {
            // showFileOptions ends up true only when it was requested, the post has a user and the
            // viewer owns it; otherwise own posts get copy link and delete.
            if (post.user != null && showFileOptions) {
                this.showFileOptions = isOwn;
            }
            if (post.setTopTimestamp > 0) {
                hasAttachment = true;

            }
        }

        // The sheet slides in from the bottom, spans the full width and wraps its content height.
        getWindow().setWindowAnimations(R.style.PushFromBottomDialogAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(lp);
        setCancelable(true);
        setupItems();
    }

    /**
     * Profile sheet: ownership compares the profile uuid with the signed-in uid, and isPrivate
     * records whether the profile is on the user's blacklist, which getBlacklistItems uses to
     * offer removal instead of adding.
     */
    public ShareLinkDialog(UserProfile profile, Fragment fragment, FragmentManager fragmentManager, NoOpShareActionListener shareActionListener, int source) {
        super(fragment.getContext(), R.style.Base_DialogTheme);
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
        this.isOwn = profile.uuid == AccountManager.getInstance().getUid();
        isPrivate = profile.isOnMyBlacklist();

        this.source = source;
        if (shareActionListener != null) {
            actionListener = shareActionListener;
        }
        if (fragment instanceof BaseFragment) {
            portal = ((BaseFragment) fragment).getTitle();
        }


        getWindow().setWindowAnimations(R.style.PushFromBottomDialogAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(lp);
        setCancelable(true);

        // The profile link is built from https, the host string resource, /p/ and the profile
        // rstId.
        this.shareUrl = "https://" + getContext().getResources().getString(R.string.host) + "/p/" + profile.rstId;
        setupItems();
    }

    public ShareLinkDialog(Post post, Fragment fragment, FragmentManager fragmentManager, NoOpShareActionListener shareActionListener, int source, boolean showFileOptions, boolean forwardEnabled) {
        // Ownership comes from post.user, which must be non-null here; once this() returns, the
        // post, its message and its share link are stored.
        this(post, fragment, fragmentManager, shareActionListener, source, post.user.uuid == AccountManager.getInstance().getUid(), showFileOptions, forwardEnabled);
        this.content = post;
        this.message = post.getMessage();
        this.shareUrl = post.shareUrl;
    }

    public ShareLinkDialog(String shareUrl, Fragment fragment, FragmentManager fragmentManager, NoOpShareActionListener shareActionListener, int source) {
        // Link-only sheet: no post, not owned, no file options and no forwarding; the given link
        // is used as is.
        this(null, fragment, fragmentManager, shareActionListener, source, false, false, false);
        this.shareUrl = shareUrl;
    }

    public ShareLinkDialog(ChatMessage chatMessage, Fragment fragment, FragmentManager fragmentManager, NoOpShareActionListener shareActionListener, int source, boolean forwardEnabled) {
        // Chat message sheet. shareUrl takes the message's short link, and when that is empty,
        // choosing an item starts link creation.
        this(null, fragment, fragmentManager, shareActionListener, source, false, false, forwardEnabled);
        this.message = chatMessage;
        this.shareUrl = chatMessage.getShortUrl();
        this.isOwn = false;
    }

    @Override
    public void show() {
        // Failures from super.show are logged instead of thrown, and reportShown runs only when
        // showing succeeded.
        try {
            super.show();
            reportShown();
        } catch (Exception ignored) {
            Logger.error("UI.ShareLinkDialog", ignored);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes a handler that forwardToChat left registered if the sheet detaches before a
        // result arrives.
        super.onDetachedFromWindow();
        if (shareListener != null) {
            MessageManager.removeMessageHandler(shareListener);
        }
    }


    @Override
    public void onBackPressed() {
        // A listener returning true from canDismiss blocks back: the method returns before
        // super.onBackPressed. Otherwise the sheet is dismissed and the default back handling also
        // runs.
        if (actionListener == null || !actionListener.canDismiss()) {
            dismiss();
        } else {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initLayout() {
        // Both rows use horizontal linear layouts, and their click listeners turn the clicked
        // position into that adapter's item.
        contentView = View.inflate(getContext(), R.layout.discovery_forward_content_dialog_layout, null);
        appRecycler = contentView.findViewById(R.id.app_recycler_view);
        operateRecycler = contentView.findViewById(R.id.operate_recycler_view);
        titleView = contentView.findViewById(R.id.title);
        LinearLayoutManager appLayoutManager = new LinearLayoutManager(getContext());
        appLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager operateLayoutManager = new LinearLayoutManager(getContext());
        operateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appRecycler.setLayoutManager(appLayoutManager);
        operateRecycler.setLayoutManager(operateLayoutManager);
        appAdapter = new ForwardAvatarAdapter();
        appAdapter.setOnItemClickListener((adapter, view, position) -> onAppItemClick(adapter, view, position));
        operateAdapter = new ForwardAvatarAdapter();
        operateAdapter.setOnItemClickListener((adapter, view, position) -> onOperateItemClick(adapter, view, position));
        appRecycler.setAdapter(appAdapter);
        operateRecycler.setAdapter(operateAdapter);
        footView = contentView.findViewById(R.id.foot);
        footView.setOnClickListener((v) -> onFootClick(v));
    }

    private void onAppItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        ListItem2 listItem = appAdapter.getItem(position);
        onAppItemSelected(listItem);
    }

    private void onOperateItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        ListItem2 listItem = operateAdapter.getItem(position);
        onOperateItemSelected(listItem);
    }

    private void onFootClick(View v) {
        dismissIfAllowed();
    }

    /**
     * Fills the app row, then picks the operate row and title by source. With 202, the owner gets
     * pin items or copy and delete, depending on showFileOptions, and others get copy link, not
     * interest and report. With 200, the owner gets only copy link and others also get the
     * blacklist toggle and report.
     */
    private void setupItems() {
        appItems.addAll(ShareItemFactory.getShareItems(fragment.getActivity()));
        appAdapter.setData(new ArrayList<>(appItems));
        switch (source) {
            case 200:
                showShareTitle();
                if (isOwn) {
                    operateItems.addAll(ShareItemFactory.getCopyLinkItems(fragment.getActivity(), isPrivate));

                } else {
                    operateItems.addAll(ShareItemFactory.getBlacklistItems(fragment.getActivity(), isPrivate));

                }
                operateAdapter.setData(new ArrayList<>(operateItems));
                break;
            case 201:
                showInviteTitle();
                operateItems.addAll(ShareItemFactory.getCopyLinkOnlyItems(fragment.getActivity()));
                operateAdapter.setData(new ArrayList<>(operateItems));
                break;
            case 202:
                showShareTitle();
                if (isOwn) {
                    if (showFileOptions) {
                        operateItems.addAll(ShareItemFactory.getPinItems(fragment.getActivity(), hasAttachment));
                    } else {
                        operateItems.addAll(ShareItemFactory.getCopyDeleteItems(fragment.getActivity()));

                    }

                } else {
                    operateItems.addAll(ShareItemFactory.getCopyOnlyItems(fragment.getActivity()));
                }
                operateAdapter.setData(new ArrayList<>(operateItems));
                break;
            case 204:
                showShareTitle();
                operateItems.addAll(ShareItemFactory.getCopyLinkOnlyItems(fragment.getActivity()));
                operateAdapter.setData(new ArrayList<>(operateItems));
                break;
            // Unknown sources keep the layout's default title and leave the operate row empty.
            default:
                break;
        }


    }

    public void showShareTitle() {
        titleView.setText(getContext().getString(R.string.share_content_share_to));
    }

    public void showInviteTitle() {
        titleView.setText(getContext().getString(R.string.invite_title_invite_friends));
    }

    /**
     * Same rule as back: a canDismiss of true keeps the sheet open.
     */
    private void dismissIfAllowed() {
        if (actionListener == null || !actionListener.canDismiss()) {
            dismiss();
        }
    }

    private void onAppItemSelected(ListItem2 item) {
        dismiss();
        if (!TextUtils.isEmpty(shareUrl)) {
            shareWithChannel(shareUrl, item);
        } else {
            // A message that is new and still has postId 0 is posted first to obtain a link;
            // otherwise an existing or newly requested short link is used.
            if (FolderFlagUtils.isNewCreated(message) && message.getPostId() == 0) {
                forwardToChat(item);
            } else {
                createShortUrl(item);
            }
        }
    }

    private void onOperateItemSelected(ListItem2 item) {
        // Reported before dismissing and before the action runs, with the item key as the channel.
        reportClick(item.itemKey);
        dismiss();
        // These keys match ShareItemFactory's key strings; an unmatched key only reports and
        // dismisses.
        if (TextUtils.equals(item.itemKey, "not interest")) {
            // content is null in profile, link-only and message sheets and is passed through as it
            // is.
            actionListener.onNotInterested(content);
            ToastUtils.show(AppContext.getInstance().getResources().getString(R.string.content_not_interest), 3000);
        } else if (TextUtils.equals(item.itemKey, "report")) {
            if (content != null) {
                actionListener.onReport(content);
            } else {
                actionListener.onReportUser();
            }
        } else if (TextUtils.equals(item.itemKey, "delete")) {
            actionListener.onDelete(content);
        } else if (TextUtils.equals(item.itemKey, "set blacklist")) {
            actionListener.onBlockUser();
        } else if (TextUtils.equals(item.itemKey, "remove form blacklist")) {
            actionListener.onUnblockUser();
        } else if (TextUtils.equals(item.itemKey, "copy link")) {
            // Copy link resolves the link the same way app items do. A created short link reaches
            // copyLink through shareWithChannel's copy link branch, and after forwardToChat the
            // pending flag routes it there.
            copyLinkPending = true;
            if (!TextUtils.isEmpty(shareUrl)) {
                copyLink(shareUrl);
            } else {
                if (FolderFlagUtils.isNewCreated(message) && message.getPostId() == 0) {
                    forwardToChat(item);
                } else {
                    createShortUrl(item);
                }
            }
        } else if (TextUtils.equals(item.itemKey, "pin to top")) {
            actionListener.onPin(content);
        } else if (TextUtils.equals(item.itemKey, "unpin to top")) {
            actionListener.onUnpin();
        }
    }

    /**
     * Only the whatsapp item reaches here. 201 ignores the text and sends the invite. 202 and 204
     * share by id, using the post description or the message text, after storage permission is
     * granted, and do nothing when it is denied. Other sources do nothing.
     */
    private void shareText(String text) {
        switch (source) {
            case 200:
                WhatsAppShare.shareText(getContext(), text);
                break;
            case 201:
                WhatsAppShare.inviteFriends(getContext());
                break;
            case 202:
            case 204:
                String shareText = content == null ? message.getText() : content.description;
                long id = content == null ? message.getPostId() : content.postId;
                PermissionManager.getInstance().request(fragment, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        WhatsAppShare.shareItemById(getContext(), id, message, text, shareText, true);
                    }

                    @Override
                    public void onDenied(String reject) {

                    }
                });
                break;
        }
    }

    /**
     * Invite sheets (201) copy a fixed download link instead of the given one. The rstId query is
     * appended here, which is why shareWithChannel skips it for copy link: a link L with rstId R
     * becomes L?r=R.
     */
    private void copyLink(String url) {
        String shareUrl = url;
        if (source == 201) {
            shareUrl = "https://app.example/download";
        }
        String rstId = AccountManager.getInstance().getAccount().rstId;
        if (rstId != null) {
            shareUrl = shareUrl + "?r=" + rstId;
        }


        ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("Label", shareUrl);
        if (myClip == null) {
            ToastUtils.show("Link copy failed", 300);
        } else {
            ToastUtils.show("Link copied", 300);
            myClipboard.setPrimaryClip(myClip);
        }
        // Cleared on every call, so a later forwardToChat result is shared rather than copied.
        copyLinkPending = false;
    }

    /**
     * Appends "?r=" plus the account rstId before dispatching, so every branch receives the
     * suffixed link; copy link gets the link as it is, since copyLink appends it itself.
     */
    private void shareWithChannel(String url, ListItem2 item) {
        String rstId = AccountManager.getInstance().getAccount().rstId;
        if (rstId != null && !TextUtils.equals(item.itemKey, "copy link")) {
            url = url + "?r=" + rstId;
        }
        // more opens the system chooser, whatsapp goes through shareText by source, and copy link
        // copies; none of these three calls onShared.
        if (TextUtils.equals(item.itemKey, "more")) {
            sendShareIntent(url);
        } else if (TextUtils.equals(item.itemKey, "whatsapp")) {
            shareText(url);
        } else if (TextUtils.equals(item.itemKey, "copy link")) {
            copyLink(url);
        } else if (TextUtils.equals(item.itemKey, "forward")) {
            // Opens the member page for a post, or else the group info page for a message; with
            // neither, nothing opens.
            if (content != null) {
                PageRouterHolder.getRouter().openMemberPage(getContext(), content);
            } else if (message != null) {
                PageRouterHolder.getRouter().openGroupInfoPage(getContext(), message);
            }
        } else {
            // Other targets send the link through their own shareVia. An item of any other type
            // sends nothing but is still dismissed and passed to onShared.
            if (item instanceof AppShareItem) {
                ((AppShareItem) item).shareVia(url);
            } else if (item instanceof ActivityShareItem) {
                ((ActivityShareItem) item).shareVia(url);
            }
            dismiss();
            if (actionListener != null) {
                actionListener.onShared(item.itemKey);
            }
        }
        // Every branch ends with a click report for the item key.
        reportClick(item.itemKey);
    }

    /**
     * Posts the message as a new Post. The link comes from the refresh event, which carries a Post
     * whose message holds the short link. The handler is removed once a result arrives, or in
     * onDetachedFromWindow.
     */
    private void forwardToChat(ListItem2 item) {
        // The handler is created once and reused while it stays registered; releaseShareListener
        // nulls it, so the next call registers a fresh one.
        if (shareListener == null) {
            shareListener = new MessageHandler() {
                @Override
                public void handleCancel(Message2 msg) {
                    TaskRunner.postToMain(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            hideLoading();
                            releaseShareListener();
                        }
                    });
                }

                @Override
                public void handleRefresh(Message2 msg) {
                    Post result = (Post) msg;
                    // A null event is ignored, and the handler stays registered for the next
                    // event.
                    if (result == null) {
                        return;
                    }
                    TaskRunner.execute(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            hideLoading();
                            releaseShareListener();
                            // copyLinkPending, set by the copy link item, decides between copying
                            // and sharing the new short link.
                            if (copyLinkPending) {
                                copyLink(result.getMessage().getShortUrl());
                            } else {
                                shareWithChannel(result.getMessage().getShortUrl(), item);
                            }
                        }
                    });
                }

                @Override
                public void handleDelete(Message2 msg) {
                    TaskRunner.postToMain(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            hideLoading();
                            releaseShareListener();
                        }
                    });
                }

                @Override
                public boolean accept(Message2 msg) {
                    // Handles only Posts whose message is this same ChatMessage instance; the
                    // check is by reference, not by equality.
                    return msg instanceof Post && ((Post) msg).getMessage() == message;
                }

                @Override
                public void handlePost(Message2 msg) {
                }
            };
            MessageManager.addMessageHandler(shareListener);
        }


        // Loading stays shown until the handler receives a refresh, cancel or delete event.
        showLoading();
        Post share = new Post();
        share.user = AccountManager.getInstance().getAccount();
        share.setMessage(this.message);
        share.postVisibility = 4;
        MessageManager.getInstance().postMessage(share);
    }

    private void releaseShareListener() {
        if (shareListener != null) {
            MessageManager.removeMessageHandler(shareListener);
            shareListener = null;
        }
    }

    private void createShortUrl(ListItem2 item) {
        // Without a message there is nothing to shorten, so the method returns without feedback.
        if (this.message == null) {
            return;
        }
        String messageUrl = message.getShortUrl();
        // An existing short link is used directly; an empty one is requested from ShareDispatcher
        // with the chat tag.
        if (TextUtils.isEmpty(messageUrl)) {
            showLoading();
            ShareDispatcher shareDispatcher = new ShareDispatcher();
            shareDispatcher.shareContent(this.message, AccountManager.getInstance().getAccount(), "chat", new Callback<String>() {
                @Override
                public void onResult(final String result) {
                    TaskRunner.execute(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            hideLoading();
                            // The new link is stored in shareUrl and on the message, so later
                            // selections in this sheet use it directly.
                            shareUrl = result;
                            message.setShortUrl(result);
                            shareWithChannel(message.getShortUrl(), item);
                        }
                    });
                }

                @Override
                public void onError(final int progress, final int max) {
                    TaskRunner.execute(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            // On failure only a toast is shown; nothing is shared or copied.
                            hideLoading();
                            ToastUtils.show("Create short url failed", 3000);
                        }
                    });
                }
            });
        } else {
            shareWithChannel(messageUrl, item);
        }
    }

    private void sendShareIntent(String shareContent) {
        // An empty link shows the failure toast instead of opening a chooser.
        if (TextUtils.isEmpty(shareContent)) {
            ToastUtils.show("Create short url failed", 3000);
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.chat_share_link));
        share.putExtra(Intent.EXTRA_TEXT, shareContent);
        Intent chooser = Intent.createChooser(share, fragment.getString(R.string.chat_share_link));
        // Started from the fragment with request code 100, so the result is delivered to that
        // fragment.
        fragment.startActivityForResult(chooser, 100);
    }

    public void setPortal(String portal) {
        // Replaces the portal taken from a BaseFragment title; call it before show for it to reach
        // the shown report.
        this.portal = portal;
    }

    private void showLoading() {
        // Each call creates a new LoadingDialog, and hideLoading dismisses only the most recent
        // one.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", fragment.getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(fragmentManager, "sendCode");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Report dimension: null when the fragment is not a BaseFragment and setPortal was not called;
     * empty values are left out of reports.
     */
    private String portal;

    private void reportShown() {
        // For sources 200, 201, 202 and 204, the put below replaces the message type under the
        // same type key, and LinkedHashMap keeps that key in its first position.
        LinkedHashMap<String, String> params = buildReportParams(message);
        if (!TextUtils.isEmpty(portal)) {
            params.put("portal", portal);
        }
        if (source == 202 || source == 204) {
            params.put("type", "file");
        } else if (source == 200) {
            params.put("type", "user");
        } else if (source == 201) {
            params.put("type", "invite");
        }
        String mKey = PathBuilder.createFrom("/ShareLink").append("/0").build();
        Tracker.showPopup(mKey, null, params);
    }

    private void reportClick(String channel) {
        LinkedHashMap<String, String> params = buildReportParams(message);
        // Click reports add the item key as the channel; type is resolved the same way as in
        // reportShown.
        params.put("channel", channel);
        if (!TextUtils.isEmpty(portal)) {
            params.put("portal", portal);
        }
        if (source == 202 || source == 204) {
            params.put("type", "file");
        } else if (source == 200) {
            params.put("type", "user");
        } else if (source == 201) {
            params.put("type", "invite");
        }
        String mKey = PathBuilder.createFrom("/ShareLink").append("/ShareLink").build();

        Tracker.clickPopup(mKey, null, "/0", params);
    }

    /**
     * Maps message types 1, 2, 3, 5 and 6 to report names, and any other type stores a null value;
     * with no message the map stays empty.
     */
    private LinkedHashMap<String, String> buildReportParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (this.message != null) {
            String type = null;
            if (message.getType() == 1) {
                type = "word";
            } else if (message.getType() == 2) {
                type = "photo";
            } else if (message.getType() == 3) {
                type = "music";
            } else if (message.getType() == 5) {
                type = "file";
            } else if (message.getType() == 6) {
                type = "collection";
            }
            params.put("type", type);
        }
        return params;
    }

    /**
     * Callbacks for operation items and a dismissal gate: canDismiss returning true keeps the
     * sheet open on back and footer taps, and onShared fires only for app targets sent through
     * shareVia.
     */
    interface ShareActionListener {
        void onUnpin();

        void onDelete(Post content);

        void onShared(String shareTo);

        void onReportUser();

        void onNotInterested(Post content);

        void onBlockUser();

        void onReport(Post content);

        void onUnblockUser();

        void onPin(Post content);

        boolean canDismiss();
    }

    /**
     * Default listener: every callback does nothing and canDismiss returns false, so back and
     * footer taps always dismiss.
     */
    public static class NoOpShareActionListener implements ShareActionListener {

        @Override
        public void onUnpin() {
        }

        @Override
        public void onDelete(Post content) {
        }

        @Override
        public void onShared(String shareTo) {
        }

        @Override
        public void onReportUser() {
        }

        @Override
        public void onNotInterested(Post content) {
        }

        @Override
        public void onBlockUser() {
        }

        @Override
        public void onReport(Post content) {
        }

        @Override
        public void onUnblockUser() {
        }

        @Override
        public void onPin(Post content) {
        }

        @Override
        public boolean canDismiss() {
            return false;
        }
    }

}
