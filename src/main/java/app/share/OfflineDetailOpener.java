/*
 * Opens the detail screen for a chat entry. Message groups and single transfers go straight to
 * their fragments through SelectContactsActivity. For a collection transfer, a TaskRunner task
 * first gathers the items: it loads the collection folder if needed, copies its items and picks
 * one media type for them. It then opens ShareCollectionFragment2 with those items and the
 * transfer's timestamp and label. The portal string is passed unchanged to each fragment that is
 * opened.
 */
package app.share;

import com.meldalia.imt.contacts.SelectContactsActivity;
import android.content.Context;


import java.util.ArrayList;
import java.util.List;

public class OfflineDetailOpener {
    public static void launchCollectionDetail(Context context, List<MediaItem2> items, int offset,String portal) {
        PreviewPagerFragment.start(context, items, offset, portal);
    }

    /**
     * Entries that are neither a MessageGroup nor a TransferItem open nothing.
     */
    public static void openDetail(BaseActivity3 activity, ChatEntry ch,String portal) {
        if (activity == null)
            return;

        if (ch instanceof MessageGroup) {
            MessageGroup group = (MessageGroup) ch;
            SelectContactsActivity.start(activity, ShareCollectionFragment.newInstance(group,portal));

        } else if (ch instanceof TransferItem) {
            TransferItem transfer = (TransferItem) ch;
            if (transfer.isCollection()) {
                openCollectionDetail(activity, transfer,portal);

            } else {
                SelectContactsActivity.start(activity, OfflineTransferDetailFragment.newInstance(transfer,portal));
            }

        }
    }

    protected static void openCollectionDetail(final BaseActivity3 activity, final TransferItem item,final String portal) {
        DownloadItem task = item.getTask();
        // A received collection is only opened once its download has completed; sent collections
        // open in any state.
        if (task.getDirection() == DownloadItem.Direction.RECEIVE && task.getState() != DownloadItem.TaskState.COMPLETED)
            return;

        if (task.getKind() != DownloadItem.MessageKind.COLLECTION)
            return;

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // Filled by collectItems and read by onCollectDone, so the two callbacks share this
            // list and category.
            List<MediaItem2> items = new ArrayList<>();
            MediaType category = null;

            @Override
            public void collectItems() {
                DownloadItem task = item.getTask();
                boolean local = task.getDirection() == DownloadItem.Direction.RECEIVE;
                BaseItem folder = task.getSource().getCollection(local);

                if (!folder.isLoaded()) {
                    try {
                        // A load failure is logged. The loop then sees whatever items the
                        // folder holds, possibly none.
                        DataRepository.get().getLoader().load(folder);
                    } catch (LoadException e) {
                        Logger.w("OfflineDetailOpener", "load collection failed: " + e);
                    }
                }

                for (MediaItem2 mi : folder.getItems()) {
                    MediaType type = FileInfoFactory.getContentType(mi);
                    // category ends as the one type all items share, or FILE once any two differ:
                    // image, image gives image; image, video, image gives FILE.
                    if(category == null)
                        category = type;
                    else if(category != type) { // more than one type
                        category = MediaType.FILE;
                    }
                    items.add(mi);
                }
            }

            @Override
            public void onCollectDone(Exception error) {
                // The error argument is not checked; an empty list, whether from a failed load or
                // an empty folder, opens nothing.
                if (items.isEmpty())
                    return;

                SelectContactsActivity.start(activity, ShareCollectionFragment2.newInstance(items, category, item.getTimestamp(), item.getLabel(),portal));

            }
        });
    }
}
