/*
 * Turns a transfer's numeric state and reason into a FolderState for the UI. getState and
 * getChunkState read a file entry's status. resolveFolderState reads the message's own status and
 * logs the result. All three resolve through computeState with a queued flag.
 */
package app.share;

/**
 * 任务查询分析工具
 */
public final class TransStateHelper {


    /**
     * 文件状态解析,将任务状态转化为UI对外显示的状态
     *
     * @param t 文件信息
     * @return FolderState,UI界面所需要的传输状态
     */
    public static FolderState getState(ChatMessage t) {
        Preconditions.notNull(t.getFileInfo());
        FolderState state = TransStateHelper.getChunkState(t.getFileInfo(), t.isQueued());
        return state;
    }

    /**
     * 文件状态解析,将任务状态转化为UI对外显示的状态
     *
     * @param info        文件信息
     * @param isQueueFile true,离线文件;false,非离线文件
     * @return FolderState, UI界面所需要的传输状态
     */
    public static FolderState getChunkState(FileEntry info, boolean isQueueFile) {
        Preconditions.notNull(info);
        FolderState state = TransStateHelper.computeState(isQueueFile,
                info.getTransStatus().state, info.getTransStatus().reason);
        return state;
    }

    /**
     * 文件夹传输状态解析,将任务状态转化为UI对外显示的状态
     *
     * @param msg 文件夹信息
     * @return FolderState，UI界面所需要的传输状态
     */
    public static FolderState resolveFolderState(ChatMessage msg) {
        Preconditions.notNull(msg);
        FolderState state = computeState(msg.isQueued(),
                msg.getTranStatus().state, msg.getTranStatus().reason);
        if (Logger.debugEnabled)
            Logger.debug("TransStateUtils",
                    "getFolderState is :" + state.toString());
        return state;
    }

    /**
     * 根据任务状态和原因解析传输状态，UI显示用
     */
    private static FolderState computeState(boolean isQueueFile, int status, int reason) {

        // State 0 is processing for a queued item and idle otherwise; states 1, 2, 3 and 256 are
        // processing; states 4 and 257 are paused.
        switch (status) {
            case 0:
                return isQueueFile ? FolderState.PROCESSING : FolderState.IDLE;
            case 1:
            case 2:
            case 3:
            case 256:
                return FolderState.PROCESSING;
            case 4:
            case 257:
                return FolderState.PAUSE;
            case 5:
                // State 5 splits by reason: 3 is success, 4 is failure, and any other reason, such
                // as the 5 set on pause, shows as paused.
                if (reason == 3) {
                    return FolderState.SUCCESS;
                } else if (reason == 4) {
                    return FolderState.FAILED;
                }
                return FolderState.PAUSE;
            default:
                // Any other state value throws, so a new state must be mapped here before it can
                // be displayed.
                throw new IllegalArgumentException("unknown transState");
        }
    }

    /**
     * 状态类型
     */
    public static enum FolderState {
        /**
         * Returned only for state 0 on an item that is not queued.
         */
        IDLE,
        PROCESSING, // 正在传输
        SUCCESS, // 传输成功
        PAUSE, // 暂停
        FAILED // 传输失败
    }

}
