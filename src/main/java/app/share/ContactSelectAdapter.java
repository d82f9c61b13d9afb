/*
 * Recycler adapter for the contact picker: it binds user, group, group member and session rows,
 * each with an avatar, a name and a checkbox, and can sort mixed contact lists by name.
 * updateSelection replaces the data and rebuilds two maps keyed by row position, one for checked
 * rows and one for disabled rows, then refreshes the list. A row click flips the checked entry for
 * its position and reports the new state to the SelectionListener, which must be set before any
 * row is clicked. Because both maps are keyed by position, they match only the data passed in the
 * same updateSelection call.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.RequestManager;

public class ContactSelectAdapter extends BaseRecyclerAdapter {
    /**
     * Keyed by index in getItems(); a missing key means unchecked.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<>();
    /**
     * A missing key means enabled; a disabled row is shown unchecked whatever checkedMap holds.
     */
    private Map<Integer, Boolean> disabledMap = new HashMap<>();

    private ContactComparator nameComparator = new ContactComparator();

    public class ContactComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareContacts((BaseModel) o1, (BaseModel) o2);
        }

        /**
         * Users are named by nickname, falling back to remark when the nickname is empty, and
         * groups by GroupNameFormatter, so users and groups interleave in one name order. Example:
         * a user with an empty nickname and remark "Ann" sorts as "Ann".
         */
        public int compareContacts(BaseModel c1, BaseModel c2) {
            if (c1 instanceof UserProfile) {
                UserProfile u1 = (UserProfile) c1;
                if (c2 instanceof UserProfile) {
                    UserProfile u2 = (UserProfile) c2;
                    return ContactIndexUtils.compareIndex(TextUtils.isEmpty(u1.getNickname()) ? u1.getRemark() : u1.getNickname(), TextUtils.isEmpty(u2
                            .getNickname()) ? u2.getRemark() : u2.getNickname());
                } else if (c2 instanceof GroupInfo) {
                    GroupInfo g = (GroupInfo) c2;
                    return ContactIndexUtils.compareIndex(TextUtils.isEmpty(u1.getNickname()) ? u1.getRemark() : u1.getNickname(), GroupNameFormatter.getGroupName(g));
                }
            } else if (c1 instanceof GroupInfo) {
                GroupInfo g1 = (GroupInfo) c1;
                if (c2 instanceof UserProfile) {
                    UserProfile u = (UserProfile) c2;
                    return ContactIndexUtils.compareIndex(GroupNameFormatter.getGroupName(g1), TextUtils.isEmpty(u.getNickname()) ? u.getRemark() : u.getNickname());
                } else if (c2 instanceof GroupInfo) {
                    GroupInfo g2 = (GroupInfo) c2;
                    return ContactIndexUtils.compareIndex(GroupNameFormatter.getGroupName(g1), GroupNameFormatter.getGroupName(g2));
                }
            } else if (c1 instanceof GroupMember) {
                GroupMember m1 = (GroupMember) c1;
                if (c2 instanceof GroupMember) {
                    GroupMember m2 = (GroupMember) c2;
                    return ContactIndexUtils.compareIndex(m1.getDisplayName(), m2.getDisplayName());
                }
            }
            // Any other pairing orders by kind: users and groups, then members, then the rest.
            // Two items of the rest, such as two Sessions, compare equal; Collections.sort is
            // stable, so such items keep their input order.
            return kindRank(c1) - kindRank(c2);
        }

        /**
         * Example: a member against a session gives 1 - 2 = -1, so the member comes first; a
         * session against a user gives 2 - 0 = 2, so the user comes first.
         */
        private int kindRank(BaseModel c) {
            if (c instanceof UserProfile || c instanceof GroupInfo) {
                return 0;
            }
            return c instanceof GroupMember ? 1 : 2;
        }
    }

    public interface SelectionListener {
        boolean isSelectable(BaseModel contact);

        void onSelectionChanged(BaseModel contact, boolean selected);
    }

    protected SelectionListener listener;

    private RequestManager imageLoader;

    /**
     * The list may be null, as the contact select fragment passes.
     */
    public ContactSelectAdapter(List<BaseModel> list, RequestManager loader) {
        super(R.layout.select_contacts_item, list);
        imageLoader = loader;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object data) {
        bindContact((ContactViewHolder) holder, (BaseModel) data);
    }

    protected ContactViewHolder createHolder(View view) {
        return new ContactViewHolder(view);
    }

    /**
     * The position comes from indexOf, which matches by equals, so equal items all get the first
     * matching index and share its checked and disabled state; each bind also scans the list.
     */
    protected void bindContact(ContactViewHolder holder, BaseModel contact) {
        int position = getItems().indexOf(contact);
        holder.bindItem(position, contact);

    }

    public class ContactViewHolder extends BaseViewHolder {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
        Context context;

        public ContactViewHolder(View view) {
            super(view);
            context = view.getContext();
            iconView = (ImageView) view.findViewById(R.id.share_icon);
            nameView = (TextView) view.findViewById(R.id.share_name);
            checkBox = (CheckBox) view.findViewById(R.id.share_checkbox);
        }

        /**
         * Session rows resolve their target from sessionId: type 0 through ChatContactCache as a
         * user, type 1 through ContactManager2 as a group; any other type leaves the name and icon
         * as the recycled view had them.
         */
        public void bindItem(final int position, final BaseModel contact) {
            if (contact instanceof UserProfile) {
                UserProfile user = (UserProfile) contact;
                ImageLoadHelper.loadUser(imageLoader, user, iconView);
                nameView.setText(DisplayNameHelper.getDisplayName(user));
            } else if (contact instanceof GroupInfo) {
                GroupInfo group = (GroupInfo) contact;
                nameView.setCompoundDrawables(null, null, null, null);
                nameView.setText(GroupNameFormatter.getGroupName(group));
                ImageLoadHelper.loadGroup(imageLoader, group, iconView);
            } else if (contact instanceof GroupMember) {
                GroupMember member = (GroupMember) contact;
                ImageLoadHelper.loadSingleUser(imageLoader, member, iconView);
                String memberName = member.getDisplayName();
                nameView.setText(memberName);
            } else if (contact instanceof Session) {
                Session recentSession = (Session) contact;
                if (recentSession.sessionType == 0) {
                    long userId = recentSession.sessionId;
                    UserProfile user = ChatContactCache.getInstance().getRecord(userId);
                    nameView.setText(DisplayNameHelper.getDisplayName(user));
                    ImageLoadHelper.loadUser(imageLoader, user, iconView);
                } else if (recentSession.sessionType == 1) {
                    long groupId = recentSession.sessionId;
                    GroupInfo group = ContactManager2.getInstance().getById(groupId);
                    nameView.setText(GroupNameFormatter.getGroupName(group));
                    ImageLoadHelper.loadGroup(imageLoader, group, iconView);
                }

            }
            Boolean disabledBool = disabledMap.get(position);
            // No entry counts as enabled, so rows outside a disabled list stay clickable.
            boolean enabled = disabledBool == null || !disabledBool;
            checkBox.setEnabled(enabled);
            if (enabled) {
                itemView.setEnabled(true);
                Boolean bool = checkedMap.get(position);
                checkBox.setChecked(bool != null && bool);
            } else {
                itemView.setEnabled(false);
                checkBox.setChecked(false);
            }
            // A new listener is set on each bind so it captures this row's position and contact.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking is always allowed, even when isSelectable returns false for the
                    // contact.
                    if (listener.isSelectable(contact) || checkBox.isChecked()) {
                        // The new state is the opposite of what the checkbox shows; the checkbox
                        // is then set from the map and that state is what the listener receives.
                        checkedMap.put(position, !checkBox.isChecked());
                        Boolean bool = checkedMap.get(position);
                        checkBox.setChecked(bool != null && bool);
                        listener.onSelectionChanged(contact, checkBox.isChecked());
                    }
                }
            });
        }
    }

    private void updateCheckedState(List<? extends BaseModel> contacts) {
        // Clearing first means a null or empty list leaves every row unchecked.
        checkedMap.clear();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // Example: items [A, B, C] with checked [C] give {0: false, 1: false, 2: true}.
        for (int i = 0; i < getItems().size(); i++) {
            boolean exists = contacts.indexOf(getItems().get(i)) >= 0;
            checkedMap.put(i, exists);
        }
    }

    private void updateDisabledState(List<? extends BaseModel> contacts) {
        // Same scheme as the checked map; a null or empty list leaves every row enabled.
        disabledMap.clear();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        for (int i = 0; i < getItems().size(); i++) {
            boolean exists = contacts.indexOf(getItems().get(i)) >= 0;
            disabledMap.put(i, exists);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void updateSelection(List<? extends BaseModel> data, List<? extends BaseModel> disabled, List<? extends BaseModel> checked) {
        // Null data is ignored entirely: items and both maps keep their previous state.
        if (data == null) {
            return;
        }
        // The data must be set before the maps are rebuilt, because both loops walk getItems().
        setData((List) data);
        updateCheckedState(checked);
        updateDisabledState(disabled);
        notifyDataSetChanged();
    }


    public void sortContacts(List<? extends BaseModel> data) {
        // Sorts the passed list in place and does not rebuild the maps, so callers should sort
        // before updateSelection to keep positions aligned.
        Collections.sort(data, nameComparator);
    }
}
