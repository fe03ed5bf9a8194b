/*
 * Each thread it makes is named "terminal-input" and is a daemon, so it does not keep the JVM
 * running.
 */
package app.runtime;

import java.util.concurrent.ThreadFactory;

public final class TerminalInputThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "terminal-input");
        thread.setDaemon(true);
        return thread;
    }
}
