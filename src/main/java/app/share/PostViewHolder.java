/*
 * Binds one post into a feed row and turns taps on the row's controls into calls on a
 * DiscoveryActionListener. The four-argument constructor looks up every child view once and
 * prepares the two Lottie overlays. bind then fills text, counts, icons and visibility from the
 * Post and installs click listeners that capture that Post. After a tap, toggleLike and the
 * increase methods write new values into the same Post fields that bind reads, so a later rebind
 * shows the same numbers. Several listener calls pass this holder along so the listener can call
 * those update methods.
 */
package app.share;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.meldalia.imt.widget.ExpandableTextView;
import com.bumptech.glide.RequestManager;


public abstract class PostViewHolder extends BaseViewHolder {

    public Activity activity;
    public View itemView;

    public View contentInfoView;
    public ImageView avatarView;
    public TextView aboutView;
    public TextView nicknameView;
    public ExpandableTextView descriptionView;
    public TextView timeText;
    public TextView viewCountText;
    public View pointView;
    public View likeClickArea;
    public View downloadClickArea;  // forward area
    public View forwardClickArea;
    public View moreButton;
    public View favoriteClickArea;  // like area
    public View whatsappClickArea;
    public TextView favoriteText;   // like text
    public TextView downloadText;
    public TextView whatsappText;
    public TextView likeText;
    /**
     * Lottie overlay from like_animation, played by toggleLike and shown only while it runs.
     */
    private LottieAnimationView favoriteAnimation;
    /**
     * Overlay driven only by playDownloadAnimation, which replaces its listeners on every call.
     */
    private LottieAnimationView downloadAnimation;
    /**
     * Lottie overlay from favorite_animation, played by toggleFavorite when a post becomes
     * favorited.
     */
    private LottieAnimationView likeAnimation;
    public FollowButton followButton;
    public View pinToTopView;
    private ImageView favoriteIcon;
    public ImageView downloadIcon;
    private ImageView likeIcon;
    public ImageView visibilityIcon;

    /**
     * May be null; every click handler and the unread-message branch in bind check it before
     * calling.
     */
    public DiscoveryActionListener listener;

    /**
     * Glide RequestManager that bind uses to load the avatar.
     */
    protected RequestManager imageLoader;

    /**
     * Leaves every view field, listener and imageLoader null, so bind and the update methods would
     * throw on a holder built this way.
     */
    public PostViewHolder(View itemView) {
        super(itemView);
    }

