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

/**
 * Rows of user search results: avatar, bold name with a gray id, bio, follower count and follow
 * button.
 */
public class UserResultAdapter extends BaseAdapter2<UserInfo,
    BaseViewHolder> {

  private ImageLoader2 imageLoader;
  private FriendShownListener listener;
  private Activity activity;

  public UserResultAdapter(ImageLoader2 imageLoader, Activity activity) {
    super(R.layout.recommend_friend_item_layout);
    this.imageLoader = imageLoader;
    this.activity = activity;
  }

  @Override
  protected void bindViewHolder(BaseViewHolder vh, UserInfo item) {
    bindFriend((FriendViewHolder) vh, item);
  }

  protected void bindFriend(FriendViewHolder vh, UserInfo user) {
    vh.bind(user);
    // Reports each UserInfo only once, because "isread" is set after the first report and
    // rebinding does not repeat it. While no listener is set, the flag stays unset, so those users
    // are still reported once one is.
    if (listener != null && !user.getBooleanExtra("isread", false)) {
      listener.onFriendShown(user);
      user.putExtra("isread", true);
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

    public void onFriendShown(UserInfo info);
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

    public void bind(UserInfo user) {
      ImageLoader.loadUser(imageLoader, user, avatar);
      SpannableStringBuilder biggerText = buildBoldText(DisplayNameHelper
          .getDisplayName(user));
      // The parentheses make this argument non-empty, so the empty check in buildGrayText never
      // applies here.
      SpannableStringBuilder smallerText = buildGrayText("(" + user.rstId + ")");
      nickname.setText(biggerText.append(" ").append(smallerText));
      String bio = DisplayNameHelper.getBio(user);
      // Visibility is set in both branches because holders are reused across users.
      if (TextUtils.isEmpty(bio)) {
        description.setVisibility(View.GONE);
      } else {
        description.setVisibility(View.VISIBLE);
        description.setText(bio);
      }
      // Shows the count followed by the localized followers label.
      fansCount.setText(String.format("%s %s",
          String.valueOf(user.followedRecord),
          itemView.getResources()
              .getString(R.string.common_content_followers)
      ));
      followButton.setUser(user);
      followButton.setActivity(activity);
      followButton.setDismissAfterFollowed(false);
      followButton.setPortal("Morefriends");
    }

    /**
     * 构建加粗的文本
     */
    private SpannableStringBuilder buildBoldText(String originName) {
      // Empty input gives an empty builder with no span.
      if (TextUtils.isEmpty(originName)) {
        return new SpannableStringBuilder("");
      }
      int length = originName.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(originName);
      // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold style off the space and id appended after this
      // text.
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
    }

    /**
     * 构造灰色文本
     */
    private SpannableStringBuilder buildGrayText(String rstId) {
      if (TextUtils.isEmpty(rstId)) {
        return new SpannableStringBuilder("");
      }
      int length = rstId.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(rstId);
      builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3f3f3f)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
    }
  }
}
