/*
 * Tracks one photo or video picking session, from creation through media loading, and turns it
 * into analytics events. A caller creates PickStats with the media type, calls markLoading and
 * then markLoaded around the load, and passes the object to reportPickResult or reportPickCancel
 * when the user leaves. reportCompleted needs no session. Durations are bucketed into coarse text
 * ranges before going to StatsReporter.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 *
 * 选取照片/视频界面统计
 */
public final class PickStats {
    public LoadState.State loadState = LoadState.State.UNLOAD;       // 加载图片/视频状态
    public long loadStartTime = 0;  // 加载图片/视频开始时间点(毫秒)
    public long loadEndTime = 0L;    // 加载图片/视频结束时间点(毫秒)

    public MediaType mediaType;
    public long createTime;         // 创建时间点

    public PickStats(MediaType mediaType) {
        this.mediaType = mediaType;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Restarting a load clears the end time, so a load still running shows as loadStartTime > 0
     * with loadEndTime == 0.
     */
    public void markLoading() {
        loadState = LoadState.State.LOADING;
        loadStartTime = System.currentTimeMillis();
        loadEndTime = 0L;
    }

    public void markLoaded(boolean hasError) {
        loadState = hasError ? LoadState.State.ERROR : LoadState.State.LOADED;
        loadEndTime = System.currentTimeMillis();
    }


    public static void reportPickResult(Context context, PickStats photoStat, boolean isNextStep, int totalSelectCount) {
        // Any exception while building or sending the event is swallowed, so callers never see a
        // failure.
        try {
            HashMap<String, String> stat = new LinkedHashMap<>();

            String nextPageResult = "next_step";

            boolean isBack = !isNextStep;
            if (isBack) {
                // Backing out gives back_pick_content when something was selected and
                // back_not_pick_content when nothing was.
                nextPageResult = totalSelectCount > 0 ? "back_pick_content" : "back_not_pick_content";
            }

            // These stay null unless the user backs out with nothing selected and stats exist. The
            // map then carries null values for those keys.
            String loadPageResult = null;
            String loadPageDuration = null;
            String totalStayDuration = null;
            // 仅在未选取内容就返回时统计加载情况
            if (isBack && totalSelectCount <= 0 && photoStat != null) {
                loadPageResult = photoStat.mediaType.toString() + "_" + photoStat.loadState.toString();
                float duration = 0.0f;
                // A finished load uses end minus start, and a running one uses now minus start. A
                // load never started counts as 0 and lands in <5s. Example: start 1000 ms and end
                // 8000 ms give 7.0 s, which is reported as >=5s, <10s.
                if (photoStat.loadEndTime > 0 && photoStat.loadStartTime > 0) {
                    duration = (photoStat.loadEndTime - photoStat.loadStartTime) / 1000.0f;
                } else if (photoStat.loadStartTime > 0){
                    duration = (System.currentTimeMillis() - photoStat.loadStartTime) / 1000.0f;
                }
                loadPageDuration = formatShortDuration(duration);
                totalStayDuration = formatDuration((System.currentTimeMillis() - photoStat.createTime) / 1000.0f);
            }

            stat.put("result", nextPageResult);
            stat.put("load_page_result", loadPageResult);
            stat.put("load_page_duration", loadPageDuration);
            stat.put("total_stay_duration", totalStayDuration);
            stat.put("sel_cnt", String.valueOf(totalSelectCount));
            StatsReporter.report(context, "UF_PickContentPage", stat);
        } catch (Exception e) {}
    }

    public static void reportPickCancel(Context context, PickStats photoStat, boolean isTotalTooLarge) {
        if(!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        HashMap<String, String> stat = new LinkedHashMap<>();

        LoadState.State loadState = LoadState.State.UNLOAD;
        float stayDuration = 0.0f;
        // Without stats the state stays UNLOAD and the stay is 0 s, which classifies as
        // misoperation.
        if (photoStat != null) {
            loadState = photoStat.loadState;
            stayDuration = (System.currentTimeMillis() - photoStat.createTime) / 1000.0f;
        }

        // Branch order matters. Any stay under 3 s is misoperation whatever the load state, and an
        // unfinished load counts only after 10 s. So 12 s while LOADING gives unload, but 5 s
        // while LOADING falls through to less_content or other.
        if (stayDuration < 3) {
            stat.put("user_type", "misoperation");
        } else if (loadState != LoadState.State.LOADED && stayDuration > 10) {
            stat.put("user_type", "unload");
        } else if (isTotalTooLarge) {
            stat.put("user_type", "less_content");
        } else {
            stat.put("user_type", "other");
        }

        stat.put("first_send", isFirstSend() + "");
        StatsReporter.report(context, "UF_PickContentPageCancel", stat);
    }

    /**
     * True only when the FIRST_SEND guide preference is set, the offline file manager exists and
     * it counts no items in the SEND direction.
     */
    private static boolean isFirstSend() {
        if (!GuidePrefs.getBoolean("FIRST_SEND")) {
            return false;
        }
        OfflineFileManager mgr = OfflineFileManager.getInstance();
        if (mgr == null) {
            return false;
        }

        return mgr.countByDirection(DownloadItem.Direction.SEND) == 0;
    }

    public static void reportCompleted(Context context, int totalSelectCount) {
        Logger.info("ContentLoadStats", "Analytics webshare pick completed!");
        try {
            HashMap<String, String> stat = new LinkedHashMap<>();
            stat.put("result", "completed");
            stat.put("count", String.valueOf(totalSelectCount));
            Logger.info("ContentLoadStats", "%s[result:%s ; count:%d]",
                new Object[]{"WS_CompletedPick", "completed", Integer.valueOf(totalSelectCount)});

            StatsReporter.report(context, "WS_CompletedPick", stat);
        } catch (Exception e) {

        }
    }


    /**
     * A value exactly on a bound goes to the higher bucket, so 5.0 gives >=5s, <10s, and a
     * negative value gives <5s.
     */
    private static final String formatShortDuration(float seconds) {
        if (seconds < 5.0f) {
            return "<5s";
        } else if (seconds < 10.0f) {
            return ">=5s, <10s";
        } else if (seconds < 30.0f) {
            return ">=10s, <30s";
        } else {
            return ">=30s";
        }
    }

    /**
     * Uses the same bounds as formatShortDuration below 30 s, then splits 30 to 60 s and 60 to 120
     * s, with everything from 120 s up in one bucket.
     */
    private static final String formatDuration(float seconds) {
        if (seconds < 5.0f) {
            return "<5s";
        } else if (seconds < 10.0f) {
            return ">=5s, <10s";
        } else if (seconds < 30.0f) {
            return ">=10s, <30s";
        } else if (seconds < 60.0f) {
            return ">=30s, <60s";
        } else if (seconds < 120.0f) {
            return ">=60s, <120s";
        } else {
            return ">=120s";
        }
    }
}
