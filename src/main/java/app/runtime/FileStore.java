/*
 * Bundles a file with its read and write blocks and a ReadWriteGuard for access to it; timeoutMs
 * is fixed at 300 by the constructor rather than passed in.
 */
package app.runtime;

import actions.WriteBlock;
import blocks.ReadBlock;
import java.io.File;

public final class FileStore {
    public final File file;
    public final D3.a_2 readBlock;
    public final ReadWriteGuard lock;
    public final D3.a_2 writeBlock;
    public final long timeoutMs;

    public FileStore(File file, ReadBlock readBlock, ReadWriteGuard readWriteGuard, WriteBlock writeBlock) {
        this.file = file;
        this.readBlock = readBlock;
        this.lock = readWriteGuard;
        this.writeBlock = writeBlock;
        this.timeoutMs = 300L;
    }
}
