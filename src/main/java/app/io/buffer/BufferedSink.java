/*
 * Extends BufferSink and WritableByteChannel with access to its Buffer2 and typed write methods,
 * most returning the sink itself so calls chain.
 */
package app.io.buffer;

import java.nio.channels.WritableByteChannel;

/**
 * A sink that keeps a buffer internally.
 */
public interface BufferedSink extends BufferSink, WritableByteChannel {
    Buffer2 buffer();

    @Override
    void flush();

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink write(ByteString byteString);

    BufferedSink writeByte(int b);

    BufferedSink writeDecimalLong(long v);

    BufferedSink emitCompleteSegments();

    BufferedSink writeIntLe(int value);

    /**
     * Returns a long rather than the sink, so a chain of calls ends here.
     */
    long writeAll(BufferSource source);

    BufferedSink writeUtf8(String string);

    BufferedSink writeShort(int s);

    BufferedSink emit();

    BufferedSink writeLongLe(long v);
}
