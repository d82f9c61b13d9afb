/*
 * Shows another user's or the signed-in user's profile. onViewCreated builds the title bar and
 * content synchronously, then getLegacyColor loads arguments, the cached contact and the server
 * profile in the background. Only after that does it bind the header, create six category pages
 * with their tab titles and request tab counts. Scroll events from NestedScrollView drive the
 * title bar style. MessageManager and BadgeManager listeners registered in initContent feed new
 * posts and count changes into the first page and the tab counts, and onDestroyView removes both.
 * user, userId, tabs and pages are shared by these paths, so most of them guard against a
 * not-yet-loaded user or an empty pages list.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.ProfileHeaderView;
import com.meldalia.imt.profile.ReportUserActivity;
import com.meldalia.imt.profile.UserPagersTitleBar;
import com.meldalia.uikit.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Profile screen for one user: a collapsing header over a pager of per-category post lists. The
 * title bar's style follows the scroll offset. Arguments are read in getLegacyColor (user_id also
 * in onViewCreated, before the title bar), and pages are only built once that finishes.
 */
public class UserProfileFragment2 extends BaseFragment {
    /**
     * Source screen name read from the "portal" argument; an empty or missing value keeps
     * "unknown".
     */
    private String portal = "unknown";
    private boolean scrollToPost;
    private long userId;

    private UserProfile user;

    private LoadingDialog loadingDialog;

    private ViewPager        mainPager;
    private ArrayList<ProfilePostListFragment> pages = new ArrayList<>();
    /**
     * Filled by setupPages with one MediaCategory per type 1..tabCount, in the same order as
     * pages, so index i of both lists describes the same pager position.
     */
    private List<MediaCategory> tabs = new LinkedList<>();
    /**
     * Number of category tabs and pages to build; types run from 1 to this value, while pager
     * positions run from 0 to tabCount - 1.
     */
    private int tabCount = 6;

    private ProfileHeaderView headerView;
    private UserPagersTitleBar pagerTitleBar;
    private NestedScrollView scrollView;
    private View titleView;

    private ImageView backButton;
    private TextView titleText;
    private TitleBarStyle titleBarTheme;
    private ImageView searchButton;
    private ImageView shareButton;
    private ImageView moreButton;

    /**
     * After a successful follow, the profile is reloaded for the returned uid, and then the tab
     * counts and header are refreshed.
     */
    private ProfileHeaderView.FollowListener headerListener =
            new ProfileHeaderView.FollowListener() {
                @Override
                public void onAddFriendFailed() {
                }

                @Override
                public void onAddFriendSucceeded(long uid) {
                    TaskRunner.execute(new TaskRunner.BackgroundTask() {
                        @Override
                        public void run() {
                            // userId is replaced before loadProfile runs, so the request goes out
                            // for the uid the header reported.
                            userId = uid;
                            loadProfile();
                        }

                        @Override public void onFinish(Exception error) {
                            loadTabs();
                            refreshHeader();
                        }
                    });
                }
            };

    /**
     * Mirrors pager movement into the custom title bar so its indicator follows swipes, and
     * reports each selected tab.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pagerTitleBar.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagerTitleBar.setState(state);
        }

        @Override
        public void onPageSelected(int position) {
            trackTabSelected(position);
            if (mainPager == null) {
                return;
            }
            // selectTab itself returns when the index already equals the current item, so this
            // check and that guard both prevent re-selecting the shown page.
            if (position != mainPager.getCurrentItem()) {
                selectTab(position);
            }
        }
    };

    private UserPagersTitleBar.OnTitleClickListener titleClickListener =
            new UserPagersTitleBar.OnTitleClickListener() {
                @Override
                public void onTitleClick(int fragmentId) {
                    selectTab(fragmentId);
                }
            };

    /**
     * Connects the outer scroll view to the current page: scrolling changes the title style, and
     * the two callbacks ask the visible post list how touch and scroll should be shared.
     */
    private com.meldalia.uikit.widget.NestedScrollView.PullZoomListener scrollListener =
            new com.meldalia.uikit.widget.NestedScrollView.PullZoomListener() {
                @Override public void onScrolled(int l, int t, int oldl, int oldt) {
                    updateTitleState(t);
                }

                @Override
                public boolean canInterceptTouch() {
                    // Before setupPages has run there is no page to ask, so interception is
                    // allowed.
                    if (pages.isEmpty()) return true;
                    ProfilePostListFragment currentPage =
                            pages.get(mainPager.getCurrentItem());
                    if (currentPage != null && currentPage.popFromStack()) {
                        return true;
                    }
                    return false;
                }

                @Override public boolean isScrollAtEnd() {
                    if (pages.isEmpty()) return true;
                    ProfilePostListFragment currentPage =
                            pages.get(mainPager.getCurrentItem());
                    // Returns the current page's canScroll(-1) answer; a missing page answers
                    // false.
                    return currentPage != null && currentPage.canScroll(-1);

                }
            };

