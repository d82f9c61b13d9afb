/*
 * Wraps single app settings as static getters and setters. Each one builds a fresh SettingsStore
 * and reads or writes one fixed key with a fixed default. Some methods take a Context from the
 * caller, while others fetch one from AppContext.get(). The per-user accessors pass the user id as
 * text to the two-argument SettingsStore constructor. Counters are read through their own getter
 * and written back plus one, the autoplay and play-movie getters fall back to a RemoteConfig
 * value, and getLuckGuideAge turns the stored first startup time into a day count.
 */
package app.share;

import android.content.Context;

public class AppPrefs {
    /**
     * Read-modify-write across two separate SettingsStore instances: the current count comes from
     * getPortalTimes, which gives 0 when nothing is stored, so the first call stores 1 and the
     * next stores 2.
     */
    public static void incrementPortalTimes(Context c) {
        new SettingsStore(c).setInt("portal_times", getPortalTimes(c) + 1);
    }

    public static int getPortalTimes(Context c) {
        return new SettingsStore(c).getInt("portal_times", 0);
    }

    public static boolean setFirstStartupTime(Context c, long time) {
        new SettingsStore(c).setLong("first_startup_time", time);
        // Returns true whatever the write did, so callers cannot learn of a failed write from this
        // value.
        return true;
    }

    public static long getFirstStartupTime(Context c) {
        // 0L stands for no first startup recorded, and getLuckGuideAge relies on that to return
        // -1.
        return new SettingsStore(c).getLong("first_startup_time", 0L);
    }

    public static void setSecondDayStartup(Context c, boolean isSecondDayStartup) {
        new SettingsStore(c).setBoolean("second_day_startup", isSecondDayStartup);
    }

    public static boolean isSecondDayStartup(Context c) {
        // Holds only what setSecondDayStartup last wrote, and is false before any write.
        return new SettingsStore(c).getBoolean("second_day_startup", false);
    }

    public static void setStartAppTime(Context c, long time) {
        new SettingsStore(c).setLong("start_app_time", time);
    }

    public static long getShowUpgradeDialogTime(Context c) {
        return new SettingsStore(c).getLong("show_upgrade_dialog_time", 0L);
    }

    public static void setShowUpgradeDialogTime(Context c, long time) {
        new SettingsStore(c).setLong("show_upgrade_dialog_time", time);
    }

    /**
     * Takes no Context and fetches one from AppContext.get(). Like setFirstStartupTime, it returns
     * true unconditionally after the write.
     */
    public static boolean incrementStartAppCount() {
        Context c = AppContext.get();
        new SettingsStore(c).setInt("start_app_count", getStartAppCount() + 1);
        return true;
    }

    public static int getStartAppCount() {
        Context c = AppContext.get();
        return new SettingsStore(c).getInt("start_app_count", 0);
    }

    public static void setAllowSwitchAccount(boolean allowSwitchAccount) {
        new SettingsStore(AppContext.get()).setBoolean("allow_switch_account", allowSwitchAccount);
    }

    public static boolean isAllowSwitchAccount() {
        return new SettingsStore(AppContext.get()).getBoolean("allow_switch_account", false);
    }

    public static boolean hasInstalledShortcut(Context c) {
        // Defaults to true, so this reports an installed shortcut until the key has been written
        // with false.
        return new SettingsStore(c).getBoolean("has_install_shortcut", true);
    }

    public static void setCommonServiceStartTime(Context c, long time) {
        new SettingsStore(c).setLong("common_service_start_time", time);
    }

    public static long getCommonServiceStartTime(Context c) {
        return new SettingsStore(c).getLong("common_service_start_time", 0L);
    }

    public static void setUserPresentReportTime(Context c, long time) {
        new SettingsStore(c).setLong("user_present_report_time", time);
    }

    public static long getUserPresentReportTime(Context c) {
        return new SettingsStore(c).getLong("user_present_report_time", 0L);
    }

    public static void setNotificationCount(long userId, Context c, long count) {
        // The user id goes into the store as its decimal text, so 42 becomes "42". The
        // notification keys below are read and written through the store built for that id.
        new SettingsStore(c, String.valueOf(userId)).setLong("notification_count", count);
    }

    public static long getNotificationCount(long userId, Context c) {
        return new SettingsStore(c, String.valueOf(userId)).getLong("notification_count", 0L);
    }

    public static void setNotificationTime(long userId, Context c, long time) {
        new SettingsStore(c, String.valueOf(userId)).setLong("notification_time", time);
    }

