/*
 * Declares string-to-string encode and decode operations for an implementation to supply.
 */
package app.share;

public interface PromotionCodec {
    String encode(String data);

    String decode(String data);
}
