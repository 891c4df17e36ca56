/*
 * Decompresses bytes read from a wrapped stream with a supplied Inflater, feeding the Inflater one
 * buffer of raw input at a time. The array read loops: it inflates into the caller's array, stops
 * on any output, at end of data or when a dictionary is needed, and otherwise refills via fill().
 * The single-byte read goes through the same path using a one-byte scratch array. After close,
 * every read and fill throws IOException through ensureOpen, and mark/reset are not supported.
 */
package app.zip.extract;

import app.text.StringDecoder;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public class InflatingInputStream extends FilterInputStream {

    public byte[] buf;
    public byte[] singleByteBuf = new byte[1];
    public Inflater inflater;
    public boolean closed = false;
    public boolean ownsInflater = false;
    /**
     * Number of compressed bytes last read into buf by fill.
     */
    public int len;

    /**
     * Both stream and inflater must be non-null (otherwise NullPointerException), and size must be
     * positive. Size fixes the input buffer length, e.g. 512 means each fill reads at most 512
     * compressed bytes.
     */
    public InflatingInputStream(InputStream stream, Inflater inflater, int size) {
        super(stream);
        if (stream != null && inflater != null) {
            if (size <= 0) {
                throw new IllegalArgumentException(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
            } else {
                this.inflater = inflater;
                this.buf = new byte[size];
            }
        } else {
            throw new NullPointerException();
        }
    }

    public final void ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        }
    }

    public void close() throws IOException {
        if (!this.closed) {
            // The Inflater is ended only when ownsInflater is set; otherwise its native resources
            // are left to whoever supplied it.
            if (this.ownsInflater) {
                this.inflater.end();
            }

            this.in.close();
            this.closed = true;
        }
    }

    public synchronized void mark(int readLimit) {
    }

    public boolean markSupported() {
        return false;
    }

    public int read() throws IOException {
        this.ensureOpen();
        // Masking with 255 turns the signed byte into 0..255, so a byte 0xFF yields 255 rather
        // than -1, which is reserved for end of stream.
        return this.read(this.singleByteBuf, 0, 1) == -1 ? -1 : this.singleByteBuf[0] & 255;
    }

    public synchronized void reset() throws IOException {
        throw new IOException(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
    }

    public void fill() throws IOException {
        this.ensureOpen();
        this.len = this.in.read(this.buf, 0, this.buf.length);
        if (this.len == -1) {
            // The wrapped stream ran out while the inflater still wanted input, so the compressed
            // data is cut short.
            throw new EOFException(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        } else {
            this.inflater.setInput(this.buf, 0, this.len);
        }
    }

    public int read(byte[] b, int off, int count) throws IOException {
        this.ensureOpen();
        Objects.requireNonNull(b);

        // Rejects negative offsets or counts and any range past the array end; e.g. with length
        // 10, off 8 and count 3, the call fails because 3 > 10 - 8.
        if (off >= 0 && count >= 0 && count <= b.length - off) {
            if (count == 0) {
                return 0;
            } else {
                try {
                    while (true) {
                        int n;
                        if ((n = this.inflater.inflate(b, off, count)) != 0) {
                            return n;
                        }

                        // Zero output with a finished inflater means end of data; a needed
                        // dictionary is also reported as -1, since this class never sets one.
                        if (this.inflater.finished() || this.inflater.needsDictionary()) {
                            return -1;
                        }

                        if (this.inflater.needsInput()) {
                            this.fill();
                        }
                    }
                } catch (DataFormatException e) {
                    String message = e.getMessage();
                    // Wraps format errors as ZipException, which is an IOException, keeping the
                    // original message when there is one.
                    throw new ZipException(message != null ? message : StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
                }
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
