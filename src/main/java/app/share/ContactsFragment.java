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

/**
 * Friend list with search, a group-chat header, a count footer and an optional contacts-permission
 * guide. It reloads whenever the contact cache or change notifier reports a change.
 */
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
     * The full unfiltered list. reloadContacts refills it in place, and searches filter from it.
     */
    private List<UserProfile> contacts = new ArrayList<>();

    private boolean showHeader = false;

    private int addressBookCount;
    private ContactsObserver contactsLoader;

    /**
     * Never reset, so at most 3 re-requests happen over this fragment's lifetime.
     */
    private int fetchRetryCount;

    /**
     * Polls o() every 50 ms until it returns false, then reloads.
     */
    private RecordCache.RecordListener contactChangeListener = new RecordCache.RecordListener() {
        @Override
        public void onChange(final RecordCache.RecordListener.ChangeType type, final UserProfile contact) {
            TaskRunner.exec(new TaskRunner.TaskCallback() {
                @Override
                public void execute() throws InterruptedException {
                    while (contactListView.o()) {
                        Thread.sleep(50);
                    }
                }

                @Override
                public void callback(Exception error) {

                    // Insert, update, delete and refresh all reload the whole list. Other change
                    // types are ignored.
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
    private CustomSearchView.SearchResultListener searchResultListener = text -> onSearchTextChanged(text);
    private EventBus.ChangeListener contactEventListener = new EventBus.ChangeListener() {
        @Override
        public void onRefresh() {
            reloadContacts();
            hidePermissionGuide();
        }

        @Override
        public void onOwner(UserProfile owner) {
            onContactChanged(owner);
        }
    };

    private EventBus.ActionListener contactFinishListener = new EventBus.ActionListener() {
        @Override
        public void onDone() {
            p().finish();
        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment, container, false);
    }

    @Override
    public void a(View rootView, Bundle savedInstanceState) {
        super.a(rootView, savedInstanceState);
        // The title bar, list, adapter, header and footer must exist before popFromStack loads
        // data. The page view is reported only when arguments exist, and portal is added only when
        // non-empty.
        setupTitleBar(rootView);
        initViews(rootView);
        popFromStack();
        Bundle bundle = l();
        if (bundle != null) {
            String partal = bundle.getString("key_partal");
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            if (!TextUtils.isEmpty(partal)) {
                map.put("portal", partal);
            }
            ViewTracker.showVe(TextBuilder.of("/Friends")
                    .append("/0")
                    .append("/0")
                    .build(), null, map);
        }
    }

    @Override
    public void D() {
        super.D();
        KeyboardUtil.hideSoftInput(n(), searchView.getEditText());
    }

    @Override
    public void E() {
        // Undoes the registrations made in initViews, before super.E().
        if (contactListWrapper != null) {
            contactListWrapper.release();
        }
        if (contactsLoader != null) {
            contactsLoader.unregister();
        }
        RecordCache.getInstance().removeListener(contactChangeListener);
        EventBus.getInstance().removeActionListener(contactFinishListener);
        ContactChangeNotifier.getInstance().removeEventListener(contactEventListener);
        super.E();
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
                        p().finish();
                    }
                }).title(a(R.string.common_content_friends))
                .build());
    }

    private void initViews(View rootView) {
        Bundle bundle = l();
        if (bundle != null) {
            // Read before createAdapter runs below.
            showHeader = bundle.getBoolean("key_show_header");
        }
        this.rootView = rootView;
        groupChatHeaderView = rootView.findViewById(R.id.search_bar);
        searchView = (CustomSearchView) rootView.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchResultListener);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progress_bar);
        contactListView = (RecyclerView) rootView.findViewById(R.id.contact_list);
        contactListView.setLayoutManager(
                new LinearLayoutManager(n(), LinearLayoutManager.VERTICAL, false));
        contactListView.setItemAnimator(null);
        contactListView.setAdapter(createAdapter());
        // The three listeners registered here are removed in E().
        RecordCache.getInstance().addListener(contactChangeListener);

        EventBus.getInstance().addActionListener(contactFinishListener);

        ContactChangeNotifier.getInstance().addEventListener(contactEventListener);

        // Registered again when the permission is granted.
        contactsLoader = new ContactsObserver(p());
        contactsLoader.register();
    }

    private void popFromStack() {
        // When signed out, nothing is loaded and no permission is asked. The progress bar stays
        // visible.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        getPreviousFragment();
        getLegacyColor();
    }

    private void getPreviousFragment() {
        // Until the "load_contacts_success" flag is set, the list is fetched from the server.
        // Afterwards it comes from the local cache.
        boolean fetchSuccess = Preferences.getInstance().getBoolean("load_contacts_success");
        if (!fetchSuccess) {
            fetchContacts();
        } else {
            reloadContacts();
        }
    }

    private void getLegacyColor() {
        // The permission was asked before and is still missing, so the guide is shown instead of
        // asking again. The last branch is reached only when the permission is granted.
        if (!PermissionManager2.getInstance().hasPermission(n(), PermissionManager2.CONTACTS)
                && Preferences.getInstance().getBoolean("has_address_book_permission")) {
            showPermissionGuide();
        } else if (!PermissionManager2.getInstance().hasPermission(n(), PermissionManager2.CONTACTS)) {
            requestAddressBookPermission();
        } else if (PermissionManager2.getInstance().hasPermission(n(), PermissionManager2.CONTACTS)) {
            uploadAddressBook();
        }
    }

    private void uploadAddressBook() {
        if (PermissionManager2.getInstance().hasPermission(n(), PermissionManager2.CONTACTS)) {
            // Reads device contacts for the account email, records their count, drops entries
            // equal to ones already in TaskRegistry, and saves the rest.
            TaskRunner.execQueued(new TaskRunner.NamedTask("addr_book") {
                @Override
                public void doWork() {
                    List<UserWithStatus> invites = TaskRegistry.getInstance().getAll();
                    ContentResolver resolver = p().getContentResolver();
                    String email = AccountManager.getInstance().getAccount().email;
                    ArrayList<UserWithStatus> contacts = ContactLoader.load(resolver, email);
                    addressBookCount = contacts.size();
                    if (!invites.isEmpty()) {
                        contacts.removeAll(invites);
                    }
                    ContactSaver.save(contacts);
                }
            });
        }
    }

    private void requestAddressBookPermission() {
        // Set before asking, so a later visit without the permission shows the guide instead of a
        // new request.
        Preferences.getInstance().put("has_address_book_permission", true);
        PermissionManager2.getInstance().requestPermission(p(), PermissionManager2.CONTACTS, new PermissionCallback() {
            @Override
            public void onGranted() {
                uploadAddressBook();
                hidePermissionGuide();
                contactsLoader.register();
            }

            @Override
            public void onDenied(String permission) {
                showPermissionGuide();
                showAddFriendsGuide();
            }
        });
    }

    private void showPermissionGuide() {
        // The guide view is created and added as a footer only once. Later calls only make it
        // visible.
        if (permissionView == null) {
            adapter.addFooterView(createPermissionView());
        } else {
            permissionView.setVisibility(View.VISIBLE);
        }
    }

    private void showAddFriendsGuide() {
        // The flag is stored before the overlay is built, so the guide is offered at most once.
        boolean hasGuided = Preferences.getInstance().getBoolean("has_add_friends_guide");
        if (!hasGuided) {
            Preferences.getInstance().put("has_add_friends_guide", true);
            GuideOverlay.Builder builder = null;

            View detailView = LayoutInflater.from(n()).inflate(R.layout.guide_direction_bottom, null);
            ImageView guideView = (ImageView) detailView.findViewById(R.id.guide_icon);
            guideView.setImageResource(R.drawable.guide_arrow_left_bottom);
            TextView guideText = (TextView) detailView.findViewById(R.id.guide_text);
            guideText.setText(q().getString(R.string.add_new_friends_guide));
            addFriendsGuide = builder.with(n())
                    .anchor(groupChatHeaderView)
                    .content(detailView)
                    .direction(GuideOverlay.Direction.BOTTOM)
                    .shape(GuideOverlay.GuideShape.RECTANGULAR)
                    .offset(0, groupChatHeaderView.getHeight() / 2)
                    .padding((int) q().getDimension(R.dimen.common_1))
                    .backgroundColor(q().getColor(R.color.common_black_transparent_80))
                    .listener(new GuideOverlay.GuideListener() {
                        @Override
                        public void onGuideClick() {
                            addFriendsGuide.dismiss();
                        }
                    }).build();
            addFriendsGuide.show();
        }
    }

    private void hidePermissionGuide() {
        // Nothing to hide if the guide was never created.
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
        adapter = new FriendListAdapter(xp.a(this));
        boolean showHeader = this.showHeader;
        adapter.addHeaderView(createGroupChatHeader());
        adapter.addFooterView(createFooterView());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // The position indexes straight into the adapter's data list.
                UserProfile contact = (UserProfile) ContactsFragment.this.adapter.getData().get(position);
                openContactDetail(contact);
            }
        });
        adapter.setOnItemActionListener(new BaseRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(BaseRecyclerAdapter adapter, View view, int position) {
                UserProfile contact = (UserProfile) ContactsFragment.this.adapter.getData().get(position);
                startChat(contact);
            }
        });
        return adapter;
    }

    private View createGroupChatHeader() {
        groupChatView = View.inflate(n(), R.layout.group_chat_view, null);
        groupChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonActivity.startWithFragment(p(), new GroupChatFragment());
                ViewTracker.clickVe(TextBuilder.of("/Friends")
                        .append("/GroupChat")
                        .append("/0")
                        .build());
            }
        });
        return groupChatView;
    }

    private View createFooterView() {
        // Inflated without attaching, and hidden until updateContactCount finds at least one
        // friend.
        footerView = LayoutInflater.from(n()).inflate(R.layout.contact_foot_view,
                (ViewGroup) B(), false);
        contactCountView = (CustomTextView) footerView.findViewById(R.id.contact_count);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    private View createPermissionView() {
        ViewTracker.showVe(TextBuilder.of("/Friends")
                .append("/PermissionGuide")
                .append("/0")
                .build());
        permissionView = LayoutInflater.from(n()).inflate(R.layout.friend_explore_contacts_view,
                (ViewGroup) B(), false);
        permissionView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePermissionGuide();
                ViewTracker.clickVe(TextBuilder.of("/Friends")
                        .append("/PermissionClose")
                        .append("/0")
                        .build());
            }
        });
        permissionView.findViewById(R.id.add_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestAddressBookPermission();
                ViewTracker.clickVe(TextBuilder.of("/Friends")
                        .append("/PermissionGuide")
                        .append("/0")
                        .build());
            }
        });
        // The close button shows only when remote config enables it. It defaults to hidden.
        boolean closeEnable = RemoteConfig.getBoolean("friends_guide_close_enable", false);
        permissionView.findViewById(R.id.close_btn).setVisibility(closeEnable ? View.VISIBLE : View.GONE);
        return permissionView;
    }

    private void openContactDetail(UserProfile contact) {
        PageRouterHolder.getRouter().openProfile(n(), contact, "friends");
    }

    private void startChat(UserProfile contact) {
        if (!SessionManager.getInstance().hasSession(contact.uuid)) {
            SessionManager.getInstance().addLocalSession(
                    contact.uuid, 0, contact.isMyFriend());
        }
        PageRouterHolder.getRouter().openChat(n(), contact.uuid);
        // The host finishes 300 ms after the chat is opened.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                p().finish();
            }
        }, 300);
    }

    /**
     * execute rebuilds the shared list: visible records first, then invites, then sorting.
     * callback hides the progress bar, shows the list and updates the count.
     */
    private void reloadContacts() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                contacts.clear();
                contacts.addAll(RecordCache.getInstance().getVisibleRecords());

                List<UserWithStatus> invites = TaskRegistry.getInstance().getAll();
                for (UserWithStatus user : invites) {
                    // Only invites with status 4 are added, and only when no equal entry is
                    // already listed.
                    if (user.status == 4 && !contacts.contains(user)) {
                        contacts.add(user);
                    }
                }
                adapter.sortFriends(contacts);
            }

            @Override
            public void callback(Exception error) {
                progressBar.setVisibility(View.GONE);
                adapter.setNewData(contacts);
                updateContactCount();
            }
        });
    }

    private void updateContactCount() {
        if (contactCountView != null) {
            // With zero friends the footer is hidden instead of showing a count of 0.
            int size = adapter.getFriends().size();
            if (size == 0) {
                footerView.setVisibility(View.GONE);
                return;
            }
            footerView.setVisibility(View.VISIBLE);
            contactCountView.setText(q().getString(R.string.contact_string, String.valueOf(size)));
        }
    }

    private void onContactChanged(final UserProfile owner) {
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
            }

            @Override
            public void onProgress(int doneLength, int totalLength) {
                // onProgress triggers a new request, up to 3 times in total.
                if (fetchRetryCount < 3) {
                    fetchRetryCount++;
                    fetchContacts();
                }
            }
        });
    }

    private void filterContacts(final String keyword) {
        // An empty keyword restores the full list. setSearchMode(true) shows the header and footer
        // again.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setNewData(contacts);
            setSearchMode(true);
            return;
        }
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            private List<UserProfile> matches = new ArrayList<>();

            @Override
            public void execute() {
                // Case-insensitive substring match on the display name. For example, "ANN" matches
                // "Joanna". Empty names and uuids of 0 or below never match.
                String matcher = keyword.toLowerCase();
                for (UserProfile contact : contacts) {
                    long id = contact.uuid;
                    String name = contact.getDisplayName();
                    if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(matcher) && id > 0) {
                        matches.add(contact);
                    }
                }
            }

            @Override
            public void callback(Exception error) {
                setSearchMode(false);
                adapter.setNewData(matches);
            }
        });
    }

    /**
     * true shows the group-chat header and footer, and false hides both.
     */
    private void setSearchMode(boolean isSearch) {
        groupChatView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        footerView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
    }

    private void onSearchTextChanged(String text) {
        filterContacts(text);
    }
}
