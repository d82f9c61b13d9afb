/*
 * Builds a simple dialog from a fixed layout, with a title, content text, and negative and
 * positive buttons. initLayout finds the four views and each setter writes straight into one of
 * them, so the setters work only after initLayout has run. No click listener is attached here, so
 * the buttons act only once a listener is supplied.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class DefaultDialog extends BaseDialog {

    TextView titleView;
    TextView contentText;
    TextView negativeView;
    TextView positiveView;

    public DefaultDialog(Context context) {
        super(context, R.style.Base_DialogTheme);
    }

    @Override
    protected void initLayout() {
        contentView = View.inflate(getContext(), R.layout.uikit_dialog_default, null);
        titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        contentText = (TextView) contentView.findViewById(R.id.dialog_content);
        negativeView = (TextView) contentView.findViewById(R.id.negative);
        positiveView = (TextView) contentView.findViewById(R.id.positive);
    }

    /**
     * GONE removes the title from the layout instead of leaving an empty gap above the content.
     */
    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContent(CharSequence content) {
        contentText.setText(content);
    }

    public void setPositiveText(String text) {
        positiveView.setText(text);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }
}
