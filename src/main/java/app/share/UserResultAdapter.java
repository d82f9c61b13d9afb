/*
 * Renders recommended users in recommend_friend_item_layout: an avatar, a bold display name
 * followed by the gray id in parentheses, an optional bio, a follower count, and a FollowButton
 * wired to the user and activity. Binding also reports each user once to an optional
 * FriendShownListener. The nested AddressBookItem is a separate ItemBinder for address-book search
 * results, with its own holder and layout.
 */
package app.share;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import android.view.ViewGroup;
import com.bumptech.glide.RequestManager;

public class UserResultAdapter extends BaseRecyclerAdapter<UserProfile,
    BaseViewHolder> {

  private RequestManager imageLoader;
  private FriendShownListener listener;
  private Activity activity;

  public UserResultAdapter(RequestManager imageLoader, Activity activity) {
    super(R.layout.recommend_friend_item_layout);
    this.imageLoader = imageLoader;
    this.activity = activity;
  }

  @Override
  protected void convert(BaseViewHolder vh, UserProfile item) {
    bindFriend((FriendViewHolder) vh, item);
  }

  protected void bindFriend(FriendViewHolder vh, UserProfile user) {
    vh.bind(user);
    // Reports each UserProfile only once, because "isread" is set after the first report and
    // rebinding does not repeat it. While no listener is set, the flag stays unset, so those users
    // are still reported once one is.
    if (listener != null && !user.getBooleanExtra("isread", false)) {
      listener.onFriendShown(user);
      user.putBooleanExtra("isread", true);
    }
  }

  @Override
  protected BaseViewHolder createViewHolder(View view) {
    return newHolder(view);
  }

  protected FriendViewHolder newHolder(View v) {
    return new FriendViewHolder(v);
  }

  public void setListener(FriendShownListener listener) {
    this.listener = listener;
  }

  public interface FriendShownListener {

    public void onFriendShown(UserProfile info);
  }

  class FriendViewHolder extends BaseViewHolder {

    private ImageView avatar;
    private TextView nickname;
    private TextView description;
    private TextView fansCount;
    private FollowButton followButton;

    public FriendViewHolder(View v) {
      super(v);
      this.avatar = (ImageView) findView(R.id.avatar);
      this.nickname = (TextView) findView(R.id.nickname);
      this.description = (TextView) findView(R.id.user_desc);
      this.fansCount = (TextView) findView(R.id.user_fans_count);
      this.followButton = (FollowButton) findView(R.id.status);
    }

    public void bind(UserProfile user) {
      ImageLoadHelper.loadUser(imageLoader, user, avatar);
      // Example: display name Ann and rstId 42 show "Ann (42)", with Ann bold and "(42)" gray. An
      // empty name leaves just " (42)".
      SpannableStringBuilder biggerText = buildBoldText(DisplayNameHelper
          .getDisplayName(user));
      SpannableStringBuilder smallerText = buildGrayText("(" + user.rstId + ")");
      nickname.setText(biggerText.append(" ").append(smallerText));
      String bio = DisplayNameHelper.getBio(user);
      // The bio view is hidden when the bio is empty and made visible otherwise, so a recycled row
      // never keeps the previous user's visibility.
      if (TextUtils.isEmpty(bio)) {
        description.setVisibility(View.GONE);
      } else {
        description.setVisibility(View.VISIBLE);
        description.setText(bio);
      }
      // Example: followedRecord 120 shows "120" and then the localized followers label, separated
      // by a space.
      fansCount.setText(String.format("%s %s",
          String.valueOf(user.followedRecord),
          itemView.getResources()
              .getString(R.string.common_content_followers)
      ));
      // Every bind sets the button's user, activity and settings again, because the same holder is
      // reused for different users.
      followButton.setUser(user);
      followButton.setActivity(activity);
      followButton.setDismissAfterFollowed(false);
      followButton.setPortal("Morefriends");
    }

    /**
     * 构建加粗的文本
     */
    private SpannableStringBuilder buildBoldText(String originName) {
      if (TextUtils.isEmpty(originName)) {
        return new SpannableStringBuilder("");
      }
      int length = originName.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(originName);
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
    }

    /**
     * 构造灰色文本
     */
    private SpannableStringBuilder buildGrayText(String rstId) {
      // bind always passes the id already wrapped in parentheses, so this string is at least "()"
      // and this branch is not reached from there. A null rstId shows as "(null)" through string
      // concatenation.
      if (TextUtils.isEmpty(rstId)) {
        return new SpannableStringBuilder("");
      }
      int length = rstId.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(rstId);
      builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3f3f3f)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
    }
  }

  /**
   * Binds address-book search results (a SearchResult2 carrying an AddressBookEntry) into
   * contact_user_item_layout, under the ADDRESS_BOOK_USR view type code.
   */
  public static class AddressBookItem extends ItemBinder {

      private RequestManager imageLoader;

      public AddressBookItem(RequestManager imageLoader) {
          this.imageLoader = imageLoader;
      }

      @Override
      public int getViewType() {
          return SearchResult2.SearchResultType.ADDRESS_BOOK_USR.getCode();
      }

      @Override
      public void bindHolder(BaseViewHolder viewHolder, Object data, int index) {
          bindViewHolder((UserViewHolder) viewHolder, (SearchResult2) data, index);
      }

      @Override
      public BaseViewHolder createHolder() {
          return createViewHolder();
      }

      public UserViewHolder createViewHolder() {
          // Inflating with a null parent drops the root view's layout parameters, so
          // UserViewHolder sets the width and height itself.
          View view = View.inflate(context, getLayoutId(), null);
          return new UserViewHolder(view);
      }

      public void bindViewHolder(UserViewHolder holder, final SearchResult2 item, int index) {
          final AddressBookEntry info = item.userInfo;
          // Status 3 shows the contact's image and name with a green chat button registered as a
          // child click. Status 1 shows a placeholder avatar, the phone number and no button. Any
          // other status sets nothing, so the views keep whatever an earlier bind left.
          if(info.status == 3) {
              ImageLoader.loadAddressBookUser(imageLoader, info, holder.avatarView);
              holder.nicknameView.setText(DisplayNameHelper.getName(info));
              // The description uses the nickname when there is one and falls back to the name.
              holder.descView.setText(context.getString(R.string.contact_recommend_phone_contact, !TextUtils.isEmpty(DisplayNameHelper.getNickname(info)) ? DisplayNameHelper.getNickname(info) : DisplayNameHelper.getName(info)));
              holder.statusView.setVisibility(View.VISIBLE);
              holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
              holder.statusView.setText(R.string.common_operate_chat_caps);
              holder.statusView.setTextColor(context.getResources().getColor(R.color.common_color_green));
              holder.addChildClickView(R.id.status);
          } else if (info.status == 1) {
              holder.avatarView.setImageResource(R.drawable.contact_avatar);
              holder.nicknameView.setText(DisplayNameHelper.getDisplayName(info));
              holder.descView.setText(context.getResources().getString(R.string.contact_address_mobile_phone, info.getPhoneNumber()));
              holder.statusView.setVisibility(View.GONE);
          }
      }

      @Override
      public int getLayoutId() {
          return R.layout.contact_user_item_layout;
      }

      public static class UserViewHolder extends BaseViewHolder {
          public ImageView avatarView;
          public TextView nicknameView;
          public TextView descView;
          public TextView statusView;

          public UserViewHolder(View itemView) {
              super(itemView);
              // Sets full width and a fixed height from common_64, since the view was inflated
              // without layout parameters of its own.
              itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemView.getResources().getDimension(R.dimen.common_64)));
              statusView = itemView.findViewById(R.id.status);
              nicknameView = itemView.findViewById(R.id.nickname);
              descView = itemView.findViewById(R.id.desc);
              avatarView = itemView.findViewById(R.id.avatar);
          }
      }
  }
}
