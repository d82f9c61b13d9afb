/*
 * Shows a user profile with a header, a title bar that reacts to scrolling, and six post pages in
 * a ViewPager under a tab strip. onViewCreated builds the title bar and header and registers
 * message and badge listeners. It then calls loadUser, which reads the arguments, takes any cached
 * UserProfile and requests fresh data; its callback fills the header and builds the tabs before
 * fetchTabs loads their counts. All callbacks share the fields user, userId, tabs and
 * pageFragments, and refreshHeader and refreshPages redraw from them. Block, unblock, friend-add,
 * badge and new-post events re-run these steps so the counts and header stay current.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.imt.profile.ProfileHeaderView;
import com.meldalia.imt.profile.ProfileTitleBehavior;
import com.meldalia.imt.profile.ReportUserActivity;
import com.meldalia.imt.profile.UserPagersTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class UserProfileFragment extends BaseFragment {

  private View titleView;
  private ImageView backButton;
  private ImageView searchButton;
  private ImageView shareButton;
  private ImageView moreButton;
  private TextView titleText;

  /**
   * Falls back to "unknown" whenever the "portal" argument is null or empty; loadUser overwrites
   * it.
   */
  private String portal = "unknown";

  private ProfileHeaderView headerView;
  private UserPagersTitleBar titleBar;
  private ViewPager viewPager;

  /**
   * Holds one MediaCategory per page, in page order. Index 0 is the page that receives new posts
   * in contentListener.
   */
  private List<MediaCategory> tabs = new LinkedList<>();
  /**
   * Kept parallel to tabs: pageFragments.get(i) lists posts of tabs.get(i).type for userId.
   */
  private ArrayList<ProfilePostListFragment> pageFragments = new ArrayList<>();

  private long userId;
  private boolean scrollToPost;
  private UserProfile user;
  /**
   * setupTabs creates category types 1 through this value, so there are six pages.
   */
  private int pageCount = 6;

  private TitleBarStyle titleBarStyle;
  private LoadingDialog loadingDialog;

  /**
   * On a successful friend add, the profile is fetched again for that uid. Tab counts and the
   * header are then refreshed, because the relationship can change what both show.
   */
  private ProfileHeaderView.FollowListener headerListener = new ProfileHeaderView.FollowListener() {
    @Override
    public void onAddFriendSucceeded(long uid) {
      TaskRunner.run(new TaskRunner.BackgroundTask() {
        @Override
        public void execute() {
          userId = uid;
          fetchUser();
        }

        @Override
        public void callback(Exception err) {
          fetchTabs();
          refreshHeader();
        }
      });
    }

    @Override
    public void onAddFriendFailed() {

    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.design_user_profile_fragment, container, false);
  }

  @Override
  public void onViewCreated(View rootView, Bundle state) {
    super.onViewCreated(rootView, state);
    initTitleBar(rootView);
    initHeader(rootView);
    // Must run after initHeader, because the loadUser callback uses headerView, titleBar and
    // viewPager.
    loadUser();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters the two listeners that initHeader registered, so they stop firing once the view
    // is gone.
    MessageManager.removeMessageHandler(contentListener);
    BadgeManager.getInstance().removeActionListener(refreshListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the header from the current user each time the fragment resumes and, when signed in,
    // refreshes the session for userId.
    refreshHeader();
  }

  @Override
  public boolean canSlideBack() {
    // Records a back event every time the slide-back check is made, then leaves the decision to
    // the superclass.
    Tracker.clickVe(EventBuilder.of("/Detail")
        .append("/Back")
        .append("/0").build(), null, null);
    return super.canSlideBack();
  }

  private void initTitleBar(View rootView) {
    titleBarStyle = new TitleBarStyle(getActivity(), R.color.transparent, R.color.transparent);
    // The style starts disabled; ProfileTitleBehavior receives it below and drives it as the
    // content scrolls.
    titleBarStyle.setEnabled(false);

    // Keep the title bar content below the status bar.
    titleView = rootView.findViewById(R.id.title_view);
    int statusBarHeight = StringUtils.getStatusBarHeight(getContext());
    titleView.setPadding(0, statusBarHeight, 0, 0);
    // The cast below requires title_view to be a direct child of a CoordinatorLayout; other layout
    // params would throw ClassCastException.
    ProfileTitleBehavior behavior = new ProfileTitleBehavior(rootView, titleBarStyle);
    ((CoordinatorLayout.LayoutParams) titleView.getLayoutParams()).setBehavior(behavior);

    titleText = (TextView) rootView.findViewById(R.id.title_iv);
    // The name starts hidden and is filled in only once a user is known. The behavior is the only
    // other code handed the title view, so it presumably reveals the name.
    titleText.setVisibility(View.INVISIBLE);
    refreshTitle();

    backButton = (ImageView) rootView.findViewById(R.id.btn_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
        Tracker.clickVe(EventBuilder.of("/Detail")
            .append("/Back")
            .append("/0").build(), null, null);
      }
    });
    searchButton = (ImageView) rootView.findViewById(R.id.search);
    searchButton.setOnClickListener(this::onSearchClicked);

    shareButton = (ImageView) rootView.findViewById(R.id.share);
    // The share button is always hidden; sharing is reached through the more menu instead.
    shareButton.setVisibility(View.GONE);
    moreButton = (ImageView) rootView.findViewById(R.id.more);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showMoreMenu();
      }
    });
  }

  private void onSearchClicked(View v) {
    openSearch();
  }

  private void initHeader(View rootView) {
    headerView = (ProfileHeaderView) rootView.findViewById(R.id.top_view);
    // The minimum height is the status bar height plus the common_48 dimension, so the collapsing
    // header keeps room for the padded title bar.
    int height = (int) (StringUtils.getStatusBarHeight(getContext()) + getResources().getDimension(R.dimen.common_48));
    headerView.setMinimumHeight(height);
    headerView.setParams(this);
    headerView.setFollowListener(headerListener);

    titleBar = (UserPagersTitleBar) rootView.findViewById(R.id.pager_title_bar);
    titleBar.setIndicateViewColor(R.color.common_base_color_green);
    titleBar.setOnTitleClickListener(titleClickListener);

    viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    viewPager.addOnPageChangeListener(pageChangeListener);

    // Track changes.
    MessageManager.addMessageHandler(contentListener);
    BadgeManager.getInstance().addActionListener(refreshListener);
  }

  private void loadUser() {
    TaskRunner.post(new TaskRunner.BackgroundTask() {
      @Override
      public void execute() {
        Bundle args = getArguments();
        String portal = args.getString("portal");
        // The outer name is used because the local portal shadows the field.
        UserProfileFragment.this.portal = TextUtils.isEmpty(portal) ? "unknown" : portal;
        scrollToPost = args.getBoolean("scroll_to_post");
        userId = args.getLong("user_id");
        // The cached record lets the header and fetchUser use data before the network answers; it
        // is null when nothing is cached.
        user = ChatContactCache.getInstance().getRecord(userId);

        fetchUser();
      }

      @Override
      public void callback(Exception err) {
        // If the background step fails, for example because getArguments() returned null, the
        // screen is closed rather than shown empty.
        if (err != null) {
          getActivity().finish();
          return;
        }

        headerView.updateForUser(userId);
        setupTabs();
        fetchTabs();
      }
    });
  }

  private void setupTabs() {
    // Builds categories with types 1 to pageCount. bindCategory gets null here, so titles are
    // bound before any server counts exist.
    for (int i = 1; i <= pageCount; ++i) {
      MediaCategory category = new MediaCategory();
      category.type = i;
      MediaCategoryHelper.bindCategory(getContext(), category, null);
      tabs.add(category);
    }
    for (MediaCategory category : tabs) {
      titleBar.addTitle(category);
      pageFragments.add(ProfilePostListFragment.newInstance(userId, category.type));
    }
    // Keeps all six pages alive off screen, so switching tabs does not rebuild their fragments.
    viewPager.setOffscreenPageLimit(tabs.size());
    viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager(), pageFragments, tabs));
  }

  private void refreshHeader() {
    if (headerView != null) {
      headerView.bindUserInfo(user);
    }
    refreshTitle();

    // The header and title are redrawn even when signed out; only the session refresh needs an
    // account.
    if (!AccountManager.getInstance().isSignedIn()) {
      return;
    }
    SessionManager.getInstance().refreshSession(userId);
  }

  private void refreshTitle() {
    // Nothing is shown until a user exists, leaving the title text empty.
    if (user != null) {
      String name = DisplayNameHelper.getName(user);
      titleText.setText(name);
    }
  }

  /**
   * categories is the server list, or null when fetchTabs failed. Each tab is rebound from it, and
   * every count is forced to 0 if either side has blacklisted the other. For example, with a count
   * of 12 and isOnMyBlacklist true, the tab shows 0.
   */
  private void refreshPages(final List<MediaCategory> categories) {
    TaskRunner.post(new TaskRunner.TaskCallback() {
      @Override
      public void callback(Exception e) {
        for (MediaCategory category : tabs) {
          MediaCategoryHelper.bindCategory(getContext(), category, categories);
          UserProfile user = ChatContactCache.getInstance().getRecord(userId);
          if (user != null && (user.isOnHisBlacklist() || user.isOnMyBlacklist())) {
            category.count = 0;
          }
        }
        titleBar.updateCounts(tabs);
      }
    });

  }

  private void updateTabs() {
    // For each page fragment, getPreviousFragment is called so the page can react to the new
    // blacklist state.
    if (pageFragments == null) return;
    for (ProfilePostListFragment postListFragment : pageFragments) {
      postListFragment.getPreviousFragment();
    }
  }

  private void fetchUser() {
    // Captured before the request starts. This makes the profile view reported exactly once per
    // call when a result arrives: at the end of this method if a cached user exists, otherwise in
    // onResult.
    final boolean firstLoad = user == null;
    ApiFacade.loadUserInfo(userId, new Callback<UserProfile>() {
      @Override
      public void onError(int progress, int reason) {
      }

      @Override
      public void onResult(final UserProfile result) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            // The first result becomes the user; later results are merged into the existing
            // object, so other code holding that reference sees the update.
            if (user == null) {
              user = result;
            } else {
              user.mergeFrom(result);
            }
            refreshHeader();
          }
        });
        if (firstLoad) {
          ProfileTracker.reportProfileView(result, getPreviousTitle());
        }
      }
    });
    // If cached, report the view right away.
    if (user != null) {
      ProfileTracker.reportProfileView(user, getPreviousTitle());
    }
  }

  private void fetchTabs() {
    ApiFacade.loadTopics(userId, new Callback<List<MediaCategory>>() {
      @Override
      public void onError(int progress, int reason) {
        // On failure the tabs are still rebound, with null, so the blacklist rule and titles apply
        // even without server counts.
        refreshPages(null);
      }

      @Override
      public void onResult(List<MediaCategory> result) {
        refreshPages(result);
      }
    });
  }

  private void showLoading() {
    loadingDialog = new LoadingDialog();
    Bundle args = new Bundle();
    args.putString("message", getString(R.string.login_please_wait_tips));
    loadingDialog.setArguments(args);
    // commitAllowingStateLoss lets the dialog be added even after the state was saved, at the cost
    // that it may not be restored.
    getChildFragmentManager().beginTransaction().add(loadingDialog, "").commitAllowingStateLoss();
  }

  private void hideLoading() {
    // Only dismisses the dialog from the last showLoading call; if nothing was ever shown, this
    // does nothing.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  private void showMoreMenu() {
    // The click is tracked before the null check, so it is recorded even when the profile has not
    // loaded and no menu opens.
    Tracker.clickPopup(EventBuilder.of("/Detail")
        .append("/More").build(), "/Share");
    if (user == null) {
      return;
    }
    ShareLinkDialog dialog = new ShareLinkDialog(user, this, getFragmentManager(),
        menuListener, 200);
    dialog.setPortal("UserProfile");
    dialog.show();
  }

  private void openSearch() {
    SearchPostFragment fragment = new SearchPostFragment();
    Bundle args = new Bundle();
    args.putLong("user_id", userId);
    fragment.setArguments(args);
    CommonSearchActivity.startSearch(getActivity(), fragment);
    Tracker.clickVe(EventBuilder.of("/Detail")
        .append("/Search")
        .append("/0").build());
  }

  private void blockUser() {
    // Block and unblock both need the loaded profile object, so they do nothing before the first
    // load.
    if (user == null) {
      return;
    }
    showLoading();
    ApiFacade.blockUser(user, new Callback<UserProfile>() {
      @Override
      public void onResult(final UserProfile result) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            hideLoading();
            // After a block or unblock, tab counts, each page's blacklist screen and the header are
            // all refreshed, because the blacklist state changes what each of them shows.
            fetchTabs();
            updateTabs();
            refreshHeader();
          }
        });
      }

      @Override
      public void onError(int progress, int reason) {
        // On failure only the loading dialog is closed; counts and header stay unchanged.
        TaskRunner.run(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            hideLoading();
          }
        });
      }
    });
  }

  private void unblockUser() {
    if (user == null) {
      return;
    }
    showLoading();

    ApiFacade.unblockUser(user, new Callback<UserProfile>() {
      @Override
      public void onResult(final UserProfile result) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            hideLoading();
            fetchTabs();
            updateTabs();
            refreshHeader();
          }
        });
      }

      @Override
      public void onError(int progress, int reason) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            hideLoading();
          }
        });
      }
    });
    // This event is recorded when the unblock request is sent, not when it succeeds.
    Tracker.clickVe(EventBuilder.of("/Detail")
        .append("/DeleteFromBlackList")
        .append("/0")
        .build());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (headerView != null) {
      headerView.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void selectTab(int itemPosition) {
    // Does nothing when the pager is missing or the position is already current, which stops tab
    // clicks and page callbacks from re-selecting the same page.
    if (viewPager == null || itemPosition == viewPager.getCurrentItem()) return;
    titleBar.scrollToItem(itemPosition, R.color.common_textcolor_333333);
    viewPager.setCurrentItem(itemPosition, false);
  }

  private UserPagersTitleBar.OnTitleClickListener titleClickListener
      = new UserPagersTitleBar.OnTitleClickListener() {
    @Override
    public void onTitleClick(int position) {
      selectTab(position);
    }
  };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int state) {
      titleBar.setState(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      titleBar.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
      trackTabSelected(position);
      // The tab event is tracked before the guard, so every selection is counted even when no
      // scroll is needed.
      if (viewPager == null || position == viewPager.getCurrentItem()) return;
      selectTab(position);
    }
  };

  private void trackTabSelected(int position) {
    LinkedHashMap<String, String> extraMap = new LinkedHashMap<>();
    String content = "all";
    // Maps the 0-based position to a name, so position 2 becomes case 3 and "video". Positions
    // outside 0 to 5 keep the default "all".
    switch (position + 1) {
      case 1:
        content = "all";
        break;
      case 2:
        content = "movie";
        break;
      case 3:
        content = "video";
        break;
      case 4:
        content = "photo";
        break;
      case 5:
        content = "music";
        break;
      case 6:
        content = "file";
        break;
    }
    extraMap.put("tab", content);
    Tracker.clickVe(EventBuilder.of("/Detail")
        .append("/Tab")
        .append("/0").build(), null, extraMap);
  }

  private MessageHandler contentListener = new MessageHandler() {
    @Override
    public boolean accept(Message2 event) {
      // Only chat messages and posts reach the handlers; of these, handleDelete alone does any
      // work.
      return event instanceof ChatMessage || event instanceof Post;
    }

    @Override
    public void handlePost(Message2 event) {

    }

    @Override
    public void handleCancel(Message2 event) {

    }

    @Override
    public void handleRefresh(Message2 event) {

    }

    @Override
    public void handleDelete(Message2 event) {
      // A new post of the current account is added to the first page of its own profile.
      Post post = null;
      if (event instanceof Post) {
        post = (Post) event;
        // Only posts that reached SUCCEED are shown; the Following page counts them.
        if (post.state != Post.State.SUCCEED) return;
      } else if (event instanceof ChatMessage) {
        ChatMessage msg = (ChatMessage) event;
        long postId = msg.getPostId();
        // Messages without a post id, or whose send failed, produce no post.
        if (postId == 0 || msg.getStatus() == ChatMessage.MsgStatus.FAILED) {
          return;
        }
        // The message id is rewritten from the post id before the message is attached to the
        // synthetic Post, whose author is the current account.
        msg.setMessageId(IdWorker.composeId(postId, 3));
        post = new Post();
        post.description = msg.getText();
        post.postId = postId;
        post.setMessage(msg);
        post.createTime = msg.getSendTime();
        post.user = AccountManager.getInstance().getAccount();
      }
      if (post == null) return;
      // Posts are inserted only when this profile belongs to the signed-in account. Page 0 gets
      // the post, and its tab count goes up by one, for example from 7 to 8.
      if (user != null && user.uuid == AccountManager.getInstance().getUid()) {
        final Post msg = post;
        TaskRunner.post(new TaskRunner.TaskCallback() {
          @Override
          public void callback(Exception e) {
            if (!pageFragments.isEmpty()) {
              pageFragments.get(0).addPost(msg);
            }
            if (!tabs.isEmpty()) {
              tabs.get(0).count++;
              titleBar.updateCounts(tabs);
            }
          }
        });
      }
    }
  };

  private BadgeManager.ActionListener refreshListener = new BadgeManager.ActionListener() {
    @Override
    public void onCount(int count) {
      // Any badge count change triggers a refetch of tab counts; the count value itself is not
      // used.
      fetchTabs();
    }
  };

  private ShareLinkDialog.NoOpShareActionListener menuListener = new ShareLinkDialog.NoOpShareActionListener() {

    @Override
    public void onReportUser() {
      Bundle args = new Bundle();
      // The report screen receives the profile as JSON under "key_obj".
      args.putString("key_obj", AppContext.toJson(user));
      ReportUserDialog dialog = new ReportUserDialog();
      dialog.setArguments(args);
      ReportUserActivity.startFragment(getActivity(), dialog);
      Tracker.clickPopup(EventBuilder.of("/Detail")
          .append("/More").build(), "/Report");
    }

    @Override
    public void onBlockUser() {
      // Blocking needs a confirmation; blockUser runs only from onConfirm, and cancelling does
      // nothing.
      ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
      dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
        @Override
        public void onConfirm() {
          blockUser();
        }

        @Override
        public void onCancelled() {
        }
      });

      Bundle args = new Bundle();
      args.putString("msg", getString(R.string.dialog_black_list_friend_content));
      args.putString("ok_button", getString(R.string.common_operate_ok_caps));
      args.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
      dialog.setArguments(args);
      dialog.show(getChildFragmentManager(), "");
      Tracker.clickPopup(EventBuilder.of("/Detail")
          .append("/More").build(), null
          , "/SetBlacklist", null);
    }

    @Override
    public void onUnblockUser() {
      // Unblocking starts immediately, without a confirmation dialog.
      unblockUser();
    }
  };
}
