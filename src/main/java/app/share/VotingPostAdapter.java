/*
 * Binds voting sections (ChatSection) into a recycler row with the author, description, title,
 * timing and count labels, and a nested vertical list of options. bindHolder calls bindVoting,
 * which stores the section and runs bindAuthor, bindDescription, bindTitle and bindDates in that
 * order, then reports the section through onItemRemoved. Option taps go from VotingOptionAdapter
 * through optionListener to the listener's onCardAction with the stored section, and the shown
 * join count is raised by one. refreshOptions, reached through the adapter's refreshOptions,
 * copies newer option state into the adapter's matching rows by name without rebuilding the list.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.meldalia.imt.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class VotingPostAdapter extends ItemBinder<ChatSection, VotingPostAdapter.VotingViewHolder> {

    public Activity activity;

    public DiscoveryActionListener listener;

    protected RequestManager requestManager;

    public VotingPostAdapter(Activity activity, RequestManager requestManager,
                             DiscoveryActionListener listener) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public VotingViewHolder createHolder() {
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the listener is passed; the holder reads activity and requestManager from the outer
        // adapter's fields.
        return new VotingViewHolder(root, listener);
    }

    @Override
    public void bindHolder(VotingViewHolder viewHolder, ChatSection item, int position) {
        viewHolder.bindVoting(item);
    }

    /**
     * Lets callers refresh a bound holder's option rows in place instead of rebinding the whole
     * section.
     */
    public void refreshOptions(VotingViewHolder viewHolder, ChatSection item) {
        viewHolder.refreshOptions(item);
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_holder_voting;
    }

    public class VotingViewHolder extends BaseViewHolder {

        private View moreButton;
        private TextView titleView;
        private TextView aboutView;
        private TextView timeViewsView;
        private TextView viewCountView;

        private TextView timeLastView;
        private TextView nicknameView;
        private TextView joinsCountView;
        private ImageView avatarView;

        public View userInfoView;

        private ExpandableTextView descriptionView;

        private FollowButton followButton;

        private RecyclerView optionsView;
        private VotingOptionAdapter optionsAdapter;

        private View pointView;

        private ChatSection voting;

        public VotingViewHolder(View itemView, DiscoveryActionListener listener) {
            super(itemView);
            avatarView = findView(R.id.avatar);
            nicknameView = findView(R.id.nickname);
            aboutView = findView(R.id.about);
            userInfoView = findView(R.id.user_info);
            descriptionView = findView(R.id.description);
            followButton = findView(R.id.follow);
            followButton.setPortal("Discovery");
            // The follow button takes the outer adapter's activity once, at construction; the user
            // is set on each bind.
            followButton.setActivity(activity);
            moreButton = findView(R.id.more);

            titleView = findView(R.id.voting_title);
            timeLastView = findView(R.id.time_last);
            joinsCountView = findView(R.id.joins_count);
            timeViewsView = findView(R.id.time_views);
            viewCountView = findView(R.id.view_count);
            pointView = findView(R.id.point);
            optionsView = findView(R.id.voting_options);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            optionsView.setLayoutManager(layoutManager);
            // optionListener is a field initializer, and Java runs field initializers after
            // super() and before the rest of this constructor body, so it is already set here.
            optionsAdapter = new VotingOptionAdapter(optionListener);
            optionsView.setAdapter(optionsAdapter);
        }

        private VotingOptionAdapter.OptionClickListener optionListener =
                new VotingOptionAdapter.OptionClickListener() {

            @Override
            public void onOptionSelected(TransferItem2 option) {
                if (listener != null) {
                    listener.onCardAction(voting, option);
                }

                if (joinsCountView != null) {
                    // getCreatedTime is the join count here (bindDates uses it the same way), so a
                    // tap shows one more than the bound value: 41 becomes "42" plus the joins
                    // string. Each tap adds one to the same stored value, so repeated taps keep
                    // showing 42.
                    String joins = NumberFormatter.formatCount(voting.getCreatedTime() + 1);
                    joinsCountView.setText(String.format("%s %s", joins,
                            context.getResources().getString(R.string.common_content_joins)));
                }
            }

        };

        public void bindVoting(ChatSection item) {
            // A null item returns at once, so the row keeps whatever it showed before.
            if (item == null) {
                return;
            }
            // Stored before the sub-binds so option taps and the author callbacks see this
            // section.
            voting = item;
            bindAuthor(item);
            bindDescription(item);
            bindTitle(item);
            bindDates(item);
            if (listener != null) {
                listener.onItemRemoved(voting);
            }
        }

        private void bindDates(ChatSection item) {
            // getUpdatedTime is shown as the view count; an empty formatted result falls back to
            // "0".
            String viewCount = NumberFormatter.formatCount(item.getUpdatedTime());
            if (TextUtils.isEmpty(viewCount)) {
                viewCount = String.valueOf(0);
            }
            String viewsCount = String.format("%s %s", viewCount,
                    itemView.getContext().getString(R.string.common_content_views));
            viewCountView.setText(viewsCount);

            // Elapsed time from the start to now. The first non-zero unit among day, hour, minute
            // and second picks the string, so {0, 3, 12, 5} shows "3" with the hours-ago text, and
            // all zeros clear the label.
            long start = item.getStartTime();
            long end = System.currentTimeMillis();
            long[] times = TimeUtils.getTimeDifference(start, end);
            // day, hour, min, seconds;
            for (int i = 0; i < times.length; i++) {
                if (times[0] != 0) {
                    String days = String.valueOf(times[0]);
                    timeViewsView.setText(String.format("%s %s", days, context.getString(R.string.content_voting_days_ago)));
                } else if (times[1] != 0) {
                    String hours = String.valueOf(times[1]);
                    timeViewsView.setText(String.format("%s %s", hours, context.getString(R.string.content_voting_hours_ago)));
                } else if (times[2] != 0) {
                    String min = String.valueOf(times[2]);
                    timeViewsView.setText(String.format("%s %s", min, context.getString(R.string.content_voting_min_ago)));
                } else if (times[3] != 0) {
                    String seconds = String.valueOf(times[3]);
                    timeViewsView.setText(String.format("%s %s", seconds, context.getString(R.string.content_voting_seconds_ago)));
                } else {
                    timeViewsView.setText("");
                }
            }
            timeViewsView.setVisibility(View.GONE);

            // Remaining time from now to the end, with the same unit choice as above; the
            // days-left string is used when at least one whole day remains.
            long startLeft = System.currentTimeMillis();
            long endLeft = item.getEndTime();
            long[] timesLast = TimeUtils.getTimeDifference(startLeft, endLeft);
            // day, hour, min, seconds;
            for (int i = 0; i < timesLast.length; i++) {
                if (timesLast[0] != 0) {
                    String days = String.valueOf(timesLast[0]);
                    timeLastView.setText(String.format("%s %s", days, context.getString(R.string.content_voting_days_left)));
                } else if (timesLast[1] != 0) {
                    String hours = String.valueOf(timesLast[1]);
                    timeLastView.setText(String.format("%s %s", hours, context.getString(R.string.content_voting_hours_left)));
                } else if (timesLast[2] != 0) {
                    String min = String.valueOf(timesLast[2]);
                    timeLastView.setText(String.format("%s %s", min, context.getString(R.string.content_voting_min_left)));
                } else if (timesLast[3] != 0) {
                    String seconds = String.valueOf(timesLast[3]);
                    timeLastView.setText(String.format("%s %s", seconds, context.getString(R.string.content_voting_seconds_left)));
                } else {
                    timeLastView.setText("");
                }
            }
            // INVISIBLE keeps the label's space in the layout, where GONE would collapse it.
            timeLastView.setVisibility(View.INVISIBLE);

            // The join count comes from getCreatedTime; an empty formatted string falls back to
            // "0".
            long voteCountLong = item.getCreatedTime();
            String voteCount = NumberFormatter.formatCount(TextUtils.isEmpty(String.valueOf(voteCountLong)) ? 0L : voteCountLong);
            if (TextUtils.isEmpty(voteCount)) {
                voteCount = String.valueOf(0);
            }
            String voteJoins = String.format("%s %s", voteCount,
                    context.getResources().getString(R.string.common_content_joins));
            joinsCountView.setText(voteJoins);

        }

        private void bindTitle(ChatSection item) {
            boolean isEmpty = TextUtils.isEmpty(item.getSubtitle());
            titleView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            if (isEmpty) {
                titleView.setText("");
            } else {
                // The vote_title icon replaces the leading "1", and the subtitle follows the
                // space.
                SpannableStringBuilder ssb = new SpannableStringBuilder("1 ");
                ssb.setSpan(new ImageSpan(context, R.drawable.vote_title), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(item.getSubtitle());
                titleView.setText(ssb);
            }
            // The adapter gets its own list holding the section's option objects, so
            // refreshOptions can later match these rows against the section's items by name.
            List<TransferItem2> itemList = new ArrayList<>();
            itemList.addAll(item.getItems());
            optionsAdapter.setData(itemList);
        }

        private void bindDescription(ChatSection item) {
            boolean isEmpty = TextUtils.isEmpty(item.getTitle());
            descriptionView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            String description = TextUtils.isEmpty(item.getTitle())
                    ? "" : item.getTitle();
            // The collapsed state is stored on the section, not the view. It is passed inverted,
            // and the expand and collapse callbacks write the new state back, so a recycled row
            // restores the user's choice.
            ExpandHelper.setExpandableText(descriptionView, description, true, !item.isCollapsed(),
                    new ExpandableTextView.OnExpandListener() {
                        @Override
                        public void onExpand() {
                            item.setCollapsed(false);
                        }

                        @Override
                        public void onCollapse() {
                            item.setCollapsed(true);
                        }
                    });
        }

        private void bindAuthor(ChatSection item) {
            UserProfile user = item.getType();
            ImageLoadHelper.loadUser(requestManager, user, avatarView);
            String userName = DisplayNameHelper.getName(user);
            nicknameView.setText(userName);
            String about = DisplayNameHelper.getBio(user);
            boolean isEmpty = TextUtils.isEmpty(about);
            if (!isEmpty) {
                aboutView.setVisibility(View.VISIBLE);
                aboutView.setText(about);
            } else {
                aboutView.setVisibility(View.GONE);
            }

            // The follow button is hidden for the current account's own posts, or when the section
            // carries the "hiddenFollowBtn" extra.
            boolean isMine = user.uuid == AccountManager.getInstance().getUid();
            followButton.setVisibility(isMine || item.getBooleanExtra("hiddenFollowBtn", false)
                    ? View.GONE : View.VISIBLE);
            followButton.setUser(user);
            followButton.setDismissAfterFollowed(true);
            // Both click listeners are set on each bind so they capture the section now shown; the
            // more button is still made invisible.
            moreButton.setOnClickListener(button -> onMoreClick(item, button));
            moreButton.setVisibility(View.INVISIBLE);
            userInfoView.setOnClickListener(button -> onUserInfoClick(item, button));
        }

        private void onUserInfoClick(ChatSection item, View button) {
            onAvatarClick(item);
        }

        private void onMoreClick(ChatSection item, View button) {
            onVoteClick(button, item);
        }

        private void onAvatarClick(ChatSection item) {
            // When isTooFrequent reports a repeat within 2000 ms on the avatar, the tap is
            // dropped.
            if (ViewUtils.isTooFrequent(avatarView, 2000L)) {
                return;
            }
            if (listener != null) {
                // Ownership is worked out again at click time and passed to onItemChecked along
                // with the section.
                boolean isMine = item.getType().uuid == AccountManager.getInstance().getUid();
                listener.onItemChecked(item, isMine);
            }
        }

        private void onVoteClick(View button, ChatSection item) {
            if (ViewUtils.isTooFrequent(button, 2000L)) {
                return;
            }
            if (listener != null) {
                listener.onItemMenuClick(button, item);
            }
        }

        private void refreshOptions(ChatSection item) {
            // Each section option is compared with each adapter row by name. A match copies the
            // section's option into the row, which is handed to updateOption, so options with
            // duplicate names update every matching row.
            for (TransferItem2 mItem : item.getItems()) {
                for (TransferItem2 rItem : (List<TransferItem2>) optionsAdapter.getItems()) {
                    if (mItem.getName().equals(rItem.getName())) {
                        if (optionsView != null) {
                            optionsAdapter.updateOption(rItem.copyFrom(mItem), optionsView);
                        }
                    }
                }
            }
        }
    }
}