    public static long getNotificationTime(long userId, Context c) {
        return new SettingsStore(c, String.valueOf(userId)).getLong("notification_time", 0L);
    }

    public static void setNotificationShow(long userId, Context c, boolean isShow) {
        new SettingsStore(c, String.valueOf(userId)).setBoolean("notification_show", isShow);
    }

    public static boolean isNotificationShow(long userId, Context c) {
        return new SettingsStore(c, String.valueOf(userId)).getBoolean("notification_show", false);
    }

    public static void setMyDownloadsTipShow(long userId, Context c, int count) {
        // Stores an int count rather than a flag, and reads default to 0.
        new SettingsStore(c, String.valueOf(userId)).setInt("my_downloads_tip_show", count);
    }

    public static int getMyDownloadsTipShow(long userId, Context c) {
        return new SettingsStore(c, String.valueOf(userId)).getInt("my_downloads_tip_show", 0);
    }

    public static boolean isOpenDebug() {
        return new SettingsStore(AppContext.get()).getBoolean("open_debug", false);
    }

    public static void setOpenDebug(boolean open) {
        new SettingsStore(AppContext.get()).setBoolean("open_debug", open);
    }

    public static void setLoadContactsSuccess(boolean isSuccess) {
        new SettingsStore(AppContext.get()).setBoolean("load_contacts_success", isSuccess);
    }

    public static void setFlag(String flag, boolean success) {
        // The key is whatever the caller passes, so it shares this store with the fixed keys in
        // this class.
        new SettingsStore(AppContext.get()).setBoolean(flag, success);
    }

    public static boolean hasFlag(String flag) {
        // contains reports presence, not value, so a flag written with setFlag(flag, false) still
        // makes this return true.
        return new SettingsStore(AppContext.get()).contains(flag);
    }

    public static String getFlashLayoutScheme() {
        // Uses the one-argument getString, so with the key absent the result is whatever that
        // SettingsStore overload returns.
        return new SettingsStore(AppContext.get()).getString("flash_layout_scheme");
    }

    public static boolean isVideoPlaySwitch() {
        return new SettingsStore(AppContext.get()).getBoolean("video_play_switch", false);
    }

    public static void setVideoPlaySwitch(boolean videoPlaySwitch) {
        new SettingsStore(AppContext.get()).setBoolean("video_play_switch", videoPlaySwitch);
    }

    public static boolean isChangeVideoBgColor() {
        return new SettingsStore(AppContext.get()).getBoolean("change_video_bg_color", false);
    }

    public static void setChangeVideoBgColor(boolean changeVideoBgColor) {
        new SettingsStore(AppContext.get()).setBoolean("change_video_bg_color", changeVideoBgColor);
    }

    public static boolean isUpdateDbForFavorites() {
        return new SettingsStore(AppContext.get()).getBoolean("update_db_for_favorites", true);
    }

    public static void setUpdateDbForFavorites(boolean updateDb) {
        new SettingsStore(AppContext.get()).setBoolean("update_db_for_favorites", updateDb);
    }

    public static boolean isOnlyMovieSwitch() {
        return new SettingsStore(AppContext.get()).getBoolean("only_movie_switch", false);
    }

    public static void setOnlyMovieSwitch(boolean onlyMovieSwitch) {
        new SettingsStore(AppContext.get()).setBoolean("only_movie_switch", onlyMovieSwitch);
    }

    public static void setAutoplayVideo(boolean autoplayVideo) {
        new SettingsStore(AppContext.get()).setBoolean("autoplay_video", autoplayVideo);
    }

    public static boolean isAutoplayVideo() {
        // A locally stored value wins. Only when the key was never written does the RemoteConfig
        // value for the same key apply, with false as its default. RemoteConfig is queried on
        // every call because the default argument is evaluated before the lookup.
        return new SettingsStore(AppContext.get()).getBoolean("autoplay_video", RemoteConfig.getBoolean(
                "autoplay_video", false));
    }

    public static boolean isAutoplayMovie() {
        // Same order as isAutoplayVideo: the local value first, then the RemoteConfig
        // "autoplay_movie" value, then false.
        return new SettingsStore(AppContext.get()).getBoolean("autoplay_movie", RemoteConfig.getBoolean(
                "autoplay_movie", false));
    }

    public static void setPlayMovie(boolean playMovie) {
        new SettingsStore(AppContext.get()).setBoolean("play_movie", playMovie);
    }

    public static boolean isPlayMovie() {
        // setPlayMovie writes a local override, and until it is called the RemoteConfig
        // "play_movie" value decides.
        return new SettingsStore(AppContext.get()).getBoolean("play_movie", RemoteConfig.getBoolean(
                "play_movie", false));
    }

