/*
 * Looks up the nickname, description and avatar views of one blacklist row once, so
 * BlacklistAdapter can bind each UserProfile without repeated findViewById calls.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class BlacklistViewHolder extends BaseViewHolder {
    public TextView nicknameText;
    public TextView descText;
    public ImageView avatarImage;

    public BlacklistViewHolder(View itemView) {
        super(itemView);
        nicknameText = (TextView) itemView.findViewById(R.id.nickname);
        descText = (TextView) itemView.findViewById(R.id.desc);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatar);

    }
}
