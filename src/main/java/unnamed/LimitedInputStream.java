/*
 * Wraps an input stream so callers get at most a fixed number of bytes, after which reads return
 * -1 as at end of stream. Each read or skip lowers the remaining counter by the count the wrapped
 * stream actually returned. Mark saves that counter so reset can restore it along with the wrapped
 * stream's position.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream
extends FilterInputStream {
    public long markPosition = -1L;
    // bytes that may still be read from the wrapped stream
    public long remaining;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
        // Throwing null raises a NullPointerException, so a null stream fails construction.
        if (inputStream == null) {
            throw null;
        }
        this.remaining = 1048577L;
    }

    @Override
    public final int available() throws IOException {
        return (int)Math.min(this.in.available(), this.remaining);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        this.in.mark(readLimit);
        this.markPosition = this.remaining;
    }

    @Override
    public final int read() throws IOException {
        if (this.remaining == 0L) {
            return -1;
        }
        int result = this.in.read();
        if (result == -1) return result;
        --this.remaining;
        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.remaining == 0L) {
            return -1;
        }
        // Clamp the request to the allowance, e.g. remaining 10 and length 4096 asks the wrapped
        // stream for only 10 bytes.
        length = (int)Math.min(length, this.remaining);
        length = this.in.read(buffer, offset, length);
        if (length == -1) return length;
        this.remaining -= length;
        return length;
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (!this.in.markSupported()) throw new IOException("Mark not supported");
        if (this.markPosition == -1L) {
            throw new IOException("Mark not set");
        }
        this.in.reset();
        // Roll the counter back to its value at mark, matching the rewound position.
        this.remaining = this.markPosition;
    }

    @Override
    public final long skip(long count) throws IOException {
        count = this.in.skip(Math.min(count, this.remaining));
        this.remaining -= count;
        return count;
    }
}
