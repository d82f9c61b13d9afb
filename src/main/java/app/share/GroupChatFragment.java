/*
 * Shows the user's groups in a RecyclerView whose adapter has a search header, a count footer and
 * an empty view. onViewCreated builds the list before calling loadGroupList, whose result fills
 * selectedMembers. That list holds the loaded groups and is the full list that search filters and
 * later restores. A registered selection listener adds or removes groups in it and can finish the
 * activity; it is unregistered in onDestroy. Searches run through TaskRunner and apply only if the
 * keyword is still the same when they finish.
 */
package app.share;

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
import com.meldalia.imt.contacts.SelectContactsActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's groups with a search header and a count footer. Tapping a group opens its chat
 * and then signals done through BadgeManager.
 */
public class GroupChatFragment extends BaseFragment {

    /**
     * The full source list: filled by loadGroupList, changed by onSelected, copied for each search
     * and shown again when the search key is empty.
     */
    private List<GroupInfo> selectedMembers = new ArrayList<>();
    private GroupChatAdapter adapter;
    private RecyclerView recyclerView;
    private View footerView;
    private CustomSearchView searchView;
    /**
     * Latest key from the search view. filterMembers compares against it to drop stale results,
     * and canSlideBack checks it to clear an active search.
     */
    private String searchKeyword;
    private CustomTextView countText;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before loadGroupList runs, because its callback sets data on the
        // adapter.
        initRecyclerView(view);
        initTitleBar(view);
        loadGroupList();
        // Matched by the removal in onDestroy.
        MessageManager.getInstance().addEventListener(selectionListener);
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().removeEventListener(selectionListener);
        super.onDestroy();
    }

    @Override
    public boolean canSlideBack() {
        // While a search is active, slide-back clears it and returns true instead of deferring to
        // the base class.
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchView.clearSearch();
            return true;
        }
        return super.canSlideBack();
    }

    private ItemListener<GroupInfo> itemClickListener = new ItemListener<GroupInfo>() {
        @Override
        public void onItemClick(GroupInfo item) {
            // A group gets a local session with type 1, if it has none, before its chat page
            // opens.
            if (!SessionManager.getInstance().hasSession(item.groupId)) {
                SessionManager.getInstance().addLocalSession(item.groupId,
                        1, true);
            }
            PageRouterHolder.getRouter().openUserPage(getActivity(), item.groupId);
            // notifyDone is posted on the list to run 300 ms after the page is opened.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BadgeManager.getInstance().notifyDone();
                }
            }, 300L);
        }
    };

    private BadgeManager.ActionListener selectionListener = new BadgeManager.ActionListener() {
        @Override
        public void onSelected(long id, boolean status) {
            // Adds or removes the group fetched by id. A repeated true adds it again, and a false
            // removes only the first equal entry. The adapter then shows the whole list, replacing
            // any search result.
            GroupInfo param = ContactManager2.getInstance().getById(id);

            if (status) {
                selectedMembers.add(param);
            } else {
                selectedMembers.remove(param);
            }
            adapter.setData(selectedMembers);
            updateCount(selectedMembers);
        }

        @Override
        public void onDone() {
            getActivity().finish();
        }
    };

    private void initRecyclerView(View root) {

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager l = new LinearLayoutManager(getContext());
        l.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(l);
        // Created with null data; loadGroupList supplies the first list.
        adapter = new GroupChatAdapter(null, itemClickListener, ImageLoader2.with(this));
        adapter.addHeaderView(createSearchView());
        adapter.addFooterView(createFooterView());
        adapter.setEmptyView(createEmptyView(root));
        adapter.setEmptyViewEnabled(true);
        recyclerView.setAdapter(adapter);
    }

    private void initTitleBar(View root) {
        BaseTitleBar ttleBar = root.findViewById(R.id.baseTitleBar);
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.common_22);
        BaseTitleBar.IconItem iconItem = new BaseTitleBar.IconItem(getContext(), R.drawable.add_group_icon, dimensionPixelOffset,
                dimensionPixelOffset);
        iconItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectContactsActivity.start(getActivity(), new CreateGroupFragment());
            }
        });
        ttleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true).backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }).title(getString(R.string.group_chats))
                .addRightItem(iconItem).build());
    }

    private View createEmptyView(View parent) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, (ViewGroup) parent, false);
        ImageView img = emptyView.findViewById(R.id.img);
        img.setBackgroundResource(R.drawable.no_group_chat);
        TextView title = emptyView.findViewById(R.id.title);
        title.setText(R.string.no_group_chat_title);
        TextView result = emptyView.findViewById(R.id.subtitle);
        result.setText(R.string.no_group_chat_subtitle);
        return emptyView;
    }

    private View createFooterView() {
        // Hidden at first; updateCount shows it once the count is above zero.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view, (ViewGroup) getView(), false);
        countText = footerView.findViewById(R.id.contact_count);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    private void updateCount(List<GroupInfo> selectedMembers) {
        // countText is null until createFooterView has run.
        if (countText != null) {
            int num = selectedMembers.size();
            footerView.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
            // More than one selects the plural string: 3 groups formats "3" into
            // contact_group_plural_string, 1 group uses contact_group_string, and 0 hides the
            // footer.
            int yText = num > 1 ? R.string.contact_group_plural_string : R.string.contact_group_string;
            countText.setText(getResources().getString(yText, String.valueOf(num)));
        }
    }

    private View createSearchView() {
        searchView = new CustomSearchView(getContext());
        searchView.setEditTextClickable(true);
        searchView.setSearchResultListener(searchResultListener);
        return searchView;
    }

    private CustomSearchView.SearchResultListener searchResultListener = new CustomSearchView.SearchResultListener() {
        @Override
        public void onShowSearchResult(String searchKey) {
            searchKeyword = searchKey;
            filterMembers(searchKey);
        }
    };

    private void filterMembers(String key) {

        // An empty key restores the full list at once. Otherwise matching runs in the background
        // as a case-insensitive substring test on the group name, over a copy of the list taken
        // here. Results are dropped if the search changed meanwhile.
        if (TextUtils.isEmpty(key)) {
            adapter.setData(selectedMembers);
            updateCount(selectedMembers);
            return;
        }
        final List<GroupInfo> filters = new ArrayList<>();
        final List<GroupInfo> source = new ArrayList<>(selectedMembers);
        final String lowerKey = key.toLowerCase();
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void runInBackground() {
                for (GroupInfo groupInfo : source) {
                    // Both sides are lowercased, so the key "Team" matches a group named "My TEAM
                    // chat".
                    if (GroupNameFormatter.getGroupName(groupInfo).toLowerCase().contains(lowerKey)) {
                        filters.add(groupInfo);
                    }
                }
            }

            @Override
            public void onFinished(Exception error) {
                if (!TextUtils.equals(key, searchKeyword)) {
                    return;
                }
                adapter.setData(filters);
                adapter.getEmptyView().setVisibility(View.VISIBLE);
                updateCount(filters);
            }
        });
    }

    private void loadGroupList() {
        showLoadingDialog();
        ApiFacade.loadGroups(new Callback<List<GroupInfo>>() {

            @Override
            public void onResult(final List<GroupInfo> groups) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinished(Exception error) {
                        // A null or empty result leaves the adapter and selectedMembers unchanged;
                        // the count drops to 0 and the footer is hidden.
                        if (groups != null && !groups.isEmpty()) {
                            // Appended to selectedMembers so that search and selection work on the
                            // loaded groups.
                            selectedMembers.addAll(groups);
                            adapter.setData(groups);
                        }
                        updateCount(groups != null ? groups : new ArrayList<GroupInfo>());
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(int curr, int total) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinished(Exception error) {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Each call creates a new dialog; dismissLoadingDialog closes the last one created.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog();
        Bundle bd = new Bundle();
        bd.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bd);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
