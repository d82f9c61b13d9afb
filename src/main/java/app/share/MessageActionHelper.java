/*
 * Opens the right page for a favorited item and builds ChatMessage tasks from favorites.
 * handleMessageAction routes on message type: for items with a post, types 2 to 5 open a page
 * directly and type 6 reloads the post first through fetchThenForward. Items without a post get a
 * message built by createTaskFromMessage. Both paths report the open through FavoriteReport,
 * including types that open no page. createTaskFromResource builds a type-6 folder message from a
 * FolderItem's file list.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;

import com.blizchat.R;
import android.support.v4.app.FragmentManager;

public class MessageActionHelper {

    public static void handleMessageAction(Context context, FragmentManager fragmentManager, CollectionItem collectionItem) {
        // A null fileInfo returns early even when the item has a post.
        if (context == null || collectionItem == null || collectionItem.fileInfo == null) {
            return;
        }
        if (collectionItem.post != null) {
            switch (collectionItem.post.getMessage().getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    PageRouterHolder.getRouter().openMemberSettingsPage(context, collectionItem.post);
                    break;
                case 6:
                    fetchThenForward(context, fragmentManager, collectionItem);
                    break;
            }
            FavoriteReport.reportFileOpen(collectionItem.post.getMessage());
        } else if (collectionItem.fileInfo != null) {
            ChatMessage messageTask = createTaskFromMessage(collectionItem);
            if (messageTask == null) {
                return;
            }
            switch (messageTask.getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    PageRouterHolder.getRouter().openGroupProfilePage(context, messageTask);
                    break;
                case 6:
                    // A type-6 message built from a favorite carries only fileInfo, so a missing
                    // folder skips navigation but the open is still reported.
                    if (messageTask.getFolderInfo() == null) {
                        break;
                    }
                    // indexOf yields -1 when the file is not among the folder items, and -1 is
                    // passed on unchanged.
                    int position = messageTask.getFolderInfo().getItems().indexOf(collectionItem.fileInfo);
                    PageRouterHolder.getRouter().openGroupInfoPageWithCode(context, messageTask, position);
                    break;
            }
            FavoriteReport.reportFileOpen(messageTask);
        }
    }

    /**
     * Builds a message addressed to the current user: id composed from itemId with 2, session -2,
     * marked read and succeeded. The sender is the favorite's owner, or the current user when
     * getSenderId is 0.
     */
    public static ChatMessage createTaskFromMessage(CollectionItem content) {
        if (content == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        long senderId = AccountManager.getInstance().getUid();
        long favUid = content.getSenderId();
        if (favUid != 0) {
            senderId = favUid;
        }

        message.setMessageId(IdWorker.composeId(content.itemId, 2))
                .setSenderId(senderId)
                .setReceiverId(AccountManager.getInstance().getUid())
                .setSessionId(-2L)
                .setSendType(5)
                .setSessionType(2)
                .setType(content.contentType)
                .setReadStatus(1)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(content.getTimeStamp())
                .setFileInfo(content.fileInfo);
        return message;
    }

    /**
     * Returns null for a null resource or an empty file list. The message is addressed like
     * createTaskFromMessage but is always type 6 and carries postId, so a positive postId sends it
     * down the post branch in DownloadHelper.
     */
    public static ChatMessage createTaskFromResource(FolderItem resource) {
        if (resource == null || resource.files == null || resource.files.isEmpty()) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        long senderId = AccountManager.getInstance().getUid();
        long favUid = resource.getSenderId();
        if (favUid != 0) {
            senderId = favUid;
        }

        message.setMessageId(IdWorker.composeId(resource.favoriteId, 2))
                .setSenderId(senderId)
                .setReceiverId(AccountManager.getInstance().getUid())
                .setSessionId(-2L)
                .setSendType(5)
                .setSessionType(2)
                .setType(6)
                .setReadStatus(1)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(resource.getTimeStamp())
                .setPostId(resource.postId);

        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setName(resource.getName())
                .setType(Converter.typeFromCode(resource.contentType));
        folderInfo.setCollectionId(resource.folderId);
        folderInfo.setDisplayThumb(resource.coverUrl);
        folderInfo.setThumbUrl(resource.coverUrl);
        // setItemCount runs after addItems, so the count equals the files just added.
        folderInfo.addItems(resource.files).setItemCount(folderInfo.getLoadedCount());
        message.setFolderInfo(folderInfo);

        return message;
    }

    /**
     * Shows a "please wait" LoadingDialog, loads the post by id, and dismisses the dialog through
     * TaskRunner.post on both error and result.
     */
    private static void fetchThenForward(final Context context, FragmentManager fragmentManager, final CollectionItem collectionItem) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", context.getResources().getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(fragmentManager, "post");
        ApiFacade.loadRecommend(collectionItem.getPost().postId, new app.share.Callback() {
            @Override
            public void onError(int now, int total) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinish(Exception exception) {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResult(final Object o) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinish(Exception exception) {
                        Post post = (Post) o;
                        // Position is looked up in the freshly loaded folder; it is -1 when the
                        // favorited file is no longer in it.
                        int position = post.getMessage().getFolderInfo().getItems().indexOf(collectionItem.fileInfo);
                        PageRouterHolder.getRouter().openMemberPageWithCode(context, post, position);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }
}
