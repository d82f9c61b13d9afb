/*
 * Recycler adapter for the rating tags: each row is a TextView bound from a String and given the
 * click listener from RateDialogFragment, which toggles the tag's selection. addItem goes through
 * addUniqueItem, which skips a tag already present in items by equals.
 */
package app.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class RateTagAdapter extends BaseRecyclerAdapter {
    private Activity activity;
    private View.OnClickListener clickListener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindRateItem(holder, (String) item);
    }

    @Override
    public void addItem(Object object) {
        addUniqueItem((String) object);
    }

    public RateTagAdapter(Activity activity, View.OnClickListener clickListener) {
        super(R.layout.rate_content_item);
        this.activity = activity;
        this.clickListener = clickListener;
    }

    public void addUniqueItem(String object) {
        if (!items.contains(object)) {
            super.addItem(object);
        }
    }

    protected void bindRateItem(BaseViewHolder holder, String rateString) {
        TextView textView = (TextView) holder.findView(R.id.text);
        // An empty tag clears the text of the recycled view.
        if (!TextUtils.isEmpty(rateString)) {
            textView.setText(rateString);
        } else {
            textView.setText("");
        }

        // The listener is attached again on every bind, so recycled rows keep reporting clicks to
        // the dialog.
        textView.setOnClickListener(clickListener);
    }
}
