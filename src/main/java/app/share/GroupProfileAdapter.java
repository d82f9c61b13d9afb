/*
 * Adapts a group's member list for a RecyclerView, with extra entries for adding and removing
 * members. getViewType maps GroupProfileFragment.AddMemberItem to 2, RemoveMemberItem to 3 and
 * everything else to 1, and the three registered binders declare the same numbers, so each kind of
 * row is drawn and clicked by its own binder. The add and delete binders serialize the current
 * group to JSON and open their fragment in SelectContactsActivity; setGroup replaces the group
 * those later clicks send.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.contacts.SelectContactsActivity;

import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class GroupProfileAdapter extends BaseRecyclerAdapter<GroupMember, BaseViewHolder> {
    private Activity activity;
    private GroupInfo group;

    private RequestManager imageLoader;

    /**
     * initialize runs only after activity, group and the activity-bound image loader are assigned.
     */
    public GroupProfileAdapter(List data, Activity activity, GroupInfo group) {
        super(data);
        this.activity = activity;
        this.group = group;
        imageLoader = ImageLoader2.with(this.activity);

        initialize();
    }

    /**
     * The two special entries are checked before the default, so only plain members get type 1.
     */
    @Override
    protected int getViewType(GroupMember item) {
        if (item instanceof GroupProfileFragment.AddMemberItem) {
            return 2;
        }
        if (item instanceof GroupProfileFragment.RemoveMemberItem) {
            return 3;
        }
        return 1;
    }

    /**
     * Each binder's getViewType matches one number returned above: 1 for members, 2 for add, 3 for
     * delete.
     */
    @Override
    public void registerBinders() {
        registerBinder(new MemberItem());
        registerBinder(new AddMemberItem());
        registerBinder(new DeleteGroupItem());
    }

    public class MemberItem extends ItemBinder<GroupMember, BaseViewHolder> {
        @Override
        public void onClick(BaseViewHolder holder, GroupMember item, int position) {
            // Opens the member's user page with "group_info" as the source.
            PageRouterHolder.getRouter().openUserChatPage(activity, item.getUser(), "group_info");
        }


        @Override
        public boolean onItemLongClick(BaseViewHolder holder, GroupMember item, int position) {
            Toast.makeText(context, "longClick", Toast.LENGTH_SHORT).show();
            return true;
        }



        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.common_users_item;
        }

        /**
         * A null or empty display name is bound as an empty string.
         */
        @Override
        public void bindHolder(BaseViewHolder holder, GroupMember item, int position) {
            ImageView portraitView = (ImageView) holder.getView(R.id.avatar);
            ImageLoadHelper.loadUser(imageLoader, item.getUser(), portraitView);

            String name = TextUtils.isEmpty(item.getDisplayName()) ? "" : item.getDisplayName();
            holder.setText(R.id.nickname, name);
        }
    }

    /**
     * Hands the group to AddGroupMemberFragment as the group_info JSON its popFromStack parses;
     * the AddGroup event uses the same ChatInfo path as the one-to-one page and is told apart by
     * type Group.
     */
    public class AddMemberItem extends ItemBinder<BaseModel, BaseViewHolder> {
        @Override
        public void onClick(BaseViewHolder holder, BaseModel item, int position) {
            AddGroupMemberFragment fragment = new AddGroupMemberFragment();
            Bundle bundle = new Bundle();
            bundle.putString("group_info", AppContext.toJson(group));
            fragment.setArguments(bundle);
            SelectContactsActivity.start(activity, fragment);

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("type", "Group");

            Tracker.clickVe(EventBuilder.of("/ChatInfo")
                            .append("/AddGroup")
                            .append("/0")
                            .build(), null, params
            );
        }

        @Override
        public boolean onItemLongClick(BaseViewHolder holder, BaseModel item, int position) {
            Toast.makeText(context, "longClick", Toast.LENGTH_SHORT).show();
            return true;
        }



        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public int getLayoutId() {
            return R.layout.group_profile_operation_item;
        }

        @Override
        public void bindHolder(BaseViewHolder holder, BaseModel item, int position) {
            holder.setImageResource(R.id.group_operation, R.drawable.group_add_icon);
        }
    }

    /**
     * Opens GroupMemberDeleteFragment with the same group_info JSON; the row shares the operation
     * layout and shows the delete icon.
     */
    public class DeleteGroupItem extends ItemBinder<BaseModel, BaseViewHolder> {
        @Override
        public void onClick(BaseViewHolder holder, BaseModel item, int position) {
            GroupMemberDeleteFragment fragment = new GroupMemberDeleteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("group_info", AppContext.toJson(group));
            fragment.setArguments(bundle);
            SelectContactsActivity.start(activity, fragment);

            Tracker.clickVe(EventBuilder.of("/ChatInfo")
                            .append("/DeleteGroup")
                            .append("/0")
                            .build()
            );
        }

        @Override
        public boolean onItemLongClick(BaseViewHolder holder, BaseModel item, int position) {
            Toast.makeText(context, "longClick", Toast.LENGTH_SHORT).show();
            return true;
        }



        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public int getLayoutId() {
            return R.layout.group_profile_operation_item;
        }

        @Override
        public void bindHolder(BaseViewHolder holder, BaseModel item, int position) {
            holder.setImageResource(R.id.group_operation, R.drawable.group_del_icon);
        }
    }

    /**
     * Later add or delete clicks send this group; rows that are already bound are not redrawn by
     * this call.
     */
    public void setGroup(GroupInfo group) {
        this.group = group;
    }
}
