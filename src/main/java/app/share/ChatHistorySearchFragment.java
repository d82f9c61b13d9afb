/*
 * Lets the user search within one conversation's history. On view creation it reads a keyword and
 * a stored SearchResult2 from the activity intent, fills a ChatHistoryAdapter with a title row and
 * one row per stored message, then sets up the header and search box. Each later edit of the box
 * runs searchContacts, which queries FileRecordManager in a TaskRunner task and replaces the list
 * with a title row plus document rows. Clicking any row but a title opens the group page at that
 * message.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatHistorySearchFragment extends BaseFragment {

    private String keyword;
    private Session target;
    private List<ChatMessage> messages;
    private SearchResult2 historyItem;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private ChatHistoryAdapter adapter;
    private TextView titleView;
    private EditText searchInput;
    /**
     * Backs only the first list given to the adapter; searches build new lists and pass them to
     * setData instead.
     */
    private List<SearchResult2> items = new CopyOnWriteArrayList<>();
    private UserProfile contact;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is hidden only when the text is fully empty; text of only spaces
            // keeps its current visibility, since searchContacts returns before showing it.
            if (s.toString().length() == 0) {
                clearButton.setVisibility(View.GONE);
            }
            // The field keeps the raw, untrimmed text, and that is what the click handler forwards
            // when opening a message.
            keyword = s.toString();
            adapter.setKeyword(s.toString());
            // The trimmed copy decides whether to search. Input of "  " trims to empty, so the
            // list is cleared and no query runs. The query itself also uses the trimmed copy.
            String keyword = s.toString().trim();
            searchContacts(keyword);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.seach_detail_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // Order matters: bindViews finds the RecyclerView that popFromStack attaches the adapter
        // to, and popFromStack sets keyword, target and contact, which setupHeader reads.
        bindViews(view);
        popFromStack();
        setupHeader(view);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.listView);
        clearButton = view.findViewById(R.id.clear_input_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the input fires the text watcher, which empties the list and hides the
                // button; getLegacyColor then does the same directly and makes the list visible.
                getPreviousFragment();
            }
        });
    }

    private void popFromStack() {
        keyword = getActivity().getIntent().getStringExtra("chat_history_keyword");
        // The extra holds a key that AppContext.getObject resolves; the object behind it must be a
        // SearchResult2 with target and messages set, as this screen reads both.
        historyItem = (SearchResult2) AppContext.getObject(getActivity().getIntent().getStringExtra("chat_history_list"));
        target = historyItem.target;
        messages = historyItem.messages;
        contact = ChatContactCache.getInstance().getRecord(target.sessionId);
        // With stored messages m1 and m2 the list becomes title, m1, m2: the title carries the
        // contact found by target.sessionId, and each message row carries its message and the same
        // target.
        items.add(SearchResult2.create(keyword, SearchResult2.SearchResultType.CATEGORY_TITLE, contact, target));
        for (ChatMessage message : messages)
            items.add(SearchResult2.create(keyword, SearchResult2.SearchResultType.CHAT_HISTORY, message, target));
        adapter = new ChatHistoryAdapter(items, ImageLoader2.with(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setKeyword(keyword);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void setupHeader(View view) {
        View backButton = view.findViewById(R.id.action_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        searchInput = view.findViewById(R.id.search_keyword);
        // The text is set before the watcher is attached below, so showing the incoming keyword
        // does not start a search; the caret then moves to the end of it.
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.getText().toString().length());
        searchInput.addTextChangedListener(textWatcher);
        titleView = view.findViewById(R.id.textView);
        titleView.setTextColor(getActivity().getResources().getColor(R.color.common_base_color_green));
        // sessionType 1 marks a group, titled with the group name from ContactManager2; other
        // sessions show the display name of the contact looked up in popFromStack.
        if (target.sessionType == 1) {
            long groupId = target.sessionId;
            GroupInfo groupInfo = ContactManager2.getInstance().getById(groupId);
            titleView.setText(GroupNameFormatter.getGroupName(groupInfo));
        } else {
            titleView.setText(DisplayNameHelper.getDisplayName(contact));
        }
    }

    private void getPreviousFragment() {
        searchInput.setText("");
        getLegacyColor();
    }

    private void getLegacyColor() {
        clearButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(new ArrayList<SearchResult2>());
    }

    /**
     * The parameter shadows the field. Both execute() and the callback below capture this
     * trimmed value.
     */
    private void searchContacts(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            adapter.setData(new CopyOnWriteArrayList<SearchResult2>());
            return;
        }
        clearButton.setVisibility(View.VISIBLE);
        // execute fills results with the lookup and callback builds rows from it, so results is
        // shared by the two steps of one task and each search gets its own task.
        TaskRunner.exec(new TaskRunner.BackgroundTask() {
            List<ChatMessage> results = new ArrayList<>();

            @Override
            public void execute() {
                List<ChatMessage> origins = FileRecordManager.getInstance().findByNameAndGroup(keyword, target.sessionId);
                results.clear();
                results.addAll(origins);
            }

            @Override
            public void callback(Exception e) {
                List<SearchResult2> items = new ArrayList<>();
                // Rows are built only when the lookup found something, and only type 1 messages
                // become DOCUMENT rows: results of types 1, 6, 1 give a title and two document
                // rows, results all of type 6 give only the title, and no results give an empty
                // list.
                if (!results.isEmpty()) {
                    items.add(SearchResult2.create(keyword, SearchResult2.SearchResultType.CATEGORY_TITLE, contact, target));
                    for (ChatMessage message : results) {
                        if (message.getType() == 1)
                            items.add(SearchResult2.create(keyword, SearchResult2.SearchResultType.DOCUMENT, message, target));
                    }
                }
                adapter.setData(items);
            }
        });
    }

    private ChatHistoryAdapter.OnHistoryClickListener itemClickListener = new ChatHistoryAdapter.OnHistoryClickListener() {
        @Override
        public void onClick(SearchResult2 item) {
            // Title rows do nothing; any other row opens its session's group page at its message,
            // passing the untrimmed keyword field.
            if (!item.type.equals(SearchResult2.SearchResultType.CATEGORY_TITLE)) {
                PageRouterHolder.getRouter().openGroupPage(getActivity(), item.target.sessionId, item.message, keyword);
            }
        }
    };
}
