package app.share;

import app.share.TaskRunner.NamedTask;
import app.share.TaskRunner.TaskCallback2;
import app.share.TaskRunner.TaskCallback;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.sessions.chat.widget.AddStrangerNotifyView;
import com.meldalia.imt.sessions.chat.widget.ChatAssistantView;
import com.meldalia.imt.widget.scrolltobottom.ScrollToBottomView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * UI: 消息聊天页面
 */
public class ChatFragment2 extends BaseFragment {
    private View rootView;
    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem titleBarButton;
    private RecyclerView messageList;
    private ChatAdapter messageAdapter;
    private ToolbarFragment headerFragment;
    private ScrollToBottomView scrollToBottomView;
    private LoadingDialog loadingDialog;

    private LinearLayoutManager layoutManager;

    private AddStrangerNotifyView strangerNotifyView;
    private View inviteFriendView;

    private long sessionId;
    private int sessionType;
    private int unreadCount;
    private ChatMessage unreadAnchor;
    private MessageConverter messageConverter;
    private MessageHandler forwardListener;

    private int pageSize = 20;

    private boolean hasMoreHistory = false;
    private boolean hasMoreNewer = false;

    private boolean atBottom = false;

    /**
     * Each assistant choice sends a fixed text into this session and tracks it with identity
     * "little secretary".
     */
    private ChatAssistantView.AssistantListener chatAssistantListener
            = new ChatAssistantView.AssistantListener() {
        @Override
        public void onPhotoSelected() {

            MessageSender.send(sessionId, sessionId, 0,
                    getResources().getString(R.string.common_content_more_photos));

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("identity", "little secretary");
            Tracker.clickVe(PathBuilder.
                    createFrom("/Chat").append("/Morephoto").append("/0").build(), null, params);
        }

        @Override
        public void onMusicSelected() {
            MessageSender.send(sessionId, sessionId, 0,
                    getResources().getString(R.string.common_content_more_music));

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("identity", "little secretary");
            Tracker.clickVe(PathBuilder.
                    createFrom("/Chat").append("/Moremusic").append("/0").build(), null, params);
        }

        @Override
        public void onMovieSelected() {
            MessageSender.send(sessionId, sessionId, 0,
                    getResources().getString(R.string.common_content_more_movies));
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("identity", "little secretary");
            Tracker.clickVe(PathBuilder.
                    createFrom("/Chat").append("/Moremovie").append("/0").build(), null, params);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A scroll of zero dy loads nothing.
            if (dy < 0) {
                loadOlderMessages(pageSize);
            } else if (dy > 0) {
                loadNewerMessages(pageSize);
            }
            // The list counts as at the bottom when it cannot scroll further down. The jump button
            // is hidden exactly then.
            if (messageList.canScrollVertically(1)) {
                atBottom = false;
            } else {
                atBottom = true;
            }
            scrollToBottomView.setVisibility(atBottom ? View.GONE : View.VISIBLE);
        }
    };