    public PostViewHolder(View itemView, Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        pinToTopView = findView(R.id.pin_to_top);
        contentInfoView = findView(R.id.content_info);
        avatarView = (ImageView) findView(R.id.avatar);
        aboutView = (TextView) findView(R.id.about);
        nicknameView = (TextView) findView(R.id.nickname);
        descriptionView = (ExpandableTextView) findView(R.id.description);
        timeText = (TextView) findView(R.id.time_views);
        viewCountText = (TextView) findView(R.id.view_count);
        pointView = findView(R.id.point);
        // Field and id names cross here: favoriteClickArea gets like_click_area and likeClickArea
        // gets favorite_click_area, and the next two lines pair download and forward the same way,
        // so go by the id when tracing a tap.
        favoriteClickArea = findView(R.id.like_click_area);
        likeClickArea = findView(R.id.favorite_click_area);
        forwardClickArea = findView(R.id.download_click_area);
        downloadClickArea = findView(R.id.forward_click_area);
        whatsappClickArea = findView(R.id.whatsapp_click_area);
        // favoriteIcon is like_icon and likeIcon is favorite_icon; toggleLike selects the first
        // and toggleFavorite the second.
        favoriteIcon = (ImageView) findView(R.id.like_icon);
        likeIcon = (ImageView) findView(R.id.favorite_icon);
        downloadIcon = (ImageView) findView(R.id.download_icon);
        moreButton = findView(R.id.more);
        followButton = (FollowButton) findView(R.id.follow);
        // The portal name and activity are set once here because they do not change from post to
        // post.
        followButton.setPortal("Discovery");
        followButton.setActivity(activity);
        // The like view shows likeCount, download shows downloadCount and forward shows
        // forwardCount, through favoriteText, likeText and downloadText respectively.
        favoriteText = (TextView) findView(R.id.like);
        likeText = (TextView) findView(R.id.download);
        downloadText = (TextView) findView(R.id.forward);
        whatsappText = (TextView) findView(R.id.whatsapp);
        favoriteAnimation = (LottieAnimationView) findView(R.id.like_animation);
        // The overlay is made visible on start and GONE on end or cancel, so the icon under it is
        // uncovered between plays.
        favoriteAnimation.setAnimation("like.json");
        favoriteAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                favoriteAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // No asset or listener is set here; playDownloadAnimation installs its listener each time
        // it plays.
        downloadAnimation = (LottieAnimationView) findView(R.id.download_animation);
        likeAnimation = (LottieAnimationView) findView(R.id.favorite_animation);
        likeAnimation.setAnimation("favorite.json");
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        visibilityIcon = (ImageView) findView(R.id.post_visibility);
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    /**
     * Writes the three counts as plain formatted numbers, without the bold style or the zero-count
     * labels that bind uses.
     */
    public void updateCounts(Post post) {
        favoriteText.setText(NumberFormatter.formatCount(post.likeCount));
        likeText.setText(NumberFormatter.formatCount(post.downloadCount));
        downloadText.setText(NumberFormatter.formatCount(post.forwardCount));
    }

    /**
     * Returns without touching any view when the post or its user is null, so a recycled row then
     * keeps the content of its previous post.
     */
    public void bind(final Post post, int position) {
        if (post == null || post.user == null) {
            return;
        }

        updateCounts(post);
        UserProfile user = post.user;
        ImageLoadHelper.loadUser(imageLoader, user, avatarView);
        SpannableStringBuilder displayName = buildBoldText(DisplayNameHelper.getName(user));
        // A non-empty userDisplayName is parsed as HTML and takes the place of the bold profile
        // name. API 24 and later use the compact HTML mode, and older versions use the
        // one-argument fromHtml.
        if (!TextUtils.isEmpty(post.userDisplayName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                nicknameView.setText(Html.fromHtml(post.userDisplayName, Html.FROM_HTML_MODE_COMPACT));
            } else {
                nicknameView.setText(Html.fromHtml(post.userDisplayName));
            }
        } else {
            nicknameView.setText(displayName);
        }
        String bio = DisplayNameHelper.getBio(user);
        if (TextUtils.isEmpty(bio)) {
            aboutView.setVisibility(View.GONE);
        } else {
            aboutView.setVisibility(View.VISIBLE);
            aboutView.setText(bio);
        }
        // Visibility depends on description alone, while the text shown prefers descDisplayName
        // when that is non-empty.
        boolean emptyDescription = TextUtils.isEmpty(post.description);
        descriptionView.setVisibility(emptyDescription ? View.GONE : View.VISIBLE);
        String descriptionTemp = TextUtils.isEmpty(post.descDisplayName) ? post.description : post.descDisplayName;
        // The collapse state is stored on the Post, so a row that scrolls away and back keeps the
        // state the user left it in.
        ExpandHelper.setExpandableText(descriptionView, descriptionTemp, true, post.isCollapsed(), new ExpandableTextView.OnExpandListener() {
            @Override
            public void onCollapse() {
                post.setCollapsed(true);
            }

            @Override
            public void onExpand() {
                post.setCollapsed(false);
            }
        });
        // Any positive setTopTimestamp marks the post as pinned; zero or a negative value hides
        // the pin.
        boolean pinToTop = post.setTopTimestamp > 0;
        if (pinToTop) {
            pinToTopView.setVisibility(View.VISIBLE);
        } else {
            pinToTopView.setVisibility(View.GONE);
        }

        // The show_time extra defaults to true; when it is false, pointView is hidden along with
        // the time.
        boolean showTime = post.getBooleanExtra("show_time", true);
        String viewCount = NumberFormatter.formatCount(post.viewCount);
        timeText.setText(SizeFormatter.formatTime(post.createTime, false));
        // An empty formatted count falls back to "0", so the text becomes "0 " followed by the
        // common_content_views string.
        viewCountText.setText(String.format("%s %s", TextUtils.isEmpty(viewCount) ? "0" : viewCount, itemView.getContext().getString(R.string.common_content_views)));
        timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        pointView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // A zero count shows the action's label string instead of a number; for example likeCount
        // 0 shows common_operate_like, while 12 shows the formatted 12 in bold. This replaces the
        // text that updateCounts set above.
        favoriteText.setText(post.likeCount == 0
                ? itemView.getContext().getResources().getString(R.string.common_operate_like)
                : buildBoldText(NumberFormatter.formatCount(post.likeCount)));
        favoriteIcon.setSelected(post.isLiked);         // like
        likeText.setText(post.downloadCount == 0
                ? itemView.getContext().getResources().getString(R.string.common_operate_download)
                : buildBoldText(NumberFormatter.formatCount(post.downloadCount)));
        downloadText.setText(post.forwardCount == 0
                ? itemView.getContext().getString(R.string.common_operate_forward)
                : buildBoldText(NumberFormatter.formatCount(post.forwardCount)));
        likeIcon.setSelected(post.isFavorited);            // fav
        whatsappText.setText(post.whatsappCount == 0 ? itemView.getContext().getString(R.string.forward_method_whatsapp) : buildBoldText(NumberFormatter.formatCount(post.whatsappCount)));

        // The author's own posts get no follow button, and only they can show the visibility icon.
        boolean isVisitSelf = (user.uuid == AccountManager.getInstance().getUid());
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick(v, post);
            }
        });
        followButton.setVisibility(isVisitSelf || post.getBooleanExtra("hiddenFollowBtn", false) ? View.GONE : View.VISIBLE);
        followButton.setUser(user);
        followButton.setDismissAfterFollowed(true);
        // Each listener captures this bind's post, so rebinding replaces them and a recycled row
        // never reports its previous post.
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDescriptionClick(post);
            }
        });
        contentInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick(post);
            }
        });
        likeClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClick(post);
            }
        });
        favoriteClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick(post);
            }
        });
        downloadClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(post);
            }
        });
        forwardClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardClick(post);
            }
        });
        // The WhatsApp area goes through onShareClick, which reports to listener.onTaskDeleted.
        whatsappClickArea.setOnClickListener(v -> onWhatsappClick(post, v));
        updateVisibilityIcon(post);

        // Only posts carrying a ChatMessage reach this part; an unread message is given read
        // status 1 and reported to the listener through onItemRemoved.
        ChatMessage message = post.getMessage();
        if (message == null) return;
        if (!message.hasRead()) {
            message.setReadStatus(1);
            if (listener != null) {
                listener.onItemRemoved(post);
            }
        }
    }

    private void onWhatsappClick(Post post, View whatsappClickArea) {
        onShareClick(post);
    }

    /**
     * Only the author sees an icon: other users' posts always hide it, and values other than 2 or
     * 3 hide it too. For example, an own post with postVisibility 3 shows post_only_me_gray.
     */
    private void updateVisibilityIcon(Post post) {
        if (post == null || post.user == null) {
            return;
        }
        if (post.user.uuid != AccountManager.getInstance().getUid()) {
            visibilityIcon.setVisibility(View.GONE);
            return;
        }
        // 2: visible to friends only, 3: visible to the author only
        if (post.postVisibility == 2) {
            visibilityIcon.setVisibility(View.VISIBLE);
            visibilityIcon.setImageResource(R.drawable.post_only_friends_gray);
        } else if (post.postVisibility == 3) {
            visibilityIcon.setVisibility(View.VISIBLE);
            visibilityIcon.setImageResource(R.drawable.post_only_me_gray);
        } else {
            visibilityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the increment when ViewUtils.isThrottled returns true for this post under the key
     * "what_app" with a 10000 ms window; otherwise it adds one and shows the new count in bold.
     */
    public void increaseWhatsappCount(Post post) {
        if (ViewUtils.isThrottled(post, "what_app", 10 * 1000)) {
            return;
        }
        post.whatsappCount += 1;
        whatsappText.setText(buildBoldText(NumberFormatter.formatCount(post.whatsappCount)));
    }

    /**
     * Same pattern under the key "forward"; the count goes to downloadText, the view bind also
     * uses for forwardCount.
     */
    public void increaseForwardCount(Post post) {
        if (ViewUtils.isThrottled(post, "forward", 10 * 1000)) {
            return;
        }
        post.forwardCount += 1;
        downloadText.setText(buildBoldText(NumberFormatter.formatCount(post.forwardCount)));
    }

    /**
     * Adjusts the count before flipping the flag: liked with likeCount 5 becomes 4 and unliked,
     * and unliked 5 becomes 6 and liked. The count stays bold even at 0, where bind would show a
     * label. The overlay plays only when the like turns on.
     */
    public void toggleLike(Post post) {
        post.likeCount += post.isLiked ? -1 : 1;
        post.isLiked = !post.isLiked;
        favoriteText.setText(buildBoldText(NumberFormatter.formatCount(post.likeCount)));
        favoriteIcon.setSelected(post.isLiked);
        if (post.isLiked) {
            favoriteAnimation.playAnimation();
        }
    }

    /**
     * Changes favoriteCount and the favorite_icon selection but sets no text; the overlay plays
     * only when the post becomes favorited.
     */
    public void toggleFavorite(Post post) {
        post.favoriteCount += post.isFavorited ? -1 : 1;
        post.isFavorited = !post.isFavorited;
        likeIcon.setSelected(post.isFavorited);
        if (post.isFavorited) {
            likeAnimation.playAnimation();
        }
    }

    /**
     * Clears earlier listeners first so repeated plays neither stack callbacks nor reach an older
     * caller. The icon goes INVISIBLE rather than GONE so it keeps its layout space. The caller's
     * listener, which may be null, gets only onAnimationEnd.
     */
    public void playDownloadAnimation(Animator.AnimatorListener animationListener) {
        downloadAnimation.removeAllAnimatorListeners();
        downloadAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                downloadAnimation.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downloadAnimation.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                downloadAnimation.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        downloadAnimation.playAnimation();
    }

    /**
     * Reached from favorite_click_area; it returns early when ViewUtils.isRapidClick flags a
     * repeat on that view within 2000 ms, otherwise it calls onTaskClicked.
     */
    protected void onFavoriteClick(Post post) {
        if (ViewUtils.isRapidClick(likeClickArea, 2000L)) {
            return;
        }

        if (listener != null) {
            listener.onTaskClicked(post, this);
        }
    }

    /**
     * Reached from like_click_area and sent to onTaskDownloadRequested with no rapid-click check.
     */
    protected void onLikeClick(Post post) {
        if (listener != null) {
            listener.onTaskDownloadRequested(post, this);
        }
    }

    /**
     * Reached from forward_click_area and sent to onTaskPaused after the 2000 ms check.
     */
    protected void onDownloadClick(Post post) {
        if (ViewUtils.isRapidClick(downloadClickArea, 2000L)) {
            return;
        }

        if (listener != null) {
            listener.onTaskPaused(post, this);
        }
    }

    /**
     * Reached from download_click_area and sent to onTaskResumed after the 2000 ms check.
     */
    protected void onForwardClick(Post post) {
        if (ViewUtils.isRapidClick(forwardClickArea, 2000L)) {
            return;
        }

        if (listener != null) {
            listener.onTaskResumed(post, this);
        }
    }

    /**
     * Fired by taps on contentInfoView, but the rapid-click check is keyed on avatarView. The flag
     * tells the listener whether the author's uuid equals the AccountManager uid.
     */
    protected void onAvatarClick(Post post) {
        if (ViewUtils.isRapidClick(avatarView, 2000L)) {
            return;
        }

        if (listener != null) {
            listener.onItemChecked(post, post.user.uuid == AccountManager.getInstance().getUid());
        }
    }

    /**
     * Description taps go straight to onItemSelected with no rapid-click check.
     */
    protected void onDescriptionClick(Post post) {
        if (listener != null) {
            listener.onItemSelected(post);
        }
    }

    /**
     * Passes the index through unchanged to onTaskStateChanged.
     */
    protected void onUserListClick(Post post, int index) {
        if (listener != null) {
            listener.onTaskStateChanged(post, index);
        }
    }

    /**
     * The tapped view serves both as the key for the 2000 ms check and as the view passed to
     * onItemMenuClick.
     */
    protected void onMoreClick(View moreButton, Post post) {
        if (ViewUtils.isRapidClick(moreButton, 2000L)) {
            return;
        }

        if (listener != null) {
            listener.onItemMenuClick(moreButton, post);
        }
    }

    protected void onShareClick(Post post) {
        if (listener != null) {
            listener.onTaskDeleted(post, this);
        }
    }

    /**
     * The adapter recycled this row; rows release what they loaded.
     */
    public void onRecycled() {
    }

    /**
     * The row left the window.
     */
    public void onDetached() {
    }

    /**
     * Null or empty input yields an empty builder. Otherwise one bold StyleSpan covers the whole
     * string, so a 4-character count gets a span from 0 to 4. EXCLUSIVE_EXCLUSIVE leaves text
     * inserted at either edge unbolded.
     */
    private SpannableStringBuilder buildBoldText(String str) {
        if (TextUtils.isEmpty(str)) {
            return new SpannableStringBuilder("");
        }
        int len = str.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
