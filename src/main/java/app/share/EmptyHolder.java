package app.share;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading row of the transfer centre lists (a LoadingItem): a spinner in the middle of the
 * row while more rows are on their way.
 */
public class EmptyHolder extends BaseFooterHolder {

    public EmptyHolder(ViewGroup parent) {
        super(createRow(parent), null);
    }

    private static FrameLayout createRow(ViewGroup parent) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return row;
    }

    @Override
    public void bind(ListItem item, int position) {
        // The row shows the same spinner for every loading item.
    }
}
