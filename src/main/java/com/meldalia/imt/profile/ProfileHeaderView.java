/*
 * Shows the header of a user profile and runs the actions started from it: chat, follow and
 * unfollow, changing the cover image, previewing the avatar, and copying the public id. The host
 * fragment must call setParams first, which sets the activity, the Glide RequestManager and the
 * CoverPicker. updateForUser then stores the user id, picks which buttons show for the signed-in
 * user, an assistant or another user, and binds the cached profile through bindUserInfo. Network
 * callbacks compare their captured profile with userInfo, so a reply for a profile that is no
 * longer bound is dropped. Cover changes go from the picker through upload and profile update,
 * with a loading dialog shown until the update finishes.
 */
package com.meldalia.imt.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.share.AccountManager;
import app.share.ApiFacade;
import app.share.ApiResponse;
import app.share.AppContext;
import app.share.CoverPicker;
import app.share.AvatarPreviewFragment;
import app.share.BaseFragment;
import app.share.Callback;
import app.share.ChatMessage;
import app.share.ContentCache;
import app.share.FollowersFragment;
import app.share.FollowingFragment;
import app.share.AuthApi;
import app.share.HttpResponse;
import app.share.ImageLoadHelper;
import app.share.ImageLoader2;
import app.share.LoadingDialog;
import app.share.Location2;
import app.share.LoginChecker;
import app.share.NumberFormatter;
import app.share.FileRecordManager;
import app.share.MessageTypeUtils;
import app.share.PageRouterHolder;
import android.support.v4.app.ActivityCompat;
import app.share.ProfileFragment;
import app.share.ProfileTracker;
import app.share.ChatContactCache;
import com.bumptech.glide.RequestManager;
import app.share.SessionManager;
import app.share.TaskCallback;
import app.share.TaskRegistry;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.ToastUtils;
import app.share.DisplayNameHelper;
import app.share.UserProfile;
import app.share.Tracker;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.ProgressWheel;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.support.v4.app.ActivityOptionsCompat;

public class ProfileHeaderView extends ConstraintLayout {
    private ImageView coverImage;
    private ImageView avatarImage;

    private View editButton;
    private View coverEditButton;
    private TextView chatButton;
    private View chatOnlyButton;
    private TextView followButton;
    /**
     * Set only by setParams. Chat, profile editing and the avatar preview all pass it on, so
     * setParams must run before those actions.
     */
    private Activity activity;

    private TextView nicknameView;
    private TextView weshareIdView;
    private TextView signatureView;
    private TextView ageView;
    private TextView regionView;

    private TextView likeCountView;
    private TextView followCountView;
    private TextView fansCountView;

    private View likeButton;
    private View followingButton;
    private View fansButton;
    private View line1;
    private View line2;

    private RequestManager requestManager;
    private CoverPicker coverPicker;

    /**
     * Id of the user shown, set by updateForUser. It is compared with the signed-in uid to decide
     * which actions the header allows.
     */
    private long userId;
    /**
     * Profile last bound by bindUserInfo. Network callbacks check target.equals(userInfo) against
     * it to drop replies meant for an earlier profile.
     */
    private UserProfile userInfo;
    /**
     * Passed to ProfileTracker with each cover upload outcome.
     */
    private String reportKey;

    private LoadingDialog loadingDialog;
    private FollowListener followListener;
    /**
     * Set once a friend-request tip message has been added, so a second successful follow adds no
     * second tip. It is cleared after an unfollow succeeds.
     */
    private boolean friendRequestPending;

    private View assistantDesc;

    private ProgressWheel followProgress, followedProgress;
    private View followedButton;
    private View followedIcon;

    private BaseFragment host;
    /**
     * Only a picked image path is acted on; the source-selected callback has an empty body.
     */
    private CoverPicker.PickListener pickerListener = new CoverPicker.PickListener() {
        @Override
        public void onSourceSelected(int resId) {

        }

        @Override
        public void onAvatarPathSelected(String path) {
            onCoverSelected(path);
        }
    };

    public ProfileHeaderView(Context context) {
        this(context, null);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.prefile_header_view, this);

