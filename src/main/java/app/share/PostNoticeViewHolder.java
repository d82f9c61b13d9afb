/*
 * Renders a grouped-notice row for a NoticeSummary. The thumbnail, avatar, time and bold name all
 * come from the summary's first entry, followed by a like or forward suffix with a count. Row and
 * avatar taps pass the summary from the latest bind to the listener injected through
 * setItemListener. That listener must be set before bind, because bind reports the item to it
 * first.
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

public class PostNoticeViewHolder extends BaseFooterHolder {

    private View readStateView;
    private ImageView avatarView;
    private TextView textView;
    private TextView timeView;
    private ImageView thumbView;
    private Context context;
    private RequestManager imageLoader;
    /**
     * Summary from the latest bind, handed to the listener on taps.
     */
    private NoticeSummary lastNotice;

    private NoticeActionListener<ListItem> itemListener;

    public PostNoticeViewHolder(ViewGroup parent, RequestManager imageLoader) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_notice_item_layout, parent, false), imageLoader);
        this.imageLoader = imageLoader;
        // Taken from the inflated row and used to format the suffix strings in bind.
        this.context = itemView.getContext();
    }

    @Override
    public void initViews(View itemView) {
        readStateView = itemView.findViewById(R.id.read_state);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        textView = (TextView) itemView.findViewById(R.id.text);
        timeView = (TextView) itemView.findViewById(R.id.time);
        thumbView = (ImageView) itemView.findViewById(R.id.thumb);
        final PostNoticeViewHolder tmp = this;
        itemView.setOnClickListener(v -> tmp.onItemClick(v));
        avatarView.setOnClickListener(v -> tmp.onAvatarClick(v));
    }

    private void onItemClick(View v) {
        // A row tap before the first bind is ignored.
        if (lastNotice != null) {
            itemListener.onItemClick(lastNotice);
        }
    }

    private void onAvatarClick(View v) {
        itemListener.onAvatarClick(lastNotice);
    }

    @Override
    public void bind(ListItem item, int position) {
        itemListener.onItemBound(item);
        lastNotice = (NoticeSummary) item;
        readStateView.setVisibility(lastNotice.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
        // Summaries built by addGroupedItem start with two entries, so the first entry exists for
        // them.
        ImageLoadHelper.loadUrl(imageLoader, lastNotice.getItems().get(0).thumbnailUrl, thumbView, 0, null, null);
        ImageLoadHelper.loadUser(imageLoader, lastNotice.getItems().get(0).userInfo, avatarView);
        timeView.setText(SizeFormatter.formatTime(lastNotice.getItems().get(0).timestamp, false));
        SpannableStringBuilder titleBuilder = buildTitle(lastNotice.getItems().get(0));
        // Likes show the summary's total count; a total of 3 formats the like string with 3.
        if (lastNotice.noticeType == 1) {
            titleBuilder.append(context.getString(R.string.content_notice_like_more, lastNotice.getTotalCount()));
            textView.setText(titleBuilder);
        }
        // Forwards show how many others forwarded, one fewer than the grouped entries: 3 entries
        // give 2.
        if (lastNotice.noticeType == 2) {
            titleBuilder.append(context.getString(R.string.content_notice_forward_more, lastNotice.items.size() - 1));
            textView.setText(titleBuilder);
        }
    }

    private SpannableStringBuilder buildTitle(NoticeEntry notice) {
        String display = DisplayNameHelper.getDisplayName(notice.userInfo);
        String title = TextUtils.isEmpty(display) ? "" : display + " ";
        if (TextUtils.isEmpty(title)) {
            return new SpannableStringBuilder("");
        }
        int boldEnd = title.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        // EXCLUSIVE_EXCLUSIVE keeps the like or forward text appended in bind from turning bold.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public void setItemListener(NoticeActionListener<ListItem> itemListener) {
        this.itemListener = itemListener;
    }
}
