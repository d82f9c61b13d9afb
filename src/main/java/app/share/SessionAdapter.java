package app.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * 会话列表
 */

public class SessionAdapter extends BaseRecyclerAdapter
{
    private static final String logTag = "SessionAdapter";


    public class CenteredImageSpan extends ImageSpan
    {
        public CenteredImageSpan(Drawable b)
        {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
        {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int transY = (y + y + fm.descent + fm.ascent) / 2 - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    public class SessionViewHolder extends BaseViewHolder
    {
        public SessionViewHolder(View v)
        {
            super(v);
        }

        public View itemContainer = rootView.findViewById(R.id.item_container);
        public ImageView avatarView = (ImageView) rootView.findViewById(R.id.user_icon);
        public TextView nameView = (TextView) rootView.findViewById(R.id.user_name);
        public TextView msgView = (TextView) rootView.findViewById(R.id.msg_view);
        public TextView timeView = (TextView) rootView.findViewById(R.id.msg_time);
        public TextView unreadView = (TextView) rootView.findViewById(R.id.unread_num);
        public ImageView unreadMuteIcon = (ImageView) rootView.findViewById(R.id.unread_mute_icon);
        public ImageView muteIcon = (ImageView) rootView.findViewById(R.id.mute_icon);
        public ImageView sendStatusIcon = (ImageView) rootView.findViewById(R.id.msg_send_msg_falied_icon);
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView)
    {
        return buildViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Object item)
    {
        bindItem((SessionViewHolder) viewHolder, (Session) item);
    }

    private RequestManager imageLoader;

    public SessionAdapter(List<Session> list, RequestManager imageLoader)
    {
        super(R.layout.session_item, list);
        this.imageLoader = imageLoader;
    }

    public interface Listener
    {
        void onItemInserted(int position);

        void onSessionRead(long sessionId);

        void onItemLongClick(View clicked, Session session);

        void onItemClick(Session session);

        void onItemRemoved(int position);

        void onSessionRemoved(Session session);
    }

    protected Listener listener;

    protected SessionViewHolder buildViewHolder(View itemView)
    {
        return new SessionViewHolder(itemView);
    }

    protected void bindItem(SessionViewHolder holder, final Session session)
    {

        holder.itemContainer.setTag(session);

        holder.itemContainer.setOnClickListener(itemClickListener);
        holder.itemContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return handleLongClick(view, session);
            }
        });

        bindSession(holder.rootView.getContext(), session, holder);

    }

    private void bindSession(Context context, Session session, SessionViewHolder holder)
    {
        if (session == null)
        {
            return;
        }

        bindAvatar(context, session, holder);
        bindMessage(session, holder);
        bindTime(session, holder);
        bindUnread(session, holder);
        bindSendStatus(session, holder);
    }

