/*
 * Groups notice entries under one notice type and post id.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:通知聚合对象
 */

public class NoticeSummary extends NoticeBase {

    @JsonField(value = "noticeType")
    public int noticeType;
    @JsonField(value = "postId")
    public long postId;
    public List<NoticeEntry> items = new ArrayList<>();

    public NoticeSummary() {
    }

    /**
     * 通知类型
     *
     * @return 通知类型；
     */
    public int getNoticeType() {
        return noticeType;
    }

    /**
     * Null entries are dropped, so the list holds only real entries.
     */
    public void addItem(NoticeEntry item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * 聚合通知里面的item
     *
     * @return items;
     */
    public List<NoticeEntry> getItems() {
        // Returns the live list, so changes made by the caller alter this summary.
        return items;
    }

    /**
     * 聚合通知里面的item的操作过,该动态总的类型数量
     *
     * @return count;
     */
    public long getTotalCount() {
        // Starts at 1 and adds each entry's operationCount: entries with counts 2 and 3 give 6,
        // and an empty list gives 1.
        long singlePostCount = 1;
        for (NoticeEntry noticeEntry : items) {
            singlePostCount += noticeEntry.operationCount;
        }
        return singlePostCount;
    }
}
