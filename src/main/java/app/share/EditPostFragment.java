/*
 * Lets the user write a caption for a shared file, folder, photo, video or music message and
 * publish it as a post. When the view is created, the toolbar and controls are wired first. Then
 * popFromStack reads the fragment arguments, binds a preview of the message and may prefill the
 * editor with a topic tag, and getPreviousFragment runs a first-run chain of guide overlays. The
 * mention, topic and visibility pickers are started for a result, and onActivityResult passes each
 * result to the preview, the mention helper and the visibility check. publish writes the mentions
 * into the shared message, posts it with the chosen visibility and finishes the activity, and most
 * user actions send tracking events.
 */
package app.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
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
import com.meldalia.imt.share.PostInfoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds the edited message, the chosen visibility code and at most one live guide overlay.
 * initViews looks up the views, and it must run before popFromStack and setVisibility because both
 * write to those views.
 */
public class EditPostFragment extends BaseFragment {

    /**
     * Preview of the message being shared. It is bound in popFromStack and unbound in onDestroy,
     * and its changeCoverView, when present, anchors the first guide step for video and folder
     * messages.
     */
    private PostInfoView postInfoView;
    /**
     * Caption editor. mentionHelper watches it, and its text is read on back, on slide-back and on
     * publish.
     */
    private MentionEditText editText;
    private TextView atButton;
    private TextView topicButton;
    private TextView visibilityButton;
    /**
     * Prefill text from the "extra_content" argument, with null replaced by an empty string and
     * the result then trimmed. A non-empty value becomes a leading topic tag in the editor.
     */
    private String content;

    /**
     * Message parsed from the "session_msg" argument. publish writes mention data into it before
     * wrapping it in a Post, so it must be non-null when the share button is pressed.
     */
    private ChatMessage sessionMsg;
    /**
     * Visibility code: 1 is public, 2 is friends only and 3 is only me, as mapped by setVisibility
     * and visibilityRangeName. Any other value is displayed and tracked as public.
     */
    private int visibility = 1;
    /**
     * When false, the initial visibility is 2 instead of 1. The visibility button stays clickable
     * either way.
     */
    private boolean visibilityEnabled;
    /**
     * When false, the topic button is hidden, openTopicPicker does nothing, and the guide chains
     * that skip the topic step are chosen.
     */
    private boolean topicEnabled;

    /**
     * Created in initViews with 1000, the same number the visibility picker uses as its request
     * code. It receives every activity result before the visibility check runs.
     */
    private MentionHelper mentionHelper;
    /**
     * Trimmed length of the editor text, kept current by textWatcher and passed as "length" to the
     * mention and topic pickers.
     */
    private int textLength;

    /**
     * Non-null only while a guide step is showing. onResume checks it so the keyboard is not
     * raised over a guide, and each step clears it on next or skip.
     */
    private GuideOverlay guideOverlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.edit_post_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initViews must create editText, postInfoView and the buttons before
        // popFromStack binds the preview, fills the editor and possibly starts a guide anchored on
        // those views.
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        initViews(view);
        popFromStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 300 ms after resume and raises the keyboard only when the guide flag is already set
        // and no guide is on screen. On the first visit getPreviousFragment has already set the
        // flag and opened a guide, so the keyboard is raised at the end of the guide chain
        // instead. If that first anchor was null, no overlay exists and the keyboard appears here.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPrefs.isEditPostGuestTip()) {
                    if (guideOverlay == null) {
                        KeyboardUtil.showKeyboard(getContext(), editText);
                    }
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground, including when a picker
        // activity starts.
        KeyboardUtil.hideKeyboard(getContext(), editText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (postInfoView != null) {
            // The null check covers a destroy that happens before the view was ever created.
            postInfoView.unbind();
        }
    }

