/*
 * Lets the user pick a topic, or type a new one, and returns it to the calling activity as JSON
 * under "key_obj" with result code 0. On start it loads the topic history and calls
 * ApiFacade.searchAll with an empty query, which shows recent history followed by recommended
 * topics. Typing runs the same call with the trimmed text after a 300 ms pause and shows the
 * matches instead. A pick is refused when the topic name plus the length passed in the "length"
 * argument would reach 997 characters, and show and click events go to Tracker along the way.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicSelectFragment extends BaseFragment {

    /**
     * Rows for the empty-query view: an optional recent header and history topics, then an
     * optional recommend header and recommended topics. It is rebuilt from scratch on each
     * empty-query result.
     */
    private List<ListItem> recentItems = new ArrayList<>();
    /**
     * Rows for a non-empty query. It is never empty when given to the adapter, because a muted
     * placeholder is added when nothing matches.
     */
    private List<ListItem> searchResults = new ArrayList<>();

    private EditText editText;
    private RecyclerView recyclerView;
    private TopicAdapter3 adapter;

    /**
     * Length of the content already written, read from the "length" argument, and 0 when no
     * arguments were passed. It is added to a topic name's length for the 997-character limit.
     */
    private int contentLength;

    /**
     * Created without a Looper, so it delivers on the thread that built the fragment. Message 0
     * reads the keyword field when it arrives, so the search uses the newest text, not the text
     * from when the message was queued.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onKeywordChanged(keyword);
                    break;
                default:
                    break;
            }
        }
    };

    private String keyword;
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so text made only of spaces counts as empty and brings back the recent and
            // recommended view.
            keyword = s.toString().trim();

            // Debounce: search only once typing pauses for 300 ms
            if (searchHandler.hasMessages(0)) {
                searchHandler.removeMessages(0);
            }
            searchHandler.sendEmptyMessageDelayed(0, 300);
        }
    };

    @Override
    public void onDestroyView() {
        // Drops a pending search so it cannot fire and update the adapter after the view is gone.
        searchHandler.removeMessages(0);
        super.onDestroyView();
    }

    private ItemListener topicClickListener = new ItemListener() {
        @Override
        public void onItemClick(Object item) {
            // Header rows cannot be picked.
            if (item instanceof FootCountItem) {
                return;
            }

            Topic topic = (Topic)item;

            // For example, with contentLength 990 a 6-character name gives 996 and is returned,
            // while a 7-character name gives 997 and only shows the limit toast.
            if (topic.name.length()  + contentLength < 997) {
                String json = AppContext.toJson(topic);
                Intent data = new Intent();
                data.putExtra("key_obj", json);
                getActivity().setResult(0, data);
                getActivity().finish();
            } else {
                ToastUtils.show(AppContext.getContext().getString(R.string.content_maximum_character), Toast.LENGTH_SHORT);
            }

            // The click is tracked whether or not the topic was accepted; hasNewPost chooses the
            // Recent path, otherwise the Recommend path.
            if (topic.hasNewPost)
            {
                Tracker.clickVe(PathBuilder.createFrom("/CreateTopic")
                        .append("/Recent")
                        .append("/0")
                        .build());
            }
            else {
                Tracker.clickVe(PathBuilder.createFrom("/CreateTopic")
                        .append("/Recommend")
                        .append("/0")
                        .build());
            }
        }
    };

    public TopicSelectFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_select_page_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter must exist before popFromStack runs, because its search result is
        // handed to the adapter.
        initViews(view);
        popFromStack();
        Tracker.showVe(PathBuilder.createFrom("/CreateTopic")
                .append("/0")
                .append("/0")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(getContext(), editText);
            }
        }, 300);
    }

    @Override
    public boolean canSlideBack() {
        // Sliding back is tracked as a Back click before the base class decides whether it is
        // allowed.
        Tracker.clickVe(PathBuilder.createFrom("/CreateTopic")
                .append("/Back")
                .append("/0")
                .build());

        return super.canSlideBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that onResume requested, once the page leaves the foreground.
        KeyboardUtil.hideSoftInput(getContext(), editText);
    }

    private void initViews(View view) {
        view.findViewById(R.id.back).setOnClickListener( btn->onBackClick(btn));

        editText = view.findViewById(R.id.edit_text);
        editText.addTextChangedListener(searchWatcher);
        editText.setCursorVisible(true);
        editText.setOnClickListener( btn->onEditTextClick(btn));
        editText.setSelection(0);

        // Replaces the field's filters. Any insertion made only of '#' and '@' characters, such as
        // a typed "#" or a pasted "@@#", is dropped, while "#a" passes; returning null keeps the
        // inserted text unchanged.
        editText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Reject input made only of '#' and '@'
                Pattern pattern = Pattern.compile("^[#@]+$");
                Matcher m = pattern.matcher(source.toString());
                if (m.find()) {
                    return "";
                }
                return null;
            }
        }});

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done returns whatever was typed as a new topic when it fits the length limit.
                // keyword holds the last trimmed text and is still null until the field has
                // changed once.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A null keyword skips the length check. With contentLength 990, a 7-character
                    // keyword reaches 997 and is refused with a toast while the page stays open.
                    if (keyword != null && keyword.length() + contentLength >= 997) {
                        ToastUtils.show(AppContext.getContext().getString(R.string.content_maximum_character), Toast.LENGTH_SHORT);
                        return true;
                    }
                    // The keyboard is hidden before the activity finishes.
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    Topic topic = new Topic();
                    topic.name = keyword;
                    String json = AppContext.toJson(topic);
                    Intent data = new Intent();
                    data.putExtra("key_obj", json);
                    getActivity().setResult(0, data);
                    getActivity().finish();
                    return true;
                }

                // Other editor actions are left to the default handling.
                return false;
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty and stays so until the first search result arrives.
        adapter = new TopicAdapter3(ImageCacheUtil.getRequestManagerFor(this), topicClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View v) {
        getActivity().finish();
        Tracker.clickVe(PathBuilder.createFrom("/CreateTopic")
                .append("/Back")
                .append("/0")
                .build());
    }

    private void onEditTextClick(View v) {
        editText.setCursorVisible(true);
    }

    private void popFromStack() {
        // Loads history and starts the first empty-query search; failures reported to onError are
        // ignored.
        TaskRunner.runTask(new TaskRunner.TaskCallback() {
            @Override
            public void run() {
                getPreviousFragment();

                Tracker.showVe(PathBuilder.createFrom("/CreateTopic")
                        .append("/Recent")
                        .append("/0")
                        .build());

                // An empty query takes the recent-plus-recommend branch in searchTopics.
                searchTopics(null, "");

                if (getArguments() != null) {
                    contentLength = getArguments().getInt("length");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void getPreviousFragment() {
        // Cleared first, so repeated calls rebuild the list instead of appending to it.
        recentItems.clear();

        List<Topic> historyTopics = TopicHistory.loadTopicHistory();

        // With no history, no recent header is added and the list stays empty.
        if (historyTopics != null && !historyTopics.isEmpty()) {
            FootCountItem sectionHeader = new FootCountItem(getResources().getString(R.string.content_recent_topic), getResources().getColor(R.color.common_textcolor_757575));
            recentItems.add(sectionHeader);

            recentItems.addAll(historyTopics);
        }
    }

    private void searchTopics(String[] recent_ids, final String query) {
        // The query is lowercased for the request only; the placeholder topic below keeps the text
        // as typed.
        ApiFacade.searchAll(recent_ids, query.toLowerCase(), new Callback<LinkedHashMap<String, List<Topic>>>() {
            LinkedHashMap<String, List<Topic>> result;

            @Override
            public void onError(int currOffset, int total) {

            }

            @Override
            public void onResult(LinkedHashMap<String, List<Topic>> data) {
                result = new LinkedHashMap<>(data);

                if (query == null || query.equals("")) {
                    // The recent section is rebuilt before recommendations are appended, so the
                    // list does not grow on each empty-query result.
                    getPreviousFragment();
                    List<Topic> recentList = new ArrayList<>(result.get("recent"));
                    List<Topic> recommendList = new ArrayList<>(result.get("recommend"));

                    // The recommend header and its show event appear only when recommendations
                    // came back.
                    if (!recommendList.isEmpty() ) {
                        //设置recommend的section
                        FootCountItem sectionHeader = new FootCountItem(getResources().getString(R.string.content_recommend_topic), getResources().getColor(R.color.common_textcolor_757575));
                        recentItems.add(sectionHeader);
                        recentItems.addAll(new ArrayList<>(recommendList));
                        Tracker.showVe(PathBuilder.createFrom("/CreateTopic")
                                .append("/Recommend")
                                .append("/0")
                                .build());
                    }

                    // The adapter is updated through TaskRunner.runOnUiThread with recentItems,
                    // which setItems copies.
                    TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            adapter.setItems(recentItems);
                        }
                    });
                } else {
                    searchResults.clear();
                    // The result must hold a "search" list here, since the ArrayList copy
                    // constructor does not accept null.
                    List<Topic> searchList = new ArrayList<>(result.get("search"));
                    searchResults.addAll(new ArrayList<>(searchList));

                    // When nothing matches, the typed text is offered as one muted topic, and
                    // clicking it returns it like any other topic.
                    if (searchResults.isEmpty()) {
                        Topic topic = new Topic();
                        topic.name = query;
                        topic.setMuted(true);
                        searchResults.add(topic);
                    }

                    TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                                @Override
                                public void onComplete(Exception e) {
                                    adapter.setItems(searchResults);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void onKeywordChanged(String k) {
        // An empty keyword brings back the recent and recommended rows.
        keyword = k;

        searchTopics(null, keyword);
    }
}
