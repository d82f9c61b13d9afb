/*
 * Rewrites the editor options this mention text field reports to the input method. A DONE or GO
 * action becomes DONE, and the flag that hides the enter action is cleared, so the keyboard shows
 * an action key rather than a plain newline.
 */
package com.meldalia.imt.topic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meldalia.imt.sessions.chat.mention.MentionEditText;

public class ActionEditText extends MentionEditText {
	public ActionEditText(Context context) {
		super(context);
	}

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		InputConnection ic = super.onCreateInputConnection(editorInfo);

		// Only the action bits are isolated, so other flags stay untouched. For example, GO (2) is
		// masked out, XOR removes it, and OR sets DONE (6).
		final int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
		if (imeActions == EditorInfo.IME_ACTION_DONE || imeActions == EditorInfo.IME_ACTION_GO) {
			/*
               clear the existing action
             */
			editorInfo.imeOptions ^= imeActions;
			 /*
               set the DONE action
             */
			editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}

		/*
          clear the flag that hides the enter action, so the action
          key stays available.
         */
		if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return ic;
	}
}
