/*
 * Header view for a shared post collection: it shows the cover, title, owner, stats, description
 * and action buttons, and handles their clicks. The constructor inflates the layout, looks up
 * every view and attaches all listeners once. bindItem stores the post, its message, folder info,
 * cached owner and upload flag, and fills the views from that local data. loadUser then fetches
 * the post again and rebinds owner, description, title and stats on the UI thread. The like,
 * forward, WhatsApp, download and favorite handlers change the post's counters and flags locally,
 * update the matching views, and send tracking paths and API calls. Every listener reads the item,
 * content, media and isUpload fields at click time, so a later bindItem takes effect without
 * re-registering.
 */
package app.share;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.Priority;

public class TransferPostCollectionHeader extends ConstraintLayout {
    /**
     * Fragment that supplies the image loader host, the activity for permissions and navigation,
     * and the fragment manager for dialogs.
     */
    private BaseFragment host;

    /**
     * Must be set through setOnShowFileDetailDialogListener before the description area is
     * clicked, because showDetailDialog reads it without a null check.
     */
    private ExpandHeightProvider heightProvider;

    private ImageView cover;
    private TextView fileName;
    private TextView openButton;
    private Group openGroup;
    /**
     * Shows the creation time and view count written by bindStats.
     */
    public TextView fileViews;
    private ImageView userIcon;
    private TextView userName;
    private FollowButton followButton;

    private View whatsappClickArea;
    private ImageView whatsappIcon;
    private TextView whatsappText;
    private View forwardClickArea;
    private ImageView forwardIcon;
    private TextView forwardText;
    private View likeClickArea;
    private ImageView likeIcon;
    private TextView likeText;
    private View downloadClickArea;
    private ImageView downloadIcon;
    private TextView downloadText;
    private View favoriteClickArea;
    private ImageView favoriteIcon;
    private TextView filesSize;
    private View expandClickArea;
    private CheckBox expandToggle;
    private LottieAnimationView likeAnimation;
    private LottieAnimationView favoriteAnimation;

    private View playAllButton;

    /**
     * The post being shown. loadUser replaces it with the server's copy, so counters and flags
     * after that come from the server.
     */
    private Post item;
    private UserProfile owner;
    /**
     * Folder info taken from the post's message in bindItem. setContent does not change it.
     */
    private FolderInfo media;
    /**
     * Message whose transfer status drives the open button, the download button and the dialog
     * check. setContent can replace it.
     */
    private ChatMessage content;
    /**
     * Description text built by bindDescription and passed to the detail dialog.
     */
    private String expandText;
    /**
     * True when the post's message is queued. It switches the download button to upload labels,
     * icons and actions.
     */
    private boolean isUpload;
    /**
     * Index passed to the member page by play-all. A value of -1 disables that click.
     */
    private int position;
    private boolean hideOwner;
    private boolean showPlayAll;

    /**
     * The layout is inflated into this view first; every findViewById below depends on it.
     */
    public TransferPostCollectionHeader(Activity host, BaseFragment fragment) {
        super(host);
        this.host = fragment;
        LayoutInflater.from(host).inflate(R.layout.transfer_post_collection_header, this);
        cover = (ImageView) findViewById(R.id.cover);
        fileName = (TextView) findViewById(R.id.file_name);
        openGroup = (Group) findViewById(R.id.open_group);
        openButton = (TextView) findViewById(R.id.open_btn);
        fileViews = (TextView) findViewById(R.id.file_views);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        followButton = (FollowButton) findViewById(R.id.follow_btn);
        // The follow button needs the activity before it can be used, so it is configured as soon
        // as it is found.
        setupFollowButton(host);

        whatsappClickArea = findViewById(R.id.whatsapp_click_area);
        whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon);
        whatsappText = (TextView) findViewById(R.id.whatsapp);
        forwardClickArea = findViewById(R.id.forward_click_area);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardText = (TextView) findViewById(R.id.forward);
        likeClickArea = findViewById(R.id.like_click_area);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeText = (TextView) findViewById(R.id.like);
        downloadClickArea = findViewById(R.id.download_click_area);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        downloadText = (TextView) findViewById(R.id.download);
        favoriteClickArea = findViewById(R.id.favorite_click_area);
        favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        filesSize = (TextView) findViewById(R.id.files_size);
        expandClickArea = findViewById(R.id.expand_click_area);
        expandToggle = (CheckBox) findViewById(R.id.expand_toggle);

