/*
 * Lets the signed-in user edit either their nickname or their bio in one text field, then saves
 * the change through ApiFacade.updateProfile. onViewCreated loads the account, reads the edit type
 * from the arguments, then builds the title bar and the input, so the type decides the titles, the
 * prefilled text and the length cap. A save tap goes through popFromStack, which validates, shows
 * a loading dialog and sends a merged copy of the account. On success the activity finishes. On
 * failure the save button is enabled again and a toast is shown.
 */
package app.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class EditProfileFragment extends BaseFragment{
    /**
     * 1 selects nickname editing; any other value selects bio editing, and the save handler tracks
     * a click only for 2.
     */
    private int editType;

    private UserProfile user;

    private TextView titleText;
    private EditText contentInput;
    private View saveButton;

    /**
     * Created by getLegacyColor when a save starts, and dismissed by hideSavingDialog when the
     * request returns.
     */
    private LoadingDialog loadingDialog;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout
                .edit_profile_item_view, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a signed-in account there is nothing to edit, so the host activity is closed
        // before any view is set up.
        user = AccountManager.getInstance().getAccount();
        if (user == null) {
            getActivity().finish();
            return;
        }
        getPreviousFragment();
        initTitleBar(view);
        initContent(view);
    }

    @Override public void onResume() {
        super.onResume();
        // The keyboard is requested 300 ms after resume by posting on a view, which gives the
        // input time to be laid out and focusable.
        saveButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.show(getContext(), contentInput);
            }
        }, 300L);
    }

    @Override public void onPause() {
        super.onPause();
        KeyboardUtil.hide(getContext(), contentInput);
    }

    private void getPreviousFragment() {
        Bundle bundle = getArguments();
        // A missing "edit_type" key falls back to 1, so the screen defaults to nickname editing.
        editType = bundle.getInt("edit_type", 1);
    }

    private void initTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(editType == 1 ? R.string.prof_edit_name :
                        R.string.prof_profile_info))
                .build());
    }

    private void initContent(View view) {
        ImageView clearButton = (ImageView) view.findViewById(R.id.clear_input_btn);
        if (clearButton != null) {
            clearButton.setOnClickListener(v -> clearInput(v));
        }

        saveButton =
                view.findViewById(R.id.save);
        titleText =
                (TextView) view.findViewById(R.id.title);
        // The heading depends on both the app flavor and the edit type; only the bio heading
        // differs between flavors.
        String text = AppFlavor.isLinkIt() ? getResources().getString(editType == 1 ?
                R.string.prof_edit_name_nickname :
                R.string.link_it_prof_edit_info_title) :
                getResources().getString(editType == 1 ? R.string.prof_edit_name_nickname :
                R.string.prof_edit_info_title);

        titleText.setText(text);

        contentInput = (EditText) view.findViewById(R.id.content);
        String editContent =
                editType == 1 ? DisplayNameHelper.getName(user) :
                        DisplayNameHelper.getBio(user);

        contentInput.setText(editContent);

        // Places the caret after the prefilled text, so typing appends to the current value.
        contentInput.setSelection(contentInput.getText().length());

        // Caps input at 30 characters for a nickname and 120 for a bio; longer pasted text is cut
        // by the filter.
        contentInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(editType == 1 ? 30 : 120)});
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A nickname needs at least one character, but a bio may be empty: with empty text
                // and editType 1 the button is disabled, with editType 2 it stays enabled.
                saveButton.setEnabled(s.length() > 0 || editType != 1);
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The button starts disabled even though text was prefilled, so it only becomes usable
        // after the user changes the text.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
                if(editType == 2){
                    Tracker.clickVe(EventBuilder.of("/About")
                            .append("/Save")
                            .append("/0")
                            .build());
                }
            }
        });
    }

    /**
     * Setting empty text fires the watcher, which hides the clear button and, for a nickname,
     * disables save.
     */
    private void clearInput(View clearButton) {
        contentInput.setText("");
    }

    protected void popFromStack() {
        // Trimmed before checking, so a nickname of only spaces, such as "   ", counts as empty
        // and triggers the toast.
        final String text = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) && editType == 1) {
            ToastUtils.show(getActivity(),
                    R.string.edit_no_nickname_toast,
                    2000);
            return;
        }

        // Disabling the button blocks a second submission while the request is in flight; only the
        // error path enables it again.
        saveButton.setEnabled(false);
        // Shows the "please wait" loading dialog under the tag "sendCode"; hideSavingDialog closes
        // it in both callbacks.
        getLegacyColor();
        // The edit goes into a new UserProfile merged from user, not into user itself.
        final UserProfile account = new UserProfile();
        account.mergeFrom(user);
        if (editType == 1) {
            account.setNickname(text);
        } else {
            account.setBio(text);
        }
        // Both callbacks switch to the main thread through TaskRunner.runOnMain before touching
        // the dialog, the button or the activity.
        ApiFacade.updateProfile(account, new Callback<UserProfile>() {
            @Override
            public void onResult(UserProfile _new) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception pError) {
                        hideSavingDialog();
                        // The activity may already be gone when the response arrives, so it is
                        // only finished if it is still attached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onError(int percent, int current) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception pError) {
                        hideSavingDialog();
                        saveButton.setEnabled(true);
                        ToastUtils.show(getActivity(),
                                R.string.prof_upload_info_failed,
                                2000);
                    }
                });
            }
        });
    }

    private void getLegacyColor() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideSavingDialog() {
        // Guards against a dismiss before getLegacyColor has ever created the dialog.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }


}