    public static void setImdbGuestTip(boolean isShow) {
        new SettingsStore(AppContext.get()).setBoolean("imdb_guest_tip", isShow);
    }

    public static boolean isImdbGuestTip() {
        return new SettingsStore(AppContext.get()).getBoolean("imdb_guest_tip", false);
    }

    public static void setLanguageCardGuide(Context c, boolean isShow) {
        new SettingsStore(c).setBoolean("language_card_guide", isShow);
    }

    public static boolean isLanguageCardGuide(Context c) {
        return new SettingsStore(c).getBoolean("language_card_guide", false);
    }

    public static void dismissClickFeedGuide() {
        // This guide key is inverted: the default true means show, and dismissing writes false.
        // This class offers no call that writes true again.
        new SettingsStore(AppContext.get()).setBoolean("click_feed_guide", false);
    }

    public static boolean shouldShowClickFeedGuide() {
        return new SettingsStore(AppContext.get()).getBoolean("click_feed_guide", true);
    }

    public static void incrementDiscoverShowCount() {
        // Same read-then-write counter as the others, so the first call stores 1.
        new SettingsStore(AppContext.get()).setInt("discover_show_count", getDiscoverShowCount() + 1);
    }

    public static int getDiscoverShowCount() {
        return new SettingsStore(AppContext.get()).getInt("discover_show_count", 0);
    }

    public static void setEditPostGuestTip(boolean isShow) {
        new SettingsStore(AppContext.get()).setBoolean("edit_post_guest_tip", isShow);
    }

    public static boolean isEditPostGuestTip() {
        return new SettingsStore(AppContext.get()).getBoolean("edit_post_guest_tip", false);
    }

    public static void hideVipWatchReadTip() {
        new SettingsStore(AppContext.get()).setBoolean("vip_watch_read_tip", false);
    }

    public static boolean shouldShowVipWatchReadTip() {
        return new SettingsStore(AppContext.get()).getBoolean("vip_watch_read_tip", true);
    }

    public static void hideVipWatchDesc() {
        new SettingsStore(AppContext.get()).setBoolean("vip_watch_desc", false);
    }

    public static boolean shouldShowVipWatchDesc() {
        return new SettingsStore(AppContext.get()).getBoolean("vip_watch_desc", true);
    }

    public static void setNewestFollowingPostId(long postId) {
        new SettingsStore(AppContext.get()).setLong("newest_following_post_id", postId);
    }

    public static long getNewestFollowingPostId() {
        // 0L is returned until a post id has been stored.
        return new SettingsStore(AppContext.get()).getLong("newest_following_post_id", 0L);
    }

    public static void setUtmContent(String content) {
        new SettingsStore(AppContext.get()).setString("utm_content", content);
    }

    public static String getUtmContent() {
        // Returns "" when no content has been stored.
        return new SettingsStore(AppContext.get()).getString("utm_content", "");
    }

    public static void setUtmTerm(String term) {
        new SettingsStore(AppContext.get()).setString("utm_term", term);
    }

    public static boolean isFeelingLuck() {
        return new SettingsStore(AppContext.get()).getBoolean("feeling_luck", false);
    }

    public static void setFeelingLuck(boolean feelingLuck) {
        new SettingsStore(AppContext.get()).setBoolean("feeling_luck", feelingLuck);
    }

    public static void hideFeelingLuckGuide() {
        new SettingsStore(AppContext.get()).setBoolean("feeling_luck_guide", false);
    }

    public static boolean shouldShowFeelingLuckGuide() {
        return new SettingsStore(AppContext.get()).getBoolean("feeling_luck_guide", true);
    }

    /**
     * Whole days since the first startup; -1 while no first startup time is stored.
     */
    public static long getLuckGuideAge() {
        long first = getFirstStartupTime(AppContext.get());
        // A stored 0 is the value a missing key produces, so it is treated as no startup recorded
        // rather than as a time at the epoch.
        if (first == 0) {
            return -1;
        }
        // Integer division by 86,400,000 ms per day truncates toward zero. 2.5 days after first
        // startup gives 2. A clock 12 hours behind the stored time gives -43,200,000 / 86,400,000
        // = 0. A full day or more behind gives a negative count.
        return (System.currentTimeMillis() - first) / (24L * 60 * 60 * 1000);
    }

    public static void hideFeelingLuckEnterGuide() {
        new SettingsStore(AppContext.get()).setBoolean("feeling_luck_enter_guide", false);
    }

