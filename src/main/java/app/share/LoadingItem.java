/*
 * Empty marker row that ends the transfer list; adapters give it an EmptyHolder.
 */
package app.share;

public class LoadingItem extends ListItem {

}