    private void bindAvatar(Context context, Session session, SessionViewHolder holder)
    {
        holder.avatarView.setImageResource(R.drawable.default_user_icon);
        if (session.sessionType == 0)
        {

            long sessionId = session.sessionId;

            if (session.isInvalid())
            {
                holder.nameView.setText(R.string.session_stranger_title);

                holder.nameView.setTextColor(context.getResources().getColor(R.color.common_textcolor_333333));
                holder.avatarView.setImageResource(R.drawable.user_stranger_icon);
                return;
            }

            // The profile's update redraws the row (the session lists' user observers).
            UserProfile user = cachedOrLoad(sessionId, false);

            holder.nameView.setText(DisplayNameHelper.getDisplayName(user));

            holder.nameView.setTextColor(context.getResources().getColor(R.color.common_textcolor_333333));
            ImageLoadHelper.loadUser(imageLoader, user, holder.avatarView);

        } else if (session.sessionType == 1)
        {

            long sessionId = session.sessionId;

            GroupInfo group = ContactManager2.getInstance().getById(sessionId);
            if (group == null)
            {
                listener.onSessionRead(sessionId);
                return;
            }

            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.common_textcolor_333333));
            holder.nameView.setText(GroupNameFormatter.getGroupName(group));
            ImageLoadHelper.loadGroup(imageLoader, group, holder.avatarView);

        }
    }

    private void bindUnread(Session session, SessionViewHolder holder)
    {
        if (session.isArchived())
        {
            holder.unreadView.setVisibility(View.GONE);
            holder.muteIcon.setVisibility(View.VISIBLE);
            holder.unreadMuteIcon.setVisibility(session.unreadCount <= 0 ? View.GONE : View.VISIBLE);
        } else
        {
            holder.muteIcon.setVisibility(View.GONE);
            holder.unreadMuteIcon.setVisibility(View.GONE);
            if (session.unreadCount > 0)
            {
                holder.unreadView.setText(session.unreadCount > 99 ? "..." : String.valueOf(session.unreadCount));
                holder.unreadView.setVisibility(View.VISIBLE);
            } else
            {
                holder.unreadView.setText("");
                holder.unreadView.setVisibility(View.GONE);
            }
        }

    }

    private void bindMessage(Session session, SessionViewHolder holder)
    {
        SessionInfo draft = DraftManager.getInstance().getDraft(session.sessionId);
        if (draft != null && !TextUtils.isEmpty(draft.name))
        {

            String textType = ColorTextUtil.colorText("#e62f17", holder.rootView.getContext().getResources().getString(R.string.session_msg_type_draft));
            String msg = textType + " " + draft.name;
            holder.msgView.setText(Html.fromHtml(msg));
            return;
        }

        ChatMessage message = session.getTask();

        if (message == null)
        {
            holder.msgView.setText("");
            return;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        holder.msgView.setText("");
        Drawable d = context.getResources().getDrawable(R.drawable.session_video_icon);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        switch (message.getType())
        {
        case 1:
            sb.append(Html.fromHtml(message.getText()).toString());
            if (session.isNotified())
            {
                sb.append(ColorTextUtil.colorText("#e62f17", holder.rootView.getContext().getResources().getString(R.string.session_msg_type_mention)) + " ").append(
                        Html.fromHtml(message.getText()));
            }
            break;
        case 2:
            sb.append(" ");
            sb.setSpan(new ImageSpan(context, R.drawable.session_photo_icon), 0, 1, 1);
            break;
        case 6:

            FolderInfo folderInfo = message.getFolderInfo();
            if (null == folderInfo)
            {
                break;
            }

            SpannableString countString = new SpannableString(String.format(" (%d)", folderInfo.getItemCount()));
            countString.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(R.color.color_c0c0c0)), 0, countString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            switch (folderInfo.getType())
            {
            case PHOTO:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_photo_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getSessionContent())).append(countString);
                break;

            case VIDEO:
                sb.append(" ");
                sb.setSpan(new CenteredImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(" " + HighlightHelper.formatText(message.getSessionContent())).append(countString);
                break;

            case MUSIC:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_music_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getSessionContent())).append(countString);
                break;
            default:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_file_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getSessionContent())).append(countString);
                break;
            }

            break;
        case 12:
            BannerInfo info = new BannerInfo(message.getText());
            if (!TextUtils.isEmpty(info.getTitle()))
            {
                sb.append(info.getTitle());
            } else if (!TextUtils.isEmpty(info.getDescription()))
            {
                sb.append(info.getDescription());
            } else if (!TextUtils.isEmpty(info.getCoverUrl()))
            {
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_photo_icon), 0, 1, 1);
            } else
            {
                sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_official_message));
            }

            break;
        case 8:
            sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_contact_card));
            break;
        case 9:
            sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_group_card));
            break;
        case 5:
            sb.append(" ");
            sb.setSpan(new ImageSpan(context, R.drawable.session_file_icon), 0, 1, 1);
            sb.append(" " + HighlightHelper.formatText(message.getSessionContent()));
            break;

        case 7:
            sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_location));
            break;
        case 3:
            sb.append(" ");
            sb.setSpan(new ImageSpan(context, R.drawable.session_music_icon), 0, 1, 1);
            sb.append(" " + HighlightHelper.formatText(message.getSessionContent()));
            break;
        case 4:
            sb.append(" ");
            sb.setSpan(new CenteredImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" " + HighlightHelper.formatText(message.getSessionContent()));
            break;
        case 999:

            SpannableString countString2 = new SpannableString(String.format(" (%d)", message.getShareCount()));
            countString2.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(R.color.color_c0c0c0)), 0, countString2.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            switch (message.getShareType())
            {
            case 1:
                String txt = TextUtils.isEmpty(message.getShareName()) ? "" : message.getShareName();
                sb.append(Html.fromHtml(txt));
                break;
            case 2:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_photo_icon), 0, 1, 1);
                break;
            case 3:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_music_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getShareName()));
                break;
            case 4:
                sb.append(" ");
                sb.setSpan(new CenteredImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(" " + HighlightHelper.formatText(message.getShareName()));
                break;
            case 5:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_file_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getShareName()));
                break;

            case 6:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_photo_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getShareName())).append(countString2);
                break;

            case 8:
                sb.append(" ");
                sb.setSpan(new CenteredImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(" " + HighlightHelper.formatText(message.getShareName())).append(countString2);
                break;
            case 7:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_music_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getShareName())).append(countString2);
                break;
            case 9:
                sb.append(" ");
                sb.setSpan(new ImageSpan(context, R.drawable.session_file_icon), 0, 1, 1);
                sb.append(" " + HighlightHelper.formatText(message.getShareName())).append(countString2);
                break;
            }
            break;
        case 10:
            sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_group_notice));
            break;
        case 11:
            sb.append(holder.rootView.getContext().getResources().getString(R.string.session_msg_type_user_notice));
            break;

        }

        if (session.isOneToOne() || session.isInvalid())
        {
            long senderId = message.getSenderId();
            // The strangers row is no session of the sender's, so the user observers do not
            // redraw it: the load's end does.
            UserProfile user = session.isInvalid() ? cachedOrLoad(senderId, true)
                    : ChatContactCache.getInstance().getRecord(senderId);
            if (user != null)
            {
                sb.insert(0, DisplayNameHelper.getDisplayName(user) + ": ");
            }
        }

        holder.msgView.setText(sb);

    }

    private void bindSendStatus(Session session, SessionViewHolder holder)
    {
        ChatMessage message = session.getTask();

        if (message == null)
        {
            return;
        }

        if (message != null && message.isUnfinished())
        {
            holder.sendStatusIcon.setVisibility(View.GONE);
            return;
        }

        if (message.getRawType() == 999)
        {
            holder.sendStatusIcon.setVisibility(View.GONE);
            return;
        }

        if (message.getStatus() == null)
        {
            holder.sendStatusIcon.setVisibility(View.GONE);
            return;
        }

        switch (message.getStatus())
        {
        case SUCCEED:
            holder.sendStatusIcon.setVisibility(View.GONE);
            break;

        case FAILED:
            holder.sendStatusIcon.setImageResource(R.drawable.send_msg_failed_selector);
            holder.sendStatusIcon.setVisibility(View.VISIBLE);
            break;

        default:
            if (message != null && message.isUnfinished())
            {
                holder.sendStatusIcon.setVisibility(View.GONE);
                return;
            }
            holder.sendStatusIcon.setImageResource(R.drawable.session_transport);
            holder.sendStatusIcon.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void bindTime(Session session, SessionViewHolder holder)
    {
        if (session == null || session.lastMsgTime == 0)
        {
            holder.timeView.setText("");
        } else
        {
            holder.timeView.setText(SizeFormatter.formatDate(session.lastMsgTime));
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                Session session = (Session) v.getTag();
                listener.onItemClick(session);
            }
        }
    };

    public void setSessions(List<Session> sessions)
    {
        setData(sessions);
    }

    public void addSession(Session session)
    {
        if (getItems().contains(session))
        {
            return;
        }
        int index = findInsertPosition(session);
        addItem(index, session);
        if (listener != null)
        {
            listener.onItemInserted(index);
        }

        Logger.log(logTag, "insert pos:" + index);
    }

    public void removeSession(Session session)
    {
        int index = findIndex(session);
        if (index < 0)
        {
            return;
        }
        removeAt(index);
        index = findInsertPosition(session);
        addItem(index, session);
        if (listener != null)
        {
            listener.onItemRemoved(index);
        }

    }

    public void clearDraft(Session session)
    {
        int index = findIndex(session);
        if (index < 0)
        {
            return;
        }
        removeAt(index);
        if (session != null)
        {
            DraftManager.getInstance().saveDraft(session.sessionId, "", null);
        }

    }

    private int findInsertPosition(Session session)
    {
        for (int i = 0; i < getItems().size(); i++)
        {
            if (((Session) getItems().get(i)).isPinned() && !session.isPinned())
            {
                continue;
            }

            if (!((Session) getItems().get(i)).isPinned() && session.isPinned())
            {
                return i;
            }

            // 都置顶，或者都不置顶
            SessionInfo draft = session.lastMessage;
            SessionInfo item = ((Session) getItems().get(i)).lastMessage;
            if (draft != null && !TextUtils.isEmpty(draft.name))
            {
                if (item != null && !TextUtils.isEmpty(item.name))
                {
                    if (draft.updateTime > item.updateTime)
                    {
                        return i;
                    }
                } else
                {
                    if (draft.updateTime > ((Session) getItems().get(i)).lastMsgTime)
                    {
                        return i;
                    }
                }
            } else
            {
                if (item != null && !TextUtils.isEmpty(item.name))
                {
                    if (session.lastMsgTime > item.updateTime)
                    {
                        return i;
                    }
                } else
                {
                    if (session.lastMsgTime > ((Session) getItems().get(i)).lastMsgTime)
                    {
                        return i;
                    }
                }
            }
        }
        return getItems().size();
    }

    private int findIndex(Session session)
    {
        for (int i = 0; i < getItems().size(); i++)
        {
            if (session.sessionId == ((Session) getItems().get(i)).sessionId)
            {
                return i;
            }
        }
        return -1;
    }

    public int nextUnreadPosition(int index, int lastVisiblePosition)
    {
        if (lastVisiblePosition + 1 >= getItems().size())
        {
            return 0;
        }

        for (int i = index + 1; i < getItems().size(); i++)
        {
            if (((Session) getItems().get(i)).unreadCount > 0)
            {
                if (i + 1 < getItems().size())
                {
                    return i;
                } else
                {
                    return 0;
                }

            }
        }
        return 0;
    }

    public void moveToTop(Session session)
    {
        int index = findIndex(session);
        if (index < 0)
        {
            return;
        }
        removeAt(index);
        index = findInsertPosition(session);
        addItem(index, session);
    }

    private boolean strangerMode;

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Marks the adapter as the stranger list's. The flag is only kept: no binding reads it yet.
     */
    public void setStrangerMode(boolean strangerMode)
    {
        this.strangerMode = strangerMode;
    }

    protected boolean handleLongClick(View clickedView, Session session)
    {
        if (listener != null)
        {
            listener.onItemLongClick(clickedView, session);
            return true;
        }
        return false;
    }

    /** The senders whose profiles this list loaded, each once, for the strangers row. */
    private final java.util.Set<Long> loadedSenders = new java.util.HashSet<Long>();

    /**
     * The cached user, else a placeholder cached under the uid while its profile loads; with
     * redraw the list loads the user once even when cached (the placeholder of another list,
     * whose load redraws only that list) and is drawn again once the load ends.
     */
    private UserProfile cachedOrLoad(long uid, final boolean redraw)
    {
        UserProfile user = ChatContactCache.getInstance().getRecord(uid);
        boolean firstHere = redraw && loadedSenders.add(uid);
        if (user != null && !firstHere)
        {
            return user;
        }
        if (user == null)
        {
            user = new UserProfile();
            user.setIdentity(uid, String.valueOf(uid), "");
            ChatContactCache.getInstance().addRecordIfAbsent(user);
        }
        ApiFacade.loadUserInfo(uid, new Callback<UserProfile>() {
            @Override
            public void onResult(UserProfile result) {
                if (redraw) {
                    TaskRunner.run(new TaskRunner.TaskCallback() {
                        @Override
                        public void callback(Exception e) {
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, int errorMessage) {
            }
        });
        return user;
    }
}
