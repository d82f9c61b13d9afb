/*
 * Builds analytics parameter maps for search result posts and sends them as exposure or click
 * events through Tracker. buildCommonParams adds either collection keys or file keys plus the
 * network type, and resolveIdentity classifies the sender relative to the signed-in account. The
 * public methods add rank, query and click area, and map the result type to path segments.
 * reportResultClick also sends a numeric interaction code through ApiFacade.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述： 上报服务
 */

public class SearchReporter {

    /**
     * POST 曝光埋点
     *
     * @param msg    当前消息
     * @param sender 发送者
     * @param query  查询语句
     * @param type   分类类型
     * @param rank   消息位置
     */
    public static void reportItemExposure(ChatMessage msg, UserProfile sender, String query
            , String type,int rank, int postRank) {
        // These stay empty strings unless type is "all" or "post", so other types add no type or
        // action text to the path.
        String typeVale = "";
        String actionValue = "";

        LinkedHashMap<String, String> params = buildCommonParams(msg, sender);
        params.put("identity",resolveIdentity(sender));
        params.put("rank", String.valueOf(rank));
        params.put("post_rank", String.valueOf(postRank));
        // query is added only when non-empty, unlike reportPostClick, which always puts it.
        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        // "all" gives /Globalsearch/All/PostItem and "post" gives /Globalsearch/Post/PostItem.
        if (TextUtils.equals(type, "all")) {
            typeVale = "/All";
            actionValue = "/PostItem";
        } else if (TextUtils.equals(type, "post")) {
            typeVale = "/Post";
            actionValue = "/PostItem";
        }
        Tracker.showVe(PathBuilder.createFrom("/Globalsearch").append(typeVale).append(actionValue).build(), null, params);
    }

