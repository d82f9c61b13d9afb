package app.share;

/**
 * The header row that opens a transfer session in the progress list. A batch of rows added to the
 * list may start with such headers; the list then scrolls to the last of them.
 */
public class SessionHeader extends ListItem {
}