    private SessionManager.SessionListener messageChangeListener = new SessionManager.SessionListener() {
        @Override
        public void onChange(SessionManager.SessionListener.ChangeType type, Session session) {
            // Only REFRESH and DELETE events for this session are handled. Everything else is
            // ignored.
            if (session != null && session.sessionId == sessionId &&
                    (type == SessionManager.SessionListener.ChangeType.REFRESH
                            || type == SessionManager.SessionListener.ChangeType.DELETE)) {
                TaskRunner.execute(new TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        if (type == SessionManager.SessionListener.ChangeType.REFRESH) {
                            // Groups refresh the title and member count. The profile button is
                            // shown only while the current user is still a member.
                            if (isGroupSession()) {
                                GroupInfo groupInfo = ContactManager2.getInstance().getById(sessionId);
                                setTitleWithCount(GroupNameFormatter.getGroupName(groupInfo), groupInfo.getSortedMembers().size());

                                titleBarButton.getView().
                                        setVisibility(groupInfo.getMember(AccountManager.getInstance().getUid()) == null
                                                ? View.GONE : View.VISIBLE);
                            } else {
                                messageAdapter.notifyDataSetChanged();
                            }
                        } else if (type == SessionManager.SessionListener.ChangeType.DELETE) {
                            // A deleted session closes the page.
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    };


    private FavoriteActionListener messageActionListener = new FavoriteActionListener() {
        @Override
        public void onStart() {
            // Each call consumes one unread count, clamped at zero, and the badge is refreshed.
            unreadCount--;
            if (unreadCount < 0) {
                unreadCount = 0;
            }
            scrollToBottomView.setScrollBtnCount(unreadCount);
        }

        @Override
        public void onItemProgress(ChatMessage message, int curIndex, int len) {
            if (message == null) {
                return;
            }
            MessageMenuPopup.getInstance().showMenu(getActivity(), getView(), message, curIndex, len, messageMenuListener);
            Tracker.showPopup(
                    PathBuilder.createFrom("/Chat").append("/Press").build(),
                    null, messageParams(message));
        }

        @Override
        public void onItemAdded(ChatMessage item) {
            // Type 2 opens the photo preview, types 3 to 6 open through the router, and other
            // types do nothing.
            switch (item.getType()) {
                case 2:
                    openPhotoPreview(getActivity(), item);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    PageRouterHolder.getRouter().openGroupProfilePage(getContext(), item);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemRemoved(ChatMessage message) {
            if (message == null) {
                return;
            }
            resendMessage(message);
            Logger.debug("UI.Chat.ChatFragment", "onRetry message:" + message.toString());
        }

        @Override
        public void onSyncResult(long uid, boolean isCurrentUser) {
            // The portrait opens only when canStrangerOrGroup allows it or the feature flag is on.
            // The click is tracked in all cases.
            if (canStrangerOrGroup() || DeviceUtils.isFeatureEnabled()) {
                openPortrait(uid, isCurrentUser);
            }
            LinkedHashMap<String, String> pm = new LinkedHashMap<>();
            pm.put("who", isCurrentUser ? "me" : "other");
            Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Portrait").append("/0").build(), null, pm);
        }

        @Override
        public void onItemShared(ChatMessage message) {
            PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), message);
            reportMessageAction(message, "click");
        }

        @Override
        public void onItemForwarded(ChatMessage message) {
            if (MessageTypeUtils.isSupportedType(message.getSenderId())) {
                MessageSender.send(sessionId, sessionId, 0,
                        getContext().getResources().getString(R.string.chat_i_like_it));
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("identity", "little secretary");
                Tracker.clickVe(PathBuilder.
                        createFrom("/Chat").append("/Like").append("/0").build(), null, params);
            }
        }

        @Override
        public void onItemDeleted(ChatMessage message) {
            // Same rule as onForwarded, but with the dislike text.
            if (MessageTypeUtils.isSupportedType(message.getSenderId())) {
                MessageSender.send(sessionId, sessionId, 0,
                        getContext().getResources().getString(R.string.chat_i_dont_you_like));
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("identity", "little secretary");
                Tracker.clickVe(PathBuilder.
                        createFrom("/Chat").append("/Dislike").append("/0").build(), null, params);
            }
        }
    };

    private MessageMenuPopup.MenuActionListener messageMenuListener = new MessageMenuPopup.MenuActionListener() {
        @Override
        public void onSendToFriend(ChatMessage msg) {
            // Subtype 999 messages carry their payload in the send task. A null task ends the
            // action silently.
            if (msg.getType() == 999) {
                AbstractMediaParam object = msg.getSendTask();
                if (object == null) {
                    return;
                }
                // For subtype 999 the send task is treated as a ChatEntry and started as a
                // transfer.
                TransferLauncher.startEntry(getContext(), (ChatEntry) object);
                reportF2FPress("/Forward", messageTypeName((ChatEntry) msg.getSendTask()));
            } else {
                PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), msg);
                reportMessageAction(msg, "press");
            }
        }

        @Override
        public void onShareLink(ChatMessage msg) {
            if (msg.getType() == 999) {
                AbstractMediaParam object = msg.getSendTask();
                if (object == null) {
                    return;
                }
                // Only TransferItem and MessageGroup payloads are forwarded. If preparing the task
                // returns null, nothing further happens, including tracking.
                if (object instanceof TransferItem) {
                    ChatMessage task = TransferLauncher.prepareMessageTask(getContext(), (TransferItem) object);
                    if (task == null) {
                        return;
                    }
                    forwardMessage(task);
                } else if (object instanceof MessageGroup) {
                    ChatMessage task = TransferLauncher.prepareGroupTask(getContext(), (MessageGroup) object);
                    if (task == null) {
                        return;
                    }
                    forwardMessage(task);
                }
                reportF2FPress("/ShareLink", messageTypeName((ChatEntry) msg.getSendTask()));
            } else {
                ShareLinkDialog dialog = new ShareLinkDialog(msg, ChatFragment2.this, ChatFragment2.this.getChildFragmentManager(), null, 204, false);
                dialog.setPortal("ChatPage");
                dialog.show();
                Tracker.clickPopup(
                        PathBuilder.createFrom("/Chat").append("/Press").build(),
                        null, "/Share", messageParams(msg));
            }
        }

        @Override
        public void onFavorite(ChatMessage item) {
            favoriteMessage(getContext(), item);
        }

        @Override
        public void onDelete(ChatMessage msg) {
            messageAdapter.removeItem(msg);
            if (msg.getType() == 999) {
                reportF2FPress("/Delete", messageTypeName((ChatEntry) msg.getSendTask()));
            } else {
                Tracker.clickPopup(
                        PathBuilder.createFrom("/Chat").append("/Press").build(),
                        null, "/Delete", messageParams(msg));
            }
        }

        @Override
        public void onCopy(ChatMessage msg) {
            if (msg.getType() == 999) {
                AbstractMediaParam object = msg.getSendTask();
                if (object == null) {
                    return;
                }
                // Only a TransferMessage payload has text to copy. Any other payload returns
                // before copying or tracking.
                if (!(object instanceof TransferMessage)) {
                    return;
                }
                TransferMessage item = (TransferMessage) object;
                copyText(getContext(), item.getLabel());
            } else {
                copyText(getContext(), msg.getText());
            }
            Tracker.clickPopup(
                    PathBuilder.createFrom("/Chat").append("/Press").build(),
                    null, "/Copy", messageParams(msg));
        }
    };

    private PairHandler<ChatMessage> sendListener = new PairHandler<ChatMessage>() {
        @Override
        public boolean accept(Message2 message2) {
            return ((ChatMessage) message2).getSessionId() == sessionId;
        }

        @Override
        public void handlePost(final ChatMessage message) {
            Logger.debug("UI.Chat.ChatFragment", " onSendStart()");
            TaskRunner.execute(TaskRunner.LoadMode.SINGLE, new TaskCallback2() {
                @Override
                public void onComplete(Exception e) {
                    messageAdapter.addItem(message);
                    layoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, 0);
                }
            });
            // A type 1 message whose text is a valid URL fetches a preview, and the item is
            // rebound when the fetch finishes.
            if (1 == message.getType() && URLUtil.isValidUrl(message.getText())) {

                Analytics2.fetchUrlInfo(message.getText(), new Analytics2.Callback() {
                    @Override
                    public void onFinished() {
                        messageAdapter.updateItem(message, messageList);
                    }
                });
            }

            if (DeviceUtils.isTestBuild() && TextUtils.equals("*10086*", message.getText())) {
                AutoReplySender.sendAutoReply(getActivity(), message.getSenderId(), message.getSessionId(), message.getSessionType());
            }
        }

        @Override
        public void handleCancel(final ChatMessage message) {
            // FAILED is logged as an error and any other final status as success. Either way the
            // item is rebound.
            if (message.getStatus() == ChatMessage.MsgStatus.FAILED) {
                Logger.error("UI.Chat.ChatFragment", message.getMessageId() + " onSendFailed() ,msg:" + message.toString());
            } else {
                Logger.debug("UI.Chat.ChatFragment", message.getMessageId() + " onSendSuccess()");
            }
            TaskRunner.execute(new TaskCallback2() {
                @Override
                public void onComplete(Exception e) {
                    messageAdapter.updateItem(message, messageList);
                    sendInviteDelayed();
                }
            });
        }
    };

    private SingleHandler<ChatMessage> receiveListener = new SingleHandler<ChatMessage>() {
        @Override
        public boolean accept(Message2 event) {
            return ((ChatMessage) event).getSessionId() == sessionId;
        }

        @Override
        public void handlePost(final ChatMessage message) {
            Logger.debug("UI.Chat.ChatFragment", message.getMessageId() + " onReceiveSuccess()" + message.hashCode() + "，SingleEntryMsg:" + message.toString());
            TaskRunner.execute(new TaskCallback2() {
                @Override
                public void onComplete(Exception e) {
                    messageAdapter.addItem(message);
                    // While the list sits at the bottom, new messages may scroll it. Otherwise an
                    // unread incoming message only raises the badge count.
                    if (atBottom) {
                        scrollToBottomIfNear();
                    } else {
                        if (!message.hasRead()) {
                            unreadCount++;
                            scrollToBottomView.setScrollBtnCount(unreadCount);
                        }
                    }
                }
            });

            if (1 == message.getType() && URLUtil.isValidUrl(message.getText())) {

                Analytics2.fetchUrlInfo(message.getText(), new Analytics2.Callback() {
                    @Override
                    public void onFinished() {
                        messageAdapter.updateItem(message, messageList);
                    }
                });
            }
        }
    };

    private TransListener transEventListener = new TransListener() {
        @Override
        public void onChange(EventType type, final ChatMessage item, int code) {
            if (Logger.debugEnabled) {
                Logger.debug("UI.Chat.ChatFragment", "type = " + type + "; msg id = " + item.getMessageId() + " onTransEvent() " + item.hashCode());
            }

            // Logging happens before the session filter, so transfers of every session are logged
            // when debug logging is on.
            if (item.getSessionId() != sessionId) {
                return;
            }

            TaskRunner.execute(new TaskCallback2() {
                @Override
                public void onComplete(Exception e) {
                    messageAdapter.updateItem(item, messageList);
                }
            });

        }
    };

    private BadgeManager.ChangeListener sessionUpdateListener = new BadgeManager.ChangeListener() {
        @Override
        public void onOwner(UserProfile userProfile) {
            hideInviteView(userProfile);
        }
    };


    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {

        private boolean keyboardShown = false;

        @Override
        public void onGlobalLayout() {
            boolean isShown = KeyboardUtil.isKeyboardShown(getActivity());
            // Acts only when the keyboard state changes. Repeated layout passes while it stays
            // open or closed do nothing.
            if (keyboardShown == isShown) {
                return;
            }
            keyboardShown = isShown;
            if (isShown) {
                messageList.scrollToPosition(messageAdapter.getItems().size() - 1);
            }
        }
    };

    //邀请 相关业务
    private MessageActionListener inviteMessageListener = new MessageActionListener() {
        @Override
        public void onMessageClick(ChatMessage item) {
            showInviteDialog();
            Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Invite").append("/0").build());
        }

        @Override
        public void onMessageResend(ChatMessage item) {
            if (item == null) {
                return;
            }
            // The message text is parsed as banner data. This callback routes to its jump URL.
            BannerInfo bannerInfo = new BannerInfo(item.getText());
            LinkOpener.routeUri(getActivity(), bannerInfo.getJumpUrl(), null);

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("id", String.valueOf(bannerInfo.getUuid()));
            Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/OpMessage").append("/0").build(), null, params);
        }

        @Override
        public void onMessageDelete(ChatMessage item) {
            if (item == null) {
                return;
            }
            // Routes to the banner's first button URL.
            BannerInfo bannerInfo = new BannerInfo(item.getText());
            LinkOpener.routeUri(getActivity(), bannerInfo.getBtnJumpUrl1(), null);

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("id", String.valueOf(bannerInfo.getUuid()));
            Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Button1").append("/0").build(), null, params);
        }

        @Override
        public void onMessageAction(ChatMessage item, String id) {
            if (item == null) {
                return;
            }
            // Only the two known ids are tracked. Other ids are ignored.
            if (TextUtils.equals("invite_notice", id)) {
                Tracker.showVe(PathBuilder.createFrom("/Chat").append("/Invite").append("/0").build());
            } else if (TextUtils.equals("official_message", id)) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                if (item != null) {
                    params.put("id", String.valueOf(new BannerInfo(item.getText()).getUuid()));
                }
                Tracker.showVe(PathBuilder.createFrom("/Chat").append("/OpMessage").append("/0").build(), null, params);
            }

        }
    };

