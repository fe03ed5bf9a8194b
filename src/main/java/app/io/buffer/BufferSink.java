package app.io.buffer;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Receives bytes written from a buffer.
 */
public interface BufferSink extends Closeable, Flushable {
    /**
     * Redeclared without throws, so callers need not catch IOException here.
     */
    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();

    void write(Buffer2 source, long byteCount);
}
