/*
 * getPreviousFragment rebuilds users from ChatContactCache inside TaskRunner.exec. Its callback
 * then shows the rows, sets the portal to "Following" and calls getLegacyColor. Until the
 * "load_contacts_success" preference is true, getLegacyColor fetches the contact list from
 * ApiFacade and, on success, runs getPreviousFragment again, so the list is rebuilt from the cache
 * after each fetch. Contact UPDATE events from the cache redraw every row while the view exists.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Accounts the user follows, built from ChatContactCache in one pass with no paging.
 */
public class FollowingFragment2 extends BaseFragment {



    private RecyclerView followList;


    private FollowAdapter adapter;

    /**
     * Rebuilt from scratch by each collectFollowings run and then copied into the adapter by
     * setItems.
     */
    private List<ListItem> users = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.following_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        initList(view);

        popFromStack();

        // Registered after initList because the listener uses followList and adapter; removed
        // again in onDestroyView.
        ChatContactCache.getInstance().addListener(contactListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatContactCache.getInstance().removeListener(contactListener);
    }

    private void initList(View view) {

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
            UserProfile userInfo = (UserProfile) t;

            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), userInfo, "");



            Tracker.clickVe(PathBuilder.createFrom("/Following")
                    .append("/Follow")
                    .append("/list")
                    .build());
        }
    };


    private void popFromStack() {

        getPreviousFragment();

    }

    private void getPreviousFragment() {

        TaskRunner.exec(new TaskRunner.TaskCallback() {

            @Override
            public void execute() {

                collectFollowings();

            }

            @Override
            public void callback(Exception e) {

                // The portal is set before setItems so the rows bound by the redraw that setItems
                // triggers pass it to their follow buttons.
                adapter.setPortal("Following");

                if (users != null) {
                    adapter.setItems(users);
                }

                // Called after the cached rows are shown, so they appear before any network fetch
                // for contacts.
                getLegacyColor();

                Tracker.showVe(PathBuilder.createFrom("/Following").append("/Follow").append("/0").build());
            }
        });


    }

    // Until contacts have been synced once, fetch them and rebuild the list.
    private void getLegacyColor() {

        if (Preferences.getInstance().getBoolean("load_contacts_success")) {
            return;
        }

        ApiFacade.loadContactList(new Callback<List<UserProfile>>() {
            @Override
            public void onResult(List<UserProfile> userItems) {

                // userItems itself is not used; the rebuild reads ChatContactCache again.
                getPreviousFragment();

            }

            @Override
            public void onError(int i, int i1) {

            }
        });

    }

    // Followed users without the own account and without the official assistant accounts.
    private void collectFollowings() {


        users.clear();
        users.addAll(ChatContactCache.getInstance().getVisibleRecords());
        // remove(Object) drops the first entry equal to the own uid's record; if getRecord returns
        // null, it removes a null entry if there is one.
        users.remove(ChatContactCache.getInstance().getRecord(AccountManager.getInstance().getUid()));


        // Loops over a copy, because removing from users inside a for-each over users would throw
        // ConcurrentModificationException.
        List<ListItem> item = new ArrayList<>(users);


        for (ListItem listItem : item) {

            // Assumes every visible record is a UserProfile.
            UserProfile userInfo = (UserProfile) listItem;

            // Null entries are skipped and stay in users.
            if (userInfo == null) {
                continue;
            }

            if (MessageTypeUtils.isSupportedType(userInfo.uuid)) {
                users.remove(userInfo);
            }

        }

        // The footer is added only when at least one user remains, so an empty result shows no
        // rows at all.
        if (!users.isEmpty()) {
            users.add(new EmptyPlaceholder());
        }


    }


    private ChatContactCache.RecordListener contactListener = (changeType, user) -> {

        onContactUpdate(changeType, user);
    };

    private void onContactUpdate(ChatContactCache.RecordListener.ChangeType changeTyp, UserProfile user) {


        // Only UPDATE changes redraw. Change animations are turned off and every row from 0 to
        // users.size() is marked changed.
        if (changeTyp.equals(ChatContactCache.RecordListener.ChangeType.UPDATE)) {

            TaskRunner.exec(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {

                    ((SimpleItemAnimator) followList.getItemAnimator()).setSupportsChangeAnimations(false);

                    adapter.notifyItemRangeChanged(0,users.size());


                }
            });
        }

    }

    @Override
    public String getTitle() {
        return "/Following";
    }


}
