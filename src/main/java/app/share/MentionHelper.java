/*
 * Turns mention and topic picks into styled text inside one EditText and tracks which users are
 * mentioned. The constructor attaches MentionWatcher, which reports a typed '@' or '#' to the
 * MentionListener and drops a MentionUser when its text is deleted. The host passes picker results
 * to onMentionResult or onTagResult, which read the list back from AppContext. Each user is
 * inserted as a coloured "@name" followed by " \b", and a topic as "#name" followed by "\b\b".
 * Replace variants first delete the trigger character before the cursor; insert variants keep it.
 */
package app.share;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

public class MentionHelper {
    private EditText editText;
    private ArrayList<MentionUser> mentions;
    private MentionListener listener;
    private MentionWatcher watcher = new MentionWatcher();
    /**
     * Overwritten by the constructor. Any insert that would bring the text to this many characters
     * is abandoned.
     */
    private int maxLength = 240;

    public MentionHelper(EditText editText, int maxLength) {
        this.editText = editText;
        this.mentions = new ArrayList<>();
        this.maxLength = maxLength;
        attachWatcher();
    }

    /**
     * Strips '@' and the " \b" marker from the deleted text and removes the first MentionUser
     * whose name equals the rest; with duplicate names, only one entry goes per call.
     */
    private void removeMention(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        for (int i=0; i<mentions.size(); i++) {
            if (TextUtils.equals(mentions.get(i).getUserName(), text.replace("@", "")
                            .replace(" \b", ""))) {
                mentions.remove(i);
                return;
            }
        }
    }

    private void attachWatcher() {
        editText.addTextChangedListener(watcher);
    }

    private void insertMention(long id, String userName, String color) {
        int selStart = editText.getSelectionStart();
        // A negative selection start, which means there is no cursor, is treated as the start of
        // the text.
        if (selStart <= 0) {
            selStart = 0;
        }

        // Edits a copy, so the field stays untouched if the length check below fails.
        SpannableStringBuilder ssb = new SpannableStringBuilder(editText.getText());
        // The name is HTML-escaped before Html.fromHtml, so characters like '<' or '&' appear as
        // typed instead of being read as markup.
        Spanned span = Html.fromHtml(String.format("<font color='%s'>@%s</font>", color, TextUtils.htmlEncode(userName)));
        ssb.insert(selStart, span);
        ssb.insert(selStart + span.length(), " \b");
        // Example: "hi " with the cursor at 3 and name "bob" builds "hi @bob \b", 9 characters.
        // With maxLength 9 or less, nothing is inserted and no MentionUser is recorded.
        if (ssb.length() >= maxLength) {
            return;
        }
        mentions.add(new MentionUser(id, userName));
        editText.setText(ssb);
        // The cursor goes past the span and the two marker characters: 3 + 4 + 2 = 9, the end of
        // "hi @bob \b".
        editText.setSelection(selStart + span.length() + 2);
    }

