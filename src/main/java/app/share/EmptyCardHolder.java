/*
 * Holder that inflates the empty feed card layout and adds no binding of its own.
 */
package app.share;

import android.view.ViewGroup;

import com.blizchat.R;

public class EmptyCardHolder<T> extends ItemViewHolder<T> {

    public EmptyCardHolder(ViewGroup parent) {
        super(parent, R.layout.feed_empty_card);
    }

}
