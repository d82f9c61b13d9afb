/*
 * Lets the user pick contacts and create a group chat from them, using the adapter, emptyView,
 * recyclerView, allContacts and selectedList of the base selection fragment. loadContacts fills
 * the shared contacts list from the contact cache. When the "load_contacts_success" flag is not
 * set, createAdapter asks the server for the contact list and loads again once it returns.
 * Searches filter that same list, and searchGeneration decides which search may redraw it.
 * Confirming runs createGroup, which shows a loading dialog and sends the selected ids; on success
 * it saves the group, posts a notice about refused members, opens the group and finishes the
 * activity.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.blizchat.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateGroupFragment extends BaseContactSelectFragment {
    /**
     * Set by loadContacts and read by search and showEmptyState. It is null until the first load
     * finishes, and a search made before then finds nothing and shows the empty view.
     */
    private List<UserProfile> contacts;
    /**
     * Holds the dialog from the latest showCreatingLoading call. Each call replaces it, so
     * hideCreatingLoading dismisses only the newest one.
     */
    private LoadingDialog loadingDialog;
    /** Bumped on every search so only the newest search task may update the list. */
    private int searchGeneration;

    @Override
    public boolean popFromStack() {
        // Only sends the tracking event for this page and returns true.
        reportCreateStart();
        return true;
    }

    @Override
    public void getPreviousFragment() {
        // Starts from the cached contacts; loadContacts may then trigger a server refresh through
        // createAdapter.
        loadContacts();
    }

    /**
     * Does nothing once the "load_contacts_success" flag is set. Otherwise it fetches the contact
     * list from the server and runs loadContacts again on a result; errors are ignored, so the
     * list stays at the cached records. Because loadContacts calls back here after every load,
     * this cycle repeats for as long as the flag stays unset.
     */
    private void createAdapter(){
        if (Preferences.getInstance().getFlag("load_contacts_success")){
            return;
        }
        ApiFacade.loadContactList(new Callback<List<UserProfile>>() {
            @Override
            public void onResult(List<UserProfile> result) {
                loadContacts();
            }

            @Override
            public void onError(int current, int length) {
            }
        });
    }

    private void loadContacts() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void run() {
                // Replaces the shared list with the cache's visible records before anything
                // filters it.
                contacts = ChatContactCache.getInstance().getVisibleRecords();

                // Drops the current account's own profile, matched through the profile's equals.
                contacts.remove(AccountManager.getInstance().getAccount());

                // Removes the first contact whose uuid passes MessageTypeUtils.isSupportedType and
                // then leaves run, so any later matching contacts stay in the list. Returning
                // right after the removal also means the loop never continues with shifted
                // indices.
                for(int i=0; i<contacts.size(); i++){
                    if(MessageTypeUtils.isSupportedType(contacts.get(i).uuid)){
                        contacts.remove(contacts.get(i));
                        return;
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                // Shows the full contacts list first, then lets createAdapter decide whether to
                // refresh from the server.
                showEmptyState();
                createAdapter();
            }
        });
    }

    @Override
    public void onConfirm() {
        createGroup();
    }

    @Override
    public void onSearchQuery(String query) {
        // The counter is bumped before the empty check, so an empty query also invalidates any
        // search still running. Its results then cannot overwrite the full list restored here.
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(query)) {
            showEmptyState();
            return;
        }

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // Filled in run and read in onComplete; each search task has its own list.
            List<UserProfile> results = new ArrayList<>();

            @Override
            public void run() {
                // Matching is a case-insensitive substring test on the display name: the query
                // "An" becomes "an" and matches "Dana". A profile with an empty display name, or
                // with a uuid of zero or below, is never matched.
                String lowerQuery = query.toLowerCase();
                if (contacts == null) {
                    return;
                }
                for (UserProfile profile : contacts) {
                    long id = profile.uuid;
                    String displayName = profile.getDisplayName();
                    if (!TextUtils.isEmpty(displayName)) {

                        displayName = displayName.toLowerCase();
                        if (displayName.contains(lowerQuery) && id > 0) {
                            results.add(profile);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                // A newer search or an empty query has bumped the counter since this task started,
                // so these results are stale and are dropped.
                if (generation != searchGeneration) {
                    return;
                }
                if (results.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Shows only the matches; allContacts and selectedList are passed along with
                    // them.
                    adapter.updateSelection(results, allContacts, selectedList);
                }
            }
        });
    }

    /**
     * Hides emptyView, shows the list and hands the whole contacts list to the adapter. It is used
     * to restore the unfiltered view.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.updateSelection(contacts, allContacts, selectedList);
    }

    private void createGroup() {
        // Exactly one selected contact is refused with a toast shown for 3000 ms; any other count
        // goes on to the request.
        if(selectedList.size() == 1){
            ToastUtils.show(getString(R.string.group_create_few_contact), 3000);
            return;
        }
        showCreatingLoading();
        // members maps each uuid to its GroupMember and later also gets the owner. memberIds keeps
        // only the selected users, in selection order, for the request.
        final HashMap<Long, GroupMember> members = new HashMap<>();
        final ArrayList<Long> memberIds = new ArrayList<>();
        // The current time in milliseconds is the base for the second GroupMember argument. With a
        // base of 1000 and three selected contacts, they get 1001, 1002 and 1003 from their list
        // index plus one, and the owner gets 1000.
        final long groupId = System.currentTimeMillis();
        for(BaseModel baseModel : selectedList){
            UserProfile profile = (UserProfile) baseModel;
            memberIds.add(profile.uuid);
            GroupMember member = new GroupMember(profile.getNickname(),groupId+selectedList.indexOf(profile)+1,profile);
            members.put(profile.uuid, member);
        }
        UserProfile account = AccountManager.getInstance().getAccount();
        GroupMember owner = new GroupMember(account.getNickname(),groupId,account);
        // The owner goes into members but not into memberIds, so the request carries only the
        // selected ids.
        members.put(owner.getUserId(),owner);
        // Copies the ids into a primitive array for the request.
        long[] ids = new long[memberIds.size()];
        for(int i = 0; i < memberIds.size(); i ++){
            ids[i] = memberIds.get(i);
        }

        ApiFacade.cancelTasks(ids, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int id, int status) {
                // The loading dialog is hidden before the response is read, on success and on
                // failure alike.
                setLoading(false);
                CreateGroupResponse createGroupResponse = new CreateGroupResponse();
                // The body is parsed before the status is checked, so failedIds is available to
                // both the success path and the 503 path.
                createGroupResponse = ProtoParser.parseInto(createGroupResponse, response.body);
                boolean isSuccess = response.statusCode == HttpURLConnection.HTTP_OK;
                if (isSuccess) {
                    GroupInfo info = new GroupInfo();
                    info.groupId = createGroupResponse.groupId;
                    info.updateTime = response.serverTime;
                    info.ownerId = AccountManager.getInstance().getUid();
                    info.setOwnerId(AccountManager.getInstance().getUid());
                    // This must run before addMembers. It removes every failed id from members, so
                    // the saved group holds only the accepted users plus the owner, and it posts
                    // one local notice naming the removed users.
                    sendRefusedMessage(info.groupId,response.serverTime,members,createGroupResponse.failedIds);
                    info.addMembers(members);
                    // The name is formatted after addMembers, so the formatter sees the final
                    // member set.
                    info.groupName = GroupNameFormatter.getGroupName(info);
                    ContactManager2.getInstance().save(info);

                    SessionManager.getInstance().onSessionUpdate(info);

                    // Opens the page for the new group id and finishes this activity; the creation
                    // event is tracked afterwards.
                    leaveAfterNotice(info.groupId);

                    reportCreateDone();
                } else {
                    // A 503 lists the refused members in a dialog, provided failedIds is
                    // non-empty; every other failure shows a long toast.
                    if(response.statusCode == 503){
                        showFailedDialog(members,createGroupResponse.failedIds);
                    }else{
                        TaskRunner.executeTask(new TaskRunner.TaskCallback2(){
                            @Override
                            public void onComplete(Exception e) {
                                ToastUtils.show(R.string.group_create_failed_title, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Moves each failed member out of members and into failedList; ids not found in the map are
     * skipped. Returns without posting anything when failedIds is null or empty.
     */
    private void sendRefusedMessage(final long groupId, final long timestamp, final HashMap<Long, GroupMember> members, final long [] failedIds){
        if(failedIds == null || failedIds.length == 0){
           return;
        }
        final ArrayList<GroupMember> failedList = new ArrayList<>();
        for(int i=0; i<failedIds.length; i++){
            GroupMember member = members.get(failedIds[i]);
            if(member != null){
                failedList.add(member);
                members.remove(failedIds[i]);
            }
        }
        postRefuseMessage(groupId,timestamp,failedList);
    }

    /**
     * Unlike sendRefusedMessage, this only reads names and leaves members unchanged. Shows nothing
     * when failedIds is null or empty.
     */
    private void showFailedDialog(final HashMap<Long, GroupMember> members, final long [] failedIds) {
        if(failedIds == null || failedIds.length == 0){
            return;
        }
        TaskRunner.executeTask(new TaskRunner.TaskCallback(){

            String message;

            @Override
            public void run() {
                ArrayList<GroupMember> refuseMembers = new ArrayList<>();
                for(int i=0; i<failedIds.length; i++){
                    GroupMember member = members.get(failedIds[i]);
                    if(member != null){
                        refuseMembers.add(member);
                    }
                }
                // The failure text, with the joined and colored names, is built in run. onComplete
                // returns without showing anything if the text is empty.
                message = getResources().getString(R.string.group_create_failed_desc, joinNames(refuseMembers));
            }

            @Override
            public void onComplete(Exception e) {
                if(TextUtils.isEmpty(message)){
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title",getResources().getString(R.string.group_create_failed_title));
                bundle.putString("content", message);
                bundle.putString("ok_text",getContext().getResources().getString(R.string.common_operate_ok_caps));
                CommonDialogFragment dialog = new CommonDialogFragment();
                dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                dialog.setArguments(bundle);
                dialog.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
                dialog.show(getChildFragmentManager(),"confirm_dialog");

                // The failure event is tracked only when the dialog is actually shown.
                reportCreateFail();
            }
        });

    }

    /**
     * Posts a chat message into the new group through receiveMessage. It uses the account uid as
     * sender, the group id for two arguments, type 1, typed-text code 10 and the server timestamp.
     * Nothing is posted when the list is null or empty.
     */
    private void postRefuseMessage(long groupId, long timestamp, ArrayList<GroupMember> failedList){
        if(failedList == null || failedList.isEmpty()){
            return;
        }
        String content = getResources().getString(R.string.group_refuse,joinNames(failedList));
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.initBasicWithType(AccountManager.getInstance().getUid(), groupId, groupId, 1, timestamp)
                .setTypedText(10,content);
        MessageManager.getInstance().receiveMessage(chatMessage);
    }

    /**
     * Skips empty names and puts a separator only between non-empty names. For example, "A", "B"
     * and an empty name give "A, B". The whole string is then colored.
     */
    private String joinNames(ArrayList<GroupMember> members){
        if(members == null || members.isEmpty()){
            return "";
        }
        String content = "";
        for(int i=0; i<members.size(); i++){
            GroupMember member = members.get(i);
            String name = member.getDisplayName();
            if(TextUtils.isEmpty(member.getDisplayName())){
                continue;
            }
            if(!content.isEmpty()){
                name = ", " + name;
            }
            content += name;
        }

        content = ColorTextUtil.colorText("#47abff", content);

        return content;
    }

    /**
     * Called from the request callback; the dialog is shown or hidden in the task's onComplete.
     */
    private void setLoading(final boolean isLoading){
        TaskRunner.execute(new TaskRunner.TaskCallback2(){
            @Override
            public void onComplete(Exception e) {
                if(isLoading){
                    showCreatingLoading();
                }else{
                    hideCreatingLoading();
                }
            }
        });
    }

    /**
     * Opens the group page and notifies the badge manager, then finishes the activity 300 ms
     * later. The finish is posted on recyclerView, so it runs on the UI thread.
     */
    private void leaveAfterNotice(final long groupId){
        TaskRunner.executeTask(new TaskRunner.TaskCallback2(){

            @Override
            public void onComplete(Exception e) {
                PageRouterHolder.getRouter().openUserPage(CreateGroupFragment.this.getActivity(),groupId);
                BadgeManager.getInstance().notifyDone();
                CreateGroupFragment.this.recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CreateGroupFragment.this.getActivity().finish();
                    }
                }, 300);
            }
        });
    }

    /**
     * Each call builds and shows a new dialog tagged "sendCode" and replaces the field.
     */
    private void showCreatingLoading(){
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(),"sendCode");
    }

    private void hideCreatingLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The three tracking paths are built from "/AddGroup": with "/0" and "/0" as a view, with
     * "/Done" and "/0" as a click, and with "/Fail" as a popup.
     */
    private void reportCreateStart() {
        Tracker.showVe(PathBuilder.createFrom("/AddGroup").append("/0").append("/0").build());
    }
    private void reportCreateDone() {
        Tracker.clickVe(PathBuilder.createFrom("/AddGroup").append("/Done").append("/0").build());
    }
    private void reportCreateFail() {
        Tracker.showPopup(PathBuilder.createFrom("/AddGroup").append("/Fail").build());
    }

    /**
     * Empty override; this screen adds nothing here.
     */
    @Override
    public void getLegacyColor() {}

}
