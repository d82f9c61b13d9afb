/*
 * Shows the settings page for a one-to-one chat: the contact's avatar and name, an avoidance
 * switch that sets a session flag, a blacklist switch, and entries for starting a group and
 * searching chat files. onViewCreated resolves the contact from the cache and the session id from
 * the arguments, and closes the activity before any view is wired if either is missing. initViews
 * registers sessionListener with SessionManager and onDestroy removes it; that listener closes the
 * page when this session is deleted. Blacklist changes go through ApiFacade behind a progress
 * dialog, and after a successful change getLegacyColor redraws the header.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.contacts.SelectContactsActivity;
import com.meldalia.imt.profile.detail.ProfileDetailItemView;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;
import com.bumptech.glide.RequestManager;

public class ChatInfoFragment extends BaseFragment {
    private BaseTitleBar titleBar;

    /**
     * -1 means the argument was absent; onViewCreated closes the activity in that case, so the
     * rest of the code only sees an id that was passed in.
     */
    private long sessionId;

    /**
     * Cached record for the contact. The ApiFacade callbacks below receive a profile under the
     * same name but do not assign this field, so the switch and the header are always read from
     * this object.
     */
    private UserProfile userInfo;

    /**
     * Set by showProgress and read by hideProgress, which does nothing while it is null.
     */
    private LoadingDialog progressDialog;

    private ImageView avatarView;
    private TextView nicknameView;

    private SlipButton avoidanceSwitch;
    private SlipButton blacklistSwitch;
    private View createGroupView;

    private ProfileDetailItemView searchFileItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_user_profile_fragment, container, false);
    }

    /**
     * The "user_info" argument is a user id looked up in ChatContactCache, not a serialized
     * profile; getLong yields 0 when the key is absent, and the cache lookup then decides whether
     * the page opens. Views are set up and the show event is logged only after both checks pass.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            getActivity().finish();
            return;
        }

        long userId = bundle.getLong("user_info");

        ChatContactCache cache = ChatContactCache.getInstance();
        userInfo = cache.getRecord(userId);
        sessionId = bundle.getLong("session_id", -1);

        if (userInfo == null || sessionId == -1) {
            getActivity().finish();
            return;
        }

        initTitleBar(view);
        initViews(view);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Portal records the previous page's title and Type marks a one-to-one chat; both are sent
        // with the show event.
        params.put("Portal", getPreviousTitle());
        params.put("Type", "Individual");

        Tracker.showVe(EventBuilder.of("/ChatInfo")
                        .append("/0")
                        .append("/0")
                        .build(), null, params
        );
    }

    /**
     * Pairs with the addListener call at the end of initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeListener(sessionListener);
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.chat_prof_chat_info))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).build();
        titleBar.setConfig(titleBarConfig);
    }

    /**
     * Reacts only to a DELETE of this page's own session; finish is run from a TaskRunner callback
     * rather than directly inside onChange.
     */
    private SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {
        @Override
        public void onChange(ChangeType changeType, final Session chatSession) {
            if (chatSession != null && chatSession.sessionId == sessionId && changeType == ChangeType.DELETE) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        getActivity().finish();
                    }
                });
            }
        }
    };

    /**
     * Binds the views, hides the options that do not apply to this contact, attaches all click and
     * change handlers, registers the session listener, and finally draws the header.
     */
    private void initViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        nicknameView = view.findViewById(R.id.nickname);
        searchFileItem = view.findViewById(R.id.search_chat_file);

        avoidanceSwitch = view.findViewById(R.id.msg_avoidance);
        blacklistSwitch = view.findViewById(R.id.set_blacklist);

        // hide the blacklist setting for the own account and for special accounts
        if (userInfo.uuid == AccountManager.getInstance().getUid() || MessageTypeUtils.isSupportedType(userInfo.uuid)) {
            view.findViewById(R.id.set_blacklist_container).setVisibility(View.GONE);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the contact's user page with "chat_info" as the source.
                PageRouterHolder.getRouter().openUserChatPage(getContext(), userInfo, "chat_info");
            }
        });

        createGroupView = view.findViewById(R.id.create_group);
        // Group creation is offered only for uuids that isSupportedType rejects, the same test
        // that hides the blacklist row above.
        boolean isGroupEnable = !MessageTypeUtils.isSupportedType(userInfo.uuid);
        createGroupView.setVisibility(isGroupEnable ? View.VISIBLE : View.GONE);
        // The listener goes on a second lookup of the same create_group view; popFromStack here is
        // this class's private method that opens group creation and logs it.
        view.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });

        searchFileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPreviousFragment in this class opens the chat-file search and logs the click.
                getPreviousFragment();
            }
        });

        // The session is looked up by the contact's uuid rather than by sessionId; when one is
        // returned, its archived state sets the switch.
        Session chatSession = SessionManager.getInstance().getSession(userInfo.uuid);
        Preconditions.checkNotNull(chatSession);

        if (chatSession != null) {
            avoidanceSwitch.setChecked(chatSession.isArchived());
        }
        avoidanceSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                onAvoidanceChanged(checkState);
            }
        });

        // The blacklist switch is driven by clicks, not by a change listener: each click requests
        // the opposite of the cached onMyBlacklist flag.
        blacklistSwitch.setChecked(userInfo.onMyBlacklist);
        blacklistSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBlacklist(!userInfo.onMyBlacklist);
            }
        });

        SessionManager.getInstance().addListener(sessionListener);

        // Draws the avatar, the nickname and the file-search label once the views exist.
        getLegacyColor();
    }

    /**
     * Opens group creation, then logs an AddGroup click with type Individual.
     */
    private void popFromStack() {
        openSelectContacts();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "Individual");

        Tracker.clickVe(EventBuilder.of("/ChatInfo")
                        .append("/AddGroup")
                        .append("/0")
                        .build(), null, params
        );
    }

    /**
     * Opens the chat search for this session, then logs a ChatFile click with type Individual.
     */
    private void getPreviousFragment() {
        openChatSearch();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "Individual");

        Tracker.clickVe(EventBuilder.of("/ChatInfo")
                        .append("/ChatFile")
                        .append("/0")
                        .build(), null, params
        );
    }

    /**
     * Writes the new state to SessionManager keyed by the contact's uuid; the logged status is
     * read from avoidanceSwitch.isChecked() rather than from checkState.
     */
    private void onAvoidanceChanged(boolean checkState) {
        SessionManager.getInstance().setSessionFlag(userInfo.uuid, checkState);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("status", avoidanceSwitch.isChecked() ? "1" : "0");
        params.put("type", "Individual");

        Tracker.clickVe(EventBuilder.of("/ChatInfo")
                        .append("/MessageAvoidance")
                        .append("/0")
                        .build(), null, params
        );
    }

    /**
     * Redraws from the userInfo field; called once during setup and again after each successful
     * blacklist request.
     */
    private void getLegacyColor() {
        RequestManager imageLoader = ImageLoader2.with(this);
        ImageLoadHelper.loadUser(imageLoader, userInfo, avatarView);

        nicknameView.setText(DisplayNameHelper.getName(userInfo));

        searchFileItem.setTexts(getString(R.string.chat_prof_search_chat_file), "");
    }

    /**
     * Passes the whole profile as a Serializable under "user", while this page's own arguments
     * carry only the id.
     */
    private void openSelectContacts() {
        CreateGroupFragment2 fragment = new CreateGroupFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userInfo);
        fragment.setArguments(bundle);

        SelectContactsActivity.start(getContext(), fragment);
    }

    /**
     * Hands ChatFragment2 this session's id with session_type false and type "Individual".
     */
    private void openChatSearch() {
        Bundle bundle = new Bundle();
        bundle.putLong("session_id", sessionId);
        bundle.putBoolean("session_type", false);
        bundle.putString("type", "Individual");
        CommonActivity.startWithFragmentArgs(getActivity(), new ChatFragment2(), bundle);
    }

    /**
     * true asks for confirmation before blocking; false unblocks right away with no dialog.
     */
    private void setBlacklist(boolean newStatus) {
        if (newStatus) {
            addToBlacklist();
        } else {
            removeFromBlacklist();
        }
    }

    /**
     * Nothing is sent until the user confirms, and cancel sets the switch back from onMyBlacklist,
     * undoing the toggle made by the click. The popup event is logged when the dialog opens, not
     * when it is confirmed.
     */
    private void addToBlacklist() {
        final ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
        BaseDialogFragment2.ButtonListener callback = new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                if (userInfo == null) {
                    return;
                }
                showProgress();
                ApiFacade.blockUser(userInfo, new Callback<UserProfile>() {
                    @Override
                    public void onResult(UserProfile userInfo) {
                        // On success the dialog is hidden and the header redrawn; on error only
                        // the dialog is hidden and the switch is left as it is.
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override
                            public void onComplete(Exception error) {
                                hideProgress();
                                getLegacyColor();
                            }
                        });
                    }

                    @Override
                    public void onError(int progress, int total) {
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override
                            public void onComplete(Exception error) {
                                hideProgress();
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancelled() {
                blacklistSwitch.setChecked(userInfo.onMyBlacklist);
            }
        };
        dialog.setButtonListener(callback);
        Bundle bundle = new Bundle();
        bundle.putString("msg", getString(R.string.dialog_black_list_friend_content));
        bundle.putString("ok_button", getString(R.string.common_operate_ok_caps));
        bundle.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "");

        Tracker.clickPopup(EventBuilder.of("/Detail")
                        .append("/More")
                        .build(), null, "/SetBlacklist", null
        );
    }

    /**
     * Sends the unblock request straight away behind the progress dialog; the callbacks mirror
     * those in addToBlacklist.
     */
    private void removeFromBlacklist() {
        if (userInfo == null) {
            return;
        }
        showProgress();
        ApiFacade.unblockUser(userInfo, new Callback<UserProfile>() {
            @Override
            public void onResult(UserProfile userInfo) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        hideProgress();
                        getLegacyColor();
                    }
                });
            }

            @Override
            public void onError(int progress, int total) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        hideProgress();
                    }
                });
            }
        });

        // Logged as soon as the request is sent, whatever its outcome.
        Tracker.clickVe(EventBuilder.of("/Detail")
                        .append("/DeleteFromBlackList")
                        .append("/0")
                        .build()
        );
    }

    /**
     * Adds the dialog through a plain fragment transaction with an empty tag instead of calling
     * show.
     */
    private void showProgress() {
        progressDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        String content = getString(R.string.login_please_wait_tips);
        bundle.putString("message", content);
        progressDialog.setArguments(bundle);
        getFragmentManager().beginTransaction().add(progressDialog, "").commit();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
