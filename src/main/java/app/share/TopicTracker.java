/*
 * Builds parameter maps and sends topic-detail show and click events through Tracker. Item events
 * share buildCommonParams, which describes the post's message attachment and the network type.
 * They then add the post id, user id, recommend type, an identity label and any topic tags found
 * in the post description. Item clicks also report a numeric action code for the clicked area
 * through ApiFacade.reportEvent.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class TopicTracker {

    public static void trackTopicDetail(Topic topic) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("topicname", topic.name);
        params.put("postcount", String.valueOf(topic.postCount));
        params.put("followerscount", String.valueOf(topic.followTime));
        params.put("participantcount", String.valueOf(topic.participantCount));

        Tracker.showVe(PathBuilder.createFrom("/Topicdetail")
                .append("/0")
                .append("/0")
                .build(), null, params);
    }

    public static void trackItemView(Post post) {
        LinkedHashMap<String, String> parms = buildCommonParams(post.getMessage());
        // For item views the identity describes the post's author relative to the current account;
        // item clicks instead report the current account's type.
        parms.put("identity", resolveIdentity(post.user));
        parms.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
        parms.put("post_id", String.valueOf(post.postId));
        parms.put("recommend_type", String.valueOf(post.type));

        if (!(TextUtils.isEmpty(post.description))) {
            // Tags are sent as the string form of the list, and the key is left out when the
            // description has none.
            List<String> topicNames = ExpandHelper.findTopicTags(post.description, false);
            if (!topicNames.isEmpty())
                parms.put("topicname", String.valueOf(topicNames));
        }

        Tracker.showVe(PathBuilder.createFrom("/Topicdetail")
                .append("/Item")
                .append("/0")
                .build(), null, parms);
    }

    public static void trackItemClick(Post post, String content) {
        LinkedHashMap<String, String> parms = buildCommonParams(post.getMessage());
        parms.put("click_area", content);
        parms.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
        parms.put("post_id", String.valueOf(post.postId));
        parms.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
        parms.put("recommend_type", String.valueOf(post.type));

        if (!(TextUtils.isEmpty(post.description))) {
            List<String> topicNames = ExpandHelper.findTopicTags(post.description, false);

            if (!topicNames.isEmpty())
                parms.put("topicname", String.valueOf(topicNames));
        }

        Tracker.clickVe(PathBuilder.createFrom("/Topicdetail")
                .append("/Item")
                .append("/0")
                .build(), null, parms);

        reportContentAction(post.postId, content);
    }

    public static void trackPublishClick() {
        LinkedHashMap<String, String> parms = new LinkedHashMap<>();

        parms.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));

        Tracker.clickVe(PathBuilder.createFrom("/Topicdetail")
                .append("/Publish")
                .append("/0")
                .build(), null, parms);
    }

    /**
     * Type 6 messages report folder fields. Other messages report file fields, each null when the
     * message has no FileEntry.
     */
    private static LinkedHashMap buildCommonParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Type 6 is a folder (collection) message
        if (message.getType() == 6) {
            params.put("collectionname", message.getFolderInfo().getName());
            params.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            String fileSize = NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFolderInfo().getTotalSize());
            // Concatenating with "" turns a null formatted size into the text "null" instead of a
            // null value.
            params.put("collectionsize", "" + fileSize);
            params.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));
        } else {
            FileEntry fileInfo = message.getFileInfo();
            params.put("filename", fileInfo == null ? null : message.getFileInfo().getTitle());
            params.put("fileformat", fileInfo == null ? null : (new MimeTypeResolver()).getFormatName("." + FileUtils.getExtension(message.getFileInfo().getPath())));
            params.put("filesize", fileInfo == null ? null : NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFileInfo().getLength()));
            // The file id joins the md5 and the length with a slash, for example the md5 followed
            // by "/1024" for a 1024-byte file.
            params.put("fileid", fileInfo == null ? null : (message.getFileInfo().getMd5() + "/" + message.getFileInfo().getLength()));
        }

        // Type and network are added in both branches.
        params.put("type", resolveTypeName(message));
        params.put("network", NetworkUtil.getNetworkType());

        return params;
    }

    private static String resolveTypeName(ChatMessage message) {
        // Every branch below assigns a label, so this empty value is always replaced.
        String typeName = "";

        if (message.getType() == 6) {
            // Folder messages are labeled by the folder's media type; any other media type gives
            // "filecollection".
            if (message.getFolderInfo().getType() == MediaType.PHOTO) {
                typeName = "photocollection";
            } else if (message.getFolderInfo().getType() == MediaType.VIDEO) {
                typeName = "videocollection";
            } else if (message.getFolderInfo().getType() == MediaType.MUSIC) {
                typeName = "musiccollection";
            } else {
                typeName = "filecollection";
            }
        } else if (message.getType() == 2) {
            typeName = "photo";
        } else if (message.getType() == 4) {
            typeName = "video";
        } else if (message.getType() == 3) {
            typeName = "music";
        } else {
            typeName = "file";
        }

        return typeName;
    }

    private static String resolveIdentity(UserProfile user) {
        // Type-one accounts are labeled "guest" without looking at the user.
        if (AccountManager.getInstance().isTypeOneAccount())
            return "guest";

        String identity = "stranger";

        // Checked in order: a uuid accepted by MessageTypeUtils.isSupportedType, then the current
        // user, then the friend flags in both directions. A user with neither flag stays
        // "stranger".
        if (MessageTypeUtils.isSupportedType(user.uuid)) {
            identity = "little_secretary";
        } else if (user.getUuid() == AccountManager.getInstance().getUid()) {
            identity = "me";
        } else {
            if (user.isMyFriend() && user.isHisFriend()) {
                identity = "friends";
            } else if (user.isMyFriend()) {
                identity = "following";
            } else  if (user.isHisFriend()) {
                identity = "follower";
            }
        }

        return identity;
    }

    private static void reportContentAction(long postId, String cotent) {
        int actionType = 0;

        // Maps the click area to codes 1 to 9, for example "like" to 4 and "more" to 9, and any
        // other area sends 0. The content must not be null, because equals is called on it.
        actionType = cotent.equals("content") ? 1 :
                cotent.equals("avatar") ? 2 :
                        cotent.equals("download") ? 3 :
                                cotent.equals("like") ? 4 :
                                        cotent.equals("unlike") ? 5 :
                                                cotent.equals("favorite") ? 6 :
                                                        cotent.equals("unfavorite") ? 7 :
                                                                cotent.equals("forward") ? 8 :
                                                                        cotent.equals("more") ? 9 : 0;

        ApiFacade.reportEvent(postId, actionType);
    }
}