    /**
     * POST 点击事件
     *
     * @param msg    当前消息
     * @param sender 发送者
     * @param query  查询语句
     * @param type   分类类型
     * @param rank   消息位置
     */
    public static void reportPostClick(Post msg, UserProfile sender, String query, String type,int rank) {
        String typeVale = "";
        String actionValue = "";

        LinkedHashMap<String, String> params = buildCommonParams(msg.getMessage(), sender);
        params.put("identity",resolveIdentity(sender));
        params.put("rank", String.valueOf(rank));
        // post_rank comes from the post's own sortOrder here, while reportItemExposure takes it as
        // an argument.
        if (msg!=null) {
            params.put("post_rank", String.valueOf(msg.sortOrder));
        }
        params.put("query", query);
        if (TextUtils.equals(type, "all")) {
            typeVale = "/All";
            actionValue = "/PostItem";
        } else if (TextUtils.equals(type, "post")) {
            typeVale = "/Post";
            actionValue = "/PostItem";
        }
        Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append(typeVale).append(actionValue).build(), null, params);
    }

    /**
     * 构建 POST params
     */
    private static LinkedHashMap buildCommonParams(ChatMessage msg, UserProfile sender) {
        LinkedHashMap<String, String> extParams = new LinkedHashMap<>();

        // Messages whose getType() is 6 report their folder's type, name, item count, total size
        // and id; all others report file keys.
        if (msg.getType() == 6) {
            extParams.put("collectiontype",resolveCollectionType(msg));
            extParams.put("collectionname", msg.getFolderInfo().getName());
            extParams.put("collectionnum", String.valueOf(msg.getFolderInfo().getItems().size()));
            extParams.put("collectionsize", "" + NumberFormatter.formatDuration(AppContext.get(), msg.getFolderInfo().getTotalSize()));
            extParams.put("collectionid", String.valueOf(msg.getFolderInfo().getCollectionId()));

        } else {
            FileEntry fileInfo = msg.getFileInfo();
            // With no file info, each file key is still added with a null value, which
            // LinkedHashMap allows.
            extParams.put("filename", fileInfo == null ? null : msg.getFileInfo().getTitle());
            extParams.put("fileformat", fileInfo == null ? null :
                    new MimeTypeResolver().resolve("." + FileUtils.getExtension(msg.getFileInfo().getPath())));
            extParams.put("filesize", fileInfo == null ? null :
                    NumberFormatter.formatDuration(AppContext.get(), msg.getFileInfo().getLength()));
            extParams.put("fileid", fileInfo == null ? null :
                    msg.getFileInfo().getMd5() + "/" + msg.getFileInfo().getLength());
        }
        extParams.put("network",NetworkUtil.getNetworkType());
        return extParams;
    }

    /**
     * Any folder type other than PHOTO, VIDEO or MUSIC is reported as "file".
     */
    private static String resolveCollectionType(final ChatMessage msg) {
        if (msg.getFolderInfo().getType() == MediaType.PHOTO) {
            return "photo";
        } else if (msg.getFolderInfo().getType() == MediaType.VIDEO) {
            return "video";
        } else if (msg.getFolderInfo().getType() == MediaType.MUSIC) {
            return "music";
        } else {
            return "file";
        }
    }


    /**
     * Checks run in a fixed order and the first match wins, so a guest account is always "guest",
     * even with a null sender. After that come "little_secretary" for supported uuids, "unknown"
     * for null, "me", then the contact cache: both flags give "friends", only isMyFriend gives
     * "following", only isHisFriend gives "follower". Anything else stays "stranger".
     */
    private static String resolveIdentity(UserProfile senderUP) {
        String userLogdentity = "stranger";
        if (AccountManager.getInstance().isGuestAccount()) {
            userLogdentity = "guest";
        } else if (senderUP != null && MessageTypeUtils.isSupportedType(senderUP.uuid)) {
            userLogdentity = "little_secretary";

        } else if (senderUP == null) {
            userLogdentity = "unknown";
        }
        //自己
        else if (senderUP != null && senderUP.getUuid() == AccountManager.getInstance().getUid()) {
            userLogdentity = "me";
        }
        //好友
        else if (ChatContactCache.getInstance().getRecord(senderUP.uuid) != null
                && ChatContactCache.getInstance().getRecord(senderUP.uuid).isMyFriend()
                && ChatContactCache.getInstance().getRecord(senderUP.uuid).isHisFriend()) {
            userLogdentity = "friends";
        }
        //我关注的人
        else if (ChatContactCache.getInstance().getRecord(senderUP.uuid) != null
                && ChatContactCache.getInstance().getRecord(senderUP.uuid).isMyFriend()) {
            userLogdentity = "following";
        }
        //粉丝
        else if (ChatContactCache.getInstance().getRecord(senderUP.uuid) != null
                && ChatContactCache.getInstance().getRecord(senderUP.uuid).isHisFriend()) {
            userLogdentity = "follower";
        }

        return userLogdentity;
    }

    //点击埋点
    public static void reportResultClick(Post msg, UserProfile sender, String clickArea,String query) {
        LinkedHashMap<String, String> params = buildCommonParams(msg.getMessage(), sender);
        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        if (!TextUtils.isEmpty(clickArea)) {
            params.put("click_area",clickArea);
        }
        params.put("post_id", String.valueOf(msg.postId));
        params.put("identity", resolveIdentity(sender));
        if (!TextUtils.isEmpty(msg.description)) {
            List<String> topict = ExpandHelper.findTopicTags(msg.description,false);
            if (!topict.isEmpty()) {
                // The tag list is stored through its toString, so tags a and b become "[a, b]".
                params.put("topicname", String.valueOf(topict));
            }
        }

        Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append("/Result").append("/Item").build(), null, params);
        // Also sends the click to the server as a numeric code built from the same click area.
        reportInteraction(msg.postId,clickArea);
    }

    private static void reportInteraction(long postId,String clickArea) {
        // Maps each click area to a code: content 1, avatar 2, download 3, like 4, unlike 5,
        // favorite 6, unfavorite 7, forward 8, more 9. Any other string, including "", gives 0.
        ApiFacade.reportEvent(postId, clickArea.equals("content")?1:
        clickArea.equals("avatar")?2:
                clickArea.equals("download")?3:
                        clickArea.equals("like")? 4:
                                clickArea.equals("unlike")?  5:
                                        clickArea.equals("favorite")?  6:
                                                clickArea.equals("unfavorite")?  7:
                                                        clickArea.equals("forward")?  8:
                                                                clickArea.equals("more")?  9:0);
    }

}
