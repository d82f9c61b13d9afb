/*
 * Declares a provider that loads promotion items per media type and accepts change notices by item
 * id and flag.
 */
package app.share;

import java.util.List;

public interface PromotionSource {

    List<PromotionItem> loadItems(MediaType mediaType);

    void notifyChanged(String itemId, int flag);
}
