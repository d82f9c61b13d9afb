package app.share;

/**
 * One cell of a nine-grid image view. The grid only hands the cell back to its image loader, which
 * knows the concrete item (an index into a post's files, for example).
 */
public interface NineGridItem {
}
