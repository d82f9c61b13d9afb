/*
 * Builds analytics parameter maps for discover page events and hands them to Tracker, as show
 * events for exposure and click events for taps, under paths built from "/Discover". Post events
 * start from buildMediaParams, which describes the attached file or folder, then add the viewer's
 * relation or account type, recommendation fields, the first category and any topic tags. Post
 * clicks also send a numeric action code through ApiFacade.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于发现页面的VE事件上报和点击事件上报
 */
public class DiscoverReporter {

    /** 标签埋点上报 */
    public static void reportDiscoverTag(String btn) {
        // LinkedHashMap keeps insertion order, so parameters reach Tracker in the order they are
        // put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("tag", btn);
        Tracker.showVe(EventBuilder.of("/Discover").append("/0").append("/0").build(), null, params);
    }

    /** 投票模块上报 */
    public static void reportVote(ChatSection vote, String tag) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("voteid", String.valueOf(vote.getId()));
        params.put("type", "vote");
        params.put("tag", tag);
        Tracker.showVe(EventBuilder.of("/Discover").append("/Item").append("/0").build(), null, params);
    }

    /** 话题模块上报 */
    public static void reportTopic(Topic item, String tag) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("topicname", item.name);
        params.put("tag", tag);
        Tracker.showVe(EventBuilder.of("/Discover").append("/Itemtopic").append("/0").build(), null, params);
    }


    /** 帖子模块埋点上报 */
    public static void reportItem(Post message, String tag) {
        // The media keys are inserted first, so they lead the map ahead of the post fields added
        // below.
        Map<String, String> params = buildMediaParams(message.getMessage());

        // The show event records how the viewer relates to the post's author, unlike the click
        // event, which records the viewer's account type.
        params.put("identity", getUserRelation(message.user));
        params.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));

        params.put("post_id", String.valueOf(message.postId));
        params.put("recommend_type", String.valueOf(message.type));
        params.put("recommend_src", String.valueOf(message.cachedIndex));
        params.put("tag", tag);
        // Only the first category is sent, and the value is null when the array is missing or
        // empty.
        params.put("cat", (message.categories != null && message.categories.length > 0) ? message.categories[0] : null);

        // Age is given in whole days by integer division of milliseconds. For example, a post
        // created 90,000,000 ms ago gives 90,000,000 / 1000 / 60 / 60 / 24 = 1 day, with the
        // remainder dropped.
        params.put("age", String.valueOf((System.currentTimeMillis() - message.createTime) / 1000 / 60 / 60 / 24));
        if (!TextUtils.isEmpty(message.description)) {
            List<String> tags = ExpandHelper.findTopicTags(message.description, false);
            if (!tags.isEmpty()) {
                // The tag list is sent in List.toString form, for example "[a, b]".
                params.put("topicname", String.valueOf(tags));
            }
        }
        Tracker.showVe(EventBuilder.of("/Discover").append("/Item").append("/0").build(), null, params);
    }


    /** 话题项上报 */
    public static void reportTopicExposure(Topic item, String tag) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("topicname", item.name);
        params.put("tag", tag);
        // This sends a click event on the same /Discover/Itemtopic/0 path that reportTopic sends
        // as a show event.
        Tracker.clickVe(EventBuilder.of("/Discover").append("/Itemtopic").append("/0").build(), null, params);
    }

    /**
     * 帖子点击上报, clickArea 为点击的区域.
     */
    public static void reportItemClick(Post message, String clickArea, String tag) {

        Map<String, String> params = buildMediaParams(message.getMessage());

        params.put("click_area", clickArea);
        params.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));

        params.put("post_id", String.valueOf(message.postId));
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        params.put("recommend_type", String.valueOf(message.type));
        params.put("recommend_src", String.valueOf(message.cachedIndex));
        params.put("tag", tag);
        params.put("cat", (message.categories != null && message.categories.length > 0) ? message.categories[0] : null);

        if (!TextUtils.isEmpty(message.description)) {
            List<String> tags = ExpandHelper.findTopicTags(message.description, false);
            if (!tags.isEmpty()) {
                params.put("topicname", String.valueOf(tags));
            }
        }
        Tracker.clickVe(EventBuilder.of("/Discover").append("/Item").append("/0").build(), null, params);

        //action report
        reportPostAction(message.postId, clickArea);

    }


    /** 点击发布埋点上报 */
    public static void reportPublish(String tab) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        params.put("tag", tab);
        Tracker.clickVe(EventBuilder.of("/Discover").append("/Publish").append("/0").build(), null, params);
    }


    /** 构造post的通用属性 */
    private static LinkedHashMap buildMediaParams(ChatMessage mediaMessage) {
        // A message of type 6 is described by its folder: name, item count, formatted total size
        // and collection id. Any other message is described by its single file entry.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        if (mediaMessage.getType() == 6) {
            params.put("collectionname", mediaMessage.getFolderInfo().getName());
            params.put("collectionnum", String.valueOf(mediaMessage.getFolderInfo().getItems().size()));
            // The leading "" + turns the formatter's result into a String before it is stored.
            params.put("collectionsize", "" + NumberFormatter.formatDateTimePair(
                    AppContext.get(), mediaMessage.getFolderInfo().getTotalSize()));
            params.put("collectionid",
                    String.valueOf(mediaMessage.getFolderInfo().getCollectionId()));

        } else {
            FileEntry fileEntry = mediaMessage.getFileInfo();

            // Without a file entry, all four file keys are still added, each with a null value.
            params.put("filename", (fileEntry == null) ? null : mediaMessage.getFileInfo().getTitle());
            params.put("fileformat", (fileEntry == null) ? null : new MimeTypeResolver().resolve("." + FileUtils.getExtension(
                    mediaMessage.getFileInfo().getPath())));
            params.put("filesize", (fileEntry == null) ? null : NumberFormatter.formatDateTimePair(
                    AppContext.get(), mediaMessage.getFileInfo().getLength()));
            // fileid joins the MD5 and the byte length, for example "<md5>/1024".
            params.put("fileid", (fileEntry == null) ? null : (mediaMessage.getFileInfo().getMd5()
                    + "/" + mediaMessage.getFileInfo().getLength()));

        }
        params.put("type", getMediaType(mediaMessage));
        params.put("network", NetworkUtil.getNetworkType());

        return params;
    }


    /** 获取多媒体的类型 */
    private static String getMediaType(ChatMessage message) {
        String temp;
        // Type 6 is further split by folder media type, with any unmatched folder type counted as
        // filecollection. Types 2, 4 and 3 map to photo, video and music.
        if (message.getType() == 6) {
            if (message.getFolderInfo().getType() == MediaType.PHOTO) {
                temp = "photocollection";

            } else if (message.getFolderInfo().getType() == MediaType.VIDEO) {
                temp = "videocollection";

            } else if (message.getFolderInfo().getType() == MediaType.MUSIC) {
                temp = "musiccollection";

            } else {  // 没有处理的其他文件类型, 统一放入到filecollection
                temp = "filecollection";
            }
        } else if (message.getType() == 2) {
            temp = "photo";

        } else if (message.getType() == 4) {
            temp = "video";

        } else if (message.getType() == 3) {
            temp = "music";

        } else { // 不能识别的多媒体文件 统一放入到file内( 即单个文件 )
            temp = "file";
        }
        return temp;
    }



    /**
     * 获取当前用户和目标用户的关系
     * @param userInfo 目标用户
     */
    private static String getUserRelation(UserProfile userInfo) {

        // A type-one account is reported as guest before any check on the target user.
        if (AccountManager.getInstance().isTypeOneAccount()) {
            return "guest";
        }

        String result = "stranger";
        // The order of checks decides overlaps. The supported-type check wins over "me", and the
        // mutual check runs before the one-way checks, so a user with both flags is reported as
        // friends. Without any flag the result is stranger.
        if (MessageTypeUtils.isSupportedType(userInfo.uuid)) {
            result = "little_secretary";
        } else if (userInfo.getUuid() == AccountManager.getInstance().getUid()) {
            result = "me";
        } else if (userInfo.isMyFriend() && userInfo.isHisFriend()) {
            result = "friends";
        } else if (userInfo.isMyFriend()) {
            result = "following";
        } else if (userInfo.isHisFriend()) {
            result = "follower";
        }

        return result;
    }

    /**
     * Maps clickArea to a numeric event code for ApiFacade. type must not be null, because
     * equals is called on it.
     */
    private static void reportPostAction(long postId, String type) {
        // An unmatched click area leaves the code at 0, and that 0 is still sent to ApiFacade.
        int eventType = 0;

        if (type.equals("content")) {
            eventType = 1;
        } else if (type.equals("avatar")) {
            eventType = 2;
        } else if (type.equals("download")) {
            eventType = 3;
        } else if (type.equals("like")) {
            eventType = 4;
        } else if (type.equals("unlike")) {
            eventType = 5;
        } else if (type.equals("favorite")) {
            eventType = 6;
        } else if (type.equals("unfavorite")) {
            eventType = 7;
        } else if (type.equals("forward")) {
            eventType = 8;
        } else if (type.equals("more")) {
            eventType = 9;
        }

        ApiFacade.reportEvent(postId,eventType);
    }
}
