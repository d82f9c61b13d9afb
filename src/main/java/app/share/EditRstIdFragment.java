/*
 * Lets the signed-in user set their RST id through a single text field, then saves it to the
 * server and the local account. onViewCreated reads the account (and closes the activity if there
 * is none), builds the title bar, then wires the field in initViews. A save click runs
 * popFromStack, which shows a confirm dialog. On confirm it shows the loading dialog with
 * getPreviousFragment and calls saveRstId. saveRstId's callbacks cache the id with cacheRstId,
 * dismiss the dialog with getLegacyColor and either finish or show an error toast. The keyboard is
 * shown 300 ms after each resume and hidden on pause.
 */
package app.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑RST id
 */
public class EditRstIdFragment extends BaseFragment {

    /**
     * Account read once in onViewCreated. onConfirm compares the new id against it, and cacheRstId
     * writes the new id into it.
     */
    private UserProfile userInfo;
    private EditText idInput;
    private View saveButton;
    private TextView titleView;
    /**
     * Null until the first confirmed save. getPreviousFragment creates it and getLegacyColor
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_profile_item_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = AccountManager.getInstance().getAccount();
        // Returning here skips initTitleBar and initViews, so the view fields stay null when there
        // is no account.
        if (userInfo == null) {
            getActivity().finish();
            return;
        }

        initTitleBar(view);
        initViews(view);

        Tracker.clickVe(EventBuilder.of("/EditWeShareid").append("/0").append("/0").build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted through saveButton's message queue, so initViews must have set saveButton before
        // the first resume.
        saveButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(EditRstIdFragment.this.getContext(), idInput);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the keyboard does not stay open while the page is paused.
        KeyboardUtil.hideKeyboard(getContext(), idInput);
    }

    private void initTitleBar(View container) {
        BaseTitleBar titleBar = (BaseTitleBar)container.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(R.string.prof_edit_rst_title))
                .build();
        titleBar.setConfig(titleBarConfig);
    }


    private void initViews(View container) {
        // The clear button is optional in the layout, so its click listener is attached only when
        // it is found.
        final ImageView clearInputButton = (ImageView) container.findViewById(R.id.clear_input_btn);
        if (clearInputButton != null) {
            clearInputButton.setOnClickListener(v -> onClearClick(v));
        }

        saveButton =  container.findViewById(R.id.save);
        titleView = (TextView)container.findViewById(R.id.title);
        titleView.setText(R.string.prof_edit_rst_id);
        idInput = (EditText)container.findViewById(R.id.content);
        // This setText runs before the TextWatcher below is added, so prefilling does not enable
        // the save button.
        idInput.setText(TextUtils.isEmpty(userInfo.rstId) ? "" : userInfo.rstId);
        idInput.setSelection(idInput.getText().length());

        // Filters run in array order: the 16-character cap applies first, then the
        // letters-and-digits check.
        InputFilter maxLenFilter = new InputFilter.LengthFilter(16);
        // Checks the whole inserted chunk. Typing or pasting "ab1" is kept by returning null,
        // while pasting "ab-1" is dropped whole by returning "". For a deletion the source is
        // empty and the regex fails, so "" replaces nothing and the deletion still goes through.
        InputFilter formatFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.find()) {
                    return "";
                }
                return null;
            }
        };
        idInput.setFilters(new InputFilter[]{maxLenFilter, formatFilter});

        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only from 7 characters up to the 16-character cap. For example,
                // 6 characters keep it disabled and 7 enable it.
                saveButton.setEnabled(s.length() < 7 ? false : true);

                clearInputButton.setVisibility(s.length() <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Starts disabled even when prefilled, so an unedited id cannot be submitted.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });
    }


    private void onClearClick(View view) {
        idInput.setText("");
    }

    /**
     * Cancelling the dialog does nothing and leaves the page open.
     */
    private void popFromStack() {
        // reset using we share id
        BaseDialogFragment2.ButtonListener dialogClickListener =new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                final String resetRstId = idInput.getText().toString().trim();
                // An unchanged id closes the page without any request or loading dialog.
                if (TextUtils.equals(resetRstId, userInfo.rstId)) {
                    getActivity().finish();
                    return;
                }
                // Disabled while the request runs so the same id is not submitted twice.
                saveButton.setEnabled(false);
                // 加载dialog
                getPreviousFragment();
                // 保存RST信息
                saveRstId(resetRstId);
                Tracker.clickVe(EventBuilder.of("/EditWeShareid").append("/Save").append("/0").build());
            }

            @Override
            public void onCancelled() {

            }
        };
        // The dialog reads its text from the "msg", "ok_button" and "cancel_button" argument keys.
        ConfirmDialogFragment2 confirmDialog = new ConfirmDialogFragment2();
        confirmDialog.setButtonListener(dialogClickListener);
        Bundle args = new Bundle();
        args.putString("msg", getString(R.string.prof_edit_rst_id_confirm));
        args.putString("ok_button", getString(R.string.common_operate_ok_caps));
        args.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        confirmDialog.setArguments(args);
        confirmDialog.show(getChildFragmentManager(), "");
    }



    /**
     * 保存rstId信息, 包括本地和远端
     */
    protected void saveRstId(final String rstId) {
        // Success caches the id locally first, then on the UI thread dismisses the loading dialog
        // and finishes. Errors stay on the page, dismiss the dialog and show a toast chosen by
        // code.
        ApiFacade.loadContent(rstId, new Callback<HttpResponse>() {
            @Override
            public void onResult(HttpResponse result) {
                // 保存本地库/缓存
                cacheRstId(rstId);
                // 刷新UI
                TaskRunner.postToUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        getLegacyColor();
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(int status, int code) {
                TaskRunner.postToUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        getLegacyColor();
                        // Code 502 shows the invalid-id text, 501 the repeat text, and 500 or 400
                        // a generic save failure. Any other code only dismisses the dialog.
                        if (code == 502) {
                            ToastUtils.showForDuration(R.string.prof_edit_rst_id_invalid, 3000);
                        } else if (code == 501) {
                            ToastUtils.showForDuration(R.string.prof_edit_rst_id_repeat, 3000);
                        } else if (code == 500 || code == 400) {
                            ToastUtils.showForDuration(R.string.prof_save_failed, 3000);
                        }
                    }
                });
            }
        });
    }




    /**
     * Sets rstIdChanged and stores the account through AccountManager. ProfileFragment checks
     * isRstIdChanged to decide whether the RST row is still editable.
     */
    private void cacheRstId(String rstId) {
        userInfo.rstId = rstId;
        userInfo.rstIdChanged = true;
        AccountManager.getInstance().setAccount(userInfo);
    }


    /**
     * Shows a please-wait dialog under the tag "sendCode" and keeps it in loadingDialog for later
     * dismissal.
     */
    private void getPreviousFragment(){
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }
    /**
     * Does nothing if no save has shown a loading dialog yet.
     */
    private void getLegacyColor(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

}
