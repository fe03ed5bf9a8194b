/*
 * Waits on a started process and, once it exits, records the exit on a LocalOpenCodeServer and
 * notifies its startup listener. run blocks in waitFor, reads the exit value, and then updates the
 * server's fields while holding the server's monitor. The listener fires only when the server's
 * last start time still equals the one captured here. As a result, a watcher left over from an
 * earlier start updates the counters but stays silent.
 */
package app.runtime;

import kotlin.Result;
import kotlin.jvm.functions.Function3;

public final class ProcessWatcher implements Runnable {

    public final Process process;

    public final LocalOpenCodeServer chatService;

    /**
     * Start time, on the same clock as getProvider, from which the uptime reported to the listener
     * is measured.
     */
    public final long startupLogPreview;


    public final Long trackedPid;

    public final long expectedStart;

    @Override
    public final void run() {
        try {
            final Process p = this.process;
            final LocalOpenCodeServer od = this.chatService;
            final long startTime = this.startupLogPreview;
            final Long pid = this.trackedPid;
            final long expected = this.expectedStart;
            p.waitFor();
            Object exitResult;
            try {
                // If exitValue throws, the code becomes null rather than aborting the update.
                exitResult = p.exitValue();
            } catch (final Throwable e) {
                exitResult = kotlin.ResultKt.createFailure(e);
            }
            Function3 notifyComplete = null;
            final Integer code = (Integer) (exitResult instanceof Result.Failure ? null : exitResult);
            // Example: a clock reading of 5000 and a start of 4200 give 800. A start of 6000 gives
            // 0, because Math.max clamps negative spans to zero.
            final long uptime = Math.max(((Number) od.getProvider().invoke()).longValue() - startTime, 0L);
            synchronized (od) {
                od.setPort(code);
                od.setReadyAt((Long) od.getProvider().invoke());
                od.setRestartCount(od.getRestartCount() + 1);
                // Only the process that is still current reports completion.
                if (od.getLastStartedAt() == expected) {
                    notifyComplete = od.getStartupListener();
                }
            }
            // The listener runs only after the monitor has been released.
            if (notifyComplete != null) {
                notifyComplete.invoke(code, pid, uptime);
            }
        } catch (final Throwable thrown) {
            // Rethrows any Throwable unchanged, including InterruptedException from waitFor,
            // without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ProcessWatcher(final Process process, final LocalOpenCodeServer chatService, final long startupLogPreview, final Long pid, final long expectedStart) {
        super();
        this.process = process;
        this.chatService = chatService;
        this.startupLogPreview = startupLogPreview;
        this.trackedPid = pid;
        this.expectedStart = expectedStart;
    }

}
