/*
 * Gives positioned reads and writes on one file for chunk transfers. The file is opened for
 * reading or read-write, or created at a fixed length, and then readAt and writeAt seek and
 * transfer under a lock on the underlying file object, so workers on several chunks can share one
 * ChunkFile. usesHandle chooses between a CacheFile handle and a RandomAccessFile; as written it
 * returns true.
 */
package app.share;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ChunkFile {
	private RandomAccessFile raf;
	private CacheFile handle;
	private String path;

	public ChunkFile(String path) {
		this.path = path;
	}

	public void openRead() throws FileNotFoundException {
		if (usesHandle()) {
			this.handle = CacheFile.get(path);
			handle.open(CacheFile.Mode.Read);
		} else {
			this.raf = new RandomAccessFile(path, "r");
		}
	}
	public void openReadWrite() throws FileNotFoundException {
		if (usesHandle()) {
			this.handle = CacheFile.get(path);
			handle.open(CacheFile.Mode.RW);
		} else {
			this.raf = new RandomAccessFile(path, "rw");
		}
	}
	/**
	 * Refuses an existing file; if creating, opening or sizing fails, the partly made file is
	 * closed and deleted before the exception is rethrown.
	 */
	public void createFile(long length) throws IOException {
		if (usesHandle()) {
			this.handle = CacheFile.get(path);
			if (handle.exists())
				throw new IOException("FileAlreadyExists");
			try {
				handle.createNewFile();
				handle.open(CacheFile.Mode.RW);
				// Setting the length up front lets chunks be written at any offset in any order.
				handle.setLength(length);
			} catch (IOException e) {
				try {
					handle.close();
				} catch (Exception ex) {
				}
				CacheFile created = handle;
				// handle is cleared so that this object does not keep the half-created file.
				handle = null;
				try {
					created.delete();
				} catch (Exception ex) {
				}
				throw e;
			}
		} else {
			File file = new File(path);
			if (file.exists())
				throw new IOException("FileAlreadyExists");
			try {
				this.raf = new RandomAccessFile(path, "rw");
				raf.setLength(length);
			} catch (IOException e) {
				try {
					raf.close();
				} catch (Exception ex) {
				}
				raf = null;
				try {
					file.delete();
				} catch (Exception ex) {
				}
				throw e;
			}
		}
	}

	public void close() throws IOException {
		if (usesHandle()) {
			this.handle.close();
		} else {
			this.raf.close();
		}
	}

	public int readAt(long offset, int length, byte[] buffer) throws IOException {
		if (usesHandle()) {
			// Seek and read must run as one step; without the lock another thread could move the
			// position between them.
			synchronized (handle) {
				handle.seek(CacheFile.Mode.Read, offset);
				// Returns the count read, which can be fewer than length, or -1 at end of file.
				return handle.read(buffer, 0, length);
			}
		} else {
			synchronized (raf) {
				raf.seek(offset);
				return raf.read(buffer, 0, length);
			}
		}
	}

	public void writeAt(long offset, int length, byte[] buffer) throws IOException {
		if (usesHandle()) {
			synchronized (handle) {
				handle.seek(CacheFile.Mode.RW, offset);
				handle.write(buffer, 0, length);
			}
		} else {
			synchronized (raf) {
				raf.seek(offset);
				raf.write(buffer, 0, length);
			}
		}
	}

	private boolean usesHandle() {
		return true;
	}
}
