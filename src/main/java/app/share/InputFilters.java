package app.share;

import android.text.InputFilter;

/**
 * Input filters for text fields.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /**
     * Keeps the text to at most max characters.
     */
    public static InputFilter maxLength(int max) {
        return new InputFilter.LengthFilter(max);
    }
}
