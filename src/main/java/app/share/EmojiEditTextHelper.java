/*
 * Reads the maxEmojiCount styled attribute of a view once, at construction, and exposes it. A
 * missing attribute gives Integer.MAX_VALUE, while a null attrs leaves the count at 0.
 */
package app.share;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.blizchat.R;

public class EmojiEditTextHelper {

    private int maxEmojiCount;


    public EmojiEditTextHelper(View view, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) {
            TypedArray attr = view.getContext().obtainStyledAttributes(attrs, R.styleable.EmojiEditText,
                    defStyle, defStyleRes);
            this.maxEmojiCount = attr.getInteger(R.styleable.EmojiEditText_maxEmojiCount, Integer.MAX_VALUE);
            attr.recycle();
        }
    }

    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }

}
