package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the file records of a transfer session into rows of a chat's transfer list: one
 * TransferItem per record, from the given source and sender.
 */
public class MessageConverter {

    /**
     * @param sessionId given to records that carry no session of their own
     * @param senderId  the user the rows show as sender
     */
    public List<AbstractMediaParam> convert(List<DownloadItem> records, TransferTask.SourceType source,
                                            String sessionId, long senderId) {
        List<AbstractMediaParam> rows = new ArrayList<>();
        if (records == null) {
            return rows;
        }
        for (DownloadItem record : records) {
            if (TextUtils.isEmpty(record.getSessionId())) {
                record.setSessionId(sessionId);
            }
            TransferItem row = new TransferItem(record, source);
            row.setSenderId(senderId);
            rows.add(row);
        }
        return rows;
    }
}
