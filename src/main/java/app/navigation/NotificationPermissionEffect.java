package app.navigation;

import android.content.Context;
import android.os.Build;

/**
 * Asks for POST_NOTIFICATIONS once per run of the effect, and only when it is missing.
 */
public final class NotificationPermissionEffect extends w3.j implements D3.e_2 {
    public final Context context;
    public final d.h_2 launcher;

    public NotificationPermissionEffect(Context context, d.h_2 launcher, u3.d_2 continuation) {
        this.context = context;
        this.launcher = launcher;
        super(2, continuation);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new NotificationPermissionEffect(this.context, this.launcher, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        NotificationPermissionEffect effect = (NotificationPermissionEffect) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unit = q3.y_2.a;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // POST_NOTIFICATIONS is a runtime permission only from API level 33, so on older versions
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = this.context;
            // A non-zero result means not granted. A granted permission is never requested again
            // when the effect reruns.
            if (c3.s1_2.z(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                this.launcher.v("android.permission.POST_NOTIFICATIONS");
            }
        }
        return q3.y_2.a;
    }
}
