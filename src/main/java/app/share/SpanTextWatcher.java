/*
 * Marks up newly inserted text in an EditText through DeleteHelper, based on the helper's load
 * state. In state 1 only the inserted range is processed, using the span limit and flags set here.
 * In states 0 and 3 the watcher registers one lazily created EditTask instead. When that task is
 * applied, it reprocesses the whole editable and keeps the cursor selection.
 */
package app.share;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class SpanTextWatcher implements TextWatcher {

    private final EditText editor;
    private DeleteHelper.EmojiTask spanHelper;

    private int maxSpans = Integer.MAX_VALUE;
    private int spanFlags = 0;

    SpanTextWatcher(EditText editor) {
        this.editor = editor;
    }

    /**
     * Passed to process on each later insertion; the whole-text pass in EditTask does not receive
     * it.
     */
    void setMaxSpans(int maxSpans) {
        this.maxSpans = maxSpans;
    }

    void setSpanFlags(int spanFlags) {
        this.spanFlags = spanFlags;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips the work while the view runs in the layout editor.
        if (editor.isInEditMode()) {
            return;
        }

        // Short-circuit if no text is inserted.
        if (before > count) {
            return;
        }

        if (!(s instanceof Spannable)) {
            return;
        }

        // States 0 and 3 wait for the helper; state 1 processes right away.
        switch (DeleteHelper.get().getLoadState()) {
            case 0:
            case 3:
                DeleteHelper.get().registerTask(getSpanHelper());
                return;

            case 1:
                final Spannable spannable = (Spannable) s;
                // Example: inserting 2 characters at index 4 processes the range 4 to 6.
                final int end = start + count;
                DeleteHelper.get().process(spannable, start, end, maxSpans, spanFlags);
                return;

            // Any other load state drops the change without processing it.
            default:
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * One task per watcher, so every registration while the helper loads passes the same object.
     */
    private DeleteHelper.EmojiTask getSpanHelper() {
        if (spanHelper == null) {
            spanHelper = new EditTask(editor);
        }
        return spanHelper;
    }

    /**
     * Holds the editor weakly, so a waiting task does not keep a discarded editor alive. It does
     * nothing once the editor is gone or detached from its window.
     */
    static class EditTask extends DeleteHelper.EmojiTask {
        private final Reference<EditText> editorRef;

        EditTask(EditText editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void apply() {
            super.apply();

            final EditText editor = editorRef.get();
            if (editor == null || !editor.isAttachedToWindow()) {
                return;
            }

            final Editable editable = editor.getEditableText();

            // Save the selection so it can be restored after processing.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);

            // Runs over the whole text, because insertions made during loading were not processed
            // when they happened.
            DeleteHelper.get().processAll(editable);

            // Restore the selection start/end
            EmojiInputFilter.setSelectionSafe(editable, selectionStart, selectionEnd);
        }
    }
}
