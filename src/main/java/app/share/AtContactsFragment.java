/*
 * Lets the user pick contacts to mention and returns them to the calling activity. onViewCreated
 * builds the title bar, search box and list before loadContacts starts, because the load and every
 * filter task write into contactAdapter and read searchEditText. Contacts come from
 * ChatContactCache through TaskRunner. They are sorted, then shown through filterContacts with
 * whatever search text is present. Taps update selectedContacts and the running nickname length in
 * selectedLength, which limits further picks. Done logs the count and hands the list back under
 * "key_obj" with result code 1.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.widget.searchview.CustomSearchView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AtContactsFragment extends BaseFragment {
    private List<UserProfile> contacts;
    private RecyclerView contactsList;
    private TextView doneButton;
    private ContactSelectAdapter contactAdapter;
    private CustomSearchView searchView;
    private EditText searchEditText;
    private BaseTitleBar titleBar;
    private List<UserProfile> selectedContacts = new ArrayList<>();
    private List<UserProfile> excludedContacts = new ArrayList<>();
    /**
     * Running character count. It starts at the "length" argument and moves by each nickname's
     * length as contacts are picked or dropped; isSelectable compares it with 997.
     */
    private int selectedLength;
    /** Bumped on every search so only the newest filter task may update the list. */
    private int filterGeneration;

    /**
     * Every change of search text reported by the search view is routed to filterContacts.
     */
    private CustomSearchView.SearchResultListener searchListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String newText) {
            AtContactsFragment.this.filterContacts(newText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mention_contacts_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);
        initContactList(view);
        loadContacts();
        // Logs a view event for the path "/AtFriends/0/0" once the screen is set up.
        Tracker.showVe(PathBuilder.createFrom("/AtFriends").append("/0").append("/0").build());
    }

    /**
     * Non-blank search text is cleared and true is returned, so the gesture resets the search
     * instead of reaching the base class; with an empty search the base class decides.
     */
    @Override
    public boolean canSlideBack() {
        if (!android.text.TextUtils.isEmpty(searchView.getEditText().getText().toString().trim())) {
            searchView.clearSearch();
            return true;
        }
        return super.canSlideBack();
    }

    /**
     * Hides the soft keyboard tied to the search field whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideSoftInput(getContext(), searchEditText);
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .title(this.getString(R.string.chat_forward_select_contact))
                .build();
        titleBar.setConfig(config);
    }

    private void initContactList(View view) {
        initSearchView(view);
        contactsList = view.findViewById(R.id.contacts_list);
        doneButton = view.findViewById(R.id.chat);
        // Done starts disabled; onSelectionChanged enables it once at least one contact is picked.
        doneButton.setEnabled(false);
        doneButton.setText(R.string.common_operate_done_caps);
        contactsList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, adapter updates from selection and filtering redraw rows without
        // animations.
        contactsList.setItemAnimator(null);
        contactsList.setAdapter(createAdapter());

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the tap with the number of picked contacts as "num", then returns the
                // selection.
                LinkedHashMap<String, String> props = new LinkedHashMap<>();
                props.put("num", String.valueOf(selectedContacts.size()));
                Tracker.clickVe(PathBuilder.createFrom("/AtFriends")
                        .append("/Done")
                        .append("/0").build(), null, props);
                submitSelection();
            }
        });
    }

    private void initSearchView(View view) {
        searchView = view.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchListener);
        searchEditText = searchView.getEditText();
    }

    /**
     * The adapter starts with no data; rows arrive later through updateSelection from
     * filterContacts or refreshList.
     */
    private ContactSelectAdapter createAdapter() {
        contactAdapter = new ContactSelectAdapter(null, ImageLoader2.with(this));
        contactAdapter.setSelectionListener(new ContactSelectAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(BaseModel model, boolean selected) {
                if (model instanceof UserProfile) {
                    final UserProfile contact = (UserProfile) model;
                    // A new pick adds the contact and its nickname length once; any other call
                    // removes the contact and subtracts its nickname length.
                    if (selected && !selectedContacts.contains(contact)) {
                        // Add the length of nickname to selectedLength
                        selectedLength += contact.getNickname().length();
                        selectedContacts.add(contact);
                    } else {
                        // Remove the length of nickname from selectedLength
                        selectedLength -= contact.getNickname().length();
                        selectedContacts.remove(contact);
                    }
                    // The title shows the picked count while anything is selected and falls back
                    // to the plain prompt when the selection empties.
                    if (selectedContacts.size() > 0) {
                        doneButton.setEnabled(true);
                        titleBar.setTitle(getString(R.string.chat_forward_select_number, selectedContacts.size()));
                    } else {
                        doneButton.setEnabled(false);
                        titleBar.setTitle(getString(R.string.chat_forward_select_contact));
                    }
                }
            }

            @Override
            public boolean isSelectable(BaseModel model) {
                // Keep the combined length of the selected nicknames under the limit
                UserProfile contact = (UserProfile) model;
                // Worked example: with selectedLength at 990, a three-letter nickname gives 993,
                // under 997, so it is selectable. A six-letter one gives 999 and is refused with a
                // toast, unless MessageStateHelper.canSkipLengthCheck allows the contact.
                if (contact != null && contact.getNickname().length() + selectedLength < 997
                        || MessageStateHelper.canSkipLengthCheck(contact)) {
                    return true;
                } else {
                    ToastUtils.show(AppContext.getContext().getString(R.string.content_maximum_character), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        });

        // The inflated empty layout is handed to the adapter and switched on for when it has no
        // rows.
        View empty = View.inflate(getContext(), R.layout.contact_empty_layout, null);
        empty.setVisibility(View.VISIBLE);
        contactAdapter.setEmptyView(empty);
        contactAdapter.setEmptyViewEnabled(true);
        return contactAdapter;
    }

    /**
     * Runs after the views exist. execute fills and sorts contacts and seeds selectedLength, then
     * onComplete applies the current search text so that text typed during the load is honoured.
     */
    private void loadContacts() {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                // contacts is assigned and sorted here, then filtered by the current search text
                // in onComplete.
                contacts = ChatContactCache.getInstance().getVisibleRecords();
                contactAdapter.sortContacts(contacts);
                // Without arguments, selectedLength keeps its current value; with arguments but no
                // "length" key, getInt gives 0.
                if (getArguments() != null) {
                    // Accept the length of this message and calculate.
                    selectedLength = getArguments().getInt("length");
                }

            }

            @Override
            public void onComplete(Exception e) {
                filterContacts(searchEditText.getText().toString());
            }
        });
    }

    /**
     * Stores selectedContacts in AppContext and passes the returned key string as "key_obj";
     * MentionHelper.onMentionResult reads it back with AppContext.getObject. Result code 1 is set
     * before the activity finishes.
     */
    private void submitSelection() {
        Intent results = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("key_obj", AppContext.putObject(selectedContacts));
        results.putExtras(bundle);
        getActivity().setResult(1, results);
        getActivity().finish();
    }

    private void filterContacts(final String keyword) {
        // Every call, empty ones included, takes a new generation. Example: typing "a" then "ab"
        // gives generations 1 and 2. If the "a" task completes last, it sees filterGeneration 2
        // and is dropped, so stale results never overwrite newer ones.
        final int generation = ++filterGeneration;
        // Empty text shows the full list at once and, through the bump above, discards any pending
        // filter result.
        if (TextUtils.isEmpty(keyword)) {
            refreshList();
            return;
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {
            // Filled in execute and read in onComplete; each search gets its own list.
            List<UserProfile> matches = new ArrayList<>();

            @Override
            public void execute() {
                String lowerCase = keyword.toLowerCase();
                // Reads the shared list once. Before loadContacts has assigned it there are no
                // matches, and onComplete shows an empty list.
                List<UserProfile> source = contacts;
                if (source == null) {
                    return;
                }
                for (UserProfile contact : source) {
                    // Case-insensitive substring match on the display name: "jo" matches both
                    // "John" and "Majo".
                    if (contact.getDisplayName().toLowerCase().contains(lowerCase)) {
                        matches.add(contact);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                if (generation != filterGeneration) {
                    return;
                }
                contactAdapter.updateSelection(matches, excludedContacts, selectedContacts);
            }
        });
    }

    /**
     * Shows the whole contact list with the current selection and exclusions applied.
     */
    private void refreshList() {
        contactAdapter.updateSelection(contacts, excludedContacts, selectedContacts);
    }
}
