/*
 * Shows the signed-in user's friend list with a search box, a group-chat header row, a
 * friend-count footer and, when contacts permission is missing, a permission-guide footer.
 * initViews builds the list and registers listeners with ChatContactCache and BadgeManager plus a
 * ContactsObserver, and onDestroyView removes all of them. The list comes from reloadContacts,
 * which merges cached records with invites of status 4, sorts them in the background and hands
 * them to the adapter. It runs after a server fetch, on cache and badge changes, or straight away
 * when the load_contacts_success preference is set. Searching filters the last loaded list by
 * display name and drops results for a keyword that is no longer current.
 */
package app.share;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;
import com.meldalia.uikit.widget.progressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.Glide;

public class ContactsFragment extends BaseFragment {
    private CircularProgressBar progressBar;
    private View rootView;
    private CustomSearchView searchView;
    private RecyclerView contactListView;
    private FriendListAdapter adapter;
    private CustomTextView contactCountView;
    private View footerView;
    private ContactListWrapper contactListWrapper;
    private View groupChatHeaderView;
    private View groupChatView;
    private View permissionView;
    private GuideOverlay addFriendsGuide;

    /**
     * The full unfiltered list. reloadContacts replaces it on the main thread, and searches filter
     * from it.
     */
    private List<UserProfile> contacts = new ArrayList<>();

    /**
     * Read from the key_show_header argument in initViews and defaults to false without arguments.
     */
    private boolean showHeader = false;

    /**
     * Last keyword passed to filterContacts; a background filter applies its matches only if its
     * keyword still equals this value.
     */
    private String currentKeyword;

    /**
     * Set by the address-book task to the number of device contacts read, counted before invites
     * are removed.
     */
    private int addressBookCount;
    private ContactsObserver contactsLoader;

    /**
     * Counts failed fetchContacts attempts; a retry is made while it is below 3, so at most four
     * requests are sent in all.
     */
    private int fetchRetryCount;

    /**
     * Polls isComputingLayout() every 50 ms until it returns false, then reloads.
     */
    private ChatContactCache.RecordListener contactChangeListener = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(final ChatContactCache.RecordListener.ChangeType type, final UserProfile contact) {
            TaskRunner.exec(new TaskRunner.TaskCallback() {
                @Override
                public void execute() throws InterruptedException {
                    // Waits in the background while the RecyclerView computes a layout, because
                    // RecyclerView rejects adapter changes during layout; the reload itself runs
                    // afterwards in callback.
                    while (contactListView.isComputingLayout()) {
                        Thread.sleep(50);
                    }
                }

                @Override
                public void callback(Exception error) {

                    // Every listed change type leads to the same full reload, and any other type
                    // is ignored.
                    switch (type) {
                        case INSERT:
                        case UPDATE:
                        case DELETE:
                        case REFRESH:
                            reloadContacts();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };
    /**
     * Every text change is passed on unchanged, including an empty string, which makes
     * filterContacts restore the full list.
     */
    private CustomSearchView.SearchResultListener searchResultListener = text -> onSearchTextChanged(text);
    private BadgeManager.ChangeListener contactEventListener = new BadgeManager.ChangeListener() {
        @Override
        public void onRefresh() {
            // A badge refresh reloads the list and hides the permission footer if it has been
            // created.
            reloadContacts();
            hidePermissionGuide();
        }

        @Override
        public void onOwner(UserProfile owner) {
            // The owner is passed along, but onContactChanged does not use it and just reloads the
            // whole list.
            onContactChanged(owner);
        }
    };

    private BadgeManager.ActionListener contactFinishListener = new BadgeManager.ActionListener() {
        @Override
        public void onDone() {
            // BadgeManager's done action closes the whole activity, not just this fragment.
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setupTitleBar(rootView);
        initViews(rootView);
        // Must follow initViews, because the reload and the permission footer both use the adapter
        // created there.
        popFromStack();
        Bundle bundle = getArguments();
        // The page-view event is sent only when arguments exist; the portal entry is added only
        // when key_partal is non-empty, otherwise the map is sent empty.
        if (bundle != null) {
            String partal = bundle.getString("key_partal");
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            if (!TextUtils.isEmpty(partal)) {
                map.put("portal", partal);
            }
            Tracker.showVe(PathBuilder.createFrom("/Friends")
                    .append("/0")
                    .append("/0")
                    .build(), null, map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard bound to the search field whenever the fragment is paused.
        KeyboardUtil.hideSoftInput(getContext(), searchView.getEditText());
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in initViews, before super.onDestroyView().
        if (contactListWrapper != null) {
            contactListWrapper.release();
        }
        if (contactsLoader != null) {
            contactsLoader.unregister();
        }
        ChatContactCache.getInstance().removeListener(contactChangeListener);
        BadgeManager.getInstance().removeActionListener(contactFinishListener);
        BadgeManager.getInstance().removeListener(contactEventListener);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "/Friends";
    }

    private void setupTitleBar(View rootView) {
        BaseTitleBar titleBar = (BaseTitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back here finishes the activity directly instead of going through
                        // onBackPressed.
                        getActivity().finish();
                    }
                }).title(getString(R.string.common_content_friends))
                .build());
    }

    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            showHeader = bundle.getBoolean("key_show_header");
        }
        this.rootView = rootView;
        // The search bar is kept as groupChatHeaderView and later serves as the anchor of the
        // add-friends guide overlay.
        groupChatHeaderView = rootView.findViewById(R.id.search_bar);
        searchView = (CustomSearchView) rootView.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchResultListener);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progress_bar);
        contactListView = (RecyclerView) rootView.findViewById(R.id.contact_list);
        contactListView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // No item animator, so data swaps from reloads and searches redraw without change
        // animations.
        contactListView.setItemAnimator(null);
        contactListView.setAdapter(createAdapter());
        // The three listeners registered here are removed in onDestroyView().
        ChatContactCache.getInstance().addListener(contactChangeListener);

        BadgeManager.getInstance().addActionListener(contactFinishListener);

        BadgeManager.getInstance().addListener(contactEventListener);

        // A fresh observer is made for each created view; requestAddressBookPermission registers
        // it again once permission is granted.
        contactsLoader = new ContactsObserver(getActivity());
        contactsLoader.register();
    }

