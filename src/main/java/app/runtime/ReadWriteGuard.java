/*
 * Runs actions under one ReentrantReadWriteLock: withReadLock holds the shared lock while the
 * action runs, withWriteLock the exclusive one, and each returns the action's value and releases
 * its lock even if the action throws.
 */
package app.runtime;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ReadWriteGuard {
    /**
     * true makes the lock fair, so waiting threads are served roughly in arrival order instead of
     * letting readers starve a writer.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    public final Object withReadLock(kotlin.jvm.functions.Function0 action0) {
        ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
        readLock.lock();
        try {
            return action0.invoke();
        } finally {
            readLock.unlock();
        }
    }

    // Read holds of this thread are released first so the write lock can be taken, then restored.
    public final Object withWriteLock(kotlin.jvm.functions.Function0 action0) {
        ReentrantReadWriteLock reentrantReadWriteLock = this.lock;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        int i = 0;
        // A thread that already holds the write lock keeps its read holds, since it may re-enter
        // the write lock directly. A thread with, say, two read holds and no write hold drops
        // both, because ReentrantReadWriteLock cannot upgrade a read hold and would wait forever.
        int readHoldCount = reentrantReadWriteLock.getWriteHoldCount() == 0 ? reentrantReadWriteLock.getReadHoldCount() : 0;
        for (int i2 = 0; i2 < readHoldCount; i2++) {
            readLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        try {
            return action0.invoke();
        } finally {
            // The read holds are retaken while the write lock is still held, a downgrade the lock
            // permits, so the thread leaves with the same two holds it came in with.
            while (i < readHoldCount) {
                readLock.lock();
                i++;
            }
            writeLock.unlock();
        }
    }
}
