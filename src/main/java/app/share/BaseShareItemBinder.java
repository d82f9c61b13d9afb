/*
 * Base binder that gives share item binders a shared image request manager and chat action.
 */
package app.share;

import com.bumptech.glide.RequestManager;

public abstract class BaseShareItemBinder<T, V extends ShareItemViewHolder> extends ItemBinder<T, V> {

	protected RequestManager host;
	protected ChatAction loader;

}
