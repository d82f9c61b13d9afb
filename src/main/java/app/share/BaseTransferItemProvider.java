/*
 * Base binder for transfer rows, holding the shared Glide request manager.
 */
package app.share;

import com.bumptech.glide.RequestManager;

public abstract class BaseTransferItemProvider<T, V extends TransferItemHolder> extends ItemBinder<T, V> {
    protected RequestManager context;
}
