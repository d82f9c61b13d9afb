/*
 * Sends analytics events for the detail search screen: opening it, going back, showing results and
 * result items, and clicking a post among the results, plus a click on "More" for the detail
 * page's own posts. Result-item and post-click maps carry file or collection details, the network
 * type and an identity value. A post click also sends a numeric action code for the click area
 * through ApiFacade.reportEvent.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchTracker2 {

    /**
     * The id is sent under "weshareid" only when it is non-empty; otherwise the map stays empty.
     */
    public static void openDetailSearch(String wesharid) {

        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(wesharid)) {
            values.put("weshareid", wesharid);
        }
        Tracker.showVe(PathBuilder.createFrom("/DetailSearch")
                .append("/0")
                .append("/0")
                .build(), null, values);
    }

    public static void reportSearchBack() {
        // No parameters: null is passed for both extra arguments.
        Tracker.clickVe(PathBuilder.createFrom("/DetailSearch")
                .append("/Back")
                .append("/0")
                .build(), null, null);
    }


    public static void reportMyPostsMore() {

        Tracker.clickVe(PathBuilder.createFrom("/Detail")
                .append("/MyPosts")
                .append("/More")
                .build());
    }

    public static void openSearchResult(String query,int recall) {

        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(query)) {
            values.put("query", query);
        }

        // recall is reduced to a flag: any positive count gives "1", and zero or a negative count
        // gives "0", e.g. 12 gives "1".
        values.put("recall",recall>0?"1":"0");

        Tracker.showVe(PathBuilder.createFrom("/DetailSearch")
                .append("/Result")
                .append("/0")
                .build(), null, values);
    }

    public static void reportSearchResultItem(ChatMessage message, UserProfile sender, String key,int position){

        LinkedHashMap values = buildFileParams(message);


        // getIdentity returns "unknown" for a null sender unless the account is type one, which
        // gives "guest".
        values.put("identity",getIdentity(sender));

        if (!TextUtils.isEmpty(key)) {
            values.put("query", key);
        }

        // rank is the position as passed in, sent as a decimal string.
        values.put("rank", String.valueOf(position));

        Tracker.showVe(PathBuilder.createFrom("/DetailSearch")
                .append("/Result")
                .append("/Item")
                .build(), null, values);

    }

    public static void reportPostClick(Post post, String clickArea, String query) {

        LinkedHashMap values = buildFileParams(post.getMessage());

        if (!TextUtils.isEmpty(query)) {
            values.put("query", query);
        }
        if (!TextUtils.isEmpty(clickArea)) {
            values.put("click_area", clickArea);
        }

        values.put("post_id", String.valueOf(post.postId));


        // The identity here comes from post.user, not from a separately passed sender.
        values.put("identity", getIdentity(post.user));

        if (!TextUtils.isEmpty(post.description)) {
            List<String> result = ExpandHelper.findTopicTags(post.description, false);
            if (!result.isEmpty()) {
                values.put("topicname", String.valueOf(result));
            }

        }

        Tracker.clickVe(PathBuilder.createFrom("/DetailSearch")
                .append("/Result")
                .append("/Item")
                .build(), null, values);
        // Runs after the click event and maps clickArea to a numeric code for the server.
        reportPostAction(post.postId, clickArea);
    }


    // Collection messages (type 6) report folder details, all others the single file.
    private static LinkedHashMap buildFileParams(ChatMessage message) {

        LinkedHashMap values = new LinkedHashMap();

        if(message.getType()== 6){

            values.put("collectiontype", getCollectionType(message));
            values.put("collectionname", message.getFolderInfo().getName());
            values.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            values.put("collectionsize",""+ NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFolderInfo().getTotalSize()));
            values.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));

        }else {


            FileEntry fileInfo = message.getFileInfo();

            // Without file info, each file key is still put, with a null value, so the key set
            // stays the same for every non-collection message.
            values.put("filename", fileInfo==null?null:message.getFileInfo().getTitle());
            values.put("fileformat", fileInfo==null?null:new MimeTypeResolver().getMimeType("." + FileUtils.getFileExtension(message.getFileInfo().getPath())));
            values.put("filesize", fileInfo==null?null:NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFileInfo().getLength()));
            // fileid joins the MD5 and the byte length with a slash, e.g. "<md5>/2048" for a
            // 2048-byte file.
            values.put("fileid", fileInfo!=null?(message.getFileInfo().getMd5() + "/" + message.getFileInfo().getLength()):null);

        }

        values.put("network",NetworkUtil.getNetworkType());

        return values;
    }


    private static String getCollectionType(ChatMessage item) {

        // Any folder type other than photo, video or music reports "file".
        if (item.getFolderInfo().getType() == MediaType.PHOTO) {
            return "photo";
        } else if (item.getFolderInfo().getType() == MediaType.VIDEO) {
            return "video";
        } else if (item.getFolderInfo().getType() == MediaType.MUSIC) {
            return "music";
        } else {
            return "file";
        }
    }

    /**
     * First match wins: "guest" for a type-one account, "unknown" for a null user, then
     * supported-type uuid, own uid, both follow flags, isMyFriend, and isHisFriend; no record or
     * no match gives "stranger".
     */
    private static String getIdentity(UserProfile userInfo) {

        if (AccountManager.getInstance().isTypeOneAccount()) {
            return "guest";
        } else {
            if (userInfo == null) {
                return "unknown";
            }

            String iden = "stranger";

            if (MessageTypeUtils.isSupportedType(userInfo.uuid)) {
                iden = "little_secretary";
            } else if (userInfo.getUuid() == AccountManager.getInstance().getUid()) {
                iden = "me";
            } else if (ChatContactCache.getInstance().getRecord(userInfo.uuid) != null
                    && ChatContactCache.getInstance().getRecord(userInfo.uuid).isMyFriend()
                    && ChatContactCache.getInstance().getRecord(userInfo.uuid).isHisFriend()) {
                iden = "friends";
            } else if (ChatContactCache.getInstance().getRecord(userInfo.uuid) != null
                    && ChatContactCache.getInstance().getRecord(userInfo.uuid).isMyFriend()) {
                iden = "following";
            } else if (ChatContactCache.getInstance().getRecord(userInfo.uuid) != null
                    && ChatContactCache.getInstance().getRecord(userInfo.uuid).isHisFriend()) {
                iden = "follower";
            }
            return iden;
        }
    }


    /**
     * Maps the click area to a code: content 1, avatar 2, download 3, like 4, unlike 5, favorite
     * 6, unfavorite 7, forward 8, more 9. Any other value, including null or empty, sends 0. For
     * example, "like" sends 4. The comparisons start from the literals, so a null action does not
     * throw.
     */
    private static void reportPostAction(long id, String action) {

        int acInt = 0;
        if ("content".equals(action)) {
            acInt = 1;
        } else if ("avatar".equals(action)) {
            acInt = 2;
        } else if ("download".equals(action)) {
            acInt = 3;
        } else if ("like".equals(action)) {
            acInt = 4;
        } else if ("unlike".equals(action)) {
            acInt = 5;
        } else if ("favorite".equals(action)) {
            acInt = 6;
        } else if ("unfavorite".equals(action)) {
            acInt = 7;
        } else if ("forward".equals(action)) {
            acInt = 8;
        } else if ("more".equals(action)) {
            acInt = 9;
        }


        ApiFacade.reportEvent(id, acInt);

    }
}
