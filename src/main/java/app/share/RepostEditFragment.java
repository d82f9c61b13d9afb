/*
 * Lets the user write a repost of a post whose object is fetched from AppContext by the key in the
 * "post_item" argument. The screen shows the source author, file icon and description, and tracks
 * @ and # mentions through MentionHelper. It also offers a visibility picker and shows a first-run
 * guide overlay. onViewCreated binds the action bar, builds the views (creating mentionHandler),
 * then loads the post; loading must come last because it writes into editText and mentionHandler.
 * Picker results come back through onActivityResult. On share, buildPostItem turns the text, the
 * newly added mentions and the visibility into a Post, which is posted sticky through
 * MessageManager before the activity finishes with result 1001.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.profile.detail.following.FollowingActivity;
import com.meldalia.imt.sessions.chat.mention.MentionEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 转发编辑发帖界面
 */
public class RepostEditFragment extends BaseFragment {

    /**
     * 从参数中取出的帖子实体
     */
    private Post postItem;

    private ImageView fileIcon;
    private MentionEditText editText;
    /**
     * Owns the live mention list read by buildPostItem; loadPostItem seeds it with the mentions
     * already in an existing repost's description.
     */
    private MentionHelper mentionHandler;
    private TextView atButton;
    private TextView visibilityText;
    private TextView originUser;
    private TextView originDesc;
    private TextView topicButton;
    /**
     * 2 means friends only and 3 means only me; updateVisibility and visibilityRange treat every
     * other value as public.
     */
    private int visibility = 1;
    /**
     * 当前文本对应的@或#信息，发帖时候用来识别哪些时新增的@和#
     */
    private List<MentionUser> initialMentions = new ArrayList<>();

    /**
     * Both flags come from RemoteConfig and default to on except in the lite flavor; topicEnabled
     * also decides which first-run guide runs.
     */
    private boolean visibilityEnabled;
    private boolean topicEnabled;

    /**
     * Trimmed length of the current text, refreshed after every edit and passed to each picker as
     * "length"; for example "  hi " gives 2.
     */
    private int textLength;
    /**
     * The overlay currently on screen, or null; onResume checks it so the keyboard does not open
     * over a guide.
     */
    private GuideOverlay guide;

