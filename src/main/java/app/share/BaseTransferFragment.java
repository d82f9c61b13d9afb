package app.share;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the pages that show a phone to phone transfer: the list of its rows, the share session
 * it belongs to and the source that sends and receives its records. Retry, cancel and install of
 * rows go through here; the host hands the session and the source in with setTransferSession.
 */
public abstract class BaseTransferFragment extends BaseFragment {

    /**
     * Sends and receives the records of a transfer and tells the page how they go.
     */
    public interface TransferSource {
        void addSendCallback(SendCallback callback);

        void removeSendCallback(SendCallback callback);

        void addReceiveCallback(ReceiveCallback callback);

        void removeReceiveCallback(ReceiveCallback callback);

        /**
         * Sends the records to the device again (SEND), or asks the device for them again.
         */
        void resend(DownloadItem.Direction direction, String deviceId, List<DownloadItem> records);

        void cancel(DownloadItem record);

        /**
         * The apps of the device that this phone already holds.
         */
        List<AppItem> getAppItems(String deviceId);

        /**
         * Loads the content of the type at the path from the device; the callback hears the result.
         */
        void load(String deviceId, MediaType type, String path, Callback callback);

        interface Callback {
            void onDataLoaded(ContentSource source, BaseItem container, boolean loadMore, Exception error);
        }
    }

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_BATCH = 2;
    private static final int TYPE_FILE = 3;
    private static final int TYPE_GROUP = 4;
    private static final int TYPE_MESSAGE = 5;

    protected Context context;
    protected TransferAdapter adapter;
    protected ShareListener session;
    protected TransferSource transferSource;

    public void setTransferSession(ShareListener session, TransferSource transferSource) {
        this.session = session;
        this.transferSource = transferSource;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * The page's name in the stats.
     */
    protected abstract String getPageName();

    /**
     * A key the page takes for itself returns true; back is not taken by default.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    protected void onItemClick(TransferItem item, int position) {
    }

    protected RequestManager getRequestManager() {
        return ImageCacheUtil.getRequestManagerFor(this);
    }

    /**
     * The holders of the transfer rows: text messages, record batches, single records, groups of
     * records and transfer messages.
     */
    protected TransferAdapter.ItemProvider createItemProvider() {
        return new TransferAdapter.ItemProvider() {
            @Override
            public int getItemViewType(ListItem item) {
                if (item instanceof TextMessage) {
                    return TYPE_TEXT;
                }
                if (item instanceof BatchMessage) {
                    return TYPE_BATCH;
                }
                if (item instanceof TransferItem) {
                    return TYPE_FILE;
                }
                if (item instanceof MessageGroup) {
                    return TYPE_GROUP;
                }
                if (item instanceof TransferMessage) {
                    return TYPE_MESSAGE;
                }
                return TYPE_OTHER;
            }

            @Override
            public MessageViewHolder createViewHolder(ViewGroup parent, int viewType, RequestManager imageLoader) {
                switch (viewType) {
                    case TYPE_TEXT:
                        return new TextMessageViewHolder(parent);
                    case TYPE_BATCH:
                        return new ShareFileHolder(parent);
                    case TYPE_FILE:
                        return new TransFileViewHolder(parent);
                    case TYPE_GROUP:
                        return new SessionTransHolder(parent);
                    case TYPE_MESSAGE:
                        return new ShareMsgHolder(parent);
                    default:
                        return null;
                }
            }
        };
    }

    /**
     * Tries the rows again, one resend per device and direction.
     */
    protected void retryItems(List<TransferItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Map<String, List<DownloadItem>> byDevice = new LinkedHashMap<String, List<DownloadItem>>();
        Map<String, DownloadItem.Direction> directions = new LinkedHashMap<String, DownloadItem.Direction>();
        for (TransferItem item : items) {
            DownloadItem record = item.getRecord();
            String key = record.getDirection() + "|" + record.getDeviceId();
            List<DownloadItem> records = byDevice.get(key);
            if (records == null) {
                records = new ArrayList<DownloadItem>();
                byDevice.put(key, records);
                directions.put(key, record.getDirection());
            }
            records.add(record);
        }
        for (Map.Entry<String, List<DownloadItem>> entry : byDevice.entrySet()) {
            String deviceId = entry.getValue().get(0).getDeviceId();
            resendRecords(directions.get(entry.getKey()), deviceId, entry.getValue());
        }
    }

    protected void retryItem(TransferItem item) {
        List<TransferItem> items = new ArrayList<TransferItem>();
        items.add(item);
        retryItems(items);
    }

    protected void resendRecords(DownloadItem.Direction direction, String deviceId, List<DownloadItem> records) {
        if (transferSource == null || records == null || records.isEmpty()) {
            return;
        }
        for (DownloadItem record : records) {
            record.setError(null);
            record.setState(DownloadItem.TaskState.WAITING);
        }
        transferSource.resend(direction, deviceId, records);
    }

    protected void cancelItems(List<TransferItem> items) {
        if (items == null) {
            return;
        }
        for (TransferItem item : items) {
            cancelItem(item);
        }
    }

    protected void cancelItem(TransferItem item) {
        if (transferSource == null || item == null) {
            return;
        }
        transferSource.cancel(item.getRecord());
    }

    /**
     * Opens the system installer for an app that has arrived completely.
     */
    protected void installItem(TransferItem item) {
        DownloadItem record = item.getRecord();
        if (record.getState() != DownloadItem.TaskState.COMPLETED || getActivity() == null) {
            return;
        }
        AppInstaller.install(getActivity(), record.getMediaItem(), record.getFilePath(), getPageName());
    }
}
