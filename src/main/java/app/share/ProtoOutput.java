/*
 * Encodes protobuf wire format into a fixed byte array, from front to back. Callers first add up
 * the compute*Size results (getSerializedSize in the message classes) to size the array, then call
 * the write* methods in the same field order. Each compute method counts exactly the bytes its
 * write method emits, so the array fills exactly. Running out of space throws IOException, and the
 * array never grows. writeMessage writes a nested message's length prefix from its
 * getSerializedSize before writing its fields.
 */
package app.share;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes protocol fields into a byte array sized beforehand with the compute*Size methods.
 */
public final class ProtoOutput {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] buffer;
    private final int limit;
    /**
     * This is the next free index. It never passes limit: writeRawByte checks it one byte at a
     * time and writeBytes checks it in bulk.
     */
    private int position;

    private ProtoOutput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static ProtoOutput newInstance(byte[] buffer) {
        return new ProtoOutput(buffer, 0, buffer.length);
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_VARINT);
        // Negative values are sign-extended to ten bytes, as int64 values are.
        writeRawVarint64(value);
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_VARINT);
        // true and false encode as the one-byte varints 1 and 0, which matches the fixed 1 in
        // computeBoolSize.
        writeRawByte(value ? 1 : 0);
    }

    public void writeDouble(int fieldNumber, double value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_FIXED64);
        long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            // Little-endian, low byte first, the order in which ProtoInput.readDouble reads it
            // back.
            writeRawByte((int) (bits >>> (8 * i)) & 0xFF);
        }
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        // The length prefix counts UTF-8 bytes, not chars, so "é" is written with length 2.
        writeBytes(fieldNumber, value.getBytes(UTF_8));
    }

    public void writeBytes(int fieldNumber, byte[] value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint64(value.length);
        if (limit - position < value.length) {
            throw new IOException("out of space writing " + value.length + " bytes");
        }
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    public void writeMessage(int fieldNumber, ProtoMessage value) throws IOException {
        writeTag(fieldNumber, ProtoWire.WIRETYPE_LENGTH_DELIMITED);
        // The prefix comes from the nested message's own size computation, so it must agree with
        // what its writeTo emits.
        writeRawVarint64(value.getSerializedSize());
        value.writeTo(this);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeBoolSize(int fieldNumber, boolean value) {
        return computeTagSize(fieldNumber) + 1;
    }

    public static int computeDoubleSize(int fieldNumber, double value) {
        return computeTagSize(fieldNumber) + 8;
    }

    public static int computeStringSize(int fieldNumber, String value) {
        // Encodes the string once only to count its UTF-8 bytes. writeString encodes it again.
        return computeBytesSize(fieldNumber, value.getBytes(UTF_8));
    }

    public static int computeBytesSize(int fieldNumber, byte[] value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value.length) + value.length;
    }

    public static int computeMessageSize(int fieldNumber, ProtoMessage value) {
        int size = value.getSerializedSize();
        return computeTagSize(fieldNumber) + computeRawVarint64Size(size) + size;
    }

    private static int computeTagSize(int fieldNumber) {
        // The wire type sits in the low three bits and never changes the varint length, so 0
        // stands in for every type. Field 1 gives tag 8, one byte; field 16 gives 128, two bytes.
        return computeRawVarint64Size(ProtoWire.makeTag(fieldNumber, 0));
    }

    private static int computeRawVarint64Size(long value) {
        int size = 1;
        // Counts 7-bit groups: 127 takes 1 byte, while 128 and 300 take 2. A negative int widened
        // to long takes 10.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint64(ProtoWire.makeTag(fieldNumber, wireType));
    }

    private void writeRawVarint64(long value) throws IOException {
        // Emits the low 7-bit groups with the continuation bit set, so 300 becomes 0xAC and then
        // 0x02. The unsigned shift makes a negative value end after ten bytes.
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    private void writeRawByte(int value) throws IOException {
        // Stops at limit before writing, so the array is never written past its end.
        if (position == limit) {
            throw new IOException("out of space");
        }
        buffer[position++] = (byte) value;
    }
}
