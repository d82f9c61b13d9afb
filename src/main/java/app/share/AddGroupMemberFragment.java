/*
 * Lets the user pick contacts to add to an existing group and sends the new ones to the server.
 * popFromStack reads the group from the "group_info" JSON argument and preloads the current
 * members that the cache marks as friends into selectedList and allContacts. getPreviousFragment
 * then loads the visible contacts in the background and shows them, and onSearchQuery filters that
 * same contacts list, so it relies on that load having finished. onConfirm strips the preloaded
 * members from the selection and posts the rest; on HTTP 200 it either closes the activity or
 * names the users the server reports as failed.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blizchat.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AddGroupMemberFragment extends BaseContactSelectFragment {
    /**
     * Parsed from the arguments in popFromStack and null until then; onConfirm and
     * getExistingMembers dereference it, so popFromStack must run first.
     */
    private GroupInfo group;

    /**
     * Candidate list, assigned on the background side of getPreviousFragment and read by
     * showEmptyState and by every search; it stays null until that load runs.
     */
    private List<UserProfile> contacts;

    /**
     * Set by showProgress and read by hideProgress, which does nothing while it is still null;
     * each showProgress call replaces it, so only the latest dialog is tracked.
     */
    private LoadingDialog progressDialog;
    /** Bumped on every search so only the newest search task may update the list. */
    private int searchGeneration;

    /**
     * Returns false when the arguments or the group_info JSON are missing, leaving both lists
     * untouched; otherwise it preselects the existing members and logs a view event.
     */
    @Override
    public boolean popFromStack() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return false;
        }

        group = (GroupInfo) AppContext.fromJson(bundle.getString("group_info"));
        if (group == null) {
            return false;
        }

        List<UserProfile> exists = getExistingMembers();

        // The same members go into both lists, and collectSelectedIds later takes them out of
        // selectedList with removeAll, so they are shown as chosen but never sent as new ids.
        selectedList.addAll(exists);
        allContacts.addAll(exists);

        Tracker.showVe(EventBuilder.of("/AddGroupMember")
                .append("/0")
                .append("/0")
                .build());

        return true;
    }

    /**
     * Loads the cache's visible records off the list-drawing path, drops the first record whose
     * uuid isSupportedType accepts, and draws the list from onComplete.
     */
    @Override
    public void getPreviousFragment() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                contacts = ChatContactCache.getInstance().getVisibleRecords();
                for (int i = 0; i < contacts.size(); i++) {
                    if (MessageTypeUtils.isSupportedType(contacts.get(i).uuid)) {
                        // The break ends the loop right after the removal, so the index shift
                        // caused by remove is never reached; if several records match, only the
                        // first one is removed.
                        contacts.remove(contacts.get(i));
                        break;
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                showEmptyState();
            }
        });
    }

    /**
     * Only logs a Back click; nothing is closed here.
     */
    @Override
    public void getLegacyColor() {
        Tracker.clickVe(EventBuilder.of("/AddGroupMember")
                        .append("/Back")
                        .append("/0")
                        .build()
        );
    }

    /**
     * Logs the same Back click as getLegacyColor, then leaves the actual answer to the base class.
     */
    @Override
    public boolean canSlideBack() {
        Tracker.clickVe(EventBuilder.of("/AddGroupMember")
                .append("/Back")
                .append("/0")
                .build());
        return super.canSlideBack();
    }

    /**
     * The progress dialog is shown first so that every response path has a dialog for hideProgress
     * to dismiss. The id-to-profile map is filled from the cache before the request so the failure
     * dialog can later turn failed ids back into names; ids the cache does not know are left out
     * and never appear in that dialog.
     */
    @Override
    public void onConfirm() {
        showProgress();

        // collectSelectedIds also removes the preloaded members from selectedList as a side
        // effect.
        long[] ids = collectSelectedIds();

        final HashMap<Long, UserProfile> users = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            UserProfile cu = ChatContactCache.getInstance().getRecord(ids[i]);
            if (cu != null) {
                users.put(ids[i], cu);
            }
        }

        ApiFacade.fetchWithListener(group.groupId, ids, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int progress, int total) {
                // Hides the dialog whatever the status code; both branches below call hideProgress
                // on the same dialog as well.
                TaskRunner.executeAndNotify(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        hideProgress();
                    }
                });

                // The body is parsed before the status is checked, but failedIds is read only when
                // the status is 200.
                AddGroupMemberResponse result = ProtoParser.parseInto(new AddGroupMemberResponse(), response.body);
                final boolean success = response.statusCode == HttpURLConnection.HTTP_OK;

                // On 200 the ids the server could not add come back in failedIds; any other status
                // goes to createAdapter, which leaves the activity open.
                if (success) {
                    onMembersAdded(users, result.failedIds);
                } else {
                    createAdapter();
                }
            }
        });
    }

    /**
     * Hides progress and logs Done; a null or empty failed-id array closes the activity, otherwise
     * the failure dialog is built. Example: sending [12, 40] with failedIds [40] shows a dialog
     * naming user 40 if the map holds that user.
     */
    private void onMembersAdded(final HashMap<Long, UserProfile> users, final long[] ids) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                hideProgress();

                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("status", "success");

                Tracker.clickVe(EventBuilder.of("/AddGroupMember")
                        .append("/Done")
                        .append("/0")
                        .build()
                );

                if (ids == null || ids.length == 0){
                    getActivity().finish();
                } else {
                    showFailureDialog(users, ids);
                }
            }
        });
    }

    /**
     * Builds the message in the background from those failed ids the users map resolves, then
     * shows a one-button dialog whose confirm dismisses it and closes the activity. The empty
     * check in onComplete also covers a message that was never assigned.
     */
    private void showFailureDialog(final HashMap<Long, UserProfile> users, final long[] ids) {
        TaskRunner.executeAndNotify(new TaskRunner.BackgroundTask() {
            String message;

            @Override
            public void doInBackground() {
                ArrayList<UserProfile> failed = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    UserProfile user = users.get(ids[i]);
                    if (user != null) {
                        failed.add(user);
                    }
                }

                // The joined, colored name list fills the format argument of the failure
                // description string.
                message = getResources().getString(R.string.group_create_failed_desc, buildNameList(failed));
            }

            @Override
            public void onComplete(Exception e) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.group_create_failed_title));
                bundle.putString("content", message);
                bundle.putString("ok_text", getContext().getResources().getString(R.string.common_operate_ok_caps));
                final CommonDialogFragment dialog = new CommonDialogFragment();
                dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                dialog.setArguments(bundle);
                dialog.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
                dialog.show(getChildFragmentManager(), "confirm_dialog");
                // The Fail popup event is logged only after the dialog has been shown.
                reportFailure();
            }
        });
    }

    /**
     * Joins non-empty display names with ", ". The separator is placed only between names that
     * were kept: ["Ann", "", "Bo"] gives "Ann, Bo". The result is colored
     * through ColorTextUtil.colorText.
     */
    private String buildNameList(ArrayList<UserProfile> failed) {
        // Null or empty input returns an empty string without calling colorText.
        if (failed == null || failed.isEmpty()) {
            return "";
        }
        String result = "";
        for (int i = 0; i < failed.size(); i++) {
            String name = failed.get(i).getDisplayName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (!result.isEmpty()) {
                name = ", " + name;
            }
            result = result + name;
        }
        return ColorTextUtil.colorText("#47abff", result);
    }

    /**
     * Runs for any non-200 reply: hides the dialog and logs the same Done event as the success
     * path, but does not finish the activity, and selectedList keeps the entries left after
     * collectSelectedIds.
     */
    private void createAdapter() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                hideProgress();
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("status", "fail");

                Tracker.clickVe(EventBuilder.of("/AddGroupMember")
                        .append("/Done")
                        .append("/0")
                        .build()
                );
            }
        });

    }

    /**
     * Hides the empty view and shows the full contacts list with the current selection; used after
     * the load and whenever the query is cleared.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.updateSelection(contacts, allContacts, selectedList);
    }

    @Override
    public void onSearchQuery(String query) {
        // The generation is bumped before the empty check, so clearing the query also discards any
        // search task still running.
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(query)) {
            showEmptyState();
            return;
        }

        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            List<UserProfile> searchResult = new ArrayList<>();

            @Override
            public void doInBackground() {
                // Matching is a case-insensitive substring test on the display name; contacts with
                // an empty name or a uuid of 0 or below are never results. Example: "an" matches
                // "Ann" and "Dana".
                String q = query.toLowerCase();
                for (UserProfile contact : contacts) {
                    long id = contact.uuid;
                    String name = contact.getDisplayName();

                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (name.toLowerCase().contains(q) && id > 0) {
                        searchResult.add(contact);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                // Example: typing "a" and then "an" gives generations 1 and 2; when the "a" task
                // finishes, searchGeneration is already 2, so its result is dropped.
                if (generation != searchGeneration) {
                    return;
                }
                // No match shows the empty view instead of an empty list.
                if (searchResult.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.updateSelection(searchResult, allContacts, selectedList);
                }
            }
        });
    }

    /**
     * Removes the existing members from selectedList in place, then copies the remaining uuids in
     * selection order; with nothing new picked, the array has length 0 and onConfirm still sends
     * it.
     */
    private long[] collectSelectedIds() {
        List<UserProfile> exists = getExistingMembers();
        selectedList.removeAll(exists);

        long[] ids = new long[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            ids[i] = ((UserProfile) selectedList.get(i)).uuid;
        }

        return ids;
    }

    /**
     * Looks up each sorted member in the contact cache and keeps only records that are found and
     * flagged isMyFriend, so other members are neither preselected nor removed from the selection.
     */
    private List<UserProfile> getExistingMembers() {
        List<UserProfile> exists = new ArrayList<>();
        for (GroupMember m : group.getSortedMembers()) {
            UserProfile contact = ChatContactCache.getInstance().getRecord(m.getUserId());

            if (contact != null && contact.isMyFriend) {
                exists.add(contact);
            }
        }
        return exists;
    }

    private void showProgress() {
        progressDialog = new LoadingDialog();

        Bundle bundle = new Bundle();
        String content = getString(R.string.login_please_wait_tips);
        bundle.putString("message", content);
        progressDialog.setArguments(bundle);
        progressDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs the Fail popup shown by showFailureDialog.
     */
    private void reportFailure() {
        Tracker.showPopup(EventBuilder.of("/AddGroupMember")
                .append("/Fail")
                .build());
    }
}
