package app.share;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Runs the view's own TransformationMethod first (when there is one), then passes the text
 * through DeleteHelper's emoji filtering once it is ready (mode 1), as EmojiInputFilter does for
 * typed text.
 */
class ChainedTransformationMethod implements TransformationMethod {
    private final TransformationMethod original;

    ChainedTransformationMethod(TransformationMethod original) {
        this.original = original;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (view.isInEditMode()) {
            return source;
        }
        if (original != null) {
            source = original.getTransformation(source, view);
        }
        if (source != null && DeleteHelper.getInstance().getMode() == 1) {
            return DeleteHelper.getInstance().filterText(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        if (original != null) {
            original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
