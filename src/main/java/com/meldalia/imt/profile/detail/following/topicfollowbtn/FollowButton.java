/*
 * Shows a follow toggle for a Topic, switching among three visual states: follow, loading and
 * following. A tap sends the topic name and its current followed flag to ApiFacade.setStatus and
 * shows a spinner while the request runs. The callback then sets the Topic's followed flag,
 * updates the view and records a Tracker click carrying the portal and status. Taps do nothing
 * until setTopic supplies a topic. setActivity provides the activity handed to the login check.
 */
package com.meldalia.imt.profile.detail.following.topicfollowbtn;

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

import app.share.ApiFacade;
import app.share.Callback;
import app.share.LoginChecker;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.Topic;
import app.share.Tracker;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;

import java.util.LinkedHashMap;

public class FollowButton extends ConstraintLayout {
    private String tag = "FollowButton";

    private TextView stateText;
    private ImageView stateImage;
    private View buttonView;
    private ProgressWheel progressBar;
    private LottieAnimationView animationView;
    /**
     * Current state, one of the three constants below. While it is stateLoading, taps are ignored
     * until a callback moves it on.
     */
    private int state;
    private final int stateFollow = 0;
    private final int stateLoading = 1;
    private final int stateFollowing = 2;
    private Activity activity;
    private Topic topic;
    /**
     * Tracking label. It is set to "Success" for any setStatus result, true or false, and to
     * "failed" on error.
     */
    private String status;
    private String portal;
    /**
     * When true, reaching following hides the button and can play the animation instead of showing
     * the following style. Returning to follow shows the button again.
     */
    private boolean dismissAfterFollowed;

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
        // Re-applies the state from topic.followed without animation each time the view is
        // attached, so the display matches the flag as it stands then.
        if (topic == null)
            return;
        if (topic.followed) {
            updateState(stateFollowing, false);
        } else {
            updateState(stateFollow, false);
        }
    }

    private void initView() {
        // The animation view is visible only while it plays. The listener below shows it on start
        // and hides it on end or cancel.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.follow_button, this);
        buttonView = view.findViewById(R.id.button);
        stateImage = view.findViewById(R.id.img_state);
        stateText = view.findViewById(R.id.text_state);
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
     * A tap during loading is ignored, so only one request runs at a time. Both branches end in
     * requestFollow.
     */
    private void onButtonClick(View v) {
        if (topic == null)
            return;
        if (state == stateLoading) return;
        if (topic.isFollowed()) {
            unfollow(topic);
        } else {
            tryFollow(topic);
        }
    }

    /**
     * Stores the state at once but applies the visuals on the UI thread. Drawables and colors are
     * resolved on the calling thread first. affectAnim only matters for stateFollowing with
     * dismissAfterFollowed set.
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
                        stateText.setTextColor(defaultTextColor);
                        break;
                    case stateLoading:
                        // A running spinner is stopped first so spin() below starts it again.
                        if (progressBar.isSpinning()) {
                            progressBar.stopSpinning();
                        }
                        progressBar.setVisibility(VISIBLE);
                        stateImage.setVisibility(GONE);
                        stateText.setVisibility(GONE);
                        // The loading look matches the state being left. A followed topic keeps
                        // followingBg with a followingTextColor bar. Otherwise the button keeps
                        // commonBg with a defaultTextColor bar.
                        if (topic.isFollowed()) {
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
                            progressBar.setVisibility(GONE);
                            stateImage.setVisibility(VISIBLE);
                            // Without dismissal, only the topic_following image shows on
                            // followingBg, and the text stays hidden.
                            stateImage.setBackground(getResources().getDrawable(R.drawable.topic_following));
                            buttonView.setBackground(followingBg);
                            stateText.setText(R.string.common_operate_following);
                            stateText.setVisibility(GONE);
                        }
                        break;
                }
            }
        });
    }


    private void tryFollow(Topic topic) {
        // Returns without a request when LoginChecker.guardActivity returns true.
        if (LoginChecker.guardActivity(activity)) return;
        requestFollow(topic);
    }

    /**
     * Sends the same request as a follow. setStatus receives the topic's current followed flag,
     * and that flag is what separates the two cases.
     */
    private void unfollow(Topic topic) {
        requestFollow(topic);
    }

    /**
     * Shows loading, then calls setStatus. Callback work goes through TaskRunner.execute, and
     * updateState switches to the UI thread by itself.
     */
    private void requestFollow(Topic topic) {
        updateState(stateLoading, false);
        ApiFacade.setStatus(topic.name, topic.isFollowed(), new Callback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        status = "Success";
                        // A true result marks the topic followed and plays the follow animation
                        // when dismissing. A false result marks it not followed.
                        if (success) {
                            updateState(stateFollowing, true);
                            topic.setFollowed(true);
                        } else {
                            updateState(stateFollow, false);
                            topic.setFollowed(false);
                        }
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("Portal", portal);
                        map.put("Status", status);
                        // The path is chosen from the field's flag after the update. For example,
                        // a true result records /Following/Topic/0.
                        if (FollowButton.this.topic.isFollowed()) {
                            Tracker.clickVe(PathBuilder.createFrom("/Following").append("/Topic").append("/0").build(), null, map);
                        } else {
                            Tracker.clickVe(PathBuilder.createFrom("/Follow").append("/Topic").append("/0").build(), null, map);
                        }

                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                // On error the topic flag is left unchanged, and the button returns to the state
                // that matches it.
                status = "failed";
                TaskRunner.execute(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception error) {
                        if (topic.isFollowed()) {
                            updateState(stateFollowing, false);
                        } else {
                            updateState(stateFollow, false);
                        }
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("Portal", portal);
                        map.put("Status", status);
                        if (FollowButton.this.topic.isFollowed()) {
                            Tracker.clickVe(PathBuilder.createFrom("/Follow").append("/Topic").append("/0").build(), null, map);
                        } else {
                            Tracker.clickVe(PathBuilder.createFrom("/Following").append("/Topic").append("/0").build(), null, map);
                        }
                    }
                });
            }
        });
    }

    /**
     * The topic must be non-null because its flag is read immediately. Visuals are applied without
     * animation.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
        state = this.topic.isFollowed() ? stateFollowing : stateFollow;
        updateState(state, false);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDismissAfterFollowed(boolean dismissAfterFollowed) {
        this.dismissAfterFollowed = dismissAfterFollowed;
    }

    /**
     * Sent as the Portal value in every tracking event.
     */
    public void setPortal(String portal) {
        this.portal = portal;
    }
}