    /**
     * Called by mentionHandler when the user asks for a picker: an @ request opens
     * AtContactsFragment with code 515, and a # request opens TopicSelectFragment with code 517
     * only when topics are enabled.
     */
    private MentionListener mentionListener = new MentionListener() {
        @Override
        public void onAtRequested() {
            openTopicPicker();
        }

        @Override
        public void onHashRequested() {
            openFriendPicker();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means whitespace-only input counts as length 0 here, although onBackClick
            // still treats it as non-empty.
            String enteredText = s.toString();
            enteredText = enteredText.trim();
            textLength = enteredText.length();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_repost_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before loadPostItem, since loading sets text on editText and adds
        // mentions to mentionHandler, both of which initViews creates.
        super.onViewCreated(view, savedInstanceState);
        bindActions(view);
        initViews(view);
        loadPostItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 300 ms so the view is ready; the keyboard opens only once the guide tip flag is
        // set and no overlay is up. On a first visit the guide's last step opens the keyboard
        // instead.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPrefs.isEditPostGuestTip() || guide != null) {
                    return;
                }
                KeyboardUtil.showKeyboard(getContext(), editText);
            }
        }, 300);
    }

    @Override
    public boolean canSlideBack() {
        // Non-empty text shows the leave dialog and returns true; empty text logs a cancel event
        // and defers to the base class.
        if (confirmLeaveIfEdited()) {
            return true;
        }

        return super.canSlideBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getContext(), editText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to mentionHandler first; a visibility change is applied only for
        // request 1000 with result 1001 and non-null data, and a missing extra falls back to 1
        // (public).
        mentionHandler.onMentionResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001 && data != null) {
            int visibility = data.getIntExtra("visibility", 1);
            updateVisibility(visibility);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindActions(View rootView) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.action_bar_title);
        titleTextView.setText(R.string.share_content_create_post);

        rootView.findViewById(R.id.action_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        // Share submits at once, with no check on text length.
        rootView.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
    }

    private void initViews(View rootView) {
        // Read on every view creation, so a config change takes effect the next time the screen
        // opens.
        visibilityEnabled = RemoteConfig.getBoolean("edit_post_visibility_enable", !AppFlavor.isLite());
        topicEnabled = RemoteConfig.getBoolean("post_topic_enable", !AppFlavor.isLite());

        editText = (MentionEditText) rootView.findViewById(R.id.edit_text);
        // The helper is bound to this edit text with code 1000, the same code the visibility
        // picker uses.
        mentionHandler = new MentionHelper(this.editText, 1000);
        editText.addTextChangedListener(textWatcher);
        mentionHandler.setListener(mentionListener);

        atButton = rootView.findViewById(R.id.at_btn);
        atButton.setOnClickListener(this::onAtClick);
        topicButton = rootView.findViewById(R.id.topic_btn);
        // Hiding the topic button is the only gate on openFollowingPicker, which does not check
        // topicEnabled itself.
        topicButton.setVisibility(topicEnabled ? View.VISIBLE : View.GONE);
        topicButton.setOnClickListener(this::onTopicClick);

        editText = (MentionEditText) rootView.findViewById(R.id.edit_text);
        fileIcon = rootView.findViewById(R.id.file_icon);
        originUser = rootView.findViewById(R.id.origin_user);
        originDesc = rootView.findViewById(R.id.origin_desc);
        // A mask of 0 turns off automatic link detection, so plain URLs in the text are not turned
        // into links.
        editText.setAutoLinkMask(0);
        editText.setLinkTextColor(editText.getResources().getColor(R.color.color_2782D6));
        editText.setSelection(0);

        visibilityText = rootView.findViewById(R.id.post_visibility);
        visibilityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisibilityPicker();
            }
        });
        // Starts as public when the visibility option is enabled, otherwise as friends only (2).
        updateVisibility(visibilityEnabled ? 1 : 2);
    }


    /**
     * The @ button opens the contact picker with code 516, unlike the handler's @ request, which
     * uses 515.
     */
    private void onAtClick(View view) {
        openMentionPicker();
    }

    /**
     * The topic button opens the topic picker with code 518 and skips the topicEnabled check done
     * in openFriendPicker.
     */
    private void onTopicClick(View view) {
        openFollowingPicker();
    }

    private void loadPostItem() {
        //先取出数据再处理类型问题
        postItem = (Post) AppContext.getObject(getArguments().getString("post_item"));
        ChatMessage message = postItem.getMessage();
        UserProfile user;
        // For an ordinary post the author shown is its own user and the text starts empty. For a
        // post that is already a repost, the shown author is the original's. Its description,
        // prefixed with the reposting user through buildUserMention, is parsed into
        // initialMentions, added to mentionHandler and set as highlighted text. buildPostItem
        // later subtracts these so only new mentions are reported.
        if (!postItem.hasOriginalPost()) {
            user = postItem.user;
        } else {
            user = postItem.originalPost.user;
            String desc = ExpandHelper.buildUserMention(postItem.user, postItem.description);
            initialMentions = ExpandHelper.parseMentions(desc);

            if (initialMentions != null && !initialMentions.isEmpty()) {
                mentionHandler.getMentions().addAll(initialMentions);
            }

            Spannable highlighted = ExpandHelper.highlightMentions(desc, initialMentions);
            editText.setText(highlighted);
        }

        // Without a message or user the icon, description, tracking and guide are all skipped, but
        // any prefilled text stays.
        if (message == null || user == null) {
            return;
        }
        // Type 6 (folder-style message) loads a task icon; every other type loads a file icon
        // using the message's unfinished flag.
        if (message.getType() == 6) {
            FileIconLoader.loadTaskIcon(ImageLoader2.with(this), message, fileIcon);
        } else {
            FileIconLoader.loadFileIcon(ImageLoader2.with(this), message.getFileInfo(), fileIcon, postItem.getMessage().isUnfinished());
        }
        // With no message text the description depends on type: 2 gives a fixed label, 5 the file
        // title, 6 the folder name; any other type leaves originDesc unchanged.
        if (message.getText().isEmpty()) {
            if (message.getType() == 2) {
                originDesc.setText("Share Photo");
            } else if (message.getType() == 5) {
                originDesc.setText(HighlightHelper.getDisplayTitle(message.getFileInfo().getTitle()));
            } else if (message.getType() == 6) {
                originDesc.setText(message.getFolderInfo().getName());
            }
        } else {
            ExpandHelper.setHtmlText(originDesc, message.getText(), R.color.common_textcolor_757575);
        }
        originUser.setText("@" + user.getDisplayName());
        trackRepost(message);
        // With topics on, the three-step guide (topic, mention, visibility) runs; otherwise the
        // two-step guide (mention, visibility) runs.
        if (topicEnabled) {
            getLegacyColor();
        } else {
            showMentionGuide();
        }
    }

    /**
     * Stores the value and picks the matching label and icon; for example 3 shows only me, while 0
     * or 5 fall to public.
     */
    private void updateVisibility(int visibility) {
        this.visibility = visibility;
        int iconId;
        int stringId;
        if (this.visibility == 2) {
            iconId = R.drawable.post_only_friends_blue;
            stringId = R.string.content_post_visibility_only_friends;
        } else if (this.visibility == 3) {
            iconId = R.drawable.post_only_me_blue;
            stringId = R.string.content_post_visibility_only_me;
        } else {
            iconId = R.drawable.post_public_blue;
            stringId = R.string.content_post_visibility_only_public;
        }

        visibilityText.setText(stringId);
        visibilityText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(iconId), null, null, null);
    }

    /**
     * Runs once: the pref flag is set before the overlay shows, so skipping still marks it seen.
     * Each step's onNext opens the next, with arrow biases 0.09, 0.25 and 0.75 over the topic, @
     * and visibility views, and the last step shows the keyboard.
     */
    private void getLegacyColor() {
        if (AppPrefs.isEditPostGuestTip()) {
            return;
        }
        AppPrefs.setEditPostGuestTip(true);
        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(com.blizchat.R.dimen.common_4), 0,
                (int) getResources().getDimension(com.blizchat.R.dimen.common_24), 0.09f,
                com.blizchat.R.layout.guide_direction_bottom, com.blizchat.R.drawable.guide_arrow_left_bottom,
                getResources().getString(R.string.guide_edit_post_topic), topicButton, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(com.blizchat.R.dimen.common_4),
                                -(int) getResources().getDimension(com.blizchat.R.dimen.common_24),
                                (int) getResources().getDimension(com.blizchat.R.dimen.common_24), 0.25f,
                                com.blizchat.R.layout.guide_direction_bottom, com.blizchat.R.drawable.guide_arrow_right_bottom,
                                getResources().getString(R.string.guide_edit_post_mention), atButton,
                                new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(com.blizchat.R.dimen.common_4),
                                                (int) getResources().getDimension(com.blizchat.R.dimen.common_24),
                                                (int) getResources().getDimension(com.blizchat.R.dimen.common_24), 0.75f,
                                                com.blizchat.R.layout.guide_direction_bottom, com.blizchat.R.drawable.guide_arrow_right_bottom,
                                                getResources().getString(R.string.guide_edit_post_visibility), visibilityText,
                                                new GuideOverlay.GuideListener() {
                                                    @Override
                                                    public void onNext() {
                                                        KeyboardUtil.showKeyboard(getContext(), editText);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Same run-once rule as getLegacyColor, with two steps over the @ button (bias 0.3) and the
     * visibility text (0.75), ending with the keyboard.
     */
    private void showMentionGuide() {
        if (AppPrefs.isEditPostGuestTip()) {
            return;
        }
        AppPrefs.setEditPostGuestTip(true);
        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(com.blizchat.R.dimen.common_4),
                -(int) getResources().getDimension(com.blizchat.R.dimen.common_48),
                (int) getResources().getDimension(com.blizchat.R.dimen.common_24), 0.3f,
                com.blizchat.R.layout.guide_direction_bottom, com.blizchat.R.drawable.guide_arrow_left_bottom,
                getResources().getString(R.string.guide_edit_post_mention), atButton,
                new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(com.blizchat.R.dimen.common_4),
                                (int) getResources().getDimension(com.blizchat.R.dimen.common_24),
                                (int) getResources().getDimension(com.blizchat.R.dimen.common_24), 0.75f,
                                com.blizchat.R.layout.guide_direction_bottom, com.blizchat.R.drawable.guide_arrow_right_bottom,
                                getResources().getString(R.string.guide_edit_post_visibility), visibilityText,
                                new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        KeyboardUtil.showKeyboard(getContext(), editText);
                                    }
                                });
                    }
                });
    }

    private void showGuide(GuideOverlay.Direction direction, int destMargin, int verticalMargin, int
            horizontalMargin, float arrowBias, int layoutId, int imageId, String content, View anchorView, GuideOverlay.GuideListener listener) {
        // A null anchor shows nothing and never calls listener, so the rest of a guide chain is
        // dropped.
        if (anchorView == null) {
            return;
        }
        // The arrow image must sit directly in a ConstraintLayout, since its params are cast to
        // set horizontalBias, which slides the arrow across the bubble.
        View destView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        ImageView imageView = destView.findViewById(R.id.guide_icon);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView
                .getLayoutParams();
        layoutParams.horizontalBias = arrowBias;
        imageView.setImageResource(imageId);
        TextView textView = destView.findViewById(R.id.guide_text);
        // Null or empty content is shown as an empty string.
        textView.setText(TextUtils.isEmpty(content) ? "" : content);
        guide = GuideOverlay.Builder
                .with(getContext())
                .anchor(anchorView)
                .content(destView)
                .direction(direction)
                .shape(GuideOverlay.GuideShape.RECTANGULAR)
                .offset(verticalMargin, horizontalMargin)
                .padding((int) getResources().getDimension(com.blizchat.R.dimen.common_1))
                .margin(destMargin)
                .cancelable(true)
                .maskColor((getResources().getColor(com.blizchat.R.color.common_black_transparent_70)))
                .onNext(new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        // guide is cleared before listener runs because the next step's showGuide
                        // assigns a new overlay to the same field.
                        guide.dismiss();
                        guide = null;
                        if (listener != null) {
                            listener.onNext();
                        }
                    }
                })
                .onSkip(new GuideOverlay.GuideSkipListener() {
                    @Override
                    public void onSkip() {
                        // Skipping dismisses without calling the step listener, so later steps and
                        // the final keyboard open are not shown.
                        guide.dismiss();
                        guide = null;
                        EventBuilder track = EventBuilder.of("/Publish")
                                .append("/Guide")
                                .append("/Skip");
                        Tracker.clickVe(track.build());
                    }
                })
                .build();
        guide.show();
    }

    private void onBackClick() {
        // The untrimmed text is checked, so whitespace-only input still prompts the leave dialog.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            getActivity().finish();
            popFromStack();
        } else {
            showLeaveDialog();
        }
    }

    private boolean confirmLeaveIfEdited() {
        // Returns false with only a cancel event when empty, and true after showing the dialog
        // otherwise; canSlideBack uses this result.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            popFromStack();
            return false;
        } else {
            showLeaveDialog();
            return true;
        }
    }

    private void showLeaveDialog() {
        ConfirmDialogFragment2 confirmDialog = new ConfirmDialogFragment2();
        confirmDialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                // Confirming finishes the whole activity; both buttons log a popup click under
                // /Publish/Leave.
                getActivity().finish();
                Tracker.clickPopup(EventBuilder.of("/Publish").append("/Leave").build(),
                        "/Ok");
            }

            @Override
            public void onCancelled() {
                Tracker.clickPopup(EventBuilder.of("/Publish").append("/Leave").build(),
                        "/Cancel");
            }
        });

        Bundle bundle = new Bundle();
        // The dialog reads its message and button labels from the "msg", "ok_button" and
        // "cancel_button" keys.
        bundle.putString("msg", getString(R.string.dialog_give_up_post));
        bundle.putString("ok_button", getString(R.string.common_operate_ok_caps));
        bundle.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        confirmDialog.setArguments(bundle);
        confirmDialog.show(getFragmentManager(), "");
        Tracker.showPopup(EventBuilder.of("/Publish").append("/Leave").build());
    }

    private void submitPost() {
        // The post is built and sent before the result and finish, and tracking reads the message
        // of the post that was built.
        Post postItem = buildPostItem();
        MessageManager.getInstance().postSticky(postItem);
        getActivity().setResult(1001);
        getActivity().finish();
        trackShare(postItem.getMessage());
    }

    private void openMentionPicker() {
        // Opens the contact picker for result code 516; its result reaches mentionHandler through
        // onActivityResult.
        AtContactsFragment atContactsFragment = new AtContactsFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        atContactsFragment.setArguments(args);
        CommonActivity.startForResult(getActivity(), atContactsFragment, 516);
    }

    private void openTopicPicker() {
        // Same contact picker as openMentionPicker but with code 515, used for the handler's @
        // request.
        AtContactsFragment atContactsFragment = new AtContactsFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        atContactsFragment.setArguments(args);
        CommonActivity.startForResult(getActivity(), atContactsFragment, 515);
    }

    private void openFriendPicker() {
        // Returns without opening anything when topics are turned off.
        if (!topicEnabled) {
            return;
        }
        TopicSelectFragment fragment = new TopicSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("length", textLength);
        fragment.setArguments(bundle);
        FollowingActivity.start(getActivity(), fragment, 517);
    }

    private void openFollowingPicker() {
        // Topic picker with code 518, opened from the topic button.
        TopicSelectFragment fragment = new TopicSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("length", textLength);
        fragment.setArguments(bundle);
        FollowingActivity.start(getActivity(), fragment, 518);
    }

    private void openVisibilityPicker() {
        // Passes the current value so the picker can preselect it; the reply is matched on code
        // 1000 and result 1001 in onActivityResult.
        VisibilityFragment fragment = new VisibilityFragment();
        Bundle args = new Bundle();
        args.putInt("visibility", visibility);
        CommonActivity.startForResultWithArgs(getActivity(), fragment, args,
                1000);
        Tracker.clickVe(EventBuilder.of("/Publish").append("/VisibleRange").append("/" + 0).build());
    }

    private Post buildPostItem() {
        // The list is cloned so that removing the earlier mentions does not change the handler's list,
        // which encodeMessage below still needs in full.
        ArrayList<MentionUser> newMentions = mentionHandler.getMentions();
        // 比较新老数据，先clone
        List<MentionUser> result = (List<MentionUser>) newMentions.clone();
        // List.remove drops only the first equal entry per call, so with handler mentions [A, B,
        // C] and initial [A, B] the remaining list is [C], whose ids are reported.
        for (MentionUser oldPost : initialMentions) {
            result.remove(oldPost);
        }
        long[] ids = collectMentionIds((ArrayList<MentionUser>) result);
        // Names come from every mention in the text, not only new ones, and are saved to topic
        // history before the post is built.
        String[] names = mentionHandler.getMentionTexts();
        TopicHistory.saveTopicHistory(names);
        //更新帖子内容
        if (!postItem.hasOriginalPost()) {
            // An ordinary post is wrapped in a new repost with the same postId and the source as
            // originalPost; empty encoded text falls back to the default repost string.
            Post repost = new Post();
            repost.postId = postItem.postId;
            repost.originalPost = postItem;
            repost.cachedIds = ids;
            repost.cachedNames = names;
            repost.user = AccountManager.getInstance().getAccount();
            String text = editText.getText()
                    .toString();
            String enterText = ExpandHelper.encodeMessage(newMentions, text);
            repost.description = TextUtils.isEmpty(enterText) ? getString(R.string.common_content_repost) : enterText;
            repost.postVisibility = visibility;

            return repost;
        } else {
            // An existing repost is changed in place, and its description is kept even when empty,
            // with no default text.
            postItem.cachedIds = ids;
            postItem.cachedNames = names;
            postItem.user = AccountManager.getInstance().getAccount();
            String text = editText.getText()
                    .toString();
            postItem.description = ExpandHelper.encodeMessage(newMentions, text);
            postItem.postVisibility = visibility;
            return postItem;
        }
    }

    /**
     * Returns null for a null or empty list; otherwise ids keep list order, e.g. [C] gives one
     * element holding C's user id.
     */
    private long[] collectMentionIds(ArrayList<MentionUser> mentions) {
        if (mentions == null || mentions.isEmpty()) {
            return null;
        }
        long[] result = new long[mentions.size()];
        for (int i = 0; i < mentions.size(); i++) {
            result[i] = mentions.get(i).getUserId();
        }
        return result;
    }


    /**
     * Only logs a cancel event under /Publish/Cancel.
     */
    public void popFromStack() {
        Tracker.clickVe(EventBuilder.of("/Publish").append("/Cancel").append("/" + 0).build(), null, null);
    }

    /**
     * Logs a screen show with the content fields and source "repost".
     */
    private void trackRepost(ChatMessage message) {
        LinkedHashMap<String, String> params = buildTrackParams(message);
        params.put("source", "repost");
        Tracker.showVe(EventBuilder.of("/Publish").append("/0").append("/0").build(), null, params);
    }

    /**
     * Adds the visibility label to the shared fields and logs a share click.
     */
    private void trackShare(ChatMessage message) {
        LinkedHashMap<String, String> params = buildTrackParams(message);
        params.put("source", "repost");
        params.put("VisibleRange", visibilityRange());
        Tracker.clickVe(EventBuilder.of("/Publish").append("/Share").append("/0").build(), null, params);
    }

    /**
     * Maps 2 to "friends" and 3 to "onlyme"; every other value, including 1, reports "public".
     */
    private String visibilityRange() {

        String visibilityRange = "public";
        if (visibility == 2) {
            visibilityRange = "friends";
        } else if (visibility == 3) {
            visibilityRange = "onlyme";
        }
        return visibilityRange;
    }

    /**
     * A LinkedHashMap keeps keys in insertion order. Type 6 reports folder name, item count,
     * formatted total size and collection id. Any other type reports file name, format, size and
     * an id of md5 plus "/" plus length, each null when the message has no file info.
     */
    private static LinkedHashMap<String, String> buildTrackParams(ChatMessage message) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (message.getType() == 6) {
            params.put("collectionname", message.getFolderInfo().getName());
            params.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            params.put("collectionsize", "" + NumberFormatter.formatDateTimePair(AppContext.getContext(),
                    message.getFolderInfo().getTotalSize()));
            params.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));
        } else {
            FileEntry file = message.getFileInfo();
            params.put("filename", file == null ? null : message.getFileInfo().getTitle());
            params.put("fileformat", file == null ? null : new MimeTypeResolver().getFormat("." + FileUtils.getExtension(message.getFileInfo().getPath())));
            params.put("filesize", file == null ? null : NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFileInfo().getLength()));
            params.put("fileid", file == null ? null : message.getFileInfo().getMd5()
                    + "/" + message.getFileInfo().getLength());
        }

        String type = resolveContentType(message);
        params.put("type", type);
        params.put("network", NetworkUtil.getNetworkType());
        return params;
    }

    /**
     * Type 6 is named by its folder's media type, falling back to "filecollection"; otherwise 2 is
     * photo, 4 video and 3 music, and every other type, 5 included, is "file".
     */
    private static String resolveContentType(ChatMessage message) {

        String type;
        if (message.getType() == 6) {
            if (message.getFolderInfo().getType() == MediaType.PHOTO) {
                type = "photocollection";
            } else if (message.getFolderInfo().getType() == MediaType.VIDEO) {
                type = "videocollection";
            } else if (message.getFolderInfo().getType() == MediaType.MUSIC) {
                type = "musiccollection";
            } else {
                type = "filecollection";
            }
        } else {
            if (message.getType() == 2) {
                type = "photo";
            } else if (message.getType() == 4) {
                type = "video";
            } else if (message.getType() == 3) {
                type = "music";
            } else {
                type = "file";
            }
        }

        return type;
    }

}
