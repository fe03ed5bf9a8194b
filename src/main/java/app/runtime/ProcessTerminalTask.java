/*
 * Runnable for one of two jobs on a TerminalSession, chosen by $r8$classId: 0 stops the shell
 * process, and any other value waits for it to exit, passes the result to the session's state,
 * then shuts down the session's executor.
 */
package app.runtime;

import android.util.Log;

public final class ProcessTerminalTask implements Runnable {
    public final int $r8$classId;
    public final TerminalSession session;

    public ProcessTerminalTask(TerminalSession terminalSession, int i) {
        this.$r8$classId = i;
        this.session = terminalSession;
    }

    @Override
    public final void run() {
        Object objRunCatching;
        switch (this.$r8$classId) {
            case 0:
                // Ends the shell's process tree; the process is killed in any case
                TerminalSession terminalSession = this.session;
                try {
                    boolean zIsAlive = terminalSession.process.isAlive();
                    Process process = terminalSession.process;
                    if (zIsAlive) {
                        // The handler gets the process only while it is alive, so an already ended
                        // process skips it.
                        terminalSession.handler.invoke(process);
                    }
                } catch (RuntimeException e) {
                    // Only RuntimeException is logged; other throwables propagate, but only after
                    // the finally block has run.
                    Log.w("ProcessTerminalSession", "Could not end the shell's process tree", e);
                } finally {
                    // destroyForcibly runs whether the handler finished, threw, or was skipped.
                    terminalSession.process.destroyForcibly();
                }
                return;
            default:
                // Publishes the exit code, or -1 when waiting failed
                TerminalSession terminalSession2 = this.session;
                R3.a0_2 mutableStateFlow = terminalSession2.state;
                try {
                    // waitFor blocks this thread until the process ends.
                    objRunCatching = Integer.valueOf(terminalSession2.process.waitFor());
                } catch (Throwable th) {
                    objRunCatching = app.settings3.D1_2.t(th);
                }
                if (objRunCatching instanceof q3.k_2) {
                    objRunCatching = -1;
                }
                mutableStateFlow.m(null, objRunCatching);
                // The executor is shut down only after the exit value has been passed to state.
                terminalSession2.executor.shutdown();
                return;
        }
    }
}
