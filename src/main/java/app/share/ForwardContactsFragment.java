/*
 * Lets the user pick members of one group and returns them to the calling activity. onViewCreated
 * first resolves the group from the "group_id" argument and finishes the activity if none is
 * found, so every later step can rely on group being set. It then builds the title bar, search box
 * and list. After that, loadContacts fetches the group's members through TaskRunner and shows them
 * via filterMembers with the current search text. Picks collect in selectedMembers with no length
 * limit, and Done returns them under "key_obj" with result code 1.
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

import com.blizchat.R;
import com.meldalia.imt.widget.searchview.CustomSearchView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ForwardContactsFragment extends BaseFragment {
    private List<GroupMember> members;
    private RecyclerView contactsList;
    private TextView doneButton;
    private ContactSelectAdapter memberAdapter;
    private CustomSearchView searchView;
    private GroupInfo group;
    private EditText searchEditText;
    private BaseTitleBar titleBar;
    private List<GroupMember> selectedMembers = new ArrayList<>();
    private List<GroupMember> excludedMembers = new ArrayList<>();
    /** Bumped on every search so only the newest filter task may update the list. */
    private int filterGeneration;
    /**
     * Search text changes from the search view go to filterMembers.
     */
    private CustomSearchView.SearchResultListener searchListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String newText) {
            ForwardContactsFragment.this.filterMembers(newText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mention_contacts_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops before any view setup when the group can't be resolved, since loadContacts
        // dereferences group.
        if (!loadGroup()) {
            getActivity().finish();
            return;
        }
        initTitleBar(view);
        initContactList(view);
        loadContacts();
    }

    /**
     * Clears non-blank search text and returns true; only an empty search defers to the base
     * class.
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
     * Returns false for missing arguments or an unknown id. Bundle.getLong gives 0 when "group_id"
     * is absent, and that id is then looked up like any other.
     */
    private boolean loadGroup() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        } else {
            long groupId = bundle.getLong("group_id");
            group = ContactManager2.getInstance().getById(groupId);
        }
        return group != null;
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
        // Done stays disabled until onSelectionChanged records a first member.
        doneButton.setEnabled(false);
        doneButton.setText(R.string.common_operate_done_caps);
        contactsList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        // No item animator, so selection and filter updates redraw rows without animation.
        contactsList.setItemAnimator(null);
        contactsList.setAdapter(createAdapter());

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns the selection straight away; no event is logged on this screen.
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

    private ContactSelectAdapter createAdapter() {
        // Starts empty; rows come from updateSelection in filterMembers and refreshList.
        memberAdapter = new ContactSelectAdapter(null, ImageLoader2.with(this));

        memberAdapter.setSelectionListener(new ContactSelectAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(BaseModel model, boolean selected) {
                if (model instanceof GroupMember) {
                    final GroupMember member = (GroupMember) model;
                    // A new pick adds the member once; any other call removes it, which changes
                    // nothing for members not in the list.
                    if (selected && !selectedMembers.contains(member)) {
                        selectedMembers.add(member);
                    } else {
                        selectedMembers.remove(member);
                    }
                    // The title shows the count while members are picked, else the plain prompt.
                    if (selectedMembers.size() > 0) {
                        doneButton.setEnabled(true);
                        titleBar.setTitle(getString(R.string.chat_forward_select_number, selectedMembers.size()));
                    } else {
                        doneButton.setEnabled(false);
                        titleBar.setTitle(getString(R.string.chat_forward_select_contact));
                    }
                }
            }

            // Every member is selectable; this screen keeps no character budget.
            @Override
            public boolean isSelectable(BaseModel model) {
                return true;
            }
        });

        // The inflated empty layout is given to the adapter and enabled for when there are no
        // rows.
        View empty = View.inflate(getContext(), R.layout.contact_empty_layout, null);
        empty.setVisibility(View.VISIBLE);
        memberAdapter.setEmptyView(empty);
        memberAdapter.setEmptyViewEnabled(true);
        return memberAdapter;
    }

    /**
     * execute sets members and sorts them. onComplete reapplies the search box text, so input
     * typed during the load still filters.
     */
    private void loadContacts() {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                // The group's sorted members are passed to sortContacts again before filterMembers
                // shows them.
                members = group.getSortedMembers();
                memberAdapter.sortContacts(members);
            }

            @Override
            public void onComplete(Exception e) {
                filterMembers(searchEditText.getText().toString());
            }
        });
    }

    /**
     * Stores selectedMembers in AppContext and passes the key string as "key_obj";
     * MentionHelper.onTagResult reads it back as a GroupMember list. Result code 1 is set, then
     * the activity finishes.
     */
    private void submitSelection() {
        Intent results = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("key_obj", AppContext.putObject(selectedMembers));
        results.putExtras(bundle);
        getActivity().setResult(1, results);
        getActivity().finish();
    }

    private void filterMembers(final String keyword) {
        // Each call takes a fresh generation. A slower task from an earlier keyword then sees a
        // newer filterGeneration in onComplete and discards its matches.
        final int generation = ++filterGeneration;
        // Empty text shows all members at once and voids pending filter tasks through the bump
        // above.
        if (TextUtils.isEmpty(keyword)) {
            refreshList();
            return;
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {
            List<GroupMember> matches = new ArrayList<>();

            @Override
            public void execute() {
                String lowerCase = keyword.toLowerCase();
                // Null until loadContacts assigns it, which gives no matches.
                List<GroupMember> source = members;
                if (source == null) {
                    return;
                }
                for (GroupMember contact : source) {
                    // Case-insensitive substring match on the display name: "an" matches both
                    // "Anna" and "Dan".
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
                memberAdapter.updateSelection(matches, excludedMembers, selectedMembers);
            }
        });
    }

    /**
     * Shows the full member list with the current picks and exclusions.
     */
    private void refreshList() {
        memberAdapter.updateSelection(members, excludedMembers, selectedMembers);
    }
}
