/*
 * Common base type for explore card binders whose holders extend BaseExploreHolder.
 */
package app.share;

public abstract class BaseExploreAdapter<T, V extends BaseExploreHolder> extends ItemBinder<T, V> {
}
