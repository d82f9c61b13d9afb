/*
 * Offers an input method's surrounding-text deletions to a shared DeleteHelper first, falling back
 * to the wrapped connection only when the helper declines.
 */
package app.share;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

final class DeleteAwareInputConnection extends InputConnectionWrapper
{
    private final TextView textView;

    DeleteAwareInputConnection(TextView textView, InputConnection target, EditorInfo editorInfo)
    {
        // Passing false fixes the wrapped target for this wrapper's lifetime.
        super(target, false);
        this.textView = textView;
        DeleteHelper.getInstance().updateEditorInfo(editorInfo);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength)
    {
        // The wrapped deletion runs only if the helper returns false; the final false separates
        // this path from the code-point variant.
        return DeleteHelper.handleDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength)
    {
        return DeleteHelper.handleDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    private Editable getEditable()
    {
        // Fetched per call, not cached, so the helper sees current text.
        return textView.getEditableText();
    }
}
