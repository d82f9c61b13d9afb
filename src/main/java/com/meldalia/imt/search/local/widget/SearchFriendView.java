/*
 * Looks up a friend by the phone number shown in its text: the view stays hidden until setContent
 * receives non-empty text, and tapping it runs the search. splitPhoneNumber turns the text into a
 * country code and a national number, taking the account's own country code when there is no
 * leading "+". A valid number shows a loading dialog and calls ApiFacade.searchUsers. Both
 * callbacks go through TaskRunner to hide the dialog, log a tracking event, and then show a toast,
 * the empty view or the first match's profile. setFragmentManager must be called before a search,
 * because the loading dialog is shown with it.
 */
package com.meldalia.imt.search.local.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.share.Callback;
import app.share.AccountManager;
import app.share.EventBuilder;
import app.share.ApiFacade;
import app.share.LoadingDialog;
import app.share.PageRouterHolder;
import app.share.TaskRunner;
import app.share.ToastUtils;
import app.share.Tracker;
import app.share.UserProfile;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.blizchat.R;

import java.util.LinkedHashMap;
import java.util.List;
import android.support.v4.app.FragmentManager;

public class SearchFriendView extends FrameLayout {
    private TextView contentView;
    private View emptyView;
    /**
     * Host for the loading dialog, set through setFragmentManager.
     */
    private FragmentManager fragmentManager;
    private LoadingDialog progressDialog;
    public SearchFriendView(Context context) {
        this(context, null);
    }

    public SearchFriendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setVisibility(View.GONE);
        View.inflate(getContext(), R.layout.search_friend_view, this);
        contentView = findViewById(R.id.content);
        emptyView = findViewById(R.id.empty_view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriend();
            }
        });
    }

    public void setContent(String content) {
        // Each new text also hides the empty view left from an earlier search with no results.
        setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        emptyView.setVisibility(GONE);
        contentView.setText(content);
    }

    private void searchFriend() {
        String[] mobile = splitPhoneNumber();
        // A null entry means the text was empty or could not be parsed.
        if (mobile == null || mobile[0] == null || mobile[1] == null) {
            ToastUtils.show(R.string.search_frd_invalid_phone_number, 3000);
            LinkedHashMap<String, String> valToHashMap = new LinkedHashMap<>();
            valToHashMap.put("status", "invalid");
            Tracker.clickVe(EventBuilder.of("/UserSearch").append("/SearchMobile").append("/0").build(), null, valToHashMap);
            return;
        }
        showLoading();
        ApiFacade.searchUsers(mobile[0], mobile[1], new Callback<List<UserProfile>>() {
            @Override
            public void onError(int progress, int total) {
                // hideLoading and the view updates run inside TaskRunner.execute rather than
                // directly in the API callback.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        hideLoading();
                        Toast.makeText(getContext(), "user not found!", Toast.LENGTH_LONG).show();
                        // On failure, the toast replaces any earlier no-result view.
                        emptyView.setVisibility(View.GONE);
                        LinkedHashMap<String, String> valToHashMap = new LinkedHashMap<>();
                        valToHashMap.put("status", "fail");
                        Tracker.clickVe(EventBuilder.of("/UserSearch").append("/SearchMobile").append("/0").build(), null, valToHashMap);
                    }
                });
            }

            @Override
            public void onResult(final List<UserProfile> result) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        hideLoading();
                        LinkedHashMap<String, String> valToHashMap = new LinkedHashMap<>();
                        valToHashMap.put("status", "success");
                        Tracker.clickVe(EventBuilder.of("/UserSearch").append("/SearchMobile").append("/0").build(), null, valToHashMap);
                        // An empty list shows the empty view; otherwise only the first profile is
                        // opened.
                        if (result.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        PageRouterHolder.getRouter().openUserSettingsPage(getContext(), result.get(0), "add_friends_search");
                    }
                });
            }
        });
    }

    private String[] splitPhoneNumber() {
        String[] mobile = new String[2];
        String fullNumber = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(fullNumber)) {
            // Both entries are still null here, which searchFriend reports as an invalid number.
            return mobile;
        }
        if (!fullNumber.startsWith("+")) {
            UserProfile myInfo = AccountManager.getInstance().getAccount();
            // A number without "+" is treated as national, under the account's country code, or
            // "0" when that is empty.
            mobile[0] = TextUtils.isEmpty(myInfo.countryCode) ? "0" : myInfo.countryCode;
            mobile[1] = fullNumber;
        } else {
            try {
                // With an empty default region, only text in "+" international form can parse; on
                // a parse failure, both entries stay null.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(fullNumber, "");
                String countryCode = String.valueOf(phoneNumber.getCountryCode());
                String phone = String.valueOf(phoneNumber.getNationalNumber());
                // getNationalNumber returns a long, so leading zeros are lost. They are restored
                // by prepending one "0" for each character after "+" beyond the digits of both
                // parts. For 9 characters after "+", a 2-digit country code and a 6-digit national
                // number, one "0" is added.
                if (countryCode.length() + phone.length() < fullNumber.length() - 1) {
                    for (int i = 0; i < fullNumber.length() - 1 - countryCode.length() - phone.length(); i++) {
                        phone = "0" + phone;
                    }
                }
                mobile[0] = countryCode;
                mobile[1] = phone;
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return mobile;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void showLoading() {
        // A new dialog is made for each search, and progressDialog keeps only the latest for
        // hideLoading.
        progressDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getContext().getString(R.string.login_please_wait_tips));
        progressDialog.setArguments(args);
        progressDialog.show(fragmentManager, "sendCode");
    }

    private void hideLoading() {
        // Covers a hide call before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
