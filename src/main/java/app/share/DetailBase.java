/*
 * Abstract ItemBinder subtype for detail pages, adding no members of its own.
 */
package app.share;

public abstract class DetailBase<T, V extends BaseViewHolder> extends ItemBinder<T, V> {}
