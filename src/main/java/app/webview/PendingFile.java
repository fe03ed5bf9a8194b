/*
 * Wraps one File so AgentState's pending-file state can hold it.
 */
package app.webview;

import java.io.File;

public final class PendingFile {
    public final File file;

    public PendingFile(File file) {
        this.file = file;
    }
}