    @Override
    public boolean canSlideBack() {
        // hasUnsavedContent has side effects. With text in the editor it opens the leave
        // confirmation and this returns true. With an empty editor it tracks a cancel and defers
        // to the base behaviour.
        if (hasUnsavedContent()) {
            return true;
        }
        return super.canSlideBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (postInfoView != null) {
            // Every result is offered to the preview and the mention helper before the visibility
            // check.
            postInfoView.handleActivityResult(requestCode, resultCode, data);
        }

        mentionHelper.onMentionResult(requestCode, resultCode, data);

        // The visibility picker replies with request 1000 and result 1001. If the "visibility"
        // extra is missing, the value resets to 1, which is public.
        if (requestCode == 1000 &&
                resultCode == 1001) {
            if (data != null) {
                setVisibility(data.getIntExtra("visibility", 1));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initToolbar(View view) {
        ((TextView) view.findViewById(R.id.action_bar_title)).setText(R.string.share_content_create_post);

        View backButton = view.findViewById(R.id.action_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        // The share button calls publish directly, which posts whatever the editor holds,
        // including empty text.
        View shareBtn = view.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Keeps textLength equal to the trimmed length after each edit; for example, "  hi  " gives 2.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            textLength = s.toString().trim().length();
        }
    };

    private void initViews(View view) {

        // Both flags come from remote config with !AppFlavor.isOverseas() passed as the default.
        // They are read once per view creation, so a later config change applies only when the
        // view is rebuilt.
        visibilityEnabled = RemoteConfig.getBoolean("edit_post_visibility_enable", !AppFlavor.isOverseas());

        topicEnabled = RemoteConfig.getBoolean("post_topic_enable", !AppFlavor.isOverseas());

        editText = view.findViewById(R.id.edit_text);
        // The cursor starts at 0 and focusing selects all text. popFromStack later moves the
        // cursor to the end when it prefills a topic.
        editText.setSelection(0);
        editText.setSelectAllOnFocus(true);
        // The helper reports its triggers through actionListener, which opens the pickers with
        // request codes 515 and 517.
        mentionHelper = new MentionHelper(editText, 1000);
        mentionHelper.setListener(actionListener);
        editText.addTextChangedListener(textWatcher);

        atButton = view.findViewById(R.id.at_btn);
        atButton.setOnClickListener(v -> onAtClick(v));

        postInfoView = view.findViewById(R.id.post_info_view);

        topicButton = view.findViewById(R.id.topic_btn);
        // The button is hidden rather than disabled when topics are off. openTopicSelect has no
        // flag check of its own, so this hiding is what keeps it from being reached.
        topicButton.setVisibility(topicEnabled ? View.VISIBLE : View.GONE);
        topicButton.setOnClickListener(v -> onTopicClick(v));

        visibilityButton = view.findViewById(R.id.post_visibility);
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisibilityPicker();
            }
        });

        // Must run after visibilityButton is found, because setVisibility writes the button's text
        // and icon.
        setVisibility(visibilityEnabled ? 1 : 2);

    }

    private void onAtClick(View v) {
        openAtFriends();
    }

    private void onTopicClick(View v) {
        openTopicSelect();
    }

    private void popFromStack() {
        // Reads both arguments without a null check on the Bundle, so the fragment needs arguments
        // set before it is shown.
        content = getArguments().getString("extra_content");
        if (content == null) {
            content = "";
        }

        // The parsed message is kept as sessionMsg and removed from FileRecordManager's index
        // before the preview is built.
        ChatMessage msg = (ChatMessage) AppContext.parseMessage(getArguments().getString("session_msg"));

        sessionMsg = msg;
        FileRecordManager.getInstance().unindex(sessionMsg);

        // This preview Post is separate from the one publish builds. It carries the current
        // account and the message but no caption or visibility.
        Post message2 = new Post();
        message2.user = AccountManager.getInstance().getAccount();
        message2.setMessage(msg);
        postInfoView.bind(getActivity(), message2, ImageCacheUtil.getRequestManager(getContext()));

        // Trimming happens only after the null default is applied, so whitespace-only content ends
        // up empty and leaves the editor blank. For example, "  trip " becomes "trip" and is
        // inserted as a coloured "#trip" span. The text is HTML-encoded first, so characters such
        // as < or & show literally instead of being parsed as markup.
        content = content.trim();
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(Html.fromHtml(String.format("<font color='%s'>#%s</font>", "#2782D6", TextUtils.htmlEncode(content))));
            // Two backspace characters follow the tag, and the cursor is then placed after them,
            // at the end of the text.
            builder.append("\b\b");
            editText.setText(builder);
            editText.setSelection(editText.getText().length());
        }

