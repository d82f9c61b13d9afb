/*
 * Shows one phone contact, looked up from AppContext under the key in the "user" argument, and
 * lets the user open that contact's page. onViewCreated reads the arguments and closes the
 * activity when they or the contact are missing. Otherwise it sets up the title bar, binds the
 * views, fills in the name and mobile text, and reports a page view tagged with the portal.
 * Tapping the operator view shows a wait dialog, disables the view and calls
 * ApiFacade.updateAddress. Both result and error callbacks re-enable the view and close the
 * dialog, but only the result path makes sure a local session exists and opens the user page.
 */
package app.share;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

public class ContactDetailFragment extends BaseFragment {
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView mobileView;
    private TextView operatorView;
    private UserWithStatus contact;
    /**
     * Falls back to "unknown" when the argument is missing or empty, and is sent as the "portal"
     * value in the page-view report.
     */
    private String portal = "unknown";
    private LoadingDialog waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_contact_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is no contact to show, so the host activity is closed and setup
        // stops before any view is touched.
        if (bundle == null) {
            getActivity().finish();
            return;
        }
        String partal = bundle.getString("portal");
        portal = TextUtils.isEmpty(partal) ? "unknown" : partal;
        String name = bundle.getString("user");
        // The "user" argument is a key into AppContext, not the contact itself, and the stored
        // object is cast to UserWithStatus.
        contact = (UserWithStatus) AppContext.get(name);
        // A missing entry also ends the activity, so every later step can rely on contact being
        // non-null.
        if (contact == null) {
            getActivity().finish();
            return;
        }
        // Order matters: bindViews must run before popFromStack, which writes into nickNameView
        // and mobileView.
        setupTitleBar(rootView);
        bindViews(rootView);
        popFromStack();
        reportPageView();
    }

    private void setupTitleBar(View rootView) {
        // Looks up the host activity's content container, not a view inside this fragment, and
        // sets fitsSystemWindows on it.
        View view = getActivity().findViewById(R.id.content_fragment);
        view.setFitsSystemWindows(true);
        BaseTitleBar titleBar = (BaseTitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.common_content_detail))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes through the activity's own back handling instead of finishing
                        // the activity outright.
                        getActivity().onBackPressed();
                    }
                })
                .build());
    }

    private void bindViews(View rootView) {
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nickNameView = (TextView) rootView.findViewById(R.id.nick_name);
        mobileView = (TextView) rootView.findViewById(R.id.mobile_phone);
        operatorView = (TextView) rootView.findViewById(R.id.operator_view);
        // The operator view is the one control with a click action here, and it starts the request
        // in getPreviousFragment.
        operatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreviousFragment();
            }
        });
    }

    private void popFromStack() {
        nickNameView.setText(DisplayNameHelper.getDisplayName(contact));
        // The mobile number is wrapped by ColorTextUtil with a colour value, inserted into the
        // prof_mobile_phone string and parsed by Html.fromHtml, so the markup is rendered as
        // styled text.
        String mobileText = getString(R.string.prof_mobile_phone,
                ColorTextUtil.colorText("#4a90e2", contact.getMobile()));
        mobileView.setText(Html.fromHtml(mobileText));
    }

    private void getPreviousFragment() {
        // The wait dialog is shown and the view disabled before the request, so a second tap
        // cannot start another request while this one runs.
        getLegacyColor();
        operatorView.setEnabled(false);
        ApiFacade.updateAddress(contact, new Callback<UserWithStatus>() {
            @Override
            public void onResult(final UserWithStatus user) {
                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        operatorView.setEnabled(true);
                        dismissWaitDialog();
                        // A local session is created only when none exists for this uuid, and the
                        // friend flag comes from the returned user.
                        if (!SessionManager.getInstance().hasSession(user.uuid)) {
                            SessionManager.getInstance().addLocalSession(user.uuid, 0, user.isMyFriend());
                        }
                        // Opens the page for the user returned by updateAddress, using its uuid
                        // instead of the original contact's.
                        PageRouterHolder.getRouter().openUserPage(getActivity(), user.uuid);
                    }
                });
            }

            @Override
            public void onError(int doneLength, int totalLength) {
                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        operatorView.setEnabled(true);
                        dismissWaitDialog();
                    }
                });
            }
        });
    }

    private void getLegacyColor() {
        // Each call replaces the stored reference, so dismissWaitDialog closes only the most
        // recently shown dialog.
        waitDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        waitDialog.setArguments(bundle);
        waitDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissWaitDialog() {
        // Guards the case where no request has been started yet, so no dialog was ever created.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void reportPageView() {
        // Identity is fixed to mobile_contact, and LinkedHashMap keeps portal before identity in
        // the reported parameters.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("portal", portal);
        map.put("identity", "mobile_contact");
        Tracker.showVe(PathBuilder.createFrom("/Detail")
                .append("/0")
                .append("/0")
                .build(), null, map);
    }
}
