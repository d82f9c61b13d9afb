/*
 * Adds an emoji input filter and a chained transformation method to a TextView on API 19 and up,
 * and leaves the view alone on older platforms. The constructor picks one of two helper
 * implementations by SDK level, and all three public methods forward to it. The API 19+ subclass
 * overrides all four no-op hooks, so callers never branch on the platform themselves.
 */
package app.share;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.TextView;

/**
 * Wraps a TextView's input filters and transformation method.
 */
public final class EmojiTextHelper {

    /**
     * Declared as the no-op base type; when the SDK check passes it holds the API 19+ subclass,
     * whose overrides then take over.
     */
    private final NoOpTextHelper helper;

    public EmojiTextHelper(final TextView textView) {
        super();
        // A null view is rejected up front, because the API 19+ helper stores it and dereferences
        // it on every refresh.
        android.support.v4.util.Preconditions.checkNotNull(textView, "textView cannot be null");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.helper = new KitKatTextHelper(textView);
        } else {
            this.helper = new NoOpTextHelper();
        }
    }

    /**
     * Refreshes the transformation method when all caps is turned on.
     *
     * @param allCaps the new all caps state
     */
    public void setAllCaps(boolean allCaps) {
        this.helper.setAllCaps(allCaps);
    }

    /**
     * Appends the emoji input filter unless one is already present.
     */
    public InputFilter[] applyFilters(InputFilter[] filtersIn) {
        return helper.applyFilters(filtersIn);
    }

    /**
     * Wraps the TextView's current transformation method.
     */
    public void refresh() {
        this.helper.refresh();
    }

    /**
     * No-op implementation for platforms < 19.
     */
    static class NoOpTextHelper {

        TransformationMethod wrapTransformation(
                final TransformationMethod original) {
            return original;
        }

        InputFilter[] applyFilters(final InputFilter[] filters) {
            return filters;
        }

        void setAllCaps(final boolean allCaps) {
            // Intentionally blank.
        }

        void refresh() {
            // Intentionally blank.
        }
    }

    /**
     * API 19+ implementation, creates EmojiInputFilter and new TransformationMethod when needed.
     */
    static class KitKatTextHelper extends NoOpTextHelper {

        private final TextView textView;
        private final EmojiInputFilter lengthFilter;

        KitKatTextHelper(TextView textView) {
            this.textView = textView;
            lengthFilter = new EmojiInputFilter(textView);
        }

        @Override
        TransformationMethod wrapTransformation(
                final TransformationMethod original) {
            // Returning an already chained method unchanged stops repeated refresh calls from
            // nesting wrappers inside one another.
            if (original instanceof ChainedTransformationMethod) {
                // already wrapped, don't double wrap
                return original;
            } else {
                return new ChainedTransformationMethod(original);
            }
        }

        @Override
        InputFilter[] applyFilters(final InputFilter[] filters) {
            // An existing EmojiInputFilter means the same array comes back untouched. Otherwise
            // the result is a copy one slot longer with the shared filter appended last. For
            // example, [a, b] becomes [a, b, emoji], and an empty array becomes [emoji].
            final int numFilters = filters.length;
            for (int i = 0; i < numFilters; i++) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    return filters;
                }
            }
            final InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, numFilters);
            newFilters[numFilters] = this.lengthFilter;
            return newFilters;
        }

        @Override
        void setAllCaps(final boolean allCaps) {
            // Turning all caps off does nothing, so any wrapper stays in place. Only turning it on
            // rewraps whatever transformation the view now holds.
            if (allCaps) {
                refresh();
            }
        }

        @Override
        void refresh() {
            final TransformationMethod transformationMethod = textView.getTransformationMethod();
            // A null method leaves nothing to chain. Password transformations are left as they
            // are, so masking is not replaced.
            if (transformationMethod != null && !(transformationMethod instanceof PasswordTransformationMethod)) {
                textView.setTransformationMethod(wrapTransformation(transformationMethod));
            }
        }
    }
}
