package app.share;

import java.io.IOException;

/**
 * Base of the protocol messages sent to and received from the server (protobuf wire format).
 * Subclasses write their fields in writeTo, size them in computeSerializedSize and read them in
 * readFrom; cachedSize holds the last computed size, -1 when it must be computed again.
 */
public abstract class ProtoMessage {

    protected volatile int cachedSize = -1;

    /**
     * Computes the encoded size and caches it.
     */
    public int getSerializedSize() {
        int size = computeSerializedSize();
        cachedSize = size;
        return size;
    }

    /**
     * The size of the fields this class adds; subclasses add theirs to it.
     */
    protected int computeSerializedSize() {
        return 0;
    }

    /**
     * Writes the fields this class adds; subclasses write theirs and then call it.
     */
    public void writeTo(ProtoOutput output) throws IOException {
    }

    /**
     * Reads fields from the input until its end (tag 0) and returns this message.
     */
    public abstract ProtoMessage readFrom(ProtoInput input);

    /**
     * Reads data into message and returns it. Truncated or malformed data throws ProtoException.
     */
    public static <T extends ProtoMessage> T mergeFrom(T message, byte[] data) throws ProtoException {
        ProtoInput input = ProtoInput.newInstance(data, 0, data.length);
        message.readFrom(input);
        input.checkLastTagWas(0);
        return message;
    }
}
