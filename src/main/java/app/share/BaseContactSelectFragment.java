/*
 * Abstract fragment that shows a searchable contact list with checkboxes and a done button, and
 * leaves loading, searching and confirming to subclasses. onViewCreated first asks popFromStack
 * and finishes the activity when it returns false; otherwise it builds the title bar, then the
 * search view and list, and only then calls getPreviousFragment. Selection changes that the
 * adapter reports are mirrored into selectedList, which drives both the done button's enabled
 * state and a title showing the count. Search text goes straight to onSearchQuery.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public abstract class BaseContactSelectFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected ContactSelectAdapter adapter;
    protected TextView doneView;
    protected CustomSearchView searchView;
    protected EditText searchEditText;
    /**
     * Filled only by the adapter's selection callback: a contact is added when it is selected and
     * not yet present, so this path never adds duplicates.
     */
    protected List<BaseModel> selectedList = new ArrayList<>();
    protected List<BaseModel> allContacts = new ArrayList<>();
    protected BaseTitleBar titleBar;
    protected View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_contacts_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A false result finishes the activity and returns before any view field is assigned, so
        // no later step runs on a half-built screen.
        if (!popFromStack()) {
            getActivity().finish();
            return;
        }
        initTitleBar(view);
        initViews(view);
        // Runs after initViews so the subclass finds adapter, recyclerView and the search fields
        // already set.
        getPreviousFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The subclass hook runs before the activity finishes, while the fragment
                        // still has its activity.
                        getLegacyColor();
                        getActivity().finish();
                    }
                })
                .title(getString(R.string.chat_forward_select_contact))
                .build();
        titleBar.setConfig(config);
    }

    private void initViews(View view) {
        initSearch(view);
        emptyView = view.findViewById(R.id.search_no_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.contacts_list);
        doneView = (TextView) view.findViewById(R.id.chat);
        // Stays disabled until the selection callback sees at least one selected contact.
        doneView.setEnabled(false);
        doneView.setText(R.string.common_operate_done_caps);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, rebinding a row after a checkbox change shows no change
        // animation.
        recyclerView.setItemAnimator(null);
        // createAdapter also stores the instance in the adapter field that subclasses use.
        recyclerView.setAdapter(createAdapter());
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    public abstract boolean popFromStack();

    public abstract void getPreviousFragment();

    public abstract void getLegacyColor();

    public abstract void onConfirm();

    private void initSearch(View view) {
        searchView = (CustomSearchView) view.findViewById(R.id.search_view);
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchListener);
        // The edit text is taken from the search view after the listener is set, so subclasses can
        // reach the raw input.
        searchEditText = searchView.getEditText();
        
    }

    /**
     * Field initializers run at construction, so this listener already exists when initSearch
     * registers it.
     */
    private CustomSearchView.SearchResultListener searchListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String s) {
            onSearchQuery(s);
        }
    };

    public abstract void onSearchQuery(String s);

    private ContactSelectAdapter createAdapter() {
        // The adapter starts with no data; subclasses supply rows later.
        adapter = new ContactSelectAdapter(null, ImageLoader2.with(this));
        adapter.setSelectionListener(new ContactSelectAdapter.SelectionListener() {
            @Override
            public boolean isSelectable(BaseModel contact) {
                // Every contact is selectable, so a row click always toggles it.
                return true;
            }

            @Override
            public void onSelectionChanged(BaseModel contact, boolean selected) {
                if (selected && !selectedList.contains(contact)) {
                    selectedList.add(contact);
                } else {
                    selectedList.remove(contact);
                }
                // Example: after two selections the title is formatted with 2 and done is enabled;
                // dropping back to zero restores the plain title and disables done.
                if (selectedList.size() > 0) {
                    doneView.setEnabled(true);
                    titleBar.setTitle(getString(R.string.chat_forward_select_number, selectedList.size()));
                } else {
                    doneView.setEnabled(false);
                    titleBar.setTitle(getString(R.string.chat_forward_select_contact));
                }
            }
        });
        return adapter;
    }


}
