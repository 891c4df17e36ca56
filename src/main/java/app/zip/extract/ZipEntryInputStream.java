package app.zip.extract;

import com.main.utils.zip.ZipEntry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads the entries of a zip file in order, from their local headers: stored ones as they are,
 * deflated ones through an InflatingInputStream. The bytes that it reads past a deflated entry
 * are pushed back for the next header.
 */
public class ZipEntryInputStream extends InputStream {
    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int DATA_DESCRIPTOR = 0x08074b50;
    private static final int BUFFER_SIZE = 8192;

    private final PushbackInputStream in;
    private ZipEntry entry;
    private InflatingInputStream inflating;
    private long storedRemaining;
    private boolean hasDescriptor;

    public ZipEntryInputStream(InputStream in) {
        this.in = new PushbackInputStream(in, BUFFER_SIZE);
    }

    /** Moves to the next entry, skipping what is left of this one; null after the last. */
    public ZipEntry getNextEntry() throws IOException {
        byte[] skip = new byte[BUFFER_SIZE];
        while (entry != null && read(skip, 0, skip.length) != -1) {
        }
        entry = null;
        int first = in.read();
        if (first == -1) {
            return null;
        }
        byte[] header = new byte[30];
        header[0] = (byte) first;
        readFully(header, 1, 3);
        if (int32(header, 0) != LOCAL_HEADER) {
            return null;
        }
        readFully(header, 4, header.length - 4);
        int flags = int16(header, 6);
        int method = int16(header, 8);
        byte[] name = new byte[int16(header, 26)];
        readFully(name, 0, name.length);
        readFully(new byte[int16(header, 28)], 0, int16(header, 28));
        hasDescriptor = (flags & 8) != 0;
        if (method == 8) {
            inflating = new InflatingInputStream(in, new Inflater(true), BUFFER_SIZE);
        } else if (method == 0 && !hasDescriptor) {
            storedRemaining = int32(header, 18) & 0xffffffffL;
        } else {
            throw new ZipException("unsupported zip entry method " + method);
        }
        entry = new ZipEntry(new String(name, "UTF-8"));
        return entry;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (entry == null) {
            return -1;
        }
        if (inflating != null) {
            int n = inflating.read(b, off, len);
            if (n == -1) {
                endInflating();
            }
            return n;
        }
        if (storedRemaining == 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, storedRemaining));
        if (n == -1) {
            throw new EOFException("truncated zip entry " + entry.getName());
        }
        storedRemaining -= n;
        return n;
    }

    private void endInflating() throws IOException {
        int remaining = inflating.inflater.getRemaining();
        if (remaining > 0) {
            in.unread(inflating.buf, inflating.len - remaining, remaining);
        }
        inflating.inflater.end();
        inflating = null;
        if (hasDescriptor) {
            byte[] descriptor = new byte[16];
            readFully(descriptor, 0, 4);
            int rest = int32(descriptor, 0) == DATA_DESCRIPTOR ? 12 : 8;
            readFully(descriptor, 4, rest);
        }
    }

    @Override
    public void close() throws IOException {
        if (inflating != null) {
            inflating.inflater.end();
        }
        in.close();
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n == -1) {
                throw new EOFException("truncated zip file");
            }
            off += n;
            len -= n;
        }
    }

    private static int int16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static int int32(byte[] b, int off) {
        return int16(b, off) | int16(b, off + 2) << 16;
    }
}
