/*
 * Binds a plain text message in a share session: the label in a bubble, with the sender's avatar
 * and nickname. Sent messages use RTL and a green bubble; received ones use LTR and a white left
 * bubble.
 */
package app.share;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class ShareMsgHolder extends MessageViewHolder {
    private ViewGroup bubbleView;
    private ConstraintLayout userInfoContainer;
    private ImageView userIconView;
    private TextView nickNameView;
    private TextView textView;

    public ShareMsgHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_session_trans_msg_item, parent, false), true);
    }

    public ShareMsgHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        userInfoContainer = (ConstraintLayout) itemView.findViewById(R.id.user_infos_container);
        bubbleView = (ViewGroup) itemView.findViewById(R.id.msg_view);
        userIconView = (ImageView) itemView.findViewById(R.id.user_icon);
        nickNameView = (TextView) itemView.findViewById(R.id.nick_name);
        textView = (TextView) itemView.findViewById(R.id.text_msg);
        // Returning true consumes every long press on the text, so no further long-click handling
        // runs for it.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void bind(AbstractMediaParam data, int position) {
        super.bind(data, position);
        // The cast has no type check, so this holder must only be bound with TransferMessage data.
        TransferMessage item = (TransferMessage) data;
        // Both containers flip together, so the user info and the bubble stay on the same side.
        if (item.getDirection() == DownloadItem.Direction.SEND) {
            userInfoContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            bubbleView.setBackgroundResource(R.drawable.chat_bubble_green);
            bubbleView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            userInfoContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            bubbleView.setBackgroundResource(R.drawable.chat_bubble_white_left);
            bubbleView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        textView.setText(item.getLabel());
        SessionViewBinder.bindTaskAvatar(getImageLoader(), item, nickNameView, userIconView);
    }
}
