/*
 * Turns shared content into a new outgoing chat message and opens the group settings page for it.
 * Single items become an item message, while lists, collections and message groups are flattened
 * into one collection message typed by their shared media type, or FILE when types mix. The start
 * methods open the page themselves, with entries prepared on a TaskRunner whose callback opens the
 * page; the prepare and build methods do the same work but return the message to the caller. Each
 * message produced is flagged as newly created.
 */
package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferLauncher {
    /**
     * Any null argument or an empty list makes this a no-op, and no page opens if no message could
     * be built.
     */
    public static void startTransfer(final Context context, final List<MediaItem2> list, MediaType mediaType) {
        if (context == null || list == null || list.isEmpty() || mediaType == null) {
            return;
        }
        final ChatMessage createListTask = createListTask(list, mediaType);
        if (createListTask == null) {
            return;
        }
        FolderFlagUtils.setNewCreated(createListTask, true);
        PageRouterHolder.getRouter().openGroupSettingsPage(context, createListTask);
    }

    public static void startTransferItem(Context context, MediaItem2 mediaItem2) {
        if (context == null || mediaItem2 == null) {
            return;
        }
        ChatMessage createItemTask = createItemTask(mediaItem2);
        if (createItemTask == null) {
            return;
        }
        FolderFlagUtils.setNewCreated(createItemTask, true);
        PageRouterHolder.getRouter().openGroupSettingsPage(context, createItemTask);
    }

    /**
     * The entry must be non-null; entries without a positive timestamp are ignored. Only
     * MessageGroup and TransferItem entries start anything.
     */
    public static void startEntry(Context context, ChatEntry chatEntry) {
        if (context == null || chatEntry.getTimestamp() <= 0) {
            return;
        }
        if (chatEntry instanceof MessageGroup) {
            startGroupInBackground(context, (MessageGroup) chatEntry);
        } else if (chatEntry instanceof TransferItem) {
            startMessageInBackground(context, (TransferItem) chatEntry);
        }
    }

    /**
     * Flattening runs in execute and the page opens in callback; the callback ignores its
     * exception argument and acts only when execute stored a result, so a group whose parts yield
     * no items opens nothing.
     */
    private static void startGroupInBackground(final Context context, final MessageGroup messageGroup) {
        if (context == null || messageGroup == null || messageGroup.isEmpty()) {
            return;
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {
            ChatMessage result;

            @Override
            public void execute() {
                ArrayList arrayList = new ArrayList();
                MediaType mediaType = null;
                for (TransferItem transferItem : messageGroup.messages) {
                    if (transferItem.isCollection()) {
                        DownloadItem task = transferItem.getTask();
                        boolean receive = task.getDirection() == DownloadItem.Direction.RECEIVE;
                        BaseItem collection = task.getSource().getCollection(receive);
                        if (!collection.isLoaded()) {
                            // A load failure is swallowed and iteration continues over whatever
                            // items the collection already holds.
                            try {
                                DataRepository.getInstance().getLoader().loadContainer(collection);
                            } catch (LoadException ignored) {
                            }
                        }
                        Iterator<MediaItem2> it = collection.getItems().iterator();
                        while (it.hasNext()) {
                            MediaItem2 next = it.next();
                            // Example of the type merge: types A, A, B give FILE, and once the
                            // type is FILE every further item keeps it FILE.
                            MediaType itemType = FileInfoFactory.getContentType(next);
                            // Items of mixed types are treated as plain files.
                            if (mediaType == null) {
                                mediaType = itemType;
                            } else if (mediaType != itemType) {
                                mediaType = MediaType.FILE;
                            }
                            arrayList.add(next);
                        }
                    } else {
                        // A single-item part feeds its one item into the same type merge as
                        // collection items.
                        MediaItem2 item = transferItem.getTask().getItem();
                        MediaType itemType = FileInfoFactory.getContentType(item);
                        if (mediaType == null) {
                            mediaType = itemType;
                        } else if (mediaType != itemType) {
                            mediaType = MediaType.FILE;
                        }
                        arrayList.add(item);
                    }
                }
                if (arrayList.isEmpty()) {
                    return;
                }
                this.result = TransferLauncher.createListTask(arrayList, mediaType);
            }

            @Override
            public void callback(Exception exc) {
                if (this.result == null) {
                    return;
                }
                FolderFlagUtils.setNewCreated(this.result, true);
                PageRouterHolder.getRouter().openGroupSettingsPage(context, this.result);
            }
        });
    }

    /**
     * Received collections that have not completed, and collection items whose task kind is not
     * COLLECTION, are rejected before anything is scheduled.
     */
    private static void startMessageInBackground(final Context context, final TransferItem transferItem) {
        if (context == null || transferItem == null) {
            return;
        }
        if (transferItem.isCollection()) {
            DownloadItem task = transferItem.getTask();
            if (task.getDirection() == DownloadItem.Direction.RECEIVE && task.getState() != DownloadItem.TaskState.COMPLETED) {
                return;
            }
            if (task.getKind() != DownloadItem.MessageKind.COLLECTION) {
                return;
            }
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {
            ChatMessage result;

            @Override
            public void execute() {
                // Collections are expanded into a list message; a plain item becomes an item
                // message directly.
                if (transferItem.isCollection()) {
                    DownloadItem downloadItem = transferItem.getTask();
                    boolean receive = true;
                    if (downloadItem.getDirection() != DownloadItem.Direction.RECEIVE) {
                        receive = false;
                    }
                    BaseItem collection = downloadItem.getSource().getCollection(receive);
                    if (!collection.isLoaded()) {
                        try {
                            DataRepository.getInstance().getLoader().loadContainer(collection);
                        } catch (LoadException ignored) {
                        }
                    }
                    ArrayList arrayList = new ArrayList();
                    Iterator<MediaItem2> it = collection.getItems().iterator();
                    MediaType mediaType = null;
                    while (it.hasNext()) {
                        MediaItem2 next = it.next();
                        MediaType itemType = FileInfoFactory.getContentType(next);
                        if (mediaType == null) {
                            mediaType = itemType;
                        } else if (mediaType != itemType) {
                            mediaType = MediaType.FILE;
                        }
                        arrayList.add(next);
                    }
                    if (arrayList.isEmpty()) {
                        return;
                    }
                    if (arrayList.size() == 1 && !transferItem.isCollection()) {
                        this.result = TransferLauncher.createItemTask((MediaItem2) arrayList.get(0));
                        return;
                    }
                    this.result = TransferLauncher.createListTask(arrayList, mediaType);
                    return;
                }
                this.result = TransferLauncher.createItemTask(transferItem.getTask().getItem());
            }

            @Override
            public void callback(Exception exc) {
                if (this.result == null) {
                    return;
                }
                FolderFlagUtils.setNewCreated(this.result, true);
                PageRouterHolder.getRouter().openGroupSettingsPage(context, this.result);
            }
        });
    }

    /**
     * Returns null only for a null item; the message is created for the signed-in account.
     */
    private static ChatMessage createItemTask(MediaItem2 mediaItem2) {
        if (mediaItem2 == null) {
            return null;
        }
        return MessageSender.createMessage(AccountManager.getInstance().getUid(), 1L, mediaItem2, 3);
    }

    /**
     * Needs a non-empty list and a type; the whole list, its first item and the type's display
     * name go into the collection that becomes the message's folder content.
     */
    private static ChatMessage createListTask(List<MediaItem2> list, MediaType mediaType) {
        MediaItem2 mediaItem2;
        if (list == null || list.isEmpty() || mediaType == null) {
            return null;
        }
        ChatMessage message = new ChatMessage().initBasic(AccountManager.getInstance().getUid(), AccountManager.getInstance().getUid(), -1L, 3);
        if (!list.isEmpty()) {
            mediaItem2 = list.get(0);
        } else {
            mediaItem2 = null;
        }
        return message.setFolderContent(FileInfoFactory.buildCollection(list, mediaItem2, FileInfoFactory.getContentTypeName(AppContext.get(), mediaType), mediaType));
    }

    /**
     * Synchronous counterpart of startMessageInBackground: same checks and flattening, but it runs
     * on the caller's thread and returns the message, or null when the item is rejected or its
     * collection yields nothing.
     */
    public static ChatMessage prepareMessageTask(Context context, TransferItem transferItem) {
        ChatMessage createListTask;
        if (context == null || transferItem == null) {
            return null;
        }
        if (transferItem.isCollection()) {
            DownloadItem task = transferItem.getTask();
            if (task.getDirection() == DownloadItem.Direction.RECEIVE && task.getState() != DownloadItem.TaskState.COMPLETED) {
                return null;
            }
            if (task.getKind() != DownloadItem.MessageKind.COLLECTION) {
                return null;
            }
        }
        if (transferItem.isCollection()) {
            boolean receive = true;
            if (transferItem.getTask().getDirection() != DownloadItem.Direction.RECEIVE) {
                receive = false;
            }
            // The collection is loaded here on the calling thread; a LoadException leaves whatever
            // items were already present.
            BaseItem collection = transferItem.getTask().getSource().getCollection(receive);
            if (!collection.isLoaded()) {
                try {
                    DataRepository.getInstance().getLoader().loadContainer(collection);
                } catch (LoadException ignored) {
                }
            }
            ArrayList arrayList = new ArrayList();
            Iterator<MediaItem2> it = collection.getItems().iterator();
            MediaType mediaType = null;
            while (it.hasNext()) {
                MediaItem2 next = it.next();
                MediaType itemType = FileInfoFactory.getContentType(next);
                if (mediaType == null) {
                    mediaType = itemType;
                } else if (mediaType != itemType) {
                    mediaType = MediaType.FILE;
                }
                arrayList.add(next);
            }
            if (arrayList.isEmpty()) {
                return null;
            }
            if (arrayList.size() == 1 && !transferItem.isCollection()) {
                createListTask = createItemTask((MediaItem2) arrayList.get(0));
            } else {
                createListTask = createListTask(arrayList, mediaType);
            }
        } else {
            createListTask = createItemTask(transferItem.getTask().getItem());
        }
        FolderFlagUtils.setNewCreated(createListTask, true);
        return createListTask;
    }

    /**
     * Synchronous counterpart of startGroupInBackground; the result is always a list message, even
     * when the group flattens to a single item.
     */
    public static ChatMessage prepareGroupTask(Context context, MessageGroup messageGroup) {
        ChatMessage createListTask;
        if (context == null || messageGroup == null || messageGroup.isEmpty()) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        MediaType mediaType = null;
        for (TransferItem transferItem : messageGroup.messages) {
            if (transferItem.isCollection()) {
                DownloadItem task = transferItem.getTask();
                boolean receive = task.getDirection() == DownloadItem.Direction.RECEIVE;
                BaseItem collection = task.getSource().getCollection(receive);
                if (!collection.isLoaded()) {
                    try {
                        DataRepository.getInstance().getLoader().loadContainer(collection);
                    } catch (LoadException ignored) {
                    }
                }
                Iterator<MediaItem2> it = collection.getItems().iterator();
                while (it.hasNext()) {
                    MediaItem2 next = it.next();
                    MediaType itemType = FileInfoFactory.getContentType(next);
                    if (mediaType == null) {
                        mediaType = itemType;
                    } else if (mediaType != itemType) {
                        mediaType = MediaType.FILE;
                    }
                    arrayList.add(next);
                }
            } else {
                MediaItem2 item = transferItem.getTask().getItem();
                MediaType itemType = FileInfoFactory.getContentType(item);
                if (mediaType == null) {
                    mediaType = itemType;
                } else if (mediaType != itemType) {
                    mediaType = MediaType.FILE;
                }
                arrayList.add(item);
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        createListTask = createListTask(arrayList, mediaType);
        FolderFlagUtils.setNewCreated(createListTask, true);
        return createListTask;
    }

    /**
     * Same checks as startTransfer, but the flagged message is returned instead of opening a page,
     * and null on bad input.
     */
    public static ChatMessage buildListTask(Context context, List<MediaItem2> list, MediaType mediaType) {
        if (context == null || list == null || list.isEmpty() || mediaType == null) {
            return null;
        }
        ChatMessage createListTask = createListTask(list, mediaType);
        if (createListTask == null) {
            return null;
        }
        FolderFlagUtils.setNewCreated(createListTask, true);
        return createListTask;
    }

    /**
     * Item counterpart of buildListTask, returning null for a null context or item.
     */
    public static ChatMessage buildItemTask(Context context, MediaItem2 mediaItem2) {
        if (context == null || mediaItem2 == null) {
            return null;
        }
        ChatMessage createItemTask = createItemTask(mediaItem2);
        if (createItemTask == null) {
            return null;
        }
        FolderFlagUtils.setNewCreated(createItemTask, true);
        return createItemTask;
    }
}
