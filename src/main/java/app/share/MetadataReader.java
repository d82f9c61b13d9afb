/*
 * Finds a metadata block inside a byte buffer and hands the buffer, positioned at that block, to
 * Mp4Metadata.parse. readMetadata works on a duplicate of the buffer and wraps it in a big-endian
 * reader. findMetadataBox walks a table directory to find one table, then walks that table's
 * entries for one of two accepted entry tags, and returns its absolute offset. Any structure that
 * does not match ends in an IOException.
 */
package app.share;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class MetadataReader {
    static Mp4Metadata readMetadata(ByteBuffer buffer) throws IOException {
        // duplicate() shares the bytes but has its own position, so the caller's buffer position
        // is left unchanged by all the reads and seeks below.
        final ByteBuffer data = buffer.duplicate();
        BoxLocation metadataLocation = findMetadataBox(new BigEndianReader(data));
        ((Buffer) data).position((int) metadataLocation.getOffset());
        // Before parsing, the duplicate is moved to the absolute offset that findMetadataBox
        // computed.
        return Mp4Metadata.parse(data);
    }

    // Looks up the metadata table in the table directory, then the matching data entry inside that table.
    private static BoxLocation findMetadataBox(ByteReader byteReader) throws IOException {
        // The header is 4 skipped bytes, a 16-bit table count and 6 more skipped bytes, so the
        // directory entries start at byte 12. A count above 100 is rejected before any entry is
        // read.
        byteReader.skip(4);
        int count = byteReader.readUnsignedShort();
        if (count > 100) {
            throw new IOException("Cannot read metadata.");
        }
        byteReader.skip(6);
        long moovOffset = -1;
        // Each directory entry takes 16 bytes: a tag, 4 skipped bytes, an unsigned offset and 4
        // more skipped bytes. For example, with a count of 2 the entries are read at bytes 12 and
        // 28. The loop stops at the first matching tag.
        for (int k = 0; k < count; ++k) {
            int name = byteReader.readInt();
            byteReader.skip(4);
            long offset = byteReader.readUnsignedInt();
            byteReader.skip(4);
            if (1835365473 == name) {
                moovOffset = offset;
                break;
            }
        }
        if (moovOffset != -1) {
            // Skipping by the difference from the current position makes this an absolute seek to
            // the table's start, moving backward when the offset lies behind the reader.
            byteReader.skip((int) (moovOffset - byteReader.position2()));
            // After 12 skipped bytes, the unsigned int read next is the number of 12-byte entries
            // in the table. Each entry holds a tag, an offset and a size.
            byteReader.skip(12);
            long version = byteReader.readUnsignedInt();
            for (long i = 0; i < version; ++i) {
                int type = byteReader.readInt();
                long offset = byteReader.readUnsignedInt();
                long size = byteReader.readUnsignedInt();
                if (1164798569 == type) {
                    // Entry offsets are relative to the table. For example, an entry offset of 40
                    // in a table at 200 gives the absolute offset 240.
                    return new BoxLocation(offset + moovOffset, size);
                }
                if (1701669481 == type) {
                    return new BoxLocation(offset + moovOffset, size);
                }
            }
        }
        // Reached when the directory has no matching table, or when the table has no accepted
        // entry.
        throw new IOException("Cannot read metadata.");
    }

    static int toUnsignedShort(short signedShort) {
        // Masking keeps the low 16 bits, so a short of -1 becomes 65535.
        return signedShort & 0xFFFF;
    }

    static long toUnsignedInt(int signedInt) {
        // The long mask keeps the low 32 bits, so -1 becomes 4294967295.
        return signedInt & 0xFFFFFFFFL;
    }

    static class BigEndianReader implements ByteReader {
        private final ByteBuffer buffer;

        BigEndianReader(ByteBuffer buffer) {
            this.buffer = buffer;
            // Setting the order changes only the buffer passed in, which readMetadata makes sure
            // is its own duplicate.
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        public int readUnsignedShort() {
            return toUnsignedShort(buffer.getShort());
        }

        @Override
        public long readUnsignedInt() {
            return toUnsignedInt(buffer.getInt());
        }

        @Override
        public int readInt() {
            return buffer.getInt();
        }
        /**
         * Moves the position by offset bytes, forward or backward. A target outside 0 to the
         * buffer's limit makes Buffer.position throw IllegalArgumentException.
         */
        @Override
        public void skip(int offset) {
            ((Buffer) buffer).position(buffer.position() + offset);
        }

        @Override
        public long position2() {
            return buffer.position();
        }
    }

    interface ByteReader {
        int readUnsignedShort();
        long readUnsignedInt();
        int readInt();
        void skip(int offset);
        long position2();
    }

    static class BoxLocation {
        private final long offset;
        private final long size;
        BoxLocation(long offset, long size) {
            this.offset = offset;
            this.size = size;
        }
        long getOffset() {
            return offset;
        }
    }
}
