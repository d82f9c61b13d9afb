/*
 * Shows a two-choice setting for who may invite the user to groups. initViews reads the stored
 * value from AccountManager into currentPrivacy, and popFromStack mirrors it in the two radio
 * rows. A row click calls changePrivacy, which shows a LoadingDialog and sends the value through
 * ApiFacade.loadCategory. On success the callback updates currentPrivacy, the rows and
 * AccountManager; on error it only dismisses the dialog and shows a toast, so the old choice stays
 * selected. Views and clicks are tracked under the "/GroupPrivacy" path.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

public class GroupInvitationFragment extends BaseFragment {

    private int currentPrivacy;

    private RadioButton anyoneCheck;
    private RadioButton followingCheck;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_invitation_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        Tracker.showVe(PathBuilder.createFrom("/GroupPrivacy").append("/0").append("/0").build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initTitleBar(View view) {
        BaseTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.group_invitation))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).build());
    }

    private void initViews(View view) {
        currentPrivacy = AccountManager.getInstance().getGroupPrivacy();
        anyoneCheck = view.findViewById(R.id.anyone_check);
        followingCheck = view.findViewById(R.id.following_check);
        popFromStack();

        view.findViewById(R.id.anyone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackStatus runs even when changePrivacy returns early because the tapped row is
                // already selected.
                changePrivacy(2);
                trackStatus("anyone");
            }
        });
        view.findViewById(R.id.following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePrivacy(1);
                trackStatus("following");
            }
        });
    }

    private void changePrivacy(int privacy) {
        // Tapping the row that is already selected sends no request and shows no loading dialog.
        if (privacy == currentPrivacy) {
            return;
        }

        getPreviousFragment();
        // Both callbacks post their work as a TaskRunner.UiTask before touching views or showing a
        // toast; the applied value is the captured privacy parameter, so success stores exactly
        // what was sent.
        ApiFacade.loadCategory(privacy, new Callback<HttpResponse>() {
            @Override
            public void onError(int i, int i1) {
                TaskRunner.post(new TaskRunner.UiTask() {
                    @Override
                    public void execute(Exception e) {
                        getLegacyColor();
                        Toast.makeText(getContext(), R.string.common_content_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResult(HttpResponse response) {
                TaskRunner.post(new TaskRunner.UiTask() {
                    @Override
                    public void execute(Exception e) {
                        // currentPrivacy changes only here, after the request succeeded, so
                        // popFromStack redraws the rows from the accepted setting.
                        currentPrivacy = privacy;
                        getLegacyColor();
                        popFromStack();
                        AccountManager.getInstance().setGroupPrivacy(privacy);
                    }
                });
            }
        });
    }

    private void popFromStack() {
        // Value 2 selects the anyone row; any other value, for example 1 or 0, falls to the else
        // branch and marks the following row.
        if (currentPrivacy == 2) {
            anyoneCheck.setSelected(true);
            followingCheck.setSelected(false);
        } else {
            anyoneCheck.setSelected(false);
            followingCheck.setSelected(true);
        }
    }

    private void getPreviousFragment() {
        // A new LoadingDialog replaces the field on each call, and getLegacyColor dismisses
        // whichever one the field holds at that moment.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void getLegacyColor() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void trackStatus(String state) {
        LinkedHashMap<String, String> packet = new LinkedHashMap<>();
        packet.put("status", state);
        Tracker.clickVe(PathBuilder.createFrom("/GroupPrivacy").append("/GroupPrivacy").append("/0").build(), null, packet);
    }
}