        likeButton = findViewById(R.id.like);
        followingButton = findViewById(R.id.following);
        fansButton = findViewById(R.id.fans);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        assistantDesc = findViewById(R.id.assistant_desc);

        coverEditButton = findViewById(R.id.cover_edit);
        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(this::onEditClick);
        chatButton = (TextView) findViewById(R.id.chat);
        chatButton.setOnClickListener(this::onChatClick);

        chatOnlyButton = findViewById(R.id.chat_only);
        chatOnlyButton.setOnClickListener(this::onChatOnlyClick);

        followButton = (TextView) findViewById(R.id.follow);
        followButton.setOnClickListener(this::onFollowClick);
        followedIcon = findViewById(R.id.followed_icon);
        followedButton = findViewById(R.id.followed);
        followedButton.setOnClickListener(this::onFollowedClick);
        followedProgress = (ProgressWheel) findViewById(R.id.progress_bar_followed);
        followProgress = (ProgressWheel) findViewById(R.id.progress_bar_follow);

        coverImage = (ImageView) findViewById(R.id.cover_iv);
        coverImage.setOnClickListener(this::onCoverClick);

        avatarImage = (ImageView) findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this::onAvatarClick);

        nicknameView = (TextView) findViewById(R.id.nickname);
        weshareIdView = (TextView) findViewById(R.id.weshare_id);
        weshareIdView.setOnLongClickListener(this::onWeshareIdLongClick);
        signatureView = (TextView) findViewById(R.id.signature);
        ageView = (TextView) findViewById(R.id.age);
        ageView.setOnClickListener(this::onAgeClick);
        regionView = (TextView) findViewById(R.id.region);
        regionView.setOnClickListener(this::onRegionClick);

        likeCountView = (TextView) findViewById(R.id.like_count);
        likeCountView.setOnClickListener(this::onLikeCountClick);
        followCountView = (TextView) findViewById(R.id.follow_count);
        followCountView.setOnClickListener(this::onFollowCountClick);
        fansCountView = (TextView) findViewById(R.id.fans_count);
        fansCountView.setOnClickListener(this::onFansCountClick);
    }

    private void onEditClick(View v) {
        openEditProfile();
        String page = PathBuilder.createFrom("/Detail").append("/Profile").append("/0").build();
        Tracker.clickVe(page);
    }

    private void onChatClick(View v) {
        openChat();
    }

    private void onChatOnlyClick(View v) {
        openChat();
    }

    private void onFollowClick(View v) {
        follow();
    }

    private void onFollowedClick(View v) {
        unfollow();
    }

    private void onCoverClick(View v) {
        changeBackground();
    }

    private void onAvatarClick(View v) {
        showAvatarPreview();
    }

    private boolean onWeshareIdLongClick(View v) {
        copyWeshareId();
        // Returning true marks the long click as handled, so no ordinary click is delivered after
        // it.
        return true;
    }

    /**
     * Taps on age and region open the same editor as the edit button, but each logs its own click
     * path. The editor opens only on the signed-in user's own profile.
     */
    private void onAgeClick(View v) {
        openEditProfile();
        String page = PathBuilder.createFrom("/Detail").append("/Birthday").append("/0").build();
        Tracker.clickVe(page);
    }

    private void onRegionClick(View v) {
        openEditProfile();
        String page = PathBuilder.createFrom("/Detail").append("/Region").append("/0").build();
        Tracker.clickVe(page);
    }

    private void onLikeCountClick(View v) {
        // onDetach has an empty body, so a tap on the like count has no effect.
        onDetach();
    }

    private void onFollowCountClick(View v) {
        // The follow count opens the following list and the fans count the followers list, and
        // only on the signed-in user's own profile.
        openSignatureEditor();
    }

    private void onFansCountClick(View v) {
        openTagEditor();
    }

    public void setParams(BaseFragment host) {
        // When the fragment is not attached, the method returns without changing anything and
        // requestManager stays null. bindUserInfo then returns early, so nothing is bound.
        if (host == null || host.getContext() == null || host.getActivity() == null) return;

        this.host = host;
        this.activity = host.getActivity();

        requestManager = ImageLoader2.with(host);
        // The picker reports a chosen image back through pickerListener, and its crop shape is set
        // to a rectangle.
        coverPicker = new CoverPicker(host.getActivity(), true, pickerListener, true);
        coverPicker.setCropShape("rect");
    }

    public void updateForUser(long userId) {
        this.userId = userId;

        long self = AccountManager.getInstance().getUid();
        // On the signed-in user's profile only the cover-edit and edit buttons show. An assistant
        // (isSupportedType) gets only the single chat button. Any other user gets chat, follow and
        // followed, which bindUserInfo then narrows by friend state.
        boolean isMe = userId == self;
        boolean isAssistant = MessageTypeUtils.isSupportedType(userId);

        coverEditButton.setVisibility(isMe ? View.VISIBLE : View.GONE);
        editButton.setVisibility(isMe ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(!isMe && !isAssistant ? VISIBLE : GONE);
        followButton.setVisibility(!isMe && !isAssistant ? VISIBLE : GONE);
        followedButton.setVisibility(!isMe && !isAssistant ? VISIBLE : GONE);
        chatOnlyButton.setVisibility(isAssistant ? VISIBLE : GONE);

        // The profile comes from the local contact cache. If getRecord yields null, bindUserInfo
        // returns at once and the fields from the previous bind stay on screen.
        UserProfile info = ChatContactCache.getInstance().getRecord(userId);
        ProfileHeaderView.this.bindUserInfo(info);
    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    private void showAvatarPreview() {
        // No preview opens without a bound profile and a non-empty status string from
        // DisplayNameHelper, because that string is what the preview receives.
        if (userInfo == null || TextUtils.isEmpty(DisplayNameHelper.getStatus(userInfo))) {
            return;
        }

        Intent intent = new Intent(activity, UserAvatarPreviewActivity.class);
        AvatarPreviewFragment fragment = new AvatarPreviewFragment();

        Bundle args = new Bundle();
        // The status string and the fragment are handed over as keys returned by
        // AppContext.putObject, rather than being put into the Bundle and Intent themselves.
        args.putString("key_item", AppContext.putObject((Object) DisplayNameHelper.getStatus(userInfo)));
        fragment.setArguments(args);
        intent.putExtra("key_fragment", AppContext.putObject(fragment));

        // The preview activity opens with a scale-up animation from the avatar's bounds, from 0,0
        // to its current width and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(avatarImage, 0, 0, avatarImage.getWidth(), avatarImage.getHeight());
        ActivityCompat.startActivity(activity, intent, options.toBundle());

        String page = PathBuilder.createFrom("/Detail").append("/Avatar").append("/0").build();
        Tracker.clickVe(page);
    }

    public void bindUserInfo(UserProfile user) {
        // Returns before changing anything when the profile is null or when setParams has not set
        // requestManager.
        if (user == null || requestManager == null) return;
        // setChatButtonState reads only userId, so calling it before userInfo is replaced does not
        // change its result.
        setChatButtonState(user.isMyFriend());
        userInfo = user;
        ImageLoadHelper.loadUrl(requestManager, DisplayNameHelper.getBackgroundUrl(user), coverImage, 0, null, null);
        ImageLoadHelper.loadUser(requestManager, user, avatarImage);

        nicknameView.setText(DisplayNameHelper.getName(user));
        // Gender 1 shows the male icon and any other nonzero value the female icon. For 0 no
        // drawable is set, so an icon from an earlier bind stays in place.
        if (user.getGender() != 0) {
            Drawable genderIcon = getContext().getResources().getDrawable(user.getGender() == 1 ? R.drawable.gender_male : R.drawable.gender_female);
            genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
            nicknameView.setCompoundDrawables(null, null, genderIcon, null);
        }

        if (user != null && !TextUtils.isEmpty(user.rstId)) {
            weshareIdView.setText(getContext().getResources().getString(R.string.prof_weshare_id, user.rstId));
            weshareIdView.setVisibility(VISIBLE);
        } else {
            weshareIdView.setVisibility(GONE);
        }

        String signature = DisplayNameHelper.getBio(user);
        // On one's own profile an empty bio shows a placeholder text and the view stays visible.
        // For others, the view is hidden when the bio is empty.
        if (user.uuid == AccountManager.getInstance().getUid()) {
            signatureView.setText(TextUtils.isEmpty(signature) ? getResources().getString(R.string.prof_profile_info_empty_title) : signature);
        } else {
            signatureView.setVisibility(TextUtils.isEmpty(signature) ? GONE : VISIBLE);
            signatureView.setText(signature);
        }

        // A birthday of -1 hides the age view, although the text is still formatted from that
        // value.
        ageView.setText(formatAge(user.birthday));
        ageView.setVisibility(user.birthday != -1 ? VISIBLE : GONE);

        String region = formatRegion(user);
        regionView.setVisibility(TextUtils.isEmpty(region) ? GONE : VISIBLE);
        regionView.setText(TextUtils.isEmpty(region) ? "" : region);

        // Counts of 0 or below show as "0" and skip the formatter.
        likeCountView.setText(user.likeRecord <= 0 ? "0" : NumberFormatter.formatCount(user.likeRecord));
        followCountView.setText(user.followRecord <= 0 ? "0" : NumberFormatter.formatCount(user.followRecord));
        fansCountView.setText(user.followedRecord <= 0 ? "0" :
                NumberFormatter.formatCount(user.followedRecord));

        // For an assistant, the counts, their buttons and the two separators become INVISIBLE,
        // which keeps their layout space, and a description shows in their place.
        if (MessageTypeUtils.isSupportedType(user.uuid)) {
            likeCountView.setVisibility(View.INVISIBLE);
            fansCountView.setVisibility(View.INVISIBLE);
            followCountView.setVisibility(View.INVISIBLE);

            likeButton.setVisibility(View.INVISIBLE);
            fansButton.setVisibility(View.INVISIBLE);
            followingButton.setVisibility(View.INVISIBLE);
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.INVISIBLE);
            assistantDesc.setVisibility(View.VISIBLE);
        }
    }

    public void openChat() {
        String page = PathBuilder.createFrom("/Detail").append("/Chat").append("/0").build();
        Tracker.clickVe(page);

        // The click is logged before the login check, so it is counted even when guardActivity
        // returns true and no chat opens.
        if (LoginChecker.guardActivity(activity)) return;
        startChat();
    }

    public void openEditProfile() {
        // Only the signed-in user's own profile can be edited; on any other profile the call does
        // nothing.
        if (userId != AccountManager.getInstance().getUid()) return;

        ProfileFragment fragment = new ProfileFragment();
        CommonActivity.startWithFragment(activity, fragment);
    }

    public void copyWeshareId() {
        copyWeshareIdToClipboard();
    }

    public void changeBackground() {
        // The cover can be changed only on one's own profile. The picker result must come back
        // through onActivityResult.
        if (userId != AccountManager.getInstance().getUid()) return;

        coverPicker.show();

        String page = PathBuilder.createFrom("/Detail").append("/Background").append("/0").build();
        Tracker.clickVe(page);
    }

    public void openSignatureEditor() {
        // Opens the following list with an empty argument bundle. openTagEditor does the same for
        // the followers list.
        if (userId == AccountManager.getInstance().getUid()) {
            FollowingFragment fragment = new FollowingFragment();
            final Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            CommonActivity.startWithFragment(getContext(), fragment);
        }
    }

    public void openTagEditor() {
        if (userId == AccountManager.getInstance().getUid()) {
            FollowersFragment fragment = new FollowersFragment();
            final Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            CommonActivity.startWithFragment(getContext(), fragment);
        }
    }

    public void onDetach() {

    }

    /**
     * Age is only the difference of calendar years in the default time zone. Someone born in
     * December of year Y and checked in January of year Y+1 gets 1. Results at or below 0 become
     * 0, so a birthday in the current or a later year reads as 0.
     */
    private String formatAge(long birthday) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

        String currentString = formatter.format(new Date());
        int currentYear = Integer.parseInt(currentString);
        // birthday is treated as epoch milliseconds, as the java.util.Date constructor expects.
        String birthdayString = formatter.format(new Date(birthday));
        int birthdayYear = Integer.parseInt(birthdayString);

        int age = currentYear - birthdayYear;
        if (age <= 0) {
            age = 0;
        }
        return getResources().getString(R.string.prof_years_old, age);
    }

    private String formatRegion(UserProfile user) {
        Location2 loc = user.getRegion();

        if (loc == null) {
            return "";
        } else {
            String country = "";
            String province = "";

            // Country and province are joined with a dash, so country A and province B give "A-B".
            // Only a province gives "-B", and neither gives "".
            country = TextUtils.isEmpty(loc.country) ? "" : loc.country;
            province = TextUtils.isEmpty(loc.province) ? "" : "-" + loc.province;

            return country + province;
        }
    }

    private void copyWeshareIdToClipboard() {
        // Does nothing until a profile has been bound.
        if (userInfo == null) return;

        final String rstId = userInfo.rstId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(rstId);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(null, rstId);
            clipboard.setPrimaryClip(clip);
        }

        // Confirms the copy with a toast, passing 3 * 1000 as ToastUtils' duration argument.
        ToastUtils.show(getContext().getResources().getString(R.string.prof_copy_id), 3 * 1000);
    }

    private void startChat() {
        if (userInfo == null) return;

        // Before the user page opens, the user is added to the contact cache and given a local
        // session when either is missing.
        if (!ChatContactCache.getInstance().containsRecord(userId)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userInfo);
        }

        if (!SessionManager.getInstance().hasSession(userId)) {
            SessionManager.getInstance().addLocalSession(userId, 0, userInfo.isMyFriend());
        }

        PageRouterHolder.getRouter().openUserPage(activity, userId);

        String page = PathBuilder.createFrom("/Detail").append("/Chat").append("/0").build();
        // A second click record, with null extras, is added to the one that openChat already
        // logged.
        Tracker.clickVe(page, null, null);
    }


    /**
     * With true, the followed button hides its icon and a green wheel spins in its place. With
     * false, the follow button's text turns transparent and a white wheel spins over it. A wheel
     * that is already running is stopped first, so the spin starts fresh.
     */
    private void setFollowLoading(boolean needAnim) {
        if (needAnim) {
            if (followedProgress.isSpinning()) followedProgress.stopSpinning();
            followedProgress.setBarColor(getResources().getColor(R.color.common_base_color_green));
            followedIcon.setVisibility(INVISIBLE);
            followedProgress.setVisibility(VISIBLE);
            followedProgress.spin();
        } else {
            if (followProgress.isSpinning()) followProgress.stopSpinning();
            followProgress.setBarColor(getResources().getColor(R.color.color_ffffff));
            followButton.setTextColor(Color.TRANSPARENT);
            followProgress.setVisibility(VISIBLE);
            followProgress.spin();
        }
    }

    /**
     * Ends the loading that setFollowLoading started on the same button. true shows the followed
     * icon again and false restores the follow text color. Both wheels are hidden in either case.
     */
    private void setFollowedState(boolean follow) {
        if (follow) {
            if (followedProgress.isSpinning()) followedProgress.stopSpinning();
            followedIcon.setVisibility(VISIBLE);
        } else {
            if (followProgress.isSpinning()) followProgress.stopSpinning();
            followButton.setTextColor(getResources().getColor(R.color.common_textcolor_ffffff));
        }
        followProgress.setVisibility(GONE);
        followedProgress.setVisibility(GONE);
    }

    /**
     * A friend has the follow button hidden and the followed one shown. Another user, the reverse.
     */
    private void setChatButtonState(boolean follow) {
        // Neither shows on the own profile or an assistant's (updateForUser).
        boolean other = userId != AccountManager.getInstance().getUid() && !MessageTypeUtils.isSupportedType(userId);
        // Both branches give the chat button the same color and background, so only the follow
        // button's visibility differs between them.
        followedButton.setVisibility(other && follow ? VISIBLE : GONE);
        if (follow || !other) {
            followButton.setVisibility(GONE);
            chatButton.setTextColor(getResources().getColor(R.color.common_base_color_green));
            chatButton.setBackground(getResources().getDrawable(R.drawable.userprofile_chat_btn_bg));
        } else {
            followButton.setVisibility(VISIBLE);
            chatButton.setTextColor(getResources().getColor(R.color.common_base_color_green));
            chatButton.setBackground(getResources().getDrawable(R.drawable.userprofile_chat_btn_bg));
        }
    }

    private void follow() {
        // The profile is captured so that each callback can tell whether the header still shows
        // the same profile when the reply arrives.
        final UserProfile target = userInfo;
        if (target == null) return;
        if (LoginChecker.guardActivity(activity)) return;
        // The follow button spins until a reply arrives, and the user is cached as a contact first
        // if absent.
        setFollowLoading(false);
        if (!ChatContactCache.getInstance().containsRecord(target.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(target);
        }

        // On error, the follow button goes back to the non-friend state with a failure toast. The
        // listener is called inside onError itself, not inside the posted task.
        ApiFacade.follow(target.uuid, "", 0, new Callback<HttpResponse>() {
            @Override
            public void onError(int done, int maximum) {
                if (!target.equals(userInfo)) return;
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        setChatButtonState(false);
                        ToastUtils.show(getContext(), R.string.add_friend_send_failed, 3 * 1000);
                    }
                });
                followListener.onAddFriendFailed();
            }

            @Override
            public void onResult(HttpResponse respond) {
                if (!target.equals(userInfo)) return;

                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        // 201 counts as followed: the icon returns, the user is stored as a
                        // contact, the session is hidden, a friend-request tip is added and the
                        // listener is told. 200 and 404 leave the user not followed, and 404 also
                        // shows a block-list toast. No other code changes anything here.
                        if (respond.statusCode == HttpURLConnection.HTTP_CREATED) {
                            setFollowedState(true);
                            TaskRegistry.getInstance().markFinished(target.uuid);
                            ChatContactCache.getInstance().insertRecord(target);
                            SessionManager.getInstance().hideSession(target);
                            setChatButtonState(true);
                            showFriendRequestTip(respond.serverTime);
                            followListener.onAddFriendSucceeded(userId);
                        } else if (respond.statusCode == HttpURLConnection.HTTP_OK) {
                            setFollowedState(false);
                            setChatButtonState(false);
                        } else if (respond.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            ToastUtils.show(getContext(), R.string.add_friend_in_black_list, 3 * 1000);
                            setFollowedState(false);
                            setChatButtonState(false);
                        }
                    }
                });
            }
        });
    }

    private void unfollow() {
        final UserProfile target = userInfo;
        if (target == null) return;
        if (LoginChecker.guardActivity(activity)) return;
        // The followed button spins while the unfollow request runs.
        setFollowLoading(true);
        if (!ChatContactCache.getInstance().containsRecord(target.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(target);
        }

        ApiFacade.unfollow(target.uuid, new Callback<HttpResponse>() {
            @Override
            public void onError(int done, int maximum) {
                // On error, the header goes back to showing the user as followed.
                if (!target.equals(userInfo)) return;
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        setFollowedState(true);
                        setChatButtonState(true);
                    }
                });
            }

            @Override
            public void onResult(HttpResponse object) {
                if (!target.equals(userInfo)) return;
                // Local state is cleared before the UI task is posted: the tip flag, cached
                // content, the contact record and the pending task are removed, and the session is
                // shown again.
                friendRequestPending = false;
                ContentCache.getInstance().remove(target.uuid);
                ChatContactCache.getInstance().deleteRecord(target);
                TaskRegistry.getInstance().cancel(target.uuid);
                SessionManager.getInstance().showSession(target);
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        setFollowedState(false);
                        setChatButtonState(false);
                        // The profile is fetched again, as after a follow, for its new counts.
                        followListener.onAddFriendSucceeded(userId);
                    }
                });
            }
        });
    }

    // Adds a local tip message to the chat with the user once a friend request was sent
    private void showFriendRequestTip(long timeMs) {
        // Nothing is added without a bound profile, or when a tip was already added since the last
        // unfollow.
        if (userInfo == null) {
            return;
        }

        if (friendRequestPending) {
            return;
        }

        friendRequestPending = true;

        // A session is created first when absent, so the tip message is added to an existing
        // session.
        if (!SessionManager.getInstance().hasSession(userInfo.uuid)) {
            SessionManager.getInstance().insertSession(userInfo);
        }

        // The send time comes from the serverTime of the follow reply, not from the device clock.
        ChatMessage msg = new ChatMessage()
                .initBasicAlt(userInfo.uuid, AccountManager.getInstance().getUid(), userInfo.uuid, 0)
                .setText(getContext().getString(R.string.add_friend_tip_content))
                .setSendTime(timeMs);
        FileRecordManager.getInstance().remove(msg);
        SessionManager.getInstance().onMessageAdded(msg);
    }

    /**
     * onAddFriendSucceeded receives the shown userId after a follow answered with 201 and after
     * every successful unfollow reply. onAddFriendFailed is called after a follow error.
     */
    public interface FollowListener {
        void onAddFriendSucceeded(long guid);

        void onAddFriendFailed();
    }

    /**
     * The host must forward its activity results here so the picker receives the chosen image.
     * setParams must have run, because it creates coverPicker.
     */
    public void onActivityResult(int onActivityResult, int resultCode, Intent data) {
        coverPicker.onActivityResult(onActivityResult, resultCode, data);
    }

    private void showLoading() {
        // Each call creates a new dialog, and hideLoading dismisses only the latest one.
        loadingDialog = new LoadingDialog();
        Bundle loadingBundle = new Bundle();
        loadingBundle.putString("message", this.getResources().getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(loadingBundle);

        host.getFragmentManager().beginTransaction().add(loadingDialog, "").commit();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void onCoverSelected(String path) {
        if (userInfo == null) return;
        // A null path is ignored. A non-empty path is uploaded first. An empty path skips the
        // upload and is set as the background directly.
        if (path == null) return;
        showLoading();
        if (!TextUtils.isEmpty(path)) {
            uploadCover(path);
        } else {
            UserProfile profile = new UserProfile();
            // A copy merged from userInfo is changed, so the bound profile stays as it is until
            // the update succeeds and rebinds.
            profile.mergeFrom(userInfo);
            profile.setBackground(path);
            updateCover(profile);
        }
    }

    private void uploadCover(String path) {
        if (userInfo == null) return;

        AuthApi.uploadCover(path, AccountManager.getInstance().getUid(), AccountManager.getInstance().getDevToken(),
                new TaskCallback() {
                    @Override
                    public void onSucceeded(ApiResponse response) {
                        // The new background is the thumbnailUrl field of the data object in the
                        // response JSON.
                        String thumbnailUrl = response.getData().optJSONObject("data").optString("thumbnailUrl");
                        UserProfile profile = new UserProfile();
                        profile.mergeFrom(userInfo);
                        profile.setBackground(thumbnailUrl);
                        updateCover(profile);

                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        // An upload failure only hides the dialog and records the failure; unlike
                        // a failed profile update, it shows no toast.
                        TaskRunner.post(new TaskRunner.TaskCallback2() {
                            @Override
                            public void execute(Exception e) {
                                hideLoading();
                                ProfileTracker.reportUploadPhotos(reportKey, "failed");
                            }
                        });
                    }
                });
    }

    private void updateCover(final UserProfile info) {
        if (info == null) return;
        ApiFacade.updateProfile(info, new Callback<UserProfile>() {
            @Override
            public void onError(int done, int maximum) {

                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        hideLoading();
                        ToastUtils.show(R.string.prof_upload_info_failed, Toast.LENGTH_SHORT);
                        ProfileTracker.reportUploadPhotos(reportKey, "failed");
                    }
                });
            }

            @Override
            public void onResult(UserProfile object) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        // The profile that was sent is bound, not the object the server returned,
                        // so the header shows the new cover.
                        bindUserInfo(info);
                        hideLoading();
                        ProfileTracker.reportUploadPhotos(reportKey, "success");
                    }
                });
            }
        });
    }
}
