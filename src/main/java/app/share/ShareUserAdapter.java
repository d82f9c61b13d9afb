/*
 * Feeds an adapter view with the users shown while sharing, each row showing an avatar and name
 * bound through SessionViewBinder plus an optional type icon. Users sit in one list, where add
 * skips duplicates, remove skips users not present, and both refresh the view. showTypeIcon marks
 * the first row with an add icon, and deleteMode gives other rows a delete icon wired to
 * ShareListener.onDeleteUser. Tapping a row for anyone but the current user sends a vibrate
 * command through the listener's command sender.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 分享时显示用户列表的Adapter
 */
public class ShareUserAdapter extends BaseAdapter {

    private Context context;
    private List<AppConfig> users = new ArrayList<>();  // 显示的用户
    private boolean showTypeIcon = false;  // 是否在第一项显示类型图标
    private boolean deleteMode = false;  // true: 添加删除图标
    private ShareListener listener = null;

    public ShareUserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public AppConfig getUser(int position) {
        return users.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final AppConfig user = users.get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.share_user_item_view, null);
            // The row click listener is attached once per inflated view and reads the user from
            // the tag at click time, so it stays correct when the row is recycled. listener is
            // used here without a null check, so setListener must be called before any row can be
            // clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig user = ((ViewHolder) v.getTag()).getUser();
                    if (user.isSelf()) {
                        // if is self, do nothing
                        return;
                    }

                    listener.getCommandSender().sendCommand(user.userId, "command_vibrate", null);
                    ToastUtils.show(context.getResources().getString(R.string.share_user_titlebar_make_vibrate), Toast.LENGTH_SHORT);

                    StatsReporter.report(context, "UF_SUVibrate");
                }
            });
            holder = new ViewHolder(convertView);
            holder.user = user;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, new or recycled, because both click listeners read the current user
        // from the holder.
        holder.user = user;

        SessionViewBinder.bindContactAvatar(ImageLoader2.with(context), user, holder.nameView, holder.iconView);

        // The add icon takes precedence over delete mode, so with both flags on, position 0 shows
        // the add icon and its click handler is cleared.
        if (showTypeIcon && position == 0) {
            // 添加 + 图标
            holder.typeView.setVisibility(View.VISIBLE);
            ViewUtils.setImage(holder.typeView, R.drawable.share_user_item_type);
            holder.typeView.setOnClickListener(null);
        } else if (deleteMode) {
            // 删除 - 图标
            holder.typeView.setVisibility(View.VISIBLE);
            ViewUtils.setImage(holder.typeView, R.drawable.share_group_delete_user);
            // Captures the holder rather than the user, so a recycled row deletes whichever user
            // is bound to it at click time.
            final ViewHolder boundHolder = holder;
            holder.typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteUser(boundHolder.getUser().userId, false);
                    }
                }
            });
        } else {
            // Hiding is enough here. Any earlier delete listener stays attached, but a GONE view
            // receives no taps.
            holder.typeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 添加用户
     *
     * @param user 要添加的用户
     */
    public void addUser(AppConfig user) {
        // Duplicates are found with List.contains, which uses AppConfig.equals. A duplicate leaves
        // both the list and the view untouched.
        if (users.contains(user)) {
            return;
        }

        users.add(user);
        notifyDataSetChanged();
    }

    /**
     * 删除用户
     *
     * @param user 要删除的用户
     */
    public void removeUser(AppConfig user) {
        if (!users.contains(user)) {
            return;
        }
        users.remove(user);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private AppConfig user;
        private TextView nameView;
        private ImageView iconView;
        private ImageView typeView;

        public ViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            typeView = (ImageView) itemView.findViewById(R.id.type);
        }

        public final AppConfig getUser() {
            return user;
        }
    }

    /**
     * Returns the live backing list, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<AppConfig> getUsers() {
        return users;
    }

    /**
     * The flag setters do not refresh the view. The new icon state appears on the next getView,
     * for example after addUser or notifyDataSetChanged.
     */
    public void setShowTypeIcon(boolean showTypeIcon) {
        this.showTypeIcon = showTypeIcon;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * 排序比较器
     */
    private Comparator<AppConfig> comparator = new Comparator<AppConfig>() {
        @Override
        public int compare(AppConfig lhs, AppConfig rhs) {
            return this.compareUsers(lhs, rhs);
        }

        public int compareUsers(AppConfig app1, AppConfig app2) {
            RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
            return collator.compare(app1.name, app2.name);
        }
    };
}
