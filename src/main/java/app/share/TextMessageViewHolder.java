/*
 * Holder for a text message row: it inflates its own layout, finds the margin area and message
 * text, and on bind shows the margin only for pinned messages.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class TextMessageViewHolder extends MessageViewHolder {
    private TextView messageText;
    private View marginArea;

    public TextMessageViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_session_list_item_text_message, parent, false));
    }

    /**
     * Does not call super, so timeView stays null and the share icon is left as the layout sets
     * it.
     */
    @Override
    public void initViews(View view) {
        marginArea = view.findViewById(R.id.margin_area);
        messageText = (TextView) view.findViewById(R.id.message);
    }

    @Override
    public void bind(AbstractMediaParam item, int position) {
        TextMessage message = (TextMessage) item;
        marginArea.setVisibility(message.pinned ? View.VISIBLE : View.GONE);
        messageText.setText(message.getContent());
    }
}
