package app.share;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The emoji metadata table of the emoji font, a FlatBuffers buffer: a root table with a version (field
 * 0) and a list of entries (field 1). Each entry holds the glyph id (0), its width (4), its height
 * (5) and its code points (6). Values are read from the buffer when asked for.
 */
public class Mp4Metadata {

    private final ByteBuffer buffer;
    private final int root;

    private Mp4Metadata(ByteBuffer buffer, int root) {
        this.buffer = buffer;
        this.root = root;
    }

    /**
     * Reads the table starting at the buffer's position. FlatBuffers data is little-endian, so the
     * buffer's order is changed.
     */
    public static Mp4Metadata parse(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int start = buffer.position();
        return new Mp4Metadata(buffer, start + buffer.getInt(start));
    }

    /**
     * Number of emoji entries.
     */
    public int size() {
        int list = fieldOffset(root, 1);
        return list == 0 ? 0 : buffer.getInt(indirect(root + list));
    }

    /**
     * Same as size(): the number of emoji entries.
     */
    public int getCount() {
        return size();
    }

    public int getId(int index) {
        int entry = entry(index);
        int offset = fieldOffset(entry, 0);
        return offset == 0 ? 0 : buffer.getInt(entry + offset);
    }

    public short getWidth(int index) {
        int entry = entry(index);
        int offset = fieldOffset(entry, 4);
        return offset == 0 ? 0 : buffer.getShort(entry + offset);
    }

    public short getHeight(int index) {
        int entry = entry(index);
        int offset = fieldOffset(entry, 5);
        return offset == 0 ? 0 : buffer.getShort(entry + offset);
    }

    public int getCodepointsLength(int index) {
        int entry = entry(index);
        int offset = fieldOffset(entry, 6);
        return offset == 0 ? 0 : buffer.getInt(indirect(entry + offset));
    }

    public int getCodepoint(int index, int position) {
        int entry = entry(index);
        int offset = fieldOffset(entry, 6);
        if (offset == 0) {
            return 0;
        }
        int vector = indirect(entry + offset);
        return buffer.getInt(vector + 4 + position * 4);
    }

    /**
     * Position of the index-th entry table of the list.
     */
    private int entry(int index) {
        int vector = indirect(root + fieldOffset(root, 1));
        int slot = vector + 4 + index * 4;
        return indirect(slot);
    }

    /**
     * Offset of a field from the start of its table, or 0 when the table does not store it.
     */
    private int fieldOffset(int table, int field) {
        int vtable = table - buffer.getInt(table);
        int vtableSize = buffer.getShort(vtable);
        int slot = 4 + field * 2;
        return slot < vtableSize ? buffer.getShort(vtable + slot) : 0;
    }

    /**
     * Follows the unsigned offset stored at the given position.
     */
    private int indirect(int position) {
        return position + buffer.getInt(position);
    }
}
