/*
 * Collects a country dial code and phone number for SMS-code login, and offers a skip path that
 * either logs in as a guest or falls back to a local profile. On view creation a background task
 * loads the country list and a cached or current default country, and applyCountry copies it into
 * the shared selectedCountry record and fills both inputs. While the user types, the text watcher
 * keeps selectedCountry.phoneNumber equal to the separator-stripped input, and formatPhoneInput
 * inserts or removes spaces for region "IN". Continue checks network and digits, then
 * requestVerifyCode asks AuthApi for an SMS code and reports the outcome to the attached
 * PhoneLoginListener.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.account.login.phone.CountryCodesActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberFragment extends BaseFragment {

    private LoadingDialog loadingDialog;
    /**
     * Single mutable record shared by the watcher, applyCountry, saveSelectedCountry and
     * requestVerifyCode; its phoneNumber holds digits without separators, and onActivityResult
     * replaces the whole object with the picker's result.
     */
    private CountryCode selectedCountry = new CountryCode();
    private List<CountryCode> countryList = new ArrayList<>();
    private PhoneNumberFragment.PhoneLoginListener listener;
    private boolean isDeleting;
    /**
     * Length of the input after the previous "IN" formatting pass; comparing the new length
     * against it tells a deletion from an insertion.
     */
    private int lastLength = 0;
    /**
     * Makes the "Login_CodeModify" report fire at most once per fragment instance, however many
     * times continue is pressed.
     */
    private boolean codeModifyReported;
    /**
     * Stays null until the first SMS request succeeds; once set, requestVerifyCode skips the
     * network call unless CountDownManager reports the country as counting.
     */
    private AuthCodeConfig verifyInfo;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private TextView continueBtn;
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // The threshold counts spaces too, so "98 765" (6 characters) keeps continue disabled
            // while "98 7654" (7) enables it.
            continueBtn.setEnabled(s.length() > 6);
            // formatPhoneInput may call setText, which re-enters this watcher; the recursion ends
            // because the rewritten text needs no further change.
            formatPhoneInput(text);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces from the Indian grouping are removed here, e.g. "98 7654 3210" is stored as
            // "9876543210".
            selectedCountry.phoneNumber = PhoneNumberUtils.stripSeparators(s.toString().trim());
        }
    };
    private CountryCode defaultCountry;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host activity implements the interface; otherwise
        // errors and code-sent events are dropped.
        if (context instanceof PhoneNumberFragment.PhoneLoginListener) {
            this.listener = (PhoneNumberFragment.PhoneLoginListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.login_phone_number_input_frament, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Starts the asynchronous country load; the country and phone views are enabled only in
        // its completion callback.
        popFromStack();
        LinkedHashMap<String, String> extInfo = new LinkedHashMap<>();
        extInfo.put("portal", getPreviousTitle());
        Tracker.showVe(EventBuilder.of(getTitle())
                .append("/0")
                .append("/0")
                .build(), null, extInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity(), phoneEdit);
        saveSelectedCountry();
    }

    private void initViews(View view) {
        continueBtn = view.findViewById(R.id.continue_btn);
        phoneEdit = view.findViewById(R.id.phone_num_edit);
        countryCodeView = view.findViewById(R.id.country_code_input);
        TextView termsView = view.findViewById(R.id.flash_tos_view);
        LinkTextHelper.setTermsAndPrivacyLinks(getContext(), termsView);
        // Twelve characters fits ten Indian digits in the 2-4-4 grouping, e.g. "98 7654 3210".
        phoneEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(12),
        });
        phoneEdit.addTextChangedListener(phoneWatcher);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });

        View close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.clickVe(EventBuilder.of(getTitle())
                        .append("/Close")
                        .append("/0")
                        .build());
                getActivity().finish();
            }
        });

        TextView skipBtn = view.findViewById(R.id.skip);
        SpannableStringBuilder builder = new SpannableStringBuilder(skipBtn.getText());
        builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        skipBtn.setText(builder);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the guest-login or fallback flow; the click event is tracked after it
                // starts.
                getPreviousFragment();
                Tracker.clickVe(EventBuilder.of(getTitle())
                        .append("/Skip")
                        .append("/0")
                        .build());
            }
        });

        // Type-one accounts always get close rather than skip; other accounts see skip when the
        // remote flag "unbind_login_enable" (defaulting to the skip-login flavor) is on, or on the
        // skip-login flavor outside a Chinese locale.
        if (AccountManager.getInstance().isTypeOneAccount()) {
            close.setVisibility(View.VISIBLE);
            skipBtn.setVisibility(View.GONE);
        } else {
            if (RemoteConfig.getBoolean("unbind_login_enable", AppFlavor.isSkipLoginFlavor()) || (AppFlavor.isSkipLoginFlavor() && !LanguageUtils.isChinese(getContext()))) {
                skipBtn.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
            } else {
                skipBtn.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }
        }

        if (!AppFlavor.isSkipLoginFlavor()) {
            showFlashBackground(view);
        }
    }

    private void showFlashBackground(View view) {
        ImageView iconView = view.findViewById(R.id.flash_icon);
        ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, iconView, 0);
    }

    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void runInBackground() {
                // Runs off the completion callback; countryList is replaced here before
                // findDialCode scans it on the next lines.
                countryList = LanguageSupport.getCountryList(getContext(), false);
                defaultCountry = CountryStore.getCached(getContext());
                // Falls back to the device's current country when nothing is cached or the cached
                // record has no dial code.
                if (defaultCountry == null || TextUtils.isEmpty(defaultCountry.dialCode)) {
                    defaultCountry = LanguageSupport.getCurrentCountry(getContext());
                }
                // findDialCode returns the matching list entry's name, or the invalid-country
                // string when regionCode is absent from the list.
                defaultCountry.name = findDialCode(defaultCountry.regionCode);
            }

            @Override
            public void onComplete(Exception e) {
                countryCodeView.setEnabled(true);
                phoneEdit.setEnabled(true);
                // applyCountry copies defaultCountry into selectedCountry, so later edits never
                // alter defaultCountry, which onContinueClick compares against.
                applyCountry(defaultCountry);
            }
        });
    }

    private void getPreviousFragment() {
        // When PlayerUtils reports unavailable, no network login happens and getLegacyColor
        // decides where to go.
        if (!PlayerUtils.isAvailable()) {
            getLegacyColor();
            return;
        }
        // The wait dialog is dismissed either in handleLoginResult's completion or in the failure
        // callback below.
        showWaitDialog();
        AuthApi.guestLogin(true, new TaskCallback() {

            @Override
            public void onSucceeded(ApiResponse response) {
                handleLoginResult(response);
            }

            @Override
            public void onFailed(final ApiResponse response) {
                // Dialog dismissal and listener notification happen in the TaskRunner completion
                // callback, not directly in the API callback.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissDialog();
                        notifyError(new LoginException(response.getCode(), response.getMessage()));
                    }
                });
            }
        });
    }

    private void handleLoginResult(ApiResponse response) {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            // Fields of the task carry the parse results from runInBackground to onComplete; they
            // stay null if parsing throws.
            String token;
            UserProfile user;

            @Override
            public void runInBackground() {
                JSONObject root = response.getData();
                try {
                    // getJSONObject throws JSONException when "data" is absent, which is caught
                    // below and leaves token and user null so the screen stays open.
                    JSONObject data = root.getJSONObject("data");
                    token = data.optString("token");
                    JSONObject userJson = data.optJSONObject("user");
                    user = UserProfile.fromJson(userJson.toString(), UserProfile.class);
                    boolean isOpen = data.optBoolean("isShowLanguageCard");
                    AccountManager.getInstance().setLanguageCard(isOpen, user.uuid);
                    // Makes the guest account active with the returned token before any profile
                    // page is opened.
                    AccountManager.getInstance().onAccountSwitch(user.uuid, user.rstId, token, user.getType(), user);
                    if (userJson.has("from")) {
                        reportSourceFrom(userJson.optString("from"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Exception e) {
                dismissDialog();
                // The screen finishes only when both a token and a user were parsed. openUserProfilePageFrom
                // is called only for users without a display name.
                if (e == null && !TextUtils.isEmpty(token) && user != null) {
                    if (TextUtils.isEmpty(DisplayNameHelper.getName(user))) {
                        PageRouterHolder.getRouter().openUserProfilePageFrom(getContext(), token, user);
                    }
                    getActivity().finish();
                }
            }
        });
    }

    private void getLegacyColor() {
        // A pending account without a mobile number is switched to using its localId in the token
        // position; otherwise a profile with id -1000 and type 0 is built and the settings page
        // opened for it. The activity finishes in both branches.
        UserProfile userInfo = AccountManager.getInstance().getPendingAccount();
        if (userInfo != null && TextUtils.isEmpty(userInfo.mobile)) {
            AccountManager.getInstance().onAccountSwitch(userInfo.uuid, userInfo.rstId, userInfo.localId, userInfo.getType(), userInfo);
        } else {
            userInfo = new UserProfile();
            userInfo.uuid = -1000L;
            userInfo.setType(0);
            userInfo.rstId = String.valueOf(-1000L);
            PageRouterHolder.getRouter().openUserSettingsPageFrom(getContext(), String.valueOf(-1000L), userInfo);
        }
        getActivity().finish();
    }

    private void reportSourceFrom(String from) {
        // An absent or empty "from" value produces no tracking event.
        if (TextUtils.isEmpty(from)) {
            return;
        }
        LinkedHashMap<String, String> exts = new LinkedHashMap<>();
        exts.put("others", from);
        Tracker.showVe(EventBuilder.of("/New")
                .append("/From")
                .append("/Others")
                .build(), null, exts);
    }

    private void saveSelectedCountry() {
        // Persists the country together with the typed phoneNumber; popFromStack reads this back
        // through CountryStore.getCached on the next visit.
        CountryStore.save(getContext(), selectedCountry);
    }

    public void applyCountryDelayed() {
        // Re-applies the current selection after 500 ms; the null checks guard against the record
        // or list being unset.
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                if (selectedCountry != null && countryList != null) {
                    applyCountry(selectedCountry);
                }
            }
        }, 500);
    }

    /**
     * Groups Indian numbers with spaces; for other countries strips separators.
     */
    private void formatPhoneInput(String phone) {
        // Any region other than "IN" gets a flat digit string with separators stripped.
        if (!TextUtils.equals(selectedCountry.regionCode, "IN")) {
            String temp = phone.trim();
            temp = PhoneNumberUtils.stripSeparators(temp);
            // Equal lengths mean nothing was stripped; returning here avoids a setText that would
            // re-enter the watcher indefinitely.
            if (phone.length() == temp.length()) {
                return;
            }
            StringBuilder builder = new StringBuilder(temp);
            setPhoneText(builder);
            return;
        }
        int length = phone.length();
        // Text over 10 characters is left alone, so the grouping only forms while typing up to "dd
        // dddd dddd".
        if (length > 10) {
            return;
        }
        isDeleting = length <= lastLength;
        StringBuilder builder = new StringBuilder(phone);
        // Pasted or restored text of 9–10 characters gets spaces at indices 2 and 7, e.g.
        // "987654321" ends as "98 7654 321"; each setText re-enters this method before the next
        // check.
        if (length > 8) {
            if (!phone.startsWith(" ", 2)) {
                builder.insert(2, " ");
                setPhoneText(builder);
            }
            if (!phone.startsWith(" ", 7)) {
                builder.insert(7, " ");
                setPhoneText(builder);
            }
        } else if (isDeleting && (length == 3 || length == 8) && phone.endsWith(" ")) {
            builder.deleteCharAt(length - 1);
            setPhoneText(builder);
        } else if (!isDeleting && (length == 2 || length == 7) && !phone.endsWith(" ")) {
            if (length == 2) {
                builder.insert(2, " ");
            } else {
                builder.insert(7, " ");
            }
            setPhoneText(builder);
        }
        // Records the post-edit length so the next call can tell deletion from typing.
        lastLength = builder.length();
    }

    private void setPhoneText(StringBuilder builder) {
        if (builder == null) {
            return;
        }
        String text = builder.toString();
        // setText fires the watcher again, so this call also refreshes the continue button and
        // selectedCountry.phoneNumber.
        phoneEdit.setText(text);
        try {
            // Moves the cursor to the end; any exception from setSelection is swallowed.
            phoneEdit.setSelection(phoneEdit.getText().length());
        } catch (Exception e) {
        }
    }

    private void requestVerifyCode() {
        saveSelectedCountry();
        // A request is sent when no code has been obtained yet or the country is still counting
        // down; otherwise the stored verifyInfo is passed on without a network call.
        if (CountDownManager.isCounting(selectedCountry) || verifyInfo == null) {
            showSendingDialog();
            KeyboardUtil.hideKeyboard(getContext(), phoneEdit);
            AuthApi.requestSmsCode(selectedCountry.dialCode,
                    selectedCountry.phoneNumber,
                    0,
                    Md5Utils.buildSignature(),
                    new TaskCallback() {

                        @Override
                        public void onSucceeded(ApiResponse response) {
                            // On success verifyInfo becomes a new, empty AuthCodeConfig, which
                            // makes later presses skip the request while not counting.
                            verifyInfo = new AuthCodeConfig();
                            TaskRunner.execute(new TaskRunner.TaskCallback() {
                                @Override
                                public void onComplete(Exception e) {
                                    dismissDialog();
                                    notifyCodeSent(selectedCountry, verifyInfo);
                                }
                            });
                            // trackLoginNext receives valid=true for both outcomes of the request.
                            trackLoginNext(true, "success", "");
                        }

                        @Override
                        public void onFailed(final ApiResponse response) {
                            TaskRunner.execute(new TaskRunner.TaskCallback() {
                                @Override
                                public void onComplete(Exception e) {
                                    dismissDialog();
                                    notifyError(new LoginException(response.getCode(), response.getMessage()));
                                }
                            });
                            trackLoginNext(true, "failed", "" + response.getMessage());
                        }
                    });
            return;
        }

        notifyCodeSent(selectedCountry, verifyInfo);
    }

    private void notifyError(Exception e) {
        // Only LoginException instances are forwarded, carrying the API response code and message.
        if (e instanceof LoginException && listener != null) {
            listener.onError(((LoginException) e).code, e.getMessage());
        }
    }

    private void notifyCodeSent(CountryCode country, AuthCodeConfig verifyInfo) {
        if (listener != null) {
            listener.onCodeSent(country, verifyInfo);
        }
    }

    private void showSendingDialog() {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_verify_code_sending_tips));
        loadingDialog.setArguments(args);
        // Both dialogs use the tag "sendCode"; loadingDialog keeps only the latest one, which is
        // what dismissDialog dismisses.
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void showWaitDialog() {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void applyCountry(CountryCode country) {
        if (country == null) {
            return;
        }
        // Copies field by field, so selectedCountry stays the same object rather than aliasing the
        // argument.
        copyCountry(country);
        countryCodeView.setText("+" + selectedCountry.dialCode);
        focusPhoneInput();
        // A phone number carried by the incoming country replaces the field's text; otherwise the
        // field's current digits are copied into selectedCountry.
        if (!TextUtils.isEmpty(selectedCountry.phoneNumber)) {
            phoneEdit.setText(selectedCountry.phoneNumber.trim());
            focusPhoneInput();
        } else {
            selectedCountry.phoneNumber = PhoneNumberUtils.stripSeparators(phoneEdit.getText().toString().trim());
        }
        // Reformats for the new region, e.g. switching to "IN" regroups the digits with spaces and
        // switching away strips them.
        formatPhoneInput(phoneEdit.getText().toString());
    }

    private void copyCountry(CountryCode country) {
        this.selectedCountry.id = country.id;
        this.selectedCountry.regionCode = country.regionCode;
        this.selectedCountry.name = country.name;
        this.selectedCountry.dialCode = country.dialCode;
        this.selectedCountry.phoneNumber = country.phoneNumber;
        this.selectedCountry.sortKey = country.sortKey;
    }

    private void showKeyboard(EditText editable) {
        KeyboardUtil.showKeyboard(getContext(), editable);
    }

    private void openCountryPicker() {
        if (ViewUtils.isFastClick(countryCodeView)) {
            return;
        }
        Intent intent = CountryCodesActivity.createIntent(getActivity(), "login");
        // Request code 257 is matched in onActivityResult.
        startActivityForResult(intent, 257);
    }

    private String findDialCode(String isoCode) {
        // Linear scan of countryList by region code; returns the entry's name, not its dial code.
        for (CountryCode country : countryList) {
            if (TextUtils.equals(country.regionCode, isoCode)) {
                return country.name;
            }
        }
        return getString(R.string.login_invalid_country_code);
    }

    private void focusPhoneInput() {
        try {
            phoneEdit.requestFocus();
            phoneEdit.setSelection(phoneEdit.getText().length());
            // The keyboard is requested 300 ms after focus; exceptions from focusing or selection
            // are swallowed.
            phoneEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(phoneEdit);
                }
            }, 300);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            // The picker's CountryCode replaces selectedCountry, then applyCountry copies it onto
            // itself and refreshes the views.
            selectedCountry = (CountryCode) data.getSerializableExtra("countryCodeItem");
            applyCountry(selectedCountry);
        }
    }

    private void onContinueClick() {
        if (ViewUtils.isFastClick(continueBtn)) {
            return;
        }

        Pair<Boolean, Boolean> pair = NetworkUtil.getNetworkState(AppContext.getApp());
        // pair.first is treated as mobile and pair.second as wifi (see trackLoginNext); with
        // neither available only a toast and a tracking event result.
        if (!pair.first && !pair.second) {
            ToastUtils.showLongToast(R.string.login_no_network, 3000);
            trackLoginNext(false, "fail", "no_network");
            return;
        }

        // Validates the stripped digits: "987" passes, while "0987" or an empty value shows the
        // error toast.
        if (isValidPhone(selectedCountry.phoneNumber)) {
            requestVerifyCode();
        } else {
            ToastUtils.showLongToast(R.string.login_check_phone_number_error, 3000);
        }

        // The dial-code change report runs whether or not validation passed, comparing against the
        // loaded default.
        if (!TextUtils.equals(defaultCountry.dialCode , selectedCountry.dialCode)) {
            if (!codeModifyReported) {
                codeModifyReported = true;
                StatsReporter.report(AppContext.getApp(), "Login_CodeModify");
            }
        }
    }

    private static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Digits only with a non-zero first digit; length limits come solely from the input
        // filter.
        return Pattern.matches("^[1-9]\\d*$", phone);
    }

    @Override
    public String getTitle() {
        return "/Login";
    }

    private void trackLoginNext(boolean valid, String status, String msg) {
        LinkedHashMap<String, String> extInfo = new LinkedHashMap<>();
        extInfo.put("status", status);
        extInfo.put("fail_msg", msg);

        // Mobile takes precedence when both flags are set; "no_network" remains when neither is.
        String networkType = "no_network";
        Pair<Boolean, Boolean> pair = NetworkUtil.getNetworkState(AppContext.getApp());
        if (pair.first) {
            networkType = "mobile";
        } else if (pair.second) {
            networkType = "wifi";
        }
        extInfo.put("network", networkType);

        extInfo.put("sim", TextUtils.isEmpty(LanguageSupport.getSimCountryIso(getContext())) ? "not" : "yes");

        extInfo.put("verification", valid ? "valid" : "invalid");

        if (selectedCountry != null) {
            // Joined as dial code and number, e.g. "91_9876543210".
            extInfo.put("phone_number", selectedCountry.dialCode + "_" + selectedCountry.phoneNumber);
        }

        Tracker.clickVe(EventBuilder.of(getTitle())
                .append("/Next")
                .append("/0")
                .build(), null, extInfo);
    }

    /**
     * Implemented by the host activity; onError gets the response code and message, onCodeSent the
     * chosen country and the verify config.
     */
    public interface PhoneLoginListener {
        void onError(int code, String msg);

        void onCodeSent(CountryCode country, AuthCodeConfig verifyInfo);
    }
}
