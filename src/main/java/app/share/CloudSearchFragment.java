/*
 * Runs a keyword search from a text field and shows matches in a pull-to-load list backed by
 * ContactSearchAdapter. Typing goes through textWatcher into scheduleSearch, which debounces edits
 * through the handler; the delayed message then calls startSearch, which hands the word to the
 * adapter. A keyword passed in the launching Intent is searched at once in popFromStack. Loading
 * more re-runs startSearch with the field's current text. The searching flag is shared by the
 * watcher and startSearch, so that a programmatic setText does not schedule a second search.
 */
package app.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.meldalia.imt.search.local.widget.SearchFriendView;
import com.talnero.uikit.widget.recyclerview.PullRefreshLoadRecyclerView;

public class CloudSearchFragment extends BaseFragment {
    private EditText keywordInput;
    private PullRefreshLoadRecyclerView resultList;
    private ContactSearchAdapter adapter;
    private View clearButton;
    private SearchFriendView searchView;
    private ImageView noMatchImage;
    private TextView noMatchText;

    /**
     * While true, startSearch returns at once and typing schedules no new search.
     */
    private boolean searching = false;
    private boolean userScrolled = false;

    /**
     * Every edit hides the list and both no-match views, so no stale results stay on screen while
     * a new search is pending.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A change at position 0 that inserts characters, such as the first letter typed into
            // an empty field, fades the clear button in.
            if (start == 0 && count > 0) {
                ViewAnimations.fadeIn(clearButton, null);
            }

            // A change at position 0 that inserts nothing fades the button out, for example
            // selecting all of "ab" and deleting it (start 0, before 2, count 0).
            if (start == 0 && count == 0) {
                ViewAnimations.fadeOut(clearButton, null);
            }
            resultList.setVisibility(View.GONE);
            noMatchImage.setVisibility(View.GONE);
            noMatchText.setVisibility(View.GONE);

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.debug("UI.CloudSearchFragment", "cloud key word = " + s.toString());
            String content = s.toString();
            // The search view gets every value, including an empty one, but only non-empty text
            // schedules a search.
            searchView.setContent(content);
            if (!TextUtils.isEmpty(content) && !searching) {
                scheduleSearch(s.toString());
            }
        }
    };

    /**
     * Handles the debounced search message 4098 that scheduleSearch posts, taking the keyword from
     * the bundle key "search_word".
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (msg.what == 4098) {
                Bundle data = msg.getData();
                // A message without a bundle, without the key or with an empty word is dropped, so
                // no empty search runs.
                if (data == null || !data.containsKey("search_word")) {
                    return;
                }
                String keyWord = data.getString("search_word");
                if (TextUtils.isEmpty(keyWord)) {
                    return;
                }
                resultList.setVisibility(View.GONE);
                noMatchImage.setVisibility(View.GONE);
                noMatchText.setVisibility(View.GONE);
                startSearch(keyWord, true);
            }
        }

        ;
    };

    private PullRefreshLoadRecyclerView.OnLoadRefreshListener refreshListener = new PullRefreshLoadRecyclerView.OnLoadRefreshListener() {

        @Override
        public void onRefresh(PullRefreshLoadRecyclerView view, PullRefreshHeader header) {

        }

        // Paging reads the text field again rather than a stored keyword, so it searches whatever
        // the field holds at that moment.
        @Override
        public void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreFooterBase footer) {
            String input = keywordInput.getText().toString();
            if(TextUtils.isEmpty(input)) {
               return;
            }
            startSearch(input, false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_cloud_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        popFromStack();
        // Reports the view path "/UserSearch/0/0" each time the view is created.
        Tracker.showVe(PathBuilder.createFrom("/UserSearch")
                .append("/0")
                .append("/0")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting through a view runs the keyboard request on the UI thread 300 ms after resume.
        clearButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(getContext(), keywordInput);
            }
        }, 300L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard again on pause, so it does not stay open over another screen.
        KeyboardUtil.hideKeyboard(getContext(), keywordInput);
    }


    private void initViews(View view) {
        view.findViewById(R.id.action_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        searchView = (SearchFriendView) view.findViewById(R.id.search_view);
        searchView.setFragmentManager(getFragmentManager());

        noMatchImage = (ImageView) view.findViewById(R.id.search_nomatch_image);
        noMatchText = (TextView) view.findViewById(R.id.search_nomatch_text);
        resultList = (PullRefreshLoadRecyclerView) view.findViewById(R.id.listView);
        resultList.addOnScrollListener(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        // The adapter gets an image loader tied to this fragment.
        adapter = new ContactSearchAdapter(ImageLoader2.with(this));
        resultList.setAdapter(adapter);
        resultList.setLoadRefreshListener(refreshListener);
        adapter.setListener(new ContactSearchAdapter.OnContactClickListener() {
            @Override
            public void onClick(UserProfile user) {
            }
        });


        // The clear button resets the whole search state through getPreviousFragment, not just the
        // text.
        clearButton = view.findViewById(R.id.clear_input_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreviousFragment();
            }
        });

        keywordInput = (EditText) view.findViewById(R.id.search_keyword);
        keywordInput.addTextChangedListener(textWatcher);
    }

    /**
     * Reads the "search_keyword" Intent extra and runs the search for it at once, with no 3 s
     * debounce.
     */
    private void popFromStack() {
        String input = getActivity().getIntent().getStringExtra("search_keyword");
        if (!TextUtils.isEmpty(input)) {
            // searching is held true while setText runs, so the watcher fired by setText
            // schedules no second, debounced search.
            startSearch(input, true);
            searching = true;
            keywordInput.setText(input);
            searching = false;
            // Puts the cursor after the restored text and hides the keyboard, because results are
            // already shown.
            keywordInput.setSelection(keywordInput.getText().length());
            KeyboardUtil.hideKeyboard(getContext(), keywordInput);
        }
    }

    private void getPreviousFragment() {
        // Clearing the text fires the watcher with empty content, so no search is scheduled; the
        // adapter is then reset and redrawn.
        keywordInput.setText("");
        resultList.setVisibility(View.GONE);
        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores empty words and any call made while searching is true, as during popFromStack's
     * setText.
     */
    private void startSearch(String inputWord, boolean force) {
        if (TextUtils.isEmpty(inputWord) || searching) {
            return;
        }
        searching = true;
        adapter.setKeyword(inputWord);
        searching = false;
    }

    // Debounces typing: the search runs 3 s after the last edit.
    private void scheduleSearch(String keyword) {
        // Removing the pending message first is what gives the debounce: typing "a" and then "ab"
        // one second later cancels the first message and searches "ab" three seconds after the
        // second edit.
        handler.removeMessages(4098);
        Message message = Message.obtain();
        message.what = 4098;
        Bundle data = new Bundle();
        data.putString("search_word", keyword);
        message.setData(data);
        handler.sendMessageDelayed(message, 3000);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolled = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Hides the keyboard once a scroll step moves the list down by more than 10 pixels.
            if (dy > 10) {
                KeyboardUtil.hideKeyboard(getContext(), keywordInput);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };

}
