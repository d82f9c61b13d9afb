/*
 * Wraps ProtoMessage.mergeFrom so that a ProtoException becomes a null return, letting callers
 * test for null instead of catching. Every method returns the merged message, and the generic ones
 * merge into the instance the caller supplies. Other exception types still propagate.
 */
package app.share;

public final class ProtoParser {
    public static HttpResponse parseResponse(byte[] bytes) {
        try {
            return ProtoMessage.mergeFrom(new HttpResponse(), bytes);
        } catch (ProtoException e) {
            return null;
        }
    }

    public static <T extends ProtoMessage> T parseInto(T message, byte[] bytes) {
        try {
            return ProtoMessage.mergeFrom(message, bytes);
        } catch (ProtoException e) {
            return null;
        }
    }

    public static RequestKey parseEvent(byte[] bytes) {
        try { 
            return ProtoMessage.mergeFrom(new RequestKey(), bytes);
        } catch (ProtoException e) {
            return null;
        }
    }

    public static <T extends ProtoMessage> T parseEventInto(T message, byte[] bytes) {
        try { 
            return ProtoMessage.mergeFrom(message, bytes);
        } catch (ProtoException e) {
            return null;
        }
    }
}
