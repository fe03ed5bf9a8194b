/*
 * A Process that does nothing: it is never alive, reports exit code 0 without waiting, and hands
 * out empty error and input streams plus an output stream that discards writes.
 */
package app.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyProcess extends Process {
    public static final EmptyProcess INSTANCE = new EmptyProcess();

    public final void destroy() {
    }

    public final int exitValue() {
        return 0;
    }

    public final InputStream getErrorStream() {
        // A new empty stream on each call, so every read returns end of stream at once.
        return new ByteArrayInputStream(new byte[0]);
    }

    public final InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public final OutputStream getOutputStream() {
        return new NullOutputStream();
    }

    public final boolean isAlive() {
        return false;
    }

    public final int waitFor() {
        return 0;
    }
}
