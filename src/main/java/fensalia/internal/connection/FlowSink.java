/*
 * Wraps an okio Sink to count the bytes written through it, reporting the running total to an
 * optional callback on each flush and close.
 */
package fensalia.internal.connection;

import java.io.IOException;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public class FlowSink implements Sink {
    private long count;
    private Sink sink;
    private Callback callback;

    public FlowSink(Sink sink) {
        this.sink = sink;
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
    public void write(Buffer buffer, long byteCount) throws IOException {
        try {
            sink.write(buffer, byteCount);
            // Counts only after the wrapped write returns, so a failed write adds nothing.
            count += byteCount;
        } catch (NullPointerException e) {
            // A NullPointerException from the wrapped sink reaches callers as an IOException.
            throw new IOException(e);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            sink.flush();
        } finally {
            // Reports in finally, so the callback fires even when flushing fails; the count is not
            // reset.
            if (callback != null) {
                callback.onFlush(count);
            }
        }
    }

    @Override
    public Timeout timeout() {
        return sink.timeout();
    }

    @Override
    public void close() throws IOException {
        try {
            sink.close();
        } finally {
            if (callback != null) {
                callback.onClose(count);
            }
        }
    }

    public interface Callback {

        void onFlush(long count);

        void onClose(long count);
    }
}
