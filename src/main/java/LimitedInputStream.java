import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
    private final InputStream source;
    private int count;
    private final int length;

    /**
     * Wraps another stream, reading at most the given number of bytes from it.
     */
    public LimitedInputStream(InputStream source, long length) {
        this.source = source;
        // The limit is kept as an int.
        this.length = (int) length;
    }

    /**
     * Reads the next byte of data from this input stream.
     */
    public final int read() throws IOException {
        // Returns -1 once the limit is reached, even if the source has more.
        if (this.count >= this.length) {
            return -1;
        }
        int bite = this.source.read();
        this.count++;
        return bite;
    }

    /**
     * Reads some number of bytes from the input stream and stores them into the
     * buffer array.
     */
    public final int read(byte[] buffer, int off, int len) throws IOException {
        if (this.count >= this.length) {
            return -1;
        }
        // Reads are clamped to what is left: with 90 of 100 bytes read, a request for 20 reads at
        // most 10.
        if (this.count + len >= this.length) {
            len = this.length - this.count;
        }
        int total = this.source.read(buffer, off, len);
        this.count += total;
        return total;
    }

    /**
     * Skips over and discards n bytes of data from this input stream.
     */
    public final long skip(long n) throws IOException {
        // Skips are clamped to the bytes left before the limit.
        if (n + this.count > this.length) {
            n = this.length - this.count;
        }
        long total = this.source.skip(n);
        this.count = (int) (this.count + total);
        return total;
    }

    /**
     * Returns the current running count of the read bytes.
     */
    public final int getCount() {
        return this.count;
    }
}