    /**
     * Works like insertMention but with a '#' span and a "\b\b" marker, and nothing is added to
     * mentions.
     */
    private void insertTag(String topic, String color) {
        int selStart = editText.getSelectionStart();
        if (selStart <= 0) {
            selStart = 0;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(editText.getText());
        Spanned span = Html.fromHtml(String.format("<font color='%s'>#%s</font>", color, TextUtils.htmlEncode(topic)));
        ssb.insert(selStart, span);
        ssb.insert(selStart + span.length(), "\b\b");
        if (ssb.length() >= maxLength) {
            return;
        }
        editText.setText(ssb);
        editText.setSelection(selStart + span.length() + 2);
    }

    public void setListener(MentionListener listener) {
        this.listener = listener;
    }

    private void insertTags(String color, ArrayList<GroupMember> users) {
        for (GroupMember user : users) {
            insertMention(user.getUserId(), user.getDisplayName(), color);
        }
    }

    private void replaceWithTags(EditText editText, String color, ArrayList<GroupMember> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        if (editText.getSelectionEnd() > 0) {
            editText.getText().delete(editText.getSelectionEnd() - 1, editText.getSelectionEnd());
        }
        for (GroupMember user : users) {
            insertMention(user.getUserId(), user.getDisplayName(), color);
        }
    }

    private void insertMentions(String color, ArrayList<UserProfile> users) {
        for (UserProfile user : users) {
            insertMention(user.getUuid(), user.getDisplayName(), color);
        }
    }

    /**
     * Works like replaceWithTags for contacts, using each contact's uuid as the mention id.
     */
    private void replaceWithMentions(EditText editText, String color, ArrayList<UserProfile> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        if (editText.getSelectionEnd() > 0) {
            editText.getText().delete(editText.getSelectionEnd() - 1, editText.getSelectionEnd());
        }
        for (UserProfile user : users) {
            insertMention(user.getUuid(), user.getDisplayName(), color);
        }
    }

    private void insertTagItem(String color, Topic item) {
        if (item == null || TextUtils.isEmpty(item.name)) {
            return;
        }
        insertTag(item.name, color);
    }

    /**
     * Missing or unnamed topics are ignored. Otherwise the trigger before the cursor is removed
     * and the topic is inserted as a tag.
     */
    private void replaceWithTagItem(String color, Topic item) {
        if (item == null || TextUtils.isEmpty(item.name)) {
            return;
        }
        if (editText.getSelectionEnd() > 0) {
            editText.getText().delete(editText.getSelectionEnd() - 1, editText.getSelectionEnd());
        }
        insertTag(item.name, color);
    }

    /**
     * Returns the live list. clearMentions swaps in a new one, so a list fetched earlier keeps its
     * old entries.
     */
    public ArrayList<MentionUser> getMentions() {
        return mentions;
    }

    /**
     * Derived from the current text through ExpandHelper, not from the mentions list.
     */
    public String[] getMentionTexts() {
        return ExpandHelper.extractTopicArray(editText.getText().toString(), true);
    }


    public void clearMentions() {
        mentions = new ArrayList<>();
    }

    /**
     * Reads GroupMember lists: 515 replaces the trigger character and 516 keeps it. resultCode is
     * not checked, and other request codes are ignored.
     */
    public void onTagResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 515:
                if (data != null && data.hasExtra("key_obj")) {
                    ArrayList<GroupMember> users = (ArrayList<GroupMember>) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    replaceWithTags(editText, "#2782D6", users);
                }
                break;
            case 516:
                if (data != null && data.hasExtra("key_obj")) {
                    ArrayList<GroupMember> users = (ArrayList<GroupMember>) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    insertTags("#2782D6", users);
                }
                break;
        }
    }

    /**
     * resultCode is not examined; request codes outside 515 to 518 do nothing.
     */
    public void onMentionResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 515/516 insert contacts as mentions. 517/518 insert a Topic as a #tag, replacing
            // or keeping the trigger character.
            case 515:
                if (data != null && data.hasExtra("key_obj")) {
                    ArrayList<UserProfile> contacts = (ArrayList<UserProfile>) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    replaceWithMentions(editText, "#2782D6", contacts);
                }
                break;
            case 516:
                if (data != null && data.hasExtra("key_obj")) {
                    ArrayList<UserProfile> contacts = (ArrayList<UserProfile>) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    insertMentions("#2782D6", contacts);
                }
                break;
            case 517:
                if (data != null && data.hasExtra("key_obj")) {
                    Topic item = (Topic) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    replaceWithTagItem("#2782D6", item);
                }
                break;
            case 518:
                if (data != null && data.hasExtra("key_obj")) {
                    Topic item = (Topic) AppContext.getObject(
                            data.getStringExtra("key_obj"));
                    insertTagItem("#2782D6", item);
                }
                break;
        }
    }

    /**
     * beforeTextChanged snapshots the old text, so onTextChanged can tell growth from shrinkage
     * and recover what was removed.
     */
    class MentionWatcher implements TextWatcher {
        private String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = lastText.length();
            String currenText = s.toString();
            // On growth or same-length edits, the character just before the cursor decides: '@'
            // asks the listener for a contact pick and '#' for a topic. Without a listener,
            // nothing happens.
            if (currenText.length() >= length && editText.getSelectionEnd() > 0) {
                if (currenText.charAt(editText.getSelectionEnd() - 1) == '@') {

                    if (listener != null) {
                        listener.onAtRequested();
                    }
                } else if (currenText.charAt(editText.getSelectionEnd() - 1) == '#') {
                    if (listener != null) {
                        listener.onHashRequested();
                    }
                }
            } else if (currenText.length() < length) {
                // Takes the removed text from the old text at the edit position. Example:
                // "hi @bob \b" becoming "hi " yields "@bob \b", which removeMention matches to
                // "bob".
                String modified = lastText.substring(start, start + before);
                // Only deletions longer than two characters that end with the " \b" mention marker
                // and pass the '@' check reach removeMention. Deleting a tag's "\b\b" or a single
                // character leaves mentions untouched.
                if (modified.length() > 2 && " \b".equals(
                        modified.substring(modified.length() - 2, modified.length()))) {
                    if (modified.lastIndexOf("@", start) != -1) {
                        removeMention(modified);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
