package app.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over a DRM-protected video file. No content key is available in this build, so no
 * protected file can be opened: the constructor always refuses with an IOException, and the
 * caller sends the file as it is stored.
 */
public class DrmInputStream extends InputStream {

    private final File file;

    public DrmInputStream(File file) throws IOException {
        this.file = file;
        throw new IOException("no key to decrypt " + file.getName());
    }

    /**
     * Length of the decrypted content; never reached, since no stream is ever opened.
     */
    public long getLength() {
        return 0;
    }

    /**
     * Header of the protected file; never reached, since no stream is ever opened.
     */
    public String getHeader() {
        return "";
    }

    @Override
    public int read() throws IOException {
        throw new IOException("no key to decrypt " + file.getName());
    }
}