        likeAnimation = (LottieAnimationView) findViewById(R.id.like_animation);
        // Loads the animations from asset files. The listeners added in bindAnimationsAndClicks
        // show each animation only while it plays.
        likeAnimation.setAnimation("like.json");
        favoriteAnimation = (LottieAnimationView) findViewById(R.id.favorite_animation);
        favoriteAnimation.setAnimation("favorite.json");

        playAllButton = findViewById(R.id.play_all);

        // Listeners are attached once here and read the fields at click time, so later binds need
        // no re-registration.
        bindAnimationsAndClicks();
    }

    //绑定数据
    public void bindItem(Post item, boolean hideOwner, boolean showPlayAll, int position) {
        // A null post is ignored and the previous bind stays on screen.
        if (item == null) {
            return;
        }

        this.item = item;

        this.content = this.item.getMessage();

        // The owner comes first from the contact cache by user uuid. It may be null, in which case
        // bindUser skips until loadUser supplies the server's user.
        this.owner = ChatContactCache.getInstance().getRecord(this.item.user.uuid);
        this.media = content.getFolderInfo();
        // The upload flag is computed only here. loadUser does not recompute it.
        this.isUpload = item.getMessage().isQueued();
        this.hideOwner = hideOwner;
        this.showPlayAll = showPlayAll;
        this.position = position;

        // Local data is shown first. loadUser then overwrites part of it when the server replies.
        refreshContent();
        loadUser();
    }

    /**
     * Replaces only the message. No view is rebound, and item and media keep their values.
     */
    public void setContent(ChatMessage content) {
        if (content == null) {
            return;
        }

        this.content = content;
    }

    public void setOnShowFileDetailDialogListener(ExpandHeightProvider onShowFileDetailDialogListener) {
        this.heightProvider = onShowFileDetailDialogListener;
    }

    /**
     * Runs the same check as applyPlayState. Once a non-photo transfer is stopped manually, it
     * disables download, selects the download icon and shows the open group; nothing here reverts
     * those changes.
     */
    public void refreshPlayState() {
        if (content == null) {
            return;
        }

        if (content.getTranStatus().isStoppedManually() && content.getFolderInfo().getType() != MediaType.PHOTO) {
            downloadClickArea.setEnabled(false);
            downloadIcon.setSelected(true);
            openGroup.setVisibility(View.VISIBLE);
            updateOpenButtonText();
        }
    }

    /**
     * APP gets the install label, FILE the open label and MUSIC the play label. Other types leave
     * the button text as it is.
     */
    private void updateOpenButtonText() {
        switch (content.getFolderInfo().getType()) {
            case APP:
                openButton.setText(getContext().getResources().getString(
                        R.string.common_operate_install_caps));
                break;
            case FILE:
                openButton.setText(getContext().getResources().getString(
                        R.string.common_operate_open_caps));
                break;
            case MUSIC:
                openButton.setText(getContext().getResources().getString(
                        R.string.common_operate_play_caps));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the post by postId. A null result and any error are ignored, leaving the locally
     * bound views in place.
     */
    private void loadUser() {
        ApiFacade.loadRecommend(item.postId, new Callback<Post>() {
            @Override
            public void onResult(final Post item) {
                if (item == null) {
                    return;
                }

                // The callback may arrive off the main thread, so fields and views are changed
                // only inside the UI task.
                TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception error) {
                        TransferPostCollectionHeader.this.item = item;
                        // The owner is taken from the fresh post, replacing the cached contact, so
                        // bindUser can now fill the views even if the cache had no record.
                        TransferPostCollectionHeader.this.owner = TransferPostCollectionHeader.this.item.user;
                        if (!TransferPostCollectionHeader.this.hideOwner) {
                            bindUser();
                        }
                        // Cover and play state are not rebound here; only description, title and
                        // stats are refreshed with the new data.
                        bindDescription();
                        bindTitle();
                        bindStats();
                    }
                });
            }

            @Override
            public void onError(int done, int total) {

            }
        });
    }

    private void refreshContent() {
        if (item == null) {
            return;
        }

        // With hideOwner set, the user icon, name and follow button are never filled, neither here
        // nor in loadUser.
        if (!hideOwner) {
            bindUser();
        }
        bindAll();
        bindDescription();

        playAllButton.setVisibility(showPlayAll ? View.VISIBLE : View.GONE);
    }

    /**
     * A null owner leaves the user views unchanged.
     */
    private void bindUser() {
        if (owner == null) {
            return;
        }
        ImageLoadHelper.loadUser(ImageLoader2.with(host), owner, userIcon);
        userName.setText(DisplayNameHelper.getDisplayName(owner));
        followButton.setUser(owner);
    }

    /**
     * Builds expandText from the post description, the original post's description with its user
     * mention, the language line, the definition line and the first category. Empty sections add
     * nothing. An empty final text makes the description area unclickable and hides the toggle.
     */
    private void bindDescription() {
        if (item == null) {
            return;
        }
        String contentDescription = TextUtils.isEmpty(item.description) ? "" : item.description;
        if (item.hasOriginalPost()) {
            contentDescription += TextUtils.isEmpty(this.item.originalPost.description) ? ""
                    : ExpandHelper.buildUserMention(item.originalPost.user, item.originalPost.description);
        }

        String[] languages = item.languages;
        String languageName = "";
        if (languages != null && languages.length > 0) {
            // The first name is set directly and later names are added after " / " by either
            // branch. For three codes the result is "A / B / C", with each code turned into a name
            // by LanguageNameUtils.
            for (int i = 0; i < languages.length; i++) {
                if (i == 0) {
                    languageName = LanguageNameUtils.getLanguageName(getContext(), languages[i]);
                } else {
                    if (i < languages.length - 1) {
                        languageName = String.format("%s / %s", languageName, LanguageNameUtils.getLanguageName(getContext(), languages[i]));
                    } else {
                        languageName += " / " + LanguageNameUtils.getLanguageName(getContext(), languages[i]);
                    }
                }
            }
            languageName = getResources().getString(R.string.common_content_language) + ": " + languageName;
            if (TextUtils.equals(contentDescription, "")) {
                contentDescription += languageName;
            } else {
                // A "\n\n\r" separator comes before the language line only when some description
                // text already precedes it.
                contentDescription += "\n\n\r" + languageName;
            }
        }

        String definition = "";
        // An HD post with definition "1080p" gives "HD_1080p", and an HD post with no definition
        // gives no line. Otherwise quality "high" and definition "720p" give "high_720p", and a
        // single non-empty value is used alone.
        if (item.isHd) {
            definition = TextUtils.isEmpty(item.definition) ? "" : "HD_" + item.definition;
        } else {
            if (TextUtils.isEmpty(item.quality) && TextUtils.isEmpty(item.definition)) {
                definition = "";
            } else if (TextUtils.isEmpty(item.quality)) {
                definition = item.definition;
            } else if (TextUtils.isEmpty(item.definition)) {
                definition = item.quality;
            } else {
                definition = item.quality + "_" + item.definition;
            }
        }
        if (definition != null && !TextUtils.equals(definition, "")) {
            definition = getResources().getString(R.string.common_content_code_rate) + ": " + definition;
            if (TextUtils.equals("", contentDescription)) {
                contentDescription += definition;
            } else {
                // Definition and category lines are placed after a single newline, or at the start
                // if the text is still empty.
                contentDescription += "\n" + definition;
            }
        }

        String categories = "";
        if ((item.categories != null) && (item.categories.length > 0)) {
            // Only the first category is shown.
            categories = item.categories[0];
            categories = getResources().getString(R.string.common_content_category) + ": " + categories;
            if (TextUtils.equals(contentDescription, "")) {
                contentDescription += categories;
            } else {
                contentDescription += "\n" + categories;
            }
        }
        this.expandText = contentDescription;
        // The toggle appears only when there is text for the detail dialog to show.
        if (TextUtils.isEmpty(contentDescription)) {
            expandClickArea.setClickable(false);
            expandToggle.setVisibility(View.GONE);
        } else {
            expandClickArea.setClickable(true);
            expandToggle.setVisibility(View.VISIBLE);
        }

    }

    //绑定全部
    private void bindAll() {
        // Called only from refreshContent. The cover and play state are therefore set only on
        // bindItem.
        bindCover();
        bindTitle();
        bindStats();
        applyPlayState();
    }

    //绑定封面
    private void bindCover() {
        // Music folders fall back to the music header drawable while the thumbnail loads. All
        // other types use the common photo placeholder.
        MediaType type = media.getType();
        int placeHolder = type == MediaType.MUSIC ? R.drawable.icon_music_header : R.drawable.common_photo_default_icon;

        ImageLoadHelper.loadUrl(ImageLoader2.with(host), media.getThumbUrl(),
                cover, placeHolder, Priority.NORMAL, null);
    }

    //绑定title
    private void bindTitle() {
        // The loaded count is shown with the collection count label, e.g. 12 gives "12 " plus that
        // label.
        long loadedCount = media.getLoadedCount();

        if (item.isHd) {
            SpannableStringBuilder ss = new SpannableStringBuilder("");
            // Three spaces are appended; the image span then covers only the first one, leaving
            // two spaces as a gap before the name.
            ss.append("   ");
            ss.setSpan(
                    new ImageSpan(getContext(), R.drawable.hd),
                    0,
                    1,
                    1);

            ss.append(media.getName());
            fileName.setText(ss);
        } else {
            fileName.setText(media.getName());
        }

        filesSize.setText(loadedCount + " " + getResources().getString(R.string.chat_trans_collection_countText));
        // An empty folder name hides the title view completely.
        if (!TextUtils.isEmpty(media.getName())) {
            fileName.setVisibility(VISIBLE);
        } else {
            fileName.setVisibility(GONE);
        }
    }

    //绑定统计数据
    private void bindStats() {
        // The formatted view count is shown, and 0 is shown when formatting returns an empty
        // string, giving "<time> · 0 <views label>".
        String likes = NumberFormatter.formatCount(item.viewCount);
        String stats = SizeFormatter.formatTime(item.createTime, false) + " · " +
                (TextUtils.isEmpty(likes) ? 0 : likes) + " " + getContext().getString(R.string.common_content_views);
        fileViews.setText(stats);

        // A zero like count shows the plain Like label. Any other count shows the formatted number
        // in bold.
        likeText.setText(item.likeCount == 0
                ? getContext().getResources().getString(R.string.common_operate_like)
                : boldText(NumberFormatter.formatCount(item.likeCount)));
        likeIcon.setSelected(item.isLiked);

        // In upload mode the button always shows the upload label and upload drawable, whatever
        // the download count is.
        if (isUpload) {
            downloadText.setText(getResources().getString(R.string.common_operate_upload));
        } else {
            downloadText.setText(item.downloadCount == 0
                    ? getContext().getResources().getString(R.string.common_operate_download)
                    : boldText(NumberFormatter.formatCount(item.downloadCount)));
        }
        downloadIcon.setImageResource(isUpload
                ? R.drawable.upload_btn_bg
                : R.drawable.download_btn_bg);

        forwardText.setText(item.forwardCount == 0
                ? getContext().getString(R.string.common_operate_forward)
                : boldText(NumberFormatter.formatCount(item.forwardCount)));

        favoriteIcon.setSelected(item.isFavorited);

        // Both the WhatsApp label and the count are bold, unlike the other buttons, which bold
        // only counts.
        whatsappText.setText(boldText(item.whatsappCount == 0 ? getContext().getString(R.string.forward_method_whatsapp)
                : NumberFormatter.formatCount(item.whatsappCount)));
    }

    //应用传输状态
    private void applyPlayState() {
        // The same check as refreshPlayState, run as part of bindAll.
        if (content == null) {
            return;
        }

        if (content.getTranStatus().isStoppedManually() && content.getFolderInfo().getType() != MediaType.PHOTO) {
            downloadClickArea.setEnabled(false);
            downloadIcon.setSelected(true);
            openGroup.setVisibility(View.VISIBLE);
            updateOpenButtonText();
        }
    }

    private void setupFollowButton(Activity activity) {
        followButton.setActivity(activity);
        followButton.setDismissAfterFollowed(true);
        // Portal name passed to the follow button for this screen.
        followButton.setPortal("file_detail");
    }

    private void bindAnimationsAndClicks() {
        // Each animation view is shown when playback starts and hidden again when it ends or is
        // cancelled.
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        favoriteAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteAnimation.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                favoriteAnimation.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        findViewById(R.id.user_icon_click_area).setOnClickListener(this::onUserIconClick);
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenClick();
            }
        });
        expandClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog();
            }
        });
        // Long press copies the folder name as plain text and shows a toast for 3000 ms. Returning
        // true consumes the long press, so the detail dialog click does not also fire.
        expandClickArea.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (media != null && !TextUtils.isEmpty(media.getName())) {
                    ClipboardManager clipboardManager = (ClipboardManager) host.getContext().getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", media.getName());
                    clipboardManager.setPrimaryClip(clip);
                    ToastUtils.showText(expandClickArea.getResources().getString(R.string.common_content_copied), 3000);
                }
                return true;
            }
        });
        whatsappClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWhatsappClick();
            }
        });
        forwardClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the last one, as reported by ViewUtils.isClickedWithin,
                // is dropped, so a double tap neither counts a forward twice nor opens two
                // dialogs.
                if (ViewUtils.isClickedWithin(forwardClickArea, 1000L)) {
                    return;
                }
                onForwardClick();
            }
        });
        likeClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like toggle uses the same 1000 ms guard, so a double tap does not like and
                // then unlike.
                if (ViewUtils.isClickedWithin(likeClickArea, 1000L)) {
                    return;
                }
                onLikeClick();
            }
        });
        downloadClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        favoriteClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClick();
            }
        });

        // Play-all is only visible when bindItem was given showPlayAll, but the listener is always
        // attached.
        playAllButton.setOnClickListener(this::onPlayAllClick);
    }

    private void onUserIconClick(View view) {
        openUserProfile();
    }

    private void onPlayAllClick(View view) {
        // With position -1 nothing opens and nothing is tracked.
        if (position != - 1) {
            PageRouterHolder.getRouter().openMemberPageWithCode(getContext(), item, position);
            String referer = PathBuilder.createFrom("/Collection")
                    .append("/PlayAll")
                    .append("/" + 0)
                    .build();
            Tracker.clickVe(referer);
        }
    }

    //打开用户主页
    private void openUserProfile() {
        // No profile opens until an owner is known, either from the cache or from loadUser.
        if (owner != null) {
            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), owner, "Collection");
        }
    }

    //打开文件
    private void onOpenClick() {
        // Needs a folder with at least one item. The message must be set, because its transfer
        // status is read next.
        if (media == null || media.getItems().isEmpty()) {
            return;
        }

        // Opening is allowed only after the transfer was stopped manually, the same condition that
        // shows the open group.
        if (!content.getTranStatus().isStoppedManually()) {
            return;
        }

        // Photo folders open the group settings page for the whole message at index 0. Other types
        // open only the first file's local path.
        if (content.getFolderInfo().getType() == MediaType.PHOTO) {
            PageRouterHolder.getRouter().openGroupSettingsPageWithCode(getContext(), content, 0);
            return;
        }

        FileEntry fileInfo = media.getItems().get(0);
        FileOpenUtils.openFile(host.getActivity(), fileInfo.getPath());
    }

    //弹出文件详情框
    private void showDetailDialog() {
        if (content == null || content.getFolderInfo() == null) {
            return;
        }

        // The toggle stays checked while the dialog is open, and the dismiss listener unchecks it.
        expandToggle.setChecked(true);
        FileDetailDialog fileDetailsDialog = new FileDetailDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the height reported by heightProvider under the key "extra_height".
        bundle.putInt("extra_height", heightProvider.getExpandHeight());
        fileDetailsDialog.setArguments(bundle);
        fileDetailsDialog.setDetails(expandText, null);
        fileDetailsDialog.show(host.getFragmentManager(), "details");
        fileDetailsDialog.setDismissListener(new BaseDialogFragment2.DismissListener() {
            @Override
            public void onDismiss(String tag) {
                expandToggle.setChecked(false);
            }
        });
    }

    //点击whatsapp
    private void onWhatsappClick() {
        // Tracks the click, bumps the displayed count, starts the WhatsApp share and sends a
        // rating for the post, in that order.
        if (item == null) {
            return;
        }
        String referer = PathBuilder.createFrom("/Collection")
                .append("/Whatsapp")
                .append("/" + "0")
                .build();
        Tracker.clickVe(referer);
        incrementWhatsappCount();

        WhatsAppShare.shareMedia(getContext(), item, true);
        ApiFacade.setRating(item.postId, 1, null);
    }

    public void incrementWhatsappCount() {
        // Counts at most once per 10000 ms for this post under the key "what_app", as decided by
        // ViewUtils.isThrottled. A throttled call leaves both the count and the text unchanged.
        if (ViewUtils.isThrottled(item, "what_app", 10000L)) {
            return;
        }

        this.item.whatsappCount++;
        whatsappText.setText(boldText(NumberFormatter.formatCount(this.item.whatsappCount)));
    }

    //转播
    public void onForwardClick() {
        // The count is bumped before the server call and dialog, so it changes even if the share
        // is not completed.
        if (item == null) {
            return;
        }
        incrementForwardCount();
        ApiFacade.setRelation(item.postId, 0L, 0, null);
        // Accounts for which isTypeOneAccount is true get the share-link dialog. All others go to
        // the member page for the post.
        if (AccountManager.getInstance().isTypeOneAccount()) {
            ShareLinkDialog shareLinkDialog = new ShareLinkDialog(item, host, host.getFragmentManager(), null,
                    202, false, false);
            shareLinkDialog.setPortal("TransferPostCollection");
            shareLinkDialog.show();
        } else {
            PageRouterHolder.getRouter().openMemberPage(host.getActivity(), item);
        }
        Tracker.clickVe(PathBuilder.createFrom("/Collection")
                .append("/Forward")
                .append("/" + "0")
                .build(), null, getParams());
    }

    public void incrementForwardCount() {
        // Throttled per post under the key "forward" for 10000 ms, like the WhatsApp counter.
        if (ViewUtils.isThrottled(item, "forward", 10000L)) {
            return;
        }

        this.item.forwardCount++;
        forwardText.setText(boldText(NumberFormatter.formatCount(this.item.forwardCount)));
    }

    private void onLikeClick() {
        if (item == null) {
            return;
        }

        // The API call is chosen from the flag before toggleLike flips it, so an already liked
        // post is unliked.
        if (item.isLiked) {
            String referer = PathBuilder.createFrom("/Collection")
                    .append("/Unlike")
                    .append("/" + "0")
                    .build();
            Tracker.clickVe(referer);
            ApiFacade.unlikeUser(item.postId, null);
        } else {
            String referer = PathBuilder.createFrom("/Collection")
                    .append("/Like")
                    .append("/" + "0")
                    .build();
            Tracker.clickVe(referer);
            ApiFacade.likeUser(item.postId, null);
        }

        toggleLike();
    }

    /**
     * Optimistic update made without waiting for the server. The change is computed from the old
     * flag before the flag is flipped, e.g. liked with 5 likes becomes not liked with 4.
     */
    public void toggleLike() {
        if (item == null) {
            return;
        }

        item.likeCount += item.isLiked ? -1 : 1;
        item.isLiked = !item.isLiked;
        // After a toggle the bold count is shown even when it reaches 0, whereas bindStats shows
        // the Like label for 0.
        likeText.setText(boldText(NumberFormatter.formatCount(item.likeCount)));
        likeIcon.setSelected(item.isLiked);
        if (item.isLiked) {
            likeAnimation.playAnimation();
        }
    }

    /**
     * The fast-click guard comes first. The tracking event is sent before the login check, so taps
     * by logged-out users are still tracked.
     */
    private void onFavoriteClick() {
        if (ViewUtils.isFastClick(favoriteClickArea)) {
            return;
        }

        String referer = PathBuilder.createFrom("/Collection")
                .append("/Favorite")
                .append("/0")
                .build();

        Tracker.clickVe(referer, null, getParams());

        if (LoginChecker.guardActivity(host.getActivity())) {
            return;
        }

        if (LoginChecker.guardActivity(host.getActivity())) {
            return;
        }

        // The message must be set; an already favorited post goes through favoriteItem, any other
        // post sends its own message to favoriteFiles.
        if (content == null || item == null) {
            return;
        }

        if (item.isFavorited) {
            favoriteItem(item);
        } else {
            List<ChatMessage> messages = new ArrayList<>();
            messages.add(item.getMessage());
            favoriteFiles(messages, item.postId);
        }
    }

    /**
     * An empty list makes no request. On success the flag and icon are toggled and a success toast
     * shown, on error only a failure toast; both run on the UI thread.
     */
    private void favoriteFiles(List<ChatMessage> messages, long torrentId) {
        if (messages.size() == 0) {
            return;
        }

        ApiFacade.addFavorites(messages, torrentId, 0, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.postToUi(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception error) {
                        toggleFavorite();
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(final int statusCode, final int percent) {
                TaskRunner.postToUi(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception error) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });

            }
        });
    }

    /**
     * Errors are ignored, so the icon keeps its favorited state. On a result the state is toggled,
     * and when ids is non-empty a copy of the message, given an id composed from the first
     * returned id, is removed from FileRecordManager.
     */
    private void favoriteItem(final Post item) {
        ApiFacade.setFavorites(new long[]{item.postId}, 2, new Callback<long[]>() {
            @Override
            public void onError(int statusCode, int percent) {

            }

            @Override
            public void onResult(final long[] ids) {
                TaskRunner.postToUi(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception error) {
                        toggleFavorite();

                        if (ids.length > 0) {
                            ChatMessage cancelFavorite = item.getMessage().copy();
                            cancelFavorite.setMessageId(IdWorker.composeId(ids[0], 2));
                            cancelFavorite.setSessionType(2);
                            FileRecordManager.getInstance().remove(cancelFavorite);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as toggleLike: the count moves by one based on the old flag, then the flag
     * flips. Only the icon is updated, since the favorite count is not displayed here.
     */
    private void toggleFavorite() {
        item.favoriteCount += item.isFavorited ? -1 : 1;
        item.isFavorited = ! item.isFavorited;
        favoriteIcon.setSelected(item.isFavorited);
        if (item.isFavorited) {
            favoriteAnimation.playAnimation();
        }
    }

    private void showUploadingToast() {
        ToastUtils.show(isUpload
                        ? R.string.transfer_detail_uploading
                        : R.string.transfer_detail_downloading,
                3000);
    }

    //下载
    private void onDownloadClick() {
        // Taps within 3000 ms of the last one are dropped. Storage permission is then requested,
        // and nothing happens if it is denied.
        if (ViewUtils.isClickedWithin(downloadClickArea, 3000L)) {
            return;
        }
        if (content == null) {
            return;
        }
        PermissionManager.getInstance().request(host.getActivity(), PermissionManager.STORAGE_PERMISSIONS,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // PROCESSING shows a toast, PAUSE and FAILED resume the upload or restart
                        // the download, and IDLE always starts a download, even in upload mode.
                        // Other states do nothing, but the tracking below is still sent.
                        switch (TransStateHelper.getState(content)) {
                            case PROCESSING:
                                showUploadingToast();
                                break;
                            case PAUSE:
                            case FAILED:
                                onDownloadAction();
                                break;
                            case IDLE:
                                startDownload();
                                break;
                            default:
                                break;
                        }
                        // Fresh map from getParams, extended with the account uid and, when
                        // greater than 0, the post id.
                        LinkedHashMap<String, String> params = getParams();
                        params.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
                        if (content.getPostId() > 0L) {
                            params.put("post_id", String.valueOf(content.getPostId()));
                        }
                        Tracker.clickVe(PathBuilder.createFrom("/Collection")
                                .append(isUpload ? "/Sendall" : "/Downloadall")
                                .append("/0")
                                .build(), null, params);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
    }

    /**
     * isUpload decides whether a paused or failed transfer is resumed as an upload or started
     * again as a download.
     */
    private void onDownloadAction() {
        if (isUpload) {
            processUpload();
        } else {
            startDownload();
        }
    }

    //上传
    private void processUpload() {
        TaskFacade.resume(content);
    }

    //下载，并计数
    private void startDownload() {
        // The download count and server call happen only when DownloadHelper invokes
        // clickDownload, not when this method is called.
        DownloadHelper.startDownloadMessage(host.getActivity(), item, -1,
                new DownloadHelper.OnDownloadClickListener() {
                    @Override
                    public void clickDownload() {
                        incrementDownloadCount();
                        ApiFacade.muteUser(item.postId, null);
                    }
                });
    }

    /**
     * Runs on the UI thread because the download callback may not. In upload mode only the label
     * is reset and the count is left unchanged; the transfer tip is shown in both modes.
     */
    private void incrementDownloadCount() {
        TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
            @Override
            public void execute(Exception error) {
                if (isUpload) {
                    downloadText.setText(getResources().getString(R.string.common_operate_upload));
                } else {
                    item.downloadCount++;
                    downloadText.setText(boldText(NumberFormatter.formatCount(item.downloadCount)));
                }
                DownloadToast.showTransferStartTip(getContext(), isUpload);
            }
        });
    }

    /**
     * Null or empty input gives an empty builder. Otherwise the whole string is bold, and
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from becoming bold.
     */
    private SpannableStringBuilder boldText(String str) {
        if (TextUtils.isEmpty(str)) {
            return new SpannableStringBuilder("");
        }

        int strLen = str.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, strLen,
                (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
        return ssb;
    }

    /**
     * A new map is built on each call, so callers can add keys without affecting each other.
     * Insertion order keeps type before identity.
     */
    private LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", getStatsType());
        params.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));

        return params;
    }

    /**
     * A null folder and any type other than photo, video or music are tracked as "file".
     */
    private String getStatsType() {
        if (media == null) {
            return "file";
        }

        if (media.getType() == MediaType.PHOTO) {
            return "photo";
        } else if (media.getType() == MediaType.VIDEO) {
            return "video";
        } else if (media.getType() == MediaType.MUSIC) {
            return "music";
        }
        return "file";
    }

    public static interface ExpandHeightProvider {
        int getExpandHeight();
    }
}
