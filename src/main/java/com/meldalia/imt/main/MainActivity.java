/*
 * Hosts the app's main screen. A flash view stays up until an account is signed in, and then four
 * pages are built in a non-swipeable pager with a bottom tab indicator. Lifecycle callbacks and
 * the listeners registered in onCreate lead back to a few helpers: showMainIfReady builds the
 * pages once, refreshBadges and refreshMeBadge update tab counts, and handleIntent routes incoming
 * links. Page position 0 is chat, 1 is discovery, 2 is explore and 3 is me, and the indicator,
 * getPageName and the reporting switches all rely on that order. Clearing the account shows the
 * flash view again and relaunches this activity.
 */
package com.meldalia.imt.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.share.AccountManager;
import app.share.AppContext;
import app.share.StatsReporter;
import app.share.AppRunningMode;
import app.share.BadgeManager;
import app.share.BaseActivity2;
import app.share.ChatNotificationManager;
import app.share.Session;
import app.share.DataSyncManager;
import app.share.DiscoveryPageFragment;
import app.share.SessionManager;
import app.share.ExploreFragment;
import android.support.v4.app.Fragment;
import app.share.FirstLaunchHelper;
import app.share.LinkOpener;
import app.share.Logger;
import app.share.MeFragment;
import app.share.MessageManager;
import app.share.NetworkUtil;
import app.share.BadgeHelper;
import app.share.NumberFormatter;
import app.share.PipeStatusManager;
import app.share.PlayerUtils;
import app.share.PortalInfo;
import app.share.RemoteConfig;
import app.share.RetentionHelper;
import app.share.SearchPagerAdapter;
import app.share.SessionFragment;
import app.share.TabTimer;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.TimeUtils;
import app.share.UpdateManager;
import app.share.UserProfile;
import app.share.Tracker;
import app.share.ThingsManager;
import app.share.AppPrefs;

