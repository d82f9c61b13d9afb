/*
 * Fragment that lists address-book contacts with a search box, an empty view asking for the
 * contacts permission, and row clicks that open a chat, a profile or a user page. On each resume
 * with the permission granted, loadContacts reads every entry from ContactManager in the
 * background and shows the status 1 entries; getLegacyColor then reads the device contacts, drops
 * those already known and passes the rest to ContactSaver. Changes from ChatContactCache or
 * MessageManager reload without that device read. Searches filter allContacts, the last full read,
 * off the main thread, and searchGeneration lets only the newest search update the list.
 */
package app.share;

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

public class MobileContactsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private CustomSearchView searchView;
    /**
     * Holds the last query; a non-empty value makes canSlideBack clear the search.
     */
    private String keyword;
    private View emptyView;
    /**
     * Set before the device read and never cleared in this code, so the read runs at most once per
     * fragment instance.
     */
    private boolean loadingPermission;
    /**
     * Written on the background thread and read in the same task's onFinished.
     */
    private ArrayList<AddressBookEntry> loadedContacts;
    /**
     * Replaced by each loadContacts run and holds entries of every status, so searches also match
     * entries the unfiltered list hides.
     */
    private List<AddressBookEntry> allContacts = new ArrayList<>();
    /** Bumped on every search so only the newest search task may update the list. */
    private int searchGeneration;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.address_book_friend_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        Tracker.showVe(EventBuilder.of("/MobileContacts").append("/0").append("/0").build());
    }

    @Override
    public boolean canSlideBack() {
        // With a query active, sliding back clears the search and returns true instead of
        // deferring to the base class.
        if (!TextUtils.isEmpty(keyword)) {
            searchView.clearSearch();
            return true;
        }
        return super.canSlideBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so granting the permission elsewhere and returning fills the list.
        getPreviousFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        KeyboardUtil.hideKeyboard(getContext(), searchView.getEditText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in initViews.
        ChatContactCache.getInstance().removeListener(contactChangeListener);
        MessageManager.getInstance().removeStateListener(loginListener);
    }

    @Override
    public String getTitle() {
        return "mobile_contacts";
    }

    private void initTitleBar(View rootView) {
        BaseTitleBar titleBar = (BaseTitleBar) rootView.findViewById(R.id.title_bar);

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.contacts_mobile_title))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                }).build();
        titleBar.setConfig(config);
    }

    private void initViews(View rootView) {
        searchView = (CustomSearchView) rootView.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchListener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new ContactAdapter(ImageLoader2.with(this));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                onItemClick2(position);
            }
        });
        adapter.setOnItemActionListener(new BaseRecyclerAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(BaseRecyclerAdapter adapter, View view, int position) {
                // Item actions cast the row at that position to AddressBookEntry and go to
                // onContactClick.
                onContactClick((AddressBookEntry) adapter.getItems().get(position));
            }
        });
        // popFromStack builds the empty view here and wires its permission button to the
        // permission request.
        adapter.setEmptyView(popFromStack());
        adapter.setEmptyViewEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Registered after the adapter exists, because both callbacks end in loadContacts, which
        // sets adapter data.
        ChatContactCache.getInstance().addListener(contactChangeListener);
        MessageManager.getInstance().addStateListener(loginListener);
    }

    private View popFromStack() {
        emptyView = View.inflate(getContext(), R.layout.address_book_friend_empty_layout, null);
        emptyView.findViewById(R.id.get_permissions_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddFriendClick();
            }
        });
        return emptyView;
    }

    private void getPreviousFragment() {
        if (PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)) {
            loadContacts(true);
        }
    }

    private BadgeManager.ChangeListener loginListener = new BadgeManager.ChangeListener() {
        @Override
        public void onRefresh() {
            // Reloads with needFetchMore false, so a state change never triggers the device read
            // or the loading dialog.
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                @Override
                public void onFinished(Exception e) {
                    loadContacts(false);
                }
            });
        }
    };

    private ChatContactCache.RecordListener contactChangeListener = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(final ChangeType type, final UserProfile user) {
            TaskRunner.execute(new TaskRunner.BackgroundTask() {
                @Override
                public void doInBackground() throws  InterruptedException{
                    // Polls every 50 ms until the list finishes computing layout, so the data
                    // change does not land during a layout pass.
                    while (recyclerView.isComputingLayout()) {
                        Thread.sleep(50);
                    }
                }

                @Override
                public void onFinished(Exception e) {
                    // All four change types reload the same way; any other type is ignored.
                    switch (type) {
                        case INSERT:
                        case UPDATE:
                        case DELETE:
                        case REFRESH:
                            loadContacts(false);
                            break;
                    }

                }
            });

        }
    };

    private void getLegacyColor() {
        // Without the permission the dialog is dismissed and nothing is read.
        if (!PermissionManager.getInstance().hasPermission(getContext(), PermissionManager.CONTACTS_PERMISSIONS)) {
            hideLoading();
            return;
        }
        if (loadingPermission) {
            return;
        }
        loadingPermission = true;
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                // Runs on the background thread, passing the account's country code to the loader.
                loadedContacts = ContactLoader.load(getActivity().getContentResolver(), AccountManager.getInstance().getAccount().countryCode);
            }

            @Override
            public void onFinished(Exception e) {
                hideLoading();
                // A null read result means nothing is saved.
                if (loadedContacts == null || allContacts == null) {
                    return;
                }

                // Entries already in ContactManager are removed by equals. Example: device entries
                // A, B, C and known entries A, B leave only C to save.
                loadedContacts.removeAll(allContacts);
                ContactSaver.save(loadedContacts);

            }
        });

    }

    private void loadContacts(final boolean needFetchMore) {
        // The dialog is shown only for the resume path and only while no device read has started.
        if (needFetchMore && !loadingPermission) {
            showLoading();
        }
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            // Each task owns its own result list, so overlapping loads do not share output.
            List<AddressBookEntry> result = new ArrayList<>();
            @Override
            public void doInBackground() {

                allContacts = ContactManager.getInstance().getAll();

                List<AddressBookEntry> deletedContacts = new ArrayList<>();
                List<AddressBookEntry> normalContacts = new ArrayList<>();
                for (AddressBookEntry entry : allContacts) {
                    // Only status 4 and status 1 entries are kept; only the status 1 list reaches
                    // the adapter.
                    if (entry.status == 4) {
                        deletedContacts.add(entry);
                    } else if (entry.status == 1) {
                        normalContacts.add(entry);
                    }
                }
                ContactManager.getInstance().sort(deletedContacts);
                ContactManager.getInstance().sort(normalContacts);
                result.addAll(normalContacts);
            }

            @Override
            public void onFinished(Exception e) {
                // The fetch path hands dismissal to getLegacyColor, which hides the dialog when
                // its read finishes or is skipped.
                if (needFetchMore) {
                    getLegacyColor();
                } else {
                    hideLoading();
                }
                // An error keeps the adapter's previous data.
                if (result == null || e != null) {
                } else {
                    adapter.setData(result);
                }
            }
        });
    }

    private void onContactClick(AddressBookEntry entry) {
        // Status 1 entries are refreshed through ApiFacade before the chat opens; status 4 or 2
        // opens it directly, adding a local session first when none exists.
        if (entry.status == 1) {
            openContactInfo(entry);
            Tracker.clickListItem(EventBuilder.of("/MobileContacts").append("/ContactsList").append("/Chat").build());
        } else if (entry.status == 4 || entry.status == 2) {
            // A local session is added before opening the user page when none exists for this
            // uuid.
            if (!SessionManager.getInstance().hasSession(entry.uuid)) {
                SessionManager.getInstance().addLocalSession(entry.uuid, 0, entry.isFriend());
            }
            PageRouterHolder.getRouter().openUserPage(getContext(), entry.uuid);
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("type", "user");
            Tracker.clickListItem(EventBuilder.of("/MobileContacts").append("/ContactsList").append("/0").build(), null, map);

        }
    }

    private void onAddFriendClick() {
        try {
            // The request passes no callback; any exception is only printed.
            PermissionManager.getInstance().request(getActivity(), PermissionManager.CONTACTS_PERMISSIONS, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onItemClick2(int position) {
        // Positions outside the current items are ignored, since the data may change between the
        // click and this call.
        if (position < 0 || position >= adapter.getItems().size()) {
            return;
        }
        AddressBookEntry entry = (AddressBookEntry) adapter.getItems().get(position);
        if (entry == null) {
            return;
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        // Status 4 and 2 entries open the chat page and status 1 entries open a profile; others
        // only send the tracking event.
        if (entry.status == 4 || entry.status == 2) {
            PageRouterHolder.getRouter().openUserChatPage(getContext(), entry, "mobile_contacts");
            map.put("type", "user");
        } else if (entry.status == 1) {
            // Status 1 entries must be UserProfile instances, or this cast throws.
            openUserProfile((UserProfile) entry);
            map.put("type", "mobile_contact");
        }
        Tracker.clickListItem(EventBuilder.of("/MobileContacts").append("/ContactsList").append("/0").build(), null, map);
    }

    private void openUserProfile(UserProfile user) {
        Bundle args = new Bundle();
        // The user travels as a string serialized by AppContext, with the portal name beside it.
        args.putString("user", AppContext.serialize(user));
        args.putString("portal", "mobile_contacts");
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(args);
        CommonActivity.startWithFragment(getActivity(), fragment);
    }

    private CustomSearchView.SearchResultListener searchListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String s) {
            filterContacts(s);
        }
    };


    private void openContactInfo(final AddressBookEntry contact) {
        // The dialog stays up until the update call returns through either callback.
        showLoading();
        ApiFacade.updateAddress(contact, new Callback<AddressBookEntry>() {
            @Override
            public void onResult(final AddressBookEntry updated) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinished(Exception e) {
                        hideLoading();
                        // The session is created for the updated uuid, but its friend flag comes
                        // from the original entry.
                        if (!SessionManager.getInstance().hasSession(updated.uuid)) {
                            SessionManager.getInstance().addLocalSession(updated.uuid, 0, contact.isFriend());
                        }
                        PageRouterHolder.getRouter().openUserPage(getActivity(), updated.uuid);
                    }
                });
            }

            @Override
            public void onError(int current, int total) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinished(Exception e) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * An empty query reloads the status 1 list and shows the empty view.
     */
    private void showSearchResult() {
        // Waits out any layout pass before showing the empty view and reloading.
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() throws  InterruptedException{
                while (recyclerView.isComputingLayout()) {
                    Thread.sleep(50);
                }
            }

            @Override
            public void onFinished(Exception e) {
                 emptyView.setVisibility(View.VISIBLE);
                 loadContacts(false);
            }
        });

    }

    private void filterContacts(final String query) {
        keyword = query;
        // The counter is bumped before the empty check, so an empty query also discards pending
        // searches. Example: "an" takes generation 1 and "ann" generation 2; when the first task
        // finishes, 1 != 2 and its result is dropped.
        final int generation = ++searchGeneration;

        if (TextUtils.isEmpty(query)) {
            showSearchResult();
            return;
        }
        Tracker.clickVe(EventBuilder.of("/MobileContacts").append("/Search").append("/0").build());
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            List<AddressBookEntry> matched = new ArrayList<>();

            @Override
            public void doInBackground() {
                for (AddressBookEntry entry : allContacts) {
                    // Case-insensitive substring match on the entry name over the last full read.
                    if (entry.getName().toLowerCase().contains(query.toLowerCase())) {
                        matched.add(entry);
                    }
                }
            }

            @Override
            public void onFinished(Exception e) {
                if (generation != searchGeneration) {
                    return;
                }
                // Search results hide the empty view even when nothing matched.
                emptyView.setVisibility(View.GONE);
                adapter.setData(matched);
                if (matched.size() > 0) {
                    Tracker.showListItem(EventBuilder.of("/MobileContacts").append("/Search").append("/Result").build());
                }
            }
        });

    }

    /**
     * Holds only the most recently shown dialog, so hideLoading dismisses that one.
     */
    private LoadingDialog loadingDialog;

    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        // Shown under the tag "sendCode" in the fragment manager.
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        // Dismissal goes through a TaskRunner callback; a null dialog means none was ever shown.
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onFinished(Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

    }


}
