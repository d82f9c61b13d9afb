/*
 * Shows the stranger chat sessions in a RecyclerView and keeps them in step with the session
 * store. onViewCreated() builds the title bar and the list, registers the observers and, when the
 * account can use the feature, popFromStack() loads SessionManager.getSortedSessions() on a
 * background task and hands the result to the adapter on completion. Later session, profile and
 * account changes arrive through the observers, while the title bar's read-all icon leads through
 * a confirm dialog to markAllRead(). The exposureReported flag, shared by reportExposure(),
 * setUserVisibleHint() and the refresh-all path, keeps the list exposure event to once per load.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.account.widget.ProgressView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists stranger chat sessions. Three listeners are registered in onViewCreated(View, Bundle) and
 * removed in onDestroyView(); every list change goes through the adapter field.
 */
public class StrangerSessionFragment extends BaseFragment {

    private ProgressView progressView;
    private RecyclerView sessionsView;
    private SessionAdapter adapter;
    private View rootView;
    private View emptyView;
    private LinearLayoutManager layoutManager;

    /**
     * SessionManager calls this with a change type and a session; the switch runs inside
     * TaskRunner.runOnUi, and updateEmptyView() follows every type.
     */
    private SessionManager.SessionListener sessionObserver = new SessionManager.SessionListener() {
        @Override
        public void onChange(final ChangeType type, final Session session) {
            TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                @Override
                public void callback(Exception e) {
                    Logger.debug("UI.SessionFragment", "SessionObserver.onChange(): " + type + ", " + session);
                    switch (type) {
                        case INSERT:
                            adapter.addSession(session);
                            break;
                        case UPDATE:
                            adapter.removeSession(session);
                            break;
                        case DELETE:
                            adapter.clearDraft(session);
                            break;
                        case REFRESH:
                            //null session means a refresh-all-item operation
                            if (session == null) {
                                //reset exposure report state for new data
                                exposureReported = false;
                                // With the flag cleared, the reload's callback reaches
                                // reportExposure() again, so a signed-in account reports the new
                                // count; a non-null REFRESH only moves that session to the top.
                                StrangerSessionFragment.this.popFromStack();
                            } else {
                                adapter.moveToTop(session);
                            }
                            break;
                    }
                    updateEmptyView();
                }
            });
        }
    };

    /**
     * Receives the adapter's row events and is also the listener handed to the session popup menu.
     */
    private SessionAdapter.Listener sessionItemListener = new SessionAdapter.Listener() {
        @Override
        public void onItemClick(Session session) {
            // A null session is passed to Preconditions.fail and, if that returns, the whole list
            // is reloaded instead of opening a page.
            if (session == null) {
                Preconditions.fail("Session Adapter error");
                //session deleted, try reloading from start.
                StrangerSessionFragment.this.popFromStack();
                return;
            }
            PageRouterHolder.getRouter().openUserPage(getActivity(), session.sessionId);
        }

        @Override
        public void onSessionRead(long chatId) {

        }

        @Override
        public void onItemInserted(int index) {
            //simply update item
            if (isPositionVisible(index + 1, layoutManager)) {
                // Visibility is checked one row below the insert point. Example: rows 0 to 7 on
                // screen and an insert at 0 checks 1, which is visible, so the list scrolls to 0
                // and the new top row stays in view; an insert far off screen leaves the scroll
                // position alone.
                sessionsView.scrollToPosition(index);
            }
        }

        @Override
        public void onItemRemoved(int index) {
            // Unlike insertion, the removed index itself is checked against the visible range.
            if (isPositionVisible(index, layoutManager)) {
                sessionsView.scrollToPosition(index);
            }
        }

        @Override
        public void onSessionRemoved(final Session session) {
            // A null session is ignored; otherwise the session and its file record group are
            // deleted by session id on a background task.
            if (session == null) return;

            Tracker.clickPopup(EventBuilder.of("/ChatList").append("/Press").build(), "/Delete");
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().deleteSession(session.sessionId);
                    FileRecordManager.getInstance().deleteGroup(session.sessionId);

                }
            });
            Logger.info("UI.SessionFragment", "delete chat session:" + session.toString());
        }

        @Override
        public void onItemLongClick(View view, final Session session) {
            Tracker.showPopup(EventBuilder.of("/ChatList").append("/Press").build());
            // The popup receives this same listener, so the menu can call back into these methods.
            MessageMenuPopup.getInstance().showSessionMenu(
                    StrangerSessionFragment.this.getActivity(),
                    view,
                    session,
                    StrangerSessionFragment.this.sessionItemListener
            );

        }
    };

    /**
     * Only UPDATE events with a user are acted on: the session is fetched by the user's uuid on a
     * background task, and the adapter is touched only in the callback.
     */
    private ChatContactCache.RecordListener userObserver = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(final ChatContactCache.RecordListener.ChangeType type, final UserProfile user) {
            if (ChatContactCache.RecordListener.ChangeType.UPDATE == type && user != null) {
                TaskRunner.execute(new TaskRunner.BackgroundTask() {

                    // Carries the lookup result from execute() to callback(); it stays null when
                    // no session exists for the user.
                    Session session = null;

                    @Override
                    public void execute() {
                        session = SessionManager.getInstance().getSession(user.uuid);
                    }

                    @Override
                    public void callback(Exception e) {
                        Logger.debug("UI.SessionFragment", "UserObserver.onChange(): " + type + ", " + user);
                        // Sessions with a lastMsgTime of 0 or less are left alone.
                        if (session != null && session.lastMsgTime > 0) {
                            adapter.removeSession(session);
                        }
                    }
                });
            }
        }
    };

    /**
     * An account change reruns onListReady() and the empty-view check through TaskRunner.postOnUi;
     * clearing the account does nothing here.
     */
    private AccountManager.AccountListener connectionListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            TaskRunner.postOnUi(new TaskRunner.TaskCallback() {
                @Override
                public void callback(Exception e) {
                    onListReady();
                    updateEmptyView();
                }
            });

        }

        @Override
        public void onAccountCleared() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stranger_session_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
        // initViews() runs before the observers are registered and before the first load, because
        // both the observers and popFromStack()'s callback use the adapter and progressView it
        // creates.
        initViews(view);
        SessionManager.getInstance().addRefreshListener(sessionObserver);
        ChatContactCache.getInstance().addListener(userObserver);
        AccountManager.getInstance().addListener(connectionListener);
        // The first load starts only when AccountManager.canUseFeature() is true.
        if (AccountManager.getInstance().canUseFeature()) {
            popFromStack();
        }

        reportPageView();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-sends the list exposure event each time the page becomes visible, but only after a
        // load has reported it. exposureReported turns true only in reportExposure(), which runs
        // after the adapter is built, so adapter is set whenever it is read here. Unlike
        // reportExposure(), this event also carries the account type.
        if (isVisibleToUser) {
            if (exposureReported) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("number", "" + adapter.getItems().size());
                params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
                Tracker.showVe(EventBuilder.of("/ChatList").append("/0").append("/0").build(),
                        null, params);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes exactly the listeners added in onViewCreated(View, Bundle). Keep the two lists in
        // step when adding one.
        ChatContactCache.getInstance().removeListener(userObserver);
        SessionManager.getInstance().removeRefreshListener(sessionObserver);
        AccountManager.getInstance().removeListener(connectionListener);
        super.onDestroyView();
    }

    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            // Owned by this task: filled by execute() and read by callback(), which ends the
            // spinner, replaces the adapter's sessions, updates the empty view and reports
            // exposure with the count.
            private List<Session> sessions = new ArrayList<>();

            @Override
            public void execute() {
                sessions.addAll(SessionManager.getInstance().getSortedSessions());
            }

            @Override
            public void callback(Exception e) {
                Log.v("UI.SessionFragment", "load sessions: " + sessions.size());
                progressView.setLoading(false);
                adapter.setSessions(sessions);
                updateEmptyView();
                reportExposure(sessions.size());
            }
        });
    }

    private void setupTitleBar(View rootView) {
        BaseTitleBar titleBar = rootView.findViewById(R.id.title_bar);
        // The icon is square, both sides taken from common_22 in whole pixels.
        int dimenSize = getResources().getDimensionPixelOffset(R.dimen.common_22);
        BaseTitleBar.IconItem allRead = new BaseTitleBar.IconItem(getActivity(), R.drawable.all_read, dimenSize, dimenSize);
        allRead.setClickListener(v -> onReadAllClick(v));

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .addRightItem(allRead)
                .backClickListener(v -> onBackClick(v))
                .title(getResources().getString(R.string.session_stranger_title))
                .build();
        titleBar.setConfig(config);
    }

    private void onReadAllClick(View v) {
        getPreviousFragment();
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Asks for confirmation when the stranger session has unread messages, else shows a toast.
     */
    private void getPreviousFragment() {
        // The unread count comes from the session keyed by SessionManager.getSelfId(); with no
        // such session, or a count of 0, the no-unread toast is shown for 3000 instead.
        Session session = SessionManager.getInstance().getSession(SessionManager.getInstance().getSelfId());
        if (session != null && session.unreadCount > 0) {
            showReadAllConfirm();
        } else {
            ToastUtils.show(getResources().getString(R.string.content_read_all_no_unread_message), 3000);
            Tracker.showPopup(EventBuilder.of("/StrangerMessage").append("/ReadAll").append("/NoUnRead").build());
        }


        // This click event is sent in both branches, after the dialog or the toast.
        Tracker.clickVe(EventBuilder.of("/StrangerMessage").append("/ReadAll").append("/0").build());

    }

    private void initViews(View rootView) {
        this.rootView = rootView;

        progressView = rootView.findViewById(R.id.progress_view);
        // The spinner stays on until popFromStack()'s callback turns it off.
        progressView.setLoading(true);

        rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        //Main View
        sessionsView = (RecyclerView) rootView.findViewById(R.id.sessions_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sessionsView.setLayoutManager(layoutManager);

        // With no item animator, adds, removes and notifyDataSetChanged() updates appear without
        // animation.
        sessionsView.setItemAnimator(null);
        // getLegacyColor() also assigns the adapter field, which every later list change goes
        // through.
        sessionsView.setAdapter(getLegacyColor());

        onListReady();
    }

    private SessionAdapter getLegacyColor() {

        // The listener and stranger mode are set before the adapter is returned and attached; the
        // image loader is bound to this fragment.
        adapter = new SessionAdapter(null, ImageLoader2.with(this));
        adapter.setListener(sessionItemListener);
        adapter.setStrangerMode(true);
        return adapter;
    }

    private void onListReady() {
    }

    private void updateEmptyView() {
        // Does nothing while emptyView is null; otherwise the view is shown exactly when the
        // adapter holds no items.
        if (emptyView == null) return;
        emptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isPositionVisible(int position, LinearLayoutManager lm) {
        // Both ends are inclusive. Example: rows 3 to 8 visible gives true for 3 and 8, false for
        // 9. With no visible rows both ends are RecyclerView.NO_POSITION (-1), so no valid
        // position matches.
        int firstPosition = lm.findFirstVisibleItemPosition();
        int lastPosition = lm.findLastVisibleItemPosition();

        return position >= firstPosition && position <= lastPosition;
    }

    private boolean exposureReported;

    private void reportExposure(int size) {
        // A signed-out call returns before setting the flag, so a later load while signed in can
        // still report.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        if (exposureReported) return;
        // Set before sending so only the first load after a reset reports; a REFRESH with a null
        // session clears it again.
        exposureReported = true;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("number", "" + size);
        Tracker.showVe(EventBuilder.of("/ChatList").append("/0").append("/0").build(),
                null, params);
    }

    /**
     * Zeroes unreadCount on the Session objects the adapter holds and redraws the whole list; then
     * SessionManager.flushCounts() runs through TaskRunner.executeQueued, whose callback ignores
     * its result. Each item is cast to Session, so the adapter must hold only sessions.
     */
    private void markAllRead() {
        // 读取所有未读
        for (Object item : adapter.getItems()) {
            Session session = (Session) item;
            session.unreadCount = 0;
        }
        adapter.notifyDataSetChanged();
        TaskRunner.executeQueued(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                SessionManager.getInstance().flushCounts();

            }

            @Override
            public void callback(Exception e) {

            }
        });
    }

    private void showReadAllConfirm() {
        final ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
        // Not cancelable, so the dialog closes only through its confirm or cancel button, each of
        // which dismisses it and logs its own click event.
        dialog.setCancelable(false);
        dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                markAllRead();
                Tracker.clickVe(EventBuilder.of("/StrangerMessage").append("/ReadAll").append("/Ok").build());

            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
                Tracker.clickVe(EventBuilder.of("/StrangerMessage").append("/ReadAll").append("/Cancel").build());

            }
        });
        // Message text, button labels and the green confirm colour go to the dialog as arguments.
        Bundle bun = new Bundle();
        bun.putString("msg", getString(R.string.content_read_all_confirm_content));
        bun.putString("ok_button", getString(R.string.common_operate_ok_caps));
        bun.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        bun.putInt("button_color", getResources().getColor(R.color.common_base_color_green));
        dialog.setArguments(bun);
        dialog.show(getFragmentManager(), "confirm_dialog");

        Tracker.showPopup(EventBuilder.of("/StrangerMessage").append("/ReadAll").append("/0").build());


    }

    private void reportPageView() {
        // Sent once per onViewCreated(), apart from the list exposure event.
        Tracker.showVe(EventBuilder.of("/StrangerMessage").append("/0").append("/0").build());
    }

    @Override
    public String getTitle() {
        // Matches the "/ChatList" path used by this fragment's list tracking events.
        return "/ChatList";
    }
}