import com.blizchat.R;
import com.meldalia.uikit.widget.CannotSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity2 {

    private FlashView flashView;

    private CannotSlidingViewPager pagerView;
    private MainPagerIndicator pagerIndicator;

    private List<Fragment> fragments;
    private SessionFragment sessionFragment;

    private MeFragment profileFragment;
    private DiscoveryPageFragment discoverFragment;
    private ExploreFragment exploreFragment;
    private PortalInfo portal;
    /**
     * Set once the pages are built and the flash view is removed; unregisterExitReceiver clears it
     * so the next showMainIfReady runs again.
     */
    private boolean mainInitialized;

    private View mainContainer;

    /**
     * Larger than the four pages, so the pager keeps every page alive instead of destroying the
     * ones that are off screen.
     */
    private final int offscreenPageLimit = 5;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // Close a duplicate launcher instance started on top of an existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setWindowFlagIfSupported();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundResource(R.color.uikit_white);
        setContentView(R.layout.activity_main);

        // A stored first-startup time of zero marks the first launch: the time is recorded and the
        // first-launch helpers are set up. Later launches run the second-day check instead.
        if (AppPrefs.getFirstStartupTime(this) == 0) {
            AppPrefs.setFirstStartupTime(this, System.currentTimeMillis());
            AppContext.init(this.getApplicationContext());
            FirstLaunchHelper.init(this);
            RetentionHelper.init(this);
        } else {
            runEnterAnimation();
        }
        AppPrefs.setStartAppTime(this, System.currentTimeMillis());
        AppPrefs.incrementStartAppCount();

        // The listeners registered here and in initFlashView are removed in onDestroy; adding one
        // here needs a matching removal there.
        TaskRunner.execute(syncDataTask);
        initFlashView();
        initThings();

        SessionManager.getInstance().addListener(accountObserver);
        DataSyncManager.getInstance().addListener(loginObserver);
        AccountManager.getInstance().addListener(appStateListener);
        MessageManager.getInstance().addStateListener(chatObserver);
        BadgeManager.getInstance().addActionListener(unreadObserver);

        handleIntentPortal();
    }

    private void getBarColorDefault() {

        // Routes a pending UTM link once the connection is online and then clears it. While it is
        // offline, it checks again every 2000 ms for as long as the stored content is non-empty.
        // If the content is empty, the delayed check finds nothing and stops.
        final String utmContent = AppPrefs.getUtmContent();
        if (!TextUtils.isEmpty(utmContent) && PipeStatusManager.getInstance().isOnline()) {
            TaskRunner.execute(new TaskRunner.TaskCallback2() {
                @Override
                public void onFinish(Exception ex) {
                    LinkOpener.routeUri(MainActivity.this, utmContent, null);
                    AppPrefs.setUtmContent("");
                }
            });
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(AppPrefs.getUtmContent())) {
                        getBarColorDefault();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.info("UI.MainActivity", this.getClass().getSimpleName() + ".onNewIntent()");

        // The intent is replaced first, because handleIntentPortal and later handleIntent calls
        // read getIntent().
        setIntent(intent);
        handleIntent(intent);

        if (!Logger.debugEnabled) {
            UpdateManager.checkForUpdates(this);
        }

        // The tab timer is reset here and in onDestroy and resumed in onResume, so tab time is
        // counted from this point.
        TabTimer.getInstance().reset();

        handleIntentPortal();
        runEnterAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageManager.getInstance().flush();
        // On the first resume after sign-in this builds the pages. Later calls return at once
        // through the mainInitialized guard.
        showMainIfReady();
        refreshMeBadge();
        TabTimer.getInstance().resume();
        AppRunningMode.setCurrentPageTag("main");
        ChatNotificationManager.getInstance().cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pushes the unread badge out, and the tab timer stops counting the
        // visible tab.
        BadgeHelper.showBadge(this);
        TabTimer.getInstance().pauseCurrentTab();
    }

    @Override
    public void onDestroy() {
        // Stats are flushed only when the activity is really closing, not when it is destroyed for
        // a configuration change.
        if (isFinishing()) {
            StatsReporter.flush();
        }
        MessageManager.getInstance().destroy();
        PlayerUtils.removeListener(networkListener);
        SessionManager.getInstance().removeListener(accountObserver);
        DataSyncManager.getInstance().removeListener(loginObserver);
        BadgeManager.getInstance().removeActionListener(unreadObserver);
        AccountManager.getInstance().removeListener(appStateListener);
        MessageManager.getInstance().removeStateListener(chatObserver);
        TabTimer.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // back press moves the task to the background instead of going to the previous fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && moveTaskToBack(false)) {
            StatsReporter.flush();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the explore page receives activity results; the other pages never see them.
        if (exploreFragment != null) {
            exploreFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getPageName() {
        // Before registerExitReceiver has built the pages, and for any position outside 0..3, the
        // flash screen name is reported.
        if (fragments == null || pagerView == null) {
            return "/FlashScreen";
        }
        switch (pagerView.getCurrentItem()) {
            case 0:
                return sessionFragment.getTitle();
            case 1:
                return discoverFragment.getTitle();
            case 2:
                return exploreFragment.getTitle();
            case 3:
                return profileFragment.getTitle();
            default:
                return "/FlashScreen";
        }
    }

    private void initFlashView() {
        flashView = findViewById(R.id.flash_view);
        flashView.refreshStatusBar();
        // Creating a guest account is a sign-in path, so the page setup is retried right away
        // instead of waiting for the next resume.
        flashView.setCreateGuestListener(new FlashView.CreateGuestListener() {
            @Override
            public void onGuestCreated() {
                showMainIfReady();
            }
        });
        pagerView = findViewById(R.id.main_pager_view);
        pagerIndicator = findViewById(R.id.main_pager_indicator);
        mainContainer = findViewById(R.id.main_container);

        PlayerUtils.addListener(networkListener);
    }

    private void handleIntentPortal() {
        portal = PortalInfo.fromIntent(getIntent());
        // A plain launcher start carries no portal, so an unknown portal with a MAIN action is
        // reported as the launcher portal.
        if (TextUtils.equals(portal.toString(), "unknown_portal")
                && getIntent().getAction() != null
                && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_MAIN)) {
            portal = new PortalInfo("fm_launcher");
        }
        // The content flag defaults to "no" when the intent has no content_flag extra.
        String formatContentFlag = "no";
        if (getIntent().hasExtra("content_flag")) {
            formatContentFlag = getIntent().getStringExtra("content_flag");
        }
        PortalInfo.collectPortalInfo2(this, portal, formatContentFlag,
                NumberFormatter.format(NetworkUtil.getNetworkType(this)));
    }

    private void runEnterAnimation() {
        // Runs 2000 ms later and records second-day retention at most once; the flag set below
        // makes every later run return early.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // reported only once, when the app is opened on the day after the first start
                if (AppPrefs.isSecondDayStartup(MainActivity.this)) {
                    return;
                }

                long firstOpenTime = AppPrefs.getFirstStartupTime(MainActivity.this);
                long thisOpenTime = System.currentTimeMillis();

                Logger.debug("UI.MainActivity", "firstOpenTime = " + TimeUtils
                        .formatDate(firstOpenTime));
                Logger.debug("UI.MainActivity", "thisOpenTime = " + TimeUtils
                        .formatDate(thisOpenTime));

                // One day in milliseconds, 86,400,000. Dividing epoch milliseconds by it counts
                // whole days from the epoch in UTC, not by local midnight.
                long targetTime = 1000L * 60 * 60 * 24;

                long firstOpenDay = firstOpenTime / targetTime;
                Logger.debug("UI.MainActivity", "first open day = " + firstOpenDay);
                long thisOpenDay = thisOpenTime / targetTime;
                Logger.debug("UI.MainActivity", "this open day = " + thisOpenDay);

                // For example, a first open at 1,000,000,000 ms is day 11 and an open at
                // 1,100,000,000 ms is day 12, so 12 == 11 + 1 and retention is recorded. An open
                // on day 13 or later never matches, because firstOpenDay is fixed.
                if (thisOpenDay == firstOpenDay + 1) {
                    RetentionHelper.init2(MainActivity.this);
                    AppPrefs.setSecondDayStartup(MainActivity.this, true);
                }
            }
        }, 2000);
    }

    /**
     * Builds the four pages and their tabs, despite its name. It is called from showMainIfReady
     * after sign-in, and a set adapter shows the pages already exist.
     */
    private void registerExitReceiver() {
        // pages are already set up, only the badges need refreshing.
        if (pagerView.getAdapter() != null) {
            refreshBadges();
            return;
        }

        if (!Logger.debugEnabled) {
            UpdateManager.checkForUpdates(this);
        }
        // The list order is the page position used everywhere else in this class, so adding or
        // reordering pages means changing getPageName, the indicator listener and both report
        // methods.
        fragments = new ArrayList<>();

        sessionFragment = new SessionFragment();
        fragments.add(0, sessionFragment);

        discoverFragment = new DiscoveryPageFragment();
        fragments.add(1, discoverFragment);

        exploreFragment = new ExploreFragment();
        fragments.add(2, exploreFragment);

        profileFragment = new MeFragment();
        fragments.add(3, profileFragment);

        SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(
                this.getSupportFragmentManager(), fragments);
        pagerView.setAdapter(searchPagerAdapter);

        pagerView.setOffscreenPageLimit(offscreenPageLimit);
        //Not allow scrolling.
        pagerView.setSlidingEnabled(false);

        pagerIndicator.setIndicatorClickListener(indicatorListener);
        // Tabs must be added in the same order as the fragments, because the indicator index is
        // passed to the pager as the page position.
        pagerIndicator.addTab(R.drawable.main_bottom_session, R.string.common_operate_chat);
        pagerIndicator.addTab(R.drawable.main_bottom_discovery, R.string.common_content_feed);
        pagerIndicator.addTab(R.drawable.main_bottom_explore, R.string.common_content_explore);
        pagerIndicator.addTab(R.drawable.main_bottom_profile, R.string.common_content_me);
        pagerIndicator.setCurrentItem(1);

        sessionFragment.pushToStack(sessionFragment);

        //By default select second one..
        pagerView.setCurrentItem(1, false);

        refreshBadges();
    }

    /**
     * Shows the flash view again after the account is cleared, despite its name. The view is added
     * back only when the container has fewer than 3 children, which keeps it from being added
     * twice.
     */
    private void unregisterExitReceiver() {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinish(Exception ex) {
                RelativeLayout layout = findViewById(R.id.main_container);
                Logger.info("UI.MainActivity",
                        "reloadFlashView() count = " + layout.getChildCount());
                if (layout.getChildCount() < 3) {
                    layout.addView(flashView);
                }
                flashView.show();
                // Clearing the flag lets showMainIfReady run again. The adapter is still set, so
                // that run only refreshes badges before removing the flash view.
                mainInitialized = false;
            }
        });
    }

    private void selectDefaultTab() {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinish(Exception ex) {
                // Clears the discovery badge and selects discovery on both the indicator and the
                // pager, matching the start state set in registerExitReceiver.
                pagerIndicator.setTabBadge(1, 0);
                pagerIndicator.setCurrentItem(1);
                pagerView.setCurrentItem(1);
            }
        });
    }

    private void removeFlashView() {
        RelativeLayout layout = findViewById(R.id.main_container);
        layout.removeView(flashView);
        flashView.hide();
        Logger.debug("UI.MainActivity",
                Thread.currentThread().getStackTrace()[2].getLineNumber() + "");
    }

    /**
     * The only path that builds the main pages. It runs from onResume and after a guest is
     * created, and does nothing once mainInitialized is set.
     */
    private void showMainIfReady() {
        if (mainInitialized) {
            return;
        }

        if (AccountManager.getInstance().isSignedIn()) {
            registerExitReceiver();
            removeFlashView();

            handleIntent(this.getIntent());

            mainInitialized = true;
        } else {
            // Before sign-in, badges are refreshed only when the pages from an earlier session
            // still exist; otherwise pagerIndicator would have no tabs to update.
            if (pagerView != null && pagerView.getAdapter() != null && pagerIndicator != null) {
                refreshBadges();
            }
        }
    }

    /**
     * Only signed-in users get their link handled; after that, both the pager and the indicator
     * are reset to discovery, position 1.
     */
    private void handleIntent(Intent intent) {

        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }

        LinkOpener.handleIntent(intent, this);

        if (pagerView == null || pagerIndicator == null) {
            return;
        }

        pagerView.setCurrentItem(1, false);
        pagerIndicator.setCurrentItem(1);
    }

    private void refreshBadges() {
        // The total is computed in onBackground and read in onFinish through the callback's own
        // field. The chat tab shows the unread session count plus the stored notification count,
        // and any total above 99 is shown as "...".
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            private int count = 0;

            @Override
            public void onBackground() {
                count = SessionManager.getInstance().getUnreadTotal() + (int) AppPrefs
                        .getNotificationCount(AccountManager.getInstance().getUid(),
                                MainActivity.this);
            }

            @Override
            public void onFinish(Exception ex) {
                pagerIndicator.setTabHint(0, count);
            }
        });
    }

    private void refreshMeBadge() {

        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }

        if (pagerIndicator == null) {
            return;
        }

        // -1 asks the indicator for a number-less dot. Otherwise the stored download-tip value
        // becomes the badge, and zero or less hides it.
        if ((AppPrefs.shouldShowVipWatchReadTip() && isVip()) ||
                AppPrefs.isFeelingLuck()) {
            pagerIndicator.setTabBadge(3, -1);
        } else {
            pagerIndicator
                    .setTabBadge(3, AppPrefs.getMyDownloadsTipShow(AccountManager.getInstance().getUid(), MainActivity.this));
        }
    }

    private boolean isVip() {
        // A user counts as VIP only when their level is strictly above the remote "is_vip" value,
        // which is 100 when it is not configured.
        return AccountManager.getInstance().getAccount().vipLevel > RemoteConfig.getInt("is_vip", 100);
    }

    private void initThings() {

        TaskRunner.executeAsync(new TaskRunner.NamedTask("things") {
            @Override
            public void run() {
                ThingsManager.getInstance().init(MainActivity.this, "main");
            }
        });
    }

    private final PlayerUtils.StateListener networkListener = new PlayerUtils.StateListener() {
        @Override
        public void onStateChanged(boolean wasOnline) {
            MessageManager.getInstance().flush();
        }
    };

    private final MainPagerIndicator.OnIndicatorClickListener indicatorListener = new MainPagerIndicator.OnIndicatorClickListener() {

        @Override
        public void onItemSelected(View view, int index) {
            // Tab 3 pushes nothing onto a stack; only the first three pages take part in
            // pushToStack.
            switch (index) {
                case 0:
                    sessionFragment.pushToStack(sessionFragment);
                    break;
                case 1:
                    discoverFragment.pushToStack(discoverFragment);
                    break;
                case 2:
                    exploreFragment.pushToStack(exploreFragment);
                    break;
                default:
                    break;
            }
            // Only the pager and the indicator are switched here. The indicator does not change
            // its own selection on a click, so without this call every later tap would count as a
            // reselect.
            pagerView.setCurrentItem(index, false);
            pagerIndicator.setCurrentItem(index);
            MessageManager.getInstance().flush();
            reportTabView(index);
            reportPageView(index);
        }

        @Override
        public void onItemReselected(View view, int index) {
            // Tapping the tab that is already shown acts on that page instead: chat jumps to the
            // next unread item, discovery scrolls to the top and explore pops its stack. Tab 3
            // does nothing.
            if (index == 0) {
                if (sessionFragment != null) {
                    sessionFragment.scrollToNextUnread();
                }
            }
            if (index == 1) {
                if (discoverFragment != null) {
                    discoverFragment.scrollToTop();
                }
            }
            if (index == 2) {
                if (exploreFragment != null) {
                    exploreFragment.popFromStack();
                }
            }
        }
    };

    private TaskRunner.NamedTask syncDataTask = new TaskRunner.NamedTask("UI.SyncData") {
        @Override
        public void run() {
            StatsReporter.report(AppContext.getContext(), "Main");
        }
    };

    private void updateUnreadDot(int messageCount) {
        // Zero hides the discovery badge; any other count shows only a dot, not the number.
        pagerIndicator.setTabBadge(1, messageCount == 0 ? 0 : -1);
    }

    private AccountManager.AccountListener appStateListener
            = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            // A change of account is when a pending UTM link gets routed.
            getBarColorDefault();
        }

        @Override
        public void onAccountCleared() {

            // Shows the flash view and resets to discovery, then starts this activity again in a
            // new task with CLEAR_TOP, which sends the user back through the sign-in flow.
            unregisterExitReceiver();
            selectDefaultTab();

            TaskRunner.execute(new TaskRunner.TaskCallback2() {
                @Override
                public void onFinish(Exception ex) {

                    // restart app
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getContext(), MainActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppContext.getContext().startActivity(intent);
                }
            });
        }
    };

    private SessionManager.SessionListener accountObserver
            = new SessionManager.SessionListener() {
        @Override
        public void onChange(ChangeType type, Session session) {
            Logger.info("UI.MainActivity",
                    "SessionObserver.onChange(): " + type + ", " + session);

            refreshBadges();
        }
    };

    private DataSyncManager.Listener loginObserver
            = new DataSyncManager.Listener() {
        @Override
        public void onChange(ChangeType type) {
            Logger.info("UI.MainActivity", "SessionObserver.onChange(): " + type);

            refreshBadges();
        }
    };

    private BadgeManager.ChangeListener chatObserver
            = new BadgeManager.ChangeListener() {

        @Override
        public void onPresence(final UserProfile user, boolean online) {
            // A user coming online switches to the chat tab; going offline changes nothing.
            if (online) {
                selectSessionTab(user);
            }
        }

        @Override
        public void onProgress(int count) {
            updateUnreadDot(count);
        }
    };

    private BadgeManager.ActionListener unreadObserver
            = new BadgeManager.ActionListener() {

        @Override
        public void onStart() {
            super.onStart();
            // Switches to discovery and opens its following page; the pager is moved before the
            // fragment is told to show that page.
            pagerView.setCurrentItem(1, false);
            pagerIndicator.setCurrentItem(1);

            discoverFragment.showFollowingPage();
        }

        @Override
        public void onRefresh() {
            // The me-tab badge is recomputed in the task's onFinish instead of inside this
            // callback.
            TaskRunner.executeAsync(new TaskRunner.TaskCallback2() {

                @Override
                public void onFinish(Exception ex) {
                    refreshMeBadge();
                }

            });
        }
    };

    private void selectSessionTab(UserProfile user) {

        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinish(Exception ex) {

                // Moves both the pager and the indicator to chat, position 0, keeping the two in
                // step.
                pagerView.setCurrentItem(0, false);
                pagerIndicator.setCurrentItem(0);
            }
        });
    }

    private void reportTabView(int index) {

        // The tab names passed to TabTimer follow the page order set in registerExitReceiver; an
        // index outside 0..3 switches nothing.
        switch (index) {
            case 0:
                // session
                TabTimer.getInstance().switchTab("chat");
                break;
            case 1:
                // discover
                TabTimer.getInstance().switchTab("discover");
                break;
            case 2:
                // explore
                TabTimer.getInstance().switchTab("explore");
                break;
            case 3:
                // me
                TabTimer.getInstance().switchTab("me");
                break;
            default:
                break;
        }
    }

    /**
     * Each click event path is "/PageName/Menu/" followed by the tab. Explore, position 2,
     * deliberately sends no event.
     */
    private void reportPageView(int index) {
        switch (index) {
            case 0:
                Tracker.clickVe(
                        PathBuilder.createFrom("/PageName")
                                .append("/Menu")
                                .append("/ChatList")
                                .build());
                break;
            case 1:
                Tracker.clickVe(
                        PathBuilder.createFrom("/PageName")
                                .append("/Menu")
                                .append("/Discover")
                                .build());
                break;
            case 2:
                break;
            case 3:
                Tracker.clickVe(
                        PathBuilder.createFrom("/PageName")
                                .append("/Menu")
                                .append("/Me")
                                .build());
                break;
            default:
                break;
        }
    }
}
