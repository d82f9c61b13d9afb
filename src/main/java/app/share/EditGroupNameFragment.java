/*
 * Edits a group's name. The current name is read from the group_info JSON argument into an input,
 * and the save button sends the trimmed text through ApiFacade.requestWithText behind a progress
 * dialog. On success the new name goes to ContactManager2 and the session is refreshed before the
 * activity closes; on error only the dialog is hidden. The keyboard is opened shortly after each
 * resume and hidden on pause.
 */
package app.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class EditGroupNameFragment extends BaseFragment {
    private View saveButton;
    private EditText contentInput;

    /**
     * Parsed in onViewCreated; the page closes if it cannot be read, so later code sees a non-null
     * group.
     */
    private GroupInfo group;
    private LoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_group_profile_item_view, container, false);
    }

    /**
     * Closes the activity when the arguments or the group JSON are missing, before any view is set
     * up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            getActivity().finish();
            return;
        }

        group = (GroupInfo) AppContext.fromJson(bundle.getString("group_info"));
        if (group == null) {
            getActivity().finish();
            return;
        }

        initTitleBar(view);
        initViews(view);
    }

    /**
     * saveButton stays null when onViewCreated exited early, so such a page skips the keyboard;
     * otherwise the keyboard is opened 300 ms after the resume, posted on the save button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (saveButton == null) {
            return;
        }
        saveButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(EditGroupNameFragment.this.getContext(), contentInput);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(EditGroupNameFragment.this.getContext(), contentInput);
    }

    private void initTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(R.string.chat_prof_group_name))
                .build();

        titleBar.setConfig(titleBarConfig);
    }

    private void initViews(View view) {
        final ImageView clearButton = (ImageView) view.findViewById(R.id.clear_input_btn);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentInput.setText("");
                }
            });
        }

        saveButton = view.findViewById(R.id.save);

        contentInput = view.findViewById(R.id.content);

        // The input is enabled only when the group already has a name; an empty formatted name
        // leaves it disabled.
        String name = GroupNameFormatter.getGroupName(group);
        contentInput.setText(name);
        contentInput.setEnabled(name.length() > 0);
        contentInput.setSelection(contentInput.getText().length());

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save and the clear button follow the text: save is enabled and the clear button
                // shown only while the input is non-empty.
                saveButton.setEnabled(s.length() > 0);
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The text was set before the watcher was added, so the button is disabled here explicitly
        // and needs at least one edit to turn on.
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });
    }

    /**
     * Text that is empty after trimming, such as "   ", shows a toast and sends nothing. Otherwise
     * save is disabled and the progress dialog shown before the request goes out.
     */
    protected void popFromStack() {
        final String text = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(getActivity(), R.string.edit_no_nickname_toast, 2000);
            return;
        }
        saveButton.setEnabled(false);
        getPreviousFragment();

        ApiFacade.requestWithText(group.groupId, text, new Callback() {
            @Override
            public void onResult(Object realResult) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        getLegacyColor();

                        // The local rename and the session refresh run only after the server
                        // accepts; the activity check covers a fragment that has detached by the
                        // time the callback runs.
                        ContactManager2.getInstance().rename(group, text);
                        SessionManager.getInstance().refreshSession(group.groupId);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int total) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        getLegacyColor();
                    }
                });
            }
        });
    }

    /**
     * Shows the progress dialog and keeps it in progressDialog for getLegacyColor.
     */
    private void getPreviousFragment() {
        progressDialog = new LoadingDialog();

        Bundle bundle = new Bundle();
        String content = getString(R.string.login_please_wait_tips);
        bundle.putString("message", content);
        progressDialog.setArguments(bundle);
        progressDialog.show(getFragmentManager(), "sendCode");
    }

    /**
     * Dismisses the dialog from getPreviousFragment; nothing happens if none was shown.
     */
    private void getLegacyColor() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
