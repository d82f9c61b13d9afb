/*
 * Lets the user pick chat sessions and contacts to receive content parsed from the launching
 * intent, or pass that content to a share-link dialog or a post editor. Two background tasks start
 * when the view is created: one builds the target list into allItems and the other parses the
 * intent into shareParams. dataLoaded marks when shareParams is ready, and a send or share tapped
 * before then is stored in pendingAction and replayed when loading completes. Ticked items collect
 * in selectedItems, which drives the title count, the slide-in send bar and the disabling of the
 * header actions. Search filters allItems in the background, and filterGeneration discards results
 * from older searches.
 */
package app.share;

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

public class SessionSelectorFragment extends BasePageFragment {

    private BaseTitleBar titleBar;
    private CustomSearchView searchView;
    private RecyclerView recyclerView;
    private View headerView;
    private View sendContainer;
    private View sendButton;

    private ForwardSelectAdapter selectorAdapter;

    /**
     * Tracks whether sendContainer is on screen, so the slide animations run only when the
     * selection count moves between zero and non-zero.
     */
    private boolean sendContainerVisible = false;
    /**
     * Items the user has ticked, in tick order. The same list object is handed to the confirm
     * dialog, and its items are unflagged when the view is destroyed.
     */
    private List<BaseModel> selectedItems = new ArrayList<>();
    /**
     * Full target list from the latest build, headers included. Search filters this list, and an
     * empty keyword restores it.
     */
    private List<BaseModel> allItems = new ArrayList<>();

    /**
     * Content to share, built from the activity intent in getLegacyColor's background step and
     * null until then, so actions that read it pass through guardAction first.
     */
    private ChatMessage shareParams;

    private View socialNetworksView;
    private View shareToDiscoveryView;

    /**
     * Overlays shown on top of the header actions while those actions are disabled.
     */
    private View createPostMaskView;
    private View shareLinkMaskView;

    /**
     * Set to false when the share type is 1. The header returns to this state whenever the
     * selection becomes empty.
     */
    private boolean defaultSendEnabled = true;

    private CustomSearchView.SearchResultListener searchListener = this::onSearchKeyword;

    private LoadingDialog loadingDialog;

    /**
     * Set on the main thread once shareParams is ready. Until then guardAction defers actions.
     */
    private boolean dataLoaded;

    /**
     * One of the PENDING_ codes, naming the last action tapped before loading finished. A later
     * tap overwrites an earlier one, so at most one action is replayed.
     */
    private int pendingAction;
    /** Bumped on every search so only the newest filter task may update the list. */
    private int filterGeneration;

    @Override
    public String getTitle() {
        return "/Forward";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forward_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must exist before popFromStack, because the completion callbacks of its
        // background tasks write to selectorAdapter and to the header views.
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);
        initViews(view);

        popFromStack();

