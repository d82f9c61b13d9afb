/*
 * Serializes longs and length-prefixed UTF-8 strings into an in-memory byte stream, and reads the
 * same layout back from a byte array. The no-argument constructor prepares the writing side and
 * the array constructor prepares the reading side. Each call appends or consumes at the current
 * end, so values must be read back in the order they were written. Longs take eight bytes, lowest
 * first, and each byte block is padded with zeros to a multiple of four bytes.
 */
package app.share;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

public class BinaryBuffer {
	protected boolean writeMode = true;

	private boolean countOnly = false;
	private ByteArrayOutputStream outBuffer;
	private DataOutputStream outStream;

	private ByteArrayInputStream inBuffer;
	private DataInputStream inStream;
	/**
	 * Counts the bytes consumed by reads or, when countOnly is set, the bytes a write would have
	 * produced.
	 */
	private int position;

	public BinaryBuffer() {
		outBuffer = new ByteArrayOutputStream();
		outStream = new DataOutputStream(outBuffer);
	}

	public BinaryBuffer(byte[] data) {
		writeMode = false;
		inBuffer = new ByteArrayInputStream(data);
		inStream = new DataInputStream(inBuffer);
		position = 0;
	}

	/**
	 * Each close runs in its own try, so one failure doesn't skip the rest, and the nulled fields
	 * make a second call do nothing.
	 */
	public void close() {
		try {
			if (inBuffer != null) {
				inBuffer.close();
				inBuffer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (inStream != null) {
				inStream.close();
				inStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (outBuffer != null) {
				outBuffer.close();
				outBuffer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeLong(long x) {
		if (!countOnly) {
			writeLongTo(x, outStream);
		} else {
			position += 8;
		}
	}

	/**
	 * DataOutputStream.write(int) keeps only the low 8 bits, so shifting by i*8 emits the long
	 * lowest byte first; e.g. 0x0102 becomes 02 01 00 00 00 00 00 00.
	 */
	private void writeLongTo(long x, DataOutputStream outStream) {
		for (int i = 0; i < 8; i++) {
			int a = (int) (x >> (i * 8));
			try {
				outStream.write(a);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	public void writeBytes(byte[] data) {
		try {
			// Lengths up to 0xFD fit in a one-byte prefix; longer data gets the 0xFE marker plus a
			// three-byte little-endian length, e.g. 300 is written as FE 2C 01 00.
			if (data.length <= 0xFD) {
				if (!countOnly) {
					outStream.write(data.length);
				} else {
					position++;
				}
			} else {
				if (!countOnly) {
					outStream.write(0xFE);
					outStream.write(data.length);
					outStream.write(data.length >> 8);
					outStream.write(data.length >> 16);
				} else {
					position += 4;
				}
			}

			if (!countOnly) {
				outStream.write(data);
			} else {
				position += data.length;
			}

			// Pads prefix plus data to a multiple of four: 5 bytes with a 1-byte prefix make 6, so
			// 2 zeros follow; 300 bytes with a 4-byte prefix make 304 and need none.
			int n = data.length <= 0xFD ? 1 : 4;
			while ((data.length + n) % 4 != 0) {
				if (!countOnly) {
					outStream.write(0);
				} else {
					position++;
				}
				n++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * write string using UTF-8 encoding
	 */
	public void writeString(String str) {
		try {
			byte[] data = str.getBytes("UTF-8");
			writeBytes(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public byte[] toByteArray() {
		return outBuffer.toByteArray();
	}

	/**
	 * Any read or decoding exception is printed and yields null.
	 */
	public String readString() {
		try {
			int n = inStream.read();
			position++;
			int m = 1;

			// A first byte of 0xFE or above means a three-byte length follows, read lowest byte
			// first to mirror writeBytes.
			if (n >= 0xFE) {
				n = inStream.read() | (inStream.read() << 8)
						| (inStream.read() << 16);
				position += 3;
				m = 4;
			}

			byte[] data = new byte[n];
			inStream.read(data);
			position += n;

			// Skips the same zero padding that writeBytes added, so the next read starts on the
			// following value.
			while ((n + m) % 4 != 0) {
				inStream.read();
				position++;
				m++;
			}

			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rebuilds the long from eight bytes, lowest first, as the inverse of writeLongTo; an
	 * exception returns 0.
	 */
	public long readLong() {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			try {
				int a = inStream.read();
				position++;
				value |= ((long) a << (i * 8));
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		return value;
	}

}
