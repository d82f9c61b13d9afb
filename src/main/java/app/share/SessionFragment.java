/*
 * Drives the chat-list screen: a RecyclerView of sessions topped by header rows for search, an
 * optional send/receive panel on tablets and a notification badge, plus a title that follows the
 * connection state and a transfer indicator. onViewCreated builds the views in a fixed order,
 * registers listeners on SessionManager, ChatContactCache, PipeStatusManager, AccountManager,
 * BadgeManager, TransTaskManager and CodecUtils from a TaskRunner task, then loads sessions,
 * transfers and contacts; onDestroyView removes the same listeners. Observers that change the list
 * or the title go through TaskRunner callbacks before touching views, and list changes end in
 * updateEmptyState, which also recomputes the bottom padding. Usage events go to Tracker under
 * /ChatList paths and friend counts go to StatsReporter.
 */
package app.share;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.account.widget.ProgressView;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.contacts.SelectContactsActivity;
import com.meldalia.imt.discover.PostTipsView;
import com.meldalia.imt.download.TransferringActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionFragment extends BaseFragment {

    private final static String TAG = "UI.SessionFragment";
    /**
     * Delay, in milliseconds, passed to TaskRunner.executeDelayed before loadTransfers reads the
     * task list from TransTaskManager.
     */
    private final static int TRANSFER_LOADING_DELAYED = 3000;

    private ImageView avatarView;
    private TextView titleView;
    private View newChatView;

    private CustomSearchView searchView;
    private View sendButton;
    private View receiveButton;
    private View shareLiteHeader;

    private NotificationBadgeView notificationView;
    private View rootView;
    private View transferView;
    private View postButton;
    private ProgressView progressView;
    private TextView hintView;
    private PostTipsView postTipsView;
    private View emptyView;
    private RecyclerView sessionsView;
    private SessionAdapter sessionAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that builds the fragment. It carries the delayed 0x1000 message posted by updatePipeState(4)
     * and the contact-reload retries posted by loadContactsWithRetry.
     */
    private Handler pipeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 0x1000 is the only message code this handler acts on. When it arrives, three seconds
            // after a "loading" title was shown, it forces the title back to state 3 unless
            // updatePipeState(0) removed the message first.
            if (msg.what == 0x1000) {
                updatePipeState(3);
            }
        }
    };

    /**
     * Kept in a field so the onNext callback built inside showGuide can dismiss the overlay it
     * belongs to.
     */
    private GuideOverlay guidePopup;
    /**
     * One-shot guard for the global layout listener. The listener is never removed and runs on
     * every layout pass, so this flag limits scrollDownOnce and the guide check to the first pass.
     */
    private boolean layoutDone;
    private boolean postEnabled;
    /**
     * Set by reportSessionCount after the first count is sent, and reset when a REFRESH change
     * arrives with no session, so the next load reports again. setUserVisibleHint re-reports only
     * once this is true.
     */
    private boolean sessionsReported;
    /**
     * Computed in setupList before createAdapter reads it. It decides whether the send/receive
     * header and its divider are added to the list.
     */
    private boolean sharePortalEnabled;
    /**
     * Shared by loadTransfers, updateTransferItem and the DiscoveryTransferAnimator built in
     * setupList, which all see the same instance. Its size or its add/remove result becomes the
     * unread count shown on the transfer badge.
     */
    private DiscoveryCache transferList = new DiscoveryCache();
    private DiscoveryTransferAnimator transferHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setupList, because setupList hands hintView and transferView
        // to the DiscoveryTransferAnimator. Those fields would still be null if the order were
        // swapped.
        initViews(view);
        setupList(view);
        registerObservers();
        // Sessions, transfer setup and contact sync start only when the account may use the
        // feature. The list header and the observers are set up in every case, so later account
        // changes can still fill the list.
        if (AccountManager.getInstance().canUseFeature()) {
            loadSessions();
            initTransfer();
            syncContacts();
        }
        // The invite check runs for any signed-in user, whether or not canUseFeature passed.
        if (AccountManager.getInstance().isSignedIn()) {
            Logger.info(TAG, "user is first login in.");
            InvitePopupHelper.popupInviteIfNeeded(getHostActivity());
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Repeats the /ChatList view event each time the page becomes visible, but only after
        // loadSessions has sent the first one. This payload also carries the account type, which
        // reportSessionCount does not include.
        if (visible && sessionsReported) {
            Map<String, String> payload = new LinkedHashMap<>();
            payload.put("number", "" + sessionAdapter.getItems().size());
            payload.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
            Tracker.showVe(PathBuilder.createFrom("/ChatList").append("/0").append("/0").build(), null, payload);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the avatar visibility is rechecked here. The picture itself is reloaded by
        // refreshAvatar on login and by the user observer.
        updateAvatarVisibility();
    }

    @Override
    public void onDestroyView() {
        // Teardown must mirror registerObservers(). Any listener added there has to be removed
        // here, and the delayed 0x1000 message and a pending contacts reload are dropped as well.
        pipeHandler.removeCallbacksAndMessages(null);
        PipeStatusManager.getInstance().removeListener(pipeStateListener);
        TransTaskManager.getInstance().removeListener(transferObserver);
        ChatContactCache.getInstance().removeListener(userObserver);
        SessionManager.getInstance().removeListener(sessionObserver);
        BadgeManager.getInstance().removeActionListener(friendsObserver);
        AccountManager.getInstance().removeListener(contactsObserver);
        BadgeManager.getInstance().removeListener(operationObserver);
        CodecUtils.removeListener(loginObserver);
        super.onDestroyView();
    }


    public void scrollToNextUnread() {
        // Returns quietly before the layout manager is queried when the adapter is missing or has
        // no rows.
        if (sessionAdapter == null || sessionAdapter.getItemCount() == 0) {
            return;
        }

        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();
        // The adapter searches for the next unread row relative to the visible window. A positive
        // result is moved one row further down, while zero or a negative result is kept as is.
        int nextUnreadPosition = sessionAdapter.nextUnreadPosition(first, last);
        if(nextUnreadPosition >0){nextUnreadPosition++;}//负数包括0
        Logger.debug(TAG,"nextUnReadPosition=="+nextUnreadPosition);
        // Example: with first = 2, a result of 5 becomes 6 and the distance is 4. A target equal
        // to first gives distance 0, and the method stops without scrolling.
        final int distance = Math.abs(nextUnreadPosition - first);
        if (distance == 0) {
            return;
        }

        if (nextUnreadPosition < first) {
            // Targets above the window are handled in two ways: a target more than 20 rows away
            // goes through layoutManager.scrollToPositionWithOffset(target, 0), a nearer one
            // through sessionsView.smoothScrollToPosition(target).
            if(distance > 20) {
                layoutManager.scrollToPositionWithOffset(nextUnreadPosition, 0);
            }else {
                sessionsView.smoothScrollToPosition(nextUnreadPosition);
            }
            return;
        }

        // The target is inside the visible window, so its child view is already laid out and its
        // on-screen top can be measured.
        if (nextUnreadPosition <= last) {
            // delta is used as a child index, so it must fall in 0..getChildCount()-1. Example:
            // first = 3, target 8 reads child 5 and passes its top to
            // sessionsView.smoothScrollBy(0, top). Any other delta falls back to
            // layoutManager.scrollToPositionWithOffset.
            int delta = nextUnreadPosition - first;
            if (delta >= 0 && delta < sessionsView.getChildCount()) {
                int top = sessionsView.getChildAt(delta).getTop();
                sessionsView.smoothScrollBy(0, top);
            } else {
                layoutManager.scrollToPositionWithOffset(nextUnreadPosition, 0);
            }
            return;
        }

        // A target below the last visible row is pinned to the top at once, without animation,
        // whatever its distance.
        layoutManager.scrollToPositionWithOffset(nextUnreadPosition, 0);
    }

    private void loadSessions() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // Filled by run() and read by onComplete, so the count logged and reported is the
            // snapshot taken by run().
            private List<Session> sessions = new ArrayList<>();

            @Override
            public void run() {
                sessions.addAll(SessionManager.getInstance().getSessions());
            }

            @Override
            public void onComplete(Exception error) {
                Log.v(TAG, "load sessions: " + sessions.size());
                // Clears the spinner that setupList started, whether or not any sessions came
                // back. The error argument is not checked, so a failed load shows whatever run()
                // collected.
                progressView.setLoading(false);
                sessionAdapter.setSessions(sessions);
                updateEmptyState();
                reportSessionCount(sessions.size());
            }
        });
    }

    private void syncContacts() {
        // Signed-out users skip both the contact load and the user-info request.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        // A missing "load_contacts_success" flag sends the load down the retrying path, and friend
        // stats are then reported from its onResult. When the flag is present, contacts are taken
        // as already loaded and stats are reported at once.
        if (!Preferences.getInstance().hasFlag("load_contacts_success")) {
            loadContactsWithRetry();
        } else {
            reportFriendStats();
        }
        // Runs on both branches, requesting the signed-in user's profile with no callback.
        ApiFacade.loadUserInfo(AccountManager.getInstance().getUid(), null);
    }

    private void loadContactsWithRetry() {
        ApiFacade.loadContacts(new Callback<List<UserProfile>>() {

            @Override
            public void onResult(List<UserProfile> profiles) {
                // Friend stats are reported after each successful contact load. The profile list
                // itself is not used here.
                reportFriendStats();
            }

            // Each error schedules another full load 1000 ms later, as long as the user is still
            // signed in and the view is still there. Only onResult reports friend stats.
            @Override
            public void onError(int cur, int total) {
                if (AccountManager.getInstance().isSignedIn() == false) {
                    return;
                }
                pipeHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getView() != null) {
                            loadContactsWithRetry();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void reportFriendStats() {
        TaskRunner.executeNamed(new TaskRunner.NamedTask("frd_num") {
            int friendNum;
            int contactNum;
            int validContactNum;
            int followerNum;
            boolean permissionGranted;

            @Override
            public void run() {
                // friendNum counts visible cached contacts, contactNum counts every UserWithStatus
                // from TaskRegistry, and validContactNum counts only those whose status equals 4.
                friendNum = ChatContactCache.getInstance().getVisibleRecords().size();
                List<UserWithStatus> contacts = TaskRegistry.getInstance().getAll();
                contactNum = contacts.size();
                for (UserWithStatus uws : contacts) {
                    if (uws.status == 4) {
                        validContactNum++;
                    }
                }
                // The permission result becomes the "status" field of the event as "1" or "0".
                permissionGranted = PermissionManager.getInstance()
                        .hasPermission(getHostContext(), PermissionManager.CONTACTS_PERMISSIONS);
                UserProfile user = ChatContactCache.getInstance()
                        .getRecord(AccountManager.getInstance().getUid());
                // With no cached record for the current uid, followerNum keeps its default of 0.
                if (user != null) {
                    followerNum = (int) user.followedRecord;
                }
                reportFriendsNum(friendNum, contactNum, validContactNum, permissionGranted, followerNum);
            }
        });
    }

    private void initTransfer() {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                // The returned instance is discarded. The call is made only for whatever
                // getInstance does on first access, scheduled with a delay argument of 50.
                TransTaskManager.getInstance();
            }
        }, 50);
    }

    private void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swap account
                showAccountPopup(v);
            }
        });
        
        titleView = (TextView) view.findViewById(R.id.title);

        transferView = view.findViewById(R.id.transfer);
        // Tapping the transfer indicator opens the transfers page and logs the click, through
        // onTransferClick and openTransfers.
        transferView.setOnClickListener(this::onTransferClick);

        hintView = (TextView) view.findViewById(R.id.hint);
        postTipsView = (PostTipsView) view.findViewById(R.id.post_tips_view);
        newChatView = view.findViewById(R.id.new_chat);
        newChatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu popup is anchored to the same view that was tapped.
                showMenuPopup(newChatView);
                Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/More").append("/0").build());
            }
        });
        // Starts with the app name. updatePipeState later swaps this text and its typeface as the
        // connection state changes.
        titleView.setText(getString(R.string.app_name));
        refreshAvatar();
    }

    private void onTransferClick(View view) {
        openTransfers();
    }

    private void initSendReceive(View shareHeader) {
        sendButton = shareHeader.findViewById(R.id.send);
        receiveButton = shareHeader.findViewById(R.id.receive);
        // A single command and a single listener serve both buttons. The listener tells them apart
        // by comparing the clicked view with sendButton.
        SendReceiveCommand sendReceiveCommand = new SendReceiveCommand(getHostContext(), "main_button", false);
        SendReceiveClickListener sendReceiveClickListener = new SendReceiveClickListener(sendReceiveCommand);
        sendButton.setOnClickListener(sendReceiveClickListener);
        receiveButton.setOnClickListener(sendReceiveClickListener);
    }

    private void setupList(View view) {
        // The send/receive portal needs a tablet and the "share_portal_enable" remote flag, which
        // defaults to true. The post button's flag defaults to true on phones and false on
        // tablets.
        sharePortalEnabled = DeviceUtils.isTablet() && RemoteConfig
                .getBoolean("share_portal_enable", true);
        postEnabled = RemoteConfig.getBoolean("session_post_btn_enable", !DeviceUtils.isTablet());
        // Stored only in the rootView field. This method then reads the progress and list views
        // from the same view.
        rootView = view;
        progressView = (ProgressView) view.findViewById(R.id.progress_view);
        progressView.setLoading(true);
        // The animator receives the shared transferList, so the counts written in loadTransfers
        // and updateTransferItem drive the badge it shows.
        transferHelper = new DiscoveryTransferAnimator(getHostActivity(), (ViewGroup) view, hintView, transferView,
                transferList);

        sessionsView = (RecyclerView) view.findViewById(R.id.sessions_view);
        layoutManager = new LinearLayoutManager(getHostContext());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        sessionsView.setLayoutManager(layoutManager);
        // Item animations are turned off for list changes.
        sessionsView.setItemAnimator(null);
        // createAdapter also sets the sessionAdapter field and builds the header views. Anything
        // reading sessionAdapter must therefore run after this line.
        sessionsView.setAdapter(createAdapter());
        postButton = view.findViewById(R.id.post);
        // Must come after postButton is found, since updatePostVisibility writes its visibility
        // directly.
        updatePostVisibility();
        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddFriendClick();
            }
        });
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!layoutDone) {
                    layoutDone = true;
                    scrollDownOnce();

                    // The send/receive guide is shown at most once per install. The preference is
                    // set right after it is shown, and the check runs only on the first layout
                    // pass.
                    if (!AppPrefs.isLiteSessionGuide()) {
                        showGuide(shareLiteHeader);
                        AppPrefs.setLiteSessionGuide(true);
                    }
                }
            }
        });
        // Schedules the transfer snapshot TRANSFER_LOADING_DELAYED milliseconds later, after
        // transferHelper exists, because its onComplete writes the count into transferHelper.
        loadTransfers();
    }

    private void registerObservers() {
        // Every listener is added from one named TaskRunner task. onDestroyView removes the same
        // set, so any listener added here needs a matching removal there.
        TaskRunner.executeNamed(new TaskRunner.NamedTask("init") {

            @Override
            public void run() {
                SessionManager.getInstance().addListener(sessionObserver);
                ChatContactCache.getInstance().addListener(userObserver);
                PipeStatusManager.getInstance().addListener(pipeStateListener);
                AccountManager.getInstance().addListener(contactsObserver);
                BadgeManager.getInstance().addListener(operationObserver);
                TransTaskManager.getInstance().addListener(transferObserver);
                BadgeManager.getInstance().addActionListener(friendsObserver);
                CodecUtils.addListener(loginObserver);
            }
        });
    }

    private void loadTransfers() {
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {

            @Override
            public void run() {
                // Replaces the whole cached list with the manager's current tasks, so transfers
                // already recorded by updateTransferItem are overwritten by this snapshot.
                transferList.replaceAll(TransTaskManager.getInstance().getAllTasks());
            }

            @Override
            public void onComplete(Exception error) {
                // The badge count is the full size of the list, not only the transfers still
                // running.
                transferHelper.setUnreadCount(transferList.size());
            }
        }, TRANSFER_LOADING_DELAYED);
    }

    private void openTransfers() {
        TransferringActivity.start(getHostContext());
        Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/Transferring").append("/0").build());
    }

    private SessionAdapter createAdapter() {
        // The listener and headers are attached before the adapter is returned to setAdapter.
        // Header order is search, then the optional share header and divider, then the
        // notification view.
        sessionAdapter = new SessionAdapter(null, ImageLoader2.with(this));
        sessionAdapter.setListener(sessionAdapterListener);
        sessionAdapter.addHeaderView(createSearchView());
        if (sharePortalEnabled) {
            sessionAdapter.addHeaderView(createShareHeader());
            sessionAdapter.addHeaderView(createDivider());
        }
        sessionAdapter.addHeaderView(createNotificationView());
        // Header rows take effect only once headers are enabled. onLogin later inserts a
        // notification header at getHeaderCount(), after the existing ones, when none was created.
        sessionAdapter.setHeaderEnabled(true);
        return sessionAdapter;
    }

    private View createShareHeader() {
        // Kept in shareLiteHeader so the first layout pass can anchor the guide to it, and so
        // initSendReceive can find the two buttons inside.
        shareLiteHeader = View
                .inflate(getHostContext(), R.layout.share_lite_send_and_receive_hedaer_layout, null);
        initSendReceive(shareLiteHeader);
        return shareLiteHeader;
    }

    private View createDivider() {
        return View.inflate(getHostContext(), R.layout.session_divider, null);
    }

    private void showGuide(View target) {
        View content = LayoutInflater.from(getHostContext()).inflate(R.layout.guide_send_receive, null);
        guidePopup = ((GuideOverlay.Builder) null)
                .with(getHostContext())
                .anchor(target)
                .content(content)
                .direction(GuideOverlay.Direction.BOTTOM)
                .shape(GuideOverlay.GuideShape.RECTANGULAR)
                .offset(0, 200)
                .padding((int) getResources().getDimension(R.dimen.common_1))
                .maskColor(getResources().getColor(R.color.common_black_transparent_80))
                .onNext(new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        // Closes the overlay that this listener was attached to, through the
                        // guidePopup field set when build() returned.
                        guidePopup.dismiss();
                    }
                })
                .build();
        guidePopup.show();
    }

    private void initEmptyView() {
        Logger.info(TAG, "initEmptyView: lite");
        // Created lazily on the first updateEmptyState call and kept for the fragment's life, so
        // later calls only toggle its visibility.
        emptyView = createEmptyView();
        sessionAdapter.setEmptyView(emptyView);

    }

    private View createEmptyView() {
        View view = View.inflate(getHostContext(), R.layout.session_lite_empty_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_view_top);
        ImageLoadHelper
                .loadResource(getHostContext(), R.drawable.session_lite_empty_icon, imageView, 0);
        return view;
    }

    private void updatePostVisibility() {
        // The post button shows only when the remote flag is on, the account has a uid and the
        // account is not a type-one account. It is rechecked after each login.
        boolean visible = postEnabled
                && AccountManager.getInstance().hasUid() && !AccountManager.getInstance().isTypeOneAccount();
        postButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateEmptyState() {
        // The empty view is built the first time this method runs, since sessions load
        // asynchronously and this is the first place it is needed.
        if (emptyView == null) {
            initEmptyView();
        }
        // Empty means no session rows and no visible notification header. A hidden or missing
        // badge row with no sessions shows the empty view.
        emptyView.setVisibility(sessionAdapter.getItems().isEmpty() && (notificationView == null
                || notificationView.isHidden()) ? View.VISIBLE : View.GONE);
        // Padding depends on the same row counts, so it is recomputed with every empty-state
        // change.
        updateListPadding();
    }

    private View createSearchView() {
        searchView = new CustomSearchView(getHostContext());
        // The text field does not take focus. Any tap goes to searchClickListener, which logs the
        // click, runs the login guard and opens the page.
        searchView.setEditTextClickable(false);
        searchView.setSearchViewClickListener(searchClickListener);
        return searchView;
    }

    private View createNotificationView() {
        notificationView = new NotificationBadgeView(getHostContext());
        notificationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNotificationClick();
            }
        });
        notificationView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Long-pressing the badge row opens its delete popup. showItemPopup always returns
                // true, which consumes the long click so no normal click follows.
                return showItemPopup(view);
            }
        });
        return notificationView;
    }

    private boolean showItemPopup(View anchor) {
        View popupView = LayoutInflater.from(getHostContext()).inflate(R.layout.session_item_popup, null);
        AnchoredPopupWindow popup = new AnchoredPopupWindow(popupView, anchor);
        popupView.findViewById(R.id.popup_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Hiding the badge can leave the list with nothing visible, so the empty state is
                // rechecked after the update is broadcast.
                hideNotification();
                DataSyncManager.getInstance().notifyUpdate();
                updateEmptyState();
            }
        });
        // The popup is shifted left by the screen width minus common_200 and raised by common_48,
        // placing it near the right side of the screen above its anchor's bottom edge.
        popup.showBelow(StringUtils.getScreenWidth(AppContext.getInstance()) -
                        (int) getResources().getDimension(R.dimen.common_200),
                -(int) getResources().getDimension(R.dimen.common_48));
        return true;
    }

    private void hideNotification() {
        if (notificationView != null) {
            notificationView.hideBadge();
        }
    }

    private void onNotificationClick() {
        // Unread is cleared and broadcast before the notification page opens, so returning to the
        // list shows the badge already cleared.
        notificationView.clearUnread();
        DataSyncManager.getInstance().notifyUpdate();
        CommonActivity.startWithFragment(getHostContext(), new NotificationFragment());
        Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/Notification").append("/0").build());
    }

    private void onAddFriendClick() {
        // The click is tracked before the login guard, so it is counted even when the guard stops
        // the navigation.
        Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/AddFriend").append("/0").build());
        if (LoginChecker.guardActivity(getHostActivity())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_show_header", true);
        // "chatlist" marks the entry from the post button. The same fragment opened from the menu
        // gets "more".
        bundle.putString("key_partal", "chatlist");
        CommonActivity.startWithFragmentArgs(getHostContext(), new ContactsFragment(), bundle);
    }

    /**
     * Every item dismisses the popup first. Items behind LoginChecker do nothing further when the
     * guard returns true.
     */
    private void showMenuPopup(View target) {
        View content = LayoutInflater.from(getHostActivity())
                .inflate(R.layout.session_menu_popup, null);
        AnchoredPopupWindow popup = new AnchoredPopupWindow(content, target);
        content.findViewById(R.id.new_chat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/More").append("/AddFriend")
                        .build());
                if (LoginChecker.guardActivity(getHostActivity())) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_show_header", true);
                bundle.putString("key_partal", "more");
                CommonActivity.startWithFragmentArgs(getHostContext(), new ContactsFragment(), bundle);
            }
        });
        content.findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (LoginChecker.guardActivity(getHostActivity())) {
                    return;
                }
                scanQrCode();
            }
        });
        content.findViewById(R.id.popup_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // This item is tracked under the same /More/AddFriend path as the new-chat item,
                // then goes to openSearch.
                Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/More").append("/AddFriend")
                        .build());
                openSearch();
            }
        });
        content.findViewById(R.id.popup_read).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                TaskRunner.execute(new TaskRunner.TaskCallback() {

                    @Override
                    public void run() {
                        // Unread counts and file records are cleared on a TaskRunner task.
                        // onComplete does nothing, so no view is updated directly from here.
                        SessionManager.getInstance().clearAllUnread();
                        FileRecordManager.getInstance().clearAll();
                    }

                    @Override
                    public void onComplete(Exception error) {
                    }
                });
            }
        });
        content.findViewById(R.id.popup_private_group).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Opens contact selection with a CreateGroupFragment, and tracks the click as
                // /More/AddGroup after starting it.
                SelectContactsActivity.start(getHostActivity(),new CreateGroupFragment());
                Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/More").append("/AddGroup")
                        .build());
            }
        });
        content.findViewById(R.id.popup_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Clearing all sessions is not done here. It goes through a confirmation dialog
                // first.
                confirmClearSessions();
            }
        });
        // Both menu-style popups in this class use these offsets: 160 dp to the left and 44 dp up
        // from the anchor.
        popup.showBelow(-DensityUtils.dp(getHostContext(), 160), -DensityUtils.dp(getHostContext(), 44));
    }

    private void scanQrCode() {
        PermissionManager.getInstance()
                .request(getHostActivity(), PermissionManager.CAMERA_PERMISSIONS, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        // On grant, the action routes through the router's openSettingsPage. A
                        // denial does nothing.
                        PageRouterHolder.getRouter().openSettingsPage(getHostContext());
                    }

                    @Override
                    public void onDenied(String permission) {}
                });
        // The scan click is tracked right after the permission request is made, whatever the user
        // answers.
        Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/More").append("/Scan").build());
    }

    private void confirmClearSessions() {
        DefaultDialog dialog = new DefaultDialog(getHostActivity());
        dialog.setTitleVisible(false);
        dialog.setContent(getResources().getString(R.string.session_clear_content));
        dialog.setPositiveText(getResources().getString(R.string.common_content_continue));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the clear starts. Removal of the rows is left to the
                // session listener, since onComplete is empty.
                dialog.dismiss();
                TaskRunner.execute(new TaskRunner.TaskCallback() {

                    @Override
                    public void run() {
                        SessionManager.getInstance().clearAll();
                    }

                    @Override
                    public void onComplete(Exception error) {

                    }
                });
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. No sessions are touched.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updatePipeState(final int state) {
        Logger.info(TAG, "PIPE state:" + state);
        TaskRunner.execute(new TaskRunner.TaskCallback2() {

            @Override
            public void onComplete(Exception error) {
                // When signed out, every state shows the bold app name and no state-specific title
                // is set.
                if (!AccountManager.getInstance().isSignedIn()) {
                    setTitle(getString(R.string.app_name), Typeface.defaultFromStyle(Typeface.BOLD));
                    return;
                }
                switch (state) {
                    // State 0 (closed) also cancels a pending 0x1000 message, so a later timeout
                    // cannot overwrite the closed title with the app name.
                    case 0:
                        setTitle(getString(AccountManager.getInstance().isSignedIn() ? R.string.pipe_state_close
                                        : R.string.app_name),
                                Typeface.defaultFromStyle(Typeface.NORMAL));
                        pipeHandler.removeMessages(0x1000);
                        break;
                    // Both 1 and 2 show the connecting text. The pipe listener only sends 1.
                    case 1:
                    case 2:
                        setTitle(getString(R.string.pipe_state_connecting), Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case 3:
                        setTitle(getString(R.string.app_name), Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    // Shows the loading text and arms a 3000 ms fallback that returns the title to
                    // state 3 through pipeHandler. A second state 4 before then queues a second
                    // message without removing the first.
                    case 4:
                        pipeHandler.sendEmptyMessageDelayed(0x1000, 3000);
                        setTitle(getString(R.string.pipe_state_loading), Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    // Any other value leaves the title unchanged.
                    default:
                        break;
                }
            }
        });
    }

    private void updateListPadding() {
        // Can be reached before setupList has built the list, in which case nothing is done.
        if (sessionAdapter == null || sessionsView == null) {
            return;
        }
        // With nothing to show, the padding is cleared so the empty view lays out against the full
        // list area.
        if (sessionAdapter.getItems().isEmpty() && (notificationView == null || notificationView.isHidden())) {
            sessionsView.setPadding(0, 0, 0, 0);
            return;
        }
        // Adds bottom padding so the rows can scroll far enough for the headers to move off
        // screen. Example: list height 1000 px, header 200 px and 4 rows of 150 px leave 200 px,
        // so the padding is 200 plus common_44. With 10 rows the difference turns negative, is
        // clamped to 0, and the padding is just common_44.
        final int headerHeight = sessionAdapter.getHeaderView().getHeight();
        int contentHeight = sessionAdapter.getItems().size() * (int) getResources()
                .getDimension(R.dimen.common_74);
        int difference = sessionsView.getHeight() - headerHeight - contentHeight;
        difference = Math.max(0, difference);
        int paddingBottom = (int) (difference + getResources().getDimension(R.dimen.common_44));
        sessionsView.setPadding(0, 0, 0, paddingBottom);
    }

    private void scrollDownOnce() {
        // Runs once on the first layout pass and moves the list down by common_44 pixels.
        sessionsView.scrollBy(0, (int) getResources().getDimension(R.dimen.common_44));
    }

    private void setTitle(final String title, final Typeface typeface) {
        titleView.setText(title);
        titleView.setTypeface(typeface);
    }

    private void openSearch() {
        PageRouterHolder.getRouter().openProfilePage(getHostContext());
    }

    private void openContacts() {
        PageRouterHolder.getRouter().openActivityPage(getHostActivity());
    }

    /**
     * Inclusive on both ends. With no laid-out rows, both layout-manager calls return
     * RecyclerView.NO_POSITION.
     */
    private boolean isPositionVisible(int position, LinearLayoutManager layoutManager) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return position >= first && position <= last;
    }

    private void refreshAvatar() {
        refreshAvatarImage();
    }

    private void refreshAvatarImage() {
        if(avatarView == null){
            return;
        }
        // Avatar visibility follows the switch-account preference. The image is loaded only when
        // an account is present, and a null account leaves the old image in place.
        avatarView.setVisibility(AppPrefs.isAllowSwitchAccount() ?
                View.VISIBLE : View.GONE);
        UserProfile user = AccountManager.getInstance().getAccount();
        if (user == null) {
            return;
        }
        ImageLoadHelper.loadUser(ImageLoader2.with(this), user, avatarView);
    }

    private void updateAvatarVisibility(){
        if(avatarView == null){
            return;
        }
        avatarView.setVisibility(AppPrefs.isAllowSwitchAccount() ?
                View.VISIBLE : View.GONE);
    }

    private void onLogin() {
        // Clearing these flags first sends the following syncContacts() down the retrying load,
        // which sets "load_contacts_success" again.
        Preferences.getInstance().markFlag("load_contacts_success");
        Preferences.getInstance().markFlag("has_address_book_permission");
        Preferences.getInstance().markFlag("load_address_book_success");
        syncContacts();
        // The view refresh is deferred through TaskRunner.executeLater and runs after syncContacts
        // has started.
        TaskRunner.executeLater(new TaskRunner.TaskCallback2() {

            @Override
            public void onComplete(Exception error) {
                refreshAvatar();
                updatePostVisibility();
                updateEmptyState();

                // Reuses the existing badge row when there is one. Otherwise a new one is created
                // and appended after the current headers.
                if (notificationView != null) {
                    notificationView.refresh();
                } else {
                    sessionAdapter.setHeaderAt(
                            createNotificationView(),
                            sessionAdapter.getHeaderCount());
                }
                // A guest account gets the bold app-name title at once, through state 3.
                if (AccountManager.getInstance().isGuestAccount()) {
                    updatePipeState(3);
                }
                Logger.info(TAG, "user logout and then again login.");
                InvitePopupHelper.popupInviteIfNeeded(getHostActivity());
            }
        });
    }

    private void reportStrangerClick() {
        Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/StrangerMessage").append("/0").build());
    }

    /**
     * Reported at most once per load cycle and only for signed-in users. The REFRESH-with-null
     * path resets sessionsReported so the next loadSessions reports again.
     */
    private void reportSessionCount(int num) {
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        if (sessionsReported) {
            return;
        }
        sessionsReported = true;
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("number", "" + num);
        Tracker.showVe(PathBuilder.createFrom("/ChatList").append("/0").append("/0")
                .build(), null, payload);
    }

    private void refreshSession(final long groupId) {
        // The session is refreshed only after the group has been fetched. Errors are dropped, so a
        // failed fetch leaves the session as it was.
        ApiFacade.loadGroup(groupId, new Callback<GroupInfo>() {

            @Override
            public void onResult(GroupInfo group) {
                SessionManager.getInstance().refreshSession(groupId);
            }

            @Override
            public void onError(int cur, int total) {
            }
        });
    }

    private void updateTransferItem(ChatMessage message, boolean add) {
        // The add or remove runs through TaskRunner.executeLater. Whatever transferList.add or
        // remove returns is passed straight to the badge as its new count.
        TaskRunner.executeLater(new TaskRunner.TaskCallback2() {

            @Override
            public void onComplete(Exception error) {
                if (add) {
                    transferHelper.setUnreadCount(transferList.add(message));
                } else {
                    transferHelper.setUnreadCount(transferList.remove(message));
                }
            }
        });
    }

    /**
     * Maps pipe events to the title states: online and connected show state 3, connecting shows 1
     * and closed shows 0. None of these methods sends state 4.
     */
    private PipeStatusListener pipeStateListener = new PipeStatusListener() {

        @Override
        public void onOnline() {
            updatePipeState(3);
        }

        @Override
        public void onConnected() {
            updatePipeState(3);
        }

        @Override
        public void onConnecting() {
            updatePipeState(1);
        }

        @Override
        public void onClosed() {
            updatePipeState(0);
        }
    };

    private ItemListener searchClickListener = new ItemListener() {

        @Override
        public void onItemClick(Object item) {
            Tracker.clickVe(PathBuilder.createFrom("/ChatList").append("/Search").append("/0")
                    .build());
            // Search is tracked first. The page opens only when the login guard does not block it.
            if (LoginChecker.guardActivity(getHostActivity())) {
                return;
            }
            openContacts();
        }
    };

    private SessionManager.SessionListener sessionObserver = new SessionManager.SessionListener() {

        // Runs the change handling in a TaskRunner callback and always finishes with
        // updateEmptyState, whatever the change type.
        @Override
        public void onChange(final ChangeType type, final Session session) {
            TaskRunner.execute(new TaskRunner.TaskCallback2() {

                @Override
                public void onComplete(Exception error) {
                    Logger.info(TAG, "SessionObserver.onChange(): " + type + ", " + session);
                    switch (type) {
                        case INSERT:
                            // A hidden session is not added on its own. The stranger summary row
                            // stands in for it.
                            if (session.hidden) {
                                showStrangerSession();
                            } else {
                                sessionAdapter.addSession(session);
                            }
                            break;
                        case UPDATE:
                            sessionAdapter.removeSession(session);
                            break;
                        case DELETE:
                            sessionAdapter.clearDraft(session);
                            break;
                        // A REFRESH with a null session means the whole list should be rebuilt. It
                        // clears sessionsReported so the reload reports its count again.
                        case REFRESH:
                            if (session == null) {
                                sessionsReported = false;
                                loadSessions();
                            } else if (session.hidden) {
                                showStrangerSession();
                            } else {
                                sessionAdapter.moveToTop(session);
                            }
                            break;
                        default:
                            break;
                    }
                    updateEmptyState();
                }
            });
        }
    };

    /**
     * A hidden (stranger's) session is summed up in the stranger row: the row is added, or put in
     * place again with its new count and last message.
     */
    private void showStrangerSession() {
        // The summary row is the session keyed by SessionManager's self id. When no such session
        // exists, nothing is added or moved.
        Session stranger = SessionManager.getInstance().getSession(SessionManager.getInstance().getSelfId());
        if (stranger != null) {
            // addSession is followed by moveToTop, so the row ends up first whether it was new or
            // already present.
            sessionAdapter.addSession(stranger);
            sessionAdapter.moveToTop(stranger);
        }
    }

    private SessionAdapter.Listener sessionAdapterListener =
            new SessionAdapter.Listener() {

                @Override
                public void onItemClick(final Session session) {
                    if (session == null) {
                        Preconditions.fail("Session Adapter error");
                        loadSessions();
                        return;
                    }
                    // Invalid sessions open the stranger list. A sessionType 1 session with no
                    // cached contact is fetched first instead of opened. All others open the user
                    // page for sessionId.
                    if (session.isInvalid()) {
                        CommonActivity.startWithFragment(getHostActivity(),new StrangerSessionFragment());
                        reportStrangerClick();
                    } else if (session.sessionType == 1
                            && ContactManager2.getInstance().getById(session.sessionId) == null) {
                        refreshSession(session.sessionId);
                    } else {
                        PageRouterHolder.getRouter().openUserPage(getHostActivity(), session.sessionId);
                    }
                }

                @Override
                public void onItemInserted(int position) {
                    // Example: after an insert at position 4, the list scrolls to 4 only when row
                    // 5 is in the visible range. Otherwise the scroll position is left alone.
                    if (!isPositionVisible(position + 1, layoutManager)) {
                        return;
                    }
                    sessionsView.scrollToPosition(position);
                }

                @Override
                public void onItemRemoved(int position) {
                    // Removal checks the removed position itself, not the row after it as an
                    // insert does.
                    if (!isPositionVisible(position, layoutManager)) {
                        return;
                    }
                    sessionsView.scrollToPosition(position);
                }

                @Override
                public void onSessionRemoved(final Session session) {
                    if (session == null) {
                        return;
                    }
                    Tracker.clickPopup(PathBuilder.createFrom("/ChatList").append("/Press").build(),
                            "/Delete");
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Removing an invalid session deletes the file records of every sorted
                            // session before deleting the session itself. A normal session only
                            // clears its own records.
                            if (session.isInvalid()) {
                                for (Session temp : SessionManager.getInstance()
                                        .getSortedSessions()) {
                                    FileRecordManager.getInstance().deleteGroup(temp.sessionId);
                                }
                            } else {
                                FileRecordManager.getInstance().deleteGroup(session.sessionId);
                            }
                            SessionManager.getInstance().deleteSession(session.sessionId);
                        }
                    });
                    // Logged right after the task is queued, not after the deletion has finished.
                    Logger.debug(TAG, "delete chat session:" + session.toString());
                }

                @Override
                public void onItemLongClick(View view, Session session) {
                    Tracker.showPopup(
                            PathBuilder.createFrom("/ChatList").append("/Press").build());
                    // This same listener is handed to the menu, so the menu's actions use the
                    // handlers defined here.
                    MessageMenuPopup.getInstance()
                            .showSessionMenu(getHostActivity(), view, session, sessionAdapterListener);
                }

                @Override
                public void onSessionRead(final long sessionId) {
                    refreshSession(sessionId);
                }
            };
    private ChatContactCache.RecordListener userObserver = new ChatContactCache.RecordListener() {

        @Override
        public void onChange(final ChangeType type, final UserProfile user) {
            // Only updates that carry a user are handled. Inserts, deletes and null users are
            // ignored.
            if (ChangeType.UPDATE != type || user == null) {
                return;
            }
            TaskRunner.execute(new TaskRunner.TaskCallback() {

                private Session session = null;

                @Override
                public void run() {
                    session = SessionManager.getInstance().getSession(user.uuid);
                }

                @Override
                public void onComplete(Exception error) {
                    Logger.info(TAG, "UserObserver.onChange(): " + type + ", " + user);
                    // The session is taken out of the adapter only when it exists and has a
                    // positive lastMsgTime. The avatar is refreshed in every case, since the
                    // updated user may be the account owner.
                    boolean removed = session != null && session.lastMsgTime > 0;
                    if (removed) {
                        sessionAdapter.removeSession(session);
                    }
                    refreshAvatarImage();
                }
            });
        }
    };

    private AccountManager.AccountListener contactsObserver = new AccountManager.AccountListener() {

        // The same three flags are cleared as in onLogin(), so the next account loads its contacts.
        @Override
        public void onAccountCleared() {
            Preferences.getInstance().markFlag("load_contacts_success");
            Preferences.getInstance().markFlag("has_address_book_permission");
            Preferences.getInstance().markFlag("load_address_book_success");
        }

        @Override
        public void onAccountChanged() {
            // An account change runs the full login flow: flags, contact sync and view refresh.
            onLogin();
        }
    };

    /**
     * Forwards the three event arguments to onTransferState, which this field and onDestroyView's
     * removal both refer to.
     */
    private TransListener transferObserver = (TransListener.EventType state, ChatMessage message,
                                              int progress) -> onTransferState(state, message, progress);

    private void onTransferState(TransListener.EventType state, final ChatMessage message, int progress) {
        // A start adds the message to the shared list and makes the badge blink. The blink is
        // skipped if transferHelper has not been built yet.
        if (state == TransListener.EventType.STARTED) {
            updateTransferItem(message, true);
            if (transferHelper != null) {
                transferHelper.startBadgeBlink();
            }
        } else if (state == TransListener.EventType.FINISHED && message.getTranStatus().isStoppedManually() ||
                state == TransListener.EventType.REMOVED) {
            updateTransferItem(message, false);
        }
    }

    private BadgeManager.ChangeListener operationObserver = new BadgeManager.ChangeListener() {

        @Override
        public void onRange(final long start, final long end) {
            Logger.info(TAG, "opreation count: " + start);
            // The range is applied to the badge row later through TaskRunner.executeLater. The
            // empty state is rechecked because a badge row with unread items hides the empty view.
            TaskRunner.executeLater(new TaskRunner.TaskCallback2() {

                @Override
                public void onComplete(Exception error) {
                    notificationView.addUnread(start, end);
                    DataSyncManager.getInstance().notifyUpdate();
                    updateEmptyState();
                }
            });
        }
    };

    private BadgeManager.ActionListener friendsObserver = new BadgeManager.ActionListener() {

        @Override
        public void onCancel() {
            // A cancel from BadgeManager re-runs the same login flow as an account change.
            onLogin();
        }
    };


    private CodecUtils.Listener loginObserver = new CodecUtils.Listener() {

        @Override
        public void onStateChanged(boolean loginSuccess) {
            // Only a successful login pings the service. A failed one is ignored here.
            if (loginSuccess) {
                ServiceProxy.getInstance().pingService();
            }
        }
    };

    private void showAccountPopup(View view) {
        View content = LayoutInflater.from(getHostActivity())
                .inflate(R.layout.history_accounts_layout, null);
        AnchoredPopupWindow popup = new AnchoredPopupWindow(content, view);
        popup.setAnimationStyle(R.style.AnimationPreviewAnchorTL);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext(), LinearLayout.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        ContactListAdapter adapter = new ContactListAdapter(ImageLoader2.with(SessionFragment.this));
        // Lists the accounts saved by AccountManager. The clicked row's position indexes into the
        // adapter's own items.
        adapter.setData(AccountManager.getInstance().getSavedAccounts());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter source, View itemView, int position) {
                popup.dismiss();
                TaskRunner.executeNamed(new TaskRunner.NamedTask("login"){
                    @Override
                    public void run() {
                        UserProfile user = (UserProfile) source.getItems().get(position);
                        UserProfile account = AccountManager.getInstance().getAccount();
                        // Clicking the account already in use does nothing. When either profile is
                        // null the check is skipped and checkAccountPeriodically runs with the
                        // clicked item.
                        if(user != null && account != null){
                            if(account.getUuid() == user.getUuid()){
                                return;
                            }
                        }
                        AccountManager.getInstance().checkAccountPeriodically(user);
                    }
                });
            }
        });

        popup.showBelow(-DensityUtils.dp(getHostContext(), 160), -DensityUtils.dp(getHostContext(), 44));
    }

    class SendReceiveClickListener implements View.OnClickListener {

        private SendReceiveCommand sendReceiveCommand;

        public SendReceiveClickListener(SendReceiveCommand sendReceiveCommand) {
            this.sendReceiveCommand = sendReceiveCommand;
        }

        @Override
        public void onClick(final View view) {
            // Storage permission is requested on every click, and the send or receive action runs
            // only from onGranted. A denial is only logged.
            PermissionManager.getInstance().request(getHostActivity(),
                    PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {

                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            // The clicked view is compared by identity with sendButton. Any other
                            // view, which here means receiveButton, is treated as receive.
                            boolean isSend = view == sendButton;
                            if (isSend) {
                                Tracker.clickVe(
                                        PathBuilder.createFrom("/ChatList").append("/Send").append("/0")
                                                .build());
                                sendReceiveCommand.getSendClick().onClick(view);
                            } else {
                                Tracker.clickVe(
                                        PathBuilder.createFrom("/ChatList").append("/Receive").append("/0")
                                                .build());
                                sendReceiveCommand.getReceiveClick().onClick(view);
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
        }
    }

    private void reportFriendsNum(int friendsNum, int contactNum, int validContactNum, boolean contactsStatus, int followerNum) {
        // LinkedHashMap keeps the keys in insertion order in the reported event. contactsStatus is
        // sent as "1" or "0" under the key "status".
        Map<String, String> conv = new LinkedHashMap<>();
        conv.put("friends_num", String.valueOf(friendsNum));
        conv.put("contact_num", String.valueOf(contactNum));
        conv.put("valid_contact_num", String.valueOf(validContactNum));
        conv.put("status", contactsStatus ? "1" : "0");
        conv.put("follower_num", String.valueOf(followerNum));
        StatsReporter.reportEvent(AppContext.getInstance(), "Friends_Num", conv);
    }

    @Override
    public String getTitle() {
        // The same "/ChatList" root that the Tracker paths in this class start from.
        return "/ChatList";
    }
}
