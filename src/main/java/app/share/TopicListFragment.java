/*
 * Lists the topics the user follows, with pull-to-refresh and load-more driven by a paging cursor.
 * Every fetch goes through fetchTopics: a refresh starts from index -1 and clears the list, a
 * load-more continues from the nextIndex returned with the last page. Results build up in topics,
 * and each finished fetch copies them into the adapter, ends the refresh or load-more spinner and
 * enables load-more only while a next index exists. Tapping a row opens the topic's detail page
 * and logs a click.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.Glide;


public class TopicListFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopicResultAdapter adapter;

    /**
     * The fragment's own running list; the adapter receives a copy of it through setTopics.
     */
    private List<Topic> topics = new ArrayList<>();

    /**
     * Cursor for the next page: -1 before any load and when the server reports no further page,
     * which also turns load-more off.
     */
    private long nextIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        popFromStack();
    }

    private void initViews(View root) {
        refreshLayout = root.findViewById(R.id.refresh_layout);
        ClassicHeader header = new ClassicHeader(getContext());
        refreshLayout.setRefreshHeader(header);
        // Load-more runs only on the user's pull, not when the list end scrolls into view.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> onLoadMore(layout));

        recyclerView = root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicResultAdapter(getActivity(), Glide.with(getContext()));
        adapter.setItemListener(itemClickListener);
        // Every row's follow button gets the portal "FollowedTopic" through the adapter.
        adapter.setPortal("FollowedTopic");
        recyclerView.setAdapter(adapter);

    }

    private void onRefresh(RefreshLayout refresh) {
        getPreviousFragment();
    }

    private void onLoadMore(RefreshLayout refresh) {
        getLegacyColor();
    }

    private void popFromStack() {
        // The first load is queued through TaskRunner rather than run inline; its callback does
        // nothing, since fetchTopics reports through its own callback.
        TaskRunner.BackgroundTask task = new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                getPreviousFragment();
            }

            @Override
            public void callback(Exception e) {

            }
        };
        TaskRunner.post(task);

    }

    /**
     * Refresh starts over from the first page; getLegacyColor below continues from the stored
     * cursor.
     */
    private void getPreviousFragment() {
        fetchTopics(true, -1);
    }

    private void getLegacyColor() {
        fetchTopics(false, nextIndex);
    }

    private void fetchTopics(final boolean refresh, long index) {
        ApiFacade.loadTopicPosts(index, new Callback<LinkedHashMap>() {
            @Override
            public void onResult(LinkedHashMap result) {
                // A refresh drops what was loaded before adding the new page; a load-more appends
                // to it.
                if (refresh) {
                    topics.clear();
                }
                if (result == null || result.isEmpty()) {
                    return;
                }
                // The map must hold "index" as a Long and "topic" as a list of Topic, or these
                // casts throw.
                nextIndex = (Long) result.get("index");
                List<Topic> topicList = (List<Topic>) result.get("topic");
                // Pages accumulate: 20 topics, then a next page of 20, gives 40 in the list.
                topics.addAll(new ArrayList<>(topicList));
                // Views are touched only inside a UiTask posted to TaskRunner.
                TaskRunner.UiTask task = new TaskRunner.UiTask() {

                    @Override
                    public void callback(Exception e) {
                        if(refresh) {
                            refreshLayout.finishRefresh();
                        }
                        else {
                            refreshLayout.finishLoadMore();
                        }

                        // With nextIndex at -1 load-more is turned off, so the list stops asking
                        // for pages.
                        refreshLayout.setEnableLoadMore(nextIndex != -1);
                        adapter.setTopics(topics);
                    }
                };
                TaskRunner.post(task);
            }

            @Override
            public void onError(int progress, int total) {
                // On error the spinner is stopped, while topics, nextIndex and the adapter stay as
                // they were.
                TaskRunner.UiTask task = new TaskRunner.UiTask() {

                    @Override
                    public void callback(Exception e) {
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                };
                TaskRunner.post(task);
            }
        });
    }


    private ItemListener itemClickListener = new ItemListener() {
        @Override
        public void onItemClick(Object itemData) {
            Topic topic = (Topic) itemData;
            openTopic(topic);
            Tracker.clickVe(EventBuilder.of("/Following").append("/Topic").append("/list").build());
        }
    };

    //点击进入topic详情页
    private void openTopic(Topic topic) {
        // The detail page gets the topic serialized by AppContext plus its name as the key word.
        Bundle data = new Bundle();
        data.putString("key_item", AppContext.serialize(topic));
        data.putString("key_word", topic.name);
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(data);
        CommonActivity.startWithFragment(getContext(),fragment);
    }

}
