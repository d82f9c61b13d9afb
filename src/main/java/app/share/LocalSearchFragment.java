/*
 * Runs a local search page: typed keywords are debounced, searched on a background task across
 * friends, groups, chat history, files and address-book contacts, and shown as one sectioned list
 * whose rows open the matching pages. The keyword and searchType fields are the shared state, and
 * the text watcher, onResume, clearing and the contact cache's change listener all lead back to
 * showSearchResult, which reads both. onViewCreated must call initViews before any view field is
 * touched, since the handlers and listeners use those fields. The cache listener registered in
 * initViews is removed again in onDestroy. Other pages open a filtered copy of this page through
 * start(), passing a type mask and keyword.
 */
package app.share;

import com.meldalia.imt.contacts.SelectContactsActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.imt.search.local.widget.SearchLocalFilterTypeView;

import app.share.SearchResult2.SearchResultType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalSearchFragment extends BaseFragment {
    private static final String TAG = "dxh";
    private SearchLocalFilterTypeView filterTypeView;
    private View noResultView;
    private ImageView clearButton;
    private RecyclerView resultList;
    private SearchAdapter resultAdapter;
    private EditText keywordInput;
    /**
     * Bitmask of sections to search: showSearchResult tests bits 2 (friends), 4 (groups), 8 (chat
     * history), 16 (files) and 32 (address book), and 62 is 2|4|8|16|32, so all five. The value 62
     * also selects the overview mode, where each section is capped at three rows with a "more" row
     * and the cloud and global search rows are appended.
     */
    private int searchType = 62;
    private String keyword = "";
    private final int messageWhat = 1;
    private final int searchDelayMillis = 300;
    private boolean localSearchEnabled = true;
    /**
     * Dispatches a tapped row on its result type. Opening rows log a click on /Search/Result/0
     * with the row position and a type label first. "More" rows log nothing and open a new copy of
     * this page with a single section bit and the same keyword, where that section is listed
     * without the cap of three. Types not listed here, such as titles and spacers, do nothing.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            SearchResult2 searchItem = (SearchResult2)adapter.getItems().get(position);
            LinkedHashMap<String, String> params = new LinkedHashMap();
            params.put("position", "" + position);

           switch (searchItem.type) {
            case USER: {
                params.put("type", "user");
                Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                LocalSearchFragment.this.openUser(searchItem.contact);
                break;
            }

          case PRIVATE_GROUP: {
            params.put("type", "group");
            Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
            LocalSearchFragment.this.openGroup(searchItem.group);
            break;
        }
            case CHAT_HISTORY: {
                params.put("type", "chat");
                Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                LocalSearchFragment.this.openChatHistory(searchItem, LocalSearchFragment.this.keyword);
                break;
            }
            case USER_MORE:
                // Bit 2 alone means the new page searches friends only and shows all matches.
                LocalSearchFragment.this.startSearchWithType(2, LocalSearchFragment.this.keyword);
                break;
            case PRIVATE_GROUP_MORE:
                LocalSearchFragment.this.startSearchWithType(4, LocalSearchFragment.this.keyword);
                break;
            case CHAT_HISTORY_MORE:
                LocalSearchFragment.this.startSearchWithType(8, LocalSearchFragment.this.keyword);
                break;
      case DOCUMENT: {
                params.put("type", "file");
                Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                LocalSearchFragment.this.openFile(searchItem.message);
                break;
            }
            case DOCUMENT_OFFLINE_FIL: {
                params.put("type", "offline_file");
                Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                LocalSearchFragment.this.openOfflineFile(searchItem.file);
                break;
            }

                case DOCUMENT_MORE:
                    LocalSearchFragment.this.startSearchWithType(16, LocalSearchFragment.this.keyword);
                    break;
                case SEARCH_CLOUD:
                    // A digits-only keyword produces this row; it opens the cloud search through
                    // getLegacyColor.
                    LocalSearchFragment.this.getLegacyColor();
                    break;
                case NUMBER:

                    // Hands the keyword to the global search under "key_content" and opens it
                    // through CommonSearchActivity, then logs both the click and a global-search
                    // event.
                    GlobalSearchFragment fragment = new GlobalSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_content", LocalSearchFragment.this.keyword);
                    fragment.setArguments(bundle);
                    CommonSearchActivity.startSearch(LocalSearchFragment.this.getActivity(), fragment);
                    params.put("type", "global_search");
                    Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                    SearchTracker.trackGlobalSearch(LocalSearchFragment.this.getContext(), LocalSearchFragment.this.keyword, "localsearch", "localsearch");
                    break;
                case ADDRESS_BOOK_USR: {
                    params.put("type", "contact");
                    Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build(), (String) null, params);
                    // openContact decides from the entry's status whether a group chat or a
                    // contact detail page opens.
                    LocalSearchFragment.this.openContact(searchItem);
                    break;
                }
                case ADDRESS_BOOK_USER_MORE:
                    LocalSearchFragment.this.startSearchWithType(32, LocalSearchFragment.this.keyword);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Searches with the keyword field's value at the moment the message is delivered, not the
     * value when it was queued, so a delayed message always uses the newest trimmed text.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LocalSearchFragment.this.showSearchResult(keyword);
            }

        }
    };
    private SearchLocalFilterTypeView.SearchFilterTypeClickListener filterTypeListener = new SearchLocalFilterTypeView.SearchFilterTypeClickListener() {
        @Override
        public void onFilterTypeClick(int type) {
            LocalSearchFragment.this.setSearchType(type);
        }
    };
    /**
     * Debounces typing: each edit replaces any pending message with a new one due 300 ms later.
     * Typing "a", "ab", "abc" within 300 ms leaves one queued message, so only "abc" is searched.
     * Setting the text in code, as onViewCreated and clearKeyword do, fires this watcher as well.
     */
    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leading and trailing spaces are dropped, so a keyword of only spaces becomes empty
            // and resets the page instead of searching.
            keyword = s.toString().trim();
            if (searchHandler.hasMessages(1)) {
                searchHandler.removeMessages(1);
            }

            searchHandler.sendEmptyMessageDelayed(1, 300L);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a downward scroll of more than 10 pixels hides the keyboard, so small drifts
            // and upward scrolls leave it open.
            if (dy > 10) {
   KeyboardUtil.hideKeyboard(getContext(),  keywordInput);
            }

        }
    };
    /**
     * The secondary action on a row only does something for address-book entries, where it opens
     * the contact menu for that entry's userInfo; every other type is ignored.
     */
    private BaseRecyclerAdapter.OnItemActionListener itemActionListener = new BaseRecyclerAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(BaseRecyclerAdapter adapter, View view, int position) {
            SearchResult2 uinfo = (SearchResult2) adapter.getItems().get(position);
         switch (uinfo.type){
            case ADDRESS_BOOK_USR:
          new ContactMenuDialog(getContext(), getFragmentManager()).show(uinfo.userInfo);
        }

        }
    };
    /**
     * Any insert, update, delete or refresh in the contact cache reruns the current search, so
     * rows reflect the changed profiles. The wait runs as a background task; the refresh happens
     * in onComplete, which ignores any exception from the wait.
     */
    private ChatContactCache.RecordListener dataChangeListener = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(final ChatContactCache.RecordListener.ChangeType changeType, final UserProfile userProfile) {
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                @Override
                public void run() throws InterruptedException {
                    // wait until the list has finished laying out before refreshing it
                    while(resultList.isComputingLayout()) {
                        // Polls every 50 ms; the loop ends as soon as the list is no longer
                        // computing a layout, and returns at once if it never was.
                        Thread.sleep(50L);
                    }

                }

                @Override
                public void onComplete(Exception e) {
                    switch(changeType) {
                        case INSERT:
                        case UPDATE:
                        case DELETE:
                        case REFRESH:
                            // The four cases fall through to the same call, which reruns
                            // showSearchResult with the current keyword; other change types do
                            // nothing.
                            LocalSearchFragment.this.popFromStack();
                        default:
                    }
                }
            });
        }
    };

    public LocalSearchFragment() {
    }

    /**
     * Arguments are read back in onViewCreated under "type" and "keyword", defaulting to 62 and ""
     * when missing.
     */
    public static void start(Context context, int type, String keyword) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("keyword", keyword);
        CommonActivity.startWithFragmentArgs(context, new LocalSearchFragment(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
        // With no arguments the fields keep their defaults (all sections, empty keyword). Setting
        // the text fires the watcher, which queues the first search; setSelection then puts the
        // cursor after the last character.
        if (this.getArguments() != null) {
            this.searchType = this.getArguments().getInt("type", 62);
            this.keyword = this.getArguments().getString("keyword", "");
            this.keywordInput.setText(this.keyword);
            this.keywordInput.setSelection(this.keywordInput.getText().length());
        }

        LinkedHashMap<String, String> params = new LinkedHashMap();
        // The page view is logged with the previous page's title as the "portal" entry.
        params.put("portal", this.getPreviousTitle());
        Tracker.showVe(PathBuilder.createFrom("/Search").append("/0").append("/0").build(), (String)null, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the search for the current keyword, so results are rebuilt when the page comes
        // back into view.
        this.popFromStack();
        // The keyboard is shown 300 ms later through a runnable posted on the filter view rather
        // than at once.
        this.filterTypeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(LocalSearchFragment.this.getContext(),  LocalSearchFragment.this.keywordInput);
            }
        }, 300L);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getContext(), this.keywordInput);
    }

    @Override
    public String getTitle() {
        return "/Search";
    }

    /**
     * When a filter is selected, a slide-back gesture is taken over to undo the filtered state:
     * the keyword is cleared, the list is reset and the filter is reset, and true is returned.
     * With no filter selected it returns false.
     */
    @Override
    public boolean canSlideBack() {
        if (this.filterTypeView.isFilterSelected()) {
            this.clearKeyword();
            this.getPreviousFragment();
            this.filterTypeView.resetFilter();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in initViews; without it the cache would keep calling
        // into a destroyed fragment.
        ChatContactCache.getInstance().removeListener(this.dataChangeListener);
    }

    /**
     * Despite the name, this only reruns showSearchResult with the stored keyword; it is used by
     * onResume and the cache listener.
     */
    private void popFromStack() {
        this.showSearchResult(this.keyword);
    }

    private void initViews(View rootView) {
        // The flag is read from remote config, defaulting to true on phones and false on tablets.
        this.localSearchEnabled = RemoteConfig.getBoolean("local_search_enable", !DeviceUtils.isTablet());
        // Expects the host activity's layout to contain content_fragment; findViewById returns
        // null when that id is absent.
        this.getActivity().findViewById(R.id.content_fragment).setFitsSystemWindows(true);
        this.initHeader(rootView);
        this.filterTypeView = (SearchLocalFilterTypeView)rootView.findViewById(R.id.search_filter_type_view);
        this.noResultView = rootView.findViewById(R.id.search_no_result);
        this.clearButton = (ImageView)rootView.findViewById(R.id.clear_input_btn);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalSearchFragment.this.clearKeyword();
            }
        });
        this.filterTypeView.setSearchFilterTypeClickListener(this.filterTypeListener);
        // Adapter and both row listeners are wired before the adapter is attached, so the first
        // rows set are already clickable.
        this.resultAdapter = new SearchAdapter(ImageLoader2.with(this));
        this.resultAdapter.setOnItemClickListener(this.itemClickListener);
 this.resultAdapter.setOnItemActionListener(this.itemActionListener);
        this.resultList = (RecyclerView)rootView.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.resultList.setLayoutManager(layoutManager);
        this.resultList.setAdapter(this.resultAdapter);
        this.resultList.addOnScrollListener(this.scrollListener);
        // Registered only here; the listener calls into resultList, which is assigned just above.
        ChatContactCache.getInstance().addListener(this.dataChangeListener);
    }

    private void initHeader(View rootView) {
        rootView.findViewById(R.id.action_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalSearchFragment.this.getActivity().onBackPressed();
            }
        });
        this.keywordInput = (EditText)rootView.findViewById(R.id.search_keyword);
        this.keywordInput.addTextChangedListener(this.keywordWatcher);
        // The keyword is already searched by the watcher, so the editor action only hides the
        // keyboard, and returning true marks the action as consumed.
        this.keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action other than "done" is passed on unhandled unless its event is the
                // Enter key, and a null event is also passed on unless the action is "done".
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    if (event == null) {
                        return false;
                    }

                    if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                }

                KeyboardUtil.hideKeyboard(LocalSearchFragment.this.getContext(), LocalSearchFragment.this.keywordInput);
                return true;
            }
        });
    }

    /**
     * Stores the new mask and changes the hint for masks 62, 4, 8 and 16 with a click log for the
     * last three; masks such as 2 or 32 keep the previous hint. The mask is read by the next
     * showSearchResult call; this method does not start one.
     */
    private void setSearchType(int type) {
        this.searchType = type;
        if (type == 62) {
            this.keywordInput.setHint(R.string.common_operate_search);
        } else if (type == 4) {
            Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/GroupChat").append("/0").build());
            this.keywordInput.setHint(R.string.contact_search_by_group);
        } else if (type == 8) {
            Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/History").append("/0").build());
            this.keywordInput.setHint(R.string.contact_search_by_history);
        } else if (type == 16) {
            Tracker.clickListItem(PathBuilder.createFrom("/Search").append("/File").append("/0").build());
            this.keywordInput.setHint(R.string.contact_search_by_file);
        }

        KeyboardUtil.showKeyboard(this.getContext(), this.keywordInput);
    }

    private void startSearchWithType(int type, String keyword) {
        start(this.getActivity(),type, keyword);
    }

    /**
     * Puts the page back into its empty state: clear button and no-result view hidden, list
     * visible but emptied. The filter panel is hidden only in the all-sections mode, so a page
     * opened for one section keeps its panel.
     */
    private void getPreviousFragment() {
        this.clearButton.setVisibility(View.GONE);
        this.noResultView.setVisibility(View.GONE);
        this.resultList.setVisibility(View.VISIBLE);
        this.resultAdapter.setData(new ArrayList());
        if (this.searchType == 62 ) {
            this.filterTypeView.hidePanel();
        }
    }

    /**
     * An empty keyword only resets the view. Otherwise the clear button and filter panel are shown
     * and a new task object does the search, so each search collects into fresh lists: run gathers
     * data off the view, and onComplete turns it into rows.
     */
    private void showSearchResult(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            this.getPreviousFragment();
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap();
            params.put("Portal", this.getPreviousTitle());
            Tracker.showListItem(PathBuilder.createFrom("/Search").append("/Result").append("/0").build());
            this.clearButton.setVisibility(View.VISIBLE);
            this.filterTypeView.showPanel();
                Logger.e(TAG, "showSearchResult: " + keyword);
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    List<UserProfile> friends = new ArrayList();
                    List<GroupInfo> groups = new ArrayList();
                    Map<Session, List<ChatMessage>> chatHistory = new LinkedHashMap();
                    List<ChatMessage> messages = new ArrayList();
                    List<MediaItem2> files = new ArrayList();
                    List<AddressBookEntry> contacts = new ArrayList();

                    @Override
                    public void run() {
                        List<UserProfile> liste;

                        // The cache search is done whatever the mask, because the group section
                        // below also uses its result.
                        liste = ChatContactCache.getInstance().search(keyword);
                        if ((searchType & 2) > 0) {
                            for (UserProfile user : liste) {
                                // Only profiles marked as friends become rows; other matches still
                                // feed the group lookup.
                                if (user.isMyFriend) {
                                    friends.add(user);
                                }
                            }
                        }

                        // 通讯录群组
                        if ((searchType & 4) > 0) {
                            // Name matches come first, then groups found from the matched profiles
                            // are appended when not already present, so a group matched both ways
                            // appears once in the name-match position.
                            groups.addAll(ContactManager2.getInstance().findByName(keyword));
                            for (GroupInfo group : ContactManager2.getInstance().findByKeys(liste)) {
                                if (!groups.contains(group)) {
                                    groups.add(group);
                                }
                            }
                        }

                        // 聊天记录
                        List<ChatMessage> chatMessages = SearchUtils.loadContacts(keyword);
                        // chatMessages is loaded whatever the mask, since both the chat-history and
                        // the file sections read from it.
                        if ((searchType & 8) > 0) {
                            // groupByTarget's result is copied into a LinkedHashMap, which keeps
                            // the order it was returned in.
                            chatHistory.putAll(SearchUtils.groupByTarget(keyword, chatMessages));
                        }
                        // 本地文件
                        if ((searchType & 16) > 0) {
                         messages.addAll(SearchUtils.filterByKeyword(keyword, chatMessages));
                            // A null or empty offline list adds nothing; the file section counts
                            // chat messages and offline files together.
                            List<MediaItem2> offlineFiles =OfflineFileManager.getInstance().searchFiles(keyword);
                            if(offlineFiles != null && !offlineFiles.isEmpty()){
                                files.addAll(offlineFiles);
                            }
                        }

                        // The phone's address book, with the statuses the server gave (ContactSaver).
                        List<AddressBookEntry> addressBook = ContactManager.getInstance().getAll();
                        // 通讯录
                        if ((searchType & 32) > 0) {
                            for (AddressBookEntry uuser : addressBook) {
                                // Only entries with status 3 or 1 are searched; openContact
                                // handles exactly these two statuses.
                                if(uuser.status == 3 || uuser.status == 1) {
                                    // The empty branch is the no-match case. An entry is kept when
                                    // its name or its mobile contains the keyword, ignoring case:
                                    // keyword "ann" matches name "Joanna" through "joanna"; an
                                    // entry with an empty name and mobile "0123" matches keyword
                                    // "12" through the mobile.
                                    if ((TextUtils.isEmpty(uuser.getName()) || !uuser.getName().toLowerCase().contains(keyword.toLowerCase()))
                                            && (TextUtils.isEmpty(uuser.getMobile()) || !uuser.getMobile().toLowerCase().contains(keyword.toLowerCase()))) {
                                    } else {
                                        contacts.add(uuser);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete(Exception e) {
                        // The fragment may have been detached while the task ran; getString and
                        // the views need it attached, so nothing is shown then.
                        if (!LocalSearchFragment.this.isAdded()) {
                            return;
                        }
                        // The no-result view is hidden in every case here; with no matches the
                        // list is shown empty, and in the all-sections mode it still gets the
                        // trailing search rows.
                        LocalSearchFragment.this.noResultView.setVisibility(View.GONE);
                        LocalSearchFragment.this.resultList.setVisibility(View.VISIBLE);
                        List<SearchResult2> results = new ArrayList();
                        String currentKeyword = LocalSearchFragment.this.keyword;
                        int j;
                        // Sections are added in a fixed order: friends, groups, chat history,
                        // files, contacts. Each gets a title with its count, and in mode 62 at
                        // most three rows plus a "more" row when there are more than three. With 5
                        // friends in mode 62: title showing 5, three USER rows, then USER_MORE;
                        // with mask 2 alone, all five rows and no "more" row.
                        if (!friends.isEmpty()) {
                            results.add(SearchResult2.create(currentKeyword, SearchResultType.CATEGORY_TITLE, LocalSearchFragment.this.getString(R.string.contact_search_cate_friends, new Object[]{friends.size()})));

                            j = 0;
                            for (UserProfile user : friends) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.USER, user));
                                ++j;
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                            }

                            if (friends.size() > 3 && searchType == 62) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.USER_MORE, LocalSearchFragment.this.getString(R.string.contact_search_cate_friends_more)));
                            }
                        }

                        if (!groups.isEmpty()) {
                            // A spacer goes before a section only when some earlier section has
                            // rows, so the list never starts with a spacer.
                            if (!friends.isEmpty()) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SPLIT_SPACE));
                            }

                            results.add(SearchResult2.create(currentKeyword, SearchResultType.CATEGORY_TITLE, LocalSearchFragment.this.getString(R.string.contact_search_cate_group_chat, new Object[]{groups.size()})));
                            j = 0;

                            for (GroupInfo group : groups) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.PRIVATE_GROUP, group));
                                ++j;
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                            }

                            if (groups.size() > 3 && searchType == 62) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.PRIVATE_GROUP_MORE, LocalSearchFragment.this.getString(R.string.contact_search_cate_more_group_chat)));
                            }
                        }

                        if (!chatHistory.isEmpty()) {
                            if (!groups.isEmpty() || !friends.isEmpty()) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SPLIT_SPACE));
                            }

                            results.add(SearchResult2.create(currentKeyword, SearchResultType.CATEGORY_TITLE, LocalSearchFragment.this.getString(R.string.contact_search_cate_chat_history)));
                            j = 0;

                            for (Map.Entry<Session, List<ChatMessage>> entry : chatHistory.entrySet()) {
                                // Counts before adding, which gives the same cap of three sessions
                                // as the other sections; each CHAT_HISTORY row carries its session
                                // and that session's matched messages.
                                ++j;
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.CHAT_HISTORY, entry.getKey(), entry.getValue()));
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                            }

                            if (chatHistory.size() > 3 && searchType == 62) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.CHAT_HISTORY_MORE, LocalSearchFragment.this.getString(R.string.contact_search_cate_chat_history_more)));
                            }
                        }

                        if (!messages.isEmpty() || !files.isEmpty()) {
                            if (!chatHistory.isEmpty() || !groups.isEmpty() || !friends.isEmpty()) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SPLIT_SPACE));
                            }

                            results.add(SearchResult2.create(currentKeyword, SearchResultType.CATEGORY_TITLE, LocalSearchFragment.this.getString(R.string.contact_search_cate_files, new Object[]{messages.size() + files.size()})));
                            j = 0;

                            for (ChatMessage m : messages) {
                                ++j;
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.DOCUMENT, m));
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                            }

                            // This loop shares the counter with the chat-message loop and checks
                            // before adding, so the two kinds together are capped at three. With 2
                            // messages and 4 offline files: two DOCUMENT rows, one offline row,
                            // then DOCUMENT_MORE because 6 > 3. With 3 or more messages, no
                            // offline file is shown.
                            for (MediaItem2 f : files) {
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                                ++j;
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.DOCUMENT_OFFLINE_FIL, f));
                            }

                            if (messages.size() + files.size() > 3 && searchType == 62) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.DOCUMENT_MORE, LocalSearchFragment.this.getString(R.string.contact_search_cate_file_more)));
                            }
                        }

                        if (!contacts.isEmpty()) {
                            if (!messages.isEmpty() || !files.isEmpty() || !chatHistory.isEmpty() || !groups.isEmpty() || !friends.isEmpty()) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SPLIT_SPACE));
                            }

                            results.add(SearchResult2.create(currentKeyword, SearchResultType.CATEGORY_TITLE, LocalSearchFragment.this.getString(R.string.contact_search_cate_contacts, new Object[]{contacts.size()})));

                            j = 0;
                            for (AddressBookEntry as : contacts) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.ADDRESS_BOOK_USR, as));
                                ++j;
                                if (j >= 3 && searchType == 62) {
                                    break;
                                }
                            }

                            if (contacts.size() > 3 && searchType == 62) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.ADDRESS_BOOK_USER_MORE, LocalSearchFragment.this.getString(R.string.contact_search_cate_contacts_more)));
                            }
                        }
                        // Only the all-sections mode ends with the extra rows; the NUMBER row is
                        // always added there, so that list is never empty.
                        if (searchType == 62) {
                            if (!messages.isEmpty() || !files.isEmpty() || !contacts.isEmpty() || !chatHistory.isEmpty() || !groups.isEmpty() || !friends.isEmpty()) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SPLIT_SPACE));
                            }

                            // A number is also looked up as a phone number (CloudSearchFragment).
                            if (TextUtils.isDigitsOnly(currentKeyword)) {
                                results.add(SearchResult2.create(currentKeyword, SearchResultType.SEARCH_CLOUD,
                                        LocalSearchFragment.this.getString(R.string.contacts_search_phone_for, currentKeyword)));
                            }
                            results.add(SearchResult2.create(currentKeyword, SearchResultType.NUMBER));
                        }

                        // The rows are built before these collections are emptied. Clearing the
                        // map removes its entries but leaves the per-session message lists that
                        // the CHAT_HISTORY rows were given.
                        messages.clear();
                        files.clear();
                        contacts.clear();
                        chatHistory.clear();
                        friends.clear();
                        groups.clear();
                        LocalSearchFragment.this.resultAdapter.setData(results);
                    }
                });
        }
    }

    /**
     * Opens the cloud search with the current keyword under "search_keyword", where it reads it.
     */
    private void getLegacyColor() {
        Bundle args;
        CloudSearchFragment fragment = new CloudSearchFragment();
        args = new Bundle();
        args.putString("search_keyword", this.keyword);
        CommonActivity.startWithFragmentArgs(this.getActivity(), fragment, args);
    }

    private void openUser(UserProfile user) {
        // Opens the one-to-one chat for the profile, passing "search" as the source.
        PageRouterHolder.getRouter().openUserChatPage(this.getActivity(), user, "search");
    }

    private void openGroup(GroupInfo group) {
        // A group without a session is first registered through onSessionUpdate, so the page
        // opened next has a session for the group id.
        if (!SessionManager.getInstance().hasSession(group.groupId)) {
            SessionManager.getInstance().onSessionUpdate(group);
        }

        PageRouterHolder.getRouter().openUserPage(this.getActivity(), group.groupId);
    }

    /**
     * An address-book contact opens the one-to-one chat, whose session id is the contact's uuid.
     */
    private void openGroup(UserWithStatus contact) {
        PageRouterHolder.getRouter().openUserPage(this.getActivity(), contact.getUuid());
    }

    private void openChatHistory(SearchResult2 item, String searchKeyword) {
        // A session with no matched messages opens nothing. With two or more, the whole row is
        // serialised to JSON and shown in ChatHistorySearchFragment with the keyword; with exactly
        // one, the session opens at that message with the keyword.
        if (!item.messages.isEmpty()) {
            if (item.messages.size() > 1) {
                Bundle args = new Bundle();
                String json = AppContext.toJson(item);
                args.putString("chat_history_keyword", searchKeyword);
                args.putString("chat_history_list", json);
                CommonActivity.startWithFragmentArgs(this.getActivity(), new ChatHistorySearchFragment(), args);
            } else {
                ChatMessage message = item.messages.get(0);
                PageRouterHolder.getRouter().openGroupPage(this.getActivity(), item.target.sessionId, message, searchKeyword);
            }
        }
    }

    /**
     * Clearing the text also fires the watcher, which queues a search for "" 300 ms later and
     * resets again; the direct call makes the reset immediate.
     */
    private void clearKeyword() {
        this.keywordInput.setText("");
        this.getPreviousFragment();
    }

    private void openContact(SearchResult2 item) {
        UserWithStatus contact = item.userInfo;
        // Status 3 opens the chat through the UserWithStatus overload of openGroup; status 1 opens
        // the contact detail page with the contact as JSON and "friends" as portal. Any other
        // status does nothing.
        if (contact.status == 3) {//通讯录中的群聊
            this.openGroup(contact);
        } else if(contact.status == 1) { //通讯录中好友
            Bundle args = new Bundle();
            args.putString("user", AppContext.toJson(contact));
            args.putString("portal", "friends");
            ContactDetailFragment fragment = new ContactDetailFragment();
            fragment.setArguments(args);
            CommonActivity.startWithFragment(this.getActivity(), fragment);
        }
    }

    private void openFile(ChatMessage message){
        // A matched file message is handed to the router's openGroupProfilePage with the message
        // itself.
        PageRouterHolder.getRouter().openGroupProfilePage(this.getContext(), message);
    }
    private void openOfflineFile(MediaItem2 file){
        // A null file does nothing. Photos open in a preview pager holding just this one item at
        // index 0; every other content type opens the single-file detail page through
        // SelectContactsActivity, both tagged "local_search".
        if (file == null) {
            return;
        }
        if(FileInfoFactory.getContentType(file) == MediaType.PHOTO) {
            ArrayList<MediaItem2> fileItems = new ArrayList<MediaItem2>();
            fileItems.add(file);
            CommonActivity.startWithFragment(this.getContext(),PreviewPagerFragment.newInstance(fileItems,0,"local_search"));
        }else{
            SelectContactsActivity.start(this.getContext(), SingleFileDetailFragment.newInstance(file, 0L, "", "local_search"));
        }
    }
}