        reportPageView();
    }

    @Override
    public void onDestroyView() {
        // Clears the selected flag on each picked item in the background, then removes the
        // listener that initViews registered.
        resetSelectionData();

        MessageManager.getInstance().removeStateListener(sessionChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is the code shareToMyPosts uses to open the post editor, so a 1001
        // result from it closes the whole activity. Request code 100 closes the activity whatever
        // the result.
        if (requestCode == 100
                || (requestCode == 1000
                && resultCode == 1001)) {
            getActivity().finish();
        }
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig
                .TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(this::onBackClick)
                .title(getString(R.string.share_content_share_to))
                .build();

        titleBar.setConfig(config);
    }

    private void onBackClick(View view) {
        // Back closes the whole activity, not just this fragment.
        getActivity().finish();
    }

    private void initViews(View view) {
        searchView = view.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchListener);

        sendContainer = view.findViewById(R.id.send_container);
        // Places the send bar at the screen height, below the visible area, until updateSelection
        // slides it in.
        sendContainer.setY(StringUtils.getScreenHeight(getContext()));

        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(this::onSendClick);

        recyclerView = view.findViewById(R.id.sessions_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // createAdapter also assigns selectorAdapter and the header view fields, which
        // setHeaderEnabled and the list tasks need later.
        recyclerView.setAdapter(createAdapter());

        // Paired with the removal in onDestroyView(); every refresh rebuilds the target list through
        // getPreviousFragment.
        MessageManager.getInstance().addStateListener(sessionChangeListener);
    }

    private void onSendClick(View view) {
        sendSelectedItems();
    }

    private void popFromStack() {
        // Starts the target-list build, the one-time contacts permission prompt and the
        // share-content load. The two background tasks complete independently, in either order.
        getPreviousFragment();

        requestAddressBookPermission();

        getLegacyColor();
    }

    /**
     * Builds a new list in the background in this order: a "recent chat" header and the sessions,
     * then an "other contacts" header and the contacts. It replaces allItems, and the adapter sees
     * it, only in onPostExecute.
     */
    private void getPreviousFragment() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            private List<BaseModel> items = new ArrayList<>();

            @Override
            public void doInBackground() {
                // The current user's own session is excluded, so it never appears as a target.
                List<Session> sessionList = SessionManager.getInstance()
                        .getSessionsExcludingSelf();

                // The recent-chat header is added only when at least one session exists.
                if (!sessionList.isEmpty()) {
                    items.add(new StringHolder(getResources().getString(
                            R.string.share_content_recent_chat)));

                    items.addAll(sessionList);
                }

                // Collects the friend profiles behind sessions of type 0, so those people are not
                // listed again under other contacts. Example: sessions A (type 0, friend Bob) and
                // cached contacts Bob and Carol give [recent header, A, other header, Carol].
                List<UserProfile> favorites = new ArrayList<>();

                for (Session session : sessionList) {
                    if (session.sessionType == 0) {
                        UserProfile userInfo = ChatContactCache.getInstance()
                                .getRecord(session.sessionId);
                        if (userInfo.isMyFriend()) {
                            favorites.add(userInfo);
                        }
                    }
                }

                // Raw list holding both cached profiles and address book entries.
                List contactList = new ArrayList<>();
                for (UserProfile contact : ChatContactCache.getInstance().getVisibleRecords()) {
                    // contains relies on each type's equals, so duplicates are dropped only where
                    // equals matches them.
                    if (!favorites.contains(contact)) {
                        contactList.add(contact);
                    }
                }

                List<AddressBookEntry> phoneBook = ContactManager.getInstance().getAll();

                for (AddressBookEntry contact : phoneBook) {
                    // An address book entry is added only when its status is 4 and it is in
                    // neither list already.
                    if (contact.status == 4
                            && !favorites.contains(contact)
                            && !contactList.contains(contact)) {
                        contactList.add(contact);
                    }
                }

                // The other-contacts header appears only when at least one contact remains after
                // the duplicates are removed.
                if (!contactList.isEmpty()) {
                    items.add(new StringHolder(getResources().getString(
                            R.string.share_content_other_contacts)));
                }

                for (UserProfile contact : (List<UserProfile>) contactList) {
                    if (!favorites.contains(contact)) {
                        items.add(contact);
                    }
                }
            }

            @Override
            public void onPostExecute(Exception e) {
                // Replaces the reference instead of changing the old list, so a filter task that
                // is still iterating the previous allItems keeps a stable list.
                allItems = items;
                selectorAdapter.setItems(allItems);
            }
        });
    }

    private void getLegacyColor() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            @Override
            public void doInBackground() {
                // Runs off the main thread and fills shareParams before onPostExecute reads its
                // type.
                applyIntent(getActivity().getIntent());
            }

            @Override
            public void onPostExecute(Exception e) {
                if (shareParams.getType() == 1) {
                    defaultSendEnabled = false;
                }
                // Applies the default header state once the share type is known.
                setHeaderEnabled(defaultSendEnabled);

                // Set before the replay below, so the replayed action passes guardAction instead
                // of being deferred again.
                dataLoaded = true;

                // A non-null loadingDialog means guardAction deferred an action, so pendingAction
                // is replayed only in that case.
                if (loadingDialog != null) {
                    dismissLoadingDialog();
                    if (pendingAction == PENDING_SEND) {
                        sendSelectedItems();
                    } else if (pendingAction == PENDING_SHARE_MYPOST) {
                        shareToMyPosts();
                    } else if (pendingAction == PENDING_SHARE_SESSION) {
                        shareToSessions();
                    }
                }
            }
        });
    }

    public void applyIntent(Intent intent) {
        shareParams = ShareHelper.createShareContent(getActivity(), intent);
        // Marking the content as newly created makes prepareShareParams and buildParams reuse
        // shareParams itself instead of building new messages.
        FolderFlagUtils.setNewCreated(shareParams, true);
    }

    private void requestAddressBookPermission() {
        PermissionManager permissionChecker = PermissionManager.getInstance();
        // Prompts at most once while the preference key exists. The key is written before the
        // request, so a denial is not asked about again, and nothing happens on denial.
        if (!permissionChecker.hasPermission(getContext(),
                PermissionManager.CONTACTS_PERMISSIONS)
                && !Preferences.getInstance().contains("has_address_book_permission")) {
            Preferences.getInstance().put("has_address_book_permission", true);
            permissionChecker.request(getActivity(),
                    PermissionManager.CONTACTS_PERMISSIONS,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadAddressBookContacts();
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
        }
    }

    private void loadAddressBookContacts() {
        TaskRunner.executeNamed(new TaskRunner.NamedTask("addr_book") {

            @Override
            public void doWork() {
                // Reads the entries already stored, so only device contacts that are new get
                // saved.
                List<AddressBookEntry> existingEntries = ContactManager.getInstance().getAll();

                // Loads device contacts using the account's country code, then removes those
                // already stored; removeAll matches entries by equals.
                ArrayList<AddressBookEntry> entries = ContactLoader.load(
                        getActivity().getContentResolver(),
                        AccountManager.getInstance().getAccount().countryCode);
                if (!existingEntries.isEmpty()) {
                    entries.removeAll(existingEntries);
                }

                // Saves only the new entries and does not rebuild the target list.
                ContactSaver.save(entries);
            }
        });
    }

    private ForwardSelectAdapter createAdapter() {
        // The adapter starts with no items. getPreviousFragment fills it when its task completes.
        selectorAdapter = new ForwardSelectAdapter(null, ImageLoader2.with(this));
        selectorAdapter.addHeaderView(createHeaderView());

        // Blank footer of common_60 height placed after the last row.
        selectorAdapter.addFooterView(createSpacerView());

        // Every tick or untick goes through updateSelection.
        selectorAdapter.setListener((model, selected) -> onItemSelectionChanged(model, selected));
        return selectorAdapter;
    }

    private void onItemSelectionChanged(BaseModel model, boolean selected) {
        updateSelection(model, selected);
    }

    private View createHeaderView() {
        headerView = View.inflate(getContext(), R.layout.session_selector_header_view, null);

        createPostMaskView = headerView.findViewById(R.id.create_post_mask_view);
        shareLinkMaskView = headerView.findViewById(R.id.share_link_mask_view);

        socialNetworksView = headerView.findViewById(R.id.social_networks);
        // The social networks action opens the share-link dialog, and the discovery action opens
        // the post editor.
        socialNetworksView.setOnClickListener(this::onSocialNetworksClick);

        shareToDiscoveryView = headerView.findViewById(R.id.share_to_discovery);
        shareToDiscoveryView.setOnClickListener(this::onShareToDiscoveryClick);

        return headerView;
    }

    private void onSocialNetworksClick(View socialNetworkView) {
        shareToSessions();
    }

    private void onShareToDiscoveryClick(View shareToDiscoveryView) {
        shareToMyPosts();
    }

    private View createSpacerView() {
        View spaceView = new View(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.common_60));
        spaceView.setLayoutParams(lp);
        return spaceView;
    }

    private void setHeaderEnabled(boolean enable) {
        // When disabled, the masks show and both actions stop taking clicks. When enabled, the
        // masks hide.
        createPostMaskView.setVisibility(!enable ? View.VISIBLE : View.GONE);
        shareLinkMaskView.setVisibility(!enable ? View.VISIBLE : View.GONE);
        socialNetworksView.setEnabled(enable);
        shareToDiscoveryView.setEnabled(enable);
    }

    private void resetSelectionData() {
        TaskRunner.executeNamed(new TaskRunner.NamedTask("reset_data") {

            @Override
            public void doWork() {
                // Iterates selectedItems, the same list object passed to the confirm dialog, after
                // the view is gone.
                for (BaseModel item : selectedItems) {
                    MessageStateHelper.setSelected(item, false);
                }
            }
        });
    }

    private void shareToSessions() {
        // Deferred through guardAction until shareParams is loaded.
        if (guardAction(PENDING_SHARE_SESSION)) {
            return;
        }

        // The dialog receives the message from buildSessionsParams. The activity finishes only
        // when onShared fires, after a successful share.
        ShareLinkDialog shareDialog = new ShareLinkDialog(buildSessionsParams(), this,
                getFragmentManager(),
                new ShareLinkDialog.NoOpShareActionListener() {
                    @Override
                    public void onShared(String domain) {
                        getActivity().finish();
                    }
                }, 204, false);
        // Built before the dialog is shown but reported after the broadcast.
        EventBuilder eventBuilder = EventBuilder.of("/Forward").append("/ShareLink").append("/0");
        shareDialog.setPortal("SessionsSelector");
        shareDialog.show();

        // Broadcasts the content-finish action as soon as the dialog is shown, before the user
        // completes the share.
        getActivity().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));

        Tracker.clickVe(eventBuilder.build());
        Tracker.showPopup(EventBuilder.of("/Forward").append("/ShareLink").build(),
                null, null);
    }

    private void shareToMyPosts() {
        if (guardAction(PENDING_SHARE_MYPOST)) {
            return;
        }

        Bundle bundle = new Bundle();
        // Serializes the message from buildMyPostsParams into the arguments bundle under
        // session_msg.
        bundle.putString("session_msg", AppContext.serialize(buildMyPostsParams()));
        // Opens the post editor with request code 1000. A 1001 result from it closes the activity
        // in onActivityResult.
        CommonActivity.startForResultWithArgs(getActivity(), new EditPostFragment(), bundle,
                1000);

        Tracker.clickVe(EventBuilder.of("/Forward").append("/MyPosts").append("/0").build());
    }

    private void updateSelection(BaseModel item, boolean add) {
        // Adding an item already present falls to the else branch and removes it, so a repeated
        // add unticks it. Removing an absent item does nothing.
        if (add && !selectedItems.contains(item)) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }

        // Example: ticking A and then B gives size 2, so the title shows the count 2, the header
        // is disabled and the send bar slides in once. Unticking both restores the default title
        // and header state and slides the bar out.
        int size = selectedItems.size();
        if (size > 0) {
            titleBar.setTitle(getString(R.string.chat_forward_select_number, size));
            // The header actions share the content as a whole, so they stay disabled while any
            // target is ticked.
            setHeaderEnabled(false);

            if (!sendContainerVisible) {
                sendContainerVisible = true;
                ViewAnimations.slideIn(sendContainer, null);
            }
        } else {
            titleBar.setTitle(getString(R.string.share_content_share_to));
            setHeaderEnabled(defaultSendEnabled);

            if (sendContainerVisible) {
                sendContainerVisible = false;
                ViewAnimations.slideOut(sendContainer, null);
            }
        }
    }

    private void filterSessions(final String keyword) {
        // The generation is bumped before the empty check, so clearing the keyword also
        // invalidates any filter still running.
        final int generation = ++filterGeneration;
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword restores the full list at once, without a background task.
            selectorAdapter.setItems(allItems);
            return;
        }

        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            private List<BaseModel> results = new ArrayList<>();

            @Override
            public void doInBackground() {
                // Lowercases using the default locale, and matching is a case-insensitive
                // substring search.
                String lowerKeyword = keyword.toLowerCase();
                for (BaseModel model : allItems) {
                    if (model instanceof Session) {
                        Session session = (Session) model;
                        // Sessions of type 0 match on the cached profile's display name and need a
                        // positive uuid. Sessions of type 1 match on the formatted group name.
                        // Sessions of any other type never match.
                        if (session.sessionType == 0) {
                            UserProfile record = ChatContactCache.getInstance().getRecord(
                                    session.sessionId);
                            String name = record.getDisplayName();
                            long peerId = record.uuid;
                            if (!TextUtils.isEmpty(name)
                                    && name.toLowerCase().contains(lowerKeyword)
                                    && peerId > 0) {
                                results.add(session);
                            }
                        } else if (session.sessionType == 1) {
                            GroupInfo group = ContactManager2.getInstance().getById(
                                    session.sessionId);
                            String groupName = GroupNameFormatter.getGroupName(group);
                            if (!TextUtils.isEmpty(groupName)
                                    && groupName.toLowerCase().contains(lowerKeyword)) {
                                results.add(session);
                            }
                        }
                    } else if (model instanceof UserProfile) {
                        UserProfile peer = (UserProfile) model;
                        long peerId = peer.uuid;
                        String name = peer.getDisplayName();
                        if (!TextUtils.isEmpty(name)
                                && name.toLowerCase().contains(lowerKeyword)
                                && peerId > 0) {
                            results.add(peer);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(Exception e) {
                // A newer search has started since this task began, so its results are dropped.
                if (generation != filterGeneration) {
                    return;
                }
                // Results go through setSearchResults, not setItems.
                selectorAdapter.setSearchResults(results);
            }
        });
    }

    private void sendSelectedItems() {
        // An empty selection returns before guardAction, so nothing is deferred and no wait dialog
        // appears.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }

        if (guardAction(PENDING_SEND)) {
            return;
        }

        Tracker.clickVe(EventBuilder.of("/Forward").append("/Send").append("/0").build());

        // The loop runs through submit, while the broadcast and the confirm dialog below follow at
        // once without waiting for any message to send.
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                for (BaseModel item : selectedItems) {
                    // Type 1 sends shareParams' text through MessageSender. Types 2 to 5 send one
                    // message from prepareShareParams. Type 6 sends the folder as one message when
                    // isForwardFolder holds, and otherwise one message per file through
                    // sendToTargets. Any other type sends nothing.
                    switch (shareParams.getType()) {
                        case 1:
                            if (item instanceof Session) {
                                Session session = (Session) item;
                                MessageSender.send(session.sessionId, session.sessionId,
                                        session.sessionType, shareParams.getText());
                            } else if (item instanceof UserProfile) {
                                UserProfile contact = (UserProfile) item;
                                // A contact with no session gets one inserted first. Contacts use
                                // their uuid as both the remote and the session id, with type 0.
                                if (!SessionManager.getInstance().hasSession(contact.uuid)) {
                                    SessionManager.getInstance().insertSession(contact);
                                }
                                MessageSender.send(contact.uuid, contact.uuid,
                                        0, shareParams.getText());
                            } else if (item instanceof GroupInfo) {
                                GroupInfo group = (GroupInfo) item;
                                // A group with no session is registered through onSessionUpdate.
                                // Groups use their groupId for both ids, with type 1.
                                if (!SessionManager.getInstance().hasSession(group.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(group);
                                }
                                MessageSender.send(group.groupId, group.groupId,
                                        1, shareParams.getText());
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (item instanceof Session) {
                                Session session = (Session) item;
                                MessageManager.getInstance().sendMessage(
                                        prepareShareParams(session.sessionId, session.sessionId,
                                                session.sessionType));
                            } else if (item instanceof UserProfile) {
                                UserProfile contact = (UserProfile) item;
                                if (!SessionManager.getInstance().hasSession(contact.uuid)) {
                                    SessionManager.getInstance().insertSession(contact);
                                }
                                MessageManager.getInstance().sendMessage(
                                        prepareShareParams(contact.uuid, contact.uuid,
                                                0));
                            } else if (item instanceof GroupInfo) {
                                GroupInfo group = (GroupInfo) item;
                                if (!SessionManager.getInstance().hasSession(group.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(group);
                                }
                                MessageManager.getInstance().sendMessage(
                                    prepareShareParams(group.groupId, group.groupId,
                                        1));
                            }
                            break;
                        case 6:
                            // Evaluated once per item, inside the loop.
                            boolean isForward = FolderFlagUtils.isForwardFolder(shareParams);
                            if (item instanceof Session) {
                                Session session = (Session) item;
                                if (isForward) {
                                    MessageManager.getInstance().sendMessage(
                                            prepareShareParams(session.sessionId, session.sessionId,
                                                    session.sessionType));
                                } else {
                                    sendToTargets(session.sessionId, session.sessionId,
                                            session.sessionType);
                                }
                            } else if (item instanceof UserProfile) {
                                UserProfile contact = (UserProfile) item;
                                if (!SessionManager.getInstance().hasSession(contact.uuid)) {
                                    SessionManager.getInstance().insertSession(contact);
                                }
                                if (isForward) {
                                    MessageManager.getInstance().sendMessage(
                                            prepareShareParams(contact.uuid, contact.uuid,
                                                    0));
                                } else {
                                    sendToTargets(contact.uuid, contact.uuid,
                                            0);
                                }
                            } else if (item instanceof GroupInfo) {
                                GroupInfo group = (GroupInfo) item;
                                if (!SessionManager.getInstance().hasSession(group.groupId)) {
                                    SessionManager.getInstance().onSessionUpdate(group);
                                }
                                if (isForward) {
                                    MessageManager.getInstance().sendMessage(
                                            prepareShareParams(group.groupId, group.groupId,
                                                    1));
                                } else {
                                    sendToTargets(group.groupId, group.groupId,
                                            1);
                                }
                            }
                            break;
                    }
                }
            }
        });

        getActivity().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));

        showSendSuccessDialog();
    }

    private void showSendSuccessDialog() {
        // Shows the dialog with the live selectedItems list, then reports the success popup.
        ShareConfirmDialog dialog = new ShareConfirmDialog(getActivity(), selectedItems);
        dialog.show();

        reportSendSuccess();
    }

    // Sends every file of the shared folder as a separate message
    private void sendToTargets(final long remoteId, final long sessionId,
            final int sessionType) {
        // An empty folder sends nothing. Otherwise each file becomes its own message from
        // buildShareParams.
        FolderInfo folderInfo = shareParams.getFolderInfo();
        List<FileEntry> fileEntries = folderInfo.getItems();

        for (FileEntry entry : fileEntries) {
            ChatMessage cloneShareParams = buildShareParams(remoteId, sessionId, sessionType,
                    entry);
            MessageManager.getInstance().sendMessage(cloneShareParams);
        }
    }

    private ChatMessage buildShareParams(final long remoteId, final long sessionId,
            final int sessionType, FileEntry entry) {
        // Runs once for each file built.
        FileRecordManager.getInstance().unindex(shareParams);

        ChatMessage msg = new ChatMessage();
        // Each file gets a fresh message addressed to the given target and carrying shareParams'
        // send type and post id.
        msg.initBasicWithSubtype(AccountManager.getInstance().getUid(), remoteId, sessionId,
            sessionType, shareParams.getSendType(), shareParams.getPostId());
        // When the original is not done, the send type becomes 3 if it is send-pending and 4 if it
        // is not.
        if (!shareParams.isDone()) {
            if (shareParams.isSendPending()) {
                msg.setSendType(3);
            } else {
                msg.setSendType(4);
            }
        }
        // Copies the entry through a JSON round trip, so resetting progress does not touch the
        // folder's own entry.
        FileEntry fileInfo = FileEntry.fromJson(entry.toJson(), FileEntry.class);
        if (!msg.isSending()) {
            fileInfo.resetProgress();
        }
        msg.setFileContentTyped(getMessageType(entry), fileInfo);

        return msg;
    }

    private int getMessageType(FileEntry entry) {
        // Maps the media type to a content type: photo 2, music 3, video 4, anything else 5, which
        // are values sendSelectedItems handles under types 2 to 5.
        MediaType type = entry.getTransferTask().getMediaType();
        if (type == MediaType.PHOTO) {
            return 2;
        } else if (type == MediaType.VIDEO) {
            return 4;
        } else if (type == MediaType.MUSIC) {
            return 3;
        } else {
            return 5;
        }
    }

    private ChatMessage prepareShareParams(final long remoteId, final long sessionId,
            final int sessionType) {
        FileRecordManager.getInstance().unindex(shareParams);

        // Newly created content is returned as shareParams itself with its header reinitialised
        // for this target, so in a send loop the same object is re-addressed for each target in
        // turn.
        ChatMessage msg = shareParams;
        if (!FolderFlagUtils.isNewCreated(shareParams)) {
            msg = new ChatMessage();
            msg.initBasicWithSubtype(AccountManager.getInstance().getUid(), remoteId, sessionId,
                sessionType, shareParams.getSendType(), shareParams.getPostId());
            // The same rule as in buildShareParams: not done and send-pending gives 3, not done
            // otherwise gives 4.
            if (!shareParams.isDone()) {
                if (shareParams.isSendPending()) {
                    msg.setSendType(3);
                } else {
                    msg.setSendType(4);
                }
            }
            if (shareParams.getType() == 6) {
                FolderInfo folderInfo = shareParams.getFolderInfo();
                // Copies the folder through JSON, then copies type, uploader, thumbnails and cache
                // key from the original, and sets the item count from the loaded count.
                FolderInfo folderInfoClone = FolderInfo
                    .fromJson(shareParams.getFolderInfo().toJson(), FolderInfo.class)
                    .setType(shareParams.getFolderInfo().getType())
                    .setUploader(shareParams.getFolderInfo().getUploader())
                    .setType(folderInfo.getType())
                    .setUploader(folderInfo.getUploader())
                    .setItemCount(folderInfo.getLoadedCount())
                    .setCacheKey(folderInfo.getCacheKey())
                    .setDisplayThumb(folderInfo.getDisplayThumb())
                    .setLocalThumb(folderInfo.getLocalThumb());

                // Transfer status and per-file progress are reset only when the new message is not
                // in a sending state.
                if (!msg.isSending()) {
                    folderInfoClone.resetTranStatus();
                    List<FileEntry> items = folderInfoClone.getItems();
                    for (FileEntry entry : items) {
                        entry.resetProgress();
                    }
                }

                msg.setFolderContent(folderInfoClone);
            } else {
                // After the JSON copy, the original transfer task object is set back on the new
                // entry.
                FileEntry fileInfo = FileEntry.fromJson(shareParams.getFileInfo().toJson(),
                    FileEntry.class)
                    .setTransferTask(shareParams.getFileInfo().getTransferTask());
                if (!msg.isSending()) {
                    fileInfo.resetProgress();
                }
                msg.setFileContentTyped(shareParams.getType(), fileInfo);
            }
        } else {
            msg.initBasicWithSubtype(AccountManager.getInstance().getUid(), remoteId, sessionId,
                sessionType, shareParams.getSendType(), shareParams.getPostId());
        }

        return msg;
    }

    private ChatMessage buildMyPostsParams() {
        // Fixed ids -3 and session type 3 are the target values handed to the post editor.
        return buildParams(-3L, -3L, 3);
    }

    private ChatMessage buildSessionsParams() {
        // Fixed ids -1 and session type 0 are the target values handed to the share-link dialog.
        return buildParams(-1, -1, 0);
    }

    private ChatMessage buildParams(long remote, long session, int sessionType) {
        ChatMessage msg;
        // Newly created content is reinitialised in place and returned. Otherwise a copy keeps
        // shareParams' transfer status and receives the new header.
        if (FolderFlagUtils.isNewCreated(shareParams)) {
            msg = shareParams.initBasicWithSubtype(AccountManager.getInstance().getUid(),
                    remote, session, sessionType, shareParams.getSendType(),
                shareParams.getPostId());
        } else {
            msg = shareParams.copy();
            msg.updateTranStatus(shareParams.getTranStatus());
            msg.initBasicWithSubtype(AccountManager.getInstance().getUid(), remote,
                session, sessionType, shareParams.getSendType(), shareParams.getPostId());
        }

        return msg;
    }

    // Actions deferred until the share content has been loaded
    private static final int PENDING_SEND = 2000;
    private static final int PENDING_SHARE_MYPOST = 2001;
    private static final int PENDING_SHARE_SESSION = 2002;

    // Shows a wait dialog and remembers the action if the share content is not loaded yet
    private boolean guardAction(int action) {
        // Returns true when the caller must stop. Only one wait dialog is shown however many taps
        // arrive, and the latest action wins.
        if (!dataLoaded) {
            if (loadingDialog == null) {
                showLoadingDialog();
            }
            pendingAction = action;
            return true;
        }
        return false;
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog();
        Bundle data = new Bundle();
        data.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(data);
        // Shown with the tag sendCode. dismissLoadingDialog clears the field, so a later guard can
        // show a new dialog.
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onSearchKeyword(String keyword) {
        filterSessions(keyword);
    }

    private void reportPageView() {
        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
        // Reports the page view with portal set to other_app.
        extras.put("portal", "other_app");
        Tracker.showVe(EventBuilder.of("/Forward").append("/0").append("/0").build(),
                null, extras);
    }

    private void reportSendSuccess() {
        EventBuilder eventBuilder = EventBuilder.of("/Forward").append("/Sendsucc");
        Tracker.showPopup(eventBuilder.build());
    }

    /**
     * Kept in a field so that onDestroyView removes the same instance that initViews added.
     */
    private BadgeManager.ChangeListener sessionChangeListener = new BadgeManager.ChangeListener() {
        @Override
        public void onRefresh() {
            getPreviousFragment();
        }
    };
}
