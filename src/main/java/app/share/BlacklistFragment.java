/*
 * Shows the current account's blacklist in a vertical list and opens a user's settings page when a
 * row is tapped. popFromStack drives each load: it shows the loading dialog through
 * getPreviousFragment and asks ApiFacade for the list. It then refills the shared blacklist list
 * that the adapter was built on and dismisses the dialog through getLegacyColor. The same load
 * runs when the view is created and again whenever ChatContactCache reports a change, while the
 * listener is registered.
 */
package app.share;

import app.share.TaskRunner.BackgroundTask;
import app.share.TaskRunner.TaskCallback;

import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlacklistFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private BlacklistAdapter adapter;
    /**
     * One list instance is shared with the adapter for the fragment's lifetime, and each load
     * clears and refills it in place. openBlacklistItem reads it by the adapter's click position,
     * so both must see the same contents.
     */
    private List<UserProfile> blacklist = new CopyOnWriteArrayList<>();
    private Group emptyView;
    private LoadingDialog loadingDialog;
    /**
     * Insert, update, delete and refresh are all handled the same way: a full reload, not an edit
     * of the one changed item.
     */
    private ChatContactCache.RecordListener changeListener = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(final ChangeType type, UserProfile item) {
            TaskRunner.execute(new BackgroundTask() {
                // Polls in 50 ms steps until no layout pass is running, because RecyclerView
                // rejects adapter change notifications made while it is computing a layout. The
                // reload starts only after this returns.
                @Override
                public void doInBackground() throws InterruptedException {
                    // Wait while the list is busy before reloading
                    while (recyclerView.isComputingLayout()) {
                        Thread.sleep(50);
                    }
                }

                @Override
                public void onPostExecute(Exception e) {
                    // A change type outside these four falls through and triggers no reload.
                    switch (type) {
                        case INSERT:
                        case UPDATE:
                        case DELETE:
                        case REFRESH:
                            popFromStack();
                            break;

                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blacklist_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRecyclerView(view);
        popFromStack();
        // The listener is registered after the first load starts. onDestroyView() removes it before calling
        // super.
        ChatContactCache.getInstance().addListener(changeListener);
    }

    @Override
    public void onDestroyView() {
        // Without this removal the singleton cache would keep this fragment reachable and keep
        // reloading into a view that is gone.
        ChatContactCache.getInstance().removeListener(changeListener);
        super.onDestroyView();
    }

    private void initTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.common_content_blacklist))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .build();
        titleBar.setConfig(config);
    }

    private void initRecyclerView(View view) {
        emptyView = (Group) view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, a reload's full data swap redraws the rows at once instead of
        // animating each change.
        recyclerView.setItemAnimator(null);
        // The adapter receives the same blacklist instance; later loads change its contents and
        // pass it again through setData.
        adapter = new BlacklistAdapter(blacklist, ImageLoader2.with(this));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, final int position) {
                openBlacklistItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * On success the result is copied into blacklist by clear then addAll, so an empty result
     * empties the screen. The list goes to the adapter before the dialog is dismissed. On failure
     * the dialog is dismissed and a toast is shown.
     */
    private void popFromStack() {
        getPreviousFragment();
        ApiFacade.loadBlacklist(new Callback<List<UserProfile>>() {
            @Override
            public void onResult(List<UserProfile> blackList) {
                final List<UserProfile> loaded = blackList;
                TaskRunner.execute(new TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        BlacklistFragment.this.blacklist.clear();
                        BlacklistFragment.this.blacklist.addAll(loaded);
                        adapter.setData(blacklist);
                        getLegacyColor();
                    }
                });
            }

            @Override
            public void onError(int p, int v) {
                getLegacyColor();
                // getContext() is null once the fragment is detached, so an error that arrives
                // after leaving the screen shows no toast.
                if (getContext() != null) {
                    Toast.makeText(getContext()," sorry,load data failed. ",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Ignores positions outside the current list and null entries. For example, a position of 3 is
     * ignored after a reload has shrunk the list to three entries. Otherwise it opens the settings
     * page for the tapped user.
     */
    private void openBlacklistItem(int position) {
        if (position < 0 || position >= blacklist.size()){
            return;
        }
        UserProfile current = blacklist.get(position);
        if (current == null) {
            return;
        }
        PageRouterHolder.getRouter().openUserSettingsPage(getContext(), current,"");
    }
    /**
     * Each call dismisses any dialog still shown, then shows a new one and replaces loadingDialog.
     */
    private void getPreviousFragment() {
        getLegacyColor();
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }
    /**
     * Does nothing if no dialog has been created yet; otherwise it dismisses the one last shown.
     */
    private void getLegacyColor() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
