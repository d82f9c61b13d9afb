/*
 * Routes the app to its chat, profile, forward, collection, preview, search and detail screens.
 * Each method builds an Intent or an argument Bundle and starts the screen in one of three ways:
 * CommonActivity with a fragment, FragmentContainerActivity with a fragment class name, or a
 * dedicated activity. Messages, posts, groups and lists travel as JSON strings made by
 * AppContext.toJson. Several routes dispatch on the message type code and end in
 * openMemberPageDetailed, which refreshes the download state on a background task before choosing
 * between the video player and the transfer detail screen. The class has no fields, so calls share
 * no state.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldalia.imt.account.login.phone.PhoneLoginActivity;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.imt.main.FragmentContainerActivity;
import com.meldalia.imt.profile.user.UserProfileActivity;
import com.meldalia.imt.sessions.chat.ChatActivity;
import com.meldalia.imt.sessions.chat.transdetail.collection.PostCollectionActivity;
import com.meldalia.imt.sessions.chat.transdetail.video.VideoDetailActivity;

import java.util.List;

public class ChatNavigatorImpl implements PageRouter {
    /**
     * Opens ChatActivity for the session. NEW_TASK allows a non-Activity context to start it, and
     * CLEAR_TOP removes activities above an existing ChatActivity in the task. A null context goes
     * to Preconditions.checkNotNull and is not silently skipped as in most other routes.
     */
    @Override
    public void openUserPage(Context context, long sessionId) {
        Preconditions.checkNotNull(context);
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("key_from_source", "Session");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same ChatActivity launch as openUserPage. First it writes the keyword into msg's
     * extras, so the keyword travels inside the serialized message under key_item. msg is modified
     * in place and must not be null.
     */
    @Override
    public void openGroupPage(Context context, long sessionId, ChatMessage msg, String keyWord) {
        Preconditions.checkNotNull(context);

        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("key_from_source", "Session");
        msg.setExtra("key_word", keyWord);
        intent.putExtra("key_item", AppContext.toJson(msg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Goes through openUserSettingsPage and then openChatPageWithFlag, so this ends on the user's
     * profile screen, not on a chat screen.
     */
    @Override
    public void openUserChatPage(Context context, UserProfile userInfo, String source) {
        openUserSettingsPage(context, userInfo, source);
    }

    @Override
    public void openChatPage(Context context, long userId, String source) {
        openChatPageWithFlag(context, userId, source, false);
    }

    @Override
    public void openUserSettingsPage(Context context, UserProfile userInfo, String source) {
        openChatPageWithFlag(context, userInfo.uuid, source, false);
    }

    /**
     * Opens a profile screen with the user id, the source (as portal) and the scroll_to_post flag
     * as arguments. A null context or an id of zero or below opens nothing. On API 21 and later it
     * uses UserProfileActivity with UserProfileFragment; on older releases it uses CommonActivity
     * with UserProfileFragment2.
     */
    @Override
    public void openChatPageWithFlag(Context context, long userId, String source, boolean flag) {
        if (context == null || userId <= 0) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putLong("user_id", userId);
        arguments.putString("portal", source);
        arguments.putBoolean("scroll_to_post", flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UserProfileActivity.launch(context, new UserProfileFragment(), arguments);
        } else {
            CommonActivity.startWithFragmentArgs(context, new UserProfileFragment2(), arguments);
        }
    }


    /**
     * Shows MyQrCodeFragment inside CommonActivity; a null context opens nothing.
     */
    @Override
    public void openHomePage(Context context) {
        if (context == null) {
            return;
        }
        CommonActivity.startWithFragment(context, new MyQrCodeFragment());
    }

    /**
     * Shows QRScanFragment inside CommonActivity.
     */
    @Override
    public void openSettingsPage(Context context) {
        if (context == null) {
            return;
        }
        CommonActivity.startWithFragment(context, new QRScanFragment());
    }

    /**
     * The sender must already be in ChatContactCache, otherwise nothing opens. A message tied to a
     * post (post id above zero) is wrapped in a Post that carries this author and the message
     * text, then opened through openMemberPage in model_post mode. Any other message is forwarded
     * in model_forward_msg mode. message must not be null.
     */
    @Override
    public void openGroupInfoPage(Context context, ChatMessage message) {
        if (context == null) {
            return;
        }
        UserProfile user = ChatContactCache.getInstance().getRecord(message.getSenderId());
        if (user == null) {
            return;
        }
        if (message.getPostId() > 0) {
            Post post = new Post();
            post.postId = message.getPostId();
            post.description = message.getText();
            post.user = user;
            post.setMessage(message);
            openMemberPage(context, post);
            return;
        }
        Bundle b = new Bundle();
        b.putString("session_msg", AppContext.toJson(message));
        b.putString("model_type", "model_forward_msg");
        CommonActivity.startWithFragmentArgs(context, new ForwardFragment(), b);
    }

    /**
     * Uses the same ForwardFragment as the forward route, but in model_create_msg mode.
     */
    @Override
    public void openGroupSettingsPage(Context context, ChatMessage message) {
        Bundle b = new Bundle();
        b.putString("session_msg", AppContext.toJson(message));
        b.putString("model_type", "model_create_msg");
        CommonActivity.startWithFragmentArgs(context, new ForwardFragment(), b);
    }

    @Override
    public void openMemberPage(Context context, Post post) {
        if (context == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("post_item", AppContext.toJson(post));
        b.putString("model_type", "model_post");
        CommonActivity.startWithFragmentArgs(context, new ForwardFragment(), b);
    }

    /**
     * FragmentContainerActivity gets the fragment to show by its class name under
     * fragment_class_name. Here that is TransferCenterFragment, with fromPage as the source.
     */
    @Override
    public void openUrlPage(Context context, String fromPage) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name", TransferCenterFragment.class.getName());
        intent.putExtra("key_from_source", fromPage);
        context.startActivity(intent);
    }

    /**
     * Shows GroupProfileFragment with the group serialized under group_info. A null activity or
     * group opens nothing.
     */
    @Override
    public void openActivityPageWith(Activity activity, GroupInfo groupInfo) {
        if (activity == null || groupInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name", GroupProfileFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("group_info", AppContext.toJson(groupInfo));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Only the user's uuid is passed, not the whole profile, together with the session id.
     */
    @Override
    public void openUserDetailPage(Context context, UserProfile userInfo, long sessionId) {
        if (context == null || userInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("user_info", userInfo.uuid);
        bundle.putLong("session_id", sessionId);
        ChatInfoFragment fragment = new ChatInfoFragment();
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(context, fragment);
    }

    /**
     * Started for a result, so the answer comes back to this fragment's onActivityResult with
     * requestCode. The session id is stored under group_id.
     */
    @Override
    public void openFragmentPage(BaseFragment fragment, int requestCode, long sessionId) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name", ForwardContactsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", sessionId);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * fromPage is stored under the token key, next to the serialized profile.
     */
    @Override
    public void openUserProfilePageFrom(Context context, String fromPage, UserProfile userInfo) {
        ProfileUpdateFragment2 fragment = new ProfileUpdateFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("token", fromPage);
        bundle.putString("user_info", AppContext.toJson(userInfo));
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(context, fragment);
    }

    @Override
    public void openUserSettingsPageFrom(Context context, String fromPage, UserProfile userInfo) {
        ProfileUpdateFragment fragment = new ProfileUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_info", AppContext.toJson(userInfo));
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(context, fragment);
    }

    /**
     * The Intent's component is bound to the application context, but the caller's context starts
     * it, so context must not be null.
     */
    @Override
    public void openProfilePage(Context context) {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name", ContactAddFragment.class.getName());
        context.startActivity(intent);
    }

    /**
     * Dispatches on the message type. Type 2 opens the single photo preview, types 3 to 5 open the
     * index-0 route of openGroupInfoPageWithCode, and type 6 opens the collection route. Any other
     * type opens nothing.
     */
    @Override
    public void openGroupProfilePage(Context context, ChatMessage message) {
        if (context == null || message == null) {
            return;
        }
        switch (message.getType()) {
            case 2:
                openSinglePhotoPreview(context, message);
                break;
            case 3:
            case 4:
            case 5:
                openGroupInfoPageWithCode(context, message, 0);
                break;
            case 6:
                openGroupFilesPage(context, message);
                break;
        }
    }

    /**
     * For a post-linked message it builds a Post. The author comes from ChatContactCache or, when
     * the sender is unknown, from a placeholder profile with the sender id and an empty nickname.
     * It then opens the detail route with info and play both true. Otherwise a type 6 PHOTO folder
     * opens the album preview at index, and anything else opens the shared file detail with index
     * serialized as JSON. message must not be null.
     */
    @Override
    public void openGroupInfoPageWithCode(Context context, ChatMessage message, int index) {
        if (context == null) {
            return;
        }
        if (message.getPostId() > 0) {
            Post post = new Post();
            post.postId = message.getPostId();
            post.description = message.getText();
            UserProfile user = ChatContactCache.getInstance().getRecord(message.getSenderId());
            if (user == null) {
                user = new UserProfile();
                user.uuid = message.getSenderId();
                user.setNickname("");
            }
            post.user = user;
            post.setMessage(message);
            openMemberPageDetailed(context, post, index, 0, true, true);
        } else {
            if (message.getType() == 6
                    && message.getFolderInfo().getType() == MediaType.PHOTO) {
                openGroupSettingsPageWithCode(context, message, index);
            } else {
                FileDetailFragment.SharedFileDetail fragment = new FileDetailFragment.SharedFileDetail();
                Bundle arguments = new Bundle();
                arguments.putString("transfer_detail_msg", AppContext.toJson(message));
                arguments.putString("transfer_detail_file_index", AppContext.toJson(index));
                fragment.setArguments(arguments);

                CommonActivity.startWithFragment(context, fragment);
            }
        }
    }

    /**
     * Same as openMemberPageWithFlag with flag set to true.
     */
    @Override
    public void openMemberSettingsPage(Context context, Post post) {
        openMemberPageWithFlag(context, post, true);
    }

    /**
     * Needs a post with an author and a message. The author is added to ChatContactCache when
     * missing, so lookups by sender id in the routes above find it. Then it dispatches on type
     * like openGroupProfilePage, except that type 6 opens the post collection. flag becomes the
     * detail route's play argument.
     */
    @Override
    public void openMemberPageWithFlag(Context context, Post post, boolean flag) {
        if (context == null || post == null || post.user == null) {
            return;
        }

        long userId = post.user.uuid;
        if (!ChatContactCache.getInstance().containsRecord(userId)) {
            ChatContactCache.getInstance().addRecordIfAbsent(post.user);
        }

        ChatMessage message = post.getMessage();
        switch (message.getType()) {
            case 2:
                openSinglePhotoPreview(context, message);
                break;
            case 3:
            case 4:
            case 5:
                openMemberPageDetailed(context, post, 0, 0, false, flag);
                break;
            case 6:
                openMemberProfilePage(context, post);
                break;
        }
    }

    /**
     * flag is stored as build_from_msg. openGroupInfoPageWithFlag passes true when it builds the
     * Post from a message; openMemberProfilePage passes false.
     */
    public void openPostCollection(Context context, Post post, boolean flag) {
        if (context == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("key_transfer_collection_post", AppContext.toJson(post));
        arguments.putBoolean("build_from_msg", flag);
        PostCollectionActivity.start(context, arguments);
    }

    /**
     * The user id goes under key_user_id and flag under key_portal. userInfo and context must be
     * non-null.
     */
    @Override
    public void openBlacklistPage(Context context, UserProfile userInfo, int flag) {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name", FriendRequestFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putLong("key_user_id", userInfo.uuid);
        bundle.putInt("key_portal", flag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void closeActivityPage(Activity activity) {
        CommonActivity.startWithFragment(activity, new GuestLoginFragment());
    }

    /**
     * Starts PhoneLoginActivity. The sibling closeActivityPage shows GuestLoginFragment instead.
     */
    @Override
    public void finishActivityPage(Activity activity) {
        PhoneLoginActivity.start(activity);
    }

    /**
     * The list is serialized as JSON under key_obj. key_word is added only when the keyword is
     * neither null nor empty, so in that case the fragment finds no such argument.
     */
    @Override
    public void openListPage(Context context, int index, List<String> objMap, String keyWord) {
        if (context == null) {
            return;
        }
        ChatPreviewFragment fragment = new ChatPreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("key_index", index);
        if (!TextUtils.isEmpty(keyWord)) {
            arguments.putString("key_word", keyWord);
        }
        arguments.putString("key_obj", AppContext.toJson(objMap));
        fragment.setArguments(arguments);

        CommonActivity.startWithFragment(context, fragment);
    }

    @Override
    public void openActivityPage(Activity activity) {
        // Passes search type 62 with an empty keyword.
        openSearch(activity, 62, "");
    }

    /**
     * 打开搜索页
     */
    public void openSearch(Activity context, int searchType, String keyword) {
        if (context == null) {
            return;
        }
        // The search type and keyword travel as fragment arguments. CommonSearchActivity hosts the
        // fragment, not CommonActivity.
        LocalSearchFragment fragment = new LocalSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", searchType);
        arguments.putString("keyword", keyword);
        fragment.setArguments(arguments);

        CommonSearchActivity.startSearch(context, fragment);
    }

    @Override
    public void openGroupFilesPage(Context context, ChatMessage message) {
        openGroupInfoPageWithFlag(context, message, false);
    }

    /**
     * A post-linked message gets a Post built the same way as in openGroupInfoPageWithCode, with a
     * cached or placeholder author, and opens PostCollectionActivity with build_from_msg true. Any
     * other message opens CollectionFragment with the serialized message and flag as
     * key_is_favorites.
     */
    @Override
    public void openGroupInfoPageWithFlag(Context context, ChatMessage message, boolean flag) {
        if (context == null) {
            return;
        }
        if (message.getPostId() > 0) {
            Post post = new Post();
            post.postId = message.getPostId();
            post.description = message.getText();
            UserProfile user = ChatContactCache.getInstance().getRecord(message.getSenderId());
            if (user == null) {
                user = new UserProfile();
                user.uuid = message.getSenderId();
                user.setNickname("");
            }
            post.user = user;
            post.setMessage(message);
            openPostCollection(context, post, true);
        } else {
            CollectionFragment fragment = new CollectionFragment();
            Bundle arguments = new Bundle();
            arguments.putString("key_transfer_collection_msg", AppContext.toJson(message));
            arguments.putBoolean("key_is_favorites", flag);
            fragment.setArguments(arguments);

            CommonActivity.startWithFragment(context, fragment);
        }
    }

    @Override
    public void openMemberProfilePage(Context context, Post post) {
        openPostCollection(context, post, false);
    }

    /**
     * Hosts FavoritesDetailFragment with the message serialized under key_favorites.
     */
    @Override
    public void openGroupMembersPage(Context context, ChatMessage message) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_class_name",
                FavoritesDetailFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("key_favorites", AppContext.toJson(message));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens PhotoPreviewFragment2 in single-photo mode, with the message serialized under
     * key_item.
     */
    public void openSinglePhotoPreview(Context context, ChatMessage msg) {
        if (context == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("key_item", AppContext.toJson(msg));
        arguments.putString("preview_type", "preview_single_photo");
        CommonActivity.startWithFragmentArgs(context, new PhotoPreviewFragment2(), arguments);
    }

    /**
     * The author is cached before any check. After that, only a type 6 message with 0 <= index <
     * item count opens anything. If index equals position and at least one item follows it, the
     * whole collection opens; otherwise the album preview opens at index. Example with 3 items:
     * index 1 and position 1 gives 3 > 2, so the collection opens; index 2 and position 2 gives 3
     * > 3, which is false, so the preview opens.
     */
    @Override
    public void openMemberPageWithCodes(Context context, Post post, int index, int position) {
        if (context == null || post == null || post.user == null) {
            return;
        }
        long userId = post.user.uuid;
        if (!ChatContactCache.getInstance().containsRecord(userId)) {
            ChatContactCache.getInstance().addRecordIfAbsent(post.user);
        }
        ChatMessage message = post.getMessage();
        if (message.getType() != 6) {
            return;
        }
        if (index < 0) {
            return;
        }
        if (message.getFolderInfo().getItems().isEmpty() || message.getFolderInfo().getItems().size() <= index) {
            return;
        }
        if (index == position && message.getFolderInfo().getItems().size() > position + 1) {
            openMemberProfilePage(context, post);
        } else {
            openGroupSettingsPageWithCode(context, message, index);
        }
    }

    @Override
    public void openGroupSettingsPageWithCode(Context context, ChatMessage message, int index) {
        if (context == null) {
            return;
        }
        AlbumPreviewFragment fragment = new AlbumPreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("key_item", AppContext.toJson(message));
        arguments.putInt("key_index", index);
        fragment.setArguments(arguments);
        CommonActivity.startWithFragment(context, fragment);
    }

    /**
     * Accepts only a type 6 message with an index inside its folder items. post.user is
     * dereferenced after these checks, so it must be set. A PHOTO folder opens the album preview;
     * other folders open the detail route with info false and play true.
     */
    @Override
    public void openMemberPageWithCode(Context context, Post post, int index) {
        if (context == null || post == null || post.getMessage() == null
                || post.getMessage().getType() != 6) {
            return;
        }
        if (!(index >= 0 && index < post.getMessage().getFolderInfo().getItems().size())) {
            return;
        }
        long userId = post.user.uuid;
        if (!ChatContactCache.getInstance().containsRecord(userId)) {
            ChatContactCache.getInstance().addRecordIfAbsent(post.user);
        }
        if (post.getMessage().getFolderInfo().getType() == MediaType.PHOTO) {
            openGroupSettingsPageWithCode(context, post.getMessage(), index);
        } else {
            openMemberPageDetailed(context, post, index, 0, false, true);
        }
    }

    /**
     * On a background task it replaces the post's message with its latest download task state and
     * unindexes it in FileRecordManager. onFinish then inspects the file at index, which must
     * exist, to choose the screen. post is changed in place, so callers see the refreshed message.
     */
    @Override
    public void openMemberPageDetailed(Context context, Post post, int index,
                                       long resumePosition, boolean info, boolean play) {
        if (context == null || post == null) {
            return;
        }
        TaskRunner.run(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                post.setMessage(DownloadHelper.resolveLatestTask(post.getMessage()));
                FileRecordManager.getInstance().unindex(post.getMessage());
            }

            @Override
            public void onFinish(Exception e) {
                FileEntry file = post.getMessage().getFileAt(index);
                boolean streamable = !TextUtils.isEmpty(file.getStreamUrl());
                // Files up to the video_can_play size stay playable; 1,200,000 is passed as the
                // fallback for that limit. Bigger files are playable only if either playback
                // preference is on. Example: a 2,000,000 file with both preferences off is not
                // playable.
                boolean playable = (file.getFileSize() > RemoteConfig.getLong("video_can_play", 1200 * 1000))
                            ? (AppPrefs.isVideoPlaySwitch() || AppPrefs.isPlayMovie())
                        : true;
                // Only video checks playability. It needs a stream URL and either type 4 or a type
                // 6 VIDEO folder. music needs type 3 with a stream URL, and movie needs a type 6
                // MUSIC folder with a stream URL.
                boolean video = (((streamable && post.getMessage().getType() == 4)
                                && playable)
                        || ((streamable && post.getMessage().getType() == 6
                        && post.getMessage().getFolderInfo().getType() == MediaType.VIDEO) && playable));
                boolean music = post.getMessage().getType() == 3
                        && streamable;
                boolean movie = post.getMessage().getType() == 6
                        && post.getMessage().getFolderInfo().getType() == MediaType.MUSIC && streamable;
                // Any of the three sends the post to VideoDetailActivity with index, resume
                // position, info and play. Everything else, including every type 5 message, opens
                // TransferDetailFragment, which gets the index as JSON but no resume position or
                // play flag.
                if (video || music || movie) {
                    Bundle arguments = new Bundle();
                    arguments.putString("transfer_detail_post", AppContext.toJson(post));
                    arguments.putInt("reume_play_window_index", index);
                    arguments.putLong("resume_play_position", resumePosition);
                    arguments.putBoolean("build_from_msg", info);
                    arguments.putBoolean("auto_play", play);
                    VideoDetailActivity.start(context, arguments);
                } else {
                    TransferDetailFragment fragment = new TransferDetailFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("transfer_detail_post", AppContext.toJson(post));
                    arguments.putString("transfer_detail_file_index", AppContext.toJson(index));
                    arguments.putBoolean("build_from_msg", info);
                    fragment.setArguments(arguments);
                    CommonActivity.startWithFragment(context, fragment);
                }
            }
        });

    }
}
