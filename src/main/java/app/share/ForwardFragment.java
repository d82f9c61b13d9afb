/*
 * Shows recent chats and other contacts as targets for sharing one chat message or post, lets the
 * user pick several, and sends a copy to each. onViewCreated starts a background load that parses
 * the shared item from the fragment arguments into shareMsg and postItem and builds allItems; its
 * onFinish sets the header buttons and feeds the adapter, and the same load reruns whenever the
 * MessageManager listener fires. Checking rows fills selectedItems, which changes the title, masks
 * the header share actions and slides the send bar in; the send button builds messages per target
 * on a background task and closes the activity. Searching filters allItems in the background, and
 * a generation counter drops stale results.
 */
package app.share;

import app.share.TaskRunner.BackgroundTask;
import app.share.TaskRunner.NamedTask;
import app.share.TaskRunner.TaskCallback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ForwardFragment extends BaseFragment {
    private BaseTitleBar titleBar;
    private CustomSearchView searchView;

    private View sendContainer;
    private View sendButton;
    /**
     * True while the send bar is shown, so the slide-in and slide-out animations run only when the
     * selection count crosses between zero and non-zero.
     */
    private boolean selectionMode;

    private RecyclerView sessionsRecyclerView;
    private ForwardListAdapter sessionAdapter;

    /**
     * Items in the order they were checked. sendSelected sends to each of them, and resetData
     * clears the selected flag on each one in onDestroy.
     */
    private List<BaseModel> selectedItems = new ArrayList<>();
    /**
     * The full list from the last load, section header rows included; searches filter from it and
     * an empty keyword restores it.
     */
    private List<BaseModel> allItems = new ArrayList<>();
    /** Bumped on every search so only the newest filter task may update the list. */
    private int filterGeneration;

    private View headerView;
    private View createPostMaskView;
    private View socialNetworksView;
    private View shareToDiscoveryView;
    private View shareLinkMaskView;

    /**
     * The message being shared. It is parsed once from the arguments, and for posts it is the
     * post's own message. The header logic, send and copy builders all dereference it, so they
     * rely on the first load having set it.
     */
    private ChatMessage shareMsg;
    private Post postItem;
    /**
     * Read from the arguments on every load; selects the branch taken in shareLink and openMyPosts
     * and whether getLegacyColor runs the favourite check.
     */
    private String modelType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forward_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initSearchAndList(view);

        // Starts the list load and the one-time contacts permission request. The adapter and
        // header views built in initSearchAndList must already exist, because the load's onFinish
        // writes to them.
        popFromStack();
        // Sends the tracking event with a "portal" extra that holds the previous page's title.
        LinkedHashMap<String, String> exts = new LinkedHashMap<>();
        exts.put("portal", getPreviousTitle());
        Tracker.showVe(EventBuilder.of("/Forward")
            .append("/0")
            .append("/0").build(), null, exts);
    }

    @Override
    public void onDestroy() {
        // Clears the selected flag on chosen items in the background. Removing the listener stops
        // refreshes from starting new loads after the fragment is gone.
        resetData();
        MessageManager.getInstance().removeStateListener(dataListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the picker for request code 100 with any result, or for the editors opened by
        // openMyPosts with code 1000 when they return 1001; any other result leaves the list open.
        if (requestCode == 100 || (requestCode == 1000 && resultCode == 1001)) {
            getActivity().finish();
        }
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .showBack(true)
            .backClickListener(view1 -> onBackClicked(view1))
            .title(getString(R.string.share_content_share_to))
            .build();
        titleBar.setConfig(config);
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }

    private void initSearchAndList(View view) {
        searchView = view.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchListener);

        sendContainer = view.findViewById(R.id.send_container);
        // Sets the send bar's starting Y to the status-bar height; updateSelection later slides it
        // in and out from there.
        sendContainer.setY(StringUtils.getStatusBarHeight(getContext()));
        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(view1 -> onSendClicked(view1));

        sessionsRecyclerView = view.findViewById(R.id.sessions_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        sessionsRecyclerView.setLayoutManager(layoutManager);
        // createAdapter also assigns sessionAdapter and inflates the header views that
        // getLegacyColor and setButtonsEnabled change, so it must run before any load finishes.
        sessionsRecyclerView.setAdapter(createAdapter());

        // This listener is removed in onDestroy.
        MessageManager.getInstance().addStateListener(dataListener);
    }

    private void onSendClicked(View view) {
        sendSelected();
    }

    private void popFromStack() {
        getPreviousFragment();
        requestAddressBookPermission();
    }

    /**
     * Runs in the background. It builds allItems as a "recent chat" header and the sessions, then
     * an "other contacts" header and the contacts not already listed as chat friends. onFinish
     * then sets the header button states and hands the list to the adapter. The same method runs
     * again on every MessageManager refresh.
     */
    private void getPreviousFragment() {
        TaskRunner.execute(new BackgroundTask() {
            private List<BaseModel> items = new ArrayList<>();

            @Override
            public void run() {
                // modelType is reread on each run, but shareMsg and postItem are parsed only while
                // still null, so refresh reloads skip the parse and the unindex call.
                modelType = getArguments().getString("model_type");
                if (TextUtils.equals(modelType, "model_forward_msg")
                    || TextUtils.equals(modelType, "model_create_msg")) {
                    if (shareMsg == null) {
                        shareMsg = (ChatMessage) AppContext.parse(getArguments().getString("session_msg"));
                        FileRecordManager.getInstance().unindex(shareMsg);
                    }
                } else if (TextUtils.equals(modelType, "model_post")) {
                    if (postItem == null) {
                        postItem = (Post) AppContext.parse(getArguments().getString("post_item"));
                        // A post is shared through its embedded message, so shareMsg is set for
                        // posts as well as for plain messages.
                        shareMsg = postItem.getMessage();
                    }
                }
                List<Session> sessions = SessionManager.getInstance().getSessionsExcludingSelf();
                // The "recent chat" header is added only when there is at least one session, so an
                // empty list gets no header row.
                if (!sessions.isEmpty()) {
                    items.add(new StringHolder(getResources().getString(R.string.share_content_recent_chat)));
                    items.addAll(sessions);
                }
                List<UserProfile> chatFriends = new ArrayList<>();
                for (Session session : sessions) {
                    // Only sessions of type 0 are looked up as contacts. Those who are friends are
                    // collected so they are not listed a second time under "other contacts".
                    if (session.sessionType == 0) {
                        UserProfile userInfo = ChatContactCache.getInstance().getRecord(session.sessionId);
                        if (userInfo.isMyFriend()) {
                            chatFriends.add(userInfo);
                        }
                    }
                }

                // holds both contacts and address book entries
                List notChatFriends = new ArrayList<>();
                for (UserProfile item : ChatContactCache.getInstance().getVisibleRecords()) {
                    // The contains checks rely on the models' equals; a contact equal to a chat
                    // friend is skipped.
                    if (!chatFriends.contains(item)) {
                        notChatFriends.add(item);
                    }
                }

                List<AddressBookEntry> entries = ContactManager.getInstance().getAll();
                for (AddressBookEntry entry : entries) {
                    // Only address book entries with status 4 are added, and only if no equal item
                    // is already in either list.
                    if (entry.status == 4) {
                        if (!chatFriends.contains(entry) && !notChatFriends.contains(entry)) {
                            notChatFriends.add(entry);
                        }
                    }
                }
                // The "other contacts" header appears only when at least one contact remains after
                // removing chat friends.
                if (!notChatFriends.isEmpty()) {
                    items.add(new StringHolder(getResources().getString(R.string.share_content_other_contacts)));
                }
                for (UserProfile user : (List<UserProfile>) notChatFriends) {
                    if (!chatFriends.contains(user)) {
                        items.add(user);
                    }
                }
            }

            @Override
            public void onFinish(Exception e) {
                // Runs after run() has filled items and set shareMsg. updateSendState comes after
                // getLegacyColor, so for type 6 messages it can mask buttons that the first call
                // left enabled.
                getLegacyColor();
                updateSendState();
                // Replaces the whole list, and the adapter gets the full set even if search text
                // is present.
                allItems = items;
                sessionAdapter.setData(allItems);
            }
        });
    }

    /**
     * Messages that are not media mask and disable every header action. For media shared as a
     * forward (neither post nor newly created), the buttons stay as they are if any blocking
     * condition holds. Otherwise create-post is masked and discovery disabled until the remote
     * favourite check answers. A true result unmasks it and stores the answer as the
     * "remote_checked" extra, which buildMsgCopy copies into the templates.
     */
    private void getLegacyColor() {
        if (!shareMsg.isMediaType()) {
            setButtonsEnabled(false);
        } else {
            if (!TextUtils.equals(modelType, "model_post") && !TextUtils.equals(modelType, "model_create_msg")) {
                boolean switchEnabled = NetworkUtils2.isEnabled();
                boolean hasPost = shareMsg.getPostId() != 0L;
                boolean finished = shareMsg.getTranStatus().isStoppedManually();
                boolean cancelled = shareMsg.isCancelled();
                // Any one of the four conditions leaves the header unchanged and skips the remote
                // check.
                boolean shareDisabled = switchEnabled || hasPost || finished || cancelled;
                if (shareDisabled) {
                    return;
                }
                createPostMaskView.setVisibility(View.VISIBLE);
                shareToDiscoveryView.setEnabled(false);
                ApiFacade.checkFavorite(shareMsg, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // Both callbacks post their view changes to the main thread. An error
                        // keeps create-post masked and discovery disabled.
                        TaskRunner.postToMain(new TaskCallback() {
                            @Override
                            public void onDone(Exception e) {
                                createPostMaskView.setVisibility(result ? View.GONE : View.VISIBLE);
                                shareToDiscoveryView.setEnabled(result);
                                shareMsg.putBooleanExtra("remote_checked", result);
                            }
                        });
                    }

                    @Override
                    public void onError(int num, int score) {
                        TaskRunner.postToMain(new TaskCallback() {
                            @Override
                            public void onDone(Exception e) {
                                createPostMaskView.setVisibility(View.VISIBLE);
                                shareToDiscoveryView.setEnabled(false);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Type 6 messages that are not forward folders mask all header actions; other messages leave
     * the state that getLegacyColor set.
     */
    private void updateSendState() {
        if (shareMsg.getType() == 6
            && !FolderFlagUtils.isForwardFolder(shareMsg)) {
            setButtonsEnabled(false);
        }
    }

    private void requestAddressBookPermission() {
        // The preference flag is written before the dialog opens, so the prompt appears at most
        // once, whether the user grants or denies it.
        if (!PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)
            && !Preferences.getInstance().contains("has_address_book_permission")) {
            Preferences.getInstance().put("has_address_book_permission", true);
            PermissionManager.getInstance().request(getActivity(), PermissionManager.CONTACTS_PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    syncAddressBook();
                }

                @Override
                public void onDenied(String reason) {
                }
            });
        }
    }

    /**
     * Runs as the named task "addr_book". It loads the device contacts, removes those already
     * stored (removeAll compares with equals), and saves only the new ones.
     */
    private void syncAddressBook() {
        TaskRunner.executeNamed(new NamedTask("addr_book") {
            @Override
            public void run() {
                List<AddressBookEntry> entries = ContactManager.getInstance().getAll();
                ArrayList<AddressBookEntry> contacts = ContactLoader.load(getActivity().getContentResolver(),
                    AccountManager.getInstance().getAccount().countryCode);
                if (!entries.isEmpty()) {
                    contacts.removeAll(entries);
                }
                ContactSaver.save(contacts);
            }
        });
    }

    private ForwardListAdapter createAdapter() {
        // The adapter starts with no data; the first load's onFinish supplies the rows under the
        // header and above the spacer footer.
        sessionAdapter = new ForwardListAdapter(null, ImageLoader2.with(this));
        sessionAdapter.addHeaderView(createHeaderView());
        sessionAdapter.addFooterView(createSpacerView());
        sessionAdapter.setListener((item, checked) -> onItemSelected(item, checked));
        return sessionAdapter;
    }

    private void onItemSelected(BaseModel item, boolean checked) {
        updateSelection(item, checked);
    }

    private View createHeaderView() {
        headerView = View.inflate(getContext(), R.layout.session_selector_header_view, null);
        createPostMaskView = headerView.findViewById(R.id.create_post_mask_view);
        shareLinkMaskView = headerView.findViewById(R.id.share_link_mask_view);
        socialNetworksView = headerView.findViewById(R.id.social_networks);
        socialNetworksView.setOnClickListener(view -> onSocialNetworksClicked(view));
        shareToDiscoveryView = headerView.findViewById(R.id.share_to_discovery);
        shareToDiscoveryView.setOnClickListener(view -> onShareToDiscoveryClicked(view));
        return headerView;
    }

    private void onSocialNetworksClicked(View view) {
        shareLink();
    }

    private void onShareToDiscoveryClicked(View view) {
        openMyPosts();
    }

    private View createSpacerView() {
        View view = new View(getContext());
        // The footer is a blank view of height common_60, leaving space after the last row.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_60)));
        return view;
    }

    /**
     * Enabling hides both masks and makes both header actions clickable; disabling shows the masks
     * and blocks the clicks.
     */
    private void setButtonsEnabled(boolean enabled) {
        createPostMaskView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        shareLinkMaskView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        socialNetworksView.setEnabled(enabled);
        shareToDiscoveryView.setEnabled(enabled);
    }

    private void resetData() {
        // Runs as the named task "reset_data" off the main thread and clears the selected flag on
        // every item still in selectedItems.
        TaskRunner.executeNamed(new NamedTask("reset_data") {
            @Override
            public void run() {
                for (BaseModel model : selectedItems) {
                    MessageStateHelper.setSelected(model, false);
                }
            }
        });
    }

    /**
     * Forwarded or newly created messages open the dialog with a template copy from
     * buildPostTemplate in the child fragment manager. Posts pass postItem itself in the fragment
     * manager. Either dialog finishes the activity once something is shared. The broadcast and
     * both tracking events fire as soon as the dialog opens, for any modelType.
     */
    private void shareLink() {
        if (TextUtils.equals(modelType, "model_forward_msg")
            || TextUtils.equals(modelType, "model_create_msg")) {
            ShareLinkDialog dialog = new ShareLinkDialog(buildPostTemplate(), this,
                getChildFragmentManager(), new ShareLinkDialog.NoOpShareActionListener() {
                @Override
                public void onShared(String type) {
                    getActivity().finish();
                }
            }, 204, false);
            dialog.setPortal("SessionSelectorPage");
            dialog.show();
        } else if (TextUtils.equals(modelType, "model_post")) {
            ShareLinkDialog dialog = new ShareLinkDialog(postItem, this, getFragmentManager(),
                new ShareLinkDialog.NoOpShareActionListener() {
                    @Override
                    public void onShared(String type) {
                        getActivity().finish();
                    }
                }, 204, false, false);
            dialog.setPortal("SessionSelectorPage");
            dialog.show();
        }
        getActivity().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));
        Tracker.clickVe(EventBuilder.of("/Forward")
            .append("/ShareLink")
            .append("/0").build());
        Tracker.showPopup(EventBuilder.of("/Forward")
            .append("/ShareLink").build(), null, null);
    }

    private void openMyPosts() {
        // Does nothing until a load has set shareMsg.
        if (shareMsg == null) {
            return;
        }
        // Posts open RepostEditFragment with the serialized post; messages open EditPostFragment
        // with a serialized template copy. Both use request code 1000, which onActivityResult
        // checks.
        if (TextUtils.equals(modelType, "model_post")) {
            Bundle args = new Bundle();
            args.putString("post_item", AppContext.serialize(postItem));
            CommonActivity.startForResultWithArgs(getActivity(), new RepostEditFragment(), args, 1000);
        } else if (TextUtils.equals(modelType, "model_forward_msg")
            || TextUtils.equals(modelType, "model_create_msg")) {
            Bundle args = new Bundle();
            args.putString("session_msg", AppContext.serialize(buildSessionMsgTemplate()));
            CommonActivity.startForResultWithArgs(getActivity(), new EditPostFragment(), args, 1000);
        }
        Tracker.clickVe(EventBuilder.of("/Forward")
            .append("/MyPosts")
            .append("/0").build());
    }

    private void updateSelection(BaseModel item, boolean checked) {
        // An item is added only when it is checked and not already present; every other call
        // removes it. This keeps the list free of duplicates.
        if (checked && !selectedItems.contains(item)) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        // With one or more selected, the title shows the count and the header actions are masked,
        // so sharing to several chats cannot be mixed with the header shares. Returning to zero
        // restores both. For example, checking two rows and then unchecking both slides the bar in
        // once and out once.
        if (selectedItems.size() > 0) {
            titleBar.setTitle(getString(R.string.chat_forward_select_number, selectedItems.size()));
            setButtonsEnabled(false);
            if (!selectionMode) {
                selectionMode = true;
                ViewAnimations.slideIn(sendContainer, null);
            }
        } else {
            titleBar.setTitle(getString(R.string.share_content_share_to));
            setButtonsEnabled(true);
            if (selectionMode) {
                selectionMode = false;
                ViewAnimations.slideOut(sendContainer, null);
            }
        }
    }

    private void filterSessions(final String keyword) {
        // Every call bumps the counter, including an empty keyword, so a filter still running from
        // earlier text is discarded. For example, typing "a" gives generation 1 and "ab" gives 2;
        // if the "a" task finishes last, 1 != 2 and its matches are dropped.
        final int generation = ++filterGeneration;
        if (TextUtils.isEmpty(keyword)) {
            sessionAdapter.setData(allItems);
        } else {
            TaskRunner.execute(new BackgroundTask() {
                private List<BaseModel> matches = new ArrayList<>();

                @Override
                public void run() {
                    // Matching is a case-insensitive substring test using the default locale's
                    // lowercasing.
                    String text = keyword.toLowerCase();
                    for (BaseModel item : allItems) {
                        // Only sessions and contacts are tested, so section header rows never
                        // appear in search results.
                        if (item instanceof Session) {
                            Session session = (Session) item;
                            // Type 0 sessions match on the contact's display name, and need a
                            // positive uuid. Type 1 sessions match on the formatted group name.
                            // Sessions of any other type never match.
                            if (session.sessionType == 0) {
                                UserProfile user = ChatContactCache.getInstance().getRecord(session.sessionId);
                                String displayName = user.getDisplayName();
                                if (!TextUtils.isEmpty(displayName) && displayName.toLowerCase().contains(text) && user.uuid > 0) {
                                    matches.add(session);
                                }
                            } else if (session.sessionType == 1) {
                                GroupInfo group = ContactManager2.getInstance().getById(session.sessionId);
                                String groupName = GroupNameFormatter.getGroupName(group);
                                if (!TextUtils.isEmpty(groupName) && groupName.toLowerCase().contains(text)) {
                                    matches.add(session);
                                }
                            }
                        } else if (item instanceof UserProfile) {
                            UserProfile user = (UserProfile) item;
                            long uuid = user.uuid;
                            String displayName = user.getDisplayName();
                            if (!TextUtils.isEmpty(displayName) && displayName.toLowerCase().contains(text) && uuid > 0) {
                                matches.add(user);
                            }
                        }
                    }
                }

                @Override
                public void onFinish(Exception e) {
                    if (generation != filterGeneration) {
                        return;
                    }
                    // Filter results go through updateItems, while the full list goes through
                    // setData.
                    sessionAdapter.updateItems(matches);
                }
            });
        }
    }

    private void sendSelected() {
        // Nothing happens when nothing is selected.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        Tracker.clickVe(EventBuilder.of("/Forward")
            .append("/Send")
            .append("/0").build());
        // The messages are built and sent on a background task. The broadcast, toast and finish
        // below run right away, without waiting for the sends.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (BaseModel item : selectedItems) {
                    // Dispatches on the shared message's type. Type 1 sends its text through
                    // MessageSender. Types 2 to 5 send a copy from buildShareMessage. Type 6 sends
                    // one folder message for forward folders, or one message per file through
                    // shareToSessions. Any other type sends nothing.
                    switch (shareMsg.getType()) {
                        case 1:
                            // A session target uses its own id and type. A contact gets a session
                            // created if it has none and is sent with type 0. A group gets a
                            // session update if missing and is sent with type 1. Each target's id
                            // is passed as both chat id and session id.
                            if (item instanceof Session) {
                                Session s = (Session) item;
                                MessageSender.send(s.sessionId, s.sessionId, s.sessionType, shareMsg.getText());
                            } else if (item instanceof UserProfile) {
                                UserProfile user = (UserProfile) item;
                                if (!SessionManager.getInstance().hasSession(user.uuid)) {
                                    SessionManager.getInstance().insertSession(user);
                                }
                                MessageSender.send(user.uuid, user.uuid, 0, shareMsg.getText());
                            } else if (item instanceof GroupInfo) {
                                GroupInfo g = (GroupInfo) item;
                                if (!SessionManager.getInstance().hasSession(g.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(g);
                                }
                                MessageSender.send(g.groupId, g.groupId, 1, shareMsg.getText());
                            }
                            break;
                        case 2: // fall through
                        case 3: // fall through
                        case 4: // fall through
                        case 5:
                            if (item instanceof Session) {
                                Session s = (Session) item;
                                MessageManager.getInstance().sendMessage(buildShareMessage(s.sessionId, s.sessionId, s.sessionType));
                            } else if (item instanceof UserProfile) {
                                UserProfile user = (UserProfile) item;
                                if (!SessionManager.getInstance().hasSession(user.uuid)) {
                                    SessionManager.getInstance().insertSession(user);
                                }
                                MessageManager.getInstance().sendMessage(buildShareMessage(user.uuid, user.uuid, 0));
                            } else if (item instanceof GroupInfo) {
                                GroupInfo g = (GroupInfo) item;
                                if (!SessionManager.getInstance().hasSession(g.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(g);
                                }
                                MessageManager.getInstance().sendMessage(buildShareMessage(g.groupId, g.groupId, 1));
                            }
                            break;
                        case 6:
                            boolean isForwardFolder = FolderFlagUtils.isForwardFolder(shareMsg);
                            if (item instanceof Session) {
                                Session s = (Session) item;
                                if (isForwardFolder) {
                                    MessageManager.getInstance().sendMessage(buildShareMessage(s.sessionId, s.sessionId, s.sessionType));
                                } else {
                                    shareToSessions(s.sessionId, s.sessionId, s.sessionType);
                                }
                            } else if (item instanceof UserProfile) {
                                UserProfile user = (UserProfile) item;
                                if (!SessionManager.getInstance().hasSession(user.uuid)) {
                                    SessionManager.getInstance().insertSession(user);
                                }
                                if (isForwardFolder) {
                                    MessageManager.getInstance().sendMessage(buildShareMessage(user.uuid, user.uuid, 0));
                                } else {
                                    shareToSessions(user.uuid, user.uuid, 0);
                                }
                            } else if (item instanceof GroupInfo) {
                                GroupInfo g = (GroupInfo) item;
                                if (!SessionManager.getInstance().hasSession(g.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(g);
                                }
                                if (isForwardFolder) {
                                    MessageManager.getInstance().sendMessage(buildShareMessage(g.groupId, g.groupId, 1));
                                } else {
                                    shareToSessions(g.groupId, g.groupId, 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        getActivity().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));
        ToastUtils.show(R.string.common_content_sent, 3000);
        getActivity().finish();
    }

    private void shareToSessions(long chatId, long sessionId, int sessionType) {
        // Sends one message for each file entry in the shared folder, each built separately by
        // buildMessage.
        for (FileEntry entry : shareMsg.getFolderInfo().getItems()) {
            MessageManager.getInstance().sendMessage(buildMessage(chatId, sessionId, sessionType, entry));
        }
    }

    /**
     * Builds a fresh message owned by the current uid that carries one file from the shared
     * folder. When the original is not done, its send type becomes 3 if the original is
     * send-pending and 4 otherwise. The entry is copied by a JSON round trip, so resetting
     * progress on the copy leaves the original entry alone.
     */
    private ChatMessage buildMessage(long chatId, long sessionId, int sessionType, FileEntry fileEntry) {
        FileRecordManager.getInstance().unindex(shareMsg);
        ChatMessage message = new ChatMessage();
        message.initBasicWithSubtype(AccountManager.getInstance().getUid(),
            chatId, sessionId, sessionType, shareMsg.getSendType(), shareMsg.getPostId());
        if (!shareMsg.isDone()) {
            if (shareMsg.isSendPending()) {
                message.setSendType(3);
            } else {
                message.setSendType(4);
            }
        }
        FileEntry entryCopy = FileEntry.fromJson(fileEntry.toJson(), FileEntry.class);
        if (!message.isSending()) {
            entryCopy.resetProgress();
        }
        int type = getMessageType(fileEntry);
        message.setFileContentTyped(type, entryCopy);
        return message;
    }

    /**
     * Maps the file's media type to the message type numbers that sendSelected handles in cases 2
     * to 5: photo 2, music 3, video 4, anything else 5.
     */
    private int getMessageType(FileEntry fileEntry) {
        MediaType mediaType = fileEntry.getTransferTask().getMediaType();
        if (mediaType == MediaType.PHOTO) {
            return 2;
        }
        if (mediaType == MediaType.VIDEO) {
            return 4;
        }
        if (mediaType == MediaType.MUSIC) {
            return 3;
        }
        return 5;
    }

    /**
     * If shareMsg counts as newly created, shareMsg itself is re-addressed and returned, so each
     * target call changes and sends the same object. Otherwise a fresh message gets the same
     * send-type rule as buildMessage. It also gets a JSON copy of the folder or file. The folder
     * copy keeps the original's metadata, with its item count set to the loaded count. The file
     * copy keeps the original transfer task. Progress and transfer status are reset unless the new
     * message is sending.
     */
    private ChatMessage buildShareMessage(long chatId, long sessionId, int sessionType) {
        FileRecordManager.getInstance().unindex(shareMsg);
        ChatMessage message = shareMsg;
        if (!FolderFlagUtils.isNewCreated(shareMsg)) {
            message = new ChatMessage();
            message.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                chatId, sessionId, sessionType, shareMsg.getSendType(), shareMsg.getPostId());
            if (!shareMsg.isDone()) {
                if (shareMsg.isSendPending()) {
                    message.setSendType(3);
                } else {
                    message.setSendType(4);
                }
            }
            if (shareMsg.getType() == 6) {
                FolderInfo folderInfo = shareMsg.getFolderInfo();
                folderInfo = FolderInfo.parse(shareMsg.getFolderInfo().toJson(), FolderInfo.class)
                    .setType(shareMsg.getFolderInfo().getType())
                    .setUploader(shareMsg.getFolderInfo().getUploader())
                    .setType(folderInfo.getType())
                    .setUploader(folderInfo.getUploader())
                    .setItemCount(folderInfo.getLoadedCount())
                    .setCacheKey(folderInfo.getCacheKey())
                    .setDisplayThumb(folderInfo.getDisplayThumb())
                    .setLocalThumb(folderInfo.getLocalThumb());
                if (!message.isSending()) {
                    folderInfo.resetTranStatus();
                    for (FileEntry entry : folderInfo.getItems()) {
                        entry.resetProgress();
                    }
                }
                message.setFolderContent(folderInfo);
            } else {
                FileEntry fileEntry = shareMsg.getFileInfo();
                fileEntry = FileEntry.fromJson(fileEntry.toJson(), FileEntry.class)
                    .setTransferTask(shareMsg.getFileInfo().getTransferTask());
                if (!message.isSending()) {
                    fileEntry.resetProgress();
                }
                message.setFileContentTyped(shareMsg.getType(), fileEntry);
            }
        } else {
            message.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                chatId, sessionId, sessionType, shareMsg.getSendType(), shareMsg.getPostId());
        }
        return message;
    }

    /**
     * A copy addressed with chat and session id -3 and session type 3, which openMyPosts
     * serializes for the post editor.
     */
    private ChatMessage buildSessionMsgTemplate() {
        return buildMsgCopy(-3L, -3L, 3);
    }

    /**
     * A copy addressed with chat and session id -1 and session type 4, given to the share-link
     * dialog.
     */
    private ChatMessage buildPostTemplate() {
        return buildMsgCopy(-1L, -1L, 4);
    }

    /**
     * A newly created message is re-addressed in place and returned. Any other message is copied,
     * keeps its transfer status and its "remote_checked" flag (false when absent), and only the
     * copy is re-addressed.
     */
    private ChatMessage buildMsgCopy(long chatId, long sessionId, int sessionType) {
        if (FolderFlagUtils.isNewCreated(shareMsg)) {
            return shareMsg.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                chatId, sessionId, sessionType, shareMsg.getSendType(), shareMsg.getPostId());
        }
        ChatMessage message = shareMsg.copy();
        if (shareMsg.getTranStatus() != null) {
            message.updateTranStatus(shareMsg.getTranStatus());
        }
        message.putBooleanExtra("remote_checked",
            shareMsg.getBooleanExtra("remote_checked", false));
        return message.initBasicWithSubtype(AccountManager.getInstance().getUid(),
            chatId, sessionId, sessionType, shareMsg.getSendType(), shareMsg.getPostId());
    }

    private CustomSearchView.SearchResultListener searchListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String text) {
            onSearchTextChanged(text);
        }
    };

    private void onSearchTextChanged(String text) {
        filterSessions(text);
    }

    /**
     * Each MessageManager refresh reruns the full load and replaces the list. The listener is
     * added in initSearchAndList and removed in onDestroy.
     */
    private BadgeManager.ChangeListener dataListener = new BadgeManager.ChangeListener() {
        @Override
        public void onRefresh() {
            getPreviousFragment();
        }
    };

    @Override
    public String getTitle() {
        // The same path that prefixes this fragment's tracking events.
        return "/Forward";
    }
}
