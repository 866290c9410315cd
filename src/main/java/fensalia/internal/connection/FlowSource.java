/*
 * Wraps an okio Source to count the bytes read through it and report the total to an optional
 * callback when closed.
 */
package fensalia.internal.connection;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class FlowSource implements Source {
    private long count;
    private Source source;
    private Callback callback;

    public FlowSource(Source source) {
        this.source = source;
        this.count = 0;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    public long getCount() {
        return this.count;
    }

    public void reset() {
        this.count = 0;
    }

    @Override
    public long read(Buffer buffer, long byteCount) throws IOException {
        try {
            long read = source.read(buffer, byteCount);
            // End of stream returns -1 and an empty read returns 0, and neither changes the count.
            if (read > 0) {
                count += read;
            }
            return read;
        } catch (NullPointerException e) {
            // Turns a NullPointerException from the wrapped source into an IOException.
            throw new IOException(e);
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public void close() throws IOException {
        try {
            source.close();
        } finally {
            // Fires in finally, so the total is reported even if closing fails.
            if (callback != null) {
                callback.onClose(count);
            }
        }
    }

    public interface Callback {
        void onClose(long count);
    }
}
