/*
 * Non-cancelable dialog shown after a send. Each of its two buttons logs a tracking event,
 * dismisses the dialog and finishes the activity. The stay button first opens a page: for a single
 * selected target it opens that session's or contact's user page by id, and for several it starts
 * the main activity in a new task with the activities above it cleared.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blizchat.R;
import com.meldalia.imt.main.MainActivity;

import java.util.List;

public class ShareConfirmDialog extends BaseDialog {

    private Activity activity;
    private List<? extends BaseModel> selectedList;

    /**
     * Keeps the same list object the caller passes in, so later changes to that list show here.
     */
    public ShareConfirmDialog(Activity activity, List selectedList) {
        super(activity, R.style.Base_DialogTheme);

        // The dialog can only be left through its two buttons, since back and outside taps do not
        // cancel it.
        setCancelable(false);

        this.activity = activity;
        this.selectedList = selectedList;

        getWindow().setWindowAnimations(R.style.Base_DialogTheme);
    }

    @Override
    protected void initLayout() {
        contentView = View.inflate(getContext(), R.layout.share_confirm_layout, null);

        final View backButton = contentView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.clickPopup(EventBuilder.of("/Forward")
                                .append("/Sendsucc")
                                .build(),
                        null, "/Back", null);
                dismiss();
                activity.finish();
            }
        });

        final View messageButton = contentView.findViewById(R.id.stay);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.clickPopup(EventBuilder.of("/Forward")
                                .append("/Sendsucc")
                                .build(),
                        null, "/Stay", null);
                // Opens the target page before finishing the activity, so the stay choice leads to
                // the shared destination.
                openSharedTarget();
                dismiss();
                activity.finish();
            }
        });
    }

    private void openSharedTarget() {
        // A single target that is neither a Session nor a UserProfile opens nothing. Zero targets
        // takes the else branch and opens the main activity.
        if (selectedList.size() == 1) {
            if (selectedList.get(0) instanceof Session) {
                Session session = (Session) selectedList.get(0);
                Logger.debug("UI.ShareConfirmDialog", "mid: " + session.sessionId);
                PageRouterHolder.getRouter().openUserPage(activity, session.sessionId);
            } else if (selectedList.get(0) instanceof UserProfile) {
                UserProfile contact = (UserProfile) selectedList.get(0);
                PageRouterHolder.getRouter().openUserPage(activity, contact.uuid);
            }
        } else {
            Intent intent = new Intent();
            // Starts the activity from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set.
            intent.setClass(AppContext.getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        }
    }
}
