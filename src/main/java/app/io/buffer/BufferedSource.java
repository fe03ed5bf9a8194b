/*
 * Extends BufferSource and ReadableByteChannel with its Buffer2, typed reads, lookahead through
 * peek, searching, matching against an Options set, and an InputStream view.
 */
package app.io.buffer;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A source that keeps a buffer internally.
 */
public interface BufferedSource extends BufferSource, ReadableByteChannel {
    Buffer2 buffer();

    boolean exhausted();

    PeekSource peek();

    void readFully(Buffer2 sink, long byteCount);

    byte[] readByteArray();

    ByteString readByteString(long byteCount);

    String readUtf8Line();

    String readUtf8(long byteCount);

    /**
     * readShort, readFully(byte[]), readDecimalLong, readLongLe and readLong are the only methods
     * here declaring the checked EOFException, so only their callers must catch or rethrow it.
     */
    short readShort() throws EOFException;

    void skip(long byteCount);

    void readFully(byte[] sink) throws EOFException;

    long readDecimalLong() throws EOFException;

    long readLongLe() throws EOFException;

    ByteString readByteString();

    boolean rangeEquals(long offset, ByteString bytes);

    void require(long byteCount);

    int readInt();

    byte readByte();

    String readUtf8();

    long indexOf(ByteString bytes);

    String readString(Charset charset);

    long readLong() throws EOFException;

    boolean request(long byteCount);

    InputStream inputStream();

    int select(Options options);
}
