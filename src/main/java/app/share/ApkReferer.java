package app.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads and writes the install referer that travels inside an APK, kept as the comment of the
 * APK's zip archive (the end of central directory record).
 */
public final class ApkReferer {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xffff;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ApkReferer() {
    }

    /**
     * The referer written into the APK at apkPath; "" when it carries none.
     */
    public static String readReferer(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long eocd = findEndOfCentralDirectory(file);
            file.seek(eocd + EOCD_SIZE - 2);
            int length = readShort(file);
            if (length == 0) {
                return "";
            }
            byte[] comment = new byte[length];
            file.readFully(comment);
            return new String(comment, UTF_8);
        } finally {
            file.close();
        }
    }

    /**
     * Copies the APK source to target with refererInfo as its referer, in place of any it had.
     */
    public static void writeReferer(CacheFile source, CacheFile target, String refererInfo) throws IOException {
        byte[] comment = refererInfo == null ? new byte[0] : refererInfo.getBytes(UTF_8);
        if (comment.length > MAX_COMMENT) {
            throw new IOException("referer too long: " + comment.length);
        }
        long eocd;
        RandomAccessFile file = new RandomAccessFile(source.toFile(), "r");
        try {
            eocd = findEndOfCentralDirectory(file);
        } finally {
            file.close();
        }
        // Everything up to the comment length field is kept as it is.
        long keep = eocd + EOCD_SIZE - 2;
        InputStream in = source.openInputStream();
        OutputStream out = target.openOutputStream();
        try {
            byte[] buffer = new byte[64 * 1024];
            long left = keep;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    throw new IOException("APK ended early");
                }
                out.write(buffer, 0, read);
                left -= read;
            }
            out.write(comment.length & 0xff);
            out.write((comment.length >> 8) & 0xff);
            out.write(comment);
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /** The offset of the end of central directory record, searched from the end of the file. */
    private static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_SIZE) {
            throw new IOException("not a zip archive");
        }
        long stop = Math.max(0, length - EOCD_SIZE - MAX_COMMENT);
        for (long pos = length - EOCD_SIZE; pos >= stop; pos--) {
            file.seek(pos);
            if (readInt(file) != EOCD_SIGNATURE) {
                continue;
            }
            file.seek(pos + EOCD_SIZE - 2);
            // The record must end exactly with its comment at the end of the file.
            if (pos + EOCD_SIZE + readShort(file) == length) {
                return pos;
            }
        }
        throw new IOException("no end of central directory");
    }

    private static int readShort(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        if ((b0 | b1) < 0) {
            throw new IOException("unexpected end of file");
        }
        return b0 | (b1 << 8);
    }

    private static int readInt(RandomAccessFile file) throws IOException {
        int low = readShort(file);
        int high = readShort(file);
        return low | (high << 16);
    }
}
