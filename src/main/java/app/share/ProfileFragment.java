/*
 * Shows the signed-in user's profile as rows (avatar, name, RST id, bio, birthday, gender, region,
 * phone, QR code) and routes each row to its editor. Rows are drawn from the userInfo field, which
 * refreshUserInfo reloads from AccountManager on the UI thread. fetchUserInfo and a contact-cache
 * listener also redraw the rows. Most edits build a new UserProfile merged from userInfo with one
 * field changed and send it through saveUserInfo after showLoading; its callbacks call
 * hideLoading. Avatar edits pass through a permission request, CoverPicker and an upload, and
 * region edits return through onActivityResult with request code 342. Both listeners are
 * registered in onViewCreated and removed in onDestroyView.
 */
package app.share;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.account.login.bind.BindPhoneActivity;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.profile.detail.ProfileDetailItemView;
import com.meldalia.location.LocationActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 我的详细资料
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Tags passed to saveUserInfo, where only TYPE_GENDER changes what happens on success.
     */
    private static int TYPE_AVATAR = 1, TYPE_BIRTHDAY = 2, TYPE_GENDER = 3, TYPE_REGION = 4;
    /**
     * A chosen birthday is rejected when its age in whole 365-day years is at most this value.
     */
    private static int MIN_AGE = 13;

    private BaseTitleBar titleBar;
    private View userInfoView;
    private ImageView avatarView;
    private ProfileDetailItemView nameItem,rstIdItem, detailItem, birthdayItem, genderItem, regionItem, phoneItem, qrCodeItem;

    /**
     * Shared base for every edit; each change is merged into a copy of it, so it should be loaded
     * before any row is used.
     */
    private UserProfile userInfo;
    private CoverPicker avatarPicker;
    /**
     * Holds only the most recent dialog; each showLoading call replaces the reference.
     */
    private LoadingDialog loadingDialog;

    /**
     * Redraws only for UPDATE events on the record whose uuid equals the signed-in uid; other
     * users' changes are ignored.
     */
    private ChatContactCache.RecordListener userChangeListener = new ChatContactCache.RecordListener() {
        @Override
        public void onChange(ChatContactCache.RecordListener.ChangeType changeType, UserProfile user) {
            if (changeType.equals(ChatContactCache.RecordListener.ChangeType.UPDATE)) {
                if (AccountManager.getInstance().getUid() == user.uuid) {
                    refreshUserInfo();
                }
            }
        }
    };

    /**
     * When a picked media file arrives, cropping of that file is started on the UI thread.
     */
    private FileEventCenter.ChatListener cropCallback = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onMessage(final MediaItem2 media) {
            TaskRunner.runOnUiDelayed(new TaskRunner.TaskCallback() {
                @Override
                public void callback(Exception error) {
                    avatarPicker.startCrop(Uri.fromFile(new File(media.getFilePath())));
                }
            }, 0L, 10);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_me_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before refreshUserInfo, because its posted task writes into the row
        // views.
        initTitleBar(view);
        initViews(view);
        refreshUserInfo();
        fetchUserInfo();
        ChatContactCache.getInstance().addListener(userChangeListener);
        FileEventCenter.getInstance().addListener(cropCallback);
        Tracker.showVe(EventBuilder.of("/Profile").append("/0").append("/0").build());
    }

    @Override
    public void onDestroyView() {
        // Unregistering mirrors onViewCreated so the singletons do not call back into a destroyed
        // view.
        ChatContactCache.getInstance().removeListener(userChangeListener);
        FileEventCenter.getInstance().removeListener(cropCallback);
        FileEventCenter.release();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to avatarPicker first so its own pick and crop results are handled.
        // The region branch below only handles request 342 with RESULT_OK and non-null data.
        avatarPicker.onActivityResult(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK && data != null && requestCode == 342) {
            data.getStringExtra("info_region");
            String regionCountry = data.getStringExtra("region_country");
            String regionProvince = data.getStringExtra("region_province");
            String regionCity = data.getStringExtra("region_city");

            // The new region goes into a new UserProfile filled from userInfo. The userInfo field
            // itself is not changed here.
            UserProfile newUser = new UserProfile();
            newUser.mergeFrom(userInfo);
            newUser.setRegion(regionCountry, regionProvince, regionCity);

            // The loading dialog shown here is dismissed in saveUserInfo's success or error
            // callback.
            showLoading();
            saveUserInfo(newUser, TYPE_REGION);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean canSlideBack() {
        // Logs a back event each time the slide-back check runs, then defers to the base class.
        Tracker.clickVe(EventBuilder.of("/Profile").append("/Back").append("/0").build());
        return super.canSlideBack();
    }

    private void initTitleBar(View container) {
        titleBar = (BaseTitleBar)container.findViewById(R.id.profile_title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title("")
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        Tracker.clickVe(EventBuilder.of("/Profile").append("/Back").append("/0").build());
                    }
                })
                .title(getString(R.string.common_content_profile)).build();

        titleBar.setConfig(titleBarConfig);
    }

    private void initViews(View container) {
        userInfoView = container.findViewById(R.id.user_info);
        avatarView = (ImageView) container.findViewById(R.id.avatar);
        nameItem = (ProfileDetailItemView) container.findViewById(R.id.name);
        rstIdItem = (ProfileDetailItemView) container.findViewById(R.id.rst_id);
        detailItem = (ProfileDetailItemView) container.findViewById(R.id.detail);
        birthdayItem = (ProfileDetailItemView) container.findViewById(R.id.birthday);
        genderItem = (ProfileDetailItemView) container.findViewById(R.id.gender);
        regionItem = (ProfileDetailItemView) container.findViewById(R.id.region);
        phoneItem = (ProfileDetailItemView) container.findViewById(R.id.phone_number);
        qrCodeItem = (ProfileDetailItemView) container.findViewById(R.id.qr_code);


        boolean avatarClipped = false;
        // avatarPickerCallback is a field initializer, so it is already set when initViews runs
        // after construction. Results come back through onAvatarPicked.
        avatarPicker = new CoverPicker(getActivity(), true, avatarPickerCallback, avatarClipped);
        avatarPicker.setCropShape("circle");

        // The whole header area, not just the image, starts the avatar change.
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClicked();
            }
        });
        // Reads a fresh account into a local variable that hides the field. The RST row becomes
        // clickable only if an account exists and its id was not changed yet; otherwise only the
        // arrow is hidden. This runs once per view, so a change made in EditRstIdFragment shows up
        // here only when the view is rebuilt.
        UserProfile userInfo = AccountManager.getInstance().getAccount();
        // 默认设置为箭头, 如果已经设置了WeShare id, 则设置为无箭头
        if (userInfo != null && !userInfo.isRstIdChanged()) {
            rstIdItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRstIdClicked();
                }
            });
        } else {
            rstIdItem.hideArrow();
        }


        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNameClicked();
            }
        });

        detailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAboutClicked();
            }
        });

        birthdayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthdayClicked();
            }
        });

        genderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderClicked();
            }
        });

        regionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegionClicked();
            }
        });

        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLegacyColor();
            }
        });
        qrCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQrClicked();
            }
        });
    }

    /**
     * Only type-two accounts continue to BindPhoneActivity. refreshItems shows them the bind-phone
     * prompt with an arrow, while other accounts see their number, no arrow, and nothing happens
     * on click.
     */
    private void getLegacyColor() {
        if (!AccountManager.getInstance().isTypeTwoAccount()) {
            return;
        }

        BindPhoneActivity.start(getActivity());
        Tracker.clickVe(EventBuilder.of("/Profile").append("/LinkMobile").append("/0").build());
    }

    private void onQrClicked() {
        PageRouterHolder.getRouter().openHomePage((Context) getActivity());

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/QRCode")
                .append("/0")
                .build());
    }

    /**
     * Same editor as the name row; edit_type 2 selects the bio, where the name row uses 1.
     */
    private void onAboutClicked() {
        Bundle b = new Bundle();
        b.putInt("edit_type", 2);
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(b);
        CommonActivity.startWithFragment(getContext(), fragment);

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/About")
                .append("/0")
                .build());
    }

    private void onNameClicked() {
        Bundle b = new Bundle();
        b.putInt("edit_type", 1);
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(b);
        CommonActivity.startWithFragment(getContext(), fragment);

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/Name")
                .append("/0")
                .build());
    }

    /**
     * Rechecks the account at click time so the editor opens only while the id is still unchanged,
     * even if the row's listener was set earlier.
     */
    private void onRstIdClicked() {
        if (getActivity() == null) {
            return;
        }
        UserProfile userInfo = AccountManager.getInstance().getAccount();
        // 已经设置过不可编辑
        if (userInfo != null && !userInfo.isRstIdChanged()) {
            CommonActivity.startWithFragment(getActivity(),
                    new EditRstIdFragment());
        }
    }

    private void onAvatarClicked() {
        // The picker opens only after storage permission is granted; a denial is only logged.
        PermissionManager.getInstance().request(this, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                avatarPicker.show();

                Tracker.clickVe(EventBuilder.of("/Profile")
                        .append("/Photo")
                        .append("/0")
                        .build());
                Logger.d("UI.MyProfileFragment", "STORAGE_PERMISSION onGranted");
            }

            @Override
            public void onDenied(String failedPermission) {
                Logger.d("UI.MyProfileFragment", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    /**
     * A null path does nothing and shows no loading dialog. A non-empty path is uploaded first. An
     * empty string skips the upload and saves an empty portrait directly.
     */
    private void onAvatarPicked(String filePath) {
        if (filePath == null) {
            return;
        }
        showLoading();

        if (!TextUtils.isEmpty(filePath)) {
            // avatar changed
            uploadAvatar(filePath);
        } else {
            UserProfile newUser = new UserProfile();
            newUser.mergeFrom(userInfo);
            newUser.setPortrait(filePath);
            saveUserInfo(newUser, TYPE_AVATAR);
        }
    }

    /**
     * Returns at once for a null profile without hiding a loading dialog, so callers show loading
     * only with a real profile. Both callbacks dismiss the dialog on the UI thread, and errors
     * also show a short failure toast.
     */
    private void saveUserInfo(final UserProfile newUser, final int type) {
        if (newUser == null) {
            return;
        }
        ApiFacade.updateProfile(newUser, new Callback<UserProfile>() {
            @Override
            public void onResult(UserProfile result) {
                TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        hideLoading();
                    }
                });
                if (type == TYPE_GENDER) {
                    AccountManager.getInstance().setAccount(userInfo);
                }
            }

            @Override
            public void onError(int status, int code) {
                TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        hideLoading();
                        ToastUtils.show(R.string.prof_upload_info_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    private void uploadAvatar(String fileName) {
        long t = AccountManager.getInstance().getUid();
        String deviceToken = AccountManager.getInstance().getDevToken();

        // The upload is tied to the signed-in uid and device token. Success reads thumbnailUrl
        // from the response's inner data object and saves it as the portrait, which also hides
        // loading. Failure only hides loading; both outcomes are logged by trackUpload.
        AuthApi.uploadAvatar(fileName, t, deviceToken, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse api) {
                String avatarUrl = api.getData().optJSONObject("data").optString("thumbnailUrl");

                UserProfile newUser = new UserProfile();
                newUser.mergeFrom(userInfo);
                newUser.setPortrait(avatarUrl);
                saveUserInfo(newUser, TYPE_AVATAR);
                trackUpload("success");
            }

            @Override
            public void onFailed(ApiResponse api) {
                TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        hideLoading();
                    }
                });
                trackUpload("fail");
            }
        });
    }

    private void onGenderClicked() {
        // No dialog without an account. The chosen gender is merged into a copy of the userInfo
        // field, not this local account.
        UserProfile user = AccountManager.getInstance().getAccount();
        if (user == null) {
            return;
        }
        GenderSelectDialog dialog = new GenderSelectDialog(getActivity(), new GenderSelectDialog.OnGenderSelectedListener() {
            @Override
            public void onGenderSelected(int gender) {
                final UserProfile newUser = new UserProfile();
                newUser.mergeFrom(userInfo);
                newUser.gender = gender;
                showLoading();
                saveUserInfo(newUser, TYPE_GENDER);
            }
        });
        dialog.show();

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/Gender")
                .append("/0")
                .build());
    }

    CoverPicker.PickListener avatarPickerCallback = new CoverPicker.PickListener() {
        @Override
        public void onAvatarPathSelected(String filePath) {
            onAvatarPicked(filePath);
        }

        @Override
        public void onSourceSelected(int source) {
        }
    };

    /**
     * Each call makes a new dialog under the tag "sendCode" and overwrites loadingDialog.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }


    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posted to the UI thread because the update listener may call it from elsewhere; it reloads
     * userInfo before drawing so avatar and rows match.
     */
    private void refreshUserInfo() {
        TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
            @Override
            public void callback(Exception error) {
                userInfo = AccountManager.getInstance().getAccount();
                refreshAvatar();
                refreshItems();
            }
        });
    }

    private void fetchUserInfo() {
        // On success the rows are redrawn on the UI thread from userInfo; errors leave the rows as
        // they are.
        ApiFacade.loadUserInfo(AccountManager.getInstance().getUid(), new Callback<UserProfile>() {
            @Override
            public void onResult(UserProfile result) {
                TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception error) {
                        refreshItems();
                    }
                });
            }

            @Override
            public void onError(int status, int code) {

            }
        });
    }

    private void refreshAvatar() {
        // Nothing is drawn until an account is loaded.
        if (userInfo == null) {
            return;
        }
        ImageLoadHelper.loadUser(ImageLoader2.with(this), userInfo, avatarView);
    }

    private void refreshItems() {

        // Every row reads userInfo, so nothing is drawn until refreshUserInfo has loaded an
        // account.
        if (userInfo == null) {
            return;
        }
        nameItem.setTexts(getString(R.string.common_content_name), DisplayNameHelper.getName(userInfo));

        rstIdItem.setTexts(getString(R.string.prof_profile_weshare_id), (TextUtils.isEmpty(userInfo.rstId) ? "" : userInfo.rstId));
        birthdayItem.setTexts(getString(R.string.common_content_birthday), birthdayText());
        genderItem.setTexts(getString(R.string.common_content_gender), genderText());
        regionItem.setTexts(getString(R.string.common_content_region), regionText());

        // phone number
        String phoneNumber = AccountManager.getInstance().isTypeTwoAccount()
                ? getResources().getString(R.string.prof_profile_bind_phone)
                : (TextUtils.isEmpty(userInfo.mobile) ? "" : userInfo.mobile);
        if (!AccountManager.getInstance().isTypeTwoAccount()) {
            phoneItem.hideArrow();
        }
        phoneItem.setTexts(getString(R.string.prof_profile_phone_number),
                phoneNumber);

        // qr code
        qrCodeItem.setTexts(getString(R.string.prof_profile_my_qr_code), "");
        // The QR row shows no text value; its content view gets the QR drawable as its background.
        qrCodeItem.contentView.setBackgroundResource(R.drawable.qr_code);

        // detail
        String bio = DisplayNameHelper.getBio(userInfo);
        // An empty bio shows a placeholder title instead of a blank row.
        detailItem.setTexts(getString(R.string.prof_profile_info), (TextUtils.isEmpty(bio) ? getString(R.string.prof_profile_info_empty_title) : bio));
    }

    /**
     * Joins the non-empty parts with commas. Country "X", province "Y", city "Z" gives
     * "X, Y, Z". With no province it gives "X, Z".
     */
    private String regionText() {
        String country, province, city;
        // A null region gives "". Only parts after the country carry the ", " prefix, so a region
        // with only a country gives just "X".
        Location2 region = userInfo.getRegion();
        if (region == null) {
            return "";
        }
        country = TextUtils.isEmpty(region.country) ? "" : region.country;
        province = TextUtils.isEmpty(region.province) ? "" : ", " + region.province;
        city = TextUtils.isEmpty(region.city) ? "" : ", " + region.city;
        return country + province + city;
    }

    private void onBirthdayClicked() {
        // The picker opens on today's date 20 years back when no birthday is set (-1) or no
        // account is loaded; otherwise it opens on the stored millis.
        final Calendar calendar = Calendar.getInstance();
        if (userInfo == null || userInfo.birthday == -1) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 20);
        } else {
            calendar.setTimeInMillis(userInfo.birthday);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DateDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        // The chosen date is handed to onBirthdaySet for the age check and save.
                        ProfileFragment.this.onBirthdaySet(year, month, dayOfMonth);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // The tip layout is added only when the picker's first child is a LinearLayout; otherwise
        // the dialog shows without it.
        View child = dialog.getDatePicker().getChildAt(0);
        if (child instanceof LinearLayout) {
            LayoutInflater.from(getContext()).inflate(R.layout.birthday_modify_tip, (LinearLayout) child);
        }
        dialog.requestWindowFeature(0);
        dialog.show();

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/Birthday")
                .append("/0")
                .build());
    }

    private void onBirthdaySet(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        long timeMillis = date.getTimeInMillis();

        long now = System.currentTimeMillis();
        // Age is the whole number of 365-day years since the chosen date. A date 13 years and 200
        // days ago gives 13 and shows the tip; one 14 years and a day ago gives 14 and is saved.
        if ((now * 1L - timeMillis) / (1000 * 60 * 60 * 24 * 365L) <= MIN_AGE) {
            showBirthdayTip();
        } else {
            // A date equal to the stored millis sends no request.
            if (timeMillis == userInfo.birthday) {
                return;
            }
            UserProfile newUser = new UserProfile();
            newUser.mergeFrom(userInfo);
            newUser.birthday = timeMillis;
            showLoading();
            saveUserInfo(newUser, TYPE_BIRTHDAY);
        }
    }

    /**
     * Single-button dialog whose confirm reopens the date picker, so the user can keep choosing
     * until a date passes the age check.
     */
    private void showBirthdayTip() {
        Bundle args = new Bundle();
        args.putString("content", getResources().getString(R.string.modify_birthday_tip_desc));
        args.putString("ok_text", getContext().getResources().getString(R.string.common_operate_ok_caps));
        final CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                onBirthdayClicked();
            }

            @Override
            public void onCancel2() {

            }
        });
        dialog.setArguments(args);
        dialog.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
        dialog.show(getFragmentManager(), "confirm_dialog");
    }

    /**
     * Code 1 gives the male label and 2 the female label; any other value keeps the lowercase
     * "select" prompt.
     */
    private String genderText() {
        // 未知
        String gender = getString(R.string.common_operate_select).toLowerCase();
        switch (userInfo.gender) {
            case 1:
                gender = getString(R.string.common_content_male);
                break;
            case 2:
                gender = getString(R.string.common_content_female);
                break;
        }
        return gender;
    }

    /**
     * An unset birthday gives the lowercase "select" prompt. Otherwise the date is formatted in US
     * English as an abbreviated month, two-digit day, a comma and a four-digit year with a
     * trailing space.
     */
    private String birthdayText() {
        if (userInfo == null || userInfo.birthday == -1) {
            return getString(R.string.common_operate_select).toLowerCase();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy ", Locale.US);
        return formatter.format(userInfo.birthday);
    }

    private void onRegionClicked() {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("interest_title", getResources().getString(R.string.common_content_region));
        // Started through the host activity with request code 342; onActivityResult above reads
        // the chosen country, province and city.
        getActivity().startActivityForResult(intent, 342);

        Tracker.clickVe(EventBuilder.of("/Profile")
                .append("/Region")
                .append("/0")
                .build());
    }

    /**
     * Logs a popup event under /Profile/SelectPhoto each time an avatar upload finishes, whether
     * it succeeded or failed.
     */
    private void trackUpload(String status) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("status", status);
        Tracker.clickPopup(EventBuilder.of("/Profile").append("/SelectPhoto").build(), "/0");
    }

    /**
     * Returns the same "/Profile" path that prefixes this page's tracker events.
     */
    @Override
    public String getTitle() {
        return "/Profile";
    }
}
