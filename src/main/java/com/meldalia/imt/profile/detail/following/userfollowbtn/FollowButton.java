/*
 * Shows a follow toggle for a UserProfile, with follow, loading and following states driven by the
 * user's isMyFriend flag. After a login check, a tap sends ApiFacade.follow or ApiFacade.unfollow.
 * The responses update ChatContactCache, ContactManager, SessionManager and, for unfollow,
 * ContentCache before the button changes state. A follow answered with 201 also posts a local tip
 * message into the user's chat. Cache INSERT and DELETE events for the same user re-read
 * isMyFriend, so the button follows changes made elsewhere.
 */
package com.meldalia.imt.profile.detail.following.userfollowbtn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.AccountManager;
import app.share.ApiFacade;
import app.share.Callback;
import app.share.ChatMessage;
import app.share.ContactManager;
import app.share.ContentCache;
import app.share.HttpResponse;
import app.share.LoginChecker;
import app.share.MessageManager;
import app.share.MessageTypeUtils;
import app.share.ChatContactCache;
import app.share.SessionManager;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.ToastUtils;
import app.share.UserProfile;
import app.share.Tracker;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

/**
 * Follow toggle for a user. While attached, it mirrors relation changes reported by ChatContactCache.
 */
public class FollowButton extends ConstraintLayout {
    private String tag = "FollowButton";

