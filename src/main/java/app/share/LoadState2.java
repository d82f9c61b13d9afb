/*
 * Load states shared by the pull-refresh header and the load-more footer, each constant carrying a
 * fixed int code from 0 to 6.
 */
package app.share;

public enum LoadState2 {
    // 初识化状态
    STATE_NORMAL(0),
    // 初始加载数据状态
    STATE_LOADING(1),
    // 准备加载更多数据状态
    STATE_READY(2),
    // 加载失败状态
    STATE_LOAD_FAIL(3),
    // 没有更多数据状态
    STATE_NO_MORE(4),
    // 没有任何数据状态
    STATE_EMPTY(5),

    STATE_LOAD_FINISH(6);

    private int value = 0;

    private LoadState2(int value) {
        this.value = value;
    }
}
