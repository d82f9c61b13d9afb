/*
 * Shows a banner in a chat offering to add the other user as a friend, with an avatar that opens
 * their profile and a button that turns down their request. bindStranger fills the banner and
 * fades it in. The add button reloads the user's profile and then takes one of three paths: hide
 * at once if already a friend, accept their pending request through editContact, or send a follow
 * request (or open the blacklist page when confirmation is required). Each network callback runs
 * its UI step through TaskRunner.run, and success shows a short dialog that a Handler closes after
 * one second while the banner hides.
 */
package com.meldalia.imt.sessions.chat.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.share.ApiFacade;
import app.share.Callback;
import app.share.ContentCache;
import app.share.FollowSuccessDialog;
import app.share.HttpResponse;
import app.share.ImageLoadHelper;
import app.share.PageRouterHolder;
import app.share.ChatContactCache;
import app.share.SessionManager;
import app.share.TaskRegistry;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.ToastUtils;
import app.share.ToastUtils;
import app.share.UserProfile;
import app.share.ViewAnimations;
import app.share.Tracker;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

import java.net.HttpURLConnection;

public class AddStrangerNotifyView extends FrameLayout {

    private ImageView avatarView;
    private View blackListOperatorView;
    /** Shown while the stranger's friend request waits for an answer. */
    private View refuseView;
    private UserProfile stranger;
    /**
     * Carries the delayed dismiss of the success dialog, so onDetachedFromWindow can cancel it.
     */
    private Handler handler = new Handler();
    private FollowSuccessDialog successDialog;
    private RequestManager requestManager;

    public AddStrangerNotifyView(Context context) {
        this(context, null);
    }

    public AddStrangerNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddStrangerNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.chat_add_stranger_notify_view, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        blackListOperatorView = findViewById(R.id.black_list_operator_view);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        blackListOperatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.clickVe(PathBuilder.createFrom("/Follow").append("/0").append("/0").build());
                addStranger();
            }
        });
        refuseView = findViewById(R.id.refuse);
        refuseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseStranger();
            }
        });
    }


    /**
     * Passing null hides the banner. Otherwise the avatar is loaded with the RequestManager given
     * to setRequestManager, so that setter is expected to run first.
     */
    public void bindStranger(final UserProfile user) {
        stranger = user;
        if (stranger == null) {
            setVisibility(GONE);
        } else {
            ImageLoadHelper.loadUser(requestManager,
                    stranger, avatarView);
            // The refuse button shows only when ContentCache holds an entry for this user's uuid.
            // addStranger uses the same test to choose accepting over following.
            refuseView.setVisibility(ContentCache.getInstance().exists(stranger.uuid) ? VISIBLE : GONE);
            ViewAnimations.fadeIn(AddStrangerNotifyView.this, null);
            Tracker.showVe(PathBuilder.createFrom("/Chat")
                    .append("/Add")
                    .append("/0").build());
        }
    }

    private void openProfile() {
        if (stranger == null) {
            return;
        }
        PageRouterHolder.getRouter().openUserSettingsPage(getContext(), stranger, "chat_add_stranger");
    }


    private void addStranger() {
        // The profile is fetched again rather than using the bound one, so the friend flags
        // checked below reflect what the server currently returns.
        ApiFacade.loadUserInfo(stranger.uuid, new Callback<UserProfile>() {

            @Override
            public void onError(int total, int current) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        ToastUtils.show(R.string.chat_add_stranger_add_failed, 3000);
                    }
                });
            }

            @Override
            public void onResult(final UserProfile r) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        // An existing friendship needs no request, so only the success dialog
                        // shows and the banner hides.
                        if (r.isMyFriend) {
                            hideAfterSuccess();
                            return;
                        }
                        if (ContentCache.getInstance().exists(r.uuid)) {
                            acceptStranger(r);
                            return;
                        }

                        // Example: with friendConfirmation true and neither isHisFriend() nor
                        // isMyFriend() set, the blacklist page opens with entry 0. In every other
                        // case a follow request is sent directly.
                        if (r.friendConfirmation && !r.isHisFriend() && !r.isMyFriend()) {
                            PageRouterHolder.getRouter().openBlacklistPage(getContext(), r, 0);
                        } else {
                            sendFriendRequest(r, 0);
                        }
                    }
                });
            }
        });
    }

    private void hideAfterSuccess() {
        showSuccessDialog();
        setVisibility(GONE);
    }

    private void acceptStranger(final UserProfile user) {
        ApiFacade.editContact(user, true, new Callback<UserProfile>() {
            @Override
            public void onError(int total, int current) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        ToastUtils.show(R.string.chat_add_stranger_add_failed, 3000);
                    }
                });
            }

            @Override
            public void onResult(final UserProfile r) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        // a friend now: his chat leaves the stranger list, as after a follow
                        SessionManager.getInstance().hideSession(user);
                        hideAfterSuccess();
                    }
                });
            }
        });
    }


    private void refuseStranger() {
        // Passing false to editContact turns the request down. Unlike acceptStranger, success here
        // just hides the banner, with no dialog, and the chat session is left in place.
        ApiFacade.editContact(stranger, false, new Callback<UserProfile>() {
            @Override
            public void onError(int total, int current) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        ToastUtils.show(R.string.common_content_failed, 3000);
                    }
                });
            }

            @Override
            public void onResult(final UserProfile r) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        setVisibility(GONE);
                    }
                });
            }
        });
    }

    private void sendFriendRequest(final UserProfile stranger, int entry) {
        // The empty string and the entry value are passed through to the follow call unchanged;
        // this view only ever passes entry 0.
        ApiFacade.follow(stranger.uuid, "", entry, new Callback<HttpResponse>() {
            @Override
            public void onError(int total, int current) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        ToastUtils.show(getContext(), R.string.add_friend_send_failed, 3000);
                    }
                });
            }

            @Override
            public void onResult(final HttpResponse r) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception exception) {
                        // Only 201 Created counts as success: the task is marked finished, the
                        // user is added to the contact cache and their chat session is hidden. A
                        // 404 shows the blacklist toast, and any other status is ignored here.
                        if (r.statusCode == HttpURLConnection.HTTP_CREATED) {
                            TaskRegistry.getInstance().markFinished(stranger.uuid);
                            ChatContactCache.getInstance().insertRecord(stranger);
                            SessionManager.getInstance().hideSession(stranger);
                            hideAfterSuccess();
                        } else if (r.statusCode == HttpURLConnection.HTTP_NOT_FOUND) { //对方已经拉黑我
                            ToastUtils.show(getContext(), R.string.add_friend_in_black_list, 3000);
                        }
                    }
                });
            }
        });
    }

    private void showSuccessDialog() {
        successDialog = new FollowSuccessDialog(this.getContext(), R.style.Follow_Success_DialogTheme);
        successDialog.show();
        // One second after showing, the dialog is closed through dismissSuccessDialog, which skips
        // the dismiss if the view has since left the window.
        handler.postDelayed(() -> dismissSuccessDialog(), 1000);
    }

    private void dismissSuccessDialog() {
        if (successDialog != null && isAttachedToWindow()) {
            successDialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping pending callbacks stops the delayed dismiss from running after detach, and the
        // dialog is closed here instead so it does not outlive the view.
        handler.removeCallbacksAndMessages(null);
        if (successDialog != null) {
            successDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }
}
