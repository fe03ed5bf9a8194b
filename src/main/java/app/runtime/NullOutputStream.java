/*
 * OutputStream that discards every byte written; EmptyProcess returns it as the process input.
 */
package app.runtime;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int b) {
    }
}
