/*
 * Screen that collects a country dial code and phone number and asks the server for an SMS
 * verification code. On view creation a TaskRunner task loads the country list and the saved or
 * current country, then shows that country; a country picker activity can replace it through
 * onActivityResult. As the user types, the text watcher enables the continue button, reformats the
 * text and keeps countryItem.phoneNumber as the bare digits. Continue checks the network and the
 * number, requests a code when needed, and passes the result or error to the hosting activity
 * through Callback.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.account.login.phone.CountryCodesActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BindPhoneNumberFragment extends BaseFragment {

    private TextView continueButton;
    private EditText phoneEdit;
    private TextView countryCodeText;
    private Callback callback;
    private LoadingDialog sendCodeDialog;

    /**
     * True when the latest change did not grow the text past lastLength; formatPhoneNumber uses it
     * to choose between removing and inserting a space.
     */
    private boolean deleting;
    /**
     * Length after formatPhoneNumber last ran on an Indian number, compared with the next length
     * to tell typing from deleting.
     */
    private int lastLength;
    /**
     * Starting country set by the background task; onContinueClick compares its dial code with
     * countryItem's to report a change.
     */
    private CountryCode defaultCountry;
    /**
     * The country and number being edited; copyCountry overwrites its fields in place, while a
     * picker result replaces the object.
     */
    private CountryCode countryItem = new CountryCode();
    /**
     * Null until the first successful code request; once it is set, later continues skip the
     * request unless CountDownManager reports a countdown for the country.
     */
    private AuthCodeConfig authConfig;
    private List<CountryCode> countryItems = new ArrayList<>();
    /**
     * Keeps the country-change statistic to one report per fragment instance.
     */
    private boolean hasReportedModify;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host becomes the callback only if it implements Callback; otherwise code-sent and
        // error results go nowhere.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.bind_phone_number_input_frament, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first because the background task's onFinished enables and fills
        // phoneEdit and countryCodeText.
        initViews(view);
        popFromStack();

        new LinkedHashMap<>().put("portal", getPreviousTitle());
        Tracker.showVe(EventBuilder.of("/LinkMobile").append("/Phone").append("/0").build());
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.hide(getActivity(), phoneEdit);
        getPreviousFragment();
    }

    private void initViews(View view) {
        continueButton = (TextView) view.findViewById(R.id.continue_btn);
        phoneEdit = (EditText) view.findViewById(R.id.phone_num_edit);
        countryCodeText = (TextView) view.findViewById(R.id.country_code_input);
        TextView serviceAgreementText = (TextView) view.findViewById(R.id.flash_tos_view);
        LinkTextHelper.setTermsAndPrivacyLinks(getContext(), serviceAgreementText);

        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountryPicker();
            }
        });

        // Stays disabled until the text watcher sees more than six characters.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClick();
            }
        });
    }


    /**
     * Loads the country list, then takes the saved country if it has a dial code, else the current
     * one from LanguageSupport, and names it from the loaded list; onFinished enables the inputs
     * and shows it.
     */
    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                countryItems = LanguageSupport.getCountryList(getContext(), false);
                defaultCountry = CountryStore.getSavedCountry(getContext());
                if (defaultCountry == null
                        || TextUtils.isEmpty(defaultCountry.dialCode)) {
                    defaultCountry = LanguageSupport.getCurrentCountry(getContext());
                }
                // findCountryCode reads countryItems, so the list has to be loaded earlier in the
                // same task.
                defaultCountry.name = findCountryCode(defaultCountry.regionCode);
            }

            @Override
            public void onFinished(Exception e) {
                countryCodeText.setEnabled(true);
                phoneEdit.setEnabled(true);
                showCountry(defaultCountry);
            }
        });
    }

    /**
     * Saves countryItem through CountryStore once it has a dial code, so a later screen can
     * restore it as the saved country; runs on resume and before each code request.
     */
    private void getPreviousFragment() {
        if (TextUtils.isEmpty(countryItem.dialCode)) {
            return;
        }
        CountryStore.saveCountry(getContext(), countryItem);
    }

    /**
     * Re-shows countryItem after the 500 delay given to executeDelayed, doing nothing if
     * countryItem or countryItems is null.
     */
    public void refreshCountry() {
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinished(Exception e) {
                if (countryItem == null || countryItems == null) {
                    return;
                }
                showCountry(countryItem);
            }
        }, 500);
    }

    /**
     * For regions other than "IN", separators are stripped and the text is replaced only if
     * something was removed, e.g. "555-1234" becomes "5551234". For "IN", text of at most 10
     * characters gets spaces at positions 2 and 7: typing "12" gives "12 ", and deleting "12 3"
     * back to "12 " removes that space too. Each setPhoneText call re-enters this method through
     * the text watcher with the new text.
     */
    private void formatPhoneNumber(String text) {
        if (!TextUtils.equals(countryItem.regionCode, "IN")) {
            String pruned = PhoneNumberUtils.stripSeparators(text.trim());
            if (text.length() == pruned.length()) {
                return;
            }
            setPhoneText(new StringBuilder(pruned));
            return;
        }

        int length = text.length();
        if (length > 10) {
            return;
        }
        // A length no greater than the last formatted length counts as deleting, so a same-length
        // replacement is treated as a deletion.
        deleting = (length <= lastLength);
        StringBuilder tmp = new StringBuilder(text);
        // Nine or ten characters, as from a paste, get any missing space at index 2 and then at
        // index 7 inserted.
        if (length > 8) {
            if (!text.startsWith(" ", 2)) {
                tmp.insert(2, " ");
                setPhoneText(tmp);
            }
            if (!text.startsWith(" ", 7)) {
                tmp.insert(7, " ");
                setPhoneText(tmp);
            }
        } else if (deleting && (length == 3 || length == 8) && text.endsWith(" ")) {
            tmp.deleteCharAt(length - 1);
            setPhoneText(tmp);
        } else if (!deleting && (length == 2 || length == 7) && !text.endsWith(" ")) {
            if (length == 2) {
                tmp.insert(2, " ");
            } else {
                tmp.insert(7, " ");
            }
            setPhoneText(tmp);
        }
        // Recorded after any edit, so the next call compares against the formatted length with
        // spaces counted.
        lastLength = tmp.length();
    }

    /**
     * Puts the cursor at the end after replacing the text; setText also fires phoneTextWatcher,
     * which formats the new text again.
     */
    private void setPhoneText(StringBuilder builder) {
        if (builder == null) {
            return;
        }
        phoneEdit.setText(builder.toString());
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    /**
     * Requests an SMS code for countryItem when CountDownManager reports a countdown for it or no
     * config is held yet; otherwise hands the held config straight to the callback. While the
     * request runs, a non-cancelable dialog is shown and the keyboard hidden. On success a default
     * AuthCodeConfig is stored and reported; on failure the response code and message go to
     * handleError. Both outcomes close the dialog inside a TaskRunner task and are tracked through
     * trackLogin.
     */
    private void getLegacyColor() {
        // Saving first keeps the chosen country stored even if the request fails.
        getPreviousFragment();
        if (CountDownManager.isInCountDown(countryItem) || authConfig == null) {
            showSendingDialog();
            KeyboardUtil.hide(getContext(), phoneEdit);
            AuthApi.requestSmsCode(countryItem.dialCode, countryItem.phoneNumber, 1, Md5Utils.buildSignature(), new TaskCallback() {
                @Override
                public void onSucceeded(final ApiResponse response) {
                    // The config is built from its defaults (length 4, interval 60), not from the
                    // response.
                    authConfig = new AuthCodeConfig();
                    TaskRunner.execute(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onFinished(Exception e) {
                            dismissSendingDialog();
                            notifyCodeSent(countryItem, authConfig);
                        }
                    });
                    trackLogin(true, "success", "");
                }

                @Override
                public void onFailed(final ApiResponse response) {
                    TaskRunner.execute(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onFinished(Exception e) {
                            dismissSendingDialog();
                            handleError(new LoginException(response.getCode(), response.getMessage()));
                        }
                    });
                    trackLogin(true, "failed", "" + response.getMessage());
                }
            });
        } else {
            notifyCodeSent(countryItem, authConfig);
        }
    }

    /**
     * Only a LoginException reaches the callback, with its code and message; other exceptions are
     * dropped.
     */
    private void handleError(Exception exception) {
        if (exception instanceof LoginException) {
            if (callback != null) {
                callback.onError(((LoginException) exception).code, exception.getMessage());
            }
        }
    }

    private void notifyCodeSent(CountryCode countryItem, AuthCodeConfig authConfig) {
        if (callback != null) {
            callback.onCodeSent(countryItem, authConfig);
        }
    }

    private void showSendingDialog() {
        // Each call makes a new dialog, and only the latest one is kept for dismissSendingDialog.
        sendCodeDialog = new LoadingDialog();
        sendCodeDialog.setCancelable(false);
        Bundle arguments = new Bundle();
        arguments.putString("message", getString(R.string.login_verify_code_sending_tips));
        sendCodeDialog.setArguments(arguments);
        sendCodeDialog.show(getFragmentManager(), "sendCode");
    }

    private void dismissSendingDialog() {
        if (sendCodeDialog != null) {
            sendCodeDialog.dismiss();
        }
    }

    /**
     * Copies the country into countryItem, shows its dial code after a plus sign, focuses the
     * input and formats the current text again so the new region's rules apply. If the copied
     * country carries no number, the number is taken from the field with separators stripped.
     */
    private void showCountry(CountryCode country) {
        if (country == null) {
            return;
        }

        copyCountry(country);
        countryCodeText.setText("+" + countryItem.dialCode);
        focusPhoneInput();

        if (TextUtils.isEmpty(countryItem.phoneNumber)) {
            countryItem.phoneNumber = PhoneNumberUtils.stripSeparators(phoneEdit.getText().toString().trim());
        }
        formatPhoneNumber(phoneEdit.getText().toString());
    }

    /**
     * Writes into the existing countryItem object field by field rather than keeping the given
     * one.
     */
    private void copyCountry(CountryCode country) {
        countryItem.id = country.id;
        countryItem.regionCode = country.regionCode;
        countryItem.name = country.name;
        countryItem.dialCode = country.dialCode;
        countryItem.phoneNumber = country.phoneNumber;
        countryItem.sortKey = country.sortKey;
    }

    private void showKeyboard(EditText editText) {
        KeyboardUtil.show(getContext(), editText);
    }

    private void openCountryPicker() {
        if (ViewUtils.isFastClick(countryCodeText)) {
            return;
        }

        // Request code 0x101 is the one onActivityResult matches.
        startActivityForResult(CountryCodesActivity.createIntent(getActivity(), "login"), 0x101);
    }

    /**
     * Returns the name of the first list entry whose regionCode equals the argument, or the
     * invalid-country string when none matches or the list is empty.
     */
    private String findCountryCode(String countryCode) {
        for (CountryCode i : countryItems) {
            if (TextUtils.equals(i.regionCode, countryCode)) {
                return i.name;
            }
        }

        return getString(R.string.login_invalid_country_code);
    }

    private void focusPhoneInput() {
        phoneEdit.requestFocus();
        phoneEdit.setSelection(phoneEdit.getText().length());
        // The keyboard is shown 300 ms later, after the focus change.
        phoneEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(phoneEdit);
            }
        }, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's result replaces countryItem as a whole, and showCountry then copies it
            // onto itself.
            countryItem = (CountryCode) data.getSerializableExtra("countryCodeItem");
            showCountry(countryItem);
        }
    }

    /**
     * Ignores fast repeat clicks and stops with a toast when NetworkUtil reports neither flag.
     * Only a number that isValidPhone accepts leads to a code request. The country-change
     * statistic is reported after the number check, whether or not the number passed.
     */
    private void onContinueClick() {
        if (ViewUtils.isFastClick(continueButton)) {
            return;
        }

        Pair<Boolean, Boolean> networkState = NetworkUtil.getNetworkState(AppContext.get());
        // trackLogin reads the first flag as mobile and the second as wifi, so both false means no
        // network.
        if (!networkState.first && !networkState.second) {
            ToastUtils.show(R.string.login_no_network, 3000);
            trackLogin(false, "fail", "no_network");
            return;
        }

        if (isValidPhone(countryItem.phoneNumber)) {
            getLegacyColor();
        } else {
            ToastUtils.show(R.string.login_check_phone_number_error, 3000);
        }

        // report country modified
        if (!TextUtils.equals(defaultCountry.dialCode, countryItem.dialCode) && !hasReportedModify) {
            hasReportedModify = true;
            StatsReporter.report(AppContext.get(), "LinkMobile_CodeModify");
        }
    }

    /**
     * Accepts only digit strings starting with 1 to 9: "5551234" passes, while "0551234",
     * "555-1234", null and "" fail.
     */
    private static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        return Pattern.matches("^[1-9]\\d*$", phone);
    }

    /**
     * Sends the "/LinkMobile/Next" click event with the status, the failure message, the network
     * type, whether a SIM country is known and the verification flag. Network is "mobile" when the
     * first flag is set, else "wifi" for the second, else "no_network". The number is sent as the
     * dial code and the digits joined by an underscore.
     */
    private void trackLogin(boolean isVerified, String status, String errMsg) {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("status", status);
        extras.put("fail_msg", errMsg);

        Pair<Boolean, Boolean> state = NetworkUtil.getNetworkState(AppContext.get());
        String network = "no_network";
        if (state.first) {
            network = "mobile";
        } else if (state.second) {
            network = "wifi";
        }
        extras.put("network", network);

        String sim = "not";
        if (!TextUtils.isEmpty(LanguageSupport.getSimCountryIso(getContext()))) {
            sim = "yes";
        }
        extras.put("sim", sim);

        if (isVerified) {
            sim = "valid";
        } else {
            sim = "invalid";
        }
        extras.put("verification", sim);

        if (countryItem != null) {
            extras.put("phone_number", countryItem.dialCode + "_" + countryItem.phoneNumber);
        }

        Tracker.clickVe(EventBuilder.of("/LinkMobile").append("/Next").append("/0").build(), null, extras);
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // Enables above six characters, spaces included, before the text is reformatted.
            continueButton.setEnabled(s.length() > 6);
            formatPhoneNumber(text);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the field text trimmed and without separators, which is the value
            // isValidPhone checks on continue.
            countryItem.phoneNumber = PhoneNumberUtils.stripSeparators(s.toString().trim());
        }
    };

    @Override
    public String getTitle() {
        return "/Login";
    }

    /**
     * Implemented by the hosting activity to receive the country with its config once a code is
     * sent, or an error code and message.
     */
    public interface Callback {
        void onCodeSent(CountryCode countryItem, AuthCodeConfig authConfig);

        void onError(int code, String message);
    }

}
