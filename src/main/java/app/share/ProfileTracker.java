/*
 * Builds parameter maps for analytics events on a user's detail page and sends them through
 * Tracker as view, click or popup events under paths that start with /Detail. Every report except
 * the photo-upload click adds an "identity" value that classifies the user relative to the current
 * account. Item events also carry file or collection details and the network type from
 * buildItemParams. The maps are LinkedHashMaps, so their keys keep insertion order.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class ProfileTracker {

    public static void reportProfileView(UserProfile userInfo,String portal) {

        // buildIdentityParams already puts "identity" first. With a non-null user, the put below
        // writes the same key again, which replaces the value but keeps it in first position.
        LinkedHashMap values = buildIdentityParams(userInfo);

        // A null or empty portal leaves the key out.
        if(!TextUtils.isEmpty(portal)){
            values.put("portal",portal);
        }

        if (userInfo != null) {
            values.put("identity", getIdentity(userInfo));
        }

        Tracker.showVe(PathBuilder.createFrom("/Detail")
                .append("/0")
                .append("/0")
                .build(), null, values);
    }

    public static void reportItemView(ChatMessage message,UserProfile userInfo){


        LinkedHashMap values = buildItemParams(message,userInfo);

        // getIdentity returns "unknown" for a null userInfo (or "guest" for a type-one account)
        // instead of failing.
        values.put("identity",getIdentity(userInfo));

        Tracker.showVe(PathBuilder.createFrom("/Detail")
                .append("/Item")
                .append("/0")
                .build(), null, values);
    }

    public static void reportUploadPhotos(String portal,String status){
        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        // status is put even when it is null; portal goes to clickPopup as a separate argument,
        // not into the map.
        values.put("status",status);

        Tracker.clickPopup(PathBuilder.createFrom("/Detail")
                .append("/UploadPhotos")
                .build(), null,portal, values);

    }

    public static void reportPostClick(Post post, UserProfile sender, String clickArea) {

        LinkedHashMap values = buildItemParams(post.getMessage(),sender);

        if (!TextUtils.isEmpty(clickArea)) {
            values.put("click_area", clickArea);
        }

        // postId is sent as its decimal string.
        values.put("post_id", String.valueOf(post.postId));
        values.put("identity", getIdentity(sender));

        if (!TextUtils.isEmpty(post.description)) {
            // Topic tags from the description are sent in List.toString form, e.g. two tags a and
            // b become "[a, b]"; with no tags the key is left out.
            List<String> result = ExpandHelper.findTopicTags(post.description, false);
            if (!result.isEmpty()) {
                values.put("topicname", String.valueOf(result));
            }

        }


        Tracker.clickVe(PathBuilder.createFrom("/Detail")
                .append("/Item")
                .append("/0")
                .build(), null, values);
    }

    // Collection messages (type 6) report folder details, all others the single file.
    private static LinkedHashMap buildItemParams(ChatMessage message,UserProfile sender){
        LinkedHashMap values = new LinkedHashMap();

        if(message.getType()== 6){

            values.put("collectiontype", getCollectionType(message));
            values.put("collectionname", message.getFolderInfo().getName());
            values.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            values.put("collectionsize",""+ NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFolderInfo().getTotalSize()));
            values.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));

        }else {


            FileEntry fileInfo = message.getFileInfo();

            // Without file info, each file key is still put, with a null value, so every
            // non-collection message reports the same key set.
            values.put("filename", fileInfo==null?null:message.getFileInfo().getTitle());
            values.put("fileformat", fileInfo==null?null:new MimeTypeResolver().getMimeType("." + FileUtils.getFileExtension(message.getFileInfo().getPath())));
            values.put("filesize", fileInfo==null?null:NumberFormatter.formatDateTimePair(AppContext.getContext(), message.getFileInfo().getLength()));
            // fileid joins the MD5 and the byte length with a slash, e.g. a 2048-byte file gives
            // "<md5>/2048".
            values.put("fileid", fileInfo!=null?(message.getFileInfo().getMd5() + "/" + message.getFileInfo().getLength()):null);

        }

        // The network type is added last, after the collection or file keys.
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
     * Checks run in order and the first match wins. A type-one account gives "guest" whatever the
     * user. Then a null user gives "unknown". Then come supported-type uuid, own uid, both follow
     * flags, isMyFriend only, and isHisFriend only. A user with no cache record, or matching none
     * of these, is "stranger". For example, a record with isMyFriend true and isHisFriend false
     * gives "following".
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
     * Starts a map whose first key is "identity", for the profile-view report.
     */
    private static LinkedHashMap buildIdentityParams(UserProfile userInfo){
        LinkedHashMap values = new LinkedHashMap();

        values.put("identity", getIdentity(userInfo));

        return values;
    }
}
