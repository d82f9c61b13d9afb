/*
 * Reads the group from its JSON argument and builds the title bar and the member grid; the grid's
 * header view is wired by initControls while the adapter is created. A session listener watches
 * for REFRESH on this group, then reloads the group from ContactManager2 and rewrites the title,
 * count, name, alias and grid. The save switch stores its flag on the group in ContactManager2.
 * The do-not-disturb switch sets the session flag at once, calls the server, and reverts the flag
 * and switch if the call fails. Leaving the group goes through a confirm dialog and
 * ApiFacade.removeContact, and finishes the activity on success.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.profile.detail.ProfileDetailItemView;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Group info page: a five-column member grid whose header holds the group controls. The group
 * comes in as JSON under the "group_info" argument and is refreshed from ContactManager2 when the
 * group's session reports REFRESH.
 */
public class GroupProfileFragment extends BaseFragment {

    /**
     * Replaced by the stored copy on each REFRESH. The switch listeners and getLegacyColor read
     * this field when they run, so they use the latest copy.
     */
    private GroupInfo groupInfo;
    private BaseTitleBar titleBar;
    private GroupProfileAdapter memberAdapter;
    private RecyclerView memberList;
    private TextView memberCountView;
    private ProfileDetailItemView groupNameItem;
    private ProfileDetailItemView aliasItem;
    private ProfileDetailItemView groupFilesItem;
    private SlipButton msgAvoidanceSwitch;
    private SlipButton saveSwitch;
    private View exitView;
    /**
     * Holds the dialog from the latest showLoading call; hideLoading can reach only that one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Ignores a null session, other sessions and every change type except REFRESH. It reads
     * groupInfo, so it is registered only after onViewCreated has set that field.
     */
    private SessionManager.SessionListener groupUpdateListener = new SessionManager.SessionListener() {
        @Override public void onChange(SessionManager.SessionListener.ChangeType type, final Session session) {
            if (session == null || session.sessionId != groupInfo.groupId) {
                return;
            }
            switch (type) {
                case REFRESH:
                    // popFromStack runs in onFinished, where the other view updates in this class
                    // are made, and not directly in the listener callback.
                    TaskRunner.execute(new TaskRunner.TaskCallback2() {
                        @Override public void onFinished(Exception e) {
                            popFromStack();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_group_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, or when the JSON does not give a group, the activity is finished
        // before any view is set up, so the listener is never registered.
        if (bundle == null) {
            getActivity().finish();
            return;
        }

        String json = bundle.getString("group_info");
        groupInfo = (GroupInfo) AppContext.fromJson(json);

        if (groupInfo == null) {
            getActivity().finish();
            return;
        }

        // The title bar must exist before initMemberList registers the listener, because a REFRESH
        // calls titleBar.setTitle. initMemberList also creates the adapter, whose header holds the
        // other views popFromStack updates.
        initTitleBar(v);
        initMemberList(v);

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Portal", getPortal());
        map.put("Type", "Group");
        Tracker.showVe(
                PathBuilder.createFrom("/ChatInfo").append("/0").append("/0").build(), null, map);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Unregisters the listener that initMemberList added.
        SessionManager.getInstance().removeListener(groupUpdateListener);
    }

    private void popFromStack() {
        // If ContactManager2 no longer has the group, the page is left as it is.
        GroupInfo group = ContactManager2.getInstance().getById(groupInfo.groupId);
        if (group == null) return;

        groupInfo = group;
        // The adapter gets the new group before the rebuilt list, which again ends with the add
        // entry and, for the owner, the remove entry.
        memberAdapter.setGroup(groupInfo);
        memberAdapter.setData(buildMemberList());
        titleBar.setTitle(getString(R.string.chat_prof_chat_info_num, groupInfo.getMemberCount()));
        memberCountView.setText(
                getString(R.string.chat_prof_group_member_count, groupInfo.getMemberCount()));
        groupNameItem.setTexts(getString(R.string.chat_prof_group_name),
                GroupNameFormatter.getGroupName(groupInfo));
        aliasItem.setTexts(getString(R.string.chat_prof_alias), getAliasInGroup());
    }

    private void initTitleBar(View parent) {
        titleBar = (BaseTitleBar) parent.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.chat_prof_chat_info_num, groupInfo.getMemberCount()))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .build();
        titleBar.setConfig(config);
    }

    private void initMemberList(View parent) {
        memberList = (RecyclerView) parent.findViewById(R.id.group_member_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(createAdapter());
        // Registered only after the adapter, and with it the header controls, exists, so every
        // view a REFRESH touches is already set.
        SessionManager.getInstance().addListener(groupUpdateListener);
    }

    /**
     * Called once, from createAdapter, on the header view before the header joins the adapter. The
     * fields it sets are the ones popFromStack and the listeners update later.
     */
    private void initControls(View parent) {
        memberCountView = (TextView) parent.findViewById(R.id.group_member_count);
        exitView = parent.findViewById(R.id.exit);
        msgAvoidanceSwitch = (SlipButton) parent.findViewById(R.id.msg_avoidance);
        saveSwitch = (SlipButton) parent.findViewById(R.id.save_btn);

        // The saved state is read from ContactManager2; a group missing there shows the switch off.
        GroupInfo storedGroup = ContactManager2.getInstance().getById(groupInfo.groupId);
        boolean stored = storedGroup != null && storedGroup.saved;
        saveSwitch.setChecked(stored);
        saveSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override public void onChanged(View view, boolean checked) {
                // Order: update the local flag, persist it, broadcast it.
                groupInfo.saved = checked;
                ContactManager2.getInstance().update(groupInfo);
                BadgeManager.getInstance().notifySelected(groupInfo.groupId, checked);
            }
        });

        groupNameItem = (ProfileDetailItemView) parent.findViewById(R.id.group_name);
        groupFilesItem = (ProfileDetailItemView) parent.findViewById(R.id.group_files);
        aliasItem = (ProfileDetailItemView) parent.findViewById(R.id.alias_in_group);

        Session session = SessionManager.getInstance().getSession(groupInfo.groupId);
        // A group left, or opened with no session yet, shows the switch off.
        msgAvoidanceSwitch.setChecked(session != null && session.isArchived());
        msgAvoidanceSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override public void onChanged(View view, boolean checked) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // The status value is read from isChecked on the switch, not from the checked
                // argument.
                map.put("status", msgAvoidanceSwitch.isChecked() ? "1" : "0");
                map.put("type", "Group");
                Tracker.clickVe(
                        PathBuilder.createFrom("/ChatInfo").append("/MessageAvoidance").append("/0").build(), null, map);
                // The local flag changes before the server call, so the page shows the change at
                // once; revertAvoidance undoes it if the call fails.
                SessionManager.getInstance().setSessionFlag(groupInfo.groupId, checked);
                // The server's do-not-disturb (2326/2327) follows the local flag.
                if (checked) enableAvoidance(groupInfo.groupId);
                else disableAvoidance(groupInfo.groupId);
            }
        });

