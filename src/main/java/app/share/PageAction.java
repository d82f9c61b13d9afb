package app.share;

/**
 * The pages a page-hosting activity can switch to (BaseActivity3.switchPage).
 */
public enum PageAction {
    SEND_SCAN
}