    /**
     * Accepts only chat messages and posts; only the delete callback does any work, turning the
     * event into a Post added to the first page.
     */
    private MessageHandler dataListener = new MessageHandler() {
        @Override
        public boolean accept(Message2 event) {
            return event instanceof ChatMessage || event instanceof Post;
        }

        @Override public void handlePost(Message2 event) {
        }

        @Override public void handleCancel(Message2 event) {
        }

        @Override public void handleRefresh(Message2 event) {
        }

        @Override public void handleDelete(Message2 event) {
            final Post record;
            if (event instanceof Post) {
                record = (Post) event;
                // Only records already in SUCCEED state are inserted; the Following page counts
                // them.
                if (record.state != Post.State.SUCCEED) {
                    return;
                }
            } else if (event instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) event;
                long postId = message.getPostId();
                // A message without a post id (0) or one that failed to send is ignored.
                if (postId == 0 || message.getStatus() == ChatMessage.MsgStatus.FAILED) {
                    return;
                }
                // The message id is rebuilt from the post id before the message is attached to the
                // new Post record.
                message.setMessageId(IdWorker.composeId(postId, 3));
                record = new Post();
                record.description = message.getText();
                record.postId = postId;
                record.setMessage(message);
                record.createTime = message.getSendTime();
                // The record is attributed to the signed-in account, not to the profile being
                // viewed.
                record.user = AccountManager.getInstance().getAccount();
            } else {
                record = null;
            }
            if (record == null) {
                return;
            }
            // The first page and the first tab both stand for the first category, so the post is
            // inserted there and that tab's count goes up by one, for example 12 to 13, before the
            // title bar redraws the counts.
            TaskRunner.runAfter(new TaskRunner.TaskCallback() {
                @Override
                public void onFinish(Exception error) {
                    if (!pages.isEmpty()) {
                        pages.get(0).addPost(record);
                    }

                    if (!tabs.isEmpty()) {
                        tabs.get(0).count++;
                        pagerTitleBar.updateCounts(tabs);
                    }
                }
            });
        }
    };

    /**
     * Any badge count change triggers a fresh tab count request; the count value itself is not
     * used.
     */
    private BadgeManager.ActionListener loginListener = new BadgeManager.ActionListener() {
        @Override public void onCount(int count) {
            loadTabs();
        }
    };

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout
                .user_profile_fragment, container,
                false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // userId is read here, ahead of the background load, because initTitleBar needs it to
            // choose between the share and more buttons.
            userId = args.getLong("user_id");
        }
        initTitleBar(view);
        initContent(view);
        // Must run after initContent, because its completion uses headerView, pagerTitleBar and
        // mainPager.
        getLegacyColor();
    }

    @Override public void onResume() {
        super.onResume();
        refreshHeader();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the two listeners added in initContent, so events stop reaching a fragment
        // whose views are gone.
        MessageManager.removeMessageHandler(dataListener);
        BadgeManager.getInstance().removeActionListener(loginListener);
    }

    /**
     * Records a back event for the swipe gesture, then leaves the decision to the base class.
     */
    @Override public boolean canSlideBack() {
        Tracker.clickVe(EventBuilder.of("/Detail")
                .append("/Back")
                .append("/0")
                .build(), null, null);
        return super.canSlideBack();
    }

    private void initTitleBar(View view) {
        titleBarTheme = new TitleBarStyle(getActivity(),
                R.color.transparent, R.color.transparent);
        titleView = view.findViewById(R.id.title_view);
        int statusBarHeight = StringUtils.getStatusBarHeight(getContext());
        // The top padding equals the status bar height, so the title bar content sits below it
        // over the transparent area.
        titleView.setPadding(0, statusBarHeight, 0, 0);
        titleText = (TextView) view.findViewById(R.id.title_iv);
        titleText.setVisibility(View.INVISIBLE);
        updateTitleText();

        backButton = (ImageView) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
                Tracker.clickVe(EventBuilder.of("/Detail")
                .append("/Back")
                .append("/0")
                .build(), null, null);
            }
        });

        searchButton = (ImageView) view.findViewById(R.id.search);
        shareButton = (ImageView) view.findViewById(R.id.share);
        moreButton = (ImageView) view.findViewById(R.id.more);

        // The own profile and ids that MessageTypeUtils marks as supported get a direct share
        // button. Every other profile hides share and offers the more menu instead, which holds
        // share, block or unblock, and report.
        if (userId == AccountManager.getInstance().getUid()
                || MessageTypeUtils.isSupportedType(userId)) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openShareDialog();
                }
            });
            moreButton.setVisibility(View.GONE);

        } else {
            shareButton.setVisibility(View.GONE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showMoreMenu(moreButton);
                }
            });
        }
        // Starts in the dark style (white icons, transparent background) that suits the top of the
        // header.
        applyTitleStyle(false);
    }

    private void initContent(View view) {
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setOnPullZoomListener(scrollListener);
        headerView = (ProfileHeaderView) view.findViewById(R.id.top_view);
        headerView.setParams(this);
        headerView.setFollowListener(headerListener);
        // popFromStack only installs a layout listener that limits how far the outer view may
        // scroll.
        popFromStack();

        pagerTitleBar = (UserPagersTitleBar) view.findViewById(R.id.pager_title_bar);
        pagerTitleBar.setIndicateViewColor(R.color.common_base_color_green);
        pagerTitleBar.setOnTitleClickListener(titleClickListener);

        mainPager = (ViewPager) view.findViewById(R.id.main_pager_view);
        mainPager.addOnPageChangeListener(pageListener);
        getPreviousFragment();

        /* add listener */
        MessageManager.addMessageHandler(dataListener);
        BadgeManager.getInstance().addActionListener(loginListener);
    }

    private void popFromStack() {
        // The listener is never removed, so every layout pass recomputes the limit as header
        // height minus title height, for example 700 - 150 = 550 px, and header size changes are
        // followed.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        scrollView.setMaxScrollHeight(
                                headerView.getHeight() - titleView.getHeight());
                    }
                });

    }


    private void getPreviousFragment() {
        // Runs once, on the first layout pass. It sizes the pager to the screen height minus the
        // measured title bar and tab strip, for example 1920 - 200 - 120 = 1600 px, so the pages
        // fill the area left when the header is scrolled away.
        mainPager.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        mainPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mainPager.getLayoutParams().height = StringUtils.getScreenHeight(getContext()) -
                                titleView.getMeasuredHeight() -
                                pagerTitleBar.getMeasuredHeight();
                    }
                });

    }

    private void getLegacyColor() {
        TaskRunner.executeInBackground(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                // Re-reads all arguments, user_id included, and looks up the cached contact so the
                // header can show something before the network answer.
                Bundle bundle = getArguments();
                String portal = bundle.getString("portal");
                UserProfileFragment2.this.portal =
                        TextUtils.isEmpty(portal) ? "unknown" : portal;
                UserProfileFragment2.this.scrollToPost =
                        bundle.getBoolean("scroll_to_post");
                UserProfileFragment2.this.userId = bundle.getLong("user_id");
                UserProfileFragment2.this.user =
                        ChatContactCache.getInstance().getRecord(UserProfileFragment2.this.userId);
                // Starts the network profile request from the background task; its result is
                // applied later on the main thread in loadProfile.
                loadProfile();
            }

            @Override public void onFinish(Exception pError) {
                // Any error from the background step closes the screen instead of showing a partly
                // loaded profile.
                if (pError != null) {
                    getActivity().finish();
                    return;
                }
                headerView.updateForUser(userId);
                // Pages are created only here, after the arguments are known, because each page is
                // built for this userId.
                setupPages();
                loadTabs();
            }
        });
    }

    private void refreshHeader() {
        if (headerView != null) {
            // Binds whatever user is held, even null, before the signed-in check, so signed-out
            // viewers still get the header update.
            headerView.bindUserInfo(user);
        }
        if (!AccountManager.getInstance().isSignedIn()) return;
        updateTitleText();
        // Title text and session refresh are skipped for signed-out viewers.
        SessionManager.getInstance().refreshSession(userId);
    }

    private void setupPages() {
        // Types run from 1 to tabCount, so pager position p holds type p + 1. The categories are
        // bound with no server data yet; loadTabs fills in counts later.
        for (int i = 1; i <= tabCount; i++) {
            MediaCategory tab = new MediaCategory();
            tab.type = i;
            MediaCategoryHelper.bindCategory(getContext(), tab, null);
            tabs.add(tab);
        }
        // Set fragments and titles
        for (MediaCategory tab : tabs) {
            pagerTitleBar.addTitle(tab);
            pages.add(ProfilePostListFragment.newInstance(userId, tab.type));
        }
        // With the limit equal to the page count, all six pages stay alive, so switching tabs
        // never recreates a list.
        mainPager.setOffscreenPageLimit(tabs.size());
        mainPager.setAdapter(new ProfilePagerAdapter(getFragmentManager(), pages,
                tabs));

    }

    /**
     * Switches to the light style once the header's remaining visible height is at most the
     * common_70 dimension. For example, with a 600 px header, 130 px of title and tab strip and a
     * 140 px bar, 600 - 130 - t <= 140 holds from t = 330 px of scroll.
     */
    private void updateTitleState(int scrollOffset) {
        int barHeight = (int) getResources().getDimension(R.dimen.common_70);
        int viewTopHeight = titleView.getHeight() + pagerTitleBar.getHeight();
        boolean isLight =
                (float) (headerView.getHeight() - viewTopHeight - scrollOffset) <=
                        barHeight;
        applyTitleStyle(isLight);
    }

    private void applyTitleStyle(boolean isLightStyle) {
        titleBarTheme.setLightStyle(isLightStyle);
        titleView.setBackgroundColor(isLightStyle ?
                getResources().getColor(R.color.color_ffffff) :
                getResources().getColor(R.color.common_white_transparent_0));
        backButton.setImageResource(
                isLightStyle ?
                        R.drawable.common_btn_back_black :
                        R.drawable.titlebar_white);
        titleText.setVisibility(isLightStyle ? View.VISIBLE : View.INVISIBLE);
        moreButton.setImageResource(
                isLightStyle ?
                        R.drawable.more_btn_black :
                        R.drawable.more_btn);
        shareButton.setImageResource(
                isLightStyle ?
                        R.drawable.share_icon_black :
                        R.drawable.share_icon_white);
        searchButton.setImageResource(
                isLightStyle ?
                        R.drawable.search_icon_black :
                        R.drawable.search_icon_white);
    }

    private void updateTitleText() {
        if (user != null) {
            String text = DisplayNameHelper.getName(user);
            titleText.setText(text);
        }
    }

    /**
     * Runs through TaskRunner.runAfter. Every tab is rebound with the server categories (null
     * after an error), and if the viewed contact is on either side's blacklist, every count is
     * forced to 0 before the strip is redrawn.
     */
    private void refreshTabs(final List<MediaCategory> categories) {
        TaskRunner.runAfter(new TaskRunner.TaskCallback() {
            @Override
            public void onFinish(Exception pError) {
                for (MediaCategory tab : tabs) {
                    MediaCategoryHelper.bindCategory(getContext(), tab, categories);
                    UserProfile blockUser =
                            ChatContactCache.getInstance().getRecord(userId);
                    if (blockUser != null &&
                            (blockUser.isOnHisBlacklist() || blockUser.isOnMyBlacklist())) {
                        tab.count = 0;
                    }
                }
                pagerTitleBar.updateCounts(tabs);
            }
        });
    }

    private void refreshPages() {
        // Calls each page's getPreviousFragment after a block or unblock; the loop does nothing if
        // setupPages has not run.
        if (pages == null) return;
        for (ProfilePostListFragment page : pages) {
            page.getPreviousFragment();
        }
    }

    private void loadProfile() {
        // Taken before the request. On a first load the profile view is reported with the fetched
        // account inside the callback; otherwise it is reported at once with the cached user.
        final boolean firstLoad = user == null;
        ApiFacade.loadUserInfo(userId,
                new Callback<UserProfile>() {
                    @Override public void onResult(final UserProfile account) {
                        TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                            @Override
                            public void onFinish(Exception pError) {
                                // A null user takes the response object as is; an existing one is
                                // merged, which keeps the same instance that the header and menus
                                // hold.
                                if (user == null) {
                                    user = account;
                                } else {
                                    user.mergeFrom(account);
                                }
                                refreshHeader();
                            }
                        });
                        // This report is not inside the runOnMain wrapper, so it runs on whatever
                        // thread delivers the callback.
                        if (firstLoad) {
                            ProfileTracker.reportProfileView(account,
                                    getPreviousTitle());
                        }
                    }

                    @Override public void onError(int percent, int current) {
                    }
                });
        if (!firstLoad) {
            ProfileTracker.reportProfileView(user, getPreviousTitle());
        }
    }

    /**
     * Both outcomes reach refreshTabs, so the blacklist rule and the strip redraw also run when
     * the counts request fails.
     */
    private void loadTabs() {
        ApiFacade.loadTopics(userId,
                new Callback<List<MediaCategory>>() {
                    @Override public void onResult(final List<MediaCategory> mediaCategories) {
                        refreshTabs(mediaCategories);
                    }

                    @Override public void onError(int percent, int current) {
                        refreshTabs(null);
                    }
                });
    }

    private void showMoreMenu(View anchor) {
        if (user == null) return;
        Tracker.clickVe(EventBuilder.of("/Detail")
                .append("/More")
                .append("/0")
                .build(), null, null);
        // The click is tracked before the login guard, so signed-out taps are still recorded even
        // though no menu opens.
        if (LoginChecker.guardActivity(getActivity())) return;
        final View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.user_profile_more, null);
        final AnchoredPopupWindow menu = new AnchoredPopupWindow(v, anchor);

        v.findViewById(R.id.share_btn).setOnClickListener(vw -> onShareClicked(menu, vw));
        final View setBlackView = v.findViewById(R.id.set_black);
        // Exactly one of "set black" and "delete from black" is visible, chosen by the user's
        // own-blacklist flag.
        setBlackView.setVisibility(user.onMyBlacklist ? View.GONE : View.VISIBLE);
        setBlackView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Blocking needs confirmation: the menu closes on either dialog button, and only
                // confirm calls blockUser.
                final ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
                dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
                    @Override public void onConfirm() {
                        menu.dismiss();
                        blockUser();
                    }

                    @Override public void onCancelled() {
                        menu.dismiss();
                    }
                });

                Bundle args = new Bundle();
                args.putString("msg", getString(R.string.dialog_black_list_friend_content));
                args.putString("ok_button",
                        getString(R.string.common_operate_ok_caps));
                args.putString("cancel_button",
                        getString(R.string.common_operate_cancel_caps));
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "");

                Tracker.clickPopup(EventBuilder.of("/Detail")
                        .append("/More")
                        .build(), null, "/SetBlacklist", null);
            }
        });
        final View delBlackView = v.findViewById(R.id.delete_from_black);
        delBlackView.setVisibility(user.onMyBlacklist ? View.VISIBLE : View.GONE);
        delBlackView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                menu.dismiss();
                unblockUser();
            }
        });
        v.findViewById(R.id.report).setOnClickListener(vw -> onReportClicked(menu, vw));

        // Shifts the menu 160 dp left and 44 dp up from the anchor; at density 2 that is -320 and
        // -88 px.
        int xOffset = -DensityUtils.dp2px(getContext(), 160.0F);
        int yOffset = -DensityUtils.dp2px(getContext(), 44.0F);
        menu.showBelow(xOffset, yOffset);
    }

    private void onShareClicked(AnchoredPopupWindow menu, View v) {
        menu.dismiss();
        openShareDialog();
    }

    private void onReportClicked(AnchoredPopupWindow menu, View v) {
        menu.dismiss();
        Bundle bundle = new Bundle();
        // The report dialog receives the whole profile as JSON under "key_obj" and runs in
        // ReportUserActivity.
        bundle.putString("key_obj", AppContext.toJson(user));
        ReportUserDialog dialog = new ReportUserDialog();
        dialog.setArguments(bundle);
        ReportUserActivity.startFragment(getActivity(), dialog);
        Tracker.clickPopup(EventBuilder.of("/Detail")
                .append("/More")
                .build(), "/Report");
    }

    private void showLoading() {
        // Unlike the edit screen's dialog, this one is added with an explicit transaction and an
        // empty tag.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .add(loadingDialog, "")
                .commit();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void openShareDialog() {
        Tracker.clickPopup(EventBuilder.of("/Detail")
                .append("/More")
                .build(), "/Share");
        // The share click is tracked before the null check, so it is recorded even when no dialog
        // opens.
        if (user == null) return;
        String sharedUrl = "https://" +
                getContext().getResources().getString(R.string.host) +
                "/p/" + user.rstId;
        ShareLinkDialog shareDialog = new ShareLinkDialog(sharedUrl,
                this, getChildFragmentManager(), null,
                200);
        shareDialog.setPortal("UserProfile");
        shareDialog.show();
    }

    private void blockUser() {
        if (user == null) return;
        showLoading();
        // On success the tab counts, every page and the header are reloaded so the blocked state
        // shows everywhere. On error only the loading dialog is closed and the screen is left
        // unchanged.
        ApiFacade.blockUser(user, new Callback<UserProfile>() {
            @Override public void onResult(UserProfile info) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override public void onFinish(Exception pError) {
                        hideLoading();
                        loadTabs();
                        refreshPages();
                        refreshHeader();
                    }
                });
            }

            @Override public void onError(int percent, int current) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override public void onFinish(Exception pError) {
                        hideLoading();
                    }
                });
            }
        });
    }

    private void unblockUser() {
        if (user == null) return;
        showLoading();
        // Same reload path as blockUser, reversing the block. The click is tracked right after the
        // request is sent, whatever its outcome.
        ApiFacade.unblockUser(user, new Callback<UserProfile>() {
            @Override public void onResult(UserProfile info) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override public void onFinish(Exception pError) {
                        hideLoading();
                        loadTabs();
                        refreshPages();
                        refreshHeader();
                    }
                });
            }

            @Override public void onError(int percent, int current) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback() {
                    @Override public void onFinish(Exception pError) {
                        hideLoading();
                    }
                });
            }
        });
        Tracker.clickVe(EventBuilder.of("/Detail")
                .append("/DeleteFromBlackList")
                .append("/0")
                .build());
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the header view, which may have started the activity.
        if (headerView != null) {
            headerView.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectTab(int index) {
        // Returns when the pager is not set up or the index is already shown, so a title tap on
        // the current tab does nothing.
        if (mainPager == null || index == mainPager.getCurrentItem()) {
            return;
        }
        pagerTitleBar.scrollToItem(index, R.color.common_textcolor_333333);
        // Switches without animation; the title strip is scrolled first so its highlight moves
        // together with the page.
        mainPager.setCurrentItem(index, false);
    }

    private void trackTabSelected(int position) {
        final LinkedHashMap<String, String> extras =
                new LinkedHashMap<>();
        // Positions map to the six tab names in the order the pages are built, 0 being "all".
        String tab = "all";
        // Position 0 and any position outside 0..5 report "all".
        switch (position) {
            case 0:
                tab = "all";
                break;
            case 1:
                tab = "movie";
                break;
            case 2:
                tab = "video";
                break;
            case 3:
                tab = "photo";
                break;
            case 4:
                tab = "music";
                break;
            case 5:
                tab = "file";
                break;
            default:
                break;

        }
        extras.put("tab", tab);
        Tracker.clickVe(EventBuilder.of("/Detail")
                    .append("/Tab")
                    .append("/0")
                    .build(), null, extras);

    }

    /**
     * Both colors are transparent because this fragment draws its own title bar over the header.
     */
    @Override public int getTitleColor() {
        return android.R.color.transparent;
    }

    @Override public int getBackIconColor() {
        return android.R.color.transparent;
    }

    @Override
    public String getTitle() {
        return "/Detail";
    }
}
