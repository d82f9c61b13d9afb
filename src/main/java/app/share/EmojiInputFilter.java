/*
 * Filters text entering a TextView according to the mode DeleteHelper reports. In mode 1, pasted
 * text is run through DeleteHelper.filterText before it is inserted. In modes 0 and 3 the edit
 * passes through and a ViewRefresher task is handed to DeleteHelper to re-filter the whole view
 * text later. In any other mode, and in the layout editor, input is left alone. The refresher is
 * created once per filter and holds the view only weakly, so a pending task does not keep the view
 * alive.
 */
package app.share;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiInputFilter implements InputFilter {
    private final TextView viewRef;
    private DeleteHelper.EmojiTask refresher;

    EmojiInputFilter(TextView view) {
        viewRef = view;
    }

    @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        if (viewRef.isInEditMode()) {
            return source;
        }
        switch (DeleteHelper.getInstance().getMode()) {
            case 1:
                // This is not a paste only when the view's own text object is being set into an
                // empty buffer at position 0. That case, and a null source, pass through
                // unfiltered.
                boolean realPaste = dend != 0 || dstart != 0
                        || dest.length() != 0 || source != viewRef.getText();
                if (!realPaste || source == null) {
                    return source;
                }
                // Only the range start..end is filtered; the full source is reused when the range
                // covers all of it.
                CharSequence text = start == 0 && end == source.length()
                        ? source : source.subSequence(start, end);
                return DeleteHelper.getInstance().filterText(text, 0, text.length());
            case 0:
            case 3:
                DeleteHelper.getInstance().setTask(getRefresher());
                break;
            default:
                return source;
        }

        return source;
    }

    private DeleteHelper.EmojiTask getRefresher() {
        if (refresher == null) {
            refresher = new ViewRefresher(viewRef);
        }
        return refresher;
    }

    /**
     * Negative bounds, which Selection returns when there is no selection, are ignored. (2, 5)
     * selects a range, (-1, 4) puts the cursor at 4, and (-1, -1) changes nothing.
     */
    static void setSelectionSafe(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }

    static class ViewRefresher extends DeleteHelper.EmojiTask {

        private final Reference<TextView> viewRef;

        ViewRefresher(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override public void refresh() {
            super.refresh();
            TextView view = viewRef.get();
            if (view != null && view.isAttachedToWindow()) {
                // The selection bounds are read from the filtered text before setText and applied
                // to that same text afterwards.
                CharSequence text = DeleteHelper.getInstance().filterText(view.getText());
                int start = Selection.getSelectionStart(text);
                int end = Selection.getSelectionEnd(text);
                view.setText(text);
                if (text instanceof Spannable) {
                    setSelectionSafe((Spannable) text, start, end);
                }
            }
        }
    }
}