    public static boolean shouldShowFeelingLuckEnterGuide() {
        return new SettingsStore(AppContext.get()).getBoolean("feeling_luck_enter_guide", true);
    }

    public static boolean markRateShowed() {
        Context c = AppContext.get();
        // Unlike most setters here, it passes on the boolean that setBoolean returns.
        return new SettingsStore(c).setBoolean("rate_showed", true);
    }

    public static boolean isRateShowed() {
        Context c = AppContext.get();
        return new SettingsStore(c).getBoolean("rate_showed", false);
    }

    public static void incrementRateViewShowCount() {
        Context c = AppContext.get();
        // Read-modify-write, with 0 when absent, so the first call stores 1.
        new SettingsStore(c).setInt("rate_view_show_count", getRateViewShowCount() + 1);
    }

    public static int getRateViewShowCount() {
        Context c = AppContext.get();
        return new SettingsStore(c).getInt("rate_view_show_count", 0);
    }

    public static void setRateLastShowVersion(String version) {
        Context c = AppContext.get();
        new SettingsStore(c).setString("rate_last_show_version", version);
    }

    public static String getRateLastShowVersion() {
        Context c = AppContext.get();
        // Returns "" when no version has been recorded, so any real version string compares as
        // different.
        return new SettingsStore(c).getString("rate_last_show_version", "");
    }

    public static void setRateLastShowDate(long date) {
        Context c = AppContext.get();
        new SettingsStore(c).setLong("rate_last_show_date", date);
    }

    public static long getRateLastShowDate() {
        Context c = AppContext.get();
        return new SettingsStore(c).getLong("rate_last_show_date", 0L);
    }

    public static void setLiteSessionGuide(boolean isShow) {
        new SettingsStore(AppContext.get()).setBoolean("lite_session_guide", isShow);
    }

    public static boolean isLiteSessionGuide() {
        return new SettingsStore(AppContext.get()).getBoolean("lite_session_guide", false);
    }

    public static void setFavoriteCount(long count) {
        new SettingsStore(AppContext.get()).setLong("favorite_count", count);
    }

    public static long getFavoriteCount() {
        // Defaults to -1 rather than 0, so a caller can tell a count that was never stored from a
        // stored zero.
        return new SettingsStore(AppContext.get()).getLong("favorite_count", -1L);
    }

    public static void setRateFiveStars(long value) {
        new SettingsStore(AppContext.get()).setLong("rate_five_stars", value);
    }

    public static long getRateFiveStars() {
        return new SettingsStore(AppContext.get()).getLong("rate_five_stars", 0L);
    }

    public static void setInviteFriendsOk(boolean isOk) {
        new SettingsStore(AppContext.get()).setBoolean("invite_friends_ok", isOk);
    }

    public static boolean isInviteFriendsOk() {
        return new SettingsStore(AppContext.get()).getBoolean("invite_friends_ok", false);
    }

    public static void setInviteFriendsNo(long value) {
        new SettingsStore(AppContext.get()).setLong("invite_friends_no", value);
    }

    public static long getInviteFriendsNo() {
        return new SettingsStore(AppContext.get()).getLong("invite_friends_no", 0L);
    }

    public static int getInviteFriendsUiPopupTimes() {
        return new SettingsStore(AppContext.get()).getInt("invite_friends_ui_popup_times", 0);
    }

    public static void incrementInviteFriendsUiPopupTimes() {
        // Same read-then-write counter pattern, starting from 0.
        new SettingsStore(AppContext.get()).setInt("invite_friends_ui_popup_times", getInviteFriendsUiPopupTimes() + 1);
    }

    public static void setInviteFriendsLastPopupVersion(String version) {
        Context c = AppContext.get();
        new SettingsStore(c).setString("invite_friends_last_popup_version", version);
    }

    public static String getInviteFriendsLastPopupVersion() {
        Context c = AppContext.get();
        return new SettingsStore(c).getString("invite_friends_last_popup_version", "");
    }

    public static void setInviteFriendsPopupShown() {
        // The key written is the version text last saved by setInviteFriendsLastPopupVersion, not
        // a fixed name, so that setter must run first. getIntByKey with the same version then
        // returns 1, and it returns 0 for any version not marked.
        new SettingsStore(AppContext.get()).setInt(getInviteFriendsLastPopupVersion(), 1);
    }

    public static int getIntByKey(String key) {
        // Generic int read with default 0. Given a version string, it reads back the marker set by
        // setInviteFriendsPopupShown.
        return new SettingsStore(AppContext.get()).getInt(key, 0);
    }
}
