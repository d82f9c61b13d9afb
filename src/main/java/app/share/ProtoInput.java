/*
 * Decodes protobuf wire format from a slice of a byte array, one field at a time, for message
 * classes whose readFrom and mergeFrom loops call readTag and then the typed read that matches the
 * tag. pos moves forward through buffer, and limit marks where the current message ends.
 * readMessage narrows limit for a nested message and restores it afterwards, so readTag returns 0
 * at the end of a nested message just as it does at the end of the whole input. lastTag keeps the
 * last tag read, so callers can check that reading stopped at a real end and not at an end-group
 * tag.
 */
package app.share;

import java.nio.charset.Charset;

/**
 * Reads protocol fields from a byte array. Truncated or malformed data throws ProtoException.
 */
public final class ProtoInput {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int MAX_NESTING = 64;

    private final byte[] buffer;
    private final int start;
    /**
     * end is the end of the whole slice. limit starts there and is moved only by readMessage.
     */
    private int end;
    private int pos;
    private int limit;
    private int lastTag;
    private int depth;

    private ProtoInput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.start = offset;
        this.pos = offset;
        this.end = offset + length;
        this.limit = end;
    }

    public static ProtoInput newInstance(byte[] buffer, int offset, int length) {
        return new ProtoInput(buffer, offset, length);
    }

    /**
     * Returns the next tag, or 0 at the end of the input (or of the message being read).
     */
    public int readTag() {
        // At limit the reader is at the end of a message. lastTag becomes 0, which
        // checkLastTagWas(0) accepts.
        if (pos >= limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        // A zero tag inside the data can never name a field, so it is refused rather than taken
        // for the end signal.
        if (lastTag == 0) {
            throw new ProtoException("invalid tag 0");
        }
        return lastTag;
    }

    void checkLastTagWas(int value) {
        if (lastTag != value) {
            throw new ProtoException("unexpected end tag " + lastTag);
        }
    }

    boolean skipField(int tag) {
        return ProtoWire.skipField(this, tag);
    }

    public boolean readBool() {
        return readRawVarint64() != 0;
    }

    public int readInt32() {
        return readRawVarint32();
    }

    public long readInt64() {
        return readRawVarint64();
    }

    public double readDouble() {
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            // Little-endian: byte i fills bits 8i to 8i+7. The 0xFF mask stops negative bytes from
            // sign-extending over the higher bits.
            bits |= (long) (readRawByte() & 0xFF) << (8 * i);
        }
        return Double.longBitsToDouble(bits);
    }

    public String readString() {
        int size = readRawVarint32();
        // The check is against limit, so a string cannot run past the end of its enclosing
        // message. A length varint above Integer.MAX_VALUE turns negative when cut to int and
        // throws here.
        checkAvailable(size);
        String result = new String(buffer, pos, size, UTF_8);
        pos += size;
        return result;
    }

    public byte[] readBytes() {
        int size = readRawVarint32();
        checkAvailable(size);
        byte[] result = new byte[size];
        System.arraycopy(buffer, pos, result, 0, size);
        pos += size;
        return result;
    }

    /**
     * Reads a length-prefixed nested message into msg.
     */
    public void readMessage(ProtoMessage msg) {
        int length = readRawVarint32();
        // Nesting deeper than 64 is refused before any recursion into msg.readFrom.
        if (depth >= MAX_NESTING) {
            throw new ProtoException("message nested too deeply");
        }
        checkAvailable(length);
        int oldLimit = limit;
        // With pos at 10 after the prefix and a length of 5, limit becomes 15, so the nested
        // fields are read from bytes 10 to 14 and readTag then returns 0.
        limit = pos + length;
        depth++;
        msg.readFrom(this);
        // Throws if the nested read stopped at an end-group tag instead of at its end.
        checkLastTagWas(0);
        depth--;
        limit = oldLimit;
    }

    int readRawVarint32() {
        // Keeps the low 32 bits, so a negative int32 written as a ten-byte varint comes back
        // intact.
        return (int) readRawVarint64();
    }

    long readRawVarint64() {
        int shift = 0;
        long result = 0;
        // Seven bits per byte, lowest group first, with the high bit meaning another byte follows.
        // At most ten bytes are taken (shift 0 to 63), and a continuation bit on the tenth throws.
        while (shift < 64) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new ProtoException("malformed varint");
    }

    private byte readRawByte() {
        if (pos >= limit) {
            throw new ProtoException("truncated message");
        }
        return buffer[pos++];
    }

    void skipRawBytes(int size) {
        checkAvailable(size);
        pos += size;
    }

    private void checkAvailable(int size) {
        if (size < 0) {
            throw new ProtoException("negative size");
        }
        if (size > limit - pos) {
            throw new ProtoException("truncated message");
        }
    }

    int getPosition() {
        // Positions are relative to start, so ProtoWire can save one and rewind to it.
        return pos - start;
    }

    void rewindToPosition(int position) {
        pos = start + position;
    }
}
