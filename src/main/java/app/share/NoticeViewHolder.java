/*
 * Binds one notice to a list row showing a read marker, a thumbnail, the time, an avatar and a
 * text line. The text line is a bold user-name prefix followed by a type-specific string. bind
 * first reports the item to the listener, then stores it as the current notice and fills the views
 * according to noticeType. The row and avatar click handlers forward that stored notice to the
 * same listener, so setListener must be called before the first bind.
 */
package app.share;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class NoticeViewHolder extends BaseFooterHolder {
    /**
     * This is the maximum number of characters kept from noticeTypeName when it is inserted into
     * the text. It is shared by all instances.
     */
    static int maxTitleLength = 30;

    private NoticeEntry item;
    private RequestManager imageLoader;
    private ImageView thumbView;
    private TextView textView;
    private ImageView avatarView;
    private View readStateView;
    private TextView timeView;

    private NoticeActionListener<ListItem> listener;

    private Context context;

    public NoticeViewHolder(ViewGroup parent, RequestManager imageLoader) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_notice_item_layout, parent, false),
                imageLoader);
        this.imageLoader = imageLoader;
        context = itemView.getContext();
    }

    @Override
    public void initViews(View view) {
        readStateView = view.findViewById(R.id.read_state);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        textView = (TextView) view.findViewById(R.id.text);
        timeView = (TextView) view.findViewById(R.id.time);
        thumbView = (ImageView) view.findViewById(R.id.thumb);
        view.setOnClickListener(this::onItemClick);
        avatarView.setOnClickListener(this::onAvatarClick);
    }

    private void onItemClick(View view) {
        // item is null until the first bind, so a row tap before then is ignored. The avatar
        // handler has no such check.
        if (null != item) {
            listener.onItemClick(item);
        }
    }

    private void onAvatarClick(View view) {
        listener.onAvatarClick(item);
    }

    @Override
    public void bind(ListItem listItem, int position) {
        // The listener is called before the cast. A list item that is not a NoticeEntry makes the
        // cast throw a ClassCastException.
        listener.onItemBound(listItem);
        NoticeEntry not = (NoticeEntry) listItem;
        item = not;
        // A read status of 0 shows the unread marker, and any other value hides it.
        readStateView.setVisibility(item.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
        // The thumbnail is reloaded on every bind so that a recycled row replaces the image it
        // showed before.
        ImageLoadHelper.loadUrl(imageLoader, not.thumbnailUrl, thumbView, 0, null, null);
        timeView.setText(SizeFormatter.formatTime(not.timestamp, false));
        // notice types 4, 6 and 7 show the app icon instead of a user avatar
        if (not.noticeType == 4
                || not.noticeType == 6
                || not.noticeType == 7) {
            // For these types the avatar shows the launcher icon, cropped to a circle, and is
            // disabled so a tap does nothing. The else branch turns it back on because holders are
            // reused.
            ImageLoadHelper.loadUrl(imageLoader, null, avatarView, R.drawable.ic_launcher, null, new CircleCrop());
            avatarView.setEnabled(false);
        } else {
            ImageLoadHelper.loadUser(imageLoader, not.userInfo, avatarView);
            avatarView.setEnabled(true);
        }
        SpannableStringBuilder ta = buildTitle(not);
        // Types 1, 2, 3, 5, 6 and 7 append a localized phrase after the bold name prefix.
        if (not.noticeType == 1) {
            ta.append(context.getString(R.string.content_notice_like));
            textView.setText(ta);
        } else if (not.noticeType == 2) {
            ta.append(context.getString(R.string.content_notice_forward));
            textView.setText(ta);
        } else if (not.noticeType == 3) {
            ta.append(context.getString(R.string.content_notice_at));
            textView.setText(ta);
        } else if (not.noticeType == 4) {
            // Type 4 replaces the whole text, so the name prefix is not shown.
            textView.setText(context.getString(R.string.content_notice_recomment));
        } else if (not.noticeType == 5) {
            // For example, a 40-character noticeTypeName is cut to its first 30 characters before
            // being formatted into the string.
            ta.append(context.getString(R.string.content_notice_imdb, truncate(not.noticeTypeName)));
            textView.setText(ta);
        } else if (not.noticeType == 6) {
            ta.append(context.getString(R.string.content_notice_iarc_x));
            textView.setText(ta);
        } else if (not.noticeType == 7) {
            ta.append(context.getString(R.string.content_notice_first_release, truncate(not.noticeTypeName)));
            textView.setText(ta);
        } else {
            // Types outside 1 to 7 show only the name prefix.
            textView.setText(ta);
        }
    }

    private SpannableStringBuilder buildTitle(NoticeEntry not) {
        // A null user, or a user with an empty display name, gives an empty prefix.
        if (not.userInfo == null) {
            return new SpannableStringBuilder("");
        }
        String name = DisplayNameHelper.getDisplayName(not.userInfo);
        if (!TextUtils.isEmpty(name)) {
            // The trailing space sits inside the bold span and separates the name from the phrase
            // appended later. For example, "Ann" becomes "Ann " with the bold span covering 0 to
            // 4.
            name = name + " ";
            int end = name.length();
            SpannableStringBuilder startS = new SpannableStringBuilder(name);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the name from turning bold.
            startS.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return startS;
        }
        return new SpannableStringBuilder("");
    }

    private String truncate(String tag) {
        // A null or empty tag is returned unchanged. A tag of exactly 30 characters is kept whole.
        if (!TextUtils.isEmpty(tag) && tag.length() > maxTitleLength) {
            return tag.substring(0, maxTitleLength);
        }
        return tag;
    }

    public void setListener(NoticeActionListener<ListItem> listener) {
        this.listener = listener;
    }
}
