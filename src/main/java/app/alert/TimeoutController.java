/*
 * Ties a handler and a broadcast receiver to an onTimeout action; cancel undoes pending posts and
 * the receiver's registration.
 */
package app.alert;

import app.timeout.TimeoutRunnable;
import app.voice.TimeoutReceiver;

import android.content.Context;
import android.os.Handler;

public final class TimeoutController {
    public final TimeoutReceiver receiver;
    public final Runnable onTimeout;
    public final Context context;
    public final Handler handler;
    /**
     * Must be true only while receiver is registered, since cancel unregisters solely when it is
     * set.
     */
    public boolean registered = false;
    public boolean paused;

    public TimeoutController(Context context, TimeoutRunnable onTimeout) {
        this.context = context;
        this.onTimeout = onTimeout;
        this.receiver = new TimeoutReceiver(1, this);
        // The no-argument Handler binds to the creating thread's Looper, so construction needs a
        // thread with a Looper.
        this.handler = new Handler();
    }

    public final void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
