/*
 * Runs the create-group contact picker. The user passed in under "user" is put into the selection,
 * and the contacts are loaded off the main thread into contactList. Searches filter that list in a
 * background task. Confirming builds a GroupMember map from the selection plus the signed-in
 * account and sends the selected ids through ApiFacade.cancelTasks. On HTTP 200 it drops the ids
 * the response lists as failed, saves the group, posts a local notice naming those members and
 * opens the new group's page; on 503 it shows a dialog naming them instead.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blizchat.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateGroupFragment2 extends BaseContactSelectFragment {

    /**
     * Set only by popFromStack, from the "user" argument.
     */
    private UserProfile currentUser;
    /**
     * Holds the dialog from the latest showLoading call; hideLoading can reach only that one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Loaded by getPreviousFragment without the own account and without at most one record whose
     * uuid passes MessageTypeUtils.isSupportedType; searches read this list but never change it.
     */
    private List<UserProfile> contactList;
    /** Bumped on every search so only the newest search task may update the list. */
    private int searchGeneration;

    /**
     * Returns false and adds nothing when there are no arguments or no "user" entry. Otherwise the
     * user goes into both selectedList and allContacts before the page-shown event, so it is
     * already counted as selected.
     */
    @Override public boolean popFromStack() {
        Bundle bundle = getArguments();
        if (bundle == null) return false;
        currentUser = (UserProfile) bundle.getSerializable("user");
        if (currentUser == null) return false;

        selectedList.add(currentUser);
        allContacts.add(currentUser);

        reportPageShown();
        return true;
    }

    @Override public void getPreviousFragment() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override public void doInBackground() {
                contactList = ChatContactCache.getInstance().getVisibleRecords();
                // The cache list is changed in place; List.remove matches the own account by
                // equals, so it never appears in the picker.
                contactList.remove(AccountManager.getInstance().getAccount());
                // Removes only the first record whose uuid passes isSupportedType. The break also
                // keeps the loop from skipping the element that would shift into index i.
                for(int i=0; i<contactList.size(); i++) {
                    if(MessageTypeUtils.isSupportedType(contactList.get(i).uuid)) {
                        contactList.remove(contactList.get(i));
                        break;
                    }
                }
            }

            @Override public void onFinished(Exception e) {
                // The exception is not checked; the full list is shown once the background step
                // ends.
                createAdapter();
            }
        });
    }

    @Override public void onConfirm() {
        createGroup();
    }

    /**
     * Shows the whole contactList with the current selection, after loading and when the query is
     * cleared.
     */
    private void createAdapter() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.updateSelection(contactList, allContacts, selectedList);
    }

    @Override public void onSearchQuery(final String query) {
        // Each call takes a new number before anything else, so even an empty query invalidates a
        // search that is still running. Example: typing "a" then "ab" gives generations 1 and 2;
        // if the "a" task finishes last, its check sees 1 != 2 and drops its matches.
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(query)) {
            createAdapter();
            return;
        }

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            List<UserProfile> matches = new ArrayList<>();
            @Override public void doInBackground() {
                // Matching is a substring test on the lowercased display name, using the default
                // locale. Records with an empty name or a uuid of zero or less never match; a
                // query "Na" matches a display name "banana".
                String letters = query.toLowerCase();
                for (UserProfile record : contactList) {
                    long accountId = record.uuid;
                    String username = record.getDisplayName();
                    if (!TextUtils.isEmpty(username) && username.toLowerCase().contains(letters)
                            && accountId > 0) {
                        matches.add(record);
                    }
                }
            }

            @Override public void onFinished(Exception e) {
                // A newer search or a cleared query has started since this task began, so these
                // results are discarded.
                if (generation != searchGeneration) {
                    return;
                }
                // With no match the empty view replaces the list, and the adapter keeps its
                // previous data.
                if (matches.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.updateSelection(matches, allContacts, selectedList);
                }
            }
        });
    }

    private void createGroup() {
        // Only the seeded user is selected, so a toast is shown and no request is sent.
        if (selectedList.size() == 1) {
            ToastUtils.show(getString(R.string.group_create_few_contact), 3000);
            return;
        }
        showLoading();
        HashMap<Long, GroupMember> memberHashMap = new HashMap<>();
        ArrayList<Long> ids = new ArrayList<>();
        // One timestamp is shared. The signed-in account gets it unchanged, and each selected user
        // gets it plus their index plus one, so the account's value is the lowest and the rest
        // follow the selection order. Example: time T with three selected users gives T+1, T+2 and
        // T+3, and T for the account. indexOf returns the first equal entry, so equal entries
        // would share a value.
        final long currentTimeMillis = System.currentTimeMillis();
        for (BaseModel user : selectedList) {
            UserProfile profile = (UserProfile) user;
            ids.add(profile.uuid);
            GroupMember member = new GroupMember(profile.getNickname(),
                    currentTimeMillis + selectedList.indexOf(user) + 1, profile);
            memberHashMap.put(profile.uuid, member);
        }
        UserProfile account = AccountManager.getInstance().getAccount();
        GroupMember self = new GroupMember(account.getNickname(), currentTimeMillis, account);
        // Added after the loop under its own user id, so if the selection already put that key in
        // the map, this entry replaces it.
        memberHashMap.put(self.getUserId(), self);

        // Only the selected users' ids are sent; the account's own entry is in the map but not in
        // this array.
        long[] members = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            members[i] = ids.get(i);
        }

        ApiFacade.cancelTasks(members, new TaskEndListener() {
            @Override public void onTaskEnd(HttpResponse response, int taskId, int counter) {
                // The loading dialog is hidden for every response, before the status is checked.
                setLoading(false);
                CreateGroupResponse createGroupResponse =
                        ProtoParser.parseInto(new CreateGroupResponse(), response.body);
                boolean isSuccess = response.statusCode == HttpURLConnection.HTTP_OK;
                if (isSuccess) {
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.groupId = createGroupResponse.groupId;
                    groupInfo.updateTime = response.serverTime;
                    groupInfo.ownerId = AccountManager.getInstance().getUid();
                    groupInfo.setOwnerId(AccountManager.getInstance().getUid());
                    // Must run before addMembers. It removes the failed ids from memberHashMap, so
                    // the saved group holds only the members that were added, and it posts a
                    // notice naming the removed ones.
                    refuseMembers(groupInfo.groupId, response.serverTime, memberHashMap, createGroupResponse.failedIds);
                    groupInfo.addMembers(memberHashMap);
                    // The name is derived after the members are added, because it is built from
                    // the group itself.
                    groupInfo.groupName = GroupNameFormatter.getGroupName(groupInfo);
                    ContactManager2.getInstance().save(groupInfo);
                    SessionManager.getInstance().onSessionUpdate(groupInfo);
                    enterGroupAndFinish(groupInfo.groupId);
                    reportCreateDone();
                } else if (response.statusCode == 503) {
                    showCreateFailure(memberHashMap, createGroupResponse.failedIds);
                }
            }
        });
    }

    private void refuseMembers(long groupId, long time, HashMap<Long, GroupMember> memberHashMap,
            long[] failedIds) {
        // With no failed ids there is nothing to remove and no notice is posted.
        if (failedIds == null || failedIds.length == 0) return;
        ArrayList<GroupMember> members = new ArrayList<>();
        // Ids with no map entry are skipped, so the notice names only members the map actually
        // held.
        for (int i = 0; i < failedIds.length; i++) {
            GroupMember member = memberHashMap.get(failedIds[i]);
            if (member != null) {
                members.add(member);
                memberHashMap.remove(failedIds[i]);
            }
        }
        sendRefuseNotice(groupId, time, members);
    }

    private void sendRefuseNotice(long groupId, long time, ArrayList<GroupMember> failedMembers) {
        if (failedMembers == null || failedMembers.isEmpty()) return;

        // The names come joined and colored from joinMemberNames and are placed into the
        // group_refuse string; the message time is the server time of the create response.
        String refuse = getResources().getString(R.string.group_refuse,
                joinMemberNames(failedMembers));
        ChatMessage msg = new ChatMessage();
        // Built locally and handed to MessageManager.receiveMessage, with no request.
        msg.initBasicWithType(AccountManager.getInstance().getUid(),
                groupId, groupId, 1, time)
                .setTypedText(10, refuse);
        MessageManager.getInstance().receiveMessage(msg);
    }

    private String joinMemberNames(ArrayList<GroupMember> failedMembers) {
        if (failedMembers == null || failedMembers.isEmpty()) return "";

        // Names are joined with ", ", and empty display names are skipped without leaving a gap.
        // Example: names "x", "" and "y" give "x, y", which ColorTextUtil.colorText then wraps
        // with the fixed color.
        String failedNames = "";
        for (int i = 0; i < failedMembers.size(); i++) {
            GroupMember member = failedMembers.get(i);
            String name = member.getDisplayName();
            if (!TextUtils.isEmpty(member.getDisplayName())) {
                if (!failedNames.isEmpty()) {
                    failedNames += ", ";
                }
                failedNames += name;
            }
        }
        return ColorTextUtil.colorText("#47abff", failedNames);
    }

    private void showCreateFailure(final HashMap<Long, GroupMember> memberHashMap,
            final long[] failedIds) {
        // A failure with no failed ids shows no dialog.
        if (failedIds == null || failedIds.length == 0) return;

        TaskRunner.executeOnUi(new TaskRunner.TaskCallback() {
            String text;

            // Builds the text from the members the map holds for the failed ids; in this 503 path
            // nothing has been removed from the map.
            @Override public void doInBackground() {
                ArrayList<GroupMember> failedMembers = new ArrayList<>();
                for (int i = 0; i < failedIds.length; i++) {
                    GroupMember member = memberHashMap.get(failedIds[i]);
                    if (member != null) {
                        failedMembers.add(member);
                    }
                }
                String names = joinMemberNames(failedMembers);
                text = getResources().getString(R.string.group_create_failed_desc, names);
            }

            @Override public void onFinished(Exception e) {
                // With empty text no dialog is shown and no failure event is reported.
                if (TextUtils.isEmpty(text)) return;

                Bundle args = new Bundle();
                args.putString("title",
                        getResources().getString(R.string.group_create_failed_title));
                args.putString("content", text);
                args.putString("ok_text",
                        getContext().getResources().getString(R.string.common_operate_ok_caps));

                // One-button dialog: confirming only dismisses it, and the second-button callback
                // does nothing.
                final CommonDialogFragment fragment = new CommonDialogFragment();
                fragment.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
                    @Override public void onConfirm() {
                        fragment.dismiss();
                    }

                    @Override public void onCancel2() {
                    }
                });
                fragment.setArguments(args);
                fragment.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
                fragment.show(getChildFragmentManager(), "confirm_dialog");

                // The failure event is reported only when the dialog is actually shown.
                reportCreateFail();
            }
        });
    }

    private void setLoading(final boolean shouldShow) {
        // The dialog change is made in onFinished, the same step the other UI updates in this
        // class use, and not directly in the network callback.
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override public void onFinished(Exception e) {
                if (shouldShow) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        });
    }

    private void enterGroupAndFinish(final long groupId) {
        TaskRunner.executeOnUi(new TaskRunner.TaskCallback2() {
            @Override public void onFinished(Exception e) {
                // Opens the page for the new group id through the router, then finishes the
                // hosting activity.
                PageRouterHolder.getRouter().openUserPage(getActivity(), groupId);
                // 关闭创建群聊页面
                getActivity().finish();
            }
        });
    }

    private void showLoading() {
        // Each call creates and shows a new dialog and overwrites the field, so hideLoading can no
        // longer reach a dialog from an earlier call.
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        // Does nothing if showLoading never ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reportPageShown() {
        Tracker.showVe(
                PathBuilder.createFrom("/AddGroup").append("/0").append("/0").build());
    }

    private void reportCreateDone() {
        Tracker.clickVe(
                PathBuilder.createFrom("/AddGroup").append("/Done").append("/0").build());
    }

    private void reportCreateFail() {
        Tracker.showPopup(
                PathBuilder.createFrom("/AddGroup").append("/Fail").build());
    }

    /**
     * Left empty; this page does nothing for this hook.
     */
    @Override public void getLegacyColor() {

    }
}
