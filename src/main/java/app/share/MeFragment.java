/*
 * Shows the signed-in user's own page: avatar, name, id, like, following, follower and post
 * counts, saved-storage stats, and rows that open other pages, with each tap reported through
 * Tracker. onViewCreated builds the title bar, binds views and registers three listeners, fills
 * the views from the cached account and then requests a fresh profile. onDestroyView removes those
 * same listeners and drops the four badge builders so that the next view gets new ones. Each
 * onResume recolors the badges from preferences and remote config. Server replies and listener
 * events move to the main thread before they touch views, and the shared user field is replaced by
 * refreshAll and set to null by clearUser.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.others.settings.SettingsActivity;
import com.meldalia.imt.profile.FavoriteEnterView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

public class MeFragment extends BaseFragment {

    /**
     * Read from remote config in bindViews. Together with popFromStack it decides whether the VIP
     * watch-list row is shown, both at bind time and on every updateUserViews pass.
     */
    private boolean vipWatchEnabled = true;

    /**
     * Sets the visibility of the plain watch-list row once, in bindViews.
     */
    private boolean watchListEnabled = true;

    /**
     * The account the page shows. refreshAll replaces it, loadUser's reply merges into it in
     * place, and clearUser sets it to null.
     */
    private UserProfile user;

    private ImageView avatarView;

    private TextView nickNameView;

    private BaseTitleBar titleBar;

    /**
     * The settings icon in the title bar; its view is also the anchor that titleBarBadge binds to.
     */
    private BaseTitleBar.IconItem titleBarButton;

    private TextView weshareIdView;

    private TextView postCountView;

    private TextView likeCountView;

    private TextView followCountView;

    private TextView fansCountView;

    private View downloadIcon;

    private View vipWatchListView;

    /**
     * The badge builders are created lazily on an onResume or listener pass and set to null in
     * onDestroyView, so they never stay bound to views from a destroyed hierarchy.
     */
    private ViewConfigurer downloadBadge;

    private ViewConfigurer titleBarBadge;

    private ViewConfigurer vipBadge;

    /**
     * The last reply from loadSavedStats. It is null until the first reply, and until then
     * openMySaved sends an empty parameter map.
     */
    private SavedStats savedStats;

    private ViewConfigurer mySavedBadge;

    private View mySavedTitleView;

    private FavoriteEnterView favoriteEnterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.profile_me_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        // bindViews must run before refreshAll, because updateUserViews does nothing while
        // nickNameView is still null.
        bindViews(view);
        refreshAll();
        // Uses the user set by refreshAll; it makes no request when there is no account or its
        // uuid is 0.
        loadUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All four badges are recolored each time the page resumes, so changes made on other pages
        // show when the user comes back.
        getLegacyColor();
        getPreviousFragment();
        updateVipBadge();
        updateMySavedBadge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the three listeners added in bindViews, so their callbacks stop refreshing views
        // that have been destroyed.
        ChatContactCache.getInstance().removeListener(userChangeListener);
        BadgeManager.getInstance().removeActionListener(badgeListener);
        AccountManager.getInstance().removeListener(loginListener);
        // Setting these to null makes the badge methods build new badges against the views of the
        // next onViewCreated.
        titleBarBadge = null;
        downloadBadge = null;
        vipBadge = null;
        mySavedBadge = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            Tracker.showVe(PathBuilder.createFrom("/Me").append("/0").append("/0").build());
            // The app-wide flag "update_favorite_size" triggers a stats reload only when it is
            // stored as true; if it is absent, nothing is reloaded. The cast assumes a Boolean was
            // stored.
            Object object = AppContext.get("update_favorite_size");
            if (object != null && (Boolean) object) {
                loadSavedStats();
            }
        }
    }

    private void initTitleBar(View view) {
        // Width and height use the same common_36 dimension, so the settings icon is square.
        int width = getResources().getDimensionPixelOffset(R.dimen.common_36);
        int height = getResources().getDimensionPixelOffset(R.dimen.common_36);
        titleBarButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.setting_title, width, height);
        titleBarButton.setClickListener(this::onSettingsClick);
        titleBar = view.findViewById(R.id.profile_title_bar);
        BaseTitleBar.TitleBarConfig config =
                new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                        .title("")
                        .addRightItem(titleBarButton)
                        .showBack(false)
                        .title(getString(R.string.common_content_me)).build();
        titleBar.setConfig(config);
    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void bindViews(View view) {
        // Both flags read the key "vip_watch_list_enable". Each defaults to true except on
        // restricted devices.
        vipWatchEnabled = RemoteConfig.getBoolean("vip_watch_list_enable", !DeviceUtils.isRestrictedDevice());
        watchListEnabled = RemoteConfig.getBoolean("vip_watch_list_enable", !DeviceUtils.isRestrictedDevice());
        user = AccountManager.getInstance().getAccount();

        avatarView = view.findViewById(R.id.avatar);
        nickNameView = view.findViewById(R.id.nick_name);
        weshareIdView = view.findViewById(R.id.weshare_id);
        likeCountView = view.findViewById(R.id.like_count);
        downloadIcon = view.findViewById(R.id.download_icon);
        favoriteEnterView = view.findViewById(R.id.my_saved);
        // Gives the saved-items entry an image request manager tied to this fragment's lifecycle.
        favoriteEnterView.setmRequestManager(ImageLoader2.with(this));
        mySavedTitleView = view.findViewById(R.id.my_saved_title);

        postCountView = view.findViewById(R.id.post_count);
        postCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.onPostsClick();
            }
        });

        followCountView = view.findViewById(R.id.follow_count);
        followCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.onFollowingClick();
            }
        });

        fansCountView = view.findViewById(R.id.fans_count);
        fansCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.onFollowersClick();
            }
        });

        fansCountView = view.findViewById(R.id.fans_count);

        view.findViewById(R.id.video_history).setOnClickListener(this::onHistoryClick);

        view.findViewById(R.id.download_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.openTransferCenter();
            }
        });

        view.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.openMySaved();
            }
        });

        view.findViewById(R.id.edit_user_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.openAvatarEdit();
            }
        });

        view.findViewById(R.id.watch_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.openWatchList();
            }
        });

        // The watch-list row's visibility is decided only here and is not re-evaluated later.
        view.findViewById(R.id.watch_list).setVisibility(watchListEnabled ? View.VISIBLE : View.GONE);

        vipWatchListView = view.findViewById(R.id.vip_watch_list);
        vipWatchListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeFragment.this.openMovieRequest();
            }
        });

        // The VIP row needs both the remote flag and popFromStack. For example, with is_vip at
        // 100, a followedRecord of 150 shows the row while 100 hides it, because the check is
        // strictly greater.
        vipWatchListView.setVisibility(vipWatchEnabled && popFromStack() ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.qr_code_click_area).setOnClickListener(this::onQrCodeClick);

        // These registrations are undone in onDestroyView.
        ChatContactCache.getInstance().addListener(userChangeListener);
        BadgeManager.getInstance().addActionListener(badgeListener);
        AccountManager.getInstance().addListener(loginListener);
    }

    private void onHistoryClick(View view) {
        openHistory();
    }

    private void onQrCodeClick(View view) {
        PageRouterHolder.getRouter().openHomePage((Context) getActivity());
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/QRCode").append("/0").build());
    }

    /**
     * Reads the current account rather than the user field. It returns true only for an account
     * whose followedRecord is strictly greater than the remote int "is_vip", which defaults to
     * 100.
     */
    private boolean popFromStack() {
        UserProfile userInfo = AccountManager.getInstance().getAccount();
        return userInfo != null && userInfo.followedRecord > RemoteConfig.getInt("is_vip", 100);
    }

    private void getPreviousFragment() {
        // The download badge is handled only for signed-in accounts; when signed out, an existing
        // badge is not recolored.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        if (downloadBadge == null) {
            downloadBadge = new BadgeViewBuilder(getActivity()).bindTarget(downloadIcon);
            downloadBadge
                    .setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread))
                    .setMargin(Gravity.END | Gravity.TOP)
                    .setOffset(10f, 0f, false);
        }

        // The color comes straight from the per-uid preference, which openTransferCenter resets to
        // 0.
        downloadBadge.setColor(AppPrefs.getMyDownloadsTipShow(AccountManager.getInstance().getUid(),
                getContext()));
    }


    private void getLegacyColor() {
        // Without an activity there is no context to build the badge from, so the pass is skipped.
        if (getActivity() == null) {
            return;
        }
        if (titleBarBadge == null) {
            titleBarBadge = new BadgeViewBuilder(getContext()).bindTarget(titleBarButton.getView());
            titleBarBadge
                    .setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread))
                    .setScale(13f, true)
                    .setMargin(Gravity.END | Gravity.TOP)
                    .setOffset(20f, 20f, false);
        }
        // The color stays 0 unless UpdateManager reports a red tip, in which case it becomes
        // white.
        int color = 0;
        if (UpdateManager.hasRedTip(getActivity())) {
            color = Color.WHITE;
        }
        titleBarBadge.setColor(color);
    }

    private void updateVipBadge() {
        if (getActivity() == null) {
            return;
        }
        if (vipBadge == null) {
            // The vip_title view is looked up only once, when the badge is first built for this
            // view hierarchy.
            View vipTitle = getView().findViewById(R.id.vip_title);
            vipBadge = new BadgeViewBuilder(getContext()).bindTarget(vipTitle);
            vipBadge
                    .setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread))
                    .setMargin(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        int color = 0;
        // The tip is used up as soon as it is shown: hideVipWatchReadTip runs in the same pass
        // that sets the color to white.
        if (AppPrefs.shouldShowVipWatchReadTip() && popFromStack()) {
            color = Color.WHITE;
            AppPrefs.hideVipWatchReadTip();
        }
        vipBadge.setColor(color);
    }

    private void updateMySavedBadge() {
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        if (mySavedBadge == null) {
            mySavedBadge = new BadgeViewBuilder(getActivity()).bindTarget(mySavedTitleView);
            mySavedBadge
                    .setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread))
                    .setMargin(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        int color = 0;
        // This preference is cleared by openMySaved after the saved page has been opened.
        if (AppPrefs.isFeelingLuck()) {
            color = Color.WHITE;
        }
        mySavedBadge.setColor(color);
    }

    private void onPostsClick() {
        // The tap is tracked before the login guard runs, so taps that the guard stops are still
        // counted.
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Posts").append("/0").build());
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        // Opens the page for the uuid of the account this page is showing.
        PageRouterHolder.getRouter().openChatPageWithFlag(getContext(), user.uuid, "", true);
    }

    private void onFollowingClick() {
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Follwoing").append("/0").build());
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        // The following list opens only when the shown user's uuid matches the current uid.
        if (user.uuid == AccountManager.getInstance().getUid()) {
            FollowingFragment followingFragment = new FollowingFragment();
            followingFragment.setArguments(new Bundle());
            CommonActivity.startWithFragment(getContext(), followingFragment);
        }
    }

    private void onFollowersClick() {
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Followers").append("/0").build());
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        // The same uid match as in onFollowingClick applies before the followers list opens.
        if (user.uuid == AccountManager.getInstance().getUid()) {
            FollowersFragment followersFragment = new FollowersFragment();
            followersFragment.setArguments(new Bundle());
            CommonActivity.startWithFragment(getContext(), followersFragment);
        }
    }

    private void openHistory() {
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/History").append("/0").build());
        // History has no login guard, so it opens for any user.
        CommonActivity.startWithFragment(getContext(), new WatchHistoryFragment());
    }

    private void openTransferCenter() {
        PageRouterHolder.getRouter().openUrlPage(getContext(), "me");
        // Resets the per-uid downloads tip to 0 after opening, so the next getPreviousFragment
        // pass recolors the badge with 0.
        AppPrefs.setMyDownloadsTipShow(
                AccountManager.getInstance().getUid(), getContext(), 0);
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/TransferCenter").append("/0").build());
    }

    private void openMySaved() {
        // LinkedHashMap keeps "num" before "size". num is the sum of the five counts; for example
        // 2 documents, 3 music, 1 video, 4 photos and 0 movies give "10".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (savedStats != null) {
            map.put("num", String.valueOf(savedStats.documentCount + savedStats.musicCount + savedStats.videoCount + savedStats.photoCount + savedStats.movieCount));
            map.put("size", NumberFormatter.formatDateTimePair(getContext(), savedStats.totalSize));
        }
        // The tap is tracked with the stats map before the login guard runs.
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/MySaved").append("/0").build(), null, map);
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        openDownloads();
        // Clears the preference that updateMySavedBadge reads, so the next resume sets the badge
        // color to 0.
        AppPrefs.setFeelingLuck(false);
    }

    private void openSettings() {
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Settings").append("/0").build());
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    private void openAvatarEdit() {
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Avatar").append("/0").build());
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        // The own profile's editor, as the profile header opens it (ProfileHeaderView.openEditProfile);
        // the router's settings page is the first-run form, whose submit makes a guest account.
        CommonActivity.startWithFragment(getContext(), new ProfileFragment());
    }

    private void openWatchList() {
        // Here the guard runs first, so only taps that pass it are tracked, unlike posts or
        // avatar.
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        CommonActivity.startWithFragment(getContext(), new WatchListFragment());
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/Watchlist").append("/0").build());
    }

    /**
     * my request on vip page
     */
    private void openMovieRequest() {
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        CommonActivity.startWithFragment(getContext(), new VipWatchListFragment());
        Tracker.clickVe(PathBuilder.createFrom("/Me").append("/MovieRequest").append("/0").build());
    }

    private void loadUser() {
        if (user == null || user.uuid == 0) {
            return;
        }
        // The request is pinned to this object, so a reply merges into the account that was asked
        // for even if refreshAll later replaces user.
        final UserProfile asked = user;
        ApiFacade.loadUserInfo(asked.uuid, new Callback<UserProfile>() {
            @Override
            public void onError(int errCode, int progress) {
            }

            @Override
            public void onResult(UserProfile result) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception e) {
                        // merged into the account it was asked for, which a sign-out may have
                        // cleared from the page meanwhile
                        asked.mergeFrom(result);
                        updateUserViews();
                    }
                });
            }
        });
    }

    /**
     * Reacts only to UPDATE events for the signed-in uid and moves the full refresh to the main
     * thread.
     */
    private ChatContactCache.RecordListener userChangeListener =
            (type, record) -> {
                if (type.equals(ChatContactCache.RecordListener.ChangeType.UPDATE)) {
                    if (AccountManager.getInstance().getUid() == record.uuid) {
                        TaskRunner.runOnMain(new TaskRunner.TaskCallback2() {
                            @Override
                            public void execute(Exception e) {
                                refreshAll();
                            }
                        });
                    }
                }

            };

    private AccountManager.AccountListener loginListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            // Calls refreshAll directly; updateUserViews runs its view work on the main thread,
            // and the stats reply does too.
            refreshAll();
        }

        @Override
        public void onAccountCleared() {
            // A sign-out clears the shown identity through clearUser.
            clearUser();
        }
    };

    private BadgeManager.ActionListener badgeListener = new BadgeManager.ActionListener() {
        @Override
        public void onRefresh() {
            // postToMain queues the recolor on the main thread instead of calling it from the
            // badge manager's thread.
            TaskRunner.postToMain(new TaskRunner.TaskCallback2() {
                @Override
                public void execute(Exception e) {
                    getPreviousFragment();
                }
            });
        }
    };

    private void refreshAll() {
        // Reads the account again so that sign-in changes replace the shown user, then redraws the
        // views and reloads the stats.
        user = AccountManager.getInstance().getAccount();
        updateUserViews();
        loadSavedStats();
    }

    private void loadSavedStats() {
        // Load saved-size
        ApiFacade.loadConfig(new Callback<SavedStats>() {
            @Override
            public void onError(int errCode, int progress) {
            }

            @Override
            public void onResult(SavedStats stats) {
                TaskRunner.runOnMain(new TaskRunner.TaskCallback2() {
                    @Override
                    public void execute(Exception e) {
                        savedStats = stats;
                        favoriteEnterView.bindStorage(stats);
                        AppPrefs.setFavoriteCount(savedStats.movieCount);
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        if (savedStats != null) {
                            map.put("num", String.valueOf(savedStats.documentCount + savedStats.musicCount + savedStats.videoCount + savedStats.photoCount + savedStats.movieCount));
                            map.put("size", NumberFormatter.formatDateTimePair(getContext(), savedStats.totalSize));
                        }
                        StatsReporter.reportEvent(getContext(), "Saved_Size_Num", map);
                    }
                });
            }
        });
    }

    private void updateUserViews() {
        // Before bindViews has run there are no views to fill, so the call does nothing.
        if (nickNameView == null) {
            return;
        }
        TaskRunner.runOnMain(new TaskRunner.TaskCallback2() {
            @Override
            public void execute(Exception e) {
                // Checked inside the posted task because clearUser may set user to null before the
                // task runs.
                if (user == null) {
                    return;
                }
                ImageLoadHelper.loadUser(ImageLoader2.with(MeFragment.this), user, avatarView);
                nickNameView.setText(DisplayNameHelper.getName(user));

                // The id row is hidden when there is no rstId, and also for guest accounts even
                // when an rstId is present.
                if (user == null || TextUtils.isEmpty(user.rstId)) {
                    weshareIdView.setVisibility(View.GONE);
                } else {
                    weshareIdView.setText(getContext().getResources().
                            getString(R.string.prof_weshare_id, user.rstId));
                    if (AccountManager.getInstance().isGuestAccount()) {
                        weshareIdView.setVisibility(View.GONE);
                    } else {
                        weshareIdView.setVisibility(View.VISIBLE);
                    }
                }

                // Counts of zero or below show "0"; positive counts go through formatCount.
                if (user.likeRecord <= 0) {
                    likeCountView.setText("0");
                } else {
                    likeCountView.setText(NumberFormatter.formatCount(user.likeRecord));
                }

                if (user.followRecord <= 0) {
                    followCountView.setText("0");
                } else {
                    followCountView.setText(NumberFormatter.formatCount(user.followRecord));
                }

                if (user.followedRecord <= 0) {
                    fansCountView.setText("0");
                } else {
                    fansCountView.setText(NumberFormatter.formatCount(user.followedRecord));
                }

                if (user.postCount <= 0) {
                    postCountView.setText("0");
                } else {
                    postCountView.setText(NumberFormatter.formatCount(user.postCount));
                }
                // Evaluated again on each pass because a fresh profile may change followedRecord,
                // which decides VIP eligibility.
                vipWatchListView.setVisibility(vipWatchEnabled && popFromStack() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openDownloads() {
        CommonActivity.startWithFragment(getContext(), new FavoriteFragment());
    }

    /**
     * Resets only the avatar and the name; the id and the counts keep their last values.
     */
    private void clearUser() {
        TaskRunner.runOnMain(new TaskRunner.TaskCallback2() {
            @Override
            public void execute(Exception e) {
                user = null;
                avatarView.setImageResource(R.drawable.default_user_icon);
                nickNameView.setText("");
            }
        });
    }

    @Override
    public String getTitle() {
        // Returns the same "/Me" path that starts every tracking path on this page.
        return "/Me";
    }
}
