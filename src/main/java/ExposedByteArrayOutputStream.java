/*
 * Exposes the stream's internal buffer and its count of written bytes, so callers can read the
 * written data without toByteArray's copy.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return this.buf;
    }

    public final int getCount() {
        return this.count;
    }
}
