package app.share;

/**
 * Marker row placed after the last real row of a list; its adapter draws it as the empty or
 * closing footer. It carries no data and is matched only by its type.
 */
public class EmptyPlaceholder extends ListItem {
}