    private ChatAction historyListener = new ChatAction() {

        @Override
        public void onAction(ChatActionType type, ChatEntry entry) {
            // VIEW opens the detail page and FORWARD starts a transfer. Other action types are
            // ignored.
            switch (type) {
                case VIEW:
                    OfflineDetailOpener.openDetail((BaseActivity3) getActivity(), entry, "history");
                    break;
                case FORWARD:
                    TransferLauncher.startEntry(getActivity(), entry);
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("type", messageTypeName(entry));
                    Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/F2FForward").append("/0").build(),
                            null, params);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemAction(ItemAction action, List<TransferItem> items) {

        }

        @Override
        public void onMediaList(List<MediaItem2> items, int pos) {
            OfflineDetailOpener.launchCollectionDetail(getContext(), items, pos, "history");
        }

        @Override
        public void onMessageAction(ChatActionType type, ChatMessage entry, int curProgress, int totalProgress) {
            MessageMenuPopup.getInstance().showMenu(getActivity(), getView(), entry, curProgress, totalProgress, messageMenuListener);
            Tracker.showVe(PathBuilder.
                    createFrom("/Chat").append("/F2FPress").append("/0").build());
        }
    };

    private SessionManager.SessionIdListener sessionChangeListenerAnon = new SessionManager.SessionIdListener() {

        @Override
        public void onIdEvent(SessionManager.SessionIdListener.RefreshType type, long sid, final Session session) {
            if (DeviceUtils.isFeatureEnabled()) {
                if (sid != sessionId) {
                    return;
                }
                if (session == null) {
                    return;
                }
                TaskRunner.executeBackground(new TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        // onIntentReceived reads session_id from the activity's intent, not from
                        // its argument. The new id is therefore written into the activity intent
                        // before the call.
                        onIntentReceived(getActivity().getIntent().putExtra("session_id", session.sessionId));
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("UI.Chat.ChatFragment", "status bar height = " + StringUtils.getStatusBarHeight(getActivity()));
        // Falls back to -1 when the extra is absent.
        sessionId = getActivity().getIntent().getLongExtra("session_id", -1L);
        // sessionId must be read first. initTitleBar must also run before initViews, because
        // updateNotifyViews inside initViews changes titleBarButton. loadInitialMessages then
        // needs the title bar and adapter already in place.
        initTitleBar(view);
        initViews(view);

        initHeaderFragment();
        loadInitialMessages();
        reportPageView();

    }

    @Override
    public void onDestroyView() {

        getPreviousFragment();
        // Unregisters the listeners added in getLegacyColor and the lazily created forward
        // handler.
        MessageManager.removePairHandler(sendListener);
        MessageManager.removeSingleHandler(receiveListener);
        TransTaskManager.getInstance().removeListener(transEventListener);
        SessionManager.getInstance().removeListener(messageChangeListener);
        MessageManager.getInstance().removeStateListener(sessionUpdateListener);

        MessageManager.removeMessageHandler(forwardListener);

        SessionManager.getInstance().removeIdListener(sessionChangeListenerAnon);
        if (getView() != null) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager.getInstance().setShownSession(sessionId);
    }

    @Override
    public void onPause() {
        SessionManager.getInstance().setShownSession(-1);
        popFromStack();
        super.onPause();
    }


    private void getPreviousFragment() {
        // Resets the unread count and clears the selection on the unread anchor.
        unreadCount = 0;
        if (null != unreadAnchor) {
            MessageStateHelper.setSelected(unreadAnchor, false);
        }
    }

    @Override
    public boolean canSlideBack() {
        if (headerFragment != null) {
            headerFragment.getLegacyColor();
        }
        // Tracked each time slide-back is queried, before the base class decides.
        Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Back").append("/0").build());

        return super.canSlideBack();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (intent != null) {
            sessionId = getActivity().getIntent().getLongExtra("session_id", -1L);
            if (headerFragment != null) {
                headerFragment.setSessionId(sessionId);
            }
            updateNotifyViews();
            loadInitialMessages();
        }
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.common_22);
        titleBarButton = new BaseTitleBar.IconItem(getActivity(),
                R.drawable.chat_icon_profile, iconSize, iconSize);
        titleBarButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSessionDetail();
                Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Detail").append("/0").build());
            }
        });

        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                })
                .addRightItem(titleBarButton)
                .build();
        titleBar.setConfig(titleBarConfig);

    }

    private void initViews(View view) {
        messageConverter = new MessageConverter();
        rootView = view;
        messageList = (RecyclerView) view.findViewById(R.id.chat_view);
        scrollToBottomView = (ScrollToBottomView) view.findViewById(R.id.scroll_view);
        scrollToBottomView.setOnClickListener(this::onScrollToBottomClick);


        updateNotifyViews();
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new ChatAdapter(ImageLoader2.with(this),
                inviteMessageListener, messageActionListener, historyListener, null);
        messageList.setAdapter(messageAdapter);
        messageList.setItemAnimator(null);

        layoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(layoutManager);
        messageList.setItemViewCacheSize(0);

        messageList.addOnScrollListener(scrollListener);
        messageList.setAdapter(messageAdapter);

        getLegacyColor();
    }

    private void onScrollToBottomClick(View view) {
        messageList.scrollToPosition(messageAdapter.getItems().size() - 1);
        unreadCount = 0;
        Tracker.clickVe(PathBuilder.createFrom("/Chat").append("/Bottom").append("/0").build());
    }

    private void getLegacyColor() {

        // Every listener registered here must be removed in onDestroyView(). Otherwise callbacks keep reaching
        // a destroyed fragment.
        MessageManager.addPairHandler(sendListener);
        MessageManager.addSingleHandler(receiveListener);

        TransTaskManager.getInstance().addListener(transEventListener);

        SessionManager.getInstance().addListener(messageChangeListener);
        MessageManager.getInstance().addStateListener(sessionUpdateListener);

        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        SessionManager.getInstance().addIdListener(sessionChangeListenerAnon);
    }

    private void initHeaderFragment() {
        headerFragment = new ToolbarFragment();
        // Only group sessions pass the isGroup argument to the header.
        if (isGroupSession()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGroup", true);
            headerFragment.setArguments(bundle);
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.toolbar_view, headerFragment).commit();
    }

    private void updateNotifyViews() {
        Session session = SessionManager.getInstance().getSession(sessionId);
        if (session == null) {
            return;
        }
        // Notify bars apply only to one-to-one sessions (type 0) with a cached peer profile.
        if (session.sessionType != 0) {
            return;
        }

        UserProfile user = ChatContactCache.getInstance().getRecord(session.sessionId);
        if (user == null) {
            return;
        }
        // updateInviteFriend runs after updateStrangerNotify and sets the profile button
        // visibility again, so its decision wins. An activated friend ends up with the button
        // shown. An unactivated peer with a mobile number ends up with it hidden.
        updateStrangerNotify(user);
        updateInviteFriend(user);

    }

    private void updateStrangerNotify(UserProfile peerAccount) {
        if (peerAccount == null) {
            return;
        }
        // The stranger bar is shown only for an activated peer who is not a friend.
        if (peerAccount.activation && !peerAccount.isMyFriend) {
            if (strangerNotifyView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.add_strange_stub);
                // A ViewStub can be inflated only once, so the inflated view is kept in the field
                // and reused on later calls.
                strangerNotifyView = (AddStrangerNotifyView) viewStub.inflate();
                strangerNotifyView.setRequestManager(ImageLoader2.with(this));
            }
            strangerNotifyView.bindStranger(peerAccount);
            titleBarButton.getView().setVisibility(View.VISIBLE);
        } else {
            titleBarButton.getView().setVisibility(View.GONE);
            if (strangerNotifyView != null) {
                strangerNotifyView.setVisibility(View.GONE);
            }
        }
    }

    private void updateInviteFriend(UserProfile peerAccount) {
        if (peerAccount == null) {
            return;
        }

        // The invite bar is shown only for an unactivated peer with a mobile number. In every
        // other case it is hidden and the profile button is shown.
        if (peerAccount.activation || TextUtils.isEmpty(peerAccount.mobile)) {
            if (inviteFriendView != null) {
                inviteFriendView.setVisibility(View.GONE);
            }
            titleBarButton.getView().setVisibility(View.VISIBLE);
        } else {
            // create the invite view on first use
            if (inviteFriendView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.invite_friend);
                // Inflated once and kept for the same ViewStub reason as the stranger bar.
                inviteFriendView = viewStub.inflate();
                inviteFriendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareAppInvite();
                    }
                });
            }

            TextView content = (TextView) inviteFriendView.findViewById(R.id.content);
            String bold = peerAccount.getDisplayName();
            content.setText(Html.fromHtml(bold + " "
                    + getString(R.string.chat_invite_friends,
                    ColorTextUtil.colorText("#e62f17", getString(R.string.chat_invite_him)))));
            titleBarButton.getView().setVisibility(View.GONE);
        }
    }

    private void shareAppInvite() {
        String nickName = "";
        if (sessionType == 0) {
            UserProfile peerAccount = ChatContactCache.getInstance().getRecord(sessionId);
            if (peerAccount != null && TextUtils.isEmpty("")) {
                nickName = peerAccount.getDisplayName() + ".";
            }
        }

        String content = getString(R.string.chat_share_apps, nickName, "https://app.example/download");
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        // Any exception from startActivity, such as no app handling ACTION_SEND, is ignored.
        try {
            startActivity(sendIntent, null);
        } catch (Exception e) {

        }
    }

    private void sendInviteDelayed() {
        Session session = SessionManager.getInstance().getSession(sessionId);
        if (session == null) {
            return;
        }
        if (session.sessionType != 0) {
            return;
        }

        final UserProfile peerAccount = ChatContactCache.getInstance().getRecord(session.sessionId);
        // The delayed invite applies only to one-to-one sessions whose cached peer is not
        // activated and has a mobile number.
        if (peerAccount == null || peerAccount.activation || TextUtils.isEmpty(peerAccount.mobile)) {
            return;
        }
        // Runs 500 ms after a send finishes and hands the invite text to SmsSender for the peer's
        // mobile number.
        TaskRunner.execute(new TaskCallback2() {
            @Override
            public void onComplete(Exception e) {
                String nickName = "";
                if (sessionType == 0) {
                    UserProfile peerAccount = ChatContactCache.getInstance().getRecord(sessionId);
                    if (TextUtils.isEmpty("")) {
                        nickName = peerAccount.getDisplayName() + ".";
                    }
                }
                SmsSender.sendSms(getActivity(), peerAccount.mobile,
                        getString(R.string.chat_share_apps, nickName, "https://app.example/download"));
            }
        }, 500L);
    }

    private void loadInitialMessages() {
        final Session session = SessionManager.getInstance().getSession(sessionId);
        // With no session for the id there is nothing to show, so the activity closes.
        if (session == null) {
            getActivity().finish();
            return;
        }
        unreadCount = session.unreadCount;
        final String key_item = getActivity().getIntent().getStringExtra("key_item");
        final ChatMessage anchor = TextUtils.isEmpty(key_item)
                ? null : (ChatMessage) AppContext.fromJson(key_item);
        sessionType = session.sessionType;
        if (sessionType == 0) {
            UserProfile peerAccount = ChatContactCache.getInstance().getRecord(sessionId);
            // A one-to-one session needs the peer's cached profile for its title, so the activity
            // closes without one.
            if (peerAccount == null) {
                getActivity().finish();
                return;
            }
            updateTitle(peerAccount);
            ApiFacade.loadUserInfo(sessionId, new Callback<UserProfile>() {
                @Override
                public void onResult(final UserProfile result) {
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void execute(Exception exception) {
                            updateTitle(result);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, int errorMessage) {
                }
            });
        } else {
            GroupInfo groupInfo = ContactManager2.getInstance().getById(sessionId);
            setTitleWithCount(GroupNameFormatter.getGroupName(groupInfo), groupInfo.getSortedMembers().size());
            titleBarButton.getView().
                    setVisibility(groupInfo.getMember(AccountManager.getInstance().getUid()) == null
                            ? View.GONE : View.VISIBLE);
        }

        // Rows are gathered in doInBackground and handed to the adapter only in onComplete, after
        // a 50 ms delay.
        TaskRunner.executeBackground(new TaskCallback() {
            List<ChatMessage> in = new ArrayList<>();

            @Override
            public void doInBackground() {
                List<ChatMessage> items = new ArrayList<>();
                if (anchor == null) {
                    items.addAll(FileRecordManager.getInstance().listPage(sessionId, 0,
                            unreadCount + 20));
                    if (!items.isEmpty() && unreadCount > 0 &&
                            items.size() >= unreadCount) {
                        // The last unreadCount entries are treated as unread, and the anchor is
                        // the first of them. For example, with unreadCount 3 and 23 rows returned,
                        // the anchor is index 20. If fewer rows come back than the unread count,
                        // no anchor is set and the list opens at the last item.
                        unreadAnchor = items.get(items.size() - unreadCount);
                    }
                } else {
                    // With an anchor the window is up to 10 rows on each side of its send time.
                    // The anchor is removed from both halves and inserted once between them, so it
                    // appears once even if both queries return it. Up to 21 rows result.
                    List<ChatMessage> early = FileRecordManager.getInstance().listRange(sessionId, anchor.getSendTime(), 10);
                    early.remove(anchor);
                    List<ChatMessage> later = FileRecordManager.getInstance().listSince(sessionId, anchor.getSendTime(), 10);
                    later.remove(anchor);
                    items.addAll(early);
                    items.add(anchor);
                    items.addAll(later);
                }

                int size = items.size();
                Logger.debug("UI.Chat.ChatFragment", "setMessages() " + size);
                for (int i = 0; i < size; i++) {
                    ChatMessage c = items.get(i);
                    // A type 999 message is expanded into one copy per media param, each holding
                    // that param as its send task. When expansion returns null or an empty list,
                    // the message is not shown at all.
                    if (c.getType() == 999) {
                        List<AbstractMediaParam> param = expandCollectionMessage(c, 0);
                        if (param != null && !param.isEmpty()) {
                            for (AbstractMediaParam data : param) {
                                ChatMessage ch = c.copy();
                                ch.setSendTask(data);
                                in.add(ch);
                                Logger.debug("UI.Chat.ChatFragment", "data: " + data);
                            }
                        }
                    } else if (c.isMediaType()) {
                        // An in-flight transfer task object, when one exists, replaces the stored
                        // row, so later transfer events update the same item.
                        ChatMessage enqueued = TransTaskManager.getInstance().getTask(c.getMessageId());
                        if (enqueued != null) {
                            in.add(enqueued);
                        } else {
                            // Type 6 rows without a live task get their progress reset. The value
                            // is 2 unless the folder media type is PHOTO, in which case it is 6.
                            if (c.getType() == 6) {
                                FileRecordManager.getInstance().updateProgress(c, 0,
                                        c.getFolderInfo().getType() == null ||
                                                c.getFolderInfo().getType() != MediaType.PHOTO
                                                ? 2
                                                : 6);
                            }
                            in.add(c);
                        }
                    } else {
                        in.add(c);
                    }
                }
                Logger.debug("UI.Chat.ChatFragment", "setMessages() messages : " + in.size());
            }

            @Override
            public void onComplete(Exception e) {

                messageAdapter.setData(new ArrayList<>(in));
                // The jump to the unread anchor takes priority over the normal position. Otherwise
                // the list opens at the last item, or at the anchor message when one was passed
                // in.
                if (unreadCount > 0 && null != unreadAnchor) {
                    layoutManager.scrollToPositionWithOffset(in.indexOf(unreadAnchor), 0);
                    MessageStateHelper.setSelected(unreadAnchor, true);
                    scrollToBottomView.setScrollBtnCount(unreadCount);
                } else if (in != null && !in.isEmpty()) {
                    int i = anchor == null ? messageAdapter.getItemCount() - 1 : in.indexOf(anchor);
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    onMessagesLoaded(in);
                }
                // Both directions are enabled after every initial load, even an empty one. The
                // first scroll in each direction then probes the store.
                hasMoreHistory = true;
                hasMoreNewer = hasMoreHistory;
            }
        }, 50L);
    }

    @Deprecated
    private void onMessagesLoaded(List<ChatMessage> entries) {
    }

    private List<AbstractMediaParam> expandCollectionMessage(ChatMessage c, int pos) {
        // Returns null for non-collection messages or when the peer profile is not cached. Callers
        // then drop the message.
        if (c == null || c.getType() != 999) {
            return null;
        }

        UserProfile peerAccount = ChatContactCache.getInstance().getRecord(sessionId);
        if (peerAccount == null) {
            return null;
        }
        List<DownloadItem> tasks = OfflineFileManager.getInstance().listFiles(c.getRemark(), c.getExtraInfo(), pos, -1, false);
        long pkg = 0;
        // A pending send uses the own account's uuid and anything else uses the peer's. It stays 0
        // when the own account is missing.
        if (c.isSendPending()) {
            UserProfile account = AccountManager.getInstance().getAccount();
            if (account != null) {
                pkg = account.uuid;
            }
        } else {
            if (peerAccount != null) {
                pkg = peerAccount.uuid;
            }
        }
        return messageConverter.convert(tasks, TransferTask.SourceType.HISTORY, c.getRemark(), pkg);
    }

    private void updateTitle(UserProfile peerAccount) {
        String value = DisplayNameHelper.getDisplayName(peerAccount);
        titleBar.setTitle(value);
    }

    private void setTitleWithCount(String title, int count) {
        if (TextUtils.isEmpty(title)) {
            // "Team" with 5 members gives "Team(5)". An empty name gives " (5)".
            title = " (" + count + ")";
        } else {
            title += "(" + count + ")";
        }
        titleBar.setTitle(title);
    }

    private void openSessionDetail() {
        if (isGroupSession()) {
            PageRouterHolder.getRouter().openActivityPageWith(getActivity(), ContactManager2.getInstance().getById(sessionId));
            return;
        }
        PageRouterHolder.getRouter().openUserDetailPage(getContext(), ChatContactCache.getInstance().getRecord(sessionId), sessionId);
    }

    private void openPortrait(long uid, boolean isCurrentUser) {

        // Nothing opens unless the uid has a cached profile.
        if (ChatContactCache.getInstance().getRecord(uid) != null) {
            PageRouterHolder.getRouter().openUserChatPage(getActivity(), ChatContactCache.getInstance().getRecord(uid),
                    "chat");
        }
    }

    private boolean isGroupSession() {
        // Session type 1 is a group. Type 0 is treated as one-to-one elsewhere in this class.
        return sessionType == 1;
    }

    protected void popFromStack() {
        Session session = SessionManager.getInstance().getSession(sessionId);
        // The session's unread count is cleared before the background task runs.
        SessionManager.getInstance().clearUnread(session);
        TaskRunner.executeBackground(new NamedTask("DB.setAllMessageRead") {
            @Override
            public void run() {
                FileRecordManager.getInstance().deleteById(sessionId);
                BadgeHelper.showBadge(getActivity());
            }
        });
    }

    private boolean canStrangerOrGroup() {
        Session session = SessionManager.getInstance().getSession(sessionId);
        if (session == null) {
            return false;
        }
        boolean canOpenPortrait = true;
        // Group sessions always pass. A one-to-one session passes only when its peer profile is
        // cached and activated.
        if (session.sessionType == 0) {
            UserProfile peerAccount = ChatContactCache.getInstance().getRecord(session.sessionId);
            if (peerAccount == null) {
                canOpenPortrait = false;
            } else {
                canOpenPortrait = peerAccount.activation;
            }
        }
        return canOpenPortrait;
    }

    private void resendMessage(final ChatMessage message) {
        // The failed item leaves the list first. The resent copy reappears through sendListener
        // once it is posted.
        messageAdapter.removeItem(message);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (message.isMediaType()) {
                    // Media messages have their transfer task removed and saved again before the
                    // old record is deleted.
                    TransTaskManager.getInstance().removeTask(message);
                    TransTaskManager.getInstance().saveTask(message);
                    FileRecordManager.getInstance().unindex(message);
                }
                FileRecordManager.getInstance().deleteRecord(message, false);
                ChatMessage resend = message.copy();
                // The copy gets a fresh id tagged with the session type and CREATED status, with
                // the current user as sender, and is addressed back to this session.
                resend.setMessageId(IdWorker.getInstance().nextIdWithTag(message.getSessionType()));
                resend.setStatus(ChatMessage.MsgStatus.CREATED);
                resend.setReceiverId(sessionId);
                resend.setSessionId(sessionId);
                resend.setSenderId(AccountManager.getInstance().getUid());
                MessageManager.getInstance().sendMessage(resend);
            }
        });
    }

    //pos 小 即会有更多的历史消息
    private void loadOlderMessages(final int pageSize) {
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();

        // Older pages load only while hasMoreHistory is set and the value read from the layout
        // manager is below 5.
        if (!hasMoreHistory || firstPosition >= 5) {
            return;
        }
        // The flag is cleared before the task starts so repeated scroll callbacks cannot queue
        // overlapping loads. It is set again only in onComplete.
        hasMoreHistory = false;
        TaskRunner.execute(new TaskCallback() {
            private List<ChatMessage> temps = new ArrayList<>();
            ChatMessage oldest;

            @Override
            public void doInBackground() {
                List<ChatMessage> messages = new ArrayList<>();
                if (sessionId <= 0) {
                    return;
                }
                oldest = messageAdapter.getItems().get(0);
                long timestamp = oldest.getSendTime();
                messages = FileRecordManager.getInstance().listRange(sessionId, timestamp, pageSize);
                int size = messages.size();
                for (int i = 0; i < size; i++) {
                    ChatMessage c = messages.get(i);
                    if (c.getType() == 999) {
                        List<AbstractMediaParam> param = expandCollectionMessage(c, 0);
                        if (param != null && !param.isEmpty()) {
                            for (AbstractMediaParam data : param) {
                                ChatMessage ch = c.copy();
                                ch.setSendTask(data);
                                temps.add(ch);
                            }
                        }
                    } else if (c.isMediaType()) {
                        ChatMessage enqueued = TransTaskManager.getInstance().getTask(c.getMessageId());
                        if (enqueued != null) {
                            temps.add(enqueued);
                        } else {
                            // The default of 6 is only used inside the type 6 branch, where it is
                            // always overwritten.
                            int mimetype = 6;
                            if (c.getType() == 6) {
                                mimetype = c.getFolderInfo().getType() == null ||
                                        c.getFolderInfo().getType() != MediaType.PHOTO
                                        ? 2
                                        : 6;
                                FileRecordManager.getInstance().updateProgress(c, 0, mimetype);
                            }
                            temps.add(c);
                        }
                    } else {
                        temps.add(c);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                if (temps == null || temps.isEmpty()) {
                    hasMoreHistory = false;
                } else {
                    Logger.error("UI.Chat.ChatFragment", "temps:" + temps.size());
                    // The query is keyed on the send time of the current first item, so that item
                    // can come back in the results. Only the rows before it are inserted, which
                    // keeps it from appearing twice.
                    if (oldest != null && temps.contains(oldest)) {
                        int index = temps.indexOf(oldest);
                        if (index > 0) {
                            messageAdapter.addItems(0, temps.subList(0, index));
                        } else {
                            // The boundary item came back first and nothing older was inserted.
                            // The shared pageSize field grows by 20, so the next scroll asks for a
                            // larger page.
                            ChatFragment2.this.pageSize = pageSize + 20;
                        }
                    } else {
                        messageAdapter.addItems(0, new ArrayList<>(temps));
                    }
                    // A full page means more history may exist. With pageSize 20, 20 rows keep
                    // paging on and 12 rows stop it. Expanded collection copies count toward the
                    // size.
                    hasMoreHistory = temps.size() >= pageSize;
                }
                onMessagesLoaded(temps);
            }
        });

    }

    private void loadNewerMessages(final int pageSize) {

        final int lastPosition = layoutManager.findLastVisibleItemPosition();
        // Newer pages load only while hasMoreNewer is set and the value read from the layout
        // manager is past the item count minus 5. With 40 items it must exceed 35.
        if (!hasMoreNewer || lastPosition <= messageAdapter.getItemCount() - 5) {
            return;
        }
        // Cleared up front for the same reason as in loadOlderMessages, so only one newer-page
        // load runs at a time.
        hasMoreNewer = false;
        TaskRunner.execute(new TaskCallback() {
            private List<ChatMessage> temps = new ArrayList<>();
            private ChatMessage newest;

            @Override
            public void doInBackground() {
                List<ChatMessage> messages = new ArrayList<>();
                if (sessionId <= 0) {
                    return;
                }
                int position = messageAdapter.getItems().size() - 1;
                newest = messageAdapter.getItems().get(position);
                long timestamp = newest.getSendTime();
                messages = FileRecordManager.getInstance().listSince(sessionId, timestamp, pageSize);

                int size = messages.size();
                for (int i = 0; i < size; i++) {
                    ChatMessage c = messages.get(i);
                    if (c.getType() == 999) {
                        List<AbstractMediaParam> param = expandCollectionMessage(c, 0);
                        if (param != null && !param.isEmpty()) {
                            for (AbstractMediaParam data : param) {
                                ChatMessage ch = c.copy();
                                ch.setSendTask(data);
                                temps.add(ch);
                            }
                        }
                    } else if (c.isMediaType()) {
                        ChatMessage enqueued = TransTaskManager.getInstance().getTask(c.getMessageId());
                        if (enqueued != null) {
                            temps.add(enqueued);
                        } else {
                            int mediatype = 6;
                            if (c.getType() == 6) {
                                mediatype = c.getFolderInfo().getType() == null ||
                                        c.getFolderInfo().getType() != MediaType.PHOTO
                                        ? 2
                                        : 6;
                                FileRecordManager.getInstance().updateProgress(c, 0, mediatype);
                            }
                            temps.add(c);
                        }
                    } else {
                        temps.add(c);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                if (temps == null || temps.isEmpty()) {
                    hasMoreNewer = false;
                } else {
                    Logger.error("UI.Chat.ChatFragment", "temps:" + temps.size());
                    // The query starts at the current last item's send time, which can return that
                    // item. Only the rows after it are appended.
                    if (newest != null && temps.contains(newest)) {
                        int index = temps.indexOf(newest);
                        if (index < temps.size() - 1) {
                            messageAdapter.addItems(temps.subList(index + 1, temps.size()));
                        } else {
                            // The boundary item was the last row returned, so nothing was
                            // appended. The next request grows by 20.
                            ChatFragment2.this.pageSize = pageSize + 20;
                        }
                    } else {
                        messageAdapter.addItems(new ArrayList<>(temps));
                    }

                    // Paging continues only after a full page.
                    hasMoreNewer = temps.size() >= pageSize;
                }
                onMessagesLoaded(temps);
            }
        });

    }

    private void openPhotoPreview(Context context, ChatMessage item) {
        Bundle bundle = new Bundle();
        bundle.putLong("session_id", item.getSessionId());
        // The message JSON goes under "key_item", the same key loadInitialMessages reads as its
        // anchor.
        bundle.putString("key_item", AppContext.toJson(item));
        bundle.putString("preview_type", "preview_session_photos");
        PhotoPreviewFragment2 fragment = new PhotoPreviewFragment2();
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(context, fragment);
    }

    private void hideInviteView(UserProfile peerAccount) {
        if (peerAccount == null) {
            return;
        }
        // The session id is also the peer's key in this class, so only this chat's peer hides the
        // bar.
        if (peerAccount.uuid != sessionId) {
            return;
        }
        TaskRunner.execute(new TaskCallback2() {
            @Override
            public void onComplete(Exception e) {
                if (inviteFriendView != null) {
                    inviteFriendView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void forwardMessage(final ChatMessage message) {
        showLoadingDialog();

        // One handler is created on first use and reused for later forwards. It is removed in onDestroyView().
        if (forwardListener == null) {
            forwardListener = new MessageHandler() {

                @Override
                public boolean accept(Message2 event) {
                    // The handler accepts any Post event on the bus.
                    return event instanceof Post;
                }

                @Override
                public void handlePost(Message2 event) {

                }

                @Override
                public void handleRefresh(Message2 event) {
                    // Every refresh dismisses the loading dialog. Only an event carrying a message
                    // then opens the share dialog.
                    TaskRunner.execute(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            dismissLoadingDialog();
                        }
                    });

                    if (!(event instanceof Post)) {
                        return;
                    }
                    final ChatMessage item = ((Post) event).getMessage();
                    if (item == null) {
                        return;
                    }
                    TaskRunner.execute(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            ShareLinkDialog dialog = new ShareLinkDialog(item, ChatFragment2.this, ChatFragment2.this.getChildFragmentManager(), null, 204, false);
                            dialog.setPortal("ChatPage");
                            dialog.show();
                        }
                    });
                }

                @Override
                public void handleCancel(Message2 event) {
                    TaskRunner.executeBackground(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            dismissLoadingDialog();
                        }
                    });

                }

                @Override
                public void handleDelete(Message2 event) {
                    TaskRunner.executeBackground(new TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            dismissLoadingDialog();

                        }
                    });

                }
            };
            MessageManager.addMessageHandler(forwardListener);
        }

        Post item = new Post();
        item.user = AccountManager.getInstance().getAccount();
        item.setMessage(message);
        // The item carries the current account and the message to forward. Answers arrive through
        // forwardListener.
        item.postVisibility = 4;
        MessageManager.getInstance().postMessage(item);
    }

    private void copyText(Context context, String input) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(input);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText(null, input);
            clipboard.setPrimaryClip(clip);
        }
        ToastUtils.show(context.getResources().getString(R.string.common_content_copied),
                3000);
    }

    private void favoriteMessage(final Context context, final ChatMessage message) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The message is passed to ApiFacade as a single-item list.
                FileRecordManager.getInstance().unindex(message);
                List<ChatMessage> source = new LinkedList<>();
                source.add(message);
                ApiFacade.addFavorites(source, 0L, 0, new Callback() {
                    @Override
                    public void onResult(Object result) {
                        TaskRunner.execute(new TaskCallback2() {
                            @Override
                            public void onComplete(Exception e) {
                                ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                                LinkedHashMap<String, String> map = messageParams(message);
                                map.put("status", "success");
                                Tracker.clickPopup(
                                        PathBuilder.createFrom("/Chat").append("/Press").build(),
                                        null, "/Favorites", map);
                            }
                        });
                    }

                    // Every onProgress callback is reported as a failure, with a fail toast and a
                    // "fail" status.
                    @Override
                    public void onError(int error, int current) {
                        TaskRunner.execute(new TaskCallback2() {
                            @Override
                            public void onComplete(Exception e) {
                                ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                                LinkedHashMap<String, String> map = messageParams(message);
                                map.put("status", "fail");
                                Tracker.clickPopup(
                                        PathBuilder.createFrom("/Chat").append("/Press").build(),
                                        null, "/Favorites", map);
                            }
                        });

                    }
                });
            }
        });

    }

    private void scrollToBottomIfNear() {
        int position = layoutManager.findLastCompletelyVisibleItemPosition();
        // Jumps only when the position from the layout manager is within 6 of the end. With 30
        // items, 24 or more jumps to item 29.
        if (position >= messageAdapter.getItemCount() - 6) {
            layoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, 0);
        }
    }

    private void showInviteDialog() {
        String message = getResources().getString(R.string.invite_message);
        ShareLinkDialog dialog = new ShareLinkDialog(message, this, getFragmentManager(), null, 201);
        dialog.setPortal("chat");
        dialog.show();
    }

    @Override
    public String getTitle() {
        return "/Chat";
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissLoadingDialog() {
        // Does nothing if no loading dialog was ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reportMessageAction(ChatMessage message, String act) {
        LinkedHashMap<String, String> map = messageParams(message);
        map.put("action", act);
        Tracker.clickPopup(
                PathBuilder.createFrom("/Chat").append("/Press").build(),
                null, "/Forward", map);
    }

    private void reportPageView() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                String portal = getPreviousTitle();
                if (portal != null) {
                    params.put("portal", portal);
                }
                params.put("type", sessionType == 0 ? "individual" : "group");
                if (sessionType == 0) {
                    // The identity falls through in order: "null" without a cached profile, then
                    // little_secretary, me, friend, and mobilecontact when not activated. Anything
                    // left over is "stranger". Group sessions send no identity.
                    String identity = "stranger";
                    UserProfile user = ChatContactCache.getInstance().getRecord(sessionId);
                    if (user == null) {
                        identity = "null";
                    } else if (MessageTypeUtils.isSupportedType(sessionId)) {
                        identity = "little_secretary";
                    } else if (user.getUuid() == AccountManager.getInstance().getUid()) {
                        identity = "me";
                    } else if (user.isMyFriend()) {
                        identity = "friend";
                    } else if (!user.activation) {
                        identity = "mobilecontact";
                    }
                    params.put("identity", identity);
                }
                Tracker.showVe(PathBuilder.createFrom("/Chat").append("/0").append("/0").build(), null, params);
            }
        });

    }

    private LinkedHashMap<String, String> messageParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String type = null;
        // Types without a name, such as 4 or 999, put a null "type" value into the map.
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
        return params;
    }

    private String messageTypeName(ChatEntry entry) {
        // Entries of other classes get an empty name.
        String name = "";
        if (entry instanceof BatchMessage) {
            name = ((BatchMessage) entry).getPeer().name().toLowerCase() + "collection";
        } else if (entry instanceof TransferItem) {
            name = ((TransferItem) entry).getPeer().name().toLowerCase();
        } else if (entry instanceof MessageGroup) {
            name = ((MessageGroup) entry).category.name().toLowerCase() + "collection";
        }
        return name;
    }

    private void reportF2FPress(String copy, String type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        Tracker.clickPopup(PathBuilder.
                createFrom("/Chat").append("/F2FPress").build(), null, copy, params);
    }
}
