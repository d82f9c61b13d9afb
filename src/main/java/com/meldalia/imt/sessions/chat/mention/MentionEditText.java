/*
 * Deletes a whole mention at once when the user presses delete. The editor checks three delete
 * paths: soft keyboards sending a DEL key event, soft keyboards calling deleteSurroundingText, and
 * hardware keys reaching onKeyDown. Each path calls deleteMention, and returns true when it
 * removed a mention so the normal one-character delete does not also run.
 */
package com.meldalia.imt.sessions.chat.mention;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * An input box that holds @mentions as MentionHelper writes them: "@name" followed by " \b". A
 * delete right after a mention removes the whole mention in one edit, so MentionHelper's watcher
 * sees it go and drops it from its list.
 */
public class MentionEditText extends AppCompatEditText {

    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && deleteMention()) {
                    // Consumes the key so the input connection does not also delete the character
                    // before the cursor.
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a single-character backspace with nothing after it counts; larger deletions
                // take the normal path.
                if (beforeLength == 1 && afterLength == 0 && deleteMention()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteMention()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the mention that ends at the cursor, if one does.
     */
    private boolean deleteMention() {
        Editable text = getText();
        int start = getSelectionStart();
        // A selected range is deleted normally. Fewer than three characters before the cursor
        // cannot hold '@' followed by " \b".
        if (text == null || start != getSelectionEnd() || start < 3) {
            return false;
        }
        if (text.charAt(start - 1) != '\b' || text.charAt(start - 2) != ' ') {
            return false;
        }
        // Searches backward from just before the " \b" pair. Example: for "hi @Ann \b" with the
        // cursor at 9, the search starts at index 6 and finds '@' at 3. The delete then removes
        // 3..9 and leaves "hi ".
        int at = TextUtils.lastIndexOf(text, '@', start - 3);
        if (at < 0) {
            return false;
        }
        text.delete(at, start);
        return true;
    }
}
