/*
 * Lets the user pick group members and remove them from a group, on top of a shared
 * contact-selection screen. popFromStack reads the group from AppContext through the "group_info"
 * argument and returns false when it can't be found. getPreviousFragment then loads the sorted
 * members without the owner in the background and shows them. Searches filter that same member
 * list by display name, and a generation counter drops results from stale searches. onConfirm
 * sends the selected user ids to ApiFacade.deleteItems behind a loading dialog. It closes the
 * activity only after a successful result.
 */
package app.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDeleteFragment extends BaseContactSelectFragment {
    /**
     * The full candidate list, filled once in getPreviousFragment; both the unfiltered view and
     * every search read from it.
     */
    private List<GroupMember> members = new ArrayList<>();
    private GroupInfo groupInfo;
    private LoadingDialog progressDialog;
    /** Bumped on every search so only the newest search task may update the list. */
    private int searchGeneration;

    @Override
    public boolean popFromStack() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        } else {
            // The argument holds a key into AppContext's object store rather than the group
            // itself; a missing entry makes this return false.
            groupInfo = (GroupInfo) AppContext.getObject(arguments.getString("group_info"));
            if (groupInfo == null) {
                return false;
            }
            Tracker.showVe(EventBuilder.of("/DeleteGroupMember").append("/0").append("/0").build());
            return true;
        }
    }

    @Override
    public void getPreviousFragment() {
        if (doneView != null) {
            doneView.setText(R.string.common_operate_delete_caps);
        }
        // Loads members off the UI flow and fills the list in onPostExecute, so the list is empty
        // until the task completes.
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                members.addAll(groupInfo.getSortedMembers());
                // The owner is removed, so the owner can never be selected for deletion.
                members.remove(groupInfo.getOwnerMember());
                adapter.setData(members);
            }

            @Override
            public void onPostExecute(Exception error) {
                createAdapter();
            }
        });
    }

    /**
     * Both this hook and canSlideBack log the same Back event.
     */
    @Override
    public void getLegacyColor() {
        Tracker.clickVe(EventBuilder.of("/DeleteGroupMember").append("/Back").append("/0").build());
    }

    @Override
    public boolean canSlideBack() {
        Tracker.clickVe(EventBuilder.of("/DeleteGroupMember").append("/Back").append("/0").build());

        return super.canSlideBack();
    }

    @Override
    public void onConfirm() {
        // Both callbacks below hide the dialog. Only onResult logs the Done event and closes the
        // screen; on a failure it stays open with the selection, as the members were not removed.
        showProgress();
        // The ids come from selectedList in selection order, so the request lists members in the
        // order they were ticked.
        ApiFacade.deleteItems(groupInfo.groupId, getSelectedIds(),
                new Callback<HttpResponse>() {
                    @Override
                    public void onResult(HttpResponse result) {
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override
                            public void onPostExecute(Exception error) {
                                hideProgress();
                                Tracker.clickVe(EventBuilder.of("/DeleteGroupMember").append("/Done").append("/0").build());
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int progress, int total) {
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override
                            public void onPostExecute(Exception error) {
                                hideProgress();
                            }
                        });
                    }
                });
    }

    private void createAdapter() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Shows the whole member list again with the current selection kept, which is why an empty
        // query brings back every member.
        adapter.updateSelection(members, allContacts, selectedList);
    }

    @Override
    public void onSearchQuery(final String query) {
        // An empty query also bumps the generation. For example, typing "ab" starts search 1;
        // clearing the box makes it 2 and restores the full list, and search 1 finishing late is
        // then ignored.
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(query)) {
            createAdapter();
        } else {
            TaskRunner.execute(new TaskRunner.BackgroundTask() {
                private List<GroupMember> matches = new ArrayList<>();

                @Override
                public void doInBackground() {
                    // Matching ignores case. A query "AN" is lowered to "an" and matches any
                    // display name that contains it in any case.
                    String lowerQuery = query.toLowerCase();
                    for (GroupMember contact : members) {
                        long userId = contact.getUserId();
                        String name = contact.getDisplayName();
                        // Members with an empty display name or a user id of 0 or less never
                        // appear in search results, though they still appear in the unfiltered
                        // list.
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(lowerQuery)
                                && userId > 0) {
                            matches.add(contact);
                        }
                    }
                }

                @Override
                public void onPostExecute(Exception error) {
                    if (generation != searchGeneration) {
                        return;
                    }
                    // A search with no matches shows the empty view instead of an empty list.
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
    }

    private long[] getSelectedIds() {
        // Each entry of selectedList is cast to GroupMember, so the list must hold only
        // GroupMember objects.
        long ids[] = new long[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            ids[i] = ((GroupMember) selectedList.get(i)).getUserId();
        }
        return ids;
    }

    private void showProgress() {
        // Creates a new dialog on every call and keeps only the latest in progressDialog, so
        // hideProgress dismisses just that one.
        progressDialog = new LoadingDialog();
        Bundle arguments = new Bundle();
        arguments.putString("message", getString(R.string.login_please_wait_tips));
        progressDialog.setArguments(arguments);
        progressDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void hideProgress() {
        // The null check covers a callback arriving before any dialog has been shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
