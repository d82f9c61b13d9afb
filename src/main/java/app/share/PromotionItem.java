package app.share;

/**
 * One promotion item that a {@link PromotionSource} loads for a media type. No code reads its
 * content yet, so it declares no members.
 */
public class PromotionItem {
}
