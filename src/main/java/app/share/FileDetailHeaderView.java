/*
 * Builds the header of a file-post detail page and renders one Post plus the file at one index of
 * the post's ChatMessage. The header shows a title, an info line, the uploader, and like,
 * favorite, forward, share and download areas. bind sets the shared state (post, position,
 * transferTask, transferItem, userInfo, isUpload), then refreshAll draws from cached data while
 * loadPost and loadRating fetch fresher data. Both fetches compare post.postId with the id
 * captured at request time, so a late reply for a previously bound post is dropped. The
 * constructor registers listeners with TransTaskManager and FileEventCenter, and they stay
 * attached until release is called. Like, share and forward clicks change counts locally at once,
 * while favorite changes wait for the server callback.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import com.bumptech.glide.RequestManager;

public class FileDetailHeaderView extends FrameLayout {
    /**
     * Host fragment, set once in the constructor; it supplies the activity, the fragment manager
     * and the image-loader scope, and is dereferenced without checks in most click paths.
     */
    private BaseFragment pageContext;
    private FileDetailDialogListener dialogListener;
    private RequestManager imageLoader;

    /**
     * Entry at position inside transferTask; the transfer listener replaces it when a matching
     * event arrives, and title, info line and download logic all read it.
     */
    private FileEntry transferItem;
    private UserProfile userInfo;

    public TextView fileSize;
    private Post post;
    /**
     * Index of the displayed file within the post's message; passed to getFileAt and to the
     * download and progress calls.
     */
    private int position;
    /**
     * Rating card for the file; null until loadRating succeeds, and bindInfoLine draws the score
     * prefix only when it is set.
     */
    private ImdbInfo rating;

    private FileDetailDialog detailDialog;

    /**
     * Text assembled by updateSummary and handed to the details dialog; an empty value disables
     * the expand area.
     */
    private String summaryText;
    /**
     * True when the message is queued; switches download labels, icon, busy toast and retry
     * behaviour to their upload variants.
     */
    private boolean isUpload;
    /**
     * Chooses where the uploader is bound from: refreshAll binds the cached contact when false,
     * and loadPost binds the fetched post's user when true.
     */
    private boolean userVisible;
    /**
     * Message whose file is shown; the transfer listener matches incoming events against its
     * message id.
     */
    private ChatMessage transferTask;


    private TextView fileName;
    private ImageView userIcon;
    private TextView userName;
    private View downloadArea;
    private View likeArea;
    private View expandArea;
    private CheckBox expandToggle;
    private View whatsappArea;
    private View forwardArea;
    private View favoriteArea;

    private ImageView whatsappIcon;
    private TextView whatsappCount;
    private ImageView forwardIcon;
    private TextView forwardCount;
    private ImageView likeIcon;
    private TextView likeCount;
    private ImageView downloadIcon;
    private TextView downloadCount;
    private ImageView favoriteIcon;
    private LottieAnimationView likeAnimation;
    private LottieAnimationView favoriteAnimation;
    private FollowButton followButton;

    /**
     * Accepts an event only for the same message id and an equal file entry. While the current
     * entry is active, PROGRESS events are ignored, so only status changes replace transferTask
     * and transferItem.
     */
    private TransListener transferListener = new TransListener() {
        @Override
        public void onChange(TransListener.EventType eventType, ChatMessage task, int fileIndex) {
            FileEntry currentTrans = task.getFileAt(fileIndex);
            if (transferTask != null && transferTask.getMessageId() == task.getMessageId()
                    && transferItem.equals(currentTrans)) {
                if (!transferItem.getTransStatus().isActive()
                        || eventType != TransListener.EventType.PROGRESS) {
                    transferTask = task;
                    transferItem = currentTrans;

                    // A FINISHED event also marks the download area done; markDownloaded posts its
                    // own view update, so running it through TaskRunner in SINGLE mode only
                    // schedules that post.
                    if (eventType == TransListener.EventType.FINISHED) TaskRunner.run(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {
                        @Override
                        public void onComplete(Exception e) {
                            markDownloaded();
                        }
                    });
                }
            }
        }
    };
    /**
     * When a new media item is reported, its preview is uploaded through fetchThumbnail; update
     * events are deliberately ignored.
     */
    private FileEventCenter.ChatListener downloadListener = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onMessage(MediaItem2 item) {
            fetchThumbnail(item);
        }

        @Override
        public void onUpdate(MediaItem2 entry) {
        }
    };

    /**
     * Views are inflated and both listeners are registered here, so every instance needs a
     * matching release call to unregister them.
     */
    public FileDetailHeaderView(Context context, BaseFragment detailFragment) {
        super(context);
        this.pageContext = detailFragment;
        // The Glide request manager is scoped to the host fragment, so image loads follow that
        // fragment's lifecycle.
        this.imageLoader = ImageCacheUtil.getRequestManagerFor(pageContext);
        initViews();
    }

    /**
     * Unregisters the two listeners added in initViews; after this the header no longer reacts to
     * transfer or media events.
     */
    public void release() {
        TransTaskManager.getInstance().removeListener(transferListener);
        FileEventCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * Resets all per-post state for a new post and file index. post.getMessage() and post.user
     * must be non-null, since getFileAt, isQueued and user.uuid are read directly.
     */
    public void bind(Post post, int position, boolean userVisible) {
        this.post = post;
        this.position = position;
        this.transferTask = this.post.getMessage();
        this.transferItem = this.transferTask.getFileAt(position);
        this.userInfo = ChatContactCache.getInstance().getRecord(this.post.user.uuid);
        this.isUpload = this.transferTask.isQueued();
        this.userVisible = userVisible;
        // Cleared before refreshAll so the first info line drawn for this post carries no score
        // from a previous one.
        this.rating = null;
        // Order matters: cached data is drawn first, then the two async loads overwrite parts of
        // it when their replies arrive.
        refreshAll();
        loadPost();
        loadRating();
    }

    /**
     * Safe to call when no dialog is open; the dismiss listener nulls detailDialog once it closes.
     */
    public void dismissDetailDialog() {
        if (detailDialog == null) return;
        detailDialog.dismiss();
    }

    private void initViews() {
        inflate(getContext(), R.layout.video_post_detail_header_layout, this);

        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);

        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);

        whatsappArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon);
        whatsappCount = (TextView) findViewById(R.id.whatsapp);

        forwardArea = findViewById(R.id.forward_click_area);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardCount = (TextView) findViewById(R.id.forward);

        likeArea = findViewById(R.id.like_click_area);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeCount = (TextView) findViewById(R.id.like);

        downloadArea = findViewById(R.id.download_click_area);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        downloadCount = (TextView) findViewById(R.id.download);

        favoriteArea = findViewById(R.id.favorite_click_area);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);

        expandToggle = (CheckBox) findViewById(R.id.expand_toggle);

        // The whole icon area, not just the image, opens the uploader's profile.
        findViewById(R.id.user_icon_click_area).setOnClickListener((View view) -> {
            this.onUserIconClick(view);
        });
        initFollowButton();
        downloadArea = findViewById(R.id.download_click_area);
        downloadArea.setOnClickListener((View view) -> {
            this.onDownloadAreaClick(view);
        });
        likeAnimation = (LottieAnimationView) findViewById(R.id.like_animation);
        // Animation assets are loaded by name; each animation view is shown only while it plays.
        likeAnimation.setAnimation("like.json");
        // End and cancel both hide the overlay, so it never stays drawn over the like icon after
        // playback stops.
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

        favoriteArea = findViewById(R.id.favorite_click_area);

        favoriteAnimation = (LottieAnimationView) findViewById(R.id.favorite_animation);
        favoriteAnimation.setAnimation("favorite.json");
        favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteAnimation.setVisibility(GONE);
            }
        });

        // Clickability of this area is toggled by updateSummary depending on whether any summary
        // text exists.
        expandArea = findViewById(R.id.expand_click_area);
        expandArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummaryDialog();
            }
        });

        whatsappArea.setOnClickListener((View view) -> {
            this.onWhatsappAreaClick(view);
        });
        forwardArea.setOnClickListener((View view) -> {
            this.onForwardAreaClick(view);
        });
        likeArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
            }
        });
        favoriteArea.setOnClickListener((View view) -> {
            this.onFavoriteAreaClick(view);
        });

        // Registered for the lifetime of the view; release undoes both.
        TransTaskManager.getInstance().addListener(transferListener);
        FileEventCenter.getInstance().addListener(downloadListener);
    }

    private void onUserIconClick(View view) {
        openUserProfile();
    }
    private void onDownloadAreaClick(View view) {
        onDownloadButtonClick();
    }
    private void onWhatsappAreaClick(View view) {
        onWhatsappClick();
    }
    /**
     * The forward area routes to onDownloadClick, which runs the forward and share-link flow.
     */
    private void onForwardAreaClick(View view) {
        onDownloadClick();
    }
    private void onFavoriteAreaClick(View view) {
        toggleFavorite();
    }

    /**
     * Fetches the latest version of the post. requestId captures the id at call time so that, if
     * another post was bound before the reply is posted back, the reply is discarded.
     */
    private void loadPost() {
        final long requestId = post.postId;
        ApiFacade.loadRecommend(post.postId, new Callback<Post>() {
            @Override
            public void onResult(Post loadedPost) {
                // A null result leaves the cached post on screen; errors are ignored the same way.
                if (loadedPost == null) return;
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        if (post.postId != requestId) return;
                        // The fetched post replaces the old object wholesale, so later local count
                        // changes apply to the fetched copy.
                        post = loadedPost;
                        userInfo = post.user;
                        if (userVisible) bindUser();
                        updateSummary();
                        bindInfoLine();
                        bindCounts();
                    }
                });
            }

            @Override
            public void onError(int state, int msg) {
            }
        });
    }

    /**
     * Requests the rating card keyed by the file's md5 and length and by the id of the original
     * post when the post is a repost, otherwise by the post's own id.
     */
    private void loadRating() {
        rating = null;
        // Without a message or file entry there is nothing to key the lookup on, so rating stays
        // null.
        if (transferTask == null || transferItem == null) return;
        final long requestId = post.postId;
        ApiFacade.loadCard(transferItem.getMd5(), transferItem.getLength(),(post.hasOriginalPost()?post.originalPost:post).postId,new Callback<ImdbInfo>() {
            @Override
            public void onResult(ImdbInfo result) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        if (post.postId != requestId) return;
                        rating = result;
                        bindInfoLine();
                    }
                });
            }

            @Override
            public void onError(int i, int i1) {
                // The error path clears rating without redrawing; the info line keeps whatever it
                // last showed.
                rating = null;
            }
        });
    }

    /**
     * Redraws everything that can be derived from local data; fetchThumbnail also calls it after
     * updating the file entry.
     */
    private void refreshAll() {
        if (post == null) return;
        if (!userVisible) bindUser();
        bindTransfer();
        updateSummary();
    }

    /**
     * Joins up to five parts into summaryText: description, reposted description, language line,
     * code-rate line and first category. Parts after the text start on a new line, with a blank
     * gap before the language line.
     */
    private void updateSummary() {
        if (post == null) return;
        String summary = "";

        summary = !TextUtils.isEmpty(post.description)?post.description:"";
        if (post.hasOriginalPost()) {
            // The reposted description is appended with no separator, wrapped as a mention of the
            // original poster.
            summary += TextUtils.isEmpty(post.originalPost.description)? "" : ExpandHelper.buildUserMention(post.originalPost.user, post.originalPost.description);
        }

        if (post.languages != null && post.languages.length > 0) {
            String lang = "";
            // Joins language names with " / ": for three languages a, b, c, the first pass gives
            // "a", the middle pass "a / b", the last pass "a / b / c"; a single language is just
            // its name.
            for (int i = 0; i < post.languages.length; i++) {
                if(i == 0) {
                    lang = LanguageNameUtils.getLanguageName(getContext(), post.languages[i]);
                } else if(i < post.languages.length - 1) {
                    lang = String.format("%s / %s", lang, LanguageNameUtils.getLanguageName(getContext(), post.languages[i]));
                } else {
                    lang += " / " + LanguageNameUtils.getLanguageName(getContext(), post.languages[i]);
                }
            }
            lang = getResources().getString(R.string.common_content_language) + ": " + lang;
            // Separator is "\n\n\r" only when text already precedes; an empty summary starts with
            // the label directly.
            if (android.text.TextUtils.equals(summary,"")) summary += lang;
            else summary += "\n\n\r" + lang;
        }

        String definition;
        // HD posts show "HD_" plus the definition, or nothing without one. Other posts join
        // quality and definition with "_", so quality "SD" and definition "720P" give "SD_720P",
        // and either one alone is used as is.
        if (post.isHd) {
            definition = !TextUtils.isEmpty(post.definition) ?"HD_" + post.definition : "";
        } else {
            if (TextUtils.isEmpty(post.quality) && TextUtils.isEmpty(post.definition)) {
                definition = "";
            }
            else if (TextUtils.isEmpty(post.quality)) {
                definition = post.definition;
            }
            else if (TextUtils.isEmpty(post.definition)) {
                definition = post.quality;
            } else {
                definition = post.quality + "_" + post.definition;
            }
        }
        if (definition != null && !TextUtils.equals(definition,"")) {
            definition = getResources().getString(R.string.common_content_code_rate) + ": " + definition;
            if (android.text.TextUtils.equals("",summary)) summary += definition;
            else summary += "\n" + definition;
        }

        if (post.categories != null && post.categories.length > 0) {
            // Only the first category is shown, even when several are present.
            String category = post.categories[0];
            category = getResources().getString(R.string.common_content_category) + ": " + category;
            if (android.text.TextUtils.equals(summary,"")) summary += category;
            else summary += "\n" + category;
        }
        summaryText = summary;
        // An empty summary makes the expand area unclickable and hides its toggle, so the details
        // dialog cannot open with nothing in it.
        if (TextUtils.isEmpty(summary)) {
            expandArea.setClickable(false);
            expandToggle.setVisibility(View.GONE);
        } else {
            expandArea.setClickable(true);
            expandToggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads avatar and nickname and hands the user to the follow button; a null userInfo leaves
     * the previous user's views unchanged.
     */
    private void bindUser() {
        if (userInfo == null) return;
        ImageLoadHelper.loadUser(imageLoader, userInfo, userIcon);
        userName.setText(userInfo.getNickname());
        followButton.setUser(userInfo);
    }

    /**
     * Everything here reads transferItem, so nothing is drawn when the index had no file.
     */
    private void bindTransfer() {
        if (transferItem == null) return;
        bindFileName();
        bindInfoLine();
        bindCounts();
        updateDownloadState();
    }

    private void bindFileName() {
        if (post.isHd) {
            // Three leading spaces: the first is replaced by the HD drawable and the other two
            // separate it from the title.
            SpannableStringBuilder span = new SpannableStringBuilder("   ");
            span.setSpan(new ResizableImageSpan(getContext(), R.drawable.hd), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(HighlightHelper.format(transferItem.getTitle()));
            fileName.setText(span);
        } else
            fileName.setText(HighlightHelper.format(transferItem.getTitle()));

        // A long press on the expand area copies the file title to the clipboard and confirms with
        // a toast; an empty title copies nothing but the press is still consumed.
        expandArea.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(transferItem.getTitle())) {
                    ClipboardManager mClipboardManager = (ClipboardManager) fileName.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText("", transferItem.getTitle()));
                    ToastUtils.show(fileName.getResources().getString(R.string.common_content_copied), 3000);
                }
                return true;
            }
        });
        downloadIcon.setImageResource(isUpload ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);
    }

    /**
     * Builds the info line as an optional rating prefix, then formatted length · creation time ·
     * view count.
     */
    private void bindInfoLine() {
        if(post == null) return;
        if (post == null) return;

        String viewCount = NumberFormatter.formatCount(post.viewCount);

        String size = "";
        size += NumberFormatter.formatDateTimePair(getContext(),transferItem.getLength());
        size += " · " + SizeFormatter.formatTime(post.createTime,false);
        // An empty formatted view count is printed as 0.
        size += " · " + (TextUtils.isEmpty(viewCount) ?  0 : viewCount) + " " + getContext().getString(R.string.common_content_views);
        SpannableStringBuilder span = new SpannableStringBuilder();
        if (rating != null) {
            // Prefix layout, with example score text " 8.1" (length 4) and start 0: the icon
            // covers [0,1), the score gets color and 1.2x size on [2,6), "/10" gets 0.7x size on
            // [6,9), then " · ".
            int start = span.length();
            span.append("  ");
            span.setSpan(new ResizableImageSpan(getContext(), R.drawable.imdb_icon), start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            String rateStr = " " + rating.score;
            span.append(rateStr);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#efab00")), start + 2, start + 2 + rateStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.20f);
            span.setSpan(sizeSpan, start + 2, start + 2 + rateStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            span.append("/10");
            RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.70f);
            span.setSpan(sizeSpan2, start + 2 + rateStr.length(), start + 2 + rateStr.length() + "/10".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            span.append(" · ");
        }
        span.append(size);
        fileSize.setText(span);
    }

    /**
     * A zero count shows the action's label instead of a number, and a non-zero count shows the
     * formatted number in bold. Upload mode always shows the upload label.
     */
    private void bindCounts() {
        if (post == null) return;
        likeCount.setText(post.likeCount == 0 ? getContext().getResources().getString(R.string.common_operate_like) : styledText(NumberFormatter.formatCount(post.likeCount)));
        likeIcon.setSelected(post.isLiked);

        if (isUpload)
            downloadCount.setText(getResources().getString(R.string.common_operate_upload));
        else
            downloadCount.setText(post.downloadCount == 0 ? getContext().getResources().getString(R.string.common_operate_download) : styledText(NumberFormatter.formatCount(post.downloadCount)));
        forwardCount.setText(post.forwardCount == 0 ? getContext().getString(R.string.common_operate_forward) : styledText(NumberFormatter.formatCount(post.forwardCount)));
        favoriteIcon.setSelected(post.isFavorited);
        // The host is told the favorite state on every redraw so its own UI matches the fetched
        // post.
        if (dialogListener != null) dialogListener.onFavoriteChanged(post.isFavorited);
        whatsappCount.setText(post.whatsappCount == 0 ? getContext().getString(R.string.forward_method_whatsapp) : styledText(NumberFormatter.formatCount(post.whatsappCount)));
    }

    /**
     * Only disables the area for an active transfer; nothing here re-enables it for an inactive
     * one.
     */
    private void updateDownloadState() {
        if (transferTask == null) return;
        if (transferTask.getTranStatus().isActive()) {
            downloadArea.setEnabled(false);
            downloadIcon.setSelected(true);
        }
    }

    /**
     * Needs the host fragment attached, since its activity is passed to the button; after a follow
     * the button dismisses itself.
     */
    private void initFollowButton() {
        this.followButton = (FollowButton) this.findViewById(R.id.follow_btn);
        followButton.setActivity(pageContext.getActivity());
        followButton.setDismissAfterFollowed(true);
        followButton.setPortal("file_detail");
    }

    private void openUserProfile() {
        if (userInfo != null)
            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), userInfo, "file_detail");
    }

    /**
     * Opens the details dialog with summaryText and rating and checks the expand toggle while it
     * is showing. setOnShowFileDetailDialogListener must have been called first, because getHeight
     * is read without a null check.
     */
    private void showSummaryDialog() {
        if(pageContext == null || transferTask == null || transferTask.getFileAt(position) == null) return;
        expandToggle.setChecked(true);
        detailDialog = new FileDetailDialog();
        detailDialog.setDismissListener(new BaseDialogFragment2.DismissListener() {
            @Override
            public void onDismiss(String time) {
                detailDialog = null;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("extra_height",dialogListener.getHeight());
        detailDialog.setArguments(bundle);

        detailDialog.setDetails(summaryText, rating);
        detailDialog.show(pageContext.getFragmentManager(), "details");
        // Set again after show: this listener nulls the reference and unchecks the toggle, keeping
        // the toggle in step with the dialog.
        detailDialog.setDismissListener(new BaseDialogFragment2.DismissListener() {
            @Override
            public void onDismiss(String time) {
                detailDialog = null;
                expandToggle.setChecked(false);
            }
        });
    }

    /**
     * The local count is raised before sharing so the header updates at once, independent of the
     * server call that follows.
     */
    private void onWhatsappClick() {
        if (post == null) return;
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Whatsapp").append("/0").build());
        incrementWhatsapp();
        WhatsAppShare.shareMedia(getContext(), post, true);
        ApiFacade.setRating(post.postId, 1, null);
    }

    public void setOnShowFileDetailDialogListener(FileDetailDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Public so the host can bump the count too; it assumes a bound post.
     */
    public void incrementWhatsapp() {
        post.whatsappCount += 1;
        whatsappCount.setText(styledText(NumberFormatter.formatCount(post.whatsappCount)));
    }

    /**
     * Handles the forward area. It counts the forward locally and on the server, then opens a
     * share-link dialog for type-one accounts or the member page for others, and logs the forward.
     */
    public void onDownloadClick() {
        if (post == null) return;
        incrementForward();
        ApiFacade.setRelation(post.postId, 0, 0, null);
        if (AccountManager.getInstance().isTypeOneAccount()) {
            ShareLinkDialog shareDialog = new ShareLinkDialog(post, pageContext, pageContext.getFragmentManager(), null, 202, false, false);
            shareDialog.setPortal("TransferPostDetail");
            shareDialog.show();
        } else {
            PageRouterHolder.getRouter().openMemberPage(getContext(), post);
        }
        reportForward();
    }

    public void incrementForward() {
        post.forwardCount += 1;
        forwardCount.setText(styledText(NumberFormatter.formatCount(post.forwardCount)));
    }

    /**
     * The tracker path is chosen from the state before toggling, so toggleLike must run after the
     * server call is picked; the count changes locally without waiting for the reply.
     */
    private void onLikeClick() {
        if (post == null) return;
        if (post.isLiked) {
            Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Unlike").append("/0").build());
            ApiFacade.unlikeUser(post.postId, null);
        } else {
            Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Like").append("/0").build());
            ApiFacade.likeUser(post.postId, null);
        }
        toggleLike();
    }

    public void toggleLike() {
        if (post == null) return;
        // Example: 5 likes while liked becomes 4 and unliked; 4 while unliked becomes 5 and liked,
        // and only that direction plays the animation.
        post.likeCount += post.isLiked ? -1 : 1;
        post.isLiked = !post.isLiked;
        likeCount.setText(styledText(NumberFormatter.formatCount(post.likeCount)));
        likeIcon.setSelected(post.isLiked);
        if (post.isLiked) {
            likeAnimation.playAnimation();
        }
    }

    /**
     * The click is reported before the login guard, so it is logged even when the guard stops the
     * action. An already favorited post goes through sendToChat, and any other post is added
     * through addToFavorites.
     */
    public void toggleFavorite() {
        reportFavorite();
        if (LoginChecker.guardActivity(pageContext.getActivity())) return;
        if (transferTask == null || post == null) return;
        if (post.isFavorited) {
            sendToChat(post);
        }else {
            List<ChatMessage> tasks = new ArrayList<>();
            tasks.add(post.getMessage());
            addToFavorites(tasks, post.postId);
        }
    }

    /**
     * An empty task list sends nothing. Local state flips only in the success callback, so a
     * failure leaves icon and count untouched and shows a failure toast.
     */
    private void addToFavorites(List<ChatMessage> tasks, long postId) {
        if (tasks.size() == 0) return;
        ApiFacade.addFavorites(tasks, postId, 0, new Callback() {
            @Override
            public void onResult(Object o) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        toggleFavoriteState();
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(int state, int msg) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });

            }
        });
    }

    /**
     * Calls setFavorites for this post id. On success it flips the local favorite state and, if
     * ids came back, deletes the stored record for a copy of the message rebuilt with the first
     * returned id and session type 2. An empty id array flips state but deletes nothing.
     */
    private void sendToChat(Post post) {
        ApiFacade.setFavorites(new long[]{post.postId},2,new Callback<long[]>() {
            @Override
            public void onResult(long[] postIds) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        toggleFavoriteState(); //取消收藏状态
                        if(postIds.length > 0){
                            ChatMessage msg = post.getMessage().copy();
                            msg.setMessageId(IdWorker.composeId(postIds[0], 2));
                            msg.setSessionType(2);
                            FileRecordManager.getInstance().deleteRecord(msg,true);
                        }
                    }
                });
            }

            @Override public void onError(int i, int i1) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    /**
     * Shared by both favorite paths: flips count and flag together, for example 3 and favorited
     * becoming 2 and not favorited. It then syncs the icon and the host and plays the animation
     * only when the post becomes favorited.
     */
    private void toggleFavoriteState() {
        post.favoriteCount += post.isFavorited ? -1 : 1;
        post.isFavorited = !post.isFavorited;
        favoriteIcon.setSelected(post.isFavorited);
        if (dialogListener != null) dialogListener.onFavoriteChanged(post.isFavorited);

        if (post.isFavorited) {
            favoriteAnimation.playAnimation();
        }
    }

    /**
     * Taps within 3000 ms of the previous one are dropped. After storage permission is granted,
     * the current chunk state chooses the action: IDLE starts and reports a download, PROCESSING
     * shows a busy toast, FAILED and PAUSE retry, and any other state does nothing.
     */
    public void onDownloadButtonClick() {
        if (ViewUtils.isTooFrequent(downloadArea, 3000)) return;
        if (transferItem == null) return;
        PermissionManager.getInstance().request(pageContext.getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.d("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onGranted");
                switch (TransStateHelper.getChunkState(transferItem, isUpload)) {
                    case IDLE:
                        startDownload();
                        reportDownload();
                        break;
                    case PROCESSING:
                        showTransferBusyToast();
                        break;
                    case FAILED:
                    case PAUSE:
                        retryTransfer();
                        break;
                }
            }

            @Override
            public void onDenied(String permission) {
                Logger.d("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void showTransferBusyToast() {
        ToastUtils.show(isUpload ? R.string.transfer_detail_uploading : R.string.transfer_detail_downloading, 3000);
    }

    /**
     * A stalled upload goes through pauseTransfer, which resumes or advances it, while a stalled
     * download is simply started again; both paths are logged as a continue.
     */
    private void retryTransfer() {
        if (isUpload) {
            pauseTransfer();
        } else {
            startDownload();
        }
        reportContinue();
    }

    /**
     * Runs as a named task on TaskRunner. Messages of type 6 update progress for this file index,
     * and other messages resume the whole task.
     */
    private void pauseTransfer() {
        TaskRunner.post(new TaskRunner.NamedTask("pause download") {
            @Override
            public void run() {
                if (transferTask.getType() == 6) {
                    TaskFacade.updateProgress(transferTask, position);
                } else {
                    TaskFacade.resume(transferTask);
                }
            }
        });
    }

    /**
     * The listener fires only when the helper goes ahead with the download; the local count and
     * the server call happen after that point.
     */
    private void startDownload() {
        DownloadHelper.startDownloadMessage(pageContext.getActivity(), post, position, new DownloadHelper.OnDownloadClickListener() {
            @Override
            public void clickDownload() {
                onDownloadStarted();
                ApiFacade.muteUser(post.postId, null);
            }
        });
    }

    /**
     * Only downloads bump the local count; uploads just reset the label. Both show the start tip.
     */
    private void onDownloadStarted() {
        TaskRunner.post(new TaskRunner.TaskCallback2() {
            @Override
            public void onComplete(Exception e) {
                if (isUpload) {
                    downloadCount.setText(getResources().getString(R.string.common_operate_upload));
                } else {
                    post.downloadCount += 1;
                    downloadCount.setText(styledText(NumberFormatter.formatCount(post.downloadCount)));
                }
                DownloadToast.showTransferStartTip(getContext(), isUpload);
            }
        });
    }

    /**
     * Marks the download area as done and disabled once the transfer listener sees FINISHED.
     */
    private void markDownloaded() {
        TaskRunner.post(new TaskRunner.TaskCallback2() {
            @Override
            public void onComplete(Exception e) {
                downloadCount.setSelected(true);
                downloadArea.setEnabled(false);
            }
        });
    }

    /**
     * Uploads the item's preview with the device token and the shown file's md5 and length. On
     * success it stores the returned thumbnail URL through setTitle and the medium URL on
     * transferItem, then redraws on a posted task; missing keys give empty strings through
     * optString. Failures are ignored.
     */
    private void fetchThumbnail(MediaItem2 thumbnail) {
        String thumbnailPath = FileInfoFactory.getPreviewPath(thumbnail);
        AuthApi.uploadThumbnail(thumbnailPath,
          AccountManager.getInstance().getDevToken(), true, transferItem.getMd5(), transferItem.getLength(),
          new TaskCallback() {
              @Override
              public void onSucceeded(ApiResponse response) {
                  JSONObject body = response.getData();
                  JSONObject data = body.optJSONObject("data");
                  String thumbnailUrl = data.optString("thumbnailUrl");
                  String mediumUrl = data.optString("mediumGraphUrl");
                  transferItem.setTitle(thumbnailUrl);
                  transferItem.setMediumUrl(mediumUrl);
                  TaskRunner.post(new TaskRunner.TaskCallback2() {
                      @Override
                      public void onComplete(Exception e) {
                          refreshAll();
                          ToastUtils.show("success", 3000);
                      }
                  });
              }

              @Override
              public void onFailed(ApiResponse response) {
              }
          });
    }

    /**
     * Makes the whole count bold; null or empty input yields an empty builder, so the view shows
     * nothing.
     */
    private SpannableStringBuilder styledText(String size) {
        if (TextUtils.isEmpty(size)) return new SpannableStringBuilder("");
        int len = size.length();
        SpannableStringBuilder finalSpan = new SpannableStringBuilder(size);
        finalSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return finalSpan;
    }


    private void reportForward() {
        LinkedHashMap<String, String> params = getParams();
        // The portal value is the host fragment's previous page title, which tells where the user
        // came from.
        params.put("portal", pageContext.getPreviousTitle());
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Forward").append("/0").build(), null, params);
    }

    /**
     * A fresh map on each call, so callers can add their own keys without affecting other reports.
     */
    private LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    private void reportFavorite() {
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Favorite").append("/0").build(), null, getParams());
    }

    private void reportDownload() {
        LinkedHashMap<String, String> extras = getParams();
        extras.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
        // post_id is included only for a positive id, while uuid is always sent.
        if (transferTask != null && transferTask.getPostId() > 0) {
            extras.put("post_id", String.valueOf(transferTask.getPostId()));
        }
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Download").append("/0").build(), null,
          extras);
    }

    private void reportContinue() {
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Continue").append("/0").build(), null, getParams());
    }

    /**
     * Implemented by the host: it supplies the height passed to the details dialog and is told
     * whenever the favorite state is redrawn or flipped.
     */
    public interface FileDetailDialogListener {
        int getHeight();
        void onFavoriteChanged(boolean isFavorite);
    }
}
