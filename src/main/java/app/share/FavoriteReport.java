/*
 * Sends tracking events for the favorites page, each built from a "/Favorite" path, and
 * buildParams turns a message's type into event parameters. getCachedPath fetches a file through
 * Glide and returns its local path.
 */
package app.share;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

public class FavoriteReport {

    /**
     * Blocks the calling thread until Glide has downloaded the URL at 100 by 100, then returns the
     * file's absolute path. Returns null if the wait is interrupted or the load fails. Glide does
     * not allow this blocking get on the main thread.
     */
    public static  String getCachedPath(Context context, String url) {
        FutureTarget<File> request = Glide.with(context)
                .load(url)
                .downloadOnly(100, 100);
        try {
            return request.get().getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reportPortal(String previousTitle) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // With a null title the event is sent with an empty params map.
        if (previousTitle != null) {
            params.put("portal", previousTitle);
        }
        Tracker.showVe(PathBuilder.createFrom("/Favorite")
                .append("/0")
                .append("/0")
                .build(), null, params);
    }

    public static void reportFileOpen(ChatMessage message) {
        Tracker.clickVe(PathBuilder.createFrom("/Favorite")
                .append("/File").append("/0")
                .build(), null, buildParams(message));
    }

    public static void reportFilePress(ChatMessage message) {
        Tracker.clickVe(PathBuilder.createFrom("/Favorite")
                        .append("/File").append("/Press")
                        .build(),
                null, buildParams(message));
    }

    /**
     * Forward, share and delete all use the "/Favorite" and "/Press" popup path and differ only in
     * the action string.
     */
    public static void reportForward(ChatMessage message) {
        Tracker.clickPopup(PathBuilder.createFrom("/Favorite").append("/Press")
                        .build(),
                null, "/Forward", buildParams(message));
    }

    public static void reportShare(ChatMessage message) {
        Tracker.clickPopup(PathBuilder.createFrom("/Favorite").append("/Press")
                        .build(),
                null, "/Share", buildParams(message));
    }

    public static void reportDelete(ChatMessage message) {
        Tracker.clickPopup(PathBuilder.createFrom("/Favorite").append("/Press")
                        .build(),
                null, "/Delete", buildParams(message));
    }

    /**
     * Type 6 gives "type" = "collection" and a "collection_type" of video, photo or music, or an
     * empty string for any other folder media type. Types 2 to 5 give photo, music, video and
     * file, type 1 gives an empty map, and any other type sends "type" as an empty string. For
     * example, a type 3 message yields {type=music}.
     */
    public static LinkedHashMap<String, String> buildParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String type = "";
        // type 6 is a collection, type 1 a text message that carries no type
        if(message.getType() == 6){
            String mediaType = "";
            MediaType folderMediaType = message.getFolderInfo().getType();
            if(folderMediaType.equals(MediaType.VIDEO)){
                mediaType = "video";
            }else if (folderMediaType.equals(MediaType.PHOTO)){
                mediaType = "photo";
            }else if (folderMediaType.equals(MediaType.MUSIC)){
                mediaType = "music";
            }
            type = "collection";
            params.put("type", type);
            params.put("collection_type", mediaType);
        }else{
            if (message.getType() != 1) {
                switch (message.getType()) {
                    case 2:
                        type = "photo";
                        break;
                    case 3:
                        type = "music";
                        break;
                    case 4:
                        type = "video";
                        break;
                    case 5:
                        type = "file";
                        break;
                    default:
                        break;
                }
                params.put("type", type);
            }
        }
        return params;
    }

}
