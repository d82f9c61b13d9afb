/*
 * Declares the navigation calls used to open the app's pages. One implementation is stored with
 * PageRouterHolder.setRouter and fetched with getRouter, so callers depend only on this interface.
 * Each call takes a Context, Activity or BaseFragment plus the object or id the page shows: a
 * GroupInfo, ChatMessage, Post, UserProfile, a list of strings or a numeric value.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface PageRouter {
    void openHomePage(Context context);
    void openUrlPage(Context context, String url);
    void openActivityPage(Activity activity);
    void openActivityPageWith(Activity activity, GroupInfo group);
    /**
     * openGroupInfoPage and its WithFlag and WithCode forms take the same ChatMessage; the extra
     * boolean or int is passed on to the implementation, which decides what it means.
     */
    void openGroupInfoPage(Context context, ChatMessage message);
    void openGroupInfoPageWithFlag(Context context, ChatMessage message, boolean flag);
    void openGroupInfoPageWithCode(Context context, ChatMessage message, int code);
    /**
     * The member-page calls follow the same pattern with a Post, adding a flag, one or two codes,
     * or in openMemberPageDetailed two codes and two flags.
     */
    void openMemberPage(Context context, Post message);
    void openMemberPageWithFlag(Context context, Post message, boolean flag);
    void openMemberPageWithCode(Context context, Post message, int code);
    void openMemberPageWithCodes(Context context, Post message, int code1, int code2);
    void openMemberPageDetailed(Context context, Post message, int code1, long code2, boolean flag1, boolean flag2);
    void openUserChatPage(Context context, UserProfile user, String type);
    void openBlacklistPage(Context context, UserProfile user, int account);
    void openUserDetailPage(Context context, UserProfile user, long code);
    void openUserProfilePageFrom(Context context, String source, UserProfile user);
    void openListPage(Context context, int category, List<String> item, String key);
    void openUserPage(Context context, long id);
    void openChatPage(Context context, long code, String type);
    void openChatPageWithFlag(Context context, long code, String type, boolean flag);
    void openGroupPage(Context context, long code, ChatMessage message, String item);
    void openFragmentPage(BaseFragment fragment, int code, long message);
    void closeActivityPage(Activity activity);
    void openSettingsPage(Context context);
    void openUserSettingsPageFrom(Context context, String source, UserProfile account);
    void openGroupSettingsPage(Context context, ChatMessage message);
    void openGroupSettingsPageWithCode(Context context, ChatMessage message, int code);
    void openMemberSettingsPage(Context context, Post message);
    void openUserSettingsPage(Context context, UserProfile user, String source);
    void finishActivityPage(Activity activity);
    void openProfilePage(Context context);
    void openGroupProfilePage(Context context, ChatMessage message);
    void openMemberProfilePage(Context context, Post message);
    void openGroupMembersPage(Context context, ChatMessage message);
    void openGroupFilesPage(Context context, ChatMessage message);
}