    private TextView stateText;
    private ImageView stateImage;
    private View buttonView;
    private ProgressWheel progressBar;
    private LottieAnimationView animationView;
    private int state;
    private final int stateFollow = 0;
    private final int stateLoading = 1;
    private final int stateFollowing = 2;
    private Activity activity;
    private UserProfile user;
    /**
     * Tracking label set by the response callbacks. onButtonClick reads it right after starting a
     * request, so the event carries the value left by the previous response, or null before any.
     */
    private String status;
    private String portal;
    private boolean dismissAfterFollowed;
    /**
     * Set when the tip is posted, so sendAddFriendTip adds it only once. A completed unfollow
     * clears it, so a later follow posts a new tip.
     */
    private boolean addPending;
    /**
     * Held in a field so the same instance is passed to both addListener and removeListener.
     */
    private ChatContactCache.RecordListener listener = this::onRelationChanged;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens before the null check, so the listener is present even without a
        // user. onRelationChanged ignores events until a user is set.
        registerListener();
        if (user == null)
            return;
        if (user.isMyFriend()) {
            updateState(stateFollowing, false);
        } else {
            updateState(stateFollow, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    /**
     * Called from onDetachedFromWindow, pairing with registerListener in onAttachedToWindow, so a
     * detached button receives no cache events.
     */
    public void unregisterListener() {
        ChatContactCache.getInstance().removeListener(listener);
    }

    public void registerListener() {
        ChatContactCache.getInstance().addListener(listener);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.follow_button, this);
        stateImage = view.findViewById(R.id.img_state);
        stateText = view.findViewById(R.id.text_state);
        buttonView = findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progress_bar);
        buttonView.setOnClickListener(this::onButtonClick);
        animationView = findViewById(R.id.animation);
        animationView.setAnimation("follow.json");
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animationView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignored without a user or while loading. The tracking below reads isMyFriend after the
     * request call returns. While the flag is unchanged, a friend records /Follow/0/0 and a
     * non-friend records /Following/0/0.
     */
    private void onButtonClick(View v) {
        if (user == null)
            return;
        if (state == stateLoading) return;
        if (user.isMyFriend()) {
            requestUnfollow(user);
        } else {
            sendFollowRequest(user);
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Portal", portal);
        map.put("Status", status);
        if (user.isMyFriend()) {
            Tracker.clickVe(PathBuilder.createFrom("/Follow").append("/0").append("/0").build(), null, map);
        } else {
            Tracker.clickVe(PathBuilder.createFrom("/Following").append("/0").append("/0").build(), null, map);
        }
    }

    /**
     * Stores the state at once and applies the visuals on the UI thread. The loading case reads
     * user.isMyFriend, so a user must be set before loading is shown.
     */
    public void updateState(final int state, boolean affectAnim) {
        this.state = state;
        final Drawable commonBg = getResources().getDrawable(R.drawable.green_btn_bg);
        final Drawable followingBg = getResources().getDrawable(R.drawable.btn_bg_f2f2f2);
        final int defaultTextColor = getResources().getColor(R.color.color_ffffff);
        final int followingTextColor = getResources().getColor(R.color.common_base_color_green);
        TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception error) {
                switch (state) {
                    case stateFollow:
                        if (dismissAfterFollowed) {
                            buttonView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(GONE);
                        stateImage.setVisibility(GONE);
                        buttonView.setBackground(commonBg);
                        stateText.setVisibility(VISIBLE);
                        stateText.setText(R.string.common_operate_follow);
                        break;
                    case stateLoading:
                        // A running spinner is stopped first so spin() below starts it again.
                        if (progressBar.isSpinning()) {
                            progressBar.stopSpinning();
                        }
                        progressBar.setVisibility(VISIBLE);
                        stateImage.setVisibility(GONE);
                        stateText.setVisibility(GONE);
                        if (user.isMyFriend()) {
                            progressBar.setBarColor(followingTextColor);
                            buttonView.setBackground(followingBg);
                        } else {
                            progressBar.setBarColor(defaultTextColor);
                            buttonView.setBackground(commonBg);
                        }
                        progressBar.spin();
                        break;
                    case stateFollowing:
                        if (dismissAfterFollowed) {
                            buttonView.setVisibility(View.GONE);
                            if (affectAnim)
                                animationView.playAnimation();
                        } else {
                            // Without dismissal, only the following image shows on followingBg,
                            // with the text and spinner hidden.
                            progressBar.setVisibility(GONE);
                            stateText.setVisibility(GONE);
                            stateImage.setVisibility(VISIBLE);
                            stateImage.setImageDrawable(getResources().getDrawable(R.drawable.following));
                            buttonView.setBackground(followingBg);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns with no change when the login check returns true. Otherwise it shows loading and
     * makes sure the cache holds a record for the target before sending the request.
     */
    private void sendFollowRequest(final UserProfile target) {
        if (LoginChecker.guardActivity(activity)) return;
        updateState(stateLoading, false);
        if (!ChatContactCache.getInstance().containsRecord(target.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(target);
        }
        ApiFacade.follow(target.uuid, "", 0, new Callback<HttpResponse>() {
            @Override
            public void onResult(final HttpResponse response) {
                // Ignore results for a user that is no longer shown
                if (!target.equals(user))
                    return;
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        // A 201 counts as followed: the contact is marked finished, the record is
                        // inserted, the session is hidden and the tip is posted with the server
                        // time. A 200 returns the button to follow. A 404 also returns to follow
                        // and shows the add_friend_in_black_list toast. Any other code leaves the
                        // button in loading.
                        if (response.statusCode == HttpURLConnection.HTTP_CREATED) {
                            ContactManager.getInstance().markFinished(target.uuid);
                            ChatContactCache.getInstance().insertRecord(target);
                            SessionManager.getInstance().hideSession(target);
                            updateState(stateFollowing, true);
                            status = "Success";
                            sendAddFriendTip(response.serverTime);
                        } else if (response.statusCode == HttpURLConnection.HTTP_OK) {
                            updateState(stateFollow, false);
                            status = "Fail";
                        } else if (response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            ToastUtils.show(getContext(), R.string.add_friend_in_black_list, 3000);
                            updateState(stateFollow, false);
                            status = "Fail";
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                if (!target.equals(user))
                    return;
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        // A failed request always returns the button to follow and shows the
                        // send-failed toast.
                        updateState(stateFollow, false);
                        status = "Fail";
                        ToastUtils.show(getContext(), R.string.add_friend_send_failed, 3000);
                    }
                });
            }
        });
    }

    /**
     * Uses the same login check, loading state and cache-record setup as sendFollowRequest.
     */
    private void requestUnfollow(final UserProfile target) {
        if (LoginChecker.guardActivity(activity)) return;
        updateState(stateLoading, false);
        if (!ChatContactCache.getInstance().containsRecord(target.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(target);
        }
        ApiFacade.unfollow(target.uuid, new Callback<HttpResponse>() {
            @Override
            public void onResult(HttpResponse response) {
                // Any result, whatever its status code, tears down the local relation before
                // switching to the UI thread. It removes the cached content, deletes the cache
                // record, cancels the contact by mobile, shows the session again and then moves
                // the button to follow.
                if (!target.equals(user))
                    return;
                addPending = false;
                ContentCache.getInstance().remove(target.uuid);
                ChatContactCache.getInstance().deleteRecord(target);
                ContactManager.getInstance().cancel(target.mobile);
                SessionManager.getInstance().showSession(target);
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        updateState(stateFollow, false);
                        status = "Success";
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                if (!target.equals(user))
                    return;
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        // On error the user is still treated as followed, so the button returns to
                        // following.
                        updateState(stateFollowing, false);
                        status = "Fail";
                    }
                });
            }
        });
    }

    /**
     * A null user is ignored and the previous one is kept. The button hides itself when the uuid
     * matches the signed-in uid or passes MessageTypeUtils.isSupportedType. Otherwise it is shown.
     */
    public void setUser(UserProfile user) {
        if (user == null)
            return;
        this.user = user;
        state = this.user.isMyFriend() ? stateFollowing : stateFollow;
        updateState(state, false);
        if (this.user.uuid == AccountManager.getInstance().getUid() || MessageTypeUtils.isSupportedType(this.user.uuid)) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDismissAfterFollowed(boolean dismissAfterFollowed) {
        this.dismissAfterFollowed = dismissAfterFollowed;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    // Adds a local tip message to the chat with the newly followed user, once
    private void sendAddFriendTip(final long timestamp) {
        if (user == null)
            return;
        if (addPending)
            return;
        addPending = true;
        // A session is inserted first if the user has none. The tip carries the user as peer and
        // the signed-in uid, is stamped with the server time, and is handed to both MessageManager
        // and SessionManager.
        if (!SessionManager.getInstance().hasSession(user.uuid)) {
            SessionManager.getInstance().insertSession(user);
        }
        ChatMessage msg = new ChatMessage().initBasicAlt(user.uuid, AccountManager.getInstance().getUid(), user.uuid, 0).setText(getContext().getString(R.string.add_friend_tip_content)).setSendTime(timestamp);
        MessageManager.getInstance().receiveMessage(msg);
        SessionManager.getInstance().onMessageAdded(msg);
    }

    private void onRelationChanged(ChatContactCache.RecordListener.ChangeType type, UserProfile u) {
        // Only INSERT and DELETE events for this button's user, compared with equals, change the
        // state. The state comes from the event's user object. For example, an INSERT for a friend
        // switches to following without animation.
        if (user == null || !user.equals(u)) {
            return;
        }
        if (type == ChatContactCache.RecordListener.ChangeType.DELETE || type == ChatContactCache.RecordListener.ChangeType.INSERT) {
            if (u.isMyFriend()) {
                updateState(stateFollowing, false);
            } else {
                updateState(stateFollow, false);
            }
        }
    }
}
