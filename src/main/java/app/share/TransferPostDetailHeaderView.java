/*
 * Builds the header of a shared-file post detail screen: file type icon, thumbnail, title, an info
 * line, the uploader row and a row of actions (share, forward, like, favorite, download or upload,
 * open). bind() stores the post, its message, the file entry at the given position and the cached
 * uploader, and draws them at once. It then fetches a fresh post and, for type 4 messages, a
 * rating card; each reply is applied on a posted task only while the view still shows the same
 * postId. Two listeners registered at construction keep the download state and cover in step with
 * outside events, and release() unregisters them. Click handlers change the post's counters and
 * flags locally and send API and tracking calls.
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
import android.support.constraint.Group;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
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
import com.bumptech.glide.Priority;

public class TransferPostDetailHeaderView extends FrameLayout {
    /**
     * Supplies the activity, fragment manager and previous title used by the handlers; the
     * constructor and initViews dereference it, so it must be non-null.
     */
    private BaseFragment host;
    /**
     * Obtained per host from ImageCacheUtil in the constructor and passed to every thumbnail and
     * avatar load.
     */
    private RequestManager imageLoader;

    /**
     * Replaced as a whole when loadPost returns; like, favorite, forward, share and download
     * handlers change its counters and flags in place.
     */
    private Post postInfo;
    /**
     * Set in bind from postInfo.getMessage() and replaced by matching transfer events; loadPost
     * never changes it.
     */
    private ChatMessage transferTask;
    /**
     * The entry at itemPosition in transferTask; the transfer listener swaps in the newer entry
     * object for the same file.
     */
    private FileEntry transferFile;
    /**
     * Starts as the contact-cache record, which may be null, and is replaced by the user of the
     * refreshed post.
     */
    private UserProfile uploaderInfo;
    /**
     * Stays null until the card reply arrives, and is cleared on each bind so a previous post's
     * score is not drawn.
     */
    private ImdbInfo imdbInfo;
    private int itemPosition;
    /**
     * Captured at bind from transferTask.isQueued(); it chooses upload or download icons, labels,
     * toasts and the branch taken in resumeOrRetry and onDownloadSucceeded.
     */
    private boolean isUpload;
    /**
     * When true, the user row is drawn only after the refreshed post arrives; when false,
     * refreshContent draws the cached uploader right away.
     */
    private boolean loadOnBind;

    private ImageView fileTypeIcon;
    private ImageView fileThumbIcon;
    private TextView videoTimeText;
    private TextView fileNameText;
    /**
     * Shows the info line built by updateInfoLine (pair text, creation time, views, optional
     * score), not only a size.
     */
    public TextView fileSizeText;
    private ImageView userIconView;
    private TextView userNameText;
    private FollowButton followButton;
    private Group openGroup;
    private TextView openButtonText;

    private View whatsappClickArea;
    private ImageView whatsappIcon;
    private TextView whatsappText;
    private View forwardClickArea;
    private ImageView forwardIcon;
    private TextView forwardText;
    private View likeClickArea;
    private ImageView likeIcon;
    private TextView likeText;
    private LottieAnimationView likeAnimation;
    private View favoriteClickArea;
    private ImageView favoriteIcon;
    private LottieAnimationView favoriteAnimation;
    private View expandClickArea;
    private CheckBox expandToggle;
    /**
     * Built by updateDescription and handed to the detail dialog; an empty value makes the expand
     * area unclickable.
     */
    private String descriptionText;
    private View downloadClickArea;
    private ImageView downloadIcon;
    private TextView downloadText;

    /**
     * onUpdate is ignored; onMessage passes the item to updateCover, which uploads its preview as
     * the file's cover.
     */
    private FileEventCenter.ChatListener fileEventListener = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onUpdate(MediaItem2 item) {
        }

        @Override
        public void onMessage(MediaItem2 item) {
            updateCover(item);
        }
    };

    /**
     * Keeps the held task and entry current and switches the header to its downloaded look when
     * the entry finishes.
     */
    private TransListener transferChangeListener = new TransListener() {
        @Override
        public void onChange(TransListener.EventType eventName, ChatMessage task, int index) {
            // no need update info pane in progress state
            FileEntry fileEntry = task.getFileAt(index);
            // Events before a post is bound, or for another message or another file entry, are
            // ignored. PROGRESS events are also dropped while the held entry is running, so the
            // header is not redrawn on every progress tick. The check reads the status of the
            // entry held before this event.
            if (transferTask == null || transferTask.getMessageId() != task.getMessageId() || !transferFile.equals(fileEntry)
                    || (transferFile.getTransStatus().isActive() && eventName == TransListener.EventType.PROGRESS)) {
                return;
            }

            // The newer task and entry are stored so later status checks and the open button read
            // current values.
            transferTask = task;
            transferFile = fileEntry;
            if (eventName == TransListener.EventType.FINISHED) {
                // Only FINISHED changes the view here; showDownloaded posts its own UI work, so
                // the view changes run on a posted task either way.
                TaskRunner.run(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception err) {
                        showDownloaded();
                    }
                });
            }
        }
    };

    /**
     * initViews registers both listeners, so each instance stays registered until release() is
     * called.
     */
    public TransferPostDetailHeaderView(Context context, BaseFragment host) {
        super(context);
        this.host = host;
        imageLoader = ImageCacheUtil.getRequestManagerFor(host);
        initViews();
    }

    /**
     * Unregisters both listeners; the bound post and views stay as they are, so a released view no
     * longer follows transfer or cover events.
     */
    public void release() {
        TransTaskManager.getInstance().removeListener(transferChangeListener);
        FileEventCenter.getInstance().removeListener(fileEventListener);
    }

    /**
     * Precondition: postInfo.getMessage() is non-null, since it is dereferenced next. Example:
     * itemPosition 2 selects the third file entry of the message. All fields are set before
     * refreshContent so the draw methods read the new post, and the network loads start last.
     */
    public void bind(Post postInfo, int itemPosition, boolean loadOnBind) {
        this.postInfo = postInfo;
        this.transferTask = postInfo.getMessage();
        this.transferFile = transferTask.getFileAt(itemPosition);
        this.uploaderInfo = ChatContactCache.getInstance().getRecord(postInfo.user.uuid);
        this.isUpload = transferTask.isQueued();
        this.loadOnBind = loadOnBind;
        this.itemPosition = itemPosition;
        this.imdbInfo = null;

        // Draws from the data already held, before any network reply.
        refreshContent();

        // Both loads compare postId when they reply, so rebinding to another post before they
        // finish drops the older replies.
        loadPost();
        loadImdbInfo();
    }

    /**
     * Inflates the layout into this view; every lookup below depends on ids in that layout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.tansfer_post_detail_header_layout, this);
        fileTypeIcon = findViewById(R.id.file_type);
        fileThumbIcon = findViewById(R.id.file_thumb);
        videoTimeText = findViewById(R.id.video_time);
        fileNameText = findViewById(R.id.file_name);
        fileSizeText = findViewById(R.id.file_size);

        userIconView = findViewById(R.id.user_icon);
        userNameText = findViewById(R.id.user_name);
        openGroup = findViewById(R.id.open_group);
        openButtonText = findViewById(R.id.open_btn);
        whatsappClickArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = findViewById(R.id.whatsapp_icon);
        whatsappText = findViewById(R.id.whatsapp);
        forwardClickArea = findViewById(R.id.forward_click_area);
        forwardIcon = findViewById(R.id.forward_icon);
        forwardText = findViewById(R.id.forward);
        likeClickArea = findViewById(R.id.like_click_area);
        likeIcon = findViewById(R.id.like_icon);
        likeText = findViewById(R.id.like);
        expandToggle = findViewById(R.id.expand_toggle);
        downloadClickArea = findViewById(R.id.download_click_area);
        downloadIcon = findViewById(R.id.download_icon);
        downloadText = findViewById(R.id.download);
        favoriteIcon = findViewById(R.id.favorite_icon);

        // The like animation is visible only while it plays and is hidden again at end or cancel.
        likeAnimation = findViewById(R.id.like_animation);
        // 设置动画资源
        likeAnimation.setAnimation("like.json");
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                likeAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                likeAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        favoriteClickArea = findViewById(R.id.favorite_click_area);
        favoriteAnimation = findViewById(R.id.favorite_animation);
        // 设置动画资源
        favoriteAnimation.setAnimation("favorite.json");
        // The adapter form handles only start and end for the favorite animation.
        favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                favoriteAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                favoriteAnimation.setVisibility(GONE);
            }
        });

        expandClickArea = findViewById(R.id.expand_click_area);

        openButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenButtonClick();
            }
        });
        findViewById(R.id.user_icon_click_area).setOnClickListener((view) -> onUserIconClick(view));
        initFollowButton();

        // Checked once at construction; if the check fails, tapping the thumbnail does nothing for
        // this instance's life.
        if (NetworkUtils2.isEnabled()) {
            fileThumbIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu(v);
                }
            });
        }
        downloadClickArea = findViewById(R.id.download_click_area);
        downloadClickArea.setOnClickListener((view) -> onDownloadClick(view));
        expandClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescriptionDialog();
            }
        });
        whatsappClickArea.setOnClickListener((view) -> onWhatsappClick(view));
        forwardClickArea.setOnClickListener((view) -> onForwardClick(view));
        likeClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        favoriteClickArea.setOnClickListener((view) -> onFavoriteClick(view));
        // Registered here rather than in bind, so one instance receives events for whatever post
        // it last bound.
        TransTaskManager.getInstance().addListener(transferChangeListener);
        FileEventCenter.getInstance().addListener(fileEventListener);
    }

    private void onUserIconClick(View view) {
        openUserProfile();
    }
    private void onDownloadClick(View view) {
        handleDownloadRequest();
    }
    private void onWhatsappClick(View view) {
        shareToWhatsapp();
    }
    private void onForwardClick(View view) {
        forwardFile();
    }
    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    /**
     * Example: bind post 10, then bind post 11 before the reply; the reply for 10 finds
     * postInfo.postId 11 and is dropped. onError leaves the bound data as it is.
     */
    private void loadPost() {
        final long requestId = postInfo.postId;
        ApiFacade.loadRecommend(postInfo.postId, new Callback<Post>() {
            @Override
            public void onError(int nFinished, int nTotal) {

            }

            @Override
            public void onResult(final Post post) {
                // A null reply keeps the post already shown.
                if (post == null) {
                    return;
                }
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception err) {
                        if (postInfo.postId != requestId) return;
                        postInfo = post;
                        // The uploader now comes from the refreshed post instead of the contact
                        // cache.
                        uploaderInfo = postInfo.user;
                        // When loadOnBind is false the user row was already drawn by
                        // refreshContent, so it is not redrawn here.
                        if (loadOnBind) {
                            bindUser();
                        }
                        updateDescription();
                        updateInfoLine();
                        bindStats();
                    }
                });
            }
        });
    }

    /**
     * Cards are fetched only for type 4 messages that have a task and a file entry. The result is
     * stored and the info line redrawn on a posted task, unless the view now shows another post.
     */
    private void loadImdbInfo() {
        // Cleared before the early returns so a card from an earlier bind never survives.
        imdbInfo = null;
        if (transferTask == null || transferFile == null) {
            return;
        } else if (transferTask.getType() != 4) {
            return;
        }

        // For a reshared post the card is looked up with the original post's id, while the stale
        // check still uses this post's id.
        Post originPost = postInfo.hasOriginalPost() ? postInfo.originalPost : postInfo;
        final long requestId = postInfo.postId;
        ApiFacade.loadCard(
                transferFile.getMd5(),
                transferFile.getLength(),
                originPost.postId,
                new Callback<ImdbInfo>() {
                    @Override
                    public void onError(int nFinished, int nTotal) {
                        // An error clears the card without a postId check and without redrawing
                        // the info line.
                        imdbInfo = null;
                    }

                    @Override
                    public void onResult(ImdbInfo card) {
                        TaskRunner.post(new TaskRunner.TaskCallback() {
                            @Override
                            public void onFinish(Exception err) {
                                // A card that comes back after the view moved to another post is
                                // dropped.
                                if (postInfo.postId != requestId) return;
                                imdbInfo = card;
                                updateInfoLine();
                            }
                        });
                    }
                });
    }

    /**
     * No-op before the first bind; it is also run after a cover upload to redraw the file parts.
     */
    private void refreshContent() {
        if (postInfo == null) {
            return;
        }

        if (!loadOnBind) {
            bindUser();
        }
        bindFile();
        updateDescription();
    }

    /**
     * Sections are added in a fixed order: own description, original post mention, languages, code
     * rate, first category. Each later section is added bare to an empty text and after a line
     * break otherwise.
     */
    private void updateDescription() {
        if (postInfo == null) {
            return;
        }

        String descripiton = TextUtils.isEmpty(postInfo.description) ? "" : postInfo.description;
        if (postInfo.hasOriginalPost()) {
            // The original post's mention is appended right after the own description with no
            // separator.
            descripiton += TextUtils.isEmpty(postInfo.originalPost.description) ? "" : ExpandHelper.buildUserMention(postInfo.originalPost.user, postInfo.originalPost.description);
        }
        String[] languages = postInfo.languages;
        if (languages != null && languages.length > 0) {
            String languagesStr = "";
            // Joins language names with " / "; both branches add the same separator. Example:
            // three codes give "A / B / C", one code gives just "A".
            for (int i = 0; i < languages.length; i++) {
                if (i == 0) {
                    languagesStr = LanguageNameUtils.getLanguageName(getContext(), languages[i]);
                } else {
                    if(i < languages.length - 1) {
                        languagesStr = String.format("%s / %s", languagesStr, LanguageNameUtils.getLanguageName(getContext(), languages[i]));
                    } else {
                        languagesStr = languagesStr + " / " + LanguageNameUtils.getLanguageName(getContext(), languages[i]);
                    }
                }
            }

            String languageLab = getResources().getString(R.string.common_content_language) + ": " + languagesStr;
            if (TextUtils.equals(descripiton, "")) {
                descripiton = descripiton + languageLab;
            } else {
                // The language section is set off by "\n\n\r", while the rate and category
                // sections use a single "\n".
                descripiton = descripiton + "\n\n\r" + languageLab;
            }
        }

        String rateStr = "";

        // HD posts use only the definition, prefixed with "HD_"; others join quality and
        // definition with "_". Examples: HD with definition "720" gives "HD_720"; HD without
        // definition gives no rate line; quality "Q" and definition "720" give "Q_720"; only
        // quality "Q" gives "Q".
        if(postInfo.isHd) {
            rateStr = TextUtils.isEmpty(postInfo.definition) ? "" : "HD_" + postInfo.definition;
        } else {
            if (TextUtils.isEmpty(postInfo.quality) && TextUtils.isEmpty(postInfo.definition)) {
                rateStr = "";
            } else if (TextUtils.isEmpty(postInfo.quality)) {
                rateStr = postInfo.definition;
            } else if (TextUtils.isEmpty(postInfo.definition)) {
                rateStr = postInfo.quality;
            } else {
                rateStr = postInfo.quality + "_" + postInfo.definition;
            }
        }


        if(rateStr != null && !TextUtils.equals(rateStr, "")) {
            String codeRateLab = getResources().getString(R.string.common_content_code_rate) + ": " + rateStr;
            if(TextUtils.equals("", descripiton)) {
                descripiton = descripiton + codeRateLab;
            } else {
                descripiton = descripiton + "\n" + codeRateLab;
            }
        }

        // Only the first category is shown.
        if (postInfo.categories != null && postInfo.categories.length > 0) {
            String category = postInfo.categories[0];
            String categoryLab = getResources().getString(R.string.common_content_category) + ": " + category;
            if (TextUtils.equals(descripiton, "")) {
                descripiton = descripiton + categoryLab;
            } else {
                descripiton = descripiton + "\n" + categoryLab;
            }
        }

        descriptionText = descripiton;
        // An empty description hides the toggle and stops the area from opening the dialog.
        if (TextUtils.isEmpty(descriptionText)) {
            expandClickArea.setClickable(false);
            expandToggle.setVisibility(GONE);
        } else {
            expandClickArea.setClickable(true);
            expandToggle.setVisibility(VISIBLE);
        }
    }

    /**
     * A cache miss leaves the user row and follow button untouched until a refreshed post supplies
     * a user.
     */
    private void bindUser() {
        if (uploaderInfo == null) {
            return;
        }

        ImageLoadHelper.loadUser(imageLoader, uploaderInfo, userIconView);
        userNameText.setText(DisplayNameHelper.getDisplayName(uploaderInfo));
        followButton.setUser(uploaderInfo);
    }

    /**
     * Every step here depends on transferFile, so nothing is drawn without an entry.
     */
    private void bindFile() {
        if (transferFile == null) {
            return;
        }

        bindFileType();
        updateInfoLine();
        bindStats();
        updateDownloadState();
    }

    /**
     * The content type picks the type icon and how the thumbnail loads; video also shows a
     * duration text.
     */
    private void bindFileType() {
        MediaType type = FileInfoFactory.getContentType(transferFile.getTransferTask());
        if (type == MediaType.MUSIC) {
            fileTypeIcon.setImageResource(R.drawable.music_type);
            FileIconLoader.loadFileIcon(imageLoader, transferFile, fileThumbIcon, isUpload);
        } else if (type == MediaType.VIDEO) {
            fileTypeIcon.setImageResource(R.drawable.video_type);
            videoTimeText.setVisibility(VISIBLE);
            videoTimeText.setText(NumberFormatter.formatDuration(transferFile.getFileSize()));
            // A value of -1 hides the duration text.
            if (transferFile.getFileSize() != -1L) {
                videoTimeText.setVisibility(VISIBLE);
                videoTimeText.setText(NumberFormatter.formatDuration(transferFile.getFileSize()));
            } else {
                videoTimeText.setVisibility(GONE);
            }
            // Load video thumbnail from http
            String url = TextUtils.isEmpty(transferFile.getMediumUrl()) ? transferFile.getRemoteUrl() : transferFile.getMediumUrl();
            // The medium URL is preferred, with the remote URL as fallback and the default video
            // icon as placeholder.
            ImageLoadHelper.loadUrl(imageLoader, url, fileThumbIcon, R.drawable.common_video_default_icon, Priority.NORMAL, null);
        } else {
            fileTypeIcon.setImageResource(R.drawable.files_type);
            // Other files pass transferTask.isUnfinished() to the icon loader, where music passes
            // isUpload.
            FileIconLoader.loadFileIcon(imageLoader, transferFile, fileThumbIcon, transferTask.isUnfinished());
        }

        // For HD posts the first of three spaces is replaced by the hd image span, leaving two
        // spaces before the title.
        if(postInfo.isHd) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("   ");
            ssb.setSpan(new ResizableImageSpan(getContext(), R.drawable.hd), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(transferFile.getTitle());
            fileNameText.setText(ssb);
        } else {
            fileNameText.setText(transferFile.getTitle());
        }

        // The listener is replaced on each bind and reads the title when pressed, so a title
        // changed later is what gets copied.
        expandClickArea.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(transferFile.getTitle())) {
                    // 获取剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) fileNameText.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文字复制到剪切板
                    ClipData mClipData = ClipData.newPlainText("", transferFile.getTitle());
                    cmb.setPrimaryClip(mClipData);
                    ToastUtils.show(fileNameText.getResources().getString(R.string.common_content_copied),3000);
                }
                // Returning true consumes the long press, so the click that opens the description
                // dialog is not also run.
                return true;
            }
        });

        // Only the icon's drawable changes here; its selected state is set by updateDownloadState
        // and the text by bindStats.
        downloadIcon.setImageResource(isUpload ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);
    }

    /**
     * Each counter shows its plain label when zero and a bold formatted number otherwise; in
     * upload mode the download slot shows a fixed upload label.
     */
    private void bindStats() {
        if (postInfo == null) {
            return;
        }
        likeText.setText(postInfo.likeCount == 0L ? getContext().getResources().getString(R.string.common_operate_like) : styleBold(NumberFormatter.formatCount(postInfo.likeCount)));
        likeIcon.setSelected(postInfo.isLiked);

        if(isUpload) {
            downloadText.setText(getResources().getString(R.string.common_operate_upload));
        } else {
            downloadText.setText(postInfo.downloadCount == 0L ? getContext().getResources().getString(R.string.common_operate_download) : styleBold(NumberFormatter.formatCount(postInfo.downloadCount)));
        }

        forwardText.setText(postInfo.forwardCount == 0L ? getContext().getString(R.string.common_operate_forward) : styleBold(NumberFormatter.formatCount(postInfo.forwardCount)));
        favoriteIcon.setSelected(postInfo.isFavorited);

        whatsappText.setText(postInfo.whatsappCount == 0L ? getContext().getString(R.string.forward_method_whatsapp) : styleBold(NumberFormatter.formatCount(postInfo.whatsappCount)));
    }

    /**
     * Example with a card scoring 7.5: the text starts with the icon span, then " 7.5" in the
     * parsed color, then "/10" at 70% size, then " · " and the info string.
     */
    private void updateInfoLine() {
        if (postInfo == null) {
            return;
        }
        String viewCountStr = NumberFormatter.formatCount(postInfo.viewCount);

        String infoStr = "";
        // The info string is the formatted pair from the entry's length, the creation time and the
        // view count; an empty count string is shown as 0.
        infoStr += NumberFormatter.formatDateTimePair(getContext(), transferFile.getLength());
        infoStr += " · " + SizeFormatter.formatTime(postInfo.createTime, false);
        infoStr += " · " + (TextUtils.isEmpty(viewCountStr) ? 0 : viewCountStr) + " " + getContext().getString(R.string.common_content_views);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (imdbInfo != null) {
            ssb.append("  ");
            // gap is 2; the image span covers index 0 only and index 1 stays a space. With " 7.5"
            // the score span is 2 to 6 and "/10" is 6 to 9.
            int gap = "  ".length();
            ssb.setSpan(new ResizableImageSpan(getContext(), R.drawable.imdb_icon), 0, gap - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            String score = " " + imdbInfo.score;
            ssb.append(score);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#efab00")), gap, gap + score.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append("/10");
            ssb.setSpan(new RelativeSizeSpan(0.7f), gap + score.length(), gap + score.length() + "/10".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(" · ");
        }

        ssb.append(infoStr);
        fileSizeText.setText(ssb);
    }

    /**
     * Reads the entry again from transferTask at itemPosition rather than using transferFile.
     */
    private void updateDownloadState() {
        if (transferTask == null) {
            return;
        }

        FileEntry fileEntry = transferTask.getFileAt(itemPosition);
        // Once the entry has completed, the download area is disabled and the open group is shown.
        if (fileEntry.getTransStatus().isStoppedManually()) {
            downloadClickArea.setEnabled(false);
            downloadIcon.setSelected(true);
            openGroup.setVisibility(VISIBLE);
            updateOpenButtonText();
        } else {
            // Otherwise the download area stays clickable and the open group hidden.
            downloadClickArea.setEnabled(true);
            downloadIcon.setSelected(false);
            openGroup.setVisibility(GONE);
        }
    }

    /**
     * Uses host.getActivity() at construction, so the host must already be attached to an
     * activity.
     */
    private void initFollowButton() {
        followButton = findViewById(R.id.follow_btn);
        followButton.setActivity(host.getActivity());
        followButton.setDismissAfterFollowed(true);
        followButton.setPortal("file_detail");
    }

    private void onOpenButtonClick() {
        openFile();
    }

    private void openUserProfile() {
        if (uploaderInfo != null) {
            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), uploaderInfo, "file_detail");
        }
    }

    /**
     * Precondition: setOnShowFileDetailDialogListener must have been called, since its height is
     * read with no null check. The toggle is checked while the dialog is open and unchecked on
     * dismiss.
     */
    private void showDescriptionDialog() {
        if (transferTask == null || transferTask.getFileAt(itemPosition) == null) {
            return;
        }
        expandToggle.setChecked(true);
        FileDetailDialog dialog = new FileDetailDialog();
        Bundle bundle=new Bundle();
        bundle.putInt("extra_height", detailListener.getHeight());
        dialog.setArguments(bundle);
        dialog.setDetails(descriptionText, imdbInfo);
        dialog.show(host.getFragmentManager(), "details");
        dialog.setDismissListener(new BaseDialogFragment2.DismissListener() {
            @Override
            public void onDismiss(String tag) {
                expandToggle.setChecked(false);
            }
        });
    }

    /**
     * Order: tracking event, local share count, share intent, then a rating call with value 1 and
     * no callback.
     */
    private void shareToWhatsapp() {
        if (postInfo == null) {
            return;
        }

        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Whatsapp").append("/0").build());
        incrementWhatsappCount();

        WhatsAppShare.shareMedia(getContext(), postInfo, true);

        ApiFacade.setRating(postInfo.postId, 1, null);
    }

    /**
     * Throttled per post under "what_app" for 10 seconds. Example: two taps 4 seconds apart raise
     * the count once, though both still share.
     */
    public void incrementWhatsappCount() {
        if (ViewUtils.isThrottled(postInfo, "what_app", 10000L)) {
            return;
        }
        postInfo.whatsappCount++;
        whatsappText.setText(styleBold(NumberFormatter.formatCount(postInfo.whatsappCount)));
    }

    /**
     * The counter and relation call come first; the account type then chooses between the link
     * dialog and the member page, and the report is sent last.
     */
    private void forwardFile() {
        if (postInfo == null) {
            return;
        }

        incrementForwardCount();
        ApiFacade.setRelation(postInfo.postId, 0L, 0, null);

        // 开始转发
        if (AccountManager.getInstance().isTypeOneAccount()) {
            ShareLinkDialog shareDialog = new ShareLinkDialog(postInfo, host,
                    host.getFragmentManager(), null,
                    202, false, false);
            shareDialog.setPortal("TransferPostDetail");
            shareDialog.show();
        } else {
            PageRouterHolder.getRouter().openMemberPage(getContext(), postInfo);
        }

        reportForward();
    }

    /**
     * Throttled per post under "forward" for 10 seconds, like the share counter.
     */
    public void incrementForwardCount() {
        if (ViewUtils.isThrottled(postInfo, "forward", 10000L)) {
            return;
        }

        postInfo.forwardCount++;
        forwardText.setText(styleBold(NumberFormatter.formatCount(postInfo.forwardCount)));
    }

    /**
     * The API call is chosen from isLiked before updateLikeState flips it; the change is shown at
     * once with no reply handling.
     */
    private void toggleLike() {
        if (postInfo == null) {
            return;
        }

        if (postInfo.isLiked) {
            Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Unlike").append("/0").build());
            ApiFacade.unlikeUser(postInfo.postId, null);
        } else {
            Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Like").append("/0").build());
            ApiFacade.likeUser(postInfo.postId, null);
        }

        updateLikeState();
    }

    private OnShowFileDetailDialogListener detailListener;

    public void setOnShowFileDetailDialogListener(OnShowFileDetailDialogListener listener) {
        this.detailListener = listener;
    }

    public interface OnShowFileDetailDialogListener {
        int getHeight();
    }

    /**
     * Example: likeCount 5 and liked gives 4 and not liked; not liked gives 6, liked, and plays
     * the animation. Unlike bindStats, a zero count is shown as a bold "0" and not as the label.
     */
    public void updateLikeState() {
        if (postInfo == null) {
            return;
        }

        postInfo.likeCount += postInfo.isLiked ? -1 : 1;
        postInfo.isLiked = !postInfo.isLiked;
        likeText.setText(styleBold(NumberFormatter.formatCount(postInfo.likeCount)));
        likeIcon.setSelected(postInfo.isLiked);

        if (postInfo.isLiked) {
            likeAnimation.playAnimation();
        }
    }

    /**
     * The tracking event is sent even when the login guard stops the action. A favorited post goes
     * through saveToTransfer; otherwise its message is added to favorites.
     */
    private void toggleFavorite() {
        reportFavorite();

        if (LoginChecker.guardActivity(host.getActivity())) {
            return;
        }

        if (transferTask == null || postInfo == null) {
            return;
        }

        if (postInfo.isFavorited) {
            saveToTransfer(postInfo);
        } else {
            ArrayList<ChatMessage> messages = new ArrayList<>();
            messages.add(postInfo.getMessage());
            addToFavorites(messages, postInfo.postId);
        }
    }

    /**
     * Favorite state flips only after the server reports success; both outcomes show a 3-second
     * toast. An empty list sends nothing.
     */
    private void addToFavorites(final List<ChatMessage> messages, final long postId) {
        if (messages.size() == 0) {
            return;
        }

        ApiFacade.addFavorites(messages, postId, 0, new Callback() {
            @Override
            public void onError(int nFinished, int nTotal) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception err) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }

            @Override
            public void onResult(Object result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void onFinish(Exception err) {
                        updateFavoriteState();
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }
        });
    }

    /**
     * On success the favorite state flips; when ids come back, a copy of the message with an id
     * composed from the first id and 2, and session type 2, is deleted from local records. Errors
     * leave the state unchanged.
     */
    private void saveToTransfer(final Post post){
        ApiFacade.setFavorites(
                new long[]{post.postId},
                2,
                new Callback<long[]>() {
                    @Override
                    public void onError(int nFinished, int nTotal) {
                    }

                    @Override
                    public void onResult(final long[] fileIds) {
                        TaskRunner.run(new TaskRunner.TaskCallback() {
                            @Override
                            public void onFinish(Exception err) {
                                updateFavoriteState();
                                // 删除收藏中删除的文件
                                if (fileIds.length > 0) {
                                    ChatMessage newMessage = post.getMessage().copy();
                                    newMessage.setMessageId(IdWorker.composeId(fileIds[0], 2));
                                    newMessage.setSessionType(2);
                                    FileRecordManager.getInstance().deleteRecord(newMessage, true);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Flips flag and count together. Example: favoriteCount 3 and favorited gives 2; not favorited
     * gives 4 and plays the animation.
     */
    private void updateFavoriteState() {
        postInfo.favoriteCount += postInfo.isFavorited ? -1 : 1;
        postInfo.isFavorited = !postInfo.isFavorited;
        favoriteIcon.setSelected(postInfo.isFavorited);

        if (postInfo.isFavorited) {
            favoriteAnimation.playAnimation();
        }
    }

    /**
     * Taps within 3 seconds on the area are ignored. After storage permission, the entry's state
     * picks the action: processing shows a toast, paused or failed resumes, idle starts and
     * reports a download; any other state does nothing.
     */
    private void handleDownloadRequest() {
        if (ViewUtils.isThrottled(downloadClickArea, 3000L)) {
            return;
        }
        if (transferFile == null) {
            return;
        }

        // First check relevant permissions
        PermissionManager.getInstance().request(host.getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.info("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onGranted");
                // Resolve file state and perform corresponding operations
                switch (TransStateHelper.getChunkState(transferFile, isUpload)) {
                    case PROCESSING:
                        showInProgressToast();
                        break;
                    case PAUSE:
                    case FAILED:
                        resumeOrRetry();
                        break;
                    case IDLE:
                        startDownload();
                        reportDownload();
                        break;
                     default:
                         // no op
                }
            }

            @Override
            public void onDenied(String permission) {
                // no op
                Logger.info("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onDenied");
            }
        });
    }

    private void showInProgressToast() {
        int msgResId = isUpload ? R.string.transfer_detail_uploading : R.string.transfer_detail_downloading;
        ToastUtils.show(msgResId, 3000);
    }

    /**
     * Uploads go through pauseDownload and downloads restart through startDownload; the continue
     * event is reported in both cases.
     */
    private void resumeOrRetry() {
        if (isUpload) {
            pauseDownload();
        } else {
            startDownload();
        }
        reportContinue();
    }

    /**
     * Runs on a posted task: type 6 messages update progress for this entry only, others pass the
     * whole task to processIncoming.
     */
    private void pauseDownload() {
        TaskRunner.post(new TaskRunner.NamedTask("pause download") {
            @Override
            public void execute() {
                if (transferTask.getType() == 6) {
                    TransferTaskManager.getInstance().updateProgress(transferTask, itemPosition);
                } else {
                    TaskStarter.processIncoming(transferTask);
                }
            }
        });
    }

    /**
     * DownloadHelper calls clickDownload back, after which the local counter is raised and a mute
     * call is sent for the post.
     */
    private void startDownload() {
        DownloadHelper.startDownloadMessage(
                host.getActivity(),
                postInfo,
                itemPosition,
                new DownloadHelper.OnDownloadClickListener() {
                    @Override
                    public void clickDownload() {
                        onDownloadSucceeded();

                        ApiFacade.muteUser(postInfo.postId, null);
                    }
                });
    }

    /**
     * Example: downloadCount 9 becomes 10 and is shown bold; uploads only reset the label. A start
     * tip is shown in both modes.
     */
    private void onDownloadSucceeded() {
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void onFinish(Exception err) {

                // Update ui
                if (isUpload) {
                    downloadText.setText(getResources().getString(R.string.common_operate_upload));
                } else {
                    postInfo.downloadCount += 1;
                    downloadText.setText(styleBold(NumberFormatter.formatCount(postInfo.downloadCount)));
                }

                DownloadToast.showTransferStartTip(getContext(), isUpload);
            }
        });
    }

    /**
     * The open event is reported before the file path is handed to the opener.
     */
    private void openFile() {
        if (transferFile == null) {
            return;
        }

        reportOpen();
        FileOpenUtils.openFile(host.getActivity(), transferFile.getPath());
    }

    /**
     * The popup is inflated fresh on each tap with no parent, shown offset 160 dp left and 44 dp
     * up from the anchor, and its change cover item closes it first.
     */
    private void showMoreMenu(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View moreMenu = inflater.inflate(R.layout.trans_detail_more_popup_layout, null);
        final AnchoredPopupWindow popup = new AnchoredPopupWindow(moreMenu, anchor);
        View coverView = moreMenu.findViewById(R.id.change_cover);
        coverView.setVisibility(VISIBLE);
        coverView.setOnClickListener((view) -> onChangeCoverClick(popup, view));
        popup.showBelow(-DensityUtils.dpToPx(getContext(), 160.0f), -DensityUtils.dpToPx(getContext(), 44.0f));
    }

    private void onChangeCoverClick(AnchoredPopupWindow popup, View view) {
        popup.dismiss();
        changeCover();
    }

    /**
     * The cover picker opens only after storage permission; a denial does nothing.
     */
    private void changeCover() {
        PermissionManager.getInstance().request(host.getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // 选择封面
                CoverPicker picker = new CoverPicker(host.getActivity(), false, null, false);
                picker.show();
            }

            @Override
            public void onDenied(String permission) {
                // no op
            }
        });
    }

    /**
     * Uploads the item's preview path with the file's md5 and length. On success the reply's
     * thumbnailUrl is stored through setTitle and mediumGraphUrl as the medium URL, and
     * refreshContent on a posted task reloads the thumbnail from it. Failures are ignored.
     */
    private void updateCover(MediaItem2 coverItem) {
        String coverPath = FileInfoFactory.getPreviewPath(coverItem);
        AuthApi.uploadThumbnail(
                coverPath,
                AccountManager.getInstance().getDevToken(),
                true,
                transferFile.getMd5(),
                transferFile.getLength(),
                new TaskCallback() {
                    @Override
                    public void onSucceeded(ApiResponse response) {
                        JSONObject jsonObject = response.getData().optJSONObject("data");
                        String thumbnailUrl = jsonObject.optString("thumbnailUrl");
                        String mediumUrl = jsonObject.optString("mediumGraphUrl");
                        transferFile.setTitle(thumbnailUrl);
                        transferFile.setMediumUrl(mediumUrl);
                        TaskRunner.post(new TaskRunner.TaskCallback() {
                            @Override
                            public void onFinish(Exception err) {
                                refreshContent();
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
     * Marks the text selected, disables the download area and shows the open group on a posted
     * task.
     */
    private void showDownloaded() {
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void onFinish(Exception err) {
                downloadText.setSelected(true);
                downloadClickArea.setEnabled(false);
                openGroup.setVisibility(VISIBLE);
                updateOpenButtonText();
            }
        });
    }

    /**
     * Kinds other than music, app and file leave the button text unchanged.
     */
    private void updateOpenButtonText() {
        switch (transferFile.getTransferTask().getKind()) {
            case MUSIC:
                openButtonText.setText(getContext().getResources().getString(R.string.common_operate_play_caps));
                break;
            case APP:
                openButtonText.setText(getContext().getResources().getString(R.string.common_operate_install_caps));
                break;
            case FILE:
                openButtonText.setText(getContext().getResources().getString(R.string.common_operate_open_caps));
                break;
        }
    }

    /**
     * Null or empty input gives an empty builder; otherwise the whole string is made bold.
     */
    private SpannableStringBuilder styleBold(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        int totalLen = content.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, totalLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * The portal value comes from the host's previous title and is added after the identity entry.
     */
    private void reportForward() {
        LinkedHashMap<String, String> map = getParams();
        map.put("portal", host.getPreviousTitle());
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Forward").append("/0").build(), null, map);
    }

    /**
     * Returns a new map on each call, so callers may add keys freely; insertion order is kept.
     */
    private LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return map;
    }

    private void reportFavorite() {
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Favorite").append("/0").build(), null, getParams());
    }

    /**
     * post_id is added only when the task has a positive post id.
     */
    private void reportDownload() {
        LinkedHashMap<String, String> map = getParams();
        map.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
        if (transferTask != null && transferTask.getPostId() > 0) {
            map.put("post_id", String.valueOf(transferTask.getPostId()));
        }
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Download").append("/0").build(), null, map);
    }

    /**
     * Sent from resumeOrRetry for both upload and download.
     */
    private void reportContinue() {
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Continue").append("/0").build(), null, getParams());
    }

    /**
     * Sent from openFile only when an entry is bound.
     */
    private void reportOpen() {
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Open").append("/0").build(), null, getParams());
    }
}
