/*
 * Lists the current account's followers with pull-to-refresh and manual load-more paging. After
 * the title bar and list are set up, popFromStack reads the uid and loads the first page inside
 * TaskRunner.exec, and its callback sets the title and portal and passes users to the adapter.
 * Each page comes from ApiFacade.loadCommentsPage with a cursor and page index. Its rows are
 * appended to the shared users list, and the returned cursor and index are kept for the next
 * load-more. While the view exists, contact UPDATE events from ChatContactCache redraw every row.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import android.support.v7.widget.SimpleItemAnimator;

public class FollowersFragment extends BaseFragment {

    /**
     * Assigned from AccountManager in popFromStack's task just before the first request, because
     * loadFollowers sends it with every page request.
     */
    private long userId;
    /**
     * Rows passed to the adapter through setItems. A refresh response clears it, each successful
     * page appends to it, and the last page adds an EmptyPlaceholder at the end.
     */
    private List<ListItem> users = new ArrayList<>();
    /**
     * Cursor for the next load-more. A refresh resets it to "0", and each page that returns users
     * replaces it with the "cursor" from the response.
     */
    private String cursor;


    private RecyclerView followList;
    private BaseTitleBar titleBar;


    private FollowAdapter adapter;
    private SmartRefreshLayout refreshLayout;


    /**
     * Page index sent along with cursor. It is reset to 0 on refresh and replaced by the
     * response's "index" when a page returns users.
     */
    private int pageIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fans_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initTitleBar(view);

        initList(view);

        popFromStack();

        // Registered only after initList, because the listener uses followList and adapter; it is
        // removed again in onDestroyView.
        ChatContactCache.getInstance().addListener(contactListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatContactCache.getInstance().removeListener(contactListener);
    }

    private void initTitleBar(View view) {

        titleBar = view.findViewById(R.id.title_bar);

        int iconSize = getResources().getDimensionPixelOffset(R.dimen.common_22);


        BaseTitleBar.IconItem right = new BaseTitleBar.IconItem(getContext(), R.drawable.main_bottom_profile, iconSize, iconSize);
        right.setClickListener(v -> onAddFriendClick(v));

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .addRightItem(right)
                .backClickListener(v -> onBackClick(v))
                .build();

        titleBar.setConfig(config);
    }

    private void onAddFriendClick(View v) {

        PageRouterHolder.getRouter().openProfilePage(getContext());

        Tracker.showVe(PathBuilder.createFrom("/Followers")
                .append("/AddFriend")
                .append("/0")
                .build());
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    private void initList(View view) {

        refreshLayout = view.findViewById(R.id.refresh_layout);

        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Load-more starts only from the user's pull-up gesture, not automatically when the end of
        // the list is reached.
        refreshLayout.setEnableAutoLoadMore(false);

        // Pull-down restarts from the first page; pull-up continues from the stored cursor and
        // pageIndex.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshEvent) {
                getPreviousFragment();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshEvent) {
                getLegacyColor();
            }
        });

        followList = view.findViewById(R.id.follow_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        followList.setLayoutManager(layoutManager);


        adapter = new FollowAdapter(getActivity(), ImageLoader2.with(getContext()));
        adapter.setClickListener(followClickListener);
        followList.setAdapter(adapter);
    }

    private ItemListener followClickListener = new ItemListener() {

        @Override
        public void onItemClick(Object t) {
            // Clicks come from FollowItemViewHolder, which passes the UserProfile bound to the
            // tapped row.
            UserProfile userInfo = (UserProfile) t;

            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), userInfo, "");
        }
    };

    private void popFromStack() {

        TaskRunner.exec(new TaskRunner.TaskCallback() {

            @Override
            public void execute() {

                userId = AccountManager.getInstance().getUid();
                // userId is set on the line above first, so this first request already carries the
                // account's uid.
                FollowersFragment.this.getPreviousFragment();
            }

            @Override
            public void callback(Exception e) {

                titleBar.setTitle(getString(R.string.common_content_followers));

                adapter.setPortal("Follow");

                if (users != null) {
                    adapter.setItems(users);
                }

                Tracker.showVe(PathBuilder.createFrom("/Followers")
                        .append("/0")
                        .append("/0")
                        .build());

            }
        });

    }

    private void getPreviousFragment() {

        // A refresh restarts at cursor "0" and index 0, which is the same pair that marks the last
        // page when the server returns it.
        cursor = "0";
        pageIndex=0;
        loadFollowers(true,cursor,pageIndex);
    }

    private void getLegacyColor() {

        loadFollowers(false,cursor,pageIndex);
    }

    private void loadFollowers(boolean isRefresh,String requestCursor,int requestIndex){

        ApiFacade.loadCommentsPage(userId, requestCursor, requestIndex, new Callback<LinkedHashMap>() {
            @Override
            public void onResult(LinkedHashMap linkedHashMap) {


                // The adapter keeps its own copy, so clearing here changes nothing on screen until
                // setItems runs in a TaskRunner callback below; old rows stay visible while the
                // request is in flight.
                if(isRefresh){
                    users.clear();
                }

                // The response map carries the page under "users" and the next position under
                // "index" and "cursor".
                List<UserProfile> result = (List<UserProfile>) linkedHashMap.get("users");

                // Without a user list the cursor and index are left unchanged and only the spinner
                // is stopped. On a refresh the list that was just emptied is shown; on a load-more
                // the rows stay as they were.
                if(result==null){
                    TaskRunner.exec(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            if(isRefresh){
                                refreshLayout.finishRefresh();
                                adapter.setItems(users);
                            }else{
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
                    return;
                }

                // List.remove uses equals, so the own account is dropped only if an entry equals
                // the object from getAccount(), and at most one such entry is removed.
                result.remove(AccountManager.getInstance().getAccount());

                // These become the position for the next load-more and are read by the last-page
                // check in the callback below.
                pageIndex = (int) linkedHashMap.get("index");
                cursor = (String) linkedHashMap.get("cursor");

                users.addAll(result);


                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {

                        if(isRefresh){
                            // A successful refresh turns load-more back on, because an earlier
                            // last page may have disabled it.
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadMore();
                        }


                        // A reset paging position means there are no more pages: stop load-more and append the footer.
                        if(cursor.equals("0")&&pageIndex==0){
                            refreshLayout.setEnableLoadMore(false);
                            // The footer goes into users itself. Load-more is disabled at the same
                            // moment, so no page can be appended after it, and a later refresh
                            // clears it along with the other rows.
                            users.add(new EmptyPlaceholder());
                        }


                        adapter.setItems(users);

                    }
                });


            }

            @Override
            public void onError(int i, int i1) {


                // On failure users and the paging position stay as they were; only the spinner is
                // stopped and a short toast is shown.
                if(isRefresh){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                }

                Toast.makeText(getContext()," sorry,load data failed. ",Toast.LENGTH_SHORT).show();
            }
        });

    }


    private ChatContactCache.RecordListener contactListener = (changeType, user) -> {

        onContactUpdate(changeType, user);
    };

    private void onContactUpdate(ChatContactCache.RecordListener.ChangeType changeTyp, UserProfile user) {


        // Only UPDATE changes redraw; other change types, and the user passed in, are ignored.
        if (changeTyp.equals(ChatContactCache.RecordListener.ChangeType.UPDATE)) {

            TaskRunner.exec(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {

                    ((SimpleItemAnimator) followList.getItemAnimator()).setSupportsChangeAnimations(false);

                    // Every row from 0 to users.size() is marked changed, rather than looking up
                    // the single updated user's row.
                    adapter.notifyItemRangeChanged(0,users.size());


                }
            });
        }

    }

    @Override
    public String getTitle() {
        return "/Followers";
    }
}