        // The files row shows no value text.
        groupFilesItem.setTexts(getString(R.string.chat_prof_group_files), "");
        groupNameItem.setTexts(getString(R.string.chat_prof_group_name),
                GroupNameFormatter.getGroupName(groupInfo));
        aliasItem.setTexts(getString(R.string.chat_prof_alias), getAliasInGroup());
        memberCountView.setText(
                getString(R.string.chat_prof_group_member_count, groupInfo.getMemberCount()));
        groupFilesItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("type", "Group");
                Tracker.clickVe(
                        PathBuilder.createFrom("/ChatInfo").append("/ChatFile").append("/0").build(), null, map);
                openChatFile();
            }
        });
        groupNameItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.clickVe(
                        PathBuilder.createFrom("/ChatInfo").append("/GroupName").append("/0").build());
                getLegacyColor();
            }
        });
        aliasItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showExitConfirm();
            }
        });
    }

    private void openChatFile() {
        // ChatFragment2 receives the group id as session_id, true as session_type and "Group" as
        // type.
        Bundle extra = new Bundle();
        extra.putLong("session_id", groupInfo.groupId);
        extra.putBoolean("session_type", true);
        extra.putString("type", "Group");
        CommonActivity.startWithFragmentArgs(getActivity(), new ChatFragment2(), extra);
    }

    //to modify group name
    private void getLegacyColor() {
        // The current group goes out as JSON under the same "group_info" key this page reads, so
        // EditGroupNameFragment starts from the latest copy.
        Bundle bundle = new Bundle();
        String json = AppContext.toJson(groupInfo);
        bundle.putString("group_info", json);
        CommonActivity.startWithFragmentArgs(getActivity(), new EditGroupNameFragment(), bundle);
    }

    /** Not changed on the server: the switch and the local flag go back to the given state, on the main thread. */
    private void revertAvoidance(final long sessionId, final boolean checked) {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override public void onFinished(Exception e) {
                SessionManager.getInstance().setSessionFlag(sessionId, checked);
                msgAvoidanceSwitch.setChecked(checked);
            }
        });
    }

    private void enableAvoidance(final long sessionId) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // The request starts from the background step. Success changes nothing further, and
            // any error turns the flag and the switch back off.
            @Override public void doInBackground() {
                ApiFacade.clearHistory(sessionId, new Callback() {
                    @Override public void onResult(Object data) {
                    }

                    @Override public void onError(int progress, int total) {
                        revertAvoidance(sessionId, false);
                    }
                });
            }

            @Override public void onFinished(Exception e) {

            }
        });
    }

    private void disableAvoidance(final long sessionId) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override public void doInBackground() {
                // The same steps in reverse: on error the flag and the switch go back on.
                ApiFacade.unlikePost(sessionId, new Callback() {
                    @Override public void onResult(Object data) {
                    }

                    @Override public void onError(int progress, int total) {
                        revertAvoidance(sessionId, true);
                    }
                });
            }

            @Override public void onFinished(Exception e) {

            }
        });
    }

    private String getAliasInGroup() {
        // Scans the sorted members for the signed-in uid and returns that member's nickname in the
        // group. When the account is not among them, "unknown" is shown.
        List<GroupMember> members = groupInfo.getSortedMembers();
        for (GroupMember member : members) {
            long accountId = AccountManager.getInstance().getUid();
            if (accountId == member.getUserId()) {
                return member.getNicknameInGroup();
            }
        }
        return "unknown";
    }

    private void exitGroup() {
        // The exit row stays disabled while the request is pending, so a second tap cannot start
        // another request; it is enabled again only on error.
        exitView.setEnabled(false);
        showLoading();
        ApiFacade.removeContact(groupInfo.groupId, new Callback<HttpResponse>() {
            @Override public void onResult(HttpResponse result) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override public void onFinished(Exception e) {
                        hideLoading();
                        // Checked because the fragment may already be detached when the response
                        // arrives.
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }

            @Override public void onError(int progress, int total) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override public void onFinished(Exception e) {
                        exitView.setEnabled(true);
                        hideLoading();
                    }
                });
            }
        });
    }

    private void showExitConfirm() {
        ConfirmDialogFragment2 fragment = new ConfirmDialogFragment2();
        // Only confirm starts exitGroup. Each button reports its own Tracker event, and showing
        // the dialog reports one as well.
        fragment.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override public void onConfirm() {
                Tracker.clickPopup(
                        PathBuilder.createFrom("/ExitGroup").append("/PopupOk").build(), "/0");
                exitGroup();
            }

            @Override public void onCancelled() {
                Tracker.clickPopup(
                        PathBuilder.createFrom("/ExitGroup").append("/PopupCancel").build(), "/0");
            }
        });

        Bundle args = new Bundle();
        args.putString("msg", getString(R.string.dialog_exit_group));
        args.putString("ok_button", getString(R.string.common_operate_ok_caps));
        args.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "logout");
        Tracker.showPopup(PathBuilder.createFrom("/ExitGroup").append("/Popup").build());
    }

    private void showLoading() {
        // Each call replaces the field, so hideLoading dismisses only the most recent dialog.
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private GroupProfileAdapter createAdapter() {
        // The list is built before the header, and initControls wires the header's views before
        // addHeaderView, so everything is ready when the adapter is returned.
        memberAdapter = new GroupProfileAdapter(buildMemberList(), getActivity(), groupInfo);
        View view = View.inflate(getContext(), R.layout.chat_group_profile_info_layout, null);
        initControls(view);
        memberAdapter.addHeaderView(view);
        return memberAdapter;
    }

    private List<GroupMember> buildMemberList() {
        // The extra entries go into a new list, not into the one getSortedMembers returned.
        // Example: a three-member group shows four entries to a member and five to the owner, the
        // fifth being the remove entry.
        List<GroupMember> members = new ArrayList<>(groupInfo.getSortedMembers());
        members.add(new AddMemberItem());
        long uid = AccountManager.getInstance().getUid();
        if (groupInfo.ownerId == uid) {
            members.add(new RemoveMemberItem());
        }
        return members;
    }

    /**
     * Neither this class nor RemoveMemberItem adds anything to GroupMember. buildMemberList
     * appends them after the real members as the add entry and the owner-only remove entry.
     */
    public static class AddMemberItem extends GroupMember {
    }

    public static class RemoveMemberItem extends GroupMember {
    }
}