        // buildTrackParams calls msg.getType(), so the parsed message is dereferenced here as well
        // as in the guide logic.
        trackDraftShown(msg);

        getPreviousFragment();
    }


    /**
     * Stores the code and updates the button's label and start-side icon. Codes 2 and 3 have their
     * own text and icon; every other value, including 1, shows the public ones.
     */
    private void setVisibility(int visibility) {

        this.visibility = visibility;

        int visibilityImgResId = R.drawable.post_public_blue;
        int visibilityStringResId = R.string.content_post_visibility_only_public;
        if (this.visibility == 2) {
            visibilityImgResId = R.drawable.post_only_friends_blue;
            visibilityStringResId = R.string.content_post_visibility_only_friends;
        } else if (this.visibility == 3) {
            visibilityImgResId = R.drawable.post_only_me_blue;
            visibilityStringResId = R.string.content_post_visibility_only_me;
        }

        visibilityButton.setText(visibilityStringResId);
        Drawable up = getResources().getDrawable(visibilityImgResId);
        visibilityButton.setCompoundDrawablesRelativeWithIntrinsicBounds(up, null, null, null);
    }


    /**
     * Starts the first-run guide at most once. It returns for a null message or when the flag is
     * already set, and it sets the flag before showing anything, so a guide interrupted by leaving
     * is not shown again.
     */
    private void getPreviousFragment() {
        if (sessionMsg == null) {
            return;
        }

        if (AppPrefs.isEditPostGuestTip()) {
            return;
        }

        AppPrefs.setEditPostGuestTip(true);

        // 4: video, 6: folder
        if (topicEnabled) {
            // Type 4 and type 6 messages begin with a step on the preview's cover view. Other
            // types start at the topic step, or at the mention step when topics are off. Each
            // chain ends on the visibility button, after which the keyboard is raised.
            if (sessionMsg.getType() == 4) {
                getLegacyColor();
            } else if (sessionMsg.getType() == 6) {
                showFolderGuide();
            } else {
                showTopicGuide();
            }
        } else {
            if (sessionMsg.getType() == 4) {
                showVideoCoverGuideNoTopic();
            } else if (sessionMsg.getType() == 6) {
                showFolderGuideNoTopic();
            } else {
                showMentionGuide();
            }
        }

    }

    /**
     * Video chain with topics: cover view, topic button, @ button, visibility button, then the
     * keyboard. Without a cover view it falls back to the topic chain, so only the cover step is
     * dropped.
     */
    private void getLegacyColor() {
        if (postInfoView.changeCoverView == null) {
            showTopicGuide();
            return;
        }

        // The first step uses the TOP direction, a negative content offset of common_12 and an
        // arrow bias of 0.1. The later steps use BOTTOM and place the arrow by horizontal bias:
        // 0.09 for the topic button, 0.25 for the @ button and 0.75 for the visibility button.
        showGuide(GuideOverlay.Direction.TOP, 0, 0, -(int) getResources().getDimension(R.dimen.common_12), 0.1F, R.layout.guide_direction_top,
                R.drawable.guide_arrow_top, getResources().getString(R.string.guide_edit_post_video_cover),
                postInfoView.changeCoverView, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {

                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), 0, (int) getResources().getDimension(R.dimen.common_24), 0.09F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_topic),
                                topicButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.25F, R.layout.guide_direction_bottom,
                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_mention),
                                                atButton, new GuideOverlay.GuideListener() {
                                                    @Override
                                                    public void onNext() {
                                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                                                visibilityButton, new GuideOverlay.GuideListener() {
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
                });


    }

    /**
     * Same chain as getLegacyColor, except the first step points below the cover view with the
     * folder text and an arrow bias of 0.15.
     */
    private void showFolderGuide() {
        if (postInfoView.changeCoverView == null) {
            showTopicGuide();
            return;
        }
        showGuide(GuideOverlay.Direction.BOTTOM, 0, 0, (int) getResources().getDimension(R.dimen.common_24), 0.15F, R.layout.guide_direction_bottom,
                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_folder),
                postInfoView.changeCoverView, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), 0, (int) getResources().getDimension(R.dimen.common_24), 0.09F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_topic),
                                topicButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.25F, R.layout.guide_direction_bottom,
                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_mention),
                                                atButton, new GuideOverlay.GuideListener() {
                                                    @Override
                                                    public void onNext() {
                                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                                                visibilityButton, new GuideOverlay.GuideListener() {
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
                });

    }

    /**
     * Starts at the topic button. It is used directly for messages that are neither video nor
     * folder, and as the fallback when there is no cover view.
     */
    private void showTopicGuide() {
        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), 0, (int) getResources().getDimension(R.dimen.common_24), 0.09F, R.layout.guide_direction_bottom,
                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_topic),
                topicButton, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.25F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_mention),
                                atButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                                visibilityButton, new GuideOverlay.GuideListener() {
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
     * Video chain without the topic step. Here the @ step uses a -common_48 offset and a 0.3 arrow
     * bias, instead of the -common_24 and 0.25 used when the topic step comes before it. Without a
     * cover view it falls back to showMentionGuide.
     */
    private void showVideoCoverGuideNoTopic() {
        if (postInfoView.changeCoverView == null) {
            showMentionGuide();
            return;
        }

        showGuide(GuideOverlay.Direction.TOP, 0, 0, -(int) getResources().getDimension(R.dimen.common_12), 0.1F, R.layout.guide_direction_top,
                R.drawable.guide_arrow_top, getResources().getString(R.string.guide_edit_post_video_cover),
                postInfoView.changeCoverView, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {

                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_48), (int) getResources().getDimension(R.dimen.common_24), 0.3F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_mention),
                                atButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                                visibilityButton, new GuideOverlay.GuideListener() {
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
     * Folder chain without the topic step. It falls back to showMentionGuide when there is no
     * cover view.
     */
    private void showFolderGuideNoTopic() {
        if (postInfoView.changeCoverView == null) {
            showMentionGuide();
            return;
        }
        showGuide(GuideOverlay.Direction.BOTTOM, 0, 0, (int) getResources().getDimension(R.dimen.common_24), 0.15F, R.layout.guide_direction_bottom,
                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_folder),
                postInfoView.changeCoverView, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_48), (int) getResources().getDimension(R.dimen.common_24), 0.3F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_mention),
                                atButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                                visibilityButton, new GuideOverlay.GuideListener() {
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
     * Shortest chain: @ button, then visibility button, then the keyboard. It is also the fallback
     * for the two chains without topics.
     */
    private void showMentionGuide() {
        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), -(int) getResources().getDimension(R.dimen.common_48), (int) getResources().getDimension(R.dimen.common_24), 0.3F, R.layout.guide_direction_bottom,
                R.drawable.guide_arrow_left_bottom, getResources().getString(R.string.guide_edit_post_mention),
                atButton, new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        showGuide(GuideOverlay.Direction.BOTTOM, (int) getResources().getDimension(R.dimen.common_4), (int) getResources().getDimension(R.dimen.common_24), (int) getResources().getDimension(R.dimen.common_24), 0.75F, R.layout.guide_direction_bottom,
                                R.drawable.guide_arrow_right_bottom, getResources().getString(R.string.guide_edit_post_visibility),
                                visibilityButton, new GuideOverlay.GuideListener() {
                                    @Override
                                    public void onNext() {
                                        KeyboardUtil.showKeyboard(getContext(), editText);

                                    }
                                });
                    }
                });

    }


    /**
     * Shows one guide step anchored on anchor and returns silently when anchor is null. In that
     * case guideListener is never called, so the rest of the chain and its final keyboard call are
     * skipped. offsetMargin becomes the overlay margin and offsetDirectionMargin with
     * contentMargin form its offset pair. guidePostion is the arrow's horizontal bias, from 0 at
     * the left edge to 1 at the right edge. guide_direction_bottom is the arrow drawable and
     * cueOnce is the text.
     */
    private void showGuide(GuideOverlay.Direction direction, int offsetMargin, int offsetDirectionMargin,
                           int contentMargin, float guidePostion, int layoutResId, int guide_direction_bottom, String cueOnce, View anchor, final GuideOverlay.GuideListener guideListener) {

        if (anchor == null) {
            return;
        }

        // Inflated with a null parent so it can be handed to the overlay. The icon's
        // ConstraintLayout params are changed in place before the overlay is built.
        View contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);

        ConstraintLayout.LayoutParams params;
        ImageView guideIcon = contentView.findViewById(R.id.guide_icon);
        params = (ConstraintLayout.LayoutParams) guideIcon.getLayoutParams();
        params.horizontalBias = guidePostion;
        guideIcon.setImageResource(guide_direction_bottom);

        TextView textView = contentView.findViewById(R.id.guide_text);
        // A null or empty cue yields an empty label.
        textView.setText(TextUtils.isEmpty(cueOnce) ? "" : cueOnce);
        // the builder is obtained from with(Context)
        guideOverlay = ((GuideOverlay.Builder) null).
                with(getContext()). // context
                anchor(anchor). // 指定目标anchor
                content(contentView). // 设置弹窗内容
                direction(direction). //设置弹窗方向
                shape(GuideOverlay.GuideShape.RECTANGULAR). // 设置目标anchor形状
                offset(offsetDirectionMargin, contentMargin).
                padding((int) getResources().getDimension(R.dimen.common_1)).  //设置边距
                margin(offsetMargin). // 设置弹窗离anchor的距离
                cancelable(true). // 是否点击外部关闭弹窗
                maskColor(getResources().getColor(R.color.common_black_transparent_70)). //设置遮罩层颜色
                onNext(new GuideOverlay.GuideListener() {
                    @Override
                    public void onNext() {
                        // Clears the field before calling the next step, because that step's
                        // showGuide assigns a new overlay to the same field. Reversing these steps
                        // would null out the new overlay.
                        guideOverlay.dismiss();
                        guideOverlay = null;

                        if (guideListener != null) {
                            guideListener.onNext();
                        }

                    }
                }). // 设置下一步回调
                onSkip(new GuideOverlay.GuideSkipListener() {
                    @Override
                    public void onSkip() {
                        // Skipping ends the whole chain: the overlay closes, the keyboard is
                        // raised here instead of at the chain's end, and a skip event is tracked.
                        guideOverlay.dismiss();
                        guideOverlay = null;

                        KeyboardUtil.showKeyboard(getContext(), editText);
                        Tracker.clickVe(EventBuilder.of("/Publish").
                                append("/Guide").
                                append("/Skip").build());
                    }
                }). // 监听跳过
                build();
        // Called after guideOverlay is assigned, so the next and skip listeners find the current
        // overlay in the field.
        guideOverlay.show();

    }

    /**
     * Empty text finishes the activity at once and tracks a cancel. Any text, even spaces only,
     * asks for confirmation first.
     */
    private void onBackClick() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            getActivity().finish();
            trackCancel();
        } else {
            confirmLeave();
        }
    }

    /**
     * Although it returns a boolean, it also acts. An empty editor tracks a cancel; a non-empty
     * one opens the leave dialog. The result tells canSlideBack which of these happened.
     */
    private boolean hasUnsavedContent() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            trackCancel();
            return false;
        }

        confirmLeave();
        return true;
    }

    /**
     * Shows the give-up dialog and tracks that it was shown. Confirm finishes the activity and
     * cancel only tracks. The dialog is added under an empty tag.
     */
    private void confirmLeave() {
        ConfirmDialogFragment2 cd = new ConfirmDialogFragment2();
        cd.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                getActivity().finish();
                Tracker.clickPopup(EventBuilder.of("/Publish").
                        append("/Leave").build(), "/Ok");
            }

            @Override
            public void onCancelled() {
                Tracker.clickPopup(EventBuilder.of("/Publish").
                        append("/Leave").build(), "/Cancel");
            }
        });
        Bundle args = new Bundle();
        args.putString("msg", getString(R.string.dialog_give_up_post));
        args.putString("ok_button", getString(R.string.common_operate_ok_caps));
        args.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        cd.setArguments(args);
        cd.show(getFragmentManager(), "");
        Tracker.showPopup(EventBuilder.of("/Publish").
                append("/Leave").build());
    }

    private void publish() {

        // Must run first, because it writes mention ids, tag names and the encoded raw text into
        // sessionMsg, which setMessage and getText then read.
        collectMentions();

        // A new Post carrying the current account, the edited message, its text as the description
        // and the chosen visibility code.
        Post sessionMsg2 = new Post();
        sessionMsg2.user = AccountManager.getInstance().getAccount();
        sessionMsg2.setMessage(sessionMsg);
        sessionMsg2.description = sessionMsg.getText();
        sessionMsg2.postVisibility = visibility;
        MessageManager.getInstance().postMessage(sessionMsg2);
        BadgeManager.getInstance().notifyStart();

        // The broadcast and result code 1001 are sent before finish(). Tracking runs last and
        // still reads sessionMsg and visibility.
        getContext().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));
        getActivity().setResult(1001);
        getActivity().finish();

        trackPublish(sessionMsg);
    }

    /**
     * Opened by the @ button with request 516. openMentionPicker opens the same fragment for the
     * helper's trigger with 515, so results from the two paths arrive under different codes.
     */
    private void openAtFriends() {
        trackAtFriends();

        AtContactsFragment f = new AtContactsFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        f.setArguments(args);
        CommonActivity.startForResult(getActivity(), f, 516);
    }

    private void openMentionPicker() {
        trackAtFriends();
        AtContactsFragment f = new AtContactsFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        f.setArguments(args);
        CommonActivity.startForResult(getActivity(), f, 515);
    }


    private MentionListener actionListener = new MentionListener() {
        @Override
        public void onAtRequested() {
            openMentionPicker();
        }

        @Override
        public void onHashRequested() {
            openTopicPicker();
        }
    };

    /**
     * Trigger path for the topic picker. It does nothing when topics are off; otherwise it opens
     * the picker through FollowingActivity with request 517 and the current trimmed length.
     */
    private void openTopicPicker() {
        if (!topicEnabled) {
            return;
        }

        TopicSelectFragment f = new TopicSelectFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        f.setArguments(args);
        FollowingActivity.start(getActivity(), f, 517);
    }

    /**
     * Topic button path with request 518. It has no topicEnabled check because the button is
     * hidden when topics are off.
     */
    private void openTopicSelect() {
        TopicSelectFragment f = new TopicSelectFragment();
        Bundle args = new Bundle();
        args.putInt("length", textLength);
        f.setArguments(args);
        FollowingActivity.start(getActivity(), f, 518);

        Tracker.clickVe(EventBuilder.of("/Publish").
                append("/Topic").
                append("/0").build());

    }

    /**
     * The current code is passed as "visibility", and the answer comes back through
     * onActivityResult under request 1000.
     */
    private void openVisibilityPicker() {
        VisibilityFragment f = new VisibilityFragment();
        Bundle args = new Bundle();
        args.putInt("visibility", visibility);
        CommonActivity.startForResultWithArgs(getActivity(), f, args, 1000);

        Tracker.clickVe(EventBuilder.of("/Publish").
                append("/VisibleRange").
                append("/0").build());
    }

    /**
     * Copies the helper's state into sessionMsg. User ids go to setMediaIds, or null when there
     * are no mentions. Mention texts go to setTagNames and to TopicHistory. The editor text,
     * encoded together with the mentions, becomes the raw text.
     */
    private void collectMentions() {
        ArrayList<MentionUser> mentions = mentionHelper.getMentions();
        long[] ids = extractUserIds(mentions);
        String[] idsStr = mentionHelper.getMentionTexts();
        sessionMsg.setMediaIds(ids);
        sessionMsg.setTagNames(idsStr);

        sessionMsg.setRawText(ExpandHelper.encodeMessage(mentions,
                editText.getText().toString()));

        TopicHistory.saveTopicHistory(idsStr);
    }


    /**
     * Returns null, not an empty array, for a null or empty list. Otherwise it returns the ids in
     * list order; for example, mentions with ids 7 and 9 give [7, 9].
     */
    private long[] extractUserIds(ArrayList<MentionUser> mentions) {
        if (mentions == null || mentions.isEmpty()) {
            return null;
        }

        long[] ids = new long[mentions.size()];
        for (int i = 0; i < mentions.size(); i++) {
            ids[i] = mentions.get(i).getUserId();
        }

        return ids;
    }


    /**
     * Shown event for the editor, tagged with source "publish" on top of the shared file
     * parameters.
     */
    private void trackDraftShown(ChatMessage sessionMsg) {
        LinkedHashMap<String, String> map = buildTrackParams(sessionMsg);
        map.put("source", "publish");

        Tracker.showVe(EventBuilder.of("/Publish").
                append("/0").
                append("/0").build(), null, map);
    }


    private void trackCancel() {
        Tracker.clickVe(EventBuilder.of("/Publish").
                append("/Cancel").
                append("/0").build());
    }


    private void trackAtFriends() {
        Tracker.clickVe(EventBuilder.of("/Publish").
                append("/AtFriends").
                append("/0").build());
    }


    /**
     * Share click event carrying the file parameters plus the visibility name; for example, code 2
     * gives "friends".
     */
    private void trackPublish(ChatMessage sessionMsg) {
        LinkedHashMap<String, String> map = buildTrackParams(sessionMsg);
        map.put("source", "publish");
        map.put("VisibleRange", visibilityRangeName());

        Tracker.clickVe(EventBuilder.of("/Publish").
                append("/Share").
                append("/0").build(), null, map);
    }

    /**
     * Follows the same mapping as setVisibility: 2 and 3 have names, and anything else is
     * "public".
     */
    private String visibilityRangeName() {
        String visibilityName = "public";
        if (visibility == 2) {
            visibilityName = "friends";
        } else if (visibility == 3) {
            visibilityName = "onlyme";
        }
        return visibilityName;
    }

    /**
     * Builds tracking parameters in a LinkedHashMap, so keys keep their insertion order. Folder
     * messages (type 6) report name, item count, formatted total size and collection id. All other
     * messages report title, MIME type from the path's extension, formatted length, and md5 and
     * length joined by "/". Each of these is null when the message has no file info. type and
     * network are added last for every message.
     */
    private static LinkedHashMap<String, String> buildTrackParams(ChatMessage msg) {
        LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

        // The folder branch dereferences getFolderInfo() directly, so type 6 messages need folder
        // info. Only the file branch checks its info object for null.
        if (msg.getType() == 6) {
            ret.put("collectionname", msg.getFolderInfo().getName());
            ret.put("collectionnum", String.valueOf(msg.getFolderInfo().getItems().size()));
            ret.put("collectionsize", "" + NumberFormatter.formatDateTimePair(AppContext.getAppContext(),
                    msg.getFolderInfo().getTotalSize()));
            ret.put("collectionid", String.valueOf(msg.getFolderInfo().getCollectionId()));
        } else {
            FileEntry fileInfo = msg.getFileInfo();
            ret.put("filename", fileInfo == null ? null :
                    HighlightHelper.formatFileName(msg.getFileInfo().getTitle()));
            // The extension is prefixed with a dot before the MIME lookup.
            ret.put("fileformat", fileInfo == null ? null : new MimeTypeResolver().
                    getMimeType("." + FileUtils.getFileExtension(msg.
                            getFileInfo().getPath())));
            ret.put("filesize", fileInfo == null ? null : NumberFormatter.formatDateTimePair(
                    AppContext.getAppContext(), msg.getFileInfo().getLength()));
            ret.put("fileid", fileInfo == null ? null : msg.getFileInfo().getMd5() + "/" + msg.getFileInfo().getLength());
        }

        // Identify content type.
        ret.put("type", sessionType(msg));
        ret.put("network", NetworkUtil.getNetworkType());

        return ret;
    }


    /**
     * Maps the message type to a tracking label. Folders (6) map by their media type to photo,
     * video or music collection, or to filecollection otherwise. Type 2 is photo, 4 is video, 3 is
     * music, and any other type is file.
     */
    private static String sessionType(ChatMessage msg) {
        String type = "file";

        if (msg.getType() == 6) {
            if (msg.getFolderInfo().getType() == MediaType.PHOTO) {
                type = "photocollection";
            } else if (msg.getFolderInfo().getType() == MediaType.VIDEO) {
                type = "videocollection";
            } else if (msg.getFolderInfo().getType() == MediaType.MUSIC) {
                type = "musiccollection";
            } else {
                type = "filecollection";
            }
        } else if (msg.getType() == 2) {
            type = "photo";
        } else if (msg.getType() == 4) {
            type = "video";
        } else if (msg.getType() == 3) {
            type = "music";
        } else {
            type = "file";
        }

        return type;
    }
}