    private void popFromStack() {
        // With no signed-in account, neither the contact load nor the permission handling runs.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        getPreviousFragment();
        getLegacyColor();
    }

    private void getPreviousFragment() {
        // When this flag is set, the list is rebuilt from local data at once; otherwise the server
        // list is fetched first, and its result triggers the reload.
        boolean fetchSuccess = Preferences.getInstance().getBoolean("load_contacts_success");
        if (!fetchSuccess) {
            fetchContacts();
        } else {
            reloadContacts();
        }
    }

    private void getLegacyColor() {
        // Three cases: without permission and with the flag that requestAddressBookPermission
        // sets, the guide footer is shown; without permission and without the flag, permission is
        // requested; with permission, the address book is uploaded.
        if (!PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)
                && Preferences.getInstance().getBoolean("has_address_book_permission")) {
            showPermissionGuide();
        } else if (!PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)) {
            requestAddressBookPermission();
        } else if (PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)) {
            uploadAddressBook();
        }
    }

    private void uploadAddressBook() {
        // Checked again here because this method is also reached from the permission callback.
        if (PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)) {
            // Reads device contacts for the account country code, records their count, drops entries
            // equal to ones already in TaskRegistry, and saves the rest.
            TaskRunner.execQueued(new TaskRunner.NamedTask("addr_book") {
                @Override
                public void doWork() {
                    List<UserWithStatus> invites = TaskRegistry.getInstance().getAll();
                    ContentResolver resolver = getActivity().getContentResolver();
                    // Device contacts are read with the country code of the signed-in account.
                    ArrayList<UserWithStatus> contacts = ContactLoader.loadContacts(resolver, AccountManager.getInstance().getAccount().countryCode);
                    addressBookCount = contacts.size();
                    if (!invites.isEmpty()) {
                        // removeAll compares by equals, so a device entry is dropped only when it
                        // equals one of the stored invites.
                        contacts.removeAll(invites);
                    }
                    ContactSaver.save(contacts);
                }
            });
        }
    }

    private void requestAddressBookPermission() {
        // The flag is set before the permission prompt, so a later visit that still lacks
        // permission shows the guide footer instead of asking again.
        Preferences.getInstance().put("has_address_book_permission", true);
        PermissionManager.getInstance().request(getActivity(), PermissionManager.CONTACTS_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                uploadAddressBook();
                hidePermissionGuide();
                // Registers the contacts observer again once contacts can be read.
                contactsLoader.register();
            }

            @Override
            public void onDenied(String permission) {
                // A denial shows the permission footer and also the add-friends overlay if that
                // has not been shown yet.
                showPermissionGuide();
                showAddFriendsGuide();
            }
        });
    }

    private void showPermissionGuide() {
        // The footer is created and added to the adapter only once; later calls just make it
        // visible again.
        if (permissionView == null) {
            adapter.addFooterView(createPermissionView());
        } else {
            permissionView.setVisibility(View.VISIBLE);
        }
    }

    private void showAddFriendsGuide() {
        // The overlay is shown at most once, tracked by the has_add_friends_guide preference,
        // which is set before the overlay is built.
        boolean hasGuided = Preferences.getInstance().getBoolean("has_add_friends_guide");
        if (!hasGuided) {
            Preferences.getInstance().put("has_add_friends_guide", true);
            GuideOverlay.Builder builder = null;

            View detailView = LayoutInflater.from(getContext()).inflate(R.layout.guide_direction_bottom, null);
            ImageView guideView = (ImageView) detailView.findViewById(R.id.guide_icon);
            guideView.setImageResource(R.drawable.guide_arrow_left_bottom);
            TextView guideText = (TextView) detailView.findViewById(R.id.guide_text);
            guideText.setText(getResources().getString(R.string.add_new_friends_guide));
            addFriendsGuide = builder.with(getContext())
                    .anchor(groupChatHeaderView)
                    .content(detailView)
                    .direction(GuideOverlay.Direction.BOTTOM)
                    .shape(GuideOverlay.GuideShape.RECTANGULAR)
                    .offset(0, groupChatHeaderView.getHeight() / 2)
                    .padding((int) getResources().getDimension(R.dimen.common_1))
                    .maskColor(getResources().getColor(R.color.common_black_transparent_80))
                    .onNext(new GuideOverlay.GuideListener() {
                        @Override
                        public void onNext() {
                            addFriendsGuide.dismiss();
                        }
                    }).build();
            addFriendsGuide.show();
        }
    }

    private void hidePermissionGuide() {
        // Before the footer exists there is nothing to hide, so no task is posted.
        if (permissionView == null) {
            return;
        }
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception error) {
                permissionView.setVisibility(View.GONE);
            }
        });
    }

    private FriendListAdapter createAdapter() {
        adapter = new FriendListAdapter(Glide.with(this));
        boolean showHeader = this.showHeader;
        adapter.addHeaderView(createGroupChatHeader());
        adapter.addFooterView(createFooterView());
        // A tap on a row opens the contact's chat page, while the row's action control starts a
        // chat and then closes this screen.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                UserProfile contact = ContactsFragment.this.adapter.getItems().get(position);
                openContactDetail(contact);
            }
        });
        adapter.setOnItemActionListener(new BaseRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(BaseRecyclerAdapter adapter, View view, int position) {
                UserProfile contact = ContactsFragment.this.adapter.getItems().get(position);
                startChat(contact);
            }
        });
        return adapter;
    }

    private View createGroupChatHeader() {
        // The group-chat row is the list header; setSearchMode hides it while filtered results are
        // shown.
        groupChatView = View.inflate(getContext(), R.layout.group_chat_view, null);
        groupChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonActivity.startWithFragment(getActivity(), new GroupChatFragment());
                Tracker.clickVe(PathBuilder.createFrom("/Friends")
                        .append("/GroupChat")
                        .append("/0")
                        .build());
            }
        });
        return groupChatView;
    }

    private View createFooterView() {
        // The fragment's view is passed only for layout params and the footer is not attached to
        // it; it stays hidden until updateContactCount finds at least one friend.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view,
                (ViewGroup) getView(), false);
        contactCountView = (CustomTextView) footerView.findViewById(R.id.contact_count);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    private View createPermissionView() {
        // The impression is reported each time this view is built, which showPermissionGuide does
        // only once per fragment view.
        Tracker.showVe(PathBuilder.createFrom("/Friends")
                .append("/PermissionGuide")
                .append("/0")
                .build());
        permissionView = LayoutInflater.from(getContext()).inflate(R.layout.friend_explore_contacts_view,
                (ViewGroup) getView(), false);
        permissionView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePermissionGuide();
                Tracker.clickVe(PathBuilder.createFrom("/Friends")
                        .append("/PermissionClose")
                        .append("/0")
                        .build());
            }
        });
        permissionView.findViewById(R.id.add_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestAddressBookPermission();
                Tracker.clickVe(PathBuilder.createFrom("/Friends")
                        .append("/PermissionGuide")
                        .append("/0")
                        .build());
            }
        });
        // The close button shows only when remote config enables friends_guide_close_enable, and
        // stays hidden by default.
        boolean closeEnable = RemoteConfig.getBoolean("friends_guide_close_enable", false);
        permissionView.findViewById(R.id.close_btn).setVisibility(closeEnable ? View.VISIBLE : View.GONE);
        return permissionView;
    }

    private void openContactDetail(UserProfile contact) {
        // Opens the user chat page for the contact, tagged with the source "friends".
        PageRouterHolder.getRouter().openUserChatPage(getContext(), contact, "friends");
    }

    private void startChat(UserProfile contact) {
        // Adds a local session only if none exists for the uuid, then opens the user page.
        if (!SessionManager.getInstance().hasSession(contact.uuid)) {
            SessionManager.getInstance().addLocalSession(
                    contact.uuid, 0, contact.isMyFriend());
        }
        PageRouterHolder.getRouter().openUserPage(getContext(), contact.uuid);
        // The activity finishes 300 ms after the user page is opened, not at once.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        }, 300);
    }

    /**
     * execute builds a new list: visible records first, then invites, then sorting.
     * callback stores it, hides the progress bar, shows the list and updates the count.
     */
    private void reloadContacts() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            // Filled in execute and handed to the fragment only in callback, so contacts is
            // replaced in a single assignment.
            private List<UserProfile> loaded = new ArrayList<>();

            @Override
            public void execute() {
                loaded.addAll(ChatContactCache.getInstance().getVisibleRecords());

                List<UserWithStatus> invites = TaskRegistry.getInstance().getAll();
                for (UserWithStatus user : invites) {
                    // Only invites with status 4 are added, and only when no equal entry is
                    // already loaded, so an invite equal to a cached record is not listed twice.
                    if (user.status == 4 && !loaded.contains(user)) {
                        loaded.add(user);
                    }
                }
                // Sorting also happens in execute, before the list is handed over in callback.
                adapter.sortFriends(loaded);
            }

            @Override
            public void callback(Exception error) {
                contacts = loaded;
                progressBar.setVisibility(View.GONE);
                adapter.setData(contacts);
                updateContactCount();
            }
        });
    }

    private void updateContactCount() {
        if (contactCountView != null) {
            // An empty friend list hides the footer instead of showing a zero count; with 12
            // friends the footer shows contact_string filled with "12".
            int size = adapter.getFriends().size();
            if (size == 0) {
                footerView.setVisibility(View.GONE);
                return;
            }
            footerView.setVisibility(View.VISIBLE);
            contactCountView.setText(getResources().getString(R.string.contact_string, String.valueOf(size)));
        }
    }

    private void onContactChanged(final UserProfile owner) {
        // Posts the reload through TaskRunner instead of running it directly inside the badge
        // listener.
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                reloadContacts();
            }
        });
    }

    private void fetchContacts() {
        ApiFacade.loadContactList(new Callback<List<UserProfile>>() {
            @Override
            public void onResult(List<UserProfile> contacts) {
                reloadContacts();
            }

            @Override
            public void onError(int doneLength, int totalLength) {
                // Retries without telling the user; after the fourth failure nothing more happens
                // and no reload is made.
                if (fetchRetryCount < 3) {
                    fetchRetryCount++;
                    fetchContacts();
                }
            }
        });
    }

    private void filterContacts(final String keyword) {
        currentKeyword = keyword;
        // An empty or null keyword restores the full list at once and shows the header and footer
        // again, with no background task.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setData(contacts);
            setSearchMode(true);
            return;
        }
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            private List<UserProfile> matches = new ArrayList<>();

            @Override
            public void execute() {
                // Case-insensitive substring match that lower-cases both sides with the default
                // locale.
                String matcher = keyword.toLowerCase();
                for (UserProfile contact : contacts) {
                    long id = contact.uuid;
                    String name = contact.getDisplayName();
                    // Contacts with no display name, or with a uuid of zero or below, never match;
                    // for example "an" matches "Joanna" but not an entry whose uuid is 0.
                    if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(matcher) && id > 0) {
                        matches.add(contact);
                    }
                }
            }

            @Override
            public void callback(Exception error) {
                // Results for an older keyword are thrown away once typing has moved on, so a slow
                // filter cannot overwrite newer matches.
                if (!keyword.equals(currentKeyword)) {
                    return;
                }
                setSearchMode(false);
                adapter.setData(matches);
            }
        });
    }

    private void setSearchMode(boolean isSearch) {
        // Called with true when the keyword is empty, which shows the header and footer; false
        // hides both while matches are shown.
        groupChatView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        footerView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
    }

    private void onSearchTextChanged(String text) {
        filterContacts(text);
    }
}
