/*
 * Fetches a share URL for a chat message on a background task. The task first unindexes the
 * message in FileRecordManager and then maps the message type to a share type code. It then asks
 * ApiFacade for the URL and relays the result or error to an optional callback, on whichever
 * thread ApiFacade calls back.
 */
package app.share;

public final class ShareDispatcher {

    public void shareContent(ChatMessage message, UserProfile userInfo, String url, Callback<String> callback) {

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The unindex runs before the URL request and whatever that request's outcome.
                FileRecordManager.getInstance().unindex(message);
                // The code defaults to 5. For message type 6 it depends on the folder's media
                // type: PHOTO gives 2, VIDEO gives 4, MUSIC gives 3, and anything else keeps 5.
                // Message types 2 to 5 pass through unchanged, and any other type keeps 5. For
                // example, a type 6 video gives 4, and a type 7 message gives 5.
                int type = 5;
                if (message.getType() == 6) {
                    MediaType mediaType = message.getFolderInfo().getType();
                    if (mediaType == MediaType.PHOTO) {
                        type = 2;
                    } else if (mediaType == MediaType.VIDEO) {
                        type = 4;
                    } else if (mediaType == MediaType.MUSIC) {
                        type = 3;
                    }
                } else if ((message.getType() == 5)
                        || message.getType() == 4
                        || message.getType() == 2
                        || message.getType() == 3) {
                    type = message.getType();
                }
                ApiFacade.getShareUrl(message, userInfo, url, type, new Callback<String>() {
                    @Override
                    public void onResult(String s) {
                        // A null callback is allowed; results and errors are then dropped.
                        if (callback != null) {
                            callback.onResult(s);
                        }
                    }

                    @Override
                    public void onError(int curIndex, int totalCount) {
                        if (callback != null) {
                            callback.onError(curIndex, totalCount);
                        }
                    }
                });
            }
        });

    }


}
