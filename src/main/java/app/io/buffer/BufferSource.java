package app.io.buffer;

import java.io.Closeable;

/**
 * Supplies bytes read into a buffer.
 */
public interface BufferSource extends Closeable {

    /**
     * close keeps Closeable's IOException, unlike BufferSink, which redeclares it.
     */
    long read(Buffer2 sink, long byteCount);

    Timeout timeout();
}
