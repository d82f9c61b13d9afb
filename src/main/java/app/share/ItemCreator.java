package app.share;

/**
 * Maker of the progress list's rows, kept by ProgressFragment. The fragment builds its rows
 * through TransferItemManager, so it calls nothing on it.
 */
public class ItemCreator {
}
