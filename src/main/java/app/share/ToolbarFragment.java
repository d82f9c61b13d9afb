/*
 * Runs a chat input bar: a text box with mentions, a send button, and attachment indicators for
 * camera, photo, video, music, file and app. Typing enables the send button and, after a
 * one-second pause, saves a draft through DraftManager and SessionManager; the draft is put back
 * into the box when the view is built. Indicator clicks check sign-in and a permission, then open
 * a picker or the camera, and the picked or snapped media comes back through contentCallback and
 * goes out through MessageSender. The session id comes from the activity's intent and must resolve
 * to a session, or the activity is finished.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.content.ContentActivity;
import com.meldalia.imt.sessions.chat.mention.MentionEditText;
import com.meldalia.imt.sessions.chat.widget.KeyboardLayout;
import com.meldalia.imt.snap.SnapActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ToolbarFragment extends BaseFragment {
    private static final String TAG = "UI.ToolbarFragment";

    private MentionEditText inputEdit;
    private View appIndicator;
    private View cameraIndicator, photoIndicator, videoIndicator;
    private KeyboardLayout keyboardLayout;
    private int keyboardHeight;
    /**
     * Starts at -1, which no real line count equals, so the first text change always records the
     * current count.
     */
    private int lastLineCount = -1;
    private View btnSend;
    private String lastSentText;
    private MentionHelper mentionHelper;
    protected long sessionId;
    private int sessionType;
    private View fileIndicator;
    private View musicIndicator;
    /**
     * Empty until the delayed callback in bindIndicators fills it, so clearIndicators and
     * hasSelectedIndicator find nothing to act on before then.
     */
    private List<View> indicatorViews = new ArrayList<>();
    /**
     * Replaced by the indicator's name on each indicator click and returned by getTitle, so the
     * title reflects the last picker the user opened.
     */
    private String currentTag = "/Chat";

    /**
     * On each keyboard show the height is stored, a tap on the input box is tracked, and any
     * selected indicator is deselected, so an attachment panel and the keyboard are not both
     * marked active.
     */
    private KeyboardLayout.KeyboardListener keyboardListener = new KeyboardLayout.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            Logger.error(TAG, "OnKeyboardShow() " + keyboardHeight);
            ToolbarFragment.this.keyboardHeight = keyboardHeight;
            Tracker.clickVe(EventBuilder.of("/Chat").append("/Inputbox").append("/0").build());
            clearIndicators();
        }

        @Override
        public void onKeyboardHidden() {
            Logger.error(TAG, "OnKeyboardHide()");
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps on the same view inside the fast-click window are dropped before any
            // check runs, which stops a double tap from opening two pickers or sending twice.
            if (ViewUtils.isFastClick(v)) {
                return;
            }
            // This sign-in check covers every button, the send button included; a signed-out user
            // sees a two-second toast and nothing else happens.
            if (!AccountManager.getInstance().isSignedIn()) {
                ToastUtils.show(getActivity(), R.string.secretary_signup_respone, 2000);
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.indicator_photo:
                    if (!checkLogin()) {
                        return;
                    }
                    // The tag is set before the permission prompt, so it changes even if the user
                    // then denies the permission. The picker opens only from onGranted, and a
                    // denial is just logged.
                    currentTag = "Photo";
                    onIndicatorChanged(-1);
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            ContentActivity.start(getActivity(), MediaType.PHOTO, contentCallback);
                            resetIndicatorsIfSelected();
                            Tracker.clickVe(EventBuilder.of("/Chat").append("/Photo").append("/0").build());
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.indicator_camera:
                    if (!checkLogin()) {
                        return;
                    }
                    currentTag = "Camera";
                    onIndicatorChanged(-1);
                    // The camera asks for camera permissions, while every other indicator asks for
                    // storage permissions.
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.CAMERA_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "CAMERA_PERMISSION onGranted");
                            Intent intent = new Intent(getContext(), SnapActivity.class);
                            intent.putExtra("key_from_source", "chat");
                            // The snapped photo or video comes back through onMessage.
                            FileEventCenter.getInstance().addListener(contentCallback);
                            startActivity(intent);
                            resetIndicatorsIfSelected();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "CAMERA_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.indicator_video:
                    if (!checkLogin()) {
                        return;
                    }
                    currentTag = "Video";
                    onIndicatorChanged(-1);
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            ContentActivity.start(getActivity(), MediaType.VIDEO, contentCallback);
                            resetIndicatorsIfSelected();
                            Tracker.clickVe(EventBuilder.of("/Chat").append("/Video").append("/0").build());
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.indicator_music:
                    if (!checkLogin()) {
                        return;
                    }
                    currentTag = "Music";
                    onIndicatorChanged(-1);
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            ContentActivity.start(getActivity(), MediaType.MUSIC, contentCallback);
                            resetIndicatorsIfSelected();
                            Tracker.clickVe(EventBuilder.of("/Chat").append("/Music").append("/0").build());
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.indicator_file:
                    if (!checkLogin()) {
                        return;
                    }
                    currentTag = "File";
                    onIndicatorChanged(-1);
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            ContentActivity.start(getActivity(), MediaType.FILE, contentCallback);
                            resetIndicatorsIfSelected();
                            Tracker.clickVe(EventBuilder.of("/Chat").append("/File").append("/0").build());
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.indicator_app:
                    if (!checkLogin()) {
                        return;
                    }
                    currentTag = "App";
                    onIndicatorChanged(-1);
                    PermissionManager.getInstance().request(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.debug(TAG, "STORAGE_PERMISSION onGranted");
                            ContentActivity.start(getActivity(), MediaType.APP, contentCallback);
                            resetIndicatorsIfSelected();
                            Tracker.clickVe(EventBuilder.of("/Chat").append("/App").append("/0").build());
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.debug(TAG, "STORAGE_PERMISSION onDenied");
                        }
                    });
                    break;
                case R.id.btn_send: {
                    String text = inputEdit.getText().toString();
                    // The send button is already disabled by inputWatcher unless the trimmed text
                    // is non-empty, so this check is a second guard for the case where the click
                    // still arrives.
                    if (StringUtils.isEmpty(text)) {
                        Toast.makeText(getContext(), R.string.chat_text_send_no_text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Tracker.clickVe(EventBuilder.of("/Chat").append("/Send").append("/0").build());
                    // Encoded before the box is cleared: clearing it drops a trailing mention
                    // (MentionWatcher).
                    String pro = ExpandHelper.encodeMessage(mentionHelper.getMentions(), text);
                    if (!TextUtils.equals(text, lastSentText)) {
                        try {
                            // The limit is on UTF-8 bytes, not characters, so multi-byte text hits
                            // it sooner: 2000 characters at 3 bytes each come to 6000 bytes and
                            // are refused. Refused text and its mentions stay in the box.
                            if (text.getBytes("UTF-8").length > 5000) {
                                ToastUtils.show(getContext(), getResources().getString(R.string.chat_over_max_count), 3000);
                            } else {
                                // Clearing the box fires inputWatcher. That disables the send
                                // button and schedules a draft save one second later, which
                                // overwrites the stored draft with the now-empty text.
                                inputEdit.setText("");
                                MessageSender.send(getSessionId(), sessionId, getPreviousFragment(), pro);
                                // Mentions are cleared only after the message is handed to
                                // MessageSender. Because the draft task reads the mentions when it
                                // runs, the empty draft saved after this send carries no mentions.
                                mentionHelper.clearMentions();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset to an empty string after every send attempt, whether the text was sent
                    // or refused for length.
                    lastSentText = "";
                    break;
                }
            }
        }
    };

    @SuppressWarnings("all")
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text leaves the button disabled, because the trimmed length is 0.
            btnSend.setEnabled(s != null && TextUtils.getTrimmedLength(s) > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // save draft
            handler.removeCallbacks(draftSaver);
            // Each edit cancels the pending save and posts a new one, so a save runs only after a
            // one-second pause in typing. For example, keystrokes at 0, 400 and 900 ms produce one
            // save at about 1900 ms.
            handler.postDelayed(draftSaver, 1000);
            // Only records the line count; nothing else here reacts when the count changes.
            int turns = inputEdit.getLineCount();
            if (lastLineCount == turns) {
                return;
            }
            lastLineCount = turns;
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment, and draftSaver runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable draftSaver = new Runnable() {
        @Override
        public void run() {
            TaskRunner.execute(new TaskRunner.NamedTask("drafts") {
                @Override
                public void execute() {
                    // Text and mentions are read when the task executes, not when the save was
                    // scheduled, so the draft holds whatever the box contains at that later
                    // moment.
                    saveDraft(sessionId,
                            inputEdit.getText().toString(), mentionHelper.getMentions());
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to -1 when the intent has no session_id; initViews then finishes the activity
        // if SessionManager has no session for that id.
        sessionId = getActivity().getIntent().getLongExtra("session_id", -1);
        return inflater.inflate(R.layout.toolbar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // inputEdit stays null when initViews returned early because the session was missing, so
        // there is nothing to refocus.
        if (inputEdit == null) {
            return;
        }
        Editable editable = inputEdit.getText();
        String text = editable.toString();
        // The keyboard is reopened only when the box already holds text, such as a restored draft.
        // The call goes through a scheduled TaskRunner callback rather than running at once.
        if (!TextUtils.isEmpty(text)) {
            TaskRunner.schedule(new TaskRunner.TaskCallback() {
                @Override
                public void onFinish(Exception e) {
                    KeyboardUtil.showKeyboard(getContext(), inputEdit);
                }
            }, 0, 300);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only if it is showing, so pausing the fragment never leaves the
        // keyboard open over another screen.
        if (keyboardLayout != null && keyboardLayout.isKeyboardVisible()) {
            KeyboardUtil.hideKeyboard(getActivity(), inputEdit);
        }
    }

    @Override
    public void onDestroyView() {
        SessionManager.getInstance().restoreDraftSession(sessionId);
        // Unregisters the camera callback in case no snap came back to remove it, so later file
        // events no longer reach this fragment's views.
        FileEventCenter.getInstance().removeListener(contentCallback);
        super.onDestroyView();
    }

    @Override
    public boolean canSlideBack() {
        return super.canSlideBack();
    }

    public boolean popFromStack() {
        // Session type 1 is the only case in which the mention request opens the picker page.
        return sessionType == 1;
    }

    public int getPreviousFragment() {
        return sessionType;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
        // Refreshes sessionType from SessionManager as well, so getPreviousFragment and
        // popFromStack follow the new session.
        sessionType = SessionManager.getInstance().getSession(this.sessionId).sessionType;
    }

    public boolean getLegacyColor() {
        // Returns true only when this call closed a visible keyboard, and false when there was
        // nothing to close.
        if (keyboardLayout != null && keyboardLayout.isKeyboardVisible()) {
            KeyboardUtil.hideKeyboard(getActivity(), inputEdit);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return currentTag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The mention helper sees the result first, so a mention picked on the page opened from
        // onAtRequested reaches the text box before the base class handles the result.
        mentionHelper.onTagResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews(View view) {
        Session chatSession = SessionManager.getInstance().getSession(sessionId);
        // If the lookup gives no session, the activity is closed and no views are bound. Every
        // view field then stays null, which onResume and onPause check for.
        if (chatSession == null) {
            // no session: close the screen
            getActivity().finish();
            return;
        }
        sessionType = chatSession.sessionType;
        keyboardLayout = view.findViewById(R.id.keybarod_view);
        keyboardLayout.setKeyboardListener(keyboardListener);

        btnSend = view.findViewById(R.id.btn_send);
        // Starts disabled; only restoreDraft or inputWatcher turns it on.
        btnSend.setEnabled(false);
        btnSend.setOnClickListener(clickListener);

        inputEdit = view.findViewById(R.id.text_input_edittext);
        // Built before restoreDraft, because restoreDraft adds the saved mentions to this helper.
        mentionHelper = new MentionHelper(inputEdit, 500);
        restoreDraft();
        // Attached after the draft is restored, so putting the draft text back does not schedule a
        // draft save or go through onTextChanged. This is why restoreDraft enables the send button
        // itself.
        inputEdit.addTextChangedListener(inputWatcher);
        mentionHelper.setListener(new MentionListener() {
            @Override
            public void onAtRequested() {
                // Only sessions whose type makes popFromStack true open the mention picker page,
                // using request code 515 and this session's id. For other sessions the request
                // does nothing.
                if (popFromStack()) {
                    PageRouterHolder.getRouter().openFragmentPage(ToolbarFragment.this,
                            515, sessionId);
                }
            }

            @Override
            public void onHashRequested() {

            }
        });

        bindIndicators(view);
    }

    private void bindIndicators(View view) {
        // The indicators are found, given the shared click listener and added to indicatorViews in
        // a scheduled callback rather than at once. Until it runs, the indicator fields are null
        // and indicatorViews is empty.
        TaskRunner.schedule(new TaskRunner.TaskCallback() {
            @Override
            public void onFinish(Exception e) {
                cameraIndicator = view.findViewById(R.id.indicator_camera);
                cameraIndicator.setOnClickListener(clickListener);
                indicatorViews.add(cameraIndicator);

                photoIndicator = view.findViewById(R.id.indicator_photo);
                photoIndicator.setOnClickListener(clickListener);
                indicatorViews.add(photoIndicator);

                videoIndicator = view.findViewById(R.id.indicator_video);
                videoIndicator.setOnClickListener(clickListener);
                indicatorViews.add(videoIndicator);

                musicIndicator = view.findViewById(R.id.indicator_music);
                musicIndicator.setOnClickListener(clickListener);
                indicatorViews.add(musicIndicator);

                fileIndicator = view.findViewById(R.id.indicator_file);
                fileIndicator.setOnClickListener(clickListener);
                indicatorViews.add(fileIndicator);

                appIndicator = view.findViewById(R.id.indicator_app);
                appIndicator.setOnClickListener(clickListener);
                indicatorViews.add(appIndicator);
            }
        }, 0, 200);
    }

    private void restoreDraft() {
        SessionInfo sessionInfo = DraftManager.getInstance().getDraft(sessionId);
        // A draft with empty text is ignored even if it stored mentions, so the box and the
        // mention list stay empty.
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.name)) {
            if (sessionInfo.items != null) {
                // The saved mentions are added to the helper's list before the text is set, so
                // they line up with the coloured spans from colorMentions.
                mentionHelper.getMentions().addAll(sessionInfo.items);
            }
            Spannable ssb = ExpandHelper.colorMentions(sessionInfo.items,
                    new SpannableStringBuilder(sessionInfo.name),
                    getResources().getColor(R.color.color_2782D6));
            inputEdit.setText(ssb);
            // Puts the cursor after the restored text so typing continues the draft.
            inputEdit.setSelection(inputEdit.length());
            btnSend.setEnabled(true);
        }
    }

    private long getSessionId() {
        return sessionId;
    }

    public void resetIndicatorsIfSelected() {
        // Indicators are cleared when one is selected or when the keyboard is visible; otherwise
        // nothing changes.
        if (hasSelectedIndicator() || isKeyboardShown()) {
            clearIndicators();
        }
    }

    private boolean isKeyboardShown() {
        return keyboardLayout != null && keyboardLayout.isKeyboardVisible();
    }

    private void clearIndicators() {
        // Every selected indicator is deselected, and the ones already unselected are left
        // untouched.
        for (View i : indicatorViews) {
            if (i.isSelected()) {
                i.setSelected(false);
            }
        }
        onIndicatorChanged(-1);
    }

    private void onIndicatorChanged(int id) {
    }

    private boolean hasSelectedIndicator() {
        for (View i : indicatorViews) {
            if (i.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picked items are sent as messages to this session, then a CONTENT_FINISH broadcast goes out.
     * The broadcast is skipped when getActivity() returns null. A snap from the camera is sent
     * the same way.
     */
    private FileEventCenter.ChatListener contentCallback = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onBatch(List<MediaItem2> list) {
            saveAttachments(list);
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("com.meldalia.action.CONTENT_FINISH"));
            }
        }

        @Override
        public void onMessage(MediaItem2 item) {
            // The callback removes itself before sending, so a later onMessage reaches it only
            // after the camera branch registers it again. Each camera launch therefore sends at
            // most the snap that follows that registration.
            FileEventCenter.getInstance().removeListener(this);
            saveAttachments(java.util.Collections.singletonList(item));
        }
    };

    private void saveAttachments(List<MediaItem2> list) {
        // Attachments go out through the same MessageSender path as text, with the session id and
        // sessionType that the send button uses.
        MessageSender.send(getSessionId(), sessionId,
                getPreviousFragment(), list);
    }

    /**
     * Returns true when signed in; otherwise shows a short toast and returns false, so the
     * indicator case stops before asking for a permission.
     */
    private boolean checkLogin() {
        if (AccountManager.getInstance().isSignedIn()) {
            return true;
        }
        ToastUtils.show(R.string.secretary_signup_respone, Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * The draft goes to DraftManager first, and the SessionInfo it returns is then handed to
     * SessionManager for the same session.
     */
    private void saveDraft(long sessionId, String text, List<MentionUser> mentions) {
        SessionInfo sessionInfo = DraftManager.getInstance().saveDraft(sessionId, text, mentions);
        SessionManager.getInstance().setDraft(sessionId, sessionInfo);
    }
}
