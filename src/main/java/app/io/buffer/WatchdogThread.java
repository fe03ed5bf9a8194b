/*
 * Repeatedly takes the next AsyncTimeoutQueue entry under the shared AsyncTimeout lock and calls
 * its timedOut; interrupts are swallowed and the loop retries.
 */
package app.io.buffer;

import java.util.concurrent.locks.Lock;

public final class WatchdogThread extends Thread {

    public WatchdogThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                AsyncTimeout.Companion.getClass();
                Lock lock = AsyncTimeout.access$getLock$cp();
                AsyncTimeout asyncTimeout = null;
                lock.lock();
                try {
                    asyncTimeout = AsyncTimeoutQueue.removeHead();
                    // Getting the head itself back is the stop signal: head is cleared and run
                    // returns, with finally still releasing the lock.
                    if (asyncTimeout == AsyncTimeout.access$getHead$cp()) {
                        AsyncTimeout.access$setHead$cp(null);
                        return;
                    }
                } finally {
                    lock.unlock();
                }
                // A null entry just loops again; timedOut runs only after the lock is released.
                if (asyncTimeout != null) {
                    asyncTimeout.timedOut();
                }
            } catch (InterruptedException unused) {
            }
        }
    }
}
